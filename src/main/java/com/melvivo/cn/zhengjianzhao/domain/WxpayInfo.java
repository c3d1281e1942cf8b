/*
 * Carries a pay response as a result code, a message and a nested value that pairs an Order with a
 * Wxpay object. Fields are public and also reachable through getters and setters. toString nests
 * the value's own toString, which in turn prints order and wxpay.
 */
package com.melvivo.cn.zhengjianzhao.domain;

import java.io.Serializable;

public class WxpayInfo implements Serializable {


    public final static long serialVersionUID = 1L;

    public int code;
    public String message;
    public WxpayValue value;

    public WxpayInfo(int code, String message, WxpayValue value) {
        this.code = code;
        this.message = message;
        this.value = value;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public WxpayValue getValue() {
        return value;
    }

    public void setValue(WxpayValue value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "WxpayInfo{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", value=" + value +
                '}';
    }

    /**
     * WxpayValue is an inner, non-static class, so each instance holds a hidden reference to its
     * enclosing WxpayInfo and must be created as info.new WxpayValue(order, wxpay); serializing it
     * also writes that enclosing object.
     */
    public class WxpayValue implements Serializable{
        public Order order;
        public Wxpay wxpay;

        public WxpayValue(Order order, Wxpay wxpay) {
            this.order = order;
            this.wxpay = wxpay;
        }

        public Order getOrder() {
            return order;
        }

        public void setOrder(Order order) {
            this.order = order;
        }

        public Wxpay getWxpay() {
            return wxpay;
        }

        public void setWxpay(Wxpay wxpay) {
            this.wxpay = wxpay;
        }

        @Override
        public String toString() {
            return "WxpayValue{" +
                    "order=" + order +
                    ", wxpay=" + wxpay +
                    '}';
        }
    }
}
