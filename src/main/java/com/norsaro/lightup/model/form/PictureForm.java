/*
 * Carries a picture's position, numeric id and path as an immutable value that Android can pass
 * between components inside a Parcel. Instances come from of() on the sending side, or from
 * CREATOR on the receiving side. CREATOR rebuilds the object by reading the fields back in the
 * same int, long, string order that writeToParcel writes them.
 */
package com.norsaro.lightup.model.form;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

@Data
public class PictureForm implements Parcelable {
    private final int position;
    private final long id;
    private final String path;

    private PictureForm(int position, long id, String path) {
        this.position = position;
        this.id = id;
        this.path = path;
    }

    public static PictureForm of(int position, long id, String path) {
        return new PictureForm(position, id, path);
    }

    // ----------------
    // Parcelable
    // ----------------
    public static Creator<PictureForm> CREATOR = new Creator<PictureForm>() {
        public PictureForm createFromParcel(Parcel in) {
            return new PictureForm(in);
        }

        public PictureForm[] newArray(int size) {
            return new PictureForm[size];
        }
    };

    /**
     * The reads must follow writeToParcel's order exactly; reading the long before the int would
     * misalign every later field, including path.
     */
    private PictureForm(Parcel in) {
        this.position = in.readInt();
        this.id = in.readLong();
        this.path = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.position);
        out.writeLong(this.id);
        out.writeString(this.path);
    }
}
