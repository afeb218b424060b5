/*
 * Hosts the picture picker fragment and turns its selection into this activity's result. The
 * fragment is added once under the tag "fragment". Back presses are offered to it first, and the
 * activity only goes back when it answers EXIT_FRAGMENT. When the fragment reports chosen
 * pictures, they are returned under "data" with RESULT_OK and the activity finishes.
 */
package com.norsaro.lightup.main.menu.picture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppActivity;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.model.form.PictureForm;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public class PictureActivity extends AppActivity implements PictureSelectedListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        setBackPressed();

        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a second one. Missing extras become an empty bundle, so the fragment
        // reads its defaults.
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras();
            if (args == null) {
                args = new Bundle();
            }

            startFragment(args);
        }
    }

    @Override
    public void startFragment(Bundle args) {
        PictureFragment fragment = new PictureFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment, "fragment")
                .commit();
    }

    @Override
    public void onBackPressed() {
        // The lookup depends on the tag given in startFragment.
        AppFragment fragment = (AppFragment) getSupportFragmentManager().findFragmentByTag("fragment");
        if (fragment.onBackPressed() == AppFragment.BackPressed.EXIT_FRAGMENT) {
            super.onBackPressed();
        }
    }

    @Override
    public void onSelected(List<PictureForm> pictures) {
        Bundle args = new Bundle();
        // putParcelableArrayList needs an ArrayList, so the list is copied into one.
        ArrayList<PictureForm> data = Lists.newArrayList(pictures);
        args.putParcelableArrayList("data", data);

        Intent intent = new Intent();
        intent.putExtras(args);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void setBackPressed() {
        final FragmentManager fm = getSupportFragmentManager();
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // When the back stack empties, back handling goes through onBackPressed, so the
                // fragment still gets to deliver its selection.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    PictureActivity.this.onBackPressed();
                }
            }
        });
    }
}
