/*
 * Hosts the text view of a story. It first sets up the action bar with a back icon, a hidden
 * button and a title naming the story's author. It then adds the detail fragment under the tag
 * "fragment", built from the intent extras. Back presses go to that fragment first, and the
 * fragment decides whether the activity closes.
 */
package com.norsaro.lightup.main.menu.content;

import android.os.Bundle;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppActivity;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.main.actionbar.ActionBarLayout;
import com.norsaro.lightup.model.Story;

public class ContentTextActivity extends AppActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content_text);
		setActionBarLayout();
		
		// Without extras the activity finishes. On recreation the restored fragment is kept, so a
		// new one is added only on a fresh start.
		Bundle args = getIntent().getExtras();
		if (args == null) 
			finish();
		else if (savedInstanceState == null)
			startFragment(args);
	}
	
	@Override
	public void onBackPressed() {
		AppFragment fragment = (AppFragment) getSupportFragmentManager().findFragmentByTag("fragment");
		// With no tagged fragment the press is ignored; otherwise the activity closes only on
		// EXIT_FRAGMENT.
		if (fragment == null) {
        } else {
            if (fragment.onBackPressed() == AppFragment.BackPressed.EXIT_FRAGMENT) {
            	super.onBackPressed();
            }
        }
	}
	
	public void setActionBarLayout() {
		ActionBarLayout actionBarLayout = getActionBarLayout();
		actionBarLayout.setIcon(R.drawable.ic_back);
		actionBarLayout.hideButton();
		
		// Falls back to the generic story title when there is no story or no user. Otherwise the
		// hero name is upper-cased into the format, so "abc" appears as "ABC".
		Story story = getIntent().getParcelableExtra("story");
		if (story != null && story.getUser() != null) {
			String title = String.format(getResources().getString(R.string.format_story_title), story.getUser().getHeroName().toUpperCase());
			actionBarLayout.setTitle(title);
		} else {
			actionBarLayout.setTitle(R.string.title_story);
		}
	}
	
	@Override
	public void startFragment(Bundle args) {
		ContentTextFragment fragment = new ContentTextFragment();
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, "fragment").commit(); 
	}


	
}
