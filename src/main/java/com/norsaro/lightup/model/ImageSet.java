/*
 * Groups three ImageInfo sizes read from the JSON keys "small", "medium" and "large", and carries
 * them between Android components in a Parcel. The private constructor and writeToParcel must
 * handle the three in the same order.
 */
package com.norsaro.lightup.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public class ImageSet implements Parcelable {
    @SerializedName("small")    @Getter @Setter         private ImageInfo small;
    @SerializedName("medium")   @Getter @Setter         private ImageInfo medium;
    @SerializedName("large")    @Getter @Setter         private ImageInfo large;

    /**
     * Reads in the order writeToParcel wrote: small, medium, large. Swapping any pair would put
     * each image into the wrong field.
     */
    private ImageSet(Parcel in) {
        small = in.readParcelable(ImageInfo.class.getClassLoader());
        medium = in.readParcelable(ImageInfo.class.getClassLoader());
        large = in.readParcelable(ImageInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(small, flags);
        dest.writeParcelable(medium, flags);
        dest.writeParcelable(large, flags);
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild instances from a Parcel.
     */
    public static Parcelable.Creator<ImageSet> CREATOR = new Parcelable.Creator<ImageSet>() {
        public ImageSet createFromParcel(Parcel source) {
            return new ImageSet(source);
        }

        public ImageSet[] newArray(int size) {
            return new ImageSet[size];
        }
    };
}
