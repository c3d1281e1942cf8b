/*
 * Stores one bind record in ten public fields: two ids and a numeric toId, a type, an openId, two
 * token strings, a username and two long timestamps. It is a plain serializable bean with a
 * no-argument constructor and a full constructor. It does no parsing, expiry checking or token
 * refresh of its own.
 */
package com.melvivo.cn.zhengjianzhao.domain;

import java.io.Serializable;

public class UserBind implements Serializable {

    public static final long serialVersionUID = 1L;
    public long id;
    public String type;
    /**
     * fromId is a String while toId is a long, so the two cannot be compared directly without a
     * conversion.
     */
    public String fromId;
    public long toId;
    public String openId;
    public String token;
    public String username;
    public String refreshToken;
    /**
     * Only stored here; nothing in this class compares it with the current time, so any expiry
     * check is left to the caller.
     */
    public long expiredTime;
    public long createdTime;

    /**
     * Leaves every long at 0 and every String at null, so callers that use this constructor must
     * fill the fields through the setters before relying on them.
     */
    public UserBind() {
    }

    /**
     * Takes ten positional arguments in declaration order. openId, token, username and
     * refreshToken are four consecutive Strings, so swapping any two still compiles.
     */
    public UserBind(long id, String type, String fromId, long toId, String openId, String token, String username, String refreshToken, long expiredTime, long createdTime) {
        this.id = id;
        this.type = type;
        this.fromId = fromId;
        this.toId = toId;
        this.openId = openId;
        this.token = token;
        this.username = username;
        this.refreshToken = refreshToken;
        this.expiredTime = expiredTime;
        this.createdTime = createdTime;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public String getFromId() {
        return fromId;
    }

    public long getId() {
        return id;
    }

    public String getOpenId() {
        return openId;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getToId() {
        return toId;
    }

    public String getToken() {
        return token;
    }

    public String getType() {
        return type;
    }

    public String getUsername() {
        return username;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setToId(long toId) {
        this.toId = toId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        // Prints all ten fields in declaration order, including both token strings.
        return "UserBind{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", fromId='" + fromId + '\'' +
                ", toId=" + toId +
                ", openId='" + openId + '\'' +
                ", token='" + token + '\'' +
                ", username='" + username + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", expiredTime=" + expiredTime +
                ", createdTime=" + createdTime +
                '}';
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
