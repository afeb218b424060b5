/*
 * Declares the single callback for a click on one of the broadcast menu buttons.
 */
package com.norsaro.lightup.main.menu.broadcast;

import android.view.View;

public interface BroadcastItemListener
{
    void onItemClick(final View v, final BroadcastMenu type);
}
