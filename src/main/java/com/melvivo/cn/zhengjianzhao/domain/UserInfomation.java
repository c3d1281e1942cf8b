/*
 * Wraps one UserInfo in the same code, message and value shape as the other replies. The
 * constructor sets all three at once, and the code decides whether the caller should read value or
 * message.
 */
package com.melvivo.cn.zhengjianzhao.domain;

import java.io.Serializable;

/**
 * Server reply carrying a user: a code above 0 is an error described by message.
 */
public class UserInfomation implements Serializable {
    public static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public UserInfo value;

    public UserInfomation(int code, String message, UserInfo value) {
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

    public UserInfo getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "UserInfomation{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", value=" + value +
                '}';
    }
}
