/*
 * Wraps an advertising response as a code, a message and a list of Advertising, and selects ads
 * for display by mark code and the viewer's VIP status.
 */
package com.melvivo.cn.zhengjianzhao.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class AdvertisingInfo  implements Serializable {

    // 默认的序列化版本号
    public static final long serialVersionUID = 1L;
    public int code;
    public String message;
    /**
     * The constructor replaces this empty default with its argument, which may be null.
     */
    public ArrayList<Advertising> value = new ArrayList<Advertising>();

    public AdvertisingInfo(int code, String message, ArrayList<Advertising> value) {
        this.code = code;
        this.message = message;
        this.value = value;
    }

    /**
     * Works on the list passed in, not on this.value, and returns a new list without changing the
     * input. Example: A (mark "x", isVipGone 1), B ("x", 0) and C ("y", 0) filtered by "x" give
     * [B] for a VIP and [A, B] otherwise. A null mark matches nothing.
     */
    public ArrayList<Advertising> filterAdType(ArrayList<Advertising> listAds, boolean isVip, String mark) {
        ArrayList<Advertising> newListAds = new ArrayList<>();
        for (Advertising ad : listAds) {
            if (ad.getMarkCode().equals(mark)) {
                if (ad.getIsVipGone() == 1) {
                    if(isVip == false)
                        newListAds.add(ad);
                } else {
                    newListAds.add(ad);
                }
            }
        }
        return  newListAds;
    }


    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<Advertising> getValue() {
        return value;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setValue(ArrayList<Advertising> value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "AdvertisingInfo{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", value=" + value +
                '}';
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
