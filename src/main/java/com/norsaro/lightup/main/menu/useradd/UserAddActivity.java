/*
 * Hosts one UserAddFragment in R.id.container and sets up the action bar for adding users. The bar
 * gets a title, a close icon, search turned off, its button hidden and the USER_ADD tabs shown.
 * Both tab menus get a click listener built for the USER_ADD tab group.
 */
package com.norsaro.lightup.main.menu.useradd;

import android.os.Bundle;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppActivity;
import com.norsaro.lightup.main.actionbar.ActionBarLayout;
import com.norsaro.lightup.main.actionbar.ActionBarTab;
import com.norsaro.lightup.main.actionbar.ActionBarTabMenu;
import com.norsaro.lightup.main.menu.MenuFactory;

public class UserAddActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_add);
        setActionBarLayout();
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            // The intent extras become the fragment's arguments, which UserAddFragment hands on to
            // both of its pages.
            startFragment(getIntent().getExtras());
        }
    }

    @Override
    public void startFragment(Bundle args) {
        UserAddFragment nextFragment = new UserAddFragment();
        nextFragment.setArguments(args);
        // The USER_ADD menu name serves as the fragment's tag so it can be found by that name.
        getSupportFragmentManager().beginTransaction()
            .add(R.id.container, nextFragment, MenuFactory.Menu.USER_ADD.name())
            .commit();
    }
    
    public void setActionBarLayout() {
        ActionBarLayout actionBarLayout = getActionBarLayout();
        actionBarLayout.setTitle(R.string.title_useradd);
        actionBarLayout.setIcon(R.drawable.ic_close);
        actionBarLayout.setEnableSearch(false);
        actionBarLayout.hideButton();
        actionBarLayout.setTabVisibility(MenuFactory.Menu.USER_ADD, null);
        actionBarLayout.setOnTabClickListener(ActionBarTabMenu.USER_ADD_SPOTLIGHT, new ActionBarTabClickListener(ActionBarTab.USER_ADD));
        // Both tab menus share the same kind of listener, each built for the USER_ADD tab.
        actionBarLayout.setOnTabClickListener(ActionBarTabMenu.USER_ADD_FACEBOOK, new ActionBarTabClickListener(ActionBarTab.USER_ADD));
    }
    
}
