/*
 * Holds one mission's data behind a single shared instance that createInstance replaces on each
 * call. The constructor requires a non-null mission, wraps it with the caller's callback in a
 * States object, and immediately requests the mission's participation counts. That request
 * registers the PARTAKE_COUNT key with States and notifies it when the response ends. The other
 * methods load the mission's photos into an image view or a ViewPager, and fetch reward badges,
 * deciding which ones are unlocked from the stored "me" count.
 */
package com.norsaro.lightup.main.menu.mission;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.norsaro.lightup.model.CommonImageSet;
import com.norsaro.lightup.model.Mission;
import com.norsaro.lightup.model.MissionBadge;
import com.norsaro.lightup.net.ImageLoader;
import com.norsaro.lightup.net.ResponseDataManager;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.States;
import com.norsaro.lightup.view.ViewPagerAdapter;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

import org.json.JSONObject;

public final class MissionHelper
{
    /**
     * Upper bound on how many badge and lock views are filled, whatever the number of rewards the
     * server returns.
     */
    private static final int MAX_LOCK = 3;
    /**
     * Volatile so that an instance replaced by createInstance is visible to other threads calling
     * getInstance.
     */
    private static volatile MissionHelper sInstance = null;

    private States<Mission> mStates;
    private Context mContext;
    private Mission mMission;
    private int mPartakeMe;
    private int mPartakeAll;

    private enum ObserverKeys
    {
        PARTAKE_COUNT
    }

    /**
     * Returns null until createInstance has run at least once, and otherwise the most recently
     * created helper.
     */
    public static MissionHelper getInstance()
    {
        return sInstance;
    }

    public static void createInstance(Context context, Mission mission, States.Callback<Mission> callback)
    {
        sInstance = new MissionHelper(context, mission, callback);
    }

    private MissionHelper(Context context, Mission mission, States.Callback<Mission> callback)
    {
        Preconditions.checkNotNull(mission, "mission is null");
        mContext = context;
        mStates = new States<>(mission, callback);
        mMission = mission;
        requestPartakeCount(mission);
    }

    private void addObserver(ObserverKeys key)
    {
        getStates().add(key.name());
    }

    private void notifyObserver(ObserverKeys key)
    {
        getStates().notify(key.name());
    }

    private void requestPartakeCount(Mission mission)
    {
        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.MISSION_PARTAKE_COUNT, "mission_id",
                mission.getId()), new ResponseAdapter<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject jsonObject)
            {
                JSONObject dataObj = jsonObject.optJSONObject("data");
                // optInt yields 0 for a missing key, so absent counts read as zero participations.
                mPartakeMe = dataObj.optInt("me");
                mPartakeAll = dataObj.optInt("all");
            }

            @Override
            public void onEndResponse()
            {
                // Notifies the key in onEndResponse, which is the completion hook of the response
                // adapter.
                notifyObserver(ObserverKeys.PARTAKE_COUNT);
            }
        });
        // The key is registered with States right after the request is handed to the executor.
        addObserver(ObserverKeys.PARTAKE_COUNT);
    }

    public States<Mission> getStates()
    {
        return mStates;
    }

    public int getPartakeMe()
    {
        return mPartakeMe;
    }

    public int getPartakeAll()
    {
        return mPartakeAll;
    }

    public void setPhotoFromImageView(ImageView photoImageView)
    {
        // Without photos the image view is left untouched.
        if (mMission.getPhotos().isEmpty())
        {
            return;
        }
        ImageLoader.Options imageLoaderOptions = new ImageLoader.Options();

        imageLoaderOptions.scaleType = ImageView.ScaleType.FIT_XY;
        // The target size is taken from the first photo's own width and height, and FIT_XY
        // stretches the photo to fill the view.
        imageLoaderOptions.outWidth = mMission.getPhotos().get(0).getWidth();
        imageLoaderOptions.outHeight = mMission.getPhotos().get(0).getHeight();
        ImageLoader.get(photoImageView, mMission.getPhotos().get(0), imageLoaderOptions);
    }

    public void setPhotos(ViewPager pictureSlider)
    {
        List<CommonImageSet> photos = mMission.getPhotos();
        ImageLoader.Options imageLoaderOptions = new ImageLoader.Options();

        imageLoaderOptions.scaleType = ImageView.ScaleType.FIT_CENTER;
        // Every page is decoded at the first photo's size. With no photos the sizes stay at their
        // defaults and the pager receives an empty adapter.
        if (!photos.isEmpty())
        {
            imageLoaderOptions.outWidth = photos.get(0).getWidth();
            imageLoaderOptions.outHeight = photos.get(0).getHeight();
        }

        List<ImageView> imageViews = Lists.newArrayList();
        for (int i = 0; i < photos.size(); ++i)
        {
            ImageView iv = new ImageView(mContext);
            // The pages are neither focusable nor clickable.
            iv.setFocusable(false);
            iv.setClickable(false);
            imageViews.add(iv);
        }

        ViewPagerAdapter<ImageView> adapter = new ViewPagerAdapter<>(imageViews);
        // Loads the photos into the image views created above, one view per photo in list order,
        // before the adapter is attached to the pager.
        ImageLoader.get(imageViews, photos, imageLoaderOptions);
        pictureSlider.setAdapter(adapter);
    }

    public void setBadgePhotoFromImageView(final List<ImageView> badges, final List<ImageView> locks)
    {
        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.MISSION_REWARD, "mission_id",
                mMission.getId()), new ResponseAdapter<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject jsonObject)
            {
                List<MissionBadge> missionBadges = ResponseDataManager.dataToList(jsonObject, MissionBadge.class);
                ImageLoader.Options imageLoaderOptions = new ImageLoader.Options();

                imageLoaderOptions.isRounded = true;
                imageLoaderOptions.scaleType = ImageView.ScaleType.FIT_CENTER;

                // Shows at most MAX_LOCK badges. Both lists passed in must hold at least min(3,
                // number of rewards) views.
                for (int i = 0; i < MAX_LOCK && i < missionBadges.size(); ++i)
                {
                    ImageView iv = badges.get(i);

                    iv.setVisibility(View.VISIBLE);
                    ImageLoader.get(iv, missionBadges.get(i).getPhoto(), imageLoaderOptions);

                    // A lock is hidden once the user's count reaches the badge's required count.
                    // For example, with me = 2 and required counts 1, 3 and 5, only the first lock
                    // is hidden. The count is read when this response arrives, and it is 0 until
                    // the partake-count response has been parsed.
                    if (getPartakeMe() >= missionBadges.get(i).getCount())
                    {
                        locks.get(i).setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }
}
