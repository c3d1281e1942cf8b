/*
 * Parcelable text-to-speech request carrying the text to speak and its language code, both written
 * as strings.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

public class ITTSRequest implements Parcelable {
    public static final Creator<ITTSRequest> CREATOR = new Creator<ITTSRequest>() {
        public ITTSRequest createFromParcel(Parcel parcel) {
            return new ITTSRequest(parcel);
        }

        public ITTSRequest[] newArray(int size) {
            return new ITTSRequest[size];
        }
    };
    public String mLanguage;
    public String mText;

    public ITTSRequest() {
    }

    /**
     * Reads text before language, mirroring writeToParcel, so the order of the two strings must
     * stay in step on both sides.
     */
    public ITTSRequest(Parcel parcel) {
        this.mText = parcel.readString();
        this.mLanguage = parcel.readString();
    }

    public int describeContents() {
        return 0;
    }

    public String getLanguage() {
        return this.mLanguage;
    }

    public String getText() {
        return this.mText;
    }

    /**
     * A null value throws IllegalArgumentException, but the no-arg and Parcel constructors skip
     * this check.
     */
    public void setLanguage(String language) {
        this.mLanguage = language;
        if (this.mLanguage == null) {
            throw new IllegalArgumentException("language can't be null");
        }
    }

    public void setText(String text) {
        this.mText = text;
        if (this.mText == null) {
            throw new IllegalArgumentException("text can't be null");
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.mText);
        parcel.writeString(this.mLanguage);
    }
}
