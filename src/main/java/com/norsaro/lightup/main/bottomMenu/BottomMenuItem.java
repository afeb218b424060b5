package com.norsaro.lightup.main.bottomMenu;

import android.view.View;

import com.norsaro.lightup.main.menu.Item;
import com.norsaro.lightup.main.menu.MenuFactory;

public class BottomMenuItem extends Item {
    private final MenuFactory.Menu mMenu;

    public MenuFactory.Menu getMenu() {
        return mMenu;
    }

    public BottomMenuItem(final long id, final int position, final View view, final MenuFactory.Menu menu) {
        super(id, position, view);
        mMenu = menu;
    }
}
