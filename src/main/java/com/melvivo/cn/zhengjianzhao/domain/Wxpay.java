/*
 * Carries the seven app-pay fields as the server sends them. Each is set once by the constructor
 * and read through getters when the pay request is built.
 */
package com.melvivo.cn.zhengjianzhao.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * WeChat app-pay parameters handed to the WeChat PayReq.
 */
public class Wxpay implements Serializable {
    public static final long serialVersionUID = 1L;

    public String appid;
    public String partnerid;
    public String prepayid;
    /**
     * Gson maps the JSON key "package" to this field, because package is a Java keyword and cannot
     * name a field.
     */
    @SerializedName("package")
    public String packageValue;
    public String noncestr;
    /**
     * The only numeric field; a caller that needs it as text must convert it.
     */
    public long timestamp;
    public String sign;

    public Wxpay(String appid, String partnerid, String prepayid, String packageValue, String noncestr, long timestamp, String sign) {
        this.appid = appid;
        this.partnerid = partnerid;
        this.prepayid = prepayid;
        this.packageValue = packageValue;
        this.noncestr = noncestr;
        this.timestamp = timestamp;
        this.sign = sign;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    @Override
    public String toString() {
        return "Wxpay{" +
                "appid='" + appid + '\'' +
                ", partnerid='" + partnerid + '\'' +
                ", prepayid='" + prepayid + '\'' +
                ", packageValue='" + packageValue + '\'' +
                ", noncestr='" + noncestr + '\'' +
                ", timestamp=" + timestamp +
                ", sign='" + sign + '\'' +
                '}';
    }
}
