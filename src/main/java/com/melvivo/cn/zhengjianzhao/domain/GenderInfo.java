/*
 * One selectable row for a picker: through IPickerViewData the picker shows name, while id stays
 * with the row for the caller to read once a choice is made.
 */
package com.melvivo.cn.zhengjianzhao.domain;

import com.contrarywind.interfaces.IPickerViewData;

import java.io.Serializable;

/**
 * One row of the gender picker; the picker shows name.
 */
public class GenderInfo implements IPickerViewData, Serializable {
    public static final long serialVersionUID = 1L;

    public int id;
    public String name;

    public GenderInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

    @Override
    public String toString() {
        return "GenderInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }
}
