/*
 * Tests the main screen's feed under Robolectric against the test server's store. Stories are
 * seeded as users nova and vega, then openFeed signs nova in and starts MainActivity from the MAIN
 * intent. Assertions go through shown, which lists the contents of the feed fragment's adapter in
 * order, and waitForFeed, which waits for an exact ordered match. The helpers write and pull act
 * out a person posting a story and pulling the list down, and the keyword tests open the search
 * panel with the menu key.
 */
package com.norsaro.lightup.main.menu.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norsaro.lightup.AppTestCase;
import com.norsaro.lightup.R;
import com.norsaro.lightup.main.dialog.PopUpDialog;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.main.MainActivity;
import com.norsaro.lightup.main.menu.MenuFactory;
import com.norsaro.lightup.model.Story;
import com.norsaro.lightup.stub.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The feed: its Light Up and Following tabs, paging, reloading, a story just posted, and the keyword filter.
 */
public class FeedJobsTest extends AppTestCase {

    /**
     * Set by users(), which every test calls before posting or opening the feed; openFeed signs in
     * with nova's credentials, so nova must exist first.
     */
    private Store.User nova;
    private Store.User vega;

    private MainActivity openFeed() throws Exception {
        signIn("nova@example.com", "secret12");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppIntentFactory.get(AppIntentFactory.Keys.MAIN)).setup().get();
        // The wait needs the FEED menu chosen and the fragment tagged FEED present and resumed, so
        // tests that tap tabs right away act on a live feed.
        waitFor(() -> main.getMenu() == MenuFactory.Menu.FEED && feed(main) != null && feed(main).isResumed());
        return main;
    }

    private void users() throws Exception {
        nova = createUser("nova@example.com", "secret12", "Nova");
        vega = createUser("vega@example.com", "secret12", "Vega");
    }

    private static FeedFragment feed(MainActivity main) {
        // Null until the fragment is added, which is why openFeed's wait checks it before calling
        // isResumed.
        return (FeedFragment) main.getSupportFragmentManager().findFragmentByTag("FEED");
    }

    private static List<String> shown(MainActivity main) {
        List<String> contents = new ArrayList<>();
        // Contents are taken in adapter order, the display order the assertions compare.
        for (Story story : feed(main).getEndlessAdapter().getItems()) {
            contents.add(story.getContent());
        }
        return contents;
    }

    private static void waitForFeed(MainActivity main, String... contents) throws Exception {
        try {
            // The match is on the whole list, so extra, missing or reordered stories all keep
            // waiting; on timeout the error is rethrown with what the feed holds, keeping the
            // first error as its cause.
            waitFor(() -> shown(main).equals(Arrays.asList(contents)));
        } catch (AssertionError e) {
            throw new AssertionError("feed shows " + shown(main), e);
        }
    }

    @Test
    public void lightUpListsEveryonesStoriesNewestFirstFifteenAPage() throws Exception {
        users();
        // Even numbers go to vega and odd ones to nova, so 16 stories fill one page of 15 (light
        // 16 down to light 2) and leave light 1 for a second page.
        for (int i = 1; i <= 16; i++) {
            postStory(i % 2 == 0 ? vega : nova, "light " + i);
        }
        MainActivity main = openFeed();
        waitFor(() -> shown(main).size() == 15);
        assertEquals("light 16", shown(main).get(0));
        assertEquals("light 2", shown(main).get(14));

        // Scrolling to the end of the list asks for the next page.
        scrollToEnd(feed(main).getEndlessView().getRefreshableView());

        waitFor(() -> shown(main).size() == 16);
        assertEquals("light 1", shown(main).get(15));

        main.findViewById(R.id.feed_followingTab).performClick(); // its first page, not the one below "light 1"
        // Nova supports nobody here, so Following holds only nova's own odd-numbered stories: 8 of
        // them, newest first, all on one page.
        waitForFeed(main, "light 15", "light 13", "light 11", "light 9", "light 7", "light 5", "light 3", "light 1");
    }

    @Test
    public void pullingTheFeedReloadsIt() throws Exception {
        users();
        postStory(vega, "morning");
        MainActivity main = openFeed();
        waitForFeed(main, "morning");
        // Posted after the first load, so it can only appear once the list is loaded again.
        postStory(vega, "evening");

        pull(feed(main).getEndlessView());

        waitForFeed(main, "evening", "morning");
    }

    @Test
    public void followingListsMyStoriesAndThoseOfWhomISupport() throws Exception {
        users();
        Store.User lyra = createUser("lyra@example.com", "secret12", "Lyra");
        // Nova supports vega but not lyra, so Light Up lists all three newest first while
        // Following leaves out lyra's story.
        callAs(nova, "POST", "/supports", "to_user_id=" + vega.id);
        postStory(vega, "from vega");
        postStory(lyra, "from lyra");
        postStory(nova, "from nova");
        MainActivity main = openFeed();
        waitForFeed(main, "from nova", "from lyra", "from vega");

        main.findViewById(R.id.feed_followingTab).performClick();
        waitForFeed(main, "from nova", "from vega");

        main.findViewById(R.id.feed_lightupTab).performClick();
        // Returning to Light Up must bring lyra's story back, not keep the Following list.
        waitForFeed(main, "from nova", "from lyra", "from vega");
    }

    @Test
    public void aStoryJustPostedAppearsOnTopOfLightUp() throws Exception {
        users();
        postStory(vega, "from vega");
        MainActivity main = openFeed();
        waitForFeed(main, "from vega");

        // write runs the whole posting screen and hands its result back to main; the new story
        // must then head the current tab.
        write(main, "just posted");

        waitForFeed(main, "just posted", "from vega");
    }

    @Test
    public void aStoryJustPostedAppearsOnTopOfFollowing() throws Exception {
        users();
        callAs(nova, "POST", "/supports", "to_user_id=" + vega.id);
        postStory(vega, "from vega");
        MainActivity main = openFeed();
        // Following is chosen before posting, so the new story has to appear on top of that tab
        // too, not only on Light Up.
        main.findViewById(R.id.feed_followingTab).performClick();
        waitForFeed(main, "from vega");

        write(main, "just posted");

        waitForFeed(main, "just posted", "from vega");
    }

    /** The write button, the story typed and posted, the dialog closed and the result handed back. */
    private static void write(MainActivity main, String content) throws Exception {
        // The write button starts the posting screen, and follow(main) yields the screen main
        // started so its views can be filled in.
        main.findViewById(R.id.writingImageView).performClick();
        Activity broadcast = follow(main);
        ((EditText) broadcast.findViewById(R.id.contentEditText)).setText(content);
        waitForAnswers(); // the screen's own calls (writing language, …) first, as a person waits for the screen
        broadcast.findViewById(R.id.postButton).performClick();
        // Only a showing PopUpDialog ends the wait, which is the answer to the post rather than
        // any other dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PopUpDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.dismiss();
        // Dismissing the answer finishes the posting screen, and only then is its result handed to
        // main by returnTo.
        waitFor(broadcast::isFinishing);
        returnTo(main, broadcast);
    }

    /** A finger pulls the list down from its top and lets go. */
    private static void pull(View list) {
        // All events share one timestamp. The finger goes down at y = 10, moves in 50 px steps
        // from 60 to 1010 (20 moves) and lifts there, a 1000 px drag from the top that the test
        // expects to reload the list.
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 1010; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 1010, 0));
    }

    @Test
    public void choosingAKeywordListsOnlyItsStoriesAndClosingListsAllAgain() throws Exception {
        users();
        // The hiking keyword is set through a raw POST, since postStory as called here passes only
        // content; at home is posted later, so it lists first.
        callAs(vega, "POST", "/stories", "content=up+the+hill&keywords=hiking");
        postStory(vega, "at home");
        MainActivity main = openFeed();
        waitForFeed(main, "at home", "up the hill");
        KeyEvent menuKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
        View panel = main.findViewById(R.id.searchLayout);
        // The menu key shows the search panel.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, menuKey);
        assertEquals(View.VISIBLE, panel.getVisibility());
        main.onBackPressed(); // back first closes the panel and stays
        assertEquals(View.GONE, panel.getVisibility());
        // The exit text not being the latest toast shows this back press stopped at closing the
        // panel.
        assertNotEquals(main.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        main.onKeyDown(KeyEvent.KEYCODE_MENU, menuKey);

        ((EditText) panel.findViewById(R.id.keywordEditText)).setText("hik");
        panel.findViewById(R.id.searchButton).performClick();
        ListView keywords = (ListView) panel.findViewById(R.id.listView);
        waitFor(() -> keywords.getAdapter().getCount() == 1);
        // The keyword list sits in the panel, and its first child is clicked at position 0 to
        // choose hiking.
        keywords.performItemClick(keywords.getChildAt(0), 0, 0);

        waitForFeed(main, "up the hill");
        assertEquals("#hiking", ((TextView) main.findViewById(R.id.topTextView)).getText().toString());
        assertEquals(View.GONE, panel.getVisibility());

        // Closing the top bar drops the filter, which brings both stories back and hides the bar.
        main.findViewById(R.id.topCloseImageView).performClick();
        waitForFeed(main, "at home", "up the hill");
        assertEquals(View.GONE, main.findViewById(R.id.topLayout).getVisibility());
    }

    @Test
    public void aOneLetterKeywordListsOnlyItsStories() throws Exception {
        users();
        // A single-letter keyword, X, searched in full, must still be found and filter the feed to
        // its story.
        callAs(vega, "POST", "/stories", "content=to+the+stars&keywords=X");
        postStory(vega, "at home");
        MainActivity main = openFeed();
        waitForFeed(main, "at home", "to the stars");
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        View panel = main.findViewById(R.id.searchLayout);

        ((EditText) panel.findViewById(R.id.keywordEditText)).setText("X");
        panel.findViewById(R.id.searchButton).performClick();
        ListView keywords = (ListView) panel.findViewById(R.id.listView);
        waitFor(() -> keywords.getAdapter().getCount() == 1);
        keywords.performItemClick(keywords.getChildAt(0), 0, 0);
        waitForFeed(main, "to the stars");
    }
}
