/*
 * Sticker data filled by Gson from JSON and passed between Android components as a Parcelable;
 * CREATOR rebuilds it through the private Parcel constructor.
 */
package com.norsaro.lightup.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class Sticker implements Parcelable {
  @SerializedName("id") private int mId;
  @SerializedName("name") private String mName;
  @SerializedName("description") private String mDescription;
  @SerializedName("image") private CommonImageSet mPhoto;

  public static Creator<Sticker> CREATOR = new Creator<Sticker>() {
    @Override
    public Sticker createFromParcel(Parcel source) {
      return new Sticker(source);
    }

    @Override
    public Sticker[] newArray(int size) {
      return new Sticker[size];
    }
  };

  /**
   * Reads fields in the exact order writeToParcel writes them; changing one side without the other
   * misaligns every later value.
   */
  private Sticker(Parcel in) {
    mId = in.readInt();
    mName = in.readString();
    mDescription = in.readString();
    mPhoto = in.readParcelable(CommonImageSet.class.getClassLoader());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(mId);
    dest.writeString(mName);
    dest.writeString(mDescription);
    // The nested image set is written with its class name, which is why the constructor passes a
    // class loader to readParcelable.
    dest.writeParcelable(mPhoto, 0);
  }
}
