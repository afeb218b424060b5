/*
 * Hosts a MissionStoryFragment for the Mission passed in the intent extras under "mission". On
 * first creation, and only when extras exist, it titles the action bar with the mission, adds the
 * mission's id to the extras as a long under "mission_id", and adds the fragment with the tag
 * "fragment". On recreation from saved state it adds nothing.
 */
package com.norsaro.lightup.main.menu.mission;

import android.os.Bundle;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppActivity;
import com.norsaro.lightup.main.actionbar.ActionBarLayout;
import com.norsaro.lightup.model.Mission;

public class MissionStoryActivity extends AppActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_story);

        if (savedInstanceState == null)
        {
            Bundle bundle = getIntent().getExtras();
            // Without extras, nothing is set up: the action bar is not titled and no fragment is
            // added.
            if (bundle != null)
            {
                Mission mission = getIntent().getExtras().getParcelable("mission");
                setActionBarLayout(mission);
                // The id is written into the same extras Bundle that becomes the fragment's
                // arguments, so the fragment receives both the mission and its id.
                bundle.putLong("mission_id", mission.getId());

                startFragment(bundle);
            }
        }
    }

    public void setActionBarLayout(Mission mission)
    {
        ActionBarLayout actionBarLayout = getActionBarLayout();
        actionBarLayout.setIcon(R.drawable.ic_back);
        actionBarLayout.setTitle(mission.getTitle());
    }

    @Override
    public void startFragment(Bundle data)
    {
        MissionStoryFragment fragment = new MissionStoryFragment();
        fragment.setArguments(data);
        // Unlike MissionDetailActivity, the fragment is added with the tag "fragment".
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, "fragment").commit();
    }
}
