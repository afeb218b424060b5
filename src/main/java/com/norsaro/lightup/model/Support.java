/*
 * Records that one user supports another, with the creation date and whether the target supports
 * back, as read from JSON by Gson. It is a Parcelable whose constructor reads the fields in the
 * same order writeToParcel writes them: id, from user, to user, date, flag.
 */
package com.norsaro.lightup.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class Support implements Parcelable
{
    @SerializedName("id")
    private long mId;
    @SerializedName("from_user")
    private User mFromUser;
    @SerializedName("to_user")
    private User mToUser;
    @SerializedName("create_date")
    private CreateDate mDate;
    @SerializedName("is_supporting_back")
    private boolean mSupportingBack;

    private Support(Parcel in)
    {
        mId = in.readLong();
        mFromUser = in.readParcelable(User.class.getClassLoader());
        mToUser = in.readParcelable(User.class.getClassLoader());
        mDate = (CreateDate)in.readSerializable();
        // The flag is stored as one byte, 1 for true and 0 for false; any non-zero byte reads back
        // as true.
        mSupportingBack = in.readByte() != 0;
    }

    public static Creator<Support> CREATOR = new Creator<Support>()
    {
        @Override
        public Support createFromParcel(Parcel source)
        {
            return new Support(source);
        }

        @Override
        public Support[] newArray(int size)
        {
            return new Support[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(mId);
        dest.writeParcelable(mFromUser, 0);
        dest.writeParcelable(mToUser, 0);
        dest.writeSerializable(mDate);
        dest.writeByte(mSupportingBack ? (byte)1 : 0);
    }
}
