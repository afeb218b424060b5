/*
 * Hosts a MissionDetailFragment for the Mission passed in the launching intent under "mission". On
 * first creation it titles the action bar with the mission and hands the intent's extras to the
 * fragment unchanged. When the activity is recreated from saved state it adds nothing, because the
 * fragment manager restores the fragment that was added before.
 */
package com.norsaro.lightup.main.menu.mission;

import android.os.Bundle;
import android.view.View;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppActivity;
import com.norsaro.lightup.main.actionbar.ActionBarLayout;
import com.norsaro.lightup.model.Mission;

public class MissionDetailActivity extends AppActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_detail);

        // Adding the fragment only on a fresh start avoids stacking a second copy on top of the
        // one restored after recreation.
        if (savedInstanceState == null)
        {
            Bundle bundle = getIntent().getExtras();
            Mission mission = bundle.getParcelable("mission");
            setActionBarLayout(mission);
            startFragment(getIntent().getExtras());
        }
    }

    public void setActionBarLayout(Mission mission)
    {
        ActionBarLayout actionBarLayout = getActionBarLayout();
        actionBarLayout.setTitle(mission.getTitle());
        actionBarLayout.setIcon(R.drawable.ic_back);
        // Only the back icon and the mission title remain; the right-hand part of the bar is
        // hidden on this screen.
        actionBarLayout.hideRightLayout();
        actionBarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void startFragment(Bundle data)
    {
        MissionDetailFragment fragment = new MissionDetailFragment();
        fragment.setArguments(data);
        // The fragment goes into R.id.container with no tag.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }

}
