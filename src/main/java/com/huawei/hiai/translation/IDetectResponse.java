/*
 * Parcelable result of a language detection holding the text, the detected language, an error code
 * and a duration. Responses start with code 200, while createError builds one that carries only
 * the given code and leaves the other fields at their defaults.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

public class IDetectResponse implements Parcelable {
    public static final Creator<IDetectResponse> CREATOR = new Creator<IDetectResponse>() {
        public IDetectResponse createFromParcel(Parcel parcel) {
            return new IDetectResponse(parcel);
        }

        public IDetectResponse[] newArray(int size) {
            return new IDetectResponse[size];
        }
    };
    public long mDuration;
    /**
     * This is the default for instances made by the no-arg constructor.
     */
    public int mErrorCode = 200;
    public String mLanguage;
    public String mText;

    public IDetectResponse() {
    }

    /**
     * Reads text, language, error code, then duration, matching writeToParcel, and reordering
     * either side would misassign values.
     */
    public IDetectResponse(Parcel parcel) {
        this.mText = parcel.readString();
        this.mLanguage = parcel.readString();
        this.mErrorCode = parcel.readInt();
        this.mDuration = parcel.readLong();
    }

    public IDetectResponse(int errorCode) {
        this.mErrorCode = errorCode;
    }

    /**
     * For example, createError(500) yields code 500, null text and language, and duration 0.
     */
    public static final IDetectResponse createError(int errorCode) {
        return new IDetectResponse(errorCode);
    }

    public int describeContents() {
        return 0;
    }

    public long getDuration() {
        return this.mDuration;
    }

    public int getErrorCode() {
        return this.mErrorCode;
    }

    public String getLanguage() {
        return this.mLanguage;
    }

    public String getText() {
        return this.mText;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    public void setLanguage(String language) {
        this.mLanguage = language;
    }

    public void setText(String text) {
        this.mText = text;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.mText);
        parcel.writeString(this.mLanguage);
        parcel.writeInt(this.mErrorCode);
        parcel.writeLong(this.mDuration);
    }
}
