/*
 * Holds one story record as filled from JSON by Gson, with the writer, counts, images, keywords,
 * optional mission, badge, donation and level parts and tagged users, and lets it travel between
 * components as a Parcelable. Display names and a mine-or-others flag are derived from the writer
 * and the logged-in user, either up front through preProcessStory or lazily on first get. The
 * parcel constructor must read fields in exactly the order writeToParcel writes them. The derived
 * fields are not parcelled, so an unparcelled story recomputes them on demand.
 */
package com.norsaro.lightup.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norsaro.lightup.database.service.UserService;
import com.norsaro.lightup.model.helper.UserHelper;
import com.norsaro.lightup.view.story.StoryClickFactory;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class Story implements Parcelable
{
    public enum Type
    {
        USER, BADGE, LEVEL, DONATION, MISSION, ETC
    }

    @SerializedName("id")
    private int mId;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("content")
    private String mContent;
    @SerializedName("writer")
    private User mUser;
    @SerializedName("gave_light")
    private boolean mGaveLight;
    @SerializedName("commented")
    private boolean mCommented;
    @SerializedName("lights_count")
    private int mLightUpsCount;
    @SerializedName("comments_count")
    private int mCommentCount;
    @SerializedName("create_date")
    private CreateDate mDate;
    @SerializedName("images")
    private List<CommonImageSet> mPhotos;
    @SerializedName("keywords")
    private List<Keyword> mKeywords;
    @SerializedName("mission")
    private Mission mMission;
    @SerializedName("mission_badge")
    private MissionBadge mMissionBadge;
    @SerializedName("donation")
    private Donation mDonation;
    @SerializedName("badge")
    private Badge mBadge;
    @SerializedName("level")
    private Level mLevel;
    @SerializedName("type")
    private String mType;
    @SerializedName("tagged_user")
    private List<StoryTaggedUser> mTaggedUsers;

    /**
     * Derived, not read from JSON and not parcelled; stays null until setStoryType finds a
     * logged-in user.
     */
    private StoryClickFactory.StoryType storyType;

    /**
     * Derived by setNames from mUser; both names are set together in one call.
     */
    private String shortName;
    private String heroName;

    public String getShortName()
    {
        if(shortName == null) setNames();
        return shortName;
    }

    public String getHeroName()
    {
        // setNames fills both names at once, so a null shortName is taken to mean neither has been
        // computed yet.
        if(shortName == null) setNames();
        return heroName;
    }

    public StoryClickFactory.StoryType getStoryType()
    {
        // While no user is logged in this stays null, so each call tries again.
        if(storyType == null) setStoryType();
        return storyType;
    }

    /**
     * Computes the names and story type up front and returns this, so it can be chained right
     * after deserialisation; mUser must already be set.
     */
    public Story preProcessStory()
    {
        setNames();
        setStoryType();
        return this;
    }

    private void setNames()
    {
        UserHelper userHelper = UserHelper.getInstance(mUser);
        shortName = userHelper.getNameShort();
        // Upper-cased with the default locale.
        heroName = mUser.getHeroName().toUpperCase();
    }

    // Left unset while no user is logged in
    private void setStoryType()
    {
        UserService userService = new UserService();
        if(userService.get() != null)
        {
            // Compares the writer's id with the logged-in user's id, fetching the stored user from
            // UserService a second time for the comparison.
            if(mUser.getId() == userService.get().getId()) storyType = StoryClickFactory.StoryType.MINE;
            else storyType = StoryClickFactory.StoryType.OTHERS;
        }
    }

    public static Creator<Story> CREATOR = new Creator<Story>()
    {
        @Override
        public Story createFromParcel(Parcel source)
        {
            return new Story(source);
        }

        @Override
        public Story[] newArray(int size)
        {
            return new Story[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    private Story(Parcel in)
    {
        mId = in.readInt();
        mTitle = in.readString();
        mContent = in.readString();
        mUser = in.readParcelable(User.class.getClassLoader());
        // Booleans travel as one byte: writeToParcel puts 1 for true and 0 for false, and any
        // non-zero byte reads back as true.
        mGaveLight = in.readByte() != 0;
        mCommented = in.readByte() != 0;
        mLightUpsCount = in.readInt();
        mCommentCount = in.readInt();
        mDate = (CreateDate)in.readSerializable();

        // Lists are filled into new ArrayLists, each element built by its own type's CREATOR.
        mPhotos = new ArrayList<>();
        in.readTypedList(mPhotos, CommonImageSet.CREATOR);

        mKeywords = new ArrayList<>();
        in.readTypedList(mKeywords, Keyword.CREATOR);

        mMission = in.readParcelable(Mission.class.getClassLoader());
        mMissionBadge = in.readParcelable(MissionBadge.class.getClassLoader());
        mDonation = in.readParcelable(Donation.class.getClassLoader());
        mBadge = in.readParcelable(Badge.class.getClassLoader());
        mLevel = in.readParcelable(Level.class.getClassLoader());
        mType = in.readString();

        mTaggedUsers = new ArrayList<>();
        in.readTypedList(mTaggedUsers, StoryTaggedUser.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order here must match the Parcel constructor field for field; adding or moving a
        // field in one place without the other shifts every later read.
        dest.writeInt(mId);
        dest.writeString(mTitle);
        dest.writeString(mContent);
        dest.writeParcelable(mUser, 0);
        dest.writeByte(mGaveLight ? (byte)1 : 0);
        dest.writeByte((byte)(mCommented ? 1 : 0));
        dest.writeInt(mLightUpsCount);
        dest.writeInt(mCommentCount);
        dest.writeSerializable(mDate);
        dest.writeTypedList(mPhotos);
        dest.writeTypedList(mKeywords);
        dest.writeParcelable(mMission, 0);
        dest.writeParcelable(mMissionBadge, 0);
        dest.writeParcelable(mDonation, 0);
        dest.writeParcelable(mBadge, 0);
        dest.writeParcelable(mLevel, 0);
        dest.writeString(mType);
        dest.writeTypedList(mTaggedUsers);
    }
}
