/*
 * Binds each row of an endless mission list: it picks the first list image (falling back to the
 * first photo, then to a default drawable), shows a type badge on the first two rows only, and
 * fills in the title and company. getView lets the base adapter build or recycle the row and then
 * attaches a click listener that opens the mission detail screen with the row's Mission in a
 * Bundle under "mission". The image options are built once in the constructor and shared by every
 * row.
 */
package com.norsaro.lightup.main.menu.mission;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.App;
import com.norsaro.lightup.app.AppEndlessAdapter;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.model.CommonImageSet;
import com.norsaro.lightup.model.Mission;
import com.norsaro.lightup.net.ImageLoader;
import com.norsaro.lightup.util.CollectionUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class MissionAdapter extends AppEndlessAdapter<Mission, MissionAdapter.ViewHolder>
{
    /**
     * Used both as the placeholder passed to the display options and as the image set directly
     * when a mission has no image at all.
     */
    private static final int DEFAULT_IMAGE_RES = R.drawable.default_image_mission;

    /**
     * Shared by all rows and configured once in the constructor, so every mission thumbnail is
     * center-cropped.
     */
    private final ImageLoader.Options mImageLoaderOptions = new ImageLoader.Options();
    private final DisplayImageOptions mDisplayImageOptions;

    MissionAdapter(Context context)
    {
        super(context);
        mImageLoaderOptions.scaleType = ImageView.ScaleType.CENTER_CROP;
        mDisplayImageOptions = ImageLoader.buildDisplayImageOptions(DEFAULT_IMAGE_RES);
    }
    @Override
    public int resource()
    {
        return R.layout.adapter_mission;
    }

    @Override
    public ViewHolder createViewHolder(View view)
    {
        return new ViewHolder(view);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The base class inflates or recycles the row and fills it through setViewHolder before
        // the listener is attached here.
        View view = super.getView(position, convertView, parent);
        final Mission mission = getItem(position);

        // The listener is replaced on every call, so a recycled row opens the mission now at this
        // position and not the one it showed before.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Bundle args = new Bundle();
                // MissionDetailActivity and MissionDetailFragment both read the Parcelable back
                // under this same "mission" key.
                args.putParcelable("mission", mission);
                getContext().startActivity(AppIntentFactory.get(AppIntentFactory.Keys.MISSION_DETAIL, args));
            }
        });

        return view;
    }

    @Override
    public void setViewHolder(ViewHolder holder, Mission model, int position, ViewGroup parent)
    {
        CommonImageSet image;
        // List images take priority; photos are used only when the mission has no list images, and
        // only the first entry of either list is shown.
        if (CollectionUtils.isEmpty(model.getListImages()))
        {
            image = CollectionUtils.isEmpty(model.getPhotos()) ? null : model.getPhotos().get(0);
        }
        else
        {
            image = model.getListImages().get(0);
        }
        if (image == null)
        {
            // Any load still tied to this recycled view is cancelled before the default drawable
            // is set directly.
            ImageLoader.cancel(holder.missionImageView);
            holder.missionImageView.setImageResource(DEFAULT_IMAGE_RES);
        }
        else
        {
            ImageLoader.displayImage(holder.missionImageView, image, mDisplayImageOptions, mImageLoaderOptions);
        }
        // The badge depends on the row position, not on the mission: row 0 gets the daily icon,
        // row 1 the feature icon, and row 2 onward hides the badge. INVISIBLE keeps its space, so
        // the rows stay aligned.
        if (position > 1)
        {
            holder.missionTypeImageView.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.missionTypeImageView.setVisibility(View.VISIBLE);
            if (position == 0)
            {
                holder.missionTypeImageView.setImageResource(R.drawable.icon_mission_daily);
            }
            else
            {
                holder.missionTypeImageView.setImageResource(R.drawable.icon_mission_feature);
            }
        }
        holder.titleTextView.setText(model.getTitle());
        holder.companyTextView.setText(model.getCompany());
    }

    /**
     * Caches the row's four views so findViewById runs once per inflated row.
     */
    public static class ViewHolder
    {
        public final ImageView missionImageView;
        public final ImageView missionTypeImageView;
        public final TextView titleTextView;
        public final TextView companyTextView;

        private ViewHolder(View view)
        {
            missionImageView = (ImageView) view.findViewById(R.id.missionImageView);
            missionTypeImageView = (ImageView) view.findViewById(R.id.missionTypeImageView);
            titleTextView = (TextView) view.findViewById(R.id.missionTitleTextView);
            companyTextView = (TextView) view.findViewById(R.id.missionCompanyTextView);
            // The title typeface is set once here when the row is created, not again on each bind.
            titleTextView.setTypeface(App.getTitleTypeface());
        }
    }

}
