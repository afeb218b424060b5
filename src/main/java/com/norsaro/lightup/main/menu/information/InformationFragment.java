/*
 * Shows the app's version name on the information screen and titles the action bar after the
 * selected menu entry.
 */
package com.norsaro.lightup.main.menu.information;

import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.App;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.main.OnMainSelectedListener;
import com.norsaro.lightup.main.actionbar.ActionBarLayout;
import com.norsaro.lightup.main.menu.MenuFactory;

/**
 * App information (left menu INFORMATION): the app and its version.
 */
public class InformationFragment extends AppFragment<Void> implements OnMainSelectedListener {

    @Override
    public int resource() {
        return R.layout.fragment_information;
    }

    @Override
    public void onViewCreated() {
        // The version is looked up by this package's name and filled into the format_version
        // string, so the text shows that format with the version name in place.
        String versionName = App.getVersionName(getActivity().getPackageName());
        findViewById(R.id.versionTextView, TextView.class)
                .setText(getString(R.string.format_version, versionName));
    }

    @Override
    public void onActionBarChanged(MenuFactory.Menu menu, ActionBarLayout actionBarLayout) {
        actionBarLayout.setTitle(menu.getTitleRes());
    }
}
