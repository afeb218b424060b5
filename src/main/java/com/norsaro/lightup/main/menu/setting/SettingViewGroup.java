/*
 * Groups setting layouts into one unit: each added layout is recorded for broadcasting and placed
 * in a view list with spacer views around it. update, onNewIntent, onActivityResult,
 * setOnMenuUpdateListener and setFragment are each forwarded to every layout in the order the
 * layouts were added, which the linked hash set keeps. getViews returns the list to place on
 * screen. For n layouts it holds 2n + 1 views: a spacer, then each layout followed by a spacer.
 */
package com.norsaro.lightup.main.menu.setting;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.norsaro.lightup.R;
import com.norsaro.lightup.main.menu.LeftMenuFragment;
import com.norsaro.lightup.model.User;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

public class SettingViewGroup implements SettingGroup {
    private Context mContext;
    private Set<AbstractSettingLayout> mItems;
    private List<View> mViews;

    public SettingViewGroup(Context context) {
        mContext = context;
        mItems = Sets.newLinkedHashSet();
        mViews = Lists.newArrayList();
        // The leading spacer sits above the first layout, and each add appends its own trailing
        // spacer.
        mViews.add(newSpace());
    }

    public void add(AbstractSettingLayout layout) {
        mItems.add(layout);
        mViews.add(layout);
        mViews.add(newSpace());
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public void update(User user) {
        for (AbstractSettingLayout item : mItems) {
            item.update(user);
        }
    }

    public void onNewIntent(Intent intent) {
        for (AbstractSettingLayout item : mItems) {
            item.onNewIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (AbstractSettingLayout item : mItems) {
            item.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setOnMenuUpdateListener(LeftMenuFragment.OnMenuUpdateListener listener) {
        for (AbstractSettingLayout item : mItems) {
            item.setOnMenuUpdateListener(listener);
        }
    }

    @Override
    public void setFragment(Fragment fragment) {
        for (AbstractSettingLayout item : mItems) {
            item.setFragment(fragment);
        }
    }

    public List<View> getViews() {
        return mViews;
    }

    public View newSpace() {
        // getDimension converts the dip_20 resource to pixels for the current screen, and the cast
        // drops any fraction.
        int height = (int) getContext().getResources().getDimension(R.dimen.dip_20);
        View view = new View(getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }
}
