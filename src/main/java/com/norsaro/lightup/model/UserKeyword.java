/*
 * Carries a user's keyword entry, which Gson fills from JSON and Android passes between components
 * as a Parcelable, with Lombok generating accessors and equality.
 */
package com.norsaro.lightup.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class UserKeyword implements Parcelable{

    @SerializedName("id")
    private int mId;
    @SerializedName("user_id")
    private int mUserId;
    @SerializedName("keyword")
    private String mKeyword;

    public UserKeyword() {}

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so reordering either side
     * would assign values to the wrong fields.
     */
    private UserKeyword(Parcel in) {
        mId = in.readInt();
        mUserId = in.readInt();
        mKeyword = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeInt(mUserId);
        dest.writeString(mKeyword);
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel or to size typed
     * arrays.
     */
    public static Creator<UserKeyword> CREATOR = new Creator<UserKeyword>() {
        @Override
        public UserKeyword createFromParcel(Parcel in) {
            return new UserKeyword(in);
        }

        @Override
        public UserKeyword[] newArray(int size) {
            return new UserKeyword[size];
        }
    };
}
