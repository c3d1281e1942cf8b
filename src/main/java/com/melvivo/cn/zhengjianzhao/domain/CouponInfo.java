/*
 * Wraps a list response (an int code, a message and an ArrayList of Coupon records) as a
 * Serializable holder with public fields and plain getter/setter pairs. Coupon is a non-static
 * inner class that is itself Serializable. Each Coupon therefore keeps a hidden reference to the
 * CouponInfo that created it, and serializing a Coupon also writes that enclosing object, list
 * included. Nothing here filters, sorts or validates the coupons, and the list is shared by
 * reference with whoever supplies or reads it.
 */
package com.melvivo.cn.zhengjianzhao.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class CouponInfo implements Serializable {
    public static final long serialVersionUID = 1L;
    public int code;
    public String message;
    /**
     * The constructor, getValue and setValue all pass along the same list object, so a caller that
     * mutates the returned list changes this object too.
     */
    public ArrayList<Coupon> value;

    {
        // This instance initializer runs before the constructor body. The only constructor then
        // assigns its own argument, so value ends up holding exactly the list passed in.
        value = new ArrayList<Coupon>();
    }

    /**
     * Takes the caller's list as is; passing null leaves value null even though the initializer
     * above ran first.
     */
    public CouponInfo(int code, String message, ArrayList<Coupon> value) {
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

    public ArrayList<Coupon> getValue() {
        return value;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setValue(ArrayList<Coupon> value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "CouponInfo{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", value=" + value +
                '}';
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * Inside this class the name code means the coupon's String code, which shadows the outer int
     * code. Reach the outer field as CouponInfo.this.code.
     */
    public class Coupon implements Serializable {
        public long id;
        public String code;
        public String type;
        public String status;
        /**
         * A plain double with no range check, so any value, negative included, is stored.
         */
        public double rate;
        public long batchId;
        public long userId;
        public long buyUserId;
        /**
         * Stored as given, with no comparison against createdTime or receiveTime.
         */
        public long deadline;
        public String targetType;
        /**
         * Typed String here, whereas Announcement and Order keep targetId as a long, so values
         * moving between them need conversion.
         */
        public String targetId;
        public long orderId;
        public long orderTime;
        public long createdTime;
        public long receiveTime;

        /**
         * Takes fifteen positional arguments with long runs of longs (batchId, userId, buyUserId,
         * deadline; orderId, orderTime, createdTime, receiveTime) and of Strings. A swapped pair
         * compiles and only shows up as wrong data.
         */
        public Coupon(long id, String code, String type, String status, double rate, long batchId, long userId, long buyUserId, long deadline, String targetType, String targetId, long orderId, long orderTime, long createdTime, long receiveTime) {
            this.id = id;
            this.code = code;
            this.type = type;
            this.status = status;
            this.rate = rate;
            this.batchId = batchId;
            this.userId = userId;
            this.buyUserId = buyUserId;
            this.deadline = deadline;
            this.targetType = targetType;
            this.targetId = targetId;
            this.orderId = orderId;
            this.orderTime = orderTime;
            this.createdTime = createdTime;
            this.receiveTime = receiveTime;
        }

        public long getBatchId() {
            return batchId;
        }

        public long getBuyUserId() {
            return buyUserId;
        }

        public String getCode() {
            return code;
        }

        public long getCreatedTime() {
            return createdTime;
        }

        public long getDeadline() {
            return deadline;
        }

        public long getId() {
            return id;
        }

        public long getOrderId() {
            return orderId;
        }

        public long getOrderTime() {
            return orderTime;
        }

        public double getRate() {
            return rate;
        }

        public long getReceiveTime() {
            return receiveTime;
        }

        public String getStatus() {
            return status;
        }

        public String getTargetId() {
            return targetId;
        }

        public String getTargetType() {
            return targetType;
        }

        public String getType() {
            return type;
        }

        public long getUserId() {
            return userId;
        }

        public void setBatchId(long batchId) {
            this.batchId = batchId;
        }

        public void setBuyUserId(long buyUserId) {
            this.buyUserId = buyUserId;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setCreatedTime(long createdTime) {
            this.createdTime = createdTime;
        }

        public void setDeadline(long deadline) {
            this.deadline = deadline;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setOrderId(long orderId) {
            this.orderId = orderId;
        }

        public void setOrderTime(long orderTime) {
            this.orderTime = orderTime;
        }

        public void setRate(double rate) {
            this.rate = rate;
        }

        public void setReceiveTime(long receiveTime) {
            this.receiveTime = receiveTime;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }

        public void setTargetType(String targetType) {
            this.targetType = targetType;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        @Override
        public String toString() {
            // Lists every field in declaration order and quotes the String fields; a null prints
            // as 'null'.
            return "Coupon{" +
                    "id=" + id +
                    ", code='" + code + '\'' +
                    ", type='" + type + '\'' +
                    ", status='" + status + '\'' +
                    ", rate=" + rate +
                    ", batchId=" + batchId +
                    ", userId=" + userId +
                    ", buyUserId=" + buyUserId +
                    ", deadline=" + deadline +
                    ", targetType='" + targetType + '\'' +
                    ", targetId='" + targetId + '\'' +
                    ", orderId=" + orderId +
                    ", orderTime=" + orderTime +
                    ", createdTime=" + createdTime +
                    ", receiveTime=" + receiveTime +
                    '}';
        }
    }
}
