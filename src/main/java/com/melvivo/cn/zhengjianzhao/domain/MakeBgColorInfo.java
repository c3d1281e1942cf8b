/*
 * Holds one selectable colour option as a Serializable bean: an int cid, a cname, a colors string
 * and a selected flag, with public fields, getters and setters. The colors value is kept as a
 * single string that nothing here parses or checks.
 */
package com.melvivo.cn.zhengjianzhao.domain;

import java.io.Serializable;

public class MakeBgColorInfo implements Serializable {
    public static final long serialVersionUID = 1L;

    public int cid;
    public String cname;
    public String colors;
    /**
     * False by default; only the four-argument constructor or setSelected changes it.
     */
    public boolean selected = false;

    /**
     * Leaves cid at 0 and both strings null until the setters run.
     */
    public MakeBgColorInfo(){}

    public MakeBgColorInfo(int cid, String cname, String colors, boolean selected) {
        this.cid = cid;
        this.cname = cname;
        this.colors = colors;
        this.selected = selected;
    }

    public int getCid() {
        return cid;
    }

    public String getCname() {
        return cname;
    }

    public String getColors() {
        return colors;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public void setColors(String colors) {
        this.colors = colors;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "MakeBgColorInfo{" +
                "cid=" + cid +
                ", cname='" + cname + '\'' +
                ", colors='" + colors + '\'' +
                ", selected=" + selected +
                '}';
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
