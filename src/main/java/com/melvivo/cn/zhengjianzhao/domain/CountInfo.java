/*
 * Holds one counted record (id, title, buy and order counts, an amount, a type, a status and two
 * timestamps) as public fields with matching getters and setters that touch nothing else. It is
 * Serializable with a fixed serialVersionUID. It has no no-arg constructor, so every instance is
 * made through the nine-argument constructor.
 */
package com.melvivo.cn.zhengjianzhao.domain;

import java.io.Serializable;

public class CountInfo implements Serializable {
    /**
     * Explicit, so the serialization runtime uses 1L instead of computing a version from the class
     * shape. It must be changed by hand when the fields change incompatibly.
     */
    public static final long serialVersionUID = 1L;

    public int id;
    public String title;
    public int buyCount;
    public int orderCount;
    public double amount;
    public int type;
    public String status;
    /**
     * Both timestamps are int, unlike the long timestamps in the other domain classes here, so
     * nothing above Integer.MAX_VALUE (2147483647) can be stored.
     */
    public int updatedTime;
    public int createdTime;


    /**
     * Takes nine positional arguments with adjacent ints (buyCount and orderCount, updatedTime and
     * createdTime), so swapped arguments compile without warning.
     */
    public CountInfo(int id, String title, int buyCount, int orderCount, double amount, int type, String status, int updatedTime, int createdTime) {
        this.id = id;
        this.title = title;
        this.buyCount = buyCount;
        this.orderCount = orderCount;
        this.amount = amount;
        this.type = type;
        this.status = status;
        this.updatedTime = updatedTime;
        this.createdTime = createdTime;
    }

    public double getAmount() {
        return amount;
    }

    public int getBuyCount() {
        return buyCount;
    }

    public int getCreatedTime() {
        return createdTime;
    }

    public int getId() {
        return id;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getUpdatedTime() {
        return updatedTime;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setBuyCount(int buyCount) {
        this.buyCount = buyCount;
    }

    public void setCreatedTime(int createdTime) {
        this.createdTime = createdTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdatedTime(int updatedTime) {
        this.updatedTime = updatedTime;
    }

    @Override
    public String toString() {
        return "CountInfo{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", buyCount=" + buyCount +
                ", orderCount=" + orderCount +
                ", amount=" + amount +
                ", type=" + type +
                ", status='" + status + '\'' +
                ", updatedTime=" + updatedTime +
                ", createdTime=" + createdTime +
                '}';
    }

    /**
     * Static accessor that returns the same 1L as the constant.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
