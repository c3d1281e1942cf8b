/*
 * Wraps a login response (an int code, a memo string and a LoginData pair of token and UserInfo)
 * as Serializable holders with public fields and direct getters and setters. LoginData is a
 * non-static inner class, so it must be created from a LoginInfo instance, and serializing it also
 * writes that enclosing object.
 */
package com.melvivo.cn.zhengjianzhao.domain;

import java.io.Serializable;

public class LoginInfo implements Serializable {
    public static final long serialVersionUID = 1L;

    public int code;
    /**
     * Fills the role that message fills in the other envelope classes but under a different name,
     * so code that maps responses must read memo here.
     */
    public String memo;
    public LoginData value;

    public LoginInfo(int code, String memo, LoginData value) {
        this.code = code;
        this.memo = memo;
        this.value = value;
    }

    public int getCode() {
        return code;
    }

    public String getMemo() {
        return memo;
    }

    public LoginData getValue() {
        return value;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setValue(LoginData value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "LoginInfo{" +
                "code=" + code +
                ", memo='" + memo + '\'' +
                ", value=" + value +
                '}';
    }

    public class LoginData implements Serializable{
        public static final long serialVersionUID = 1L;
        public String token;
        /**
         * Serializing a LoginData also serializes this reference, which throws
         * NotSerializableException if the referenced object's class is not Serializable.
         */
        public UserInfo userInfo;

        public LoginData(String token, UserInfo userInfo) {
            this.token = token;
            this.userInfo = userInfo;
        }

        public String getToken() {
            return token;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }

        @Override
        public String toString() {
            return "LoginData{" +
                    "token='" + token + '\'' +
                    ", userInfo=" + userInfo +
                    '}';
        }

    }
}
