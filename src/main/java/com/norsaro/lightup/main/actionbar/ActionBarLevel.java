/*
 * Maps each player level to the drawable resource id of its icon.
 */
package com.norsaro.lightup.main.actionbar;

import com.norsaro.lightup.R;

/**
 * Level icons.
 *
 */
public enum ActionBarLevel {

    BEGINNER(R.drawable.ic_level_beginner),
    EXPERT(R.drawable.ic_level_expert),
    MASTER(R.drawable.ic_level_master),
    CHAMPION(R.drawable.ic_level_champion),
    KING(R.drawable.ic_level_king),
    HERO(R.drawable.ic_level_hero);

    private final int mDrawableResId;

    ActionBarLevel(int drawableResId) {
        mDrawableResId = drawableResId;
    }

    public int getDrawableResId() {
        return mDrawableResId;
    }
}
