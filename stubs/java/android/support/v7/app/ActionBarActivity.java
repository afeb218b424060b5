/*
 * Stand-in for appcompat-v7's ActionBarActivity, which no registry serves here.
 * The app calls nothing of its own on it: it is support-v4's FragmentActivity under the appcompat name.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Unlike appcompat's ActionBarActivity, this stub adds no action bar support such as
 * getSupportActionBar.
 */
public class ActionBarActivity extends FragmentActivity {
}
