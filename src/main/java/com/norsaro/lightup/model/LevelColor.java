/*
 * Maps color names to packed ARGB ints for level display, plus a fixed opaque background color.
 */
package com.norsaro.lightup.model;

import android.graphics.Color;

public enum LevelColor {
    /**
     * Every named color uses alpha 0x77 (119 of 255, about 47% opacity). Only CLEAR is fully
     * transparent.
     */
    BLACK(Color.argb(0x77, 0, 0, 0)),
    DARK_GRAY(Color.argb(0x77, 169, 169, 169)),
    LIGHT_GRAY(Color.argb(0x77, 211, 211, 211)),
    WHITE(Color.argb(0x77, 255, 255, 255)),
    GRAY(Color.argb(0x77, 190, 190, 190)),
    RED(Color.argb(0x77, 255, 0, 0)),
    GREEN(Color.argb(0x77, 0, 255, 0)),
    BLUE(Color.argb(0x77, 0, 0, 255)),
    CYAN(Color.argb(0x77, 0, 255, 255)),
    YELLOW(Color.argb(0x77, 255, 255, 0)),
    MAGENTA(Color.argb(0x77, 255, 0, 255)),
    ORANGE(Color.argb(0x77, 255, 165, 0)),
    PURPLE(Color.argb(0x77, 128, 0, 128)),
    BROWN(Color.argb(0x77, 165, 42, 42)),
    CLEAR(Color.argb(0, 0, 0, 0)),
    ;

    final private int mColor;

    private LevelColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    /**
     * Matches s against the constant names, ignoring case. "dark_gray" gives DARK_GRAY's color,
     * while "dark gray", an unknown name or null falls back to CLEAR.
     */
    public static int toColor(String s) {
        for (LevelColor lc : values())
            if (lc.name().equalsIgnoreCase(s))
                return lc.getColor();
        return CLEAR.getColor();
    }

    public static int getBackgroundColor(){
        return Color.rgb(41,38,29);
    }
}
