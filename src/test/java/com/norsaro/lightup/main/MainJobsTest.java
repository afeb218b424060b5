/*
 * Tests of the main screen against the test server. Users, supports, stories and comments are set
 * up through the AppTestCase helpers, then MainActivity is built and the test waits on its views
 * and fragments until the server's data shows. Fragments are looked up by tag in the support
 * fragment manager, with tags matching menu names such as "FEED" or "ALLIANCES". Photo taps are
 * checked through the intent the screen queues, and the journey test pages its list by scrolling
 * to the end.
 */
package com.norsaro.lightup.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norsaro.lightup.AppTestCase;
import com.norsaro.lightup.R;
import com.norsaro.lightup.app.App;
import com.norsaro.lightup.app.AppEndlessFragment;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.main.actionbar.ActionBarTab;
import com.norsaro.lightup.main.actionbar.ActionBarTabMenu;
import com.norsaro.lightup.main.menu.MenuFactory;
import com.norsaro.lightup.main.menu.broadcast.BroadcastActivity;
import com.norsaro.lightup.main.menu.journey.JourneyActivity;
import com.norsaro.lightup.model.Story;
import com.norsaro.lightup.stub.Store;
import com.norsaro.lightup.view.BadgeView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The main screen: its drawer header, the menus it moves between, its counters, and the journeys it opens.
 */
public class MainJobsTest extends AppTestCase {

    /**
     * Set by signInAndOpenMain or directly by a test, so tests that post as the signed-in user can
     * reach the record.
     */
    private Store.User nova;

    private MainActivity signInAndOpenMain() throws Exception {
        nova = createUser("nova@example.com", "secret12", "Nova");
        signIn("nova@example.com", "secret12");
        return openMain();
    }

    private static MainActivity openMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppIntentFactory.get(AppIntentFactory.Keys.MAIN)).setup().get();
        // The feed fragment must be resumed too; with the menu check alone the wait could end
        // before fragment(main, "FEED") exists and later calls on it would get null.
        waitFor(() -> main.getMenu() == MenuFactory.Menu.FEED && fragment(main, "FEED").isResumed());
        return main;
    }

    private static AppEndlessFragment<?, ?, ?> fragment(MainActivity main, String tag) {
        return (AppEndlessFragment<?, ?, ?>) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String title(Activity activity) {
        return text(activity, R.id.titleTextView);
    }

    @Test
    public void mainShowsTheUserAndTheCountsTheServerHoldsThenOpensTheFeed() throws Exception {
        nova = createUser("nova@example.com", "secret12", "Nova");
        Store.User vega = createUser("vega@example.com", "secret12", "Vega");
        Store.User lyra = createUser("lyra@example.com", "secret12", "Lyra");
        // Two users support nova and nova supports one, so the header should read 2 supporters and
        // 1 supporting; the one story makes stories read 1.
        callAs(vega, "POST", "/supports", "to_user_id=" + nova.id);
        callAs(lyra, "POST", "/supports", "to_user_id=" + nova.id);
        callAs(nova, "POST", "/supports", "to_user_id=" + vega.id);
        postStory(nova, "My first light");
        signIn("nova@example.com", "secret12");

        MainActivity main = openMain();
        // The counts arrive from the server, so they are awaited before anything is asserted.
        waitFor(() -> "1".equals(text(main, R.id.storiesTextView)) && "2".equals(text(main, R.id.supportersTextView)));

        // The hero name shows in upper case, while the name field only has to contain "Nova".
        assertEquals("NOVA", text(main, R.id.heroTextView));
        assertTrue(text(main, R.id.nameTextView).contains("Nova"));
        assertEquals("1", text(main, R.id.supportingTextView));
        // The header background is expected to be set once the user image loads; null means not
        // loaded yet.
        waitFor(() -> main.findViewById(R.id.userImageBackgroundLayout).getBackground() != null);
        assertEquals(MenuFactory.Menu.FEED, main.getMenu());
        assertTrue(fragment(main, "FEED").isVisible());
    }

    @Test
    public void eachDrawerAndBottomEntryOpensItsScreenWithItsTitle() throws Exception {
        MainActivity main = signInAndOpenMain();
        // Each row pairs a clickable view with the string id of the expected title, and tags[i] is
        // the fragment tag for entries[i], so the two arrays must stay in the same order; STATS
        // has 0 because its title is the hero name.
        int[][] entries = {
                {R.id.menuStats, 0}, {R.id.menuLeaderBoard, R.string.title_leader_board},
                {R.id.menuTheWorld, R.string.title_the_world}, {R.id.menuSettings, R.string.title_settings},
                {R.id.menuInformation, R.string.title_information}, {R.id.supportersLayout, R.string.title_alliances},
                {R.id.missionImageView, R.string.title_mission}, {R.id.exchangeImageView, R.string.title_exchange},
                {R.id.notificationImageView, R.string.title_notifications}, {R.id.homeImageView, R.string.title_feed}};
        String[] tags = {"STATS", "LEADER_BOARD", "THE_WORLD", "SETTINGS", "INFORMATION", "ALLIANCES", "MISSION", "EXCHANGE",
                "NOTIFICATION", "FEED"};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i][0]).performClick();
            // Copied into a local because the lambda below cannot capture i, which changes.
            String tag = tags[i];
            waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                    && main.getSupportFragmentManager().findFragmentByTag(tag).isResumed());
            waitForAnswers(); // the screen is looked at until it has shown what the server holds
            if (tag.equals("THE_WORLD")) { // and its total has faded in
                waitFor(() -> main.findViewById(R.id.maskImageView).getVisibility() == View.VISIBLE);
            }
            // The first argument is the failure message, naming the entry that failed.
            assertEquals(tag, tag.equals("STATS") ? "NOVA" : App.getContext().getString(entries[i][1]), title(main));
        }

        main.findViewById(R.id.writingImageView).performClick();
        // Writing queues BroadcastActivity rather than switching a menu, so the intent is checked
        // instead of a fragment.
        Intent write = shadowOf(main).getNextStartedActivity();
        assertEquals(BroadcastActivity.class.getName(), write.getComponent().getClassName());
    }

    @Test
    public void supportersAndSupportingOpenAlliancesOnTheirTab() throws Exception {
        MainActivity main = signInAndOpenMain();

        main.findViewById(R.id.supportingLayout).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("ALLIANCES") != null);
        // Supporting opens the alliances on the following tab, and supporters (below) on the
        // followers tab.
        assertEquals(ActionBarTabMenu.ALLIANCE_FOLLOWING, main.getActionBarLayout().getCurrentTabMenu(ActionBarTab.ALLIANCES));

        main.findViewById(R.id.homeImageView).performClick();
        waitFor(() -> fragment(main, "FEED").isResumed());
        main.findViewById(R.id.supportersLayout).performClick();
        waitFor(() -> main.getMenu() == MenuFactory.Menu.SUPPORTERS);
        assertEquals(ActionBarTabMenu.ALLIANCE_FOLLOWERS, main.getActionBarLayout().getCurrentTabMenu(ActionBarTab.ALLIANCES));
    }

    @Test
    public void actionBarTabsSwitchTheFeedAndAreRemembered() throws Exception {
        MainActivity main = signInAndOpenMain();

        // The tab switches at once, so no wait comes before the check.
        main.findViewById(R.id.feed_followingTab).performClick();
        assertEquals(ActionBarTabMenu.FEED_FOLLOWING, main.getActionBarLayout().getCurrentTabMenu(ActionBarTab.FEED));
        main.findViewById(R.id.missionImageView).performClick();
        waitFor(() -> main.getMenu() == MenuFactory.Menu.MISSION);
        main.findViewById(R.id.homeImageView).performClick();
        waitFor(() -> main.getMenu() == MenuFactory.Menu.FEED && fragment(main, "FEED").isResumed());

        // After leaving the feed and coming back, the tab chosen earlier is still selected.
        assertEquals(ActionBarTabMenu.FEED_FOLLOWING, main.getActionBarLayout().getCurrentTabMenu(ActionBarTab.FEED));
    }

    @Test
    public void actionBarTabsSwitchTheAlliancesAndAreRemembered() throws Exception {
        MainActivity main = signInAndOpenMain();
        main.findViewById(R.id.supportingLayout).performClick();
        waitFor(() -> main.getMenu() == MenuFactory.Menu.SUPPORTING);

        main.findViewById(R.id.alliance_followersImageView).performClick();
        assertEquals(ActionBarTabMenu.ALLIANCE_FOLLOWERS, main.getActionBarLayout().getCurrentTabMenu(ActionBarTab.ALLIANCES));
        main.findViewById(R.id.homeImageView).performClick();
        waitFor(() -> main.getMenu() == MenuFactory.Menu.FEED);

        // The choice is kept in the "tabs" preferences under "tab_alliance" as the enum's name.
        assertEquals(ActionBarTabMenu.ALLIANCE_FOLLOWERS.name(),
                main.getSharedPreferences("tabs", 0).getString("tab_alliance", null));
    }

    @Test
    public void badgeShowsTheUnreadCountAndTheUserUpdateRefreshesTheCounts() throws Exception {
        Store.User vega = createUser("vega@example.com", "secret12", "Vega");
        nova = createUser("nova@example.com", "secret12", "Nova");
        callAs(vega, "POST", "/supports", "to_user_id=" + nova.id);
        signIn("nova@example.com", "secret12");
        MainActivity main = openMain();
        waitFor(() -> "1".equals(text(main, R.id.supportersTextView)));
        TextView badge = badge(main);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        postStory(nova, "Written on my tablet");
        callAs(nova, "POST", "/supports", "to_user_id=" + vega.id);
        // Sixty seconds of looper time is expected to let the app's user update run, which must
        // pick up the new story and support.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor(() -> "1".equals(text(main, R.id.storiesTextView)) && "1".equals(text(main, R.id.supportingTextView)));
    }

    private static TextView badge(MainActivity main) {
        // The badge is a sibling of the notification icon, found as the first BadgeView in their
        // parent; none there fails with "no badge".
        ViewGroup frame = (ViewGroup) main.findViewById(R.id.notificationImageView).getParent();
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof BadgeView) {
                return (TextView) frame.getChildAt(i);
            }
        }
        throw new AssertionError("no badge");
    }

    @Test
    public void tappingAStoryAuthorsPhotoOpensTheirJourney() throws Exception {
        Store.User vega = createUser("vega@example.com", "secret12", "Vega");
        postStory(vega, "A light from Vega");
        MainActivity main = signInAndOpenMain();
        AppEndlessFragment<?, ?, ?> feed = fragment(main, "FEED");
        // One story by vega means one feed item; the wait ends once it has loaded.
        waitFor(() -> feed.getEndlessAdapter().getItems().size() == 1);
        // firstShown skips hidden copies of the id and takes the first visible photo in the feed.
        firstShown(feed.getView(), R.id.userImageView).performClick();

        Activity journey = follow(main);
        assertEquals(JourneyActivity.class, journey.getClass());
        waitFor(() -> "VEGA".equals(title(journey)));
    }

    @Test
    public void tappingACommentersPhotoOpensTheirJourney() throws Exception {
        Store.User vega = createUser("vega@example.com", "secret12", "Vega");
        Store.User lyra = createUser("lyra@example.com", "secret12", "Lyra");
        Store.Story story = postStory(vega, "A light from Vega");
        // Lyra's comment gives the comments screen a row whose photo must lead to lyra's journey.
        callAs(lyra, "POST", "/stories/" + story.id + "/comments", "content=Lovely");
        MainActivity main = signInAndOpenMain();
        AppEndlessFragment<?, ?, ?> feed = fragment(main, "FEED");
        waitFor(() -> feed.getEndlessAdapter().getItems().size() == 1);
        firstShown(feed.getView(), R.id.commentsView).performClick();
        Activity comments = follow(main);
        View list = comments.findViewById(R.id.commentListView);
        waitFor(() -> firstShown(list, R.id.userImageView) != null);

        firstShown(list, R.id.userImageView).performClick();

        Intent journey = shadowOf(comments).getNextStartedActivity();
        assertEquals(JourneyActivity.class.getName(), journey.getComponent().getClassName());
        // The extra is read as a long, defaulting to 0 if missing.
        assertEquals(lyra.id, journey.getLongExtra("user_id", 0));
    }

    @Test
    public void tappingAPhotoInAListOpensThatUsersJourney() throws Exception {
        Store.User vega = createUser("vega@example.com", "secret12", "Vega");
        nova = createUser("nova@example.com", "secret12", "Nova");
        callAs(vega, "POST", "/supports", "to_user_id=" + nova.id);
        signIn("nova@example.com", "secret12");
        MainActivity main = openMain();
        main.findViewById(R.id.supportersLayout).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("ALLIANCES") != null
                && firstShown(main.getSupportFragmentManager().findFragmentByTag("ALLIANCES").getView(), R.id.userImageView) != null);

        firstShown(main.getSupportFragmentManager().findFragmentByTag("ALLIANCES").getView(), R.id.userImageView).performClick();

        Intent journey = shadowOf(main).getNextStartedActivity();
        assertEquals(JourneyActivity.class.getName(), journey.getComponent().getClassName());
        assertEquals(vega.id, journey.getLongExtra("user_id", 0));
    }

    /** The first view with the id that shows on the screen. */
    private static View firstShown(View root, int id) {
        // Pre-order depth-first search; a view matches only if its id matches and isShown is true,
        // which needs it and every ancestor visible and attached.
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = firstShown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        // null when no shown view has the id, which the waits above treat as not there yet.
        return null;
    }

    @Test
    public void aJourneyListsTheUsersStoriesPagedByLastId() throws Exception {
        Store.User vega = createUser("vega@example.com", "secret12", "Vega");
        // Sixteen stories by vega, plus one by nova that must not appear in vega's journey.
        for (int i = 1; i <= 16; i++) {
            postStory(vega, "Vega's light " + i);
        }
        nova = createUser("nova@example.com", "secret12", "Nova");
        postStory(nova, "Nova's light");
        signIn("nova@example.com", "secret12");
        Bundle extras = new Bundle();
        extras.putLong("user_id", vega.id);
        JourneyActivity journey = Robolectric.buildActivity(JourneyActivity.class,
                AppIntentFactory.get(AppIntentFactory.Keys.JOURNEY, extras)).setup().get();
        AppEndlessFragment<?, ?, ?>[] fragment = new AppEndlessFragment<?, ?, ?>[1];
        // The one-slot array lets the lambda keep the fragment it found, since a captured local
        // cannot be assigned. The first page is expected to hold 15 of the 16 stories.
        waitFor(() -> (fragment[0] = (AppEndlessFragment<?, ?, ?>) journey.getSupportFragmentManager().findFragmentByTag("fragment")) != null
                && fragment[0].getEndlessAdapter() != null && fragment[0].getEndlessAdapter().getItems().size() == 15);
        // Item 0 is the newest story, number 16.
        assertEquals("Vega's light 16", ((Story) fragment[0].getEndlessAdapter().getItem(0)).getContent());

        ListView list = (ListView) fragment[0].getEndlessView().getRefreshableView();
        // Scrolling to the end is expected to load the next page after the last id shown, adding
        // the 16th item, story 1.
        scrollToEnd(list);
        waitFor(() -> fragment[0].getEndlessAdapter().getItems().size() == 16);
        assertEquals("Vega's light 1", ((Story) fragment[0].getEndlessAdapter().getItem(15)).getContent());
    }

    @Test
    public void myPhotoInTheDrawerOpensMyJourney() throws Exception {
        MainActivity main = signInAndOpenMain();
        // The story is posted after main opened, so the journey must fetch it when it opens.
        postStory(nova, "Nova's light");

        main.findViewById(R.id.userImageView).performClick();
        waitFor(() -> main.getMenu() == MenuFactory.Menu.JOURNEY && fragment(main, "JOURNEY").getEndlessAdapter() != null
                && fragment(main, "JOURNEY").getEndlessAdapter().getItems().size() == 1);
        assertEquals(App.getContext().getString(R.string.title_journey), title(main));
        assertEquals("Nova's light", ((Story) fragment(main, "JOURNEY").getEndlessAdapter().getItem(0)).getContent());
    }

    @Test
    public void informationOpensFromTheDrawerWithTheVersion() throws Exception {
        MainActivity main = signInAndOpenMain();

        main.findViewById(R.id.menuInformation).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("INFORMATION") != null
                && main.getSupportFragmentManager().findFragmentByTag("INFORMATION").isResumed());

        assertEquals(App.getContext().getString(R.string.title_information), title(main));
        // The version name comes from App for the package, and the screen must show it after
        // "Version ".
        String version = App.getVersionName(main.getPackageName());
        assertNotNull(version);
        assertEquals("Version " + version, text(main, R.id.versionTextView));
    }
}
