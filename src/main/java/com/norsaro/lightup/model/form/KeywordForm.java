/*
 * Keyword record whose fields Gson maps to the JSON keys id, keyword and create_date through the
 * no-args constructor, and which can be written to and rebuilt from an Android Parcel.
 * writeToParcel and the private Parcel constructor must handle the fields in the same order (long,
 * then string, then serializable), or the reads misalign and yield wrong values.
 */
package com.norsaro.lightup.model.form;

import android.os.Parcel;
import android.os.Parcelable;

import com.norsaro.lightup.model.CreateDate;
import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class KeywordForm implements Parcelable {

    @SerializedName("id")
    private long id;
    @SerializedName("keyword")
    private String keyword;
    @SerializedName("create_date")
    private CreateDate date;

    public static Creator<KeywordForm> CREATOR = new Creator<KeywordForm>() {
        @Override
        public KeywordForm createFromParcel(Parcel source) {
            return new KeywordForm(source);
        }

        @Override
        public KeywordForm[] newArray(int size) {
            return new KeywordForm[size];
        }
    };

    private KeywordForm(Parcel in) {
        this.id = in.readLong();
        this.keyword = in.readString();
        // Class.cast accepts a CreateDate or null, so a null date round-trips as null; any other
        // stored type throws ClassCastException.
        this.date = CreateDate.class.cast(in.readSerializable());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(keyword);
        dest.writeSerializable(this.date);
    }
}
