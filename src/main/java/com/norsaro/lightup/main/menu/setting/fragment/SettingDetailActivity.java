/*
 * Hosts one setting screen chosen by the "setting" intent extra. On first creation it maps the
 * extra to a SettingPopupMenu, sets the action bar title, back icon and hidden button, then adds
 * the matching fragment to R.id.container. The fragment's arguments are the full intent extras,
 * which is where fragments read "user_id", "email" and their own keys.
 */
package com.norsaro.lightup.main.menu.setting.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppActivity;
import com.norsaro.lightup.main.actionbar.ActionBarLayout;
import com.norsaro.lightup.main.menu.setting.SettingPopupMenu;

public class SettingDetailActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_popup);

        // After recreation the fragment manager restores the added fragment, so adding it again
        // here would stack a second copy.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            // Without extras nothing is added and the layout stays empty.
            if (bundle != null) {
                SettingPopupMenu menu = SettingPopupMenu.fromValue(bundle.getString("setting"));
                setActionBarLayout(menu);
                startFragment(bundle);
            }
        }
    }

    public void setActionBarLayout(SettingPopupMenu menu) {
        ActionBarLayout layout = getActionBarLayout();
        layout.setTitle(menu.getTitle());
        layout.setIcon(R.drawable.ic_back);
        // The button is hidden here; fragments that need save call showSave in their own
        // setActionBarLayout.
        layout.hideButton();
    }

    @Override
    public void startFragment(Bundle bundle) {
        SettingPopupMenu setting = SettingPopupMenu.fromValue(bundle.getString("setting"));

        Fragment fragment = getFragmentFromValue(setting);
        // Arguments come from the intent extras, not the passed bundle; from onCreate these are
        // the same object.
        fragment.setArguments(getIntent().getExtras());

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.container, fragment).commit();
    }

    private Fragment getFragmentFromValue(SettingPopupMenu menu) {

        Fragment fragment;

        switch (menu) {
            case LANGUAGE_WRITING:
                fragment = new LanguageWritingFragment();
                break;
            case LANGUAGE_READING:
                fragment = new LanguageReadingFragment();
                break;
            case CHANGE_EMAIL:
                fragment = new ChangeEmailFragment();
                break;
            case VERIFY_EMAIL:
                fragment = new VerifyEmailFragment();
                break;
            case CHANGE_PASSWORD:
                fragment = new ChangePasswordFragment();
                break;
            case MY_KEYWORD:
                fragment = new MyKeywordsFragment();
                break;
            case STATEMENT:
                fragment = new MissionStatementFragment();
                break;
            case LOCATION:
                fragment = new LocationFragment();
                break;
            // Any menu not listed gets an empty Fragment, and the activity finishes at once.
            default:
                fragment = new Fragment();
                finish();
                break;
        }

        return fragment;
    }
}
