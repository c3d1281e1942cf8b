/*
 * Holds one selectable option as a Serializable bean: an int id, a name, a float value and a
 * selected flag, with public fields, getters and setters. Nothing here enforces that only one
 * option is selected at a time; any such rule belongs to the code managing a list of these.
 */
package com.melvivo.cn.zhengjianzhao.domain;

import java.io.Serializable;

public class MakeBeautyInfo implements Serializable {
    public static final long serialVersionUID = 1L;

    public int fid;
    public String fname;
    public float fvalue;
    /**
     * Starts false through the field initializer; the no-arg constructor keeps that value and the
     * four-argument constructor overwrites it.
     */
    public boolean selected = false;

    /**
     * Leaves fid at 0, fname null and fvalue 0.0f, so callers must fill them with the setters.
     */
    public MakeBeautyInfo(){}

    public MakeBeautyInfo(int fid, String fname, float fvalue, boolean selected) {
        this.fid = fid;
        this.fname = fname;
        this.fvalue = fvalue;
        this.selected = selected;
    }

    public int getFid() {
        return fid;
    }

    public String getFname() {
        return fname;
    }

    public float getFvalue() {
        return fvalue;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public void setFvalue(float fvalue) {
        this.fvalue = fvalue;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "MakeBeautyInfo{" +
                "fid=" + fid +
                ", fname='" + fname + '\'' +
                ", fvalue=" + fvalue +
                ", selected=" + selected +
                '}';
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
