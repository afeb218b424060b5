/*
 * Extends the tagged-user record with the id of the story it was tagged in, as read from JSON and
 * carried through a Parcel.
 */
package com.norsaro.lightup.model;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class StoryTaggedUser extends TaggedUser
{
    @SerializedName("story_id")
    private int mStoryId;

    private StoryTaggedUser(Parcel in)
    {
        // The parent reads its fields first, then the story id, matching writeToParcel, where
        // super writes before mStoryId.
        super(in);
        mStoryId = in.readInt();
    }

    public static Creator<StoryTaggedUser> CREATOR = new Creator<StoryTaggedUser>()
    {
        @Override
        public StoryTaggedUser createFromParcel(Parcel source)
        {
            return new StoryTaggedUser(source);
        }

        @Override
        public StoryTaggedUser[] newArray(int size)
        {
            return new StoryTaggedUser[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeInt(mStoryId);
    }
}
