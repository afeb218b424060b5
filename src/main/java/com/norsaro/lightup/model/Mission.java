/*
 * Holds one mission as Gson decodes it from JSON, with each field bound to its @SerializedName
 * key, and carries it between Android components as a Parcelable. Lombok's @Data generates the
 * accessors, equals, hashCode and toString. writeToParcel flattens the fields in a fixed sequence.
 * The private Parcel constructor, reached through CREATOR, reads them back in that same sequence,
 * and nested badges and image sets go through their own CREATORs.
 */
package com.norsaro.lightup.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class Mission implements Parcelable {

    @SerializedName("id")
    private int mId;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("company")
    private String mCompany;

    @SerializedName("create_date")
    private CreateDate mDate;

    @SerializedName("image_items")
    private List<MissionImageItem> mMissionImageItems;

    @SerializedName("is_active")
    private boolean mActive;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("images")
    private List<CommonImageSet> mPhotos;

    @SerializedName("partake_count")
    private int mPartakeCount;

    @SerializedName("max_badges")
    private int mMaxBadges;

    @SerializedName("rewards")
    private List<MissionBadge> mMissionBadges;

    @SerializedName("logos")
    private List<CommonImageSet> mLogos;

    @SerializedName("hashtag")
    private String mHashTag;

    @SerializedName("listimages")
    private List<CommonImageSet> mListImages;

    /**
     * Android finds this static field by name when it rebuilds Mission objects from a Parcel;
     * newArray only allocates an array of nulls of the given size.
     */
    public static Creator<Mission> CREATOR = new Creator<Mission>() {
        @Override
        public Mission createFromParcel(Parcel source) {
            return new Mission(source);
        }

        @Override
        public Mission[] newArray(int size) {
            return new Mission[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes, which is not the declaration order: logos
     * follow photos, ahead of the two counts. Reordering either side alone shifts every later read
     * onto the wrong bytes.
     */
    private Mission(Parcel in) {
        mId = in.readInt();
        mTitle = in.readString();
        mCompany = in.readString();
        mDate = (CreateDate)in.readSerializable();
        // Each list starts empty because readList and readTypedList fill a list they are given
        // instead of returning a new one.
        mMissionImageItems = new ArrayList<>();
        in.readList(mMissionImageItems, MissionImageItem.class.getClassLoader());
        // The flag crosses as a single byte, 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        mActive = in.readByte() != 0;
        mDescription = in.readString();
        mPhotos = new ArrayList<>();
        in.readTypedList(mPhotos, CommonImageSet.CREATOR);
        mLogos = new ArrayList<>();
        in.readTypedList(mLogos, CommonImageSet.CREATOR);
        mPartakeCount = in.readInt();
        mMaxBadges = in.readInt();
        mMissionBadges = new ArrayList<>();
        in.readTypedList(mMissionBadges, MissionBadge.CREATOR);
        mHashTag = in.readString();
        mListImages = new ArrayList<>();
        in.readTypedList(mListImages, CommonImageSet.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mTitle);
        dest.writeString(mCompany);
        dest.writeSerializable(mDate);
        dest.writeList(mMissionImageItems);
        dest.writeByte(mActive ? (byte) 1 : (byte) 0);
        dest.writeString(mDescription);
        dest.writeTypedList(mPhotos);
        dest.writeTypedList(mLogos);
        dest.writeInt(mPartakeCount);
        dest.writeInt(mMaxBadges);
        dest.writeTypedList(mMissionBadges);
        dest.writeString(mHashTag);
        dest.writeTypedList(mListImages);
    }
}
