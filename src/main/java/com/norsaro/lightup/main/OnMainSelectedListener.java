package com.norsaro.lightup.main;

import com.norsaro.lightup.main.actionbar.ActionBarLayout;
import com.norsaro.lightup.main.menu.MenuFactory;

/**
 * pushFragments casts each fragment from MenuFactory to this type, so every menu fragment must
 * implement it.
 */
public interface OnMainSelectedListener {
	/**
	 * @param menu ActionBar에서 상태를 제어한다.
	 * @param actionBarLayout
	 */
	public void onActionBarChanged(MenuFactory.Menu menu, ActionBarLayout actionBarLayout);
}
