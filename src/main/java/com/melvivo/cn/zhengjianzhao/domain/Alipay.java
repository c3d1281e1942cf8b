/*
 * Carries one Alipay order request as eleven public string parameters with getters, setters and a
 * toString. AlipayInfo.AlipayValue embeds one of these beside an Order and alipayStr. The fields
 * keep the snake_case parameter keys as their names, so mapping JSON by field name fills them
 * without annotations. Nothing here builds, encodes or sends the request.
 */
package com.melvivo.cn.zhengjianzhao.domain;

import java.io.Serializable;

public class Alipay implements Serializable {
    // 默认的序列化版本号
    public static final long serialVersionUID = 1L;
    /**
     * All values, including charset, timestamp and version, are plain strings. None is parsed,
     * defaulted or range-checked here.
     */
    public String app_id;
    public String biz_content;
    public String charset;
    public String format;
    public String method;
    public String notify_url;
    public String return_url;
    /**
     * sign and sign_type are stored as received; this class neither computes nor verifies the
     * signature.
     */
    public String sign;
    public String sign_type;
    public String timestamp;
    public String version;

    /**
     * Argument order differs from field order. sign comes last, after sign_type, timestamp and
     * version, so callers must follow this signature, not the declaration order.
     */
    public Alipay(String app_id, String biz_content, String charset, String format,
                  String method, String notify_url, String return_url, String sign_type,
                  String timestamp, String version, String sign) {
        this.app_id = app_id;
        this.biz_content = biz_content;
        this.charset = charset;
        this.format = format;
        this.method = method;
        this.notify_url = notify_url;
        this.return_url = return_url;
        this.sign_type = sign_type;
        this.timestamp = timestamp;
        this.version = version;
        this.sign = sign;
    }

    public String getApp_id() {
        return app_id;
    }

    public String getBiz_content() {
        return biz_content;
    }

    public String getCharset() {
        return charset;
    }

    public String getFormat() {
        return format;
    }

    public String getMethod() {
        return method;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public String getReturn_url() {
        return return_url;
    }

    public String getSign() {
        return sign;
    }

    public String getSign_type() {
        return sign_type;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getVersion() {
        return version;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setBiz_content(String biz_content) {
        this.biz_content = biz_content;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public void setReturn_url(String return_url) {
        this.return_url = return_url;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSign_type(String sign_type) {
        this.sign_type = sign_type;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Prints in constructor order with sign last, each value single-quoted, so a null shows as
     * 'null'.
     */
    @Override
    public String toString() {
        return "Alipay{" +
                "app_id='" + app_id + '\'' +
                ", biz_content='" + biz_content + '\'' +
                ", charset='" + charset + '\'' +
                ", format='" + format + '\'' +
                ", method='" + method + '\'' +
                ", notify_url='" + notify_url + '\'' +
                ", return_url='" + return_url + '\'' +
                ", sign_type='" + sign_type + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", version='" + version + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }

    /**
     * Static accessor for the constant, the same pattern as the other domain classes.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
