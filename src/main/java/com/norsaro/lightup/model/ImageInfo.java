/*
 * Image url and pixel size, read from JSON under the SerializedName keys and passed between
 * components as a Parcelable. Lombok's @Data supplies the accessors, equals, hashCode and
 * toString.
 */
package com.norsaro.lightup.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class ImageInfo implements Parcelable {

    @SerializedName("url")
    private String mUrl;
    @SerializedName("width")
    private int mWidth;
    @SerializedName("height")
    private int mHeight;

    /**
     * Reads in the order writeToParcel writes (url, width, height); changing one order requires
     * the same change in the other.
     */
    private ImageInfo(final Parcel in) {
        mUrl = in.readString();
        mWidth = in.readInt();
        mHeight = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mUrl);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
    }

    /**
     * The static creator Android uses to rebuild ImageInfo objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ImageInfo> CREATOR =
            new Parcelable.Creator<ImageInfo>() {
                @Override
                public ImageInfo createFromParcel(final Parcel source) {
                    return new ImageInfo(source);
                }

                @Override
                public ImageInfo[] newArray(final int size) {
                    return new ImageInfo[size];
                }
            };
}
