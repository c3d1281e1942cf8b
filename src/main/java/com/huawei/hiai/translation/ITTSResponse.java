/*
 * Parcelable text-to-speech result holding a URI, an error code starting at 200, a duration, and
 * the input text and target language. createError yields a response with only the given code set.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

public class ITTSResponse implements Parcelable {
    public static final Creator<ITTSResponse> CREATOR = new Creator<ITTSResponse>() {
        public ITTSResponse createFromParcel(Parcel parcel) {
            return new ITTSResponse(parcel);
        }

        public ITTSResponse[] newArray(int size) {
            return new ITTSResponse[size];
        }
    };
    public String mDesLanguage;
    public long mDuration;
    public int mErrorCode = 200;
    /**
     * This is set only through setInput and is lost across a parcel round trip.
     */
    public String mInput;
    public String mUri;

    public ITTSResponse() {
    }

    /**
     * Only the URI, error code and duration are restored, in writeToParcel's order. mInput and
     * mDesLanguage are not parceled, so they arrive null on the receiving side.
     */
    public ITTSResponse(Parcel parcel) {
        this.mUri = parcel.readString();
        this.mErrorCode = parcel.readInt();
        this.mDuration = parcel.readLong();
    }

    public ITTSResponse(int errorCode) {
        this.mErrorCode = errorCode;
    }

    public static final ITTSResponse createError(int errorCode) {
        return new ITTSResponse(errorCode);
    }

    public int describeContents() {
        return 0;
    }

    public String getDesLanguage() {
        return this.mDesLanguage;
    }

    public long getDuration() {
        return this.mDuration;
    }

    public int getErrorCode() {
        return this.mErrorCode;
    }

    public String getInput() {
        return this.mInput;
    }

    public String getUri() {
        return this.mUri;
    }

    public void setDesLanguage(String desLanguage) {
        this.mDesLanguage = desLanguage;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    public void setInput(String input) {
        this.mInput = input;
    }

    public void setUri(String uri) {
        this.mUri = uri;
    }

    /**
     * This writes a string, an int and a long, and the Parcel constructor must read the same three
     * types in the same sequence.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.mUri);
        parcel.writeInt(this.mErrorCode);
        parcel.writeLong(this.mDuration);
    }
}
