/*
 * Describes a donation campaign as parsed by Gson from JSON, including texts, amounts, a creation
 * date, a badge and lists of photo and logo image sets. It is passed between Android components as
 * a Parcelable. The parcel constructor and writeToParcel must handle the thirteen fields in the
 * same order, since a Parcel carries no field names.
 */
package com.norsaro.lightup.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over all fields, including the
 * nested lists.
 */
@Data
public class Donation implements Parcelable {

    @SerializedName("id")
    private int mId;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("problem_description")
    private String mProblemDescription;
    @SerializedName("you_description")
    private String mYouDescription;
    @SerializedName("message")
    private String mMessage;
    @SerializedName("company")
    private String mCompany;
    @SerializedName("amount")
    private int mAmount;
    @SerializedName("price")
    private int mPrice;
    @SerializedName("donated_lights")
    private int mDonatedLights;
    @SerializedName("created_date")
    private CreateDate mDate;
    @SerializedName("badge")
    private Badge mBadge;
    @SerializedName("images")
    private List<CommonImageSet> mPhotos;
    @SerializedName("logos")
    private List<CommonImageSet> mLogos;

    public static Parcelable.Creator<Donation> CREATOR = new Parcelable.Creator<Donation>() {
        @Override
        public Donation createFromParcel(Parcel source) {
            return new Donation(source);
        }

        @Override
        public Donation[] newArray(int size) {
            return new Donation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in the same order writeToParcel writes; the date travels through Java serialization
     * because CreateDate is Serializable rather than Parcelable.
     */
    private Donation(Parcel in) {
        this.mId = in.readInt();
        this.mTitle = in.readString();
        this.mProblemDescription = in.readString();
        this.mYouDescription = in.readString();
        this.mMessage = in.readString();
        this.mCompany = in.readString();
        this.mAmount = in.readInt();
        this.mPrice = in.readInt();
        this.mDonatedLights = in.readInt();
        this.mDate = (CreateDate) in.readSerializable();
        this.mBadge = in.readParcelable(Badge.class.getClassLoader());
        // readTypedList fills an existing list, so a fresh ArrayList is created first; each
        // element is rebuilt through the CommonImageSet creator.
        this.mPhotos = new ArrayList<>();
        in.readTypedList(this.mPhotos, CommonImageSet.CREATOR);
        this.mLogos = new ArrayList<>();
        in.readTypedList(this.mLogos, CommonImageSet.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mId);
        dest.writeString(this.mTitle);
        dest.writeString(this.mProblemDescription);
        dest.writeString(this.mYouDescription);
        dest.writeString(this.mMessage);
        dest.writeString(this.mCompany);
        dest.writeInt(this.mAmount);
        dest.writeInt(this.mPrice);
        dest.writeInt(this.mDonatedLights);
        dest.writeSerializable(this.mDate);
        dest.writeParcelable(this.mBadge, flags);
        // Photos are written before logos to match the read order, and each element is written
        // with CommonImageSet's own writeToParcel.
        dest.writeTypedList(this.mPhotos);
        dest.writeTypedList(this.mLogos);
    }

}
