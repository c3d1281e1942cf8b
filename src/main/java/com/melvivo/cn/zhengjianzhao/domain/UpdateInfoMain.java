/*
 * Wraps an UpdateInfo payload with an integer code and a memo string. It has the same envelope
 * shape as the other response classes, except that the text field is named memo rather than
 * message.
 */
package com.melvivo.cn.zhengjianzhao.domain;

import java.io.Serializable;

public class UpdateInfoMain implements Serializable {

    public static final long serialVersionUID = 1L;

    public int code;
    public String memo;
    /**
     * Can be null; toString then prints value=null instead of calling UpdateInfo.toString.
     */
    public UpdateInfo value;

    public UpdateInfoMain(int code, String memo, UpdateInfo value) {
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

    public UpdateInfo getValue() {
        return value;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setValue(UpdateInfo value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "UpdateInfoMain{" +
                "code=" + code +
                ", memo='" + memo + '\'' +
                ", value=" + value +
                '}';
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
