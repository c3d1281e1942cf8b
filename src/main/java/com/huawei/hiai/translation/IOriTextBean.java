/*
 * Parcelable source-text request for translation, holding the text plus optional source and target
 * language codes.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

public class IOriTextBean implements Parcelable {
    public static final Creator<IOriTextBean> CREATOR = new Creator<IOriTextBean>() {
        public IOriTextBean createFromParcel(Parcel parcel) {
            return new IOriTextBean(parcel);
        }

        public IOriTextBean[] newArray(int size) {
            return new IOriTextBean[size];
        }
    };
    public String mDesLanguage;
    public String mOriLanguage;
    public String mOriText;

    /**
     * This is the only public non-parcel constructor, so the source text must be supplied up front
     * and a null throws IllegalArgumentException. No setter exists for the text afterwards.
     */
    public IOriTextBean(String oriText) {
        this.mOriText = oriText;
        if (oriText == null) {
            throw new IllegalArgumentException("oriText can't be null");
        }
    }

    /**
     * Restores text, source language and target language in the order writeToParcel writes them,
     * and no null check is done on this path.
     */
    public IOriTextBean(Parcel parcel) {
        this.mOriText = parcel.readString();
        this.mOriLanguage = parcel.readString();
        this.mDesLanguage = parcel.readString();
    }

    public int describeContents() {
        return 0;
    }

    public String getDesLanguage() {
        return this.mDesLanguage;
    }

    public String getOriLanguage() {
        return this.mOriLanguage;
    }

    public String getOriText() {
        return this.mOriText;
    }

    public void setDesLanguage(String desLanguage) {
        this.mDesLanguage = desLanguage;
    }

    public void setOriLanguage(String oriLanguage) {
        this.mOriLanguage = oriLanguage;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.mOriText);
        parcel.writeString(this.mOriLanguage);
        parcel.writeString(this.mDesLanguage);
    }
}
