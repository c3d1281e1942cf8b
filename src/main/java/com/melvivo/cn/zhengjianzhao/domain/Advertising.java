/*
 * Holds one advertisement record as public fields with matching getters and setters. It has a
 * constructor that takes all twenty-two values and a toString that prints every field.
 * AdvertisingInfo carries lists of these and selects among them only by markCode and isVipGone; no
 * code here reads the other fields. Every field is non-transient, so Java serialization writes the
 * whole record.
 */
package com.melvivo.cn.zhengjianzhao.domain;

import java.io.Serializable;

public class Advertising implements Serializable {

    // 默认的序列化版本号
    public static final long serialVersionUID = 1L;
    /**
     * The fields are public, so callers may bypass the setters; no accessor validates or converts
     * anything.
     */
    public long id;
    public long positionId;
    public long userId;
    public String title;
    public String url;
    public String status;
    public String mode;
    public String thumb;
    public String originalThumb;
    public String about;
    public int    weight;
    public long   operator;
    /**
     * Stored as given; nothing in these classes orders or picks ads by recommendation or weight.
     */
    public int    recommended;
    public int    recommendedSeq;
    public long   recommendedTime;
    /**
     * The time fields are raw longs. Nothing here fixes their unit or checks that startTime
     * precedes endTime.
     */
    public long   startTime;
    public long   endTime;
    public long   createdTime;
    public long   updatedTime;
    /**
     * AdvertisingInfo.filterAdType calls equals on this value, so a record with a null markCode
     * makes that filter throw NullPointerException.
     */
    public String markCode;
    public int    appPosition;
    /**
     * Only the value 1 hides an ad from VIP users in filterAdType; 0 or any other number keeps it
     * for everyone.
     */
    public int    isVipGone; // 1: hidden for VIP users

    /**
     * Parameters follow field declaration order. With 22 positional arguments, swapping two of the
     * same type, such as the five long times, still compiles.
     */
    public Advertising(long id, long positionId, long userId, String title, String url, String status, String mode, String thumb, String originalThumb, String about, int weight, long operator, int recommended, int recommendedSeq, long recommendedTime, long startTime, long endTime, long createdTime, long updatedTime, String markCode, int appPosition, int isVipGone) {
        this.id = id;
        this.positionId = positionId;
        this.userId = userId;
        this.title = title;
        this.url = url;
        this.status = status;
        this.mode = mode;
        this.thumb = thumb;
        this.originalThumb = originalThumb;
        this.about = about;
        this.weight = weight;
        this.operator = operator;
        this.recommended = recommended;
        this.recommendedSeq = recommendedSeq;
        this.recommendedTime = recommendedTime;
        this.startTime = startTime;
        this.endTime = endTime;
        this.createdTime = createdTime;
        this.updatedTime = updatedTime;
        this.markCode = markCode;
        this.appPosition = appPosition;
        this.isVipGone = isVipGone;
    }

    public String getAbout() {
        return about;
    }

    public int getAppPosition() {
        return appPosition;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getId() {
        return id;
    }

    public int getIsVipGone() {
        return isVipGone;
    }

    public String getMarkCode() {
        return markCode;
    }

    public String getMode() {
        return mode;
    }

    public long getOperator() {
        return operator;
    }

    public String getOriginalThumb() {
        return originalThumb;
    }

    public long getPositionId() {
        return positionId;
    }

    public int getRecommended() {
        return recommended;
    }

    public int getRecommendedSeq() {
        return recommendedSeq;
    }

    public long getRecommendedTime() {
        return recommendedTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getStatus() {
        return status;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public String getUrl() {
        return url;
    }

    public long getUserId() {
        return userId;
    }

    public int getWeight() {
        return weight;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public void setAppPosition(int appPosition) {
        this.appPosition = appPosition;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsVipGone(int isVipGone) {
        this.isVipGone = isVipGone;
    }

    public void setMarkCode(String markCode) {
        this.markCode = markCode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setOperator(long operator) {
        this.operator = operator;
    }

    public void setOriginalThumb(String originalThumb) {
        this.originalThumb = originalThumb;
    }

    public void setPositionId(long positionId) {
        this.positionId = positionId;
    }

    public void setRecommended(int recommended) {
        this.recommended = recommended;
    }

    public void setRecommendedSeq(int recommendedSeq) {
        this.recommendedSeq = recommendedSeq;
    }

    public void setRecommendedTime(long recommendedTime) {
        this.recommendedTime = recommendedTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * String fields are wrapped in single quotes, so a null prints as 'null'; numbers print bare.
     */
    @Override
    public String toString() {
        return "Advertising{" +
                "id=" + id +
                ", positionId=" + positionId +
                ", userId=" + userId +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", status='" + status + '\'' +
                ", mode='" + mode + '\'' +
                ", thumb='" + thumb + '\'' +
                ", originalThumb='" + originalThumb + '\'' +
                ", about='" + about + '\'' +
                ", weight=" + weight +
                ", operator=" + operator +
                ", recommended=" + recommended +
                ", recommendedSeq=" + recommendedSeq +
                ", recommendedTime=" + recommendedTime +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", createdTime=" + createdTime +
                ", updatedTime=" + updatedTime +
                ", markCode='" + markCode + '\'' +
                ", appPosition=" + appPosition +
                ", isVipGone=" + isVipGone +
                '}';
    }

    /**
     * Static accessor for the constant; Java serialization reads the field itself, not this
     * method.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
