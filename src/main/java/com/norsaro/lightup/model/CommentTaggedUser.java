/*
 * Adds a comment id to the fields of TaggedUser and extends its parcel format. The superclass
 * writes and reads its own fields first, and the comment id follows as one int. Both the
 * constructor and writeToParcel call super first, so the parent's data stays at the front of the
 * parcel.
 */
package com.norsaro.lightup.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class CommentTaggedUser extends TaggedUser {
    @SerializedName("comment_id")
    private int mCommentId;

    private CommentTaggedUser(final Parcel in) {
        super(in);
        mCommentId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mCommentId);
    }

    /**
     * Comment passes this creator to readTypedList to rebuild each entry of its tagged-user list.
     */
    public static Parcelable.Creator<CommentTaggedUser> CREATOR =
            new Parcelable.Creator<CommentTaggedUser>() {
                @Override
                public CommentTaggedUser createFromParcel(Parcel source) {
                    return new CommentTaggedUser(source);
                }

                @Override
                public CommentTaggedUser[] newArray(int size) {
                    return new CommentTaggedUser[size];
                }
            };
}
