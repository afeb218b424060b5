/*
 * Contract for setting an action bar's icon, and its title either by resource id or by text.
 */
package com.norsaro.lightup.main.actionbar;

/**
 * Action Bar.
 *
 */
public interface ActionBar {

    void setIcon(int iconId);

    void setTitle(int titleId);

    void setTitle(CharSequence title);
}
