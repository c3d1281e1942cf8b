/*
 * Wraps a payment response as a code, a message and an AlipayValue. That value pairs an Order with
 * an Alipay request and a separate alipayStr string.
 */
package com.melvivo.cn.zhengjianzhao.domain;

import java.io.Serializable;

public class AlipayInfo  implements Serializable {
    // 默认的序列化版本号
    public static final long serialVersionUID = 1L;
    public int code;
    public String message;
    /**
     * Null when the response carries no payment data; getValue returns it unchecked.
     */
    public AlipayValue value;

    public AlipayInfo(int code, String message, AlipayValue value) {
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

    public AlipayValue getValue() {
        return value;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setValue(AlipayValue value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "AlipayInfo{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", value=" + value +
                '}';
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * A non-static inner class, so building one by hand needs an enclosing AlipayInfo, as in
     * info.new AlipayValue(...). Serializing an instance also writes that enclosing object through
     * the hidden outer reference. This works only because AlipayInfo is Serializable as well. It
     * declares no serialVersionUID of its own.
     */
    public class AlipayValue implements Serializable{
        public Order order;
        public Alipay alipay;
        public String alipayStr;

        public AlipayValue(Order order, Alipay alipay, String alipayStr) {
            this.order = order;
            this.alipay = alipay;
            this.alipayStr = alipayStr;
        }

        public Alipay getAlipay() {
            return alipay;
        }

        public String getAlipayStr() {
            return alipayStr;
        }

        public Order getOrder() {
            return order;
        }

        public void setAlipay(Alipay alipay) {
            this.alipay = alipay;
        }

        public void setAlipayStr(String alipayStr) {
            this.alipayStr = alipayStr;
        }

        public void setOrder(Order order) {
            this.order = order;
        }

        /**
         * Relies on the toString of Order and Alipay; a null part prints as null.
         */
        @Override
        public String toString() {
            return "AlipayValue{" +
                    "order=" + order +
                    ", alipay=" + alipay +
                    ", alipayStr='" + alipayStr + '\'' +
                    '}';
        }
    }
}
