/*
 * Generic form of the code, message and value replies, with T fixed for each request. The whole
 * reply serializes only when T is serializable too, because value is an ordinary, non-transient
 * field.
 */
package com.melvivo.cn.zhengjianzhao.domain;

import java.io.Serializable;

/**
 * Server reply whose value type depends on the request.
 */
public class PostMessage<T> implements Serializable {
    public static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public T value;

    public PostMessage(int code, String message, T value) {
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

    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "PostMessage{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", value=" + value +
                '}';
    }
}
