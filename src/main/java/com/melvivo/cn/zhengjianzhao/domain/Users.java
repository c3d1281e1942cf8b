/*
 * Same code, message and value reply shape, with a list of UserInfo as the value. value is an
 * ArrayList, which is Serializable, so the reply can be serialized as a whole.
 */
package com.melvivo.cn.zhengjianzhao.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Server reply listing users; message holds their count as text.
 */
public class Users implements Serializable {
    public static final long serialVersionUID = 1L;

    public int code;
    public String message;
    /**
     * The list's size and the count in message are separate values; nothing here keeps them equal.
     */
    public ArrayList<UserInfo> value;

    public Users(int code, String message, ArrayList<UserInfo> value) {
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

    public ArrayList<UserInfo> getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Users{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", value=" + value +
                '}';
    }
}
