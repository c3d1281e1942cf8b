/*
 * Holds the text passed to language detection, parceled as a single string.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

public class IDetectRequest implements Parcelable {
    public static final Creator<IDetectRequest> CREATOR = new Creator<IDetectRequest>() {
        public IDetectRequest createFromParcel(Parcel parcel) {
            return new IDetectRequest(parcel);
        }

        public IDetectRequest[] newArray(int size) {
            return new IDetectRequest[size];
        }
    };
    public String mText;

    public IDetectRequest() {
    }

    /**
     * This reads the one string that writeToParcel writes.
     */
    public IDetectRequest(Parcel parcel) {
        this.mText = parcel.readString();
    }

    public int describeContents() {
        return 0;
    }

    public String getText() {
        return this.mText;
    }

    /**
     * A null value throws IllegalArgumentException, but the no-arg and Parcel constructors do no
     * such check, so mText can still be null.
     */
    public void setText(String text) {
        this.mText = text;
        if (this.mText == null) {
            throw new IllegalArgumentException("text can't be null");
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.mText);
    }
}
