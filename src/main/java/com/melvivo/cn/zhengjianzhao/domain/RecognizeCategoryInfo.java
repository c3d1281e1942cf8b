/*
 * Wraps a mutable list of RecognizeCategoryItem entries. The no-argument constructor keeps the
 * empty list from the field initializer, while the list constructor and setItems replace that list
 * and can leave it null.
 */
package com.melvivo.cn.zhengjianzhao.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class RecognizeCategoryInfo implements Serializable {

    public static final long serialVersionUID = 1L;
    public ArrayList<RecognizeCategoryItem> items = new ArrayList<>();

    public RecognizeCategoryInfo() {

    }

    /**
     * Returns the list itself, so a caller's changes to it show up in this object.
     */
    public ArrayList<RecognizeCategoryItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<RecognizeCategoryItem> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "RecognizeCategoryInfo{" +
                "items=" + items +
                '}';
    }

    public RecognizeCategoryInfo(ArrayList<RecognizeCategoryItem> items) {
        this.items = items;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
