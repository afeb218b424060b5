/*
 * Search screen: it sets the shared action bar to show only the search bar with a close icon,
 * hiding the title and button. On first creation it adds a SearchFragment under the tag
 * "fragment", with the intent extras as its arguments.
 */
package com.norsaro.lightup.main.menu.search;

import android.os.Bundle;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppActivity;
import com.norsaro.lightup.main.actionbar.ActionBarLayout;

/**
 * Search activity class
 */
public class SearchActivity extends AppActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		setActionBarLayout();
		// A recreated activity already has its fragment restored, so one is added only on first
		// creation.
		if (savedInstanceState == null) {
			startFragment(getIntent().getExtras());
		}
	}

	public void setActionBarLayout() {
		ActionBarLayout layout = getActionBarLayout();
		layout.setTitle(R.string.title_useradd);
		layout.setIcon(R.drawable.ic_close);
		layout.setEnableSearch(false);
		layout.showSearchBar();
		layout.hideTitle();
		layout.hideButton();
	}

	public void startFragment(Bundle arguments) {
		SearchFragment searchFragment = new SearchFragment();
		searchFragment.setArguments(arguments);
		getSupportFragmentManager().beginTransaction().add(R.id.container, searchFragment, "fragment").commit();
	}
}
