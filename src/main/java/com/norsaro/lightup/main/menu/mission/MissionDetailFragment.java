/*
 * Shows one mission's photo pager, description and participate button. The view stays invisible
 * under a progress dialog until MissionHelper, created through update, reports back through
 * HelperCallback. Then the callback loads the photos into the pager, sets the description,
 * dismisses the dialog and reveals the content. The page markers and arrows are sized up front
 * from the mission's photo count and are kept in sync on each page change. A participate round
 * trip through the broadcast screen that returns RESULT_BROADCAST creates a new helper and
 * refreshes the screen.
 */
package com.norsaro.lightup.main.menu.mission;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.model.Mission;
import com.norsaro.lightup.util.States;
import com.norsaro.lightup.view.MarkerLayout;
import com.norsaro.lightup.view.ProgressDialogFragment;
import com.norsaro.lightup.view.ViewPagerCustomDuration;

public class MissionDetailFragment extends AppFragment<Mission>
{
    /**
     * Request code for the participate flow; onActivityResult only reacts to this code paired with
     * RESULT_BROADCAST.
     */
    private static final int REQUEST_PARTICIPATE = 1000;
    private View mContainer;
    private Mission mMission;
    private ViewPagerCustomDuration mMissionImageViewPager;
    private MarkerLayout mMarkerLayout;
    private ImageView mLeftArrowImageView;
    private ImageView mRightArrowImageView;
    private TextView mDescriptionTextView;
    private ImageView mMissionImageView;

    private ProgressDialogFragment mProgressDialogFragment;

    @Override
    public int resource()
    {
        return R.layout.fragment_mission_detail;
    }

    @Override
    public void onViewCreated()
    {
        mMission = getArguments().getParcelable("mission");
        mContainer = findViewById(R.id.container);
        // Hidden until HelperCallback.doEnd has filled the pager and description, so partly loaded
        // content is never shown.
        mContainer.setVisibility(View.INVISIBLE);
        mMissionImageViewPager = findViewById(R.id.missionImageViewPager, ViewPagerCustomDuration.class);
        mMarkerLayout = findViewById(R.id.markerLayout, MarkerLayout.class);
        mLeftArrowImageView = findViewById(R.id.leftArrowImageView, ImageView.class);
        mRightArrowImageView = findViewById(R.id.rightArrowImageView, ImageView.class);
        // Markers and arrows are built from the photo count before any photos load; the pager
        // adapter itself is only set later, in MissionHelper.setPhotos.
        initMissionImageViewPager(mMission.getPhotos().size());

        mDescriptionTextView = findViewById(R.id.descriptionTextView, TextView.class);

        findViewById(R.id.participateButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Bundle args = getArguments();
                // The mission and a "PARTICIPATE" logo value are written into the fragment's own
                // arguments Bundle, which is then sent as the intent extras.
                args.putParcelable("mission", mMission);
                args.putString("logo", "PARTICIPATE");
                startActivityForResult(AppIntentFactory.get(AppIntentFactory.Keys.BROADCAST, args), REQUEST_PARTICIPATE);
            }
        });

        // Reuses a dialog restored with the child fragment manager, so a recreated screen does not
        // show two progress dialogs.
        mProgressDialogFragment = (ProgressDialogFragment) getChildFragmentManager().findFragmentByTag("dialog"); // the one restored with the screen
        // After the first doEnd the field is set to null, so a later update after participating
        // shows no dialog.
        if (mProgressDialogFragment == null) mProgressDialogFragment = new ProgressDialogFragment();
        mProgressDialogFragment.show(getChildFragmentManager(), "dialog");

        update(mMission);
    }

    @Override
    public AppFragment.BackPressed onBackPressed()
    {
        return super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_BROADCAST && requestCode == REQUEST_PARTICIPATE)
        {
            update(mMission);
        }
    }

    private void update(Mission mission)
    {
        // Replaces the shared MissionHelper instance. The callback reads it back through
        // MissionHelper.getInstance(), so the helper created last is the one used.
        MissionHelper.createInstance(getActivity(), mission, new HelperCallback());
    }

    private void initMissionImageViewPager(int count)
    {
        initMarkerLayout(count);
        initArrows(count);
        mMissionImageViewPager.setScrollDurationFactor(2.0);
        mMissionImageViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                /* Do nothing */
            }

            @Override
            public void onPageSelected(int position)
            {
                int size = mMarkerLayout.size();
                // Exactly one marker ends up on. For example, with 3 markers and position 1,
                // marker 1 is turned on and markers 0 and 2 are turned off.
                for (int i = 0; i < size; i++)
                {
                    if (i == position)
                    {
                        mMarkerLayout.on(position);
                    }
                    else
                    {
                        mMarkerLayout.off(i);
                    }
                }
                setArrowVisibility(size, position);
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {
                /* Do nothing */
            }
        });
    }

    private void initMarkerLayout(int count)
    {
        // A mission with no photos gets no markers. The marker count is then 0, so onPageSelected
        // updates no markers and setArrowVisibility changes nothing.
        if (count > 0)
        {
            mMarkerLayout.addAll(MarkerLayout.makeImageViews(getActivity(), count));
        }
    }

    private void initArrows(int size)
    {
        // The right arrow is shown at start only when there is a page to move to. The left arrow
        // keeps its layout visibility until a page is selected.
        if (size > 1)
        {
            mRightArrowImageView.setVisibility(View.VISIBLE);
        }

        mLeftArrowImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                int previousIndex = mMissionImageViewPager.getCurrentItem() - 1;
                // Stops at the first page: from item 0 the index is -1 and the pager does not
                // move.
                if (previousIndex >= 0)
                {
                    mMissionImageViewPager.setCurrentItem(previousIndex);
                }
            }
        });

        mRightArrowImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                int nextIndex = mMissionImageViewPager.getCurrentItem() + 1;
                // Moves forward by one page as long as the next index does not exceed the
                // adapter's count.
                if (nextIndex <= mMissionImageViewPager.getAdapter().getCount())
                {
                    mMissionImageViewPager.setCurrentItem(nextIndex);
                }
            }
        });
    }

    private void setArrowVisibility(int size, int position)
    {
        // With fewer than two pages the arrows are left as they are. Otherwise, for 3 pages,
        // position 0 shows only the right arrow, position 2 only the left, and position 1 both.
        if (size >= 2)
        {
            if (position == 0)
            {
                mLeftArrowImageView.setVisibility(View.GONE);
                mRightArrowImageView.setVisibility(View.VISIBLE);
            }
            else if (position == size - 1)
            {
                mLeftArrowImageView.setVisibility(View.VISIBLE);
                mRightArrowImageView.setVisibility(View.GONE);
            }
            else
            {
                mLeftArrowImageView.setVisibility(View.VISIBLE);
                mRightArrowImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs when the helper's States invokes doEnd with the mission. It finishes the loading that
     * onViewCreated started.
     */
    private final class HelperCallback implements States.Callback<Mission>
    {
        @Override
        public void doEnd(Mission mission)
        {
            MissionHelper helper = MissionHelper.getInstance();

            // The callback can arrive after the fragment has been detached, so the views are
            // touched only while it is still added.
            if (isAdded())
            {
                helper.setPhotos(mMissionImageViewPager);
                mDescriptionTextView.setText(mission.getDescription());
                mDescriptionTextView.setGravity(Gravity.TOP);
                if (mProgressDialogFragment != null)
                {
                    mProgressDialogFragment.dismiss();
                    // Clearing the field keeps a later doEnd, such as after a participate refresh,
                    // from dismissing the dialog a second time.
                    mProgressDialogFragment = null;
                }
                mContainer.setVisibility(View.VISIBLE);
            }
        }
    }
}
