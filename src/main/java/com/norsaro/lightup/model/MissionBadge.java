/*
 * Describes one reward badge of a mission, filled by Gson from JSON and passed between Android
 * components as a Parcelable. The constructor reads the fields in the order writeToParcel writes
 * them, and the image travels nested as its own Parcelable.
 */
package com.norsaro.lightup.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class MissionBadge implements Parcelable {

    @SerializedName("id")
    private int mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("mission_id")
    private int mMissionId;

    @SerializedName("count")
    private int mCount;

    @SerializedName("image")
    private CommonImageSet mPhoto;

    public static Creator<MissionBadge> CREATOR = new Creator<MissionBadge>() {
        @Override
        public MissionBadge createFromParcel(Parcel source) {
            return new MissionBadge(source);
        }

        @Override
        public MissionBadge[] newArray(int size) {
            return new MissionBadge[size];
        }
    };

    private MissionBadge(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        mDescription = in.readString();
        mMissionId = in.readInt();
        mCount = in.readInt();
        // readParcelable needs a class loader to resolve the class name that writeParcelable
        // stored. A null image is written as a null marker and reads back as null.
        mPhoto = in.readParcelable(CommonImageSet.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeString(mDescription);
        dest.writeInt(mMissionId);
        dest.writeInt(mCount);
        dest.writeParcelable(mPhoto, flags);
    }
}
