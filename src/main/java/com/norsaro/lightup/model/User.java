/*
 * A user profile filled from JSON under the names given by SerializedName and passed between
 * Android components as a Parcelable. writeToParcel flattens every field in a fixed order, and the
 * private Parcel constructor, reached through CREATOR, reads them back in that same order, so the
 * two lists must change together. The gender enum travels as its name, booleans as single bytes,
 * the nested image, level and location objects as Parcelables, and the two dates as Serializable
 * values.
 */
package com.norsaro.lightup.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class User implements Parcelable {

    public enum Gender {
        MALE, FEMALE
    }

    @SerializedName("id")
    private long mId;
    @SerializedName("first_name")
    private String mFirstName;
    @SerializedName("middle_name")
    private String mMiddleName;
    @SerializedName("last_name")
    private String mLastName;
    @SerializedName("hero_name")
    private String mHeroName;
    @SerializedName("photo")
    private CommonImageSet mPhoto;
    @SerializedName("level")
    private Level mLevel;
    @SerializedName("base_location")
    private BaseLocation mBaseLocation;
    @SerializedName("statement")
    private String mStatement;
    @SerializedName("gender")
    private Gender mGender;
    @SerializedName("birthday")
    private CreateDate mBirthday;
    @SerializedName("lights")
    private int mLights;
    @SerializedName("used_lights")
    private int mUsedLights;
    @SerializedName("weekly_lights")
    private int mWeeklyLights;
    @SerializedName("create_date")
    private CreateDate mDate;
    @SerializedName("is_supported_by_me")
    private boolean mSupportedByMe;
    @SerializedName("has_facebook")
    private boolean mHasFacebook;
    @SerializedName("has_twitter")
    private boolean mHasTwitter;

    /**
     * Reads must mirror writeToParcel field for field; a missing or reordered read shifts every
     * later value.
     */
    private User(final Parcel in) {
        mId = in.readLong();
        mFirstName = in.readString();
        mMiddleName = in.readString();
        mLastName = in.readString();
        mHeroName = in.readString();
        mPhoto = in.readParcelable(CommonImageSet.class.getClassLoader());
        mLevel = in.readParcelable(Level.class.getClassLoader());
        mBaseLocation = in.readParcelable(BaseLocation.class.getClassLoader());
        mStatement = in.readString();
        String gender = in.readString();
        // Null stays null; a non-null name must match a Gender constant, which holds for names
        // written by writeToParcel.
        mGender = gender != null ? Gender.valueOf(gender) : null;
        mBirthday = (CreateDate) in.readSerializable();
        mLights = in.readInt();
        mUsedLights = in.readInt();
        mWeeklyLights = in.readInt();
        mDate = (CreateDate) in.readSerializable();
        // Any non-zero byte reads as true, matching the 1 or 0 written below.
        mSupportedByMe = in.readByte() != 0;
        mHasFacebook = in.readByte() != 0;
        mHasTwitter = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(mId);
        dest.writeString(mFirstName);
        dest.writeString(mMiddleName);
        dest.writeString(mLastName);
        dest.writeString(mHeroName);
        // Flags of 0 are passed to the nested Parcelables rather than the incoming flags.
        dest.writeParcelable(mPhoto, 0);
        dest.writeParcelable(mLevel, 0);
        dest.writeParcelable(mBaseLocation, 0);
        dest.writeString(mStatement);
        // Writing the name rather than the enum keeps null representable, which the constructor
        // relies on.
        dest.writeString(mGender != null ? mGender.name() : null);
        dest.writeSerializable(mBirthday);
        dest.writeInt(mLights);
        dest.writeInt(mUsedLights);
        dest.writeInt(mWeeklyLights);
        dest.writeSerializable(mDate);
        dest.writeByte((byte) (mSupportedByMe ? 1 : 0));
        dest.writeByte((byte) (mHasFacebook ? 1 : 0));
        dest.writeByte((byte) (mHasTwitter ? 1 : 0));
    }

    /**
     * Android uses this creator to rebuild a User from a parcel and to size arrays of them.
     */
    public static final Parcelable.Creator<User> CREATOR =
            new Parcelable.Creator<User>() {
                @Override
                public User createFromParcel(final Parcel source) {
                    return new User(source);
                }

                @Override
                public User[] newArray(final int size) {
                    return new User[size];
                }
            };
}
