/*
 * Holds one image's original info plus scaled and thumbnail size sets, filled by Gson from JSON
 * and stored by ORMLite keyed on the id column. It moves between Android components as a
 * Parcelable, writing and reading its four fields in a fixed order. It also exposes a few derived
 * URL and size values that fall back to empty or zero when data is missing.
 */
package com.norsaro.lightup.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;

@Data
@Getter(AccessLevel.PRIVATE)
public class CommonImageSet implements Parcelable {

    @DatabaseField(id = true, columnName = "id")
    private long mId;
    @SerializedName("original")
    private ImageInfo mOriginal;
    @SerializedName("images")
    private ImageSet mScale;
    @SerializedName("thumbnails")
    private ImageSet mThumbnails;

    public static Parcelable.Creator<CommonImageSet> CREATOR = new Parcelable.Creator<CommonImageSet>() {
        @Override
        public CommonImageSet createFromParcel(Parcel source) {
            return new CommonImageSet(source);
        }

        @Override
        public CommonImageSet[] newArray(int size) {
            return new CommonImageSet[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them (id, original, scale,
     * thumbnails); a mismatch shifts every later field.
     */
    private CommonImageSet(Parcel in) {
        this.mId = in.readLong();
        this.mOriginal = in.readParcelable(ImageInfo.class.getClassLoader());
        this.mScale = in.readParcelable(ImageSet.class.getClassLoader());
        this.mThumbnails = in.readParcelable(ImageSet.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mId);
        dest.writeParcelable(this.mOriginal, flags);
        dest.writeParcelable(this.mScale, flags);
        dest.writeParcelable(this.mThumbnails, flags);
    }

    public String getOriginalUrl() {
        String url = "";
        // A null scale set or null small entry throws inside the chain and is caught here, leaving
        // the empty string as the result.
        try {
            url = this.getScale().getSmall().getUrl();
        } catch (NullPointerException e) {
        }
        return url;
    }

    public String getThumbnailsUrl() {
        String url = "";
        try {
            url = this.mThumbnails.getLarge().getUrl();
        } catch (NullPointerException e) {
        }
        return url;
    }

    /**
     * Width of the large scaled image, or 0 when there is no scaled set at all.
     */
    public int getWidth() {
        return this.mScale != null ? this.mScale.getLarge().getWidth() : 0;
    }

    public int getHeight() {
        return this.mScale != null ? this.mScale.getLarge().getHeight() : 0;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("mOriginal", mOriginal)
                .add("mScale", mScale)
                .add("mThumbnails", mThumbnails)
                .toString();
    }

}
