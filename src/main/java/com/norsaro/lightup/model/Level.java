/*
 * Describes one user level as Gson reads it: an id, two name strings, the lights needed to reach
 * it, and three CommonImageSet images. The JSON keys "name1" and "name2" land in mName and
 * mNameColor. The Parcel constructor and writeToParcel move the same seven fields in the same
 * order, so any new field must be added to both at the same position.
 */
package com.norsaro.lightup.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public class Level implements Parcelable {
    @SerializedName("id")               @Getter @Setter private int mId;
    @SerializedName("name1")            @Getter @Setter private String mName;
    @SerializedName("name2")            @Getter @Setter private String mNameColor;
    @SerializedName("required_lights")  @Getter @Setter private int mRequiredLights;
    @SerializedName("image")            @Getter @Setter private CommonImageSet mImage;
    @SerializedName("stats_image")      @Getter @Setter private CommonImageSet mStatsImages;
    @SerializedName("ribbon_image")     @Getter @Setter private CommonImageSet mRibbonImage;

    /**
     * Ints, strings and parcelables are read in exactly the sequence writeToParcel emits them. A
     * mismatch shifts every later read onto the wrong data.
     */
    private Level(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        mNameColor = in.readString();
        mRequiredLights = in.readInt();
        // Passing CommonImageSet's class loader lets the Parcel find that class when it unmarshals
        // the nested objects.
        mImage = in.readParcelable(CommonImageSet.class.getClassLoader());
        mStatsImages = in.readParcelable(CommonImageSet.class.getClassLoader());
        mRibbonImage = in.readParcelable(CommonImageSet.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeString(mNameColor);
        dest.writeInt(mRequiredLights);
        dest.writeParcelable(mImage, flags);
        dest.writeParcelable(mStatsImages, flags);
        dest.writeParcelable(mRibbonImage, flags);
    }

    public static Parcelable.Creator<Level> CREATOR = new Parcelable.Creator<Level>() {
        public Level createFromParcel(Parcel source) {
            return new Level(source);
        }

        public Level[] newArray(int size) {
            return new Level[size];
        }
    };
}
