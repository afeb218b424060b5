/*
 * Hosts a single ProcessFragment under the tag "fragment" and passes it the launching intent's
 * extras, or an empty bundle if there are none. Back presses go to that fragment first, and the
 * activity closes only when the fragment returns EXIT_FRAGMENT. A back stack listener also calls
 * onBackPressed once the back stack empties. Picture selections delivered to onSelected are
 * ignored.
 */
package com.norsaro.lightup.main.menu.picture;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppActivity;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.model.form.PictureForm;

import java.util.List;

/**
 * This activity manage process menu fragment.
 */
public class ProcessActivity extends AppActivity implements PictureSelectedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_process);
		setBackPressed();
		// Only on first creation: after recreation the fragment manager restores the existing
		// fragment, and adding another would stack a duplicate.
		if (savedInstanceState == null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle == null) {
				bundle = new Bundle();
			}
			startFragment(bundle);
		}
	}

	@Override
	public void startFragment(Bundle arguments) {
		ProcessFragment processFragment = new ProcessFragment();
		processFragment.setArguments(arguments);
		getSupportFragmentManager().beginTransaction().add(R.id.container, processFragment, "fragment").commit();
	}

	@Override
	public void onBackPressed() {
		// Assumes the fragment tagged "fragment" is an AppFragment; the cast fails for any other
		// type.
		AppFragment appFragment = (AppFragment) getSupportFragmentManager().findFragmentByTag("fragment");
		if (appFragment.onBackPressed() == AppFragment.BackPressed.EXIT_FRAGMENT) {
			super.onBackPressed();
		}
	}

	@Override
	public void onSelected(List<PictureForm> pictureForms) {

	}

	public void setBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		fm.addOnBackStackChangedListener(
				new FragmentManager.OnBackStackChangedListener() {
					public void onBackStackChanged() {
						// When popping leaves zero entries, this is treated as a back press, so
						// the hosted fragment still decides whether to exit.
						if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
							onBackPressed();
						}
					}
				});
	}
}
