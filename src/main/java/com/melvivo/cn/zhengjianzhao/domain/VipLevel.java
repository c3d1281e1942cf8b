/*
 * Holds one VIP tier record as a serializable bundle of display strings, prices, integer recognize
 * counts and int flags. The constructor fills every field at once. Each field is also public and
 * has a matching getter and setter, so any code holding the object can change values after
 * construction. toString renders all eighteen fields for logging.
 */
package com.melvivo.cn.zhengjianzhao.domain;

import java.io.Serializable;

/**
 * Every field type is a primitive or String, so default Java serialization covers the whole
 * object; adding a field of a non-serializable type would make writing it throw
 * NotSerializableException.
 */
public class VipLevel implements Serializable {

    //vip 等级
    public final static long serialVersionUID = 1L;

    public long id;
    public int  seq;
    public String name;
    public String icon;
    public String picture;
    /**
     * Prices are doubles, so arithmetic is not exact decimal: 0.1 plus 0.2 gives
     * 0.30000000000000004, so round before display or comparison.
     */
    public double monthPrice;
    public double yearPrice;
    public double afterCouponAmount;
    public String couponType;
    public String description ;
    /**
     * The four recognize counts are plain ints with no range check; any value, negatives included,
     * is stored as given.
     */
    public int recognizeNormal;
    public int recognizeBatch;
    public int recognizeTranslate;
    public int recognizeTranslateAll;
    /**
     * enabled and canUpgrade are int flags rather than booleans; nothing in this class fixes which
     * values mean on or off.
     */
    public int enabled;
    /**
     * createdTime is a double, so whole numbers are held exactly only up to 2^53, about 9.0e15.
     */
    public double createdTime;
    public int maxRate;
    public int canUpgrade;


    /**
     * Arguments are assigned in declaration order, and many neighbours share a type: three doubles
     * for the prices, then five ints from recognizeNormal to enabled. Swapping two of them, say
     * recognizeBatch and recognizeTranslate, still compiles and silently stores the wrong values.
     */
    public VipLevel(long id,int seq, String name, String icon,String picture, double monthPrice, double yearPrice,
                    double afterCouponAmount,String couponType, String description, int recognizeNormal,
                    int recognizeBatch,int recognizeTranslate,int recognizeTranslateAll,
                    int enabled,double createdTime,int maxRate,int canUpgrade) {
        this.id = id;
        this.seq = seq;
        this.name = name;
        this.icon = icon;
        this.picture = picture;
        this.monthPrice = monthPrice;
        this.yearPrice = yearPrice;
        this.afterCouponAmount = afterCouponAmount;
        this.couponType = couponType;
        this.description = description;
        this.recognizeNormal = recognizeNormal;
        this.recognizeBatch = recognizeBatch;
        this.recognizeTranslate = recognizeTranslate;
        this.recognizeTranslateAll = recognizeTranslateAll;
        this.enabled  = enabled;
        this.createdTime = createdTime;
        this.maxRate = maxRate;
        this.canUpgrade  = canUpgrade;
    }

    /**
     * Exposes the fixed stream version; changing the constant makes VipLevel data serialized
     * earlier fail to deserialize with InvalidClassException.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public double getMonthPrice() {
        return monthPrice;
    }

    public void setMonthPrice(double monthPrice) {
        this.monthPrice = monthPrice;
    }

    public double getYearPrice() {
        return yearPrice;
    }

    public void setYearPrice(double yearPrice) {
        this.yearPrice = yearPrice;
    }

    public double getAfterCouponAmount() {
        return afterCouponAmount;
    }

    public void setAfterCouponAmount(double afterCouponAmount) {
        this.afterCouponAmount = afterCouponAmount;
    }

    public String getCouponType() {
        return couponType;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getRecognizeNormal() {
        return recognizeNormal;
    }

    public void setRecognizeNormal(int recognizeNormal) {
        this.recognizeNormal = recognizeNormal;
    }

    public int getRecognizeBatch() {
        return recognizeBatch;
    }

    public void setRecognizeBatch(int recognizeBatch) {
        this.recognizeBatch = recognizeBatch;
    }

    public int getRecognizeTranslate() {
        return recognizeTranslate;
    }

    public void setRecognizeTranslate(int recognizeTranslate) {
        this.recognizeTranslate = recognizeTranslate;
    }

    public int getRecognizeTranslateAll() {
        return recognizeTranslateAll;
    }

    public void setRecognizeTranslateAll(int recognizeTranslateAll) {
        this.recognizeTranslateAll = recognizeTranslateAll;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public double getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(double createdTime) {
        this.createdTime = createdTime;
    }

    public int getMaxRate() {
        return maxRate;
    }

    public void setMaxRate(int maxRate) {
        this.maxRate = maxRate;
    }

    public int getCanUpgrade() {
        return canUpgrade;
    }

    public void setCanUpgrade(int canUpgrade) {
        this.canUpgrade = canUpgrade;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numbers are not, so a null name prints as
        // name='null', which looks the same as the text null; doubles print in Java's default
        // form, e.g. 30.0.
        return "VipLevel{" +
                "id=" + id +
                ", seq=" + seq +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", picture='" + picture + '\'' +
                ", monthPrice=" + monthPrice +
                ", yearPrice=" + yearPrice +
                ", afterCouponAmount=" + afterCouponAmount +
                ", couponType='" + couponType + '\'' +
                ", description='" + description + '\'' +
                ", recognizeNormal=" + recognizeNormal +
                ", recognizeBatch=" + recognizeBatch +
                ", recognizeTranslate=" + recognizeTranslate +
                ", recognizeTranslateAll=" + recognizeTranslateAll +
                ", enabled=" + enabled +
                ", createdTime=" + createdTime +
                ", maxRate=" + maxRate +
                ", canUpgrade=" + canUpgrade +
                '}';
    }
}
