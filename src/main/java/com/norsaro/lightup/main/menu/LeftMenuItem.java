/*
 * Describes one left-menu row: its menu, its list position and a drawable resource are fixed, and
 * the selected flag can change. Outside code creates rows only through of().
 */
package com.norsaro.lightup.main.menu;

import lombok.Data;

@Data
public class LeftMenuItem {
	private final MenuFactory.Menu mMenu;
	private final int mPosition;

	private final int mDrawable;
	private boolean mSelected;

	private LeftMenuItem(MenuFactory.Menu menu, int position, int drawable) {
		mMenu = menu;
		mPosition = position;
		mDrawable = drawable;
	}

	public static LeftMenuItem of(MenuFactory.Menu menu, int position, int drawable) {
		return new LeftMenuItem(menu, position, drawable);
	}
}
