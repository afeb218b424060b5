/*
 * Hosts one CommentFragment for a story's comments and passes the launching intent's extras to it
 * as arguments. The action bar shows a back icon and a title built from the story's hero name. The
 * back key is first offered to the fragment, which decides whether the activity closes.
 */
package com.norsaro.lightup.main.menu.comment;

import android.os.Bundle;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppActivity;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.main.actionbar.ActionBarLayout;
import com.norsaro.lightup.model.Story;

public class CommentActivity extends AppActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        setActionBarLayout();

        Bundle bundle = getIntent().getExtras();

        // Without extras there is nothing to hand to the fragment, so the activity closes at once.
        if (bundle == null)
        {
            finish();
        }
        else if (savedInstanceState == null)
        {
            // The fragment is added only on first creation; after a recreation the fragment
            // manager restores the earlier one, and adding it again would stack a second copy.
            startFragment(bundle);
        }
    }

    @Override
    protected void onActivity() { }

    public void setActionBarLayout()
    {
        ActionBarLayout actionBarLayout = getActionBarLayout();
        actionBarLayout.setIcon(R.drawable.ic_back);
        actionBarLayout.hideButton();

        Story story = getIntent().getParcelableExtra("story");

        // Falls back to the generic comments title when the story extra or its user is missing.
        if (story == null || story.getUser() == null) {
            actionBarLayout.setTitle(R.string.title_comments);
            return;
        }

        // For a hero name "ann", the title becomes format_story_title filled with "ANN".
        String heroName = story.getUser().getHeroName().toUpperCase();
        String format = String.format(getResources().getString(R.string.format_story_title), heroName);
        actionBarLayout.setTitle(format);
    }

    @Override
    public void startFragment(Bundle bundle)
    {
        CommentFragment fragment = new CommentFragment();
        fragment.setArguments(bundle);

        // The tag "fragment" is the key onBackPressed uses to find this fragment again.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, fragment, "fragment")
                .commit();
    }

    @Override
    public void onBackPressed()
    {
        CommentFragment fragment = (CommentFragment)getSupportFragmentManager().findFragmentByTag("fragment");

        if (fragment == null)
        {
            super.onBackPressed();
        }
        else
        {
            // The activity handles back itself only when the fragment returns EXIT_FRAGMENT; any
            // other result means the fragment consumed the press.
            if (fragment.onBackPressed() == AppFragment.BackPressed.EXIT_FRAGMENT)
            {
                super.onBackPressed();
            }
        }
    }
}
