/*
 * Hosts one image-viewing fragment. It is built from the launching intent's extras and added under
 * the tag "fragment". The back key is routed to that fragment so it can set the result before the
 * activity closes.
 */
package com.norsaro.lightup.main.menu.content;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppActivity;
import com.norsaro.lightup.app.AppFragment;

public class ContentImageActivity extends AppActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content_image);
		
		// Without extras there is nothing to show, so the activity finishes. On recreation the
		// fragment manager restores the existing fragment, so a new one is added only on a fresh
		// start.
		Bundle args = getIntent().getExtras();
		if (args == null) 
			finish();
		else if (savedInstanceState == null)
			startFragment(args);
	}
	
	@Override
	public void onBackPressed() {
		AppFragment fragment = (AppFragment) getSupportFragmentManager().findFragmentByTag("fragment");
		if (fragment == null) {
        } else {
            // Back leaves the activity only when the fragment answers EXIT_FRAGMENT. If no
            // fragment has the tag, the press does nothing.
            if (fragment.onBackPressed() == AppFragment.BackPressed.EXIT_FRAGMENT) {
            	super.onBackPressed();
            }
        }
	}
	
	@Override
	public void startFragment(Bundle args) {
		Fragment fragment = new ContentImageFragment();
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, "fragment").commit(); 
	}
}
