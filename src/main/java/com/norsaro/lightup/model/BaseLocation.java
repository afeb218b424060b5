/*
 * Holds the id, name and code of a location, each named both for the Gson JSON keys and for
 * MapUtil.MapKey entries. The class is also a Parcelable. The private constructor and
 * writeToParcel must agree field by field: a long id, then name, then code. CREATOR is the entry
 * point Android uses to rebuild it.
 */
package com.norsaro.lightup.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norsaro.lightup.util.MapUtil;
import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class BaseLocation implements Parcelable {
    @MapUtil.MapKey("id")
    @SerializedName("id")
    private long mId;
    @MapUtil.MapKey("name")
    @SerializedName("name")
    private String mName;
    @MapUtil.MapKey("code")
    @SerializedName("code")
    private String mCode;

    private BaseLocation(final Parcel in) {
        // The id is written with writeLong, so it must be read back with readLong; reading an int
        // would shift both strings that follow.
        mId = in.readLong();
        mName = in.readString();
        mCode = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(mId);
        dest.writeString(mName);
        dest.writeString(mCode);
    }

    public static final Creator<BaseLocation> CREATOR =
            new Creator<BaseLocation>() {
                @Override
                public BaseLocation createFromParcel(final Parcel source) {
                    return new BaseLocation(source);
                }

                @Override
                public BaseLocation[] newArray(final int size) {
                    return new BaseLocation[size];
                }
            };
}
