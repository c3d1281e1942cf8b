/*
 * Holds one server reply as a code, a message and a string value, set once by the constructor and
 * read through the getters. It is Serializable so it can be stored or passed on whole; toString
 * quotes message but not value.
 */
package com.melvivo.cn.zhengjianzhao.domain;

import java.io.Serializable;

/**
 * Server reply naming the ad network to load (for example "google").
 */
public class AdLoadInfo implements Serializable {
    /**
     * Fixed so that serialized copies stay readable while the fields remain compatible.
     */
    public static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public String value;

    public AdLoadInfo(int code, String message, String value) {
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

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "AdLoadInfo{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", value=" + value +
                '}';
    }
}
