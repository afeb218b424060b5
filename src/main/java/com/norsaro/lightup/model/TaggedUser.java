/*
 * Parcelable base holding a tagged user's id, user id and tag from JSON; subclasses provide
 * describeContents and a CREATOR.
 */
package com.norsaro.lightup.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public abstract class TaggedUser implements Parcelable {

    @SerializedName("id")
    private int mId;
    @SerializedName("user_id")
    private long mUserId;
    @SerializedName("tag")
    private String mTag;

    /**
     * Subclass constructors call this first and then read their own fields, matching writes placed
     * after super.writeToParcel.
     */
    protected TaggedUser(final Parcel in) {
        mId = in.readInt();
        mUserId = in.readLong();
        mTag = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(mId);
        dest.writeLong(mUserId);
        dest.writeString(mTag);
    }
}
