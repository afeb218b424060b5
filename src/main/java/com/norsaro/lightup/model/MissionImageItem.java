/*
 * Holds one image entry tied to a mission by its id, decoded by Gson and made Parcelable so that
 * Mission can carry a list of them. The constructor reads the two ints and then the date, in the
 * order writeToParcel writes them.
 */
package com.norsaro.lightup.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class MissionImageItem implements Parcelable {

    @SerializedName("id")
    private int mId;

    @SerializedName("mission_id")
    private int mMissionId;

    @SerializedName("create_data")
    private CreateDate mDate;

    public static Creator<MissionImageItem> CREATOR = new Creator<MissionImageItem>() {
        @Override
        public MissionImageItem createFromParcel(Parcel source) {
            return new MissionImageItem(source);
        }

        @Override
        public MissionImageItem[] newArray(int size) {
            return new MissionImageItem[size];
        }
    };


    private MissionImageItem(Parcel in) {
        mId = in.readInt();
        mMissionId = in.readInt();
        // The date crosses the Parcel through Java serialization, so CreateDate has to implement
        // Serializable, and a null date comes back as null.
        mDate = (CreateDate)in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeInt(mMissionId);
        dest.writeSerializable(mDate);
    }
}
