/*
 * Carries a translation result across Android binder calls as a Parcelable: target text, source
 * and target language codes, and an error value, with plain getters and setters.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

public class IDesTextBean implements Parcelable {
    /**
     * Parcel uses this to rebuild instances from the bytes writeToParcel produced and to allocate
     * arrays of them.
     */
    public static final Creator<IDesTextBean> CREATOR = new Creator<IDesTextBean>() {
        public IDesTextBean createFromParcel(Parcel parcel) {
            return new IDesTextBean(parcel);
        }

        public IDesTextBean[] newArray(int size) {
            return new IDesTextBean[size];
        }
    };
    public String mDesLanguage;
    public String mDesText;
    /**
     * This stays 0 unless it is set or read from a parcel.
     */
    public int mError = 0;
    public String mOriLanguage;

    public IDesTextBean() {
    }

    /**
     * Fields are read in the order writeToParcel writes them: target text, source language, target
     * language, then error. Changing one side without the other shifts every value.
     */
    public IDesTextBean(Parcel parcel) {
        this.mDesText = parcel.readString();
        this.mOriLanguage = parcel.readString();
        this.mDesLanguage = parcel.readString();
        this.mError = parcel.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public String getDesLanguage() {
        return this.mDesLanguage;
    }

    public String getDesText() {
        return this.mDesText;
    }

    public int getError() {
        return this.mError;
    }

    public String getOriLanguage() {
        return this.mOriLanguage;
    }

    public void setDesLanguage(String desLanguage) {
        this.mDesLanguage = desLanguage;
    }

    public void setDesText(String desText) {
        this.mDesText = desText;
    }

    public void setError(int error) {
        this.mError = error;
    }

    public void setOriLanguage(String oriLanguage) {
        this.mOriLanguage = oriLanguage;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.mDesText);
        parcel.writeString(this.mOriLanguage);
        parcel.writeString(this.mDesLanguage);
        parcel.writeInt(this.mError);
    }
}
