/*
 * Hosts ExchangeDetailFragment for one donation and hands it the launching intent's extras as
 * arguments. On back it asks the fragment whether to leave. During that call the fragment pushes
 * its current balance through onLightsAvailable. The activity then returns that balance to the
 * caller as the "lights_available" extra with RESULT_OK.
 */
package com.norsaro.lightup.main.menu.exchange;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppActivity;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.main.actionbar.ActionBarLayout;

public class ExchangeDetailActivity extends AppActivity implements ExchangeDetailFragment.OnLightsAvailableCallback {
    /**
     * Last balance the fragment reported; it stays 0 until the fragment calls onLightsAvailable.
     */
    private long mLightsAvailable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_detail);
        setActionBarLayout();

        // After a recreation the fragment manager restores the tagged fragment itself, so adding
        // it here again would stack a second copy.
        if (savedInstanceState == null) {
            ExchangeDetailFragment fragment = new ExchangeDetailFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, "fragment")
                    .commit();
        }
    }

    @Override
    public void onLightsAvailable(long lightsAvailable) {
        mLightsAvailable = lightsAvailable;
    }

    public void setActionBarLayout() {
        ActionBarLayout actionBarLayout = getActionBarLayout();
        actionBarLayout.setTitle(R.string.title_exchange);
        actionBarLayout.setIcon(R.drawable.ic_back);
    }

    @Override
    public void onBackPressed() {
        // The tag must match the one used when the fragment was added in onCreate.
        AppFragment fragment = (AppFragment) getSupportFragmentManager().findFragmentByTag("fragment");
        // The fragment's onBackPressed calls onLightsAvailable before it returns, so
        // mLightsAvailable is fresh when the extra is written below.
        AppFragment.BackPressed backPressed = fragment.onBackPressed();

        // Leave the activity with the remaining lights only when the fragment allows it.
        if (backPressed == AppFragment.BackPressed.EXIT_FRAGMENT) {
            Intent intent = new Intent();
            intent.putExtra("lights_available", mLightsAvailable);
            setResult(Activity.RESULT_OK, intent);
            // The result is set before finishing, so the caller's onActivityResult receives it;
            // for any other answer the activity stays open.
            super.onBackPressed();
        }
    }
}
