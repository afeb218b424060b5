/*
 * Links a user to a reading language that Gson parses from JSON. It travels between Android
 * components as a Parcelable that nests its Language object, with Lombok generating accessors and
 * equality.
 */
package com.norsaro.lightup.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class UserReadingLanguage implements Parcelable {

    @SerializedName("id")
    private long mId;
    @SerializedName("language_id")
    private long mLanguageId;
    @SerializedName("user_id")
    private long mUserId;
    @SerializedName("language")
    private Language mLanguage;

    /**
     * Must read the three longs and then the Language in the same order that writeToParcel writes
     * them.
     */
    private UserReadingLanguage(Parcel in) {
        mId = in.readLong();
        mLanguageId = in.readLong();
        mUserId = in.readLong();
        // Passes Language's class loader so the nested Parcelable class can be resolved, and a
        // null mLanguage written out reads back as null.
        mLanguage = in.readParcelable(Language.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mLanguageId);
        dest.writeLong(mUserId);
        dest.writeParcelable(mLanguage, 0);
    }

    public static final Creator<UserReadingLanguage> CREATOR = new Creator<UserReadingLanguage>() {
        @Override
        public UserReadingLanguage createFromParcel(Parcel in) {
            return new UserReadingLanguage(in);
        }

        @Override
        public UserReadingLanguage[] newArray(int size) {
            return new UserReadingLanguage[size];
        }
    };
}
