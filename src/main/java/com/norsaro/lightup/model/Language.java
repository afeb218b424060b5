/*
 * A language with id, name and code, read from JSON under the SerializedName keys and passed
 * between components as a Parcelable. @NoArgsConstructor adds a public empty constructor next to
 * the private Parcel one.
 */
package com.norsaro.lightup.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class Language implements Parcelable {

    @SerializedName("id")
    private int mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("code")
    private String mCode;

    /**
     * Field order id, name, code must match writeToParcel exactly.
     */
    private Language(final Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        mCode = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeString(mCode);
    }

    /**
     * The static creator Android uses to rebuild Language objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Language> CREATOR =
            new Parcelable.Creator<Language>() {
                @Override
                public Language createFromParcel(final Parcel source) {
                    return new Language(source);
                }

                @Override
                public Language[] newArray(final int size) {
                    return new Language[size];
                }
            };
}
