/*
 * Models a comment on a story, with its content, writer, creation date, optional sticker, light
 * and reply counts, parent id, gave_light flag and tagged users, all mapped from JSON by Gson. For
 * Parcelable transport, writeToParcel and the private constructor walk the same eleven fields in
 * the same order, so any field added to one must be added at the same position in the other. The
 * nested values are handled by kind: User and Sticker travel as parcelables, CreateDate as a
 * Serializable, and the tagged users as a typed list rebuilt through CommentTaggedUser.CREATOR.
 */
package com.norsaro.lightup.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class Comment implements Parcelable {

    @SerializedName("story_id")
    private int mStoryId;
    @SerializedName("id")
    private int mId;
    @SerializedName("content")
    private String mContent;
    @SerializedName("writer")
    private User mUser;
    @SerializedName("create_date")
    private CreateDate mDate;
    @SerializedName("sticker")
    private Sticker mSticker;
    @SerializedName("lights_count")
    private int mLightsCount;
    @SerializedName("parent_id")
    private int mParentId;
    @SerializedName("comments_count")
    private int mCommentsCount;
    @SerializedName("gave_light")
    private boolean mGaveLight;
    @SerializedName("tagged_user")
    private List<CommentTaggedUser> mTaggedUsers;

    private Comment(final Parcel in) {
        mStoryId = in.readInt();
        mId = in.readInt();
        mContent = in.readString();
        mUser = in.readParcelable(User.class.getClassLoader());
        // CreateDate goes through Java serialization rather than Parcelable, so the result has to
        // be cast back.
        mDate = (CreateDate) in.readSerializable();
        mSticker = in.readParcelable(Sticker.class.getClassLoader());
        mLightsCount = in.readInt();
        mParentId = in.readInt();
        mCommentsCount = in.readInt();
        // The boolean is stored as one byte, 1 for true and 0 for false, and any nonzero byte
        // reads back as true.
        mGaveLight = in.readByte() != 0;
        // readTypedList fills a list it is given rather than returning one, so a fresh list is
        // created first; a null list written by writeTypedList comes back empty.
        mTaggedUsers = new ArrayList<>();
        in.readTypedList(mTaggedUsers, CommentTaggedUser.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(mStoryId);
        dest.writeInt(mId);
        dest.writeString(mContent);
        dest.writeParcelable(mUser, 0);
        dest.writeSerializable(mDate);
        dest.writeParcelable(mSticker, 0);
        dest.writeInt(mLightsCount);
        dest.writeInt(mParentId);
        dest.writeInt(mCommentsCount);
        dest.writeByte(mGaveLight ? (byte) 1 : (byte) 0);
        dest.writeTypedList(mTaggedUsers);
    }

    public static final Parcelable.Creator<Comment> CREATOR =
            new Parcelable.Creator<Comment>() {
                @Override
                public Comment createFromParcel(final Parcel source) {
                    return new Comment(source);
                }

                @Override
                public Comment[] newArray(final int size) {
                    return new Comment[size];
                }
            };
}
