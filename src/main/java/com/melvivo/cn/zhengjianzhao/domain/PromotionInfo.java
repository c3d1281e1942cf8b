/*
 * Holds one promotion response: an integer code, a message string and a Promotion payload, all
 * kept in public mutable fields with matching getters and setters. Promotion is declared without
 * static, so every Promotion is tied to an enclosing PromotionInfo and must be created through
 * one, as in outer.new Promotion(...). Both types implement Serializable, and writing a Promotion
 * also writes the enclosing PromotionInfo it refers to. No method checks or derives anything: each
 * setter overwrites one field, and toString only joins the current values.
 */
package com.melvivo.cn.zhengjianzhao.domain;

import java.io.Serializable;

public class PromotionInfo implements Serializable {

    /**
     * Fixed at 1 so that data written by Java serialization can still be read while the fields
     * stay compatible; getSerialVersionUID below only returns this constant.
     */
    public static final long serialVersionUID = 1L;
    public int code;
    public String message;
    /**
     * May be null, because neither the constructor nor setValue checks it; toString then prints
     * value=null instead of calling Promotion.toString.
     */
    public Promotion value;

    public PromotionInfo(int code, String message, Promotion value) {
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

    public Promotion getValue() {
        return value;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setValue(Promotion value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null message prints as message='null';
        // the payload is rendered by its own toString.
        return "PromotionInfo{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", value=" + value +
                '}';
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * Has no serialVersionUID of its own, so the JVM computes one from the class shape. Adding,
     * removing or retyping a field changes that value, and Promotion data serialized earlier can
     * then no longer be read back.
     */
    public class Promotion implements Serializable {

        public long id;
        public String title;
        public String status;
        public String about;
        public String promotionType;
        public String incomeType;
        /**
         * Stored as a double, so it keeps binary floating-point precision; nothing here rounds it
         * or limits its range.
         */
        public double cashRate;
        public String thumb;
        public String originalThumb;
        public int hitNum;
        public int promotionNum;
        /**
         * deadline, updateTime and createdTime are plain longs; this class applies or checks no
         * unit or epoch for them.
         */
        public long deadline;
        public long updateTime;
        public long createdTime;
        public String promotionChar;

        /**
         * Parameters map one to one onto the fields in declaration order. Several neighbouring
         * parameters share a type (String, int, long), so swapping two of them still compiles and
         * stores the wrong values.
         */
        public Promotion(long id, String title, String status, String about, String promotionType,
                         String incomeType, double cashRate, String thumb, String originalThumb,
                         int hitNum, int promotionNum, long deadline, long updateTime, long createdTime,
                         String promotionChar) {
            this.id = id;
            this.title = title;
            this.status = status;
            this.about = about;
            this.promotionType = promotionType;
            this.incomeType = incomeType;
            this.cashRate = cashRate;
            this.thumb = thumb;
            this.originalThumb = originalThumb;
            this.hitNum = hitNum;
            this.promotionNum = promotionNum;
            this.deadline = deadline;
            this.updateTime = updateTime;
            this.createdTime = createdTime;
            this.promotionChar = promotionChar;
        }

        public long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getStatus() {
            return status;
        }

        public String getAbout() {
            return about;
        }

        public String getPromotionType() {
            return promotionType;
        }

        public String getIncomeType() {
            return incomeType;
        }

        public double getCashRate() {
            return cashRate;
        }

        public String getThumb() {
            return thumb;
        }

        public String getOriginalThumb() {
            return originalThumb;
        }

        public int getHitNum() {
            return hitNum;
        }

        public int getPromotionNum() {
            return promotionNum;
        }

        public long getDeadline() {
            return deadline;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public long getCreatedTime() {
            return createdTime;
        }

        public String getPromotionChar() {
            return promotionChar;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setAbout(String about) {
            this.about = about;
        }

        public void setPromotionType(String promotionType) {
            this.promotionType = promotionType;
        }

        public void setIncomeType(String incomeType) {
            this.incomeType = incomeType;
        }

        public void setCashRate(double cashRate) {
            this.cashRate = cashRate;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public void setOriginalThumb(String originalThumb) {
            this.originalThumb = originalThumb;
        }

        public void setHitNum(int hitNum) {
            this.hitNum = hitNum;
        }

        public void setPromotionNum(int promotionNum) {
            this.promotionNum = promotionNum;
        }

        public void setDeadline(long deadline) {
            this.deadline = deadline;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public void setCreatedTime(long createdTime) {
            this.createdTime = createdTime;
        }

        public void setPromotionChar(String promotionChar) {
            this.promotionChar = promotionChar;
        }

        @Override
        public String toString() {
            // Lists all fifteen fields in declaration order; String fields are quoted and numeric
            // fields are not.
            return "Promotion{" +
                    "id=" + id +
                    ", title='" + title + '\'' +
                    ", status='" + status + '\'' +
                    ", about='" + about + '\'' +
                    ", promotionType='" + promotionType + '\'' +
                    ", incomeType='" + incomeType + '\'' +
                    ", cashRate=" + cashRate +
                    ", thumb='" + thumb + '\'' +
                    ", originalThumb='" + originalThumb + '\'' +
                    ", hitNum=" + hitNum +
                    ", promotionNum=" + promotionNum +
                    ", deadline=" + deadline +
                    ", updateTime=" + updateTime +
                    ", createdTime=" + createdTime +
                    ", promotionChar='" + promotionChar + '\'' +
                    '}';
        }
    }

}
