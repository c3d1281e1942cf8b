/*
 * Parcelable answer listing supported languages along with an engine type and an error code that
 * starts at 200. createError builds a response holding only the given code and an empty list.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ISupportResponse implements Parcelable {
    public static final Creator<ISupportResponse> CREATOR = new Creator<ISupportResponse>() {
        public ISupportResponse createFromParcel(Parcel parcel) {
            return new ISupportResponse(parcel);
        }

        public ISupportResponse[] newArray(int size) {
            return new ISupportResponse[size];
        }
    };
    public int mEngineType;
    public int mErrorCode = 200;
    public List<String> mLanguages = new ArrayList();

    public ISupportResponse() {
    }

    /**
     * readList appends into the list already created by the field initializer. The two ints follow
     * in the order writeToParcel uses: list, engine type, then error code.
     */
    public ISupportResponse(Parcel parcel) {
        parcel.readList(this.mLanguages, String.class.getClassLoader());
        this.mEngineType = parcel.readInt();
        this.mErrorCode = parcel.readInt();
    }

    public ISupportResponse(int errorCode) {
        this.mErrorCode = errorCode;
    }

    public static final ISupportResponse createError(int errorCode) {
        return new ISupportResponse(errorCode);
    }

    public int describeContents() {
        return 0;
    }

    public int getEngineType() {
        return this.mEngineType;
    }

    public int getErrorCode() {
        return this.mErrorCode;
    }

    /**
     * This returns the stored list itself, so a caller's changes show up in later parceling.
     */
    public List<String> getLanguages() {
        return this.mLanguages;
    }

    public void setEngineType(int engineType) {
        this.mEngineType = engineType;
    }

    /**
     * This replaces the stored reference with the given list.
     */
    public void setLanguages(List<String> languages) {
        this.mLanguages = languages;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeList(this.mLanguages);
        parcel.writeInt(this.mEngineType);
        parcel.writeInt(this.mErrorCode);
    }
}
