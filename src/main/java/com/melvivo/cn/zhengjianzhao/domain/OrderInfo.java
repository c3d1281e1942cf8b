/*
 * Serializable wrapper of a code, a message and an Order value, all set once by the constructor.
 * toString prints the order through string concatenation, and therefore through the order's own
 * toString.
 */
package com.melvivo.cn.zhengjianzhao.domain;

import java.io.Serializable;

/**
 * Server reply carrying an order.
 */
public class OrderInfo implements Serializable {
    public static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public Order value;

    public OrderInfo(int code, String message, Order value) {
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

    public Order getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "OrderInfo{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", value=" + value +
                '}';
    }
}
