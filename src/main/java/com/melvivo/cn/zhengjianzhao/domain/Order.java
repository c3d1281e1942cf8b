/*
 * Holds one order record of twenty-six fields as a Serializable bean with public fields and direct
 * getters and setters. The fields cover identifiers, status and title, the target, several money
 * amounts, gift, coupon and coin details, payment data, timestamps and a token. Every field is a
 * primitive or a String, so default Java serialization writes the whole object with no further
 * requirements. No method computes or checks anything: totals, discounts and coin values are
 * stored exactly as given and never derived from one another, so keeping them consistent is up to
 * whoever fills the object.
 */
package com.melvivo.cn.zhengjianzhao.domain;

import java.io.Serializable;

public class Order implements Serializable {
    /**
     * Explicit, so the serialization runtime uses 1L instead of computing a version from the class
     * shape. It must be changed by hand when the fields change incompatibly.
     */
    public static final long serialVersionUID = 1L;

    public long id;
    public String sn;
    public String status;
    public String title;
    public String targetType;
    public long targetId;
    /**
     * amount and totalPrice are separate doubles with no derivation between them. Double
     * arithmetic can produce values like 0.1 + 0.2 = 0.30000000000000004, so any rounding for
     * display is the caller's job.
     */
    public double amount;
    public double totalPrice;
    /**
     * An int rather than a boolean, so any int value is accepted; nothing here attaches meaning to
     * particular values.
     */
    public int isGift;
    public String giftTo;
    /**
     * Typed double, unlike the long id, refundId and userId fields. A long above 2^53
     * (9007199254740992) loses precision when assigned here.
     */
    public double discountId;
    public double discount;
    public long refundId;
    public long userId;
    public String coupon;
    public double couponDiscount;
    public String payment;
    /**
     * coinAmount and coinRate are independent doubles; nothing here multiplies or otherwise
     * combines them.
     */
    public double coinAmount;
    public double coinRate;
    public String priceType;
    public String bank;
    /**
     * Stored as given; nothing ties it to createdTime or to status.
     */
    public long paidTime;
    public String cashSn;
    public String note;
    public long createdTime;
    public String token;

    /**
     * Takes twenty-six positional arguments in field order, with adjacent same-typed runs such as
     * amount and totalPrice, discountId and discount, and coinAmount and coinRate. A swapped pair
     * compiles and only shows up as wrong values.
     */
    public Order(long id, String sn, String status, String title, String targetType, long targetId, double amount, double totalPrice, int isGift, String giftTo, double discountId, double discount, long refundId, long userId, String coupon, double couponDiscount, String payment, double coinAmount, double coinRate, String priceType, String bank, long paidTime, String cashSn, String note, long createdTime, String token) {
        this.id = id;
        this.sn = sn;
        this.status = status;
        this.title = title;
        this.targetType = targetType;
        this.targetId = targetId;
        this.amount = amount;
        this.totalPrice = totalPrice;
        this.isGift = isGift;
        this.giftTo = giftTo;
        this.discountId = discountId;
        this.discount = discount;
        this.refundId = refundId;
        this.userId = userId;
        this.coupon = coupon;
        this.couponDiscount = couponDiscount;
        this.payment = payment;
        this.coinAmount = coinAmount;
        this.coinRate = coinRate;
        this.priceType = priceType;
        this.bank = bank;
        this.paidTime = paidTime;
        this.cashSn = cashSn;
        this.note = note;
        this.createdTime = createdTime;
        this.token = token;
    }

    public double getAmount() {
        return amount;
    }

    public String getBank() {
        return bank;
    }

    public String getCashSn() {
        return cashSn;
    }

    public double getCoinAmount() {
        return coinAmount;
    }

    public double getCoinRate() {
        return coinRate;
    }

    public String getCoupon() {
        return coupon;
    }

    public double getCouponDiscount() {
        return couponDiscount;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public double getDiscount() {
        return discount;
    }

    public double getDiscountId() {
        return discountId;
    }

    public String getGiftTo() {
        return giftTo;
    }

    public long getId() {
        return id;
    }

    public int getIsGift() {
        return isGift;
    }

    public String getNote() {
        return note;
    }

    public long getPaidTime() {
        return paidTime;
    }

    public String getPayment() {
        return payment;
    }

    public String getPriceType() {
        return priceType;
    }

    public long getRefundId() {
        return refundId;
    }

    public String getSn() {
        return sn;
    }

    public String getStatus() {
        return status;
    }

    public long getTargetId() {
        return targetId;
    }

    public String getTargetType() {
        return targetType;
    }

    public String getTitle() {
        return title;
    }

    public String getToken() {
        return token;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public long getUserId() {
        return userId;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setCashSn(String cashSn) {
        this.cashSn = cashSn;
    }

    public void setCoinAmount(double coinAmount) {
        this.coinAmount = coinAmount;
    }

    public void setCoinRate(double coinRate) {
        this.coinRate = coinRate;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public void setCouponDiscount(double couponDiscount) {
        this.couponDiscount = couponDiscount;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setDiscountId(double discountId) {
        this.discountId = discountId;
    }

    public void setGiftTo(String giftTo) {
        this.giftTo = giftTo;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsGift(int isGift) {
        this.isGift = isGift;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPaidTime(long paidTime) {
        this.paidTime = paidTime;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    public void setRefundId(long refundId) {
        this.refundId = refundId;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Prints all twenty-six fields in declaration order and quotes the String ones, so a null
        // String prints as 'null'. Doubles go through Double.toString, giving for example 12.5 or
        // 1.0E7.
        return "Order{" +
                "id=" + id +
                ", sn='" + sn + '\'' +
                ", status='" + status + '\'' +
                ", title='" + title + '\'' +
                ", targetType='" + targetType + '\'' +
                ", targetId=" + targetId +
                ", amount=" + amount +
                ", totalPrice=" + totalPrice +
                ", isGift=" + isGift +
                ", giftTo='" + giftTo + '\'' +
                ", discountId=" + discountId +
                ", discount=" + discount +
                ", refundId=" + refundId +
                ", userId=" + userId +
                ", coupon='" + coupon + '\'' +
                ", couponDiscount=" + couponDiscount +
                ", payment='" + payment + '\'' +
                ", coinAmount=" + coinAmount +
                ", coinRate=" + coinRate +
                ", priceType='" + priceType + '\'' +
                ", bank='" + bank + '\'' +
                ", paidTime=" + paidTime +
                ", cashSn='" + cashSn + '\'' +
                ", note='" + note + '\'' +
                ", createdTime=" + createdTime +
                ", token='" + token + '\'' +
                '}';
    }

    /**
     * Static accessor that returns the same 1L as the constant.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
