/*
 * Holds one selectable size option as a Serializable bean: a name, the four ints wpx, hpx, wmm and
 * hmm, a pid and a selected flag, with public fields, getters and setters. No code here relates
 * the fields to one another, so nothing keeps the four dimension values consistent or positive.
 */
package com.melvivo.cn.zhengjianzhao.domain;

import java.io.Serializable;

public class MakeSizeInfo implements Serializable {
    public static final long serialVersionUID = 1L;

    public String name;
    public int wpx;
    public int hpx;
    public int wmm;
    public int hmm;
    public int pid;
    /**
     * False unless set by the seven-argument constructor or by setSelected.
     */
    public boolean selected = false;

    /**
     * Leaves every int at 0 and name null, so a size built this way reads as 0 by 0 until the
     * setters run.
     */
    public MakeSizeInfo(){}

    /**
     * Takes the four dimension values as adjacent ints in the order wpx, hpx, wmm, hmm; swapping
     * any two compiles silently.
     */
    public MakeSizeInfo(String name, int wpx, int hpx, int wmm, int hmm, int pid, boolean selected) {
        this.name = name;
        this.wpx = wpx;
        this.hpx = hpx;
        this.wmm = wmm;
        this.hmm = hmm;
        this.pid = pid;
        this.selected = selected;
    }

    public int getHmm() {
        return hmm;
    }

    public int getHpx() {
        return hpx;
    }

    public String getName() {
        return name;
    }

    public int getPid() {
        return pid;
    }

    public int getWmm() {
        return wmm;
    }

    public int getWpx() {
        return wpx;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setHmm(int hmm) {
        this.hmm = hmm;
    }

    public void setHpx(int hpx) {
        this.hpx = hpx;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setWmm(int wmm) {
        this.wmm = wmm;
    }

    public void setWpx(int wpx) {
        this.wpx = wpx;
    }

    @Override
    public String toString() {
        return "MakeSizeInfo{" +
                "name='" + name + '\'' +
                ", wpx=" + wpx +
                ", hpx=" + hpx +
                ", wmm=" + wmm +
                ", hmm=" + hmm +
                ", pid=" + pid +
                ", selected=" + selected +
                '}';
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
