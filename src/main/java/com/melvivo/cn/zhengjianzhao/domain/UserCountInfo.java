/*
 * Models a response made of an integer code, a message and a UserCountValue payload. That payload
 * combines one UserCount of five integer fields with a list of Order entries. UserCountValue and
 * UserCount are both non-static inner classes of UserCountInfo, so each needs an enclosing
 * UserCountInfo instance to be constructed and carries that instance along when serialized. The
 * classes only store and print values; no method computes totals or compares allCount with
 * buyCount.
 */
package com.melvivo.cn.zhengjianzhao.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户个人识别账户，次数及原始数据
 */

public class UserCountInfo implements Serializable {

    public static final long serialVersionUID = 1L;
    public int code;
    public String message;
    public UserCountValue value;

    public UserCountInfo(int code, String message, UserCountValue value) {
        this.code = code;
        this.message = message;
        this.value = value;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public UserCountValue getValue() {
        return value;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setValue(UserCountValue value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "UserCountInfo{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", value=" + value +
                '}';
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public class UserCountValue implements Serializable {

        /**
         * A static field is allowed inside this inner class only because its initializer is a
         * compile-time constant. UserCount below declares none and relies on the JVM-computed
         * value.
         */
        public static final long serialVersionUID = 1L;

        public UserCount userCount;
        /**
         * The constructor argument replaces this empty-list default, so a null orders argument
         * leaves the field null.
         */
        public ArrayList<Order> orders = new ArrayList<>();

        public UserCountValue(UserCount userCount, ArrayList<Order> orders) {
            this.userCount = userCount;
            this.orders = orders;
        }

        public ArrayList<Order> getOrders() {
            return orders;
        }

        public UserCount getUserCount() {
            return userCount;
        }

        public void setOrders(ArrayList<Order> orders) {
            this.orders = orders;
        }

        public void setUserCount(UserCount userCount) {
            this.userCount = userCount;
        }

        @Override
        public String toString() {
            return "UserCountValue{" +
                    "userCount=" + userCount +
                    ", orders=" + orders +
                    '}';
        }
    }

    /**
     * Declared at the outer level rather than inside UserCountValue, so a UserCount and the
     * UserCountValue holding it may belong to different UserCountInfo instances.
     */
    public class UserCount implements Serializable {

        public int id;
        public int userId;
        /**
         * allCount and buyCount are independent ints: nothing enforces any relation between them,
         * and any int is accepted, including negative values.
         */
        public int allCount;
        public int buyCount;
        public int type;

        public UserCount(int id, int userId, int allCount, int buyCount, int type) {
            this.id = id;
            this.userId = userId;
            this.allCount = allCount;
            this.buyCount = buyCount;
            this.type = type;
        }

        public int getAllCount() {
            return allCount;
        }

        public int getBuyCount() {
            return buyCount;
        }

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public int getUserId() {
            return userId;
        }

        public void setAllCount(int allCount) {
            this.allCount = allCount;
        }

        public void setBuyCount(int buyCount) {
            this.buyCount = buyCount;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        @Override
        public String toString() {
            return "UserCount{" +
                    "id=" + id +
                    ", userId=" + userId +
                    ", allCount=" + allCount +
                    ", buyCount=" + buyCount +
                    ", type=" + type +
                    '}';
        }
    }
}
