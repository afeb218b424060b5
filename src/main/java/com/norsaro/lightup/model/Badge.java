/*
 * Represents a badge that Gson reads from JSON, made of an id, name, description and image set,
 * and that Android passes between components as a Parcelable. The private constructor reads the
 * parcel in exactly the order writeToParcel writes it: int id, name, description, then the nested
 * CommonImageSet. Changing one side without the other misaligns every later field.
 */
package com.norsaro.lightup.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class Badge implements Parcelable {

    @SerializedName("id")
    private int mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("image")
    private CommonImageSet mPhoto;

    private Badge(final Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        mDescription = in.readString();
        // The CommonImageSet class loader is passed so the nested parcelable can be rebuilt.
        mPhoto = in.readParcelable(CommonImageSet.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeString(mDescription);
        dest.writeParcelable(mPhoto, 0);
    }

    /**
     * Android looks up this field by the name CREATOR to turn parcels back into Badge objects and
     * arrays.
     */
    public static Parcelable.Creator<Badge> CREATOR =
            new Parcelable.Creator<Badge>() {
                @Override
                public Badge createFromParcel(final Parcel source) {
                    return new Badge(source);
                }

                @Override
                public Badge[] newArray(final int size) {
                    return new Badge[size];
                }
            };
}
