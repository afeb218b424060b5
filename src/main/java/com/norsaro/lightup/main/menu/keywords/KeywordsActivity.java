/*
 * Hosts the keyword picker. The launching intent's extras become the fragment's arguments, and the
 * fragment's chosen keywords come back through onSelected, which returns them as a RESULT_OK
 * intent under "data" and finishes. Back presses go to the fragment first, and KeywordsFragment
 * saves its selection there, so leaving by back also delivers a result.
 */
package com.norsaro.lightup.main.menu.keywords;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.WindowManager;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppActivity;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.main.actionbar.ActionBarLayout;
import com.norsaro.lightup.model.form.KeywordForm;
import com.google.common.collect.Lists;

import java.util.List;

public class KeywordsActivity extends AppActivity implements KeywordsSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keywords);

        setActionBarLayout();
        setBackPressed();

        // On recreation the fragment manager restores the fragment itself, so adding another one
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            startFragment(bundle);
        }
    }

    @Override
    protected void onActivity() {
        // Pans the window instead of resizing it, and asks for the keyboard to be shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void startFragment(Bundle arguments) {
        KeywordsFragment fragment = new KeywordsFragment();
        fragment.setArguments(arguments);
        // The tag "fragment" is how onBackPressed finds this fragment again.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, "fragment").commit();
    }

    @Override
    public void onSelected(List<KeywordForm> keywordList) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("data", Lists.newArrayList(keywordList));
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        AppFragment fragment = (AppFragment) getSupportFragmentManager().findFragmentByTag("fragment");
        // The activity performs its default back handling only when the fragment reports
        // EXIT_FRAGMENT.
        if (fragment.onBackPressed() == AppFragment.BackPressed.EXIT_FRAGMENT) {
            super.onBackPressed();
        }
    }

    public void setActionBarLayout() {
        ActionBarLayout layout = getActionBarLayout();
        layout.setIcon(R.drawable.ic_back);
        layout.setTitle(R.string.keywords);
        layout.showDone();
    }

    public void setBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // When the back stack empties, the same back handling runs as for the back key.
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    onBackPressed();
                }
            }
        });

    }
}
