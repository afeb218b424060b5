/*
 * Hosts the screen for writing a new broadcast. onCreate sets the layout and sets up the action
 * bar for posting. On a fresh start only, it adds a BroadcastFragment that carries the launching
 * intent's extras. Back presses go to that child fragment first, and onActivity asks for the soft
 * keyboard to stay visible.
 */
package com.norsaro.lightup.main.menu.broadcast;

import android.os.Bundle;
import android.view.WindowManager;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppActivity;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.main.actionbar.ActionBarLayout;

/**
 * Activity for creating a new broadcast
 */
public class BroadcastActivity extends AppActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_broadcast);

		setActionBarLayout();
		// Only on a fresh start, because after recreation the fragment manager restores the
		// fragment already added to the container.
		if(savedInstanceState == null) {
			startFragment(getIntent().getExtras());
		}
	}

	@Override
	public void onBackPressed() {
		AppFragment fragment = getCurrentChild();
		// A child that answers NOTHING has handled the press itself, so the activity stays; with
		// no child the default back behaviour runs.
		if (fragment == null || fragment.onBackPressed() != AppFragment.BackPressed.NOTHING) {
			super.onBackPressed();
		}
	}

	@Override
	public void startFragment(Bundle bundle) {
		AppFragment fragment = new BroadcastFragment();
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, "fragment").commit();
	}

	/**
	 * Set custom ActionBar Layout
	 */
	public void setActionBarLayout() {
		// The action bar shows a close icon and a post action, with search and the usual button
		// turned off.
		ActionBarLayout layout = getActionBarLayout();
		layout.setTitle(R.string.title_broadcast);
		layout.setIcon(R.drawable.ic_close);
		layout.setEnableSearch(false);
		layout.hideButton();
		layout.showPost();
	}

	@Override
	protected void onActivity() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
}
