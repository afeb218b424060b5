/*
 * Carries the scheme, host, action type and numeric id of a link-like target. It can be passed
 * between Android components as a Parcelable and renders itself back into a URI-shaped string.
 */
package com.norsaro.lightup.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExternalIntent implements Parcelable {

    private String mScheme, mHost, mActionType;
    private int mId;

    public ExternalIntent(String scheme, String host, String type, int id) {
        this.mScheme = scheme;
        this.mHost = host;
        this.mActionType = type;
        this.mId = id;
    }

    /**
     * Reads in the same order writeToParcel writes: scheme, host, action type, then id.
     */
    private ExternalIntent(Parcel in) {
        this.mScheme = in.readString();
        this.mHost = in.readString();
        this.mActionType = in.readString();
        this.mId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mScheme);
        dest.writeString(this.mHost);
        dest.writeString(this.mActionType);
        dest.writeInt(this.mId);
    }

    public static Parcelable.Creator<ExternalIntent> CREATOR = new Parcelable.Creator<ExternalIntent>() {
        @Override
        public ExternalIntent createFromParcel(Parcel source) {
            return new ExternalIntent(source);
        }

        @Override
        public ExternalIntent[] newArray(int size) {
            return new ExternalIntent[size];
        }
    };

    @Override
    public String toString() {
        return this.mScheme + "://" + this.mHost + "/" + this.mActionType + "/" + this.mId;
    }
}
