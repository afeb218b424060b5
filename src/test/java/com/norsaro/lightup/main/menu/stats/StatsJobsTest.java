/*
 * Robolectric tests drive the stats screen, its badge, mission and change tabs, the weekly and
 * all-time leaderboards and The World screen against the server's store, then read the views those
 * screens bind. Each test seeds the store with users, lights, stories, supports or donations,
 * either directly or through callAs. It then signs in through signInAsMe, opens a screen and waits
 * on a condition before asserting. Small helpers find resumed fragments by class or tag, switch
 * tabs, and unwrap HeaderViewListAdapter so counts and row positions refer to data items only.
 * Blocks synchronized on server.store wrap lifecycle steps such as finishing, stopping or
 * recreating a screen, so its answers arrive only after those steps.
 */
package com.norsaro.lightup.main.menu.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norsaro.lightup.AppTestCase;
import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.main.MainActivity;
import com.norsaro.lightup.main.menu.MenuFactory;
import com.norsaro.lightup.main.menu.exchange.ExchangeDetailActivity;
import com.norsaro.lightup.main.menu.leaderboard.AllTimeGlobalFragment;
import com.norsaro.lightup.main.menu.leaderboard.WeeklyAlliancesFragment;
import com.norsaro.lightup.main.menu.stats.sub.StatsBadgesFragment;
import com.norsaro.lightup.main.menu.stats.sub.StatsChangesFragment;
import com.norsaro.lightup.main.menu.stats.sub.StatsMissionFragment;
import com.norsaro.lightup.model.Donation;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.model.UserDonation;
import com.norsaro.lightup.net.ResponseDataManager;
import com.norsaro.lightup.stub.Store;
import com.norsaro.lightup.util.AnimationUtil;
import com.norsaro.lightup.view.ProgressbarLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * A user's stats and its tabs, the weekly leaderboard and The World.
 */
public class StatsJobsTest extends AppTestCase {

    /**
     * The signed-in user. Only signInAsMe sets it, so a test calls that before passing it to
     * callAs or lights.
     */
    private Store.User me;

    /**
     * Creates the user first and then signs in, in that order.
     */
    private void signInAsMe() throws Exception {
        me = person("Mia", "Moon", "Miahero");
        signIn("miahero@example.com", "secret12");
    }

    /** Lights other people gave the user's stories this week. */
    private static void lights(Store.User to, int count) {
        // Each light takes a fresh id from the store's counter and a creation time of now, so it
        // falls in the current week. Giver and story are fixed at 1. For example, lights(ann, 15)
        // adds fifteen entries to server.store.lights.
        for (int i = 0; i < count; i++) {
            Store.Light light = new Store.Light();
            light.id = server.store.nextId++;
            light.giverId = 1;
            light.receiverId = to.id;
            light.storyId = 1;
            light.created = Store.now();
            server.store.lights.add(light);
        }
    }

    /**
     * Launches StatsActivity with the user's id as the "user_id" extra and returns its resumed
     * StatsFragment. The one-element array lets the lambda hand its find out, since captured
     * locals must be effectively final.
     */
    private StatsFragment openStats(Store.User user) throws Exception {
        Bundle args = new Bundle();
        args.putLong("user_id", user.id);
        Activity activity = Robolectric.buildActivity(StatsActivity.class, AppIntentFactory.get(AppIntentFactory.Keys.STATS, args)).setup().get();
        StatsActivity stats = (StatsActivity) activity;
        final StatsFragment[] fragment = new StatsFragment[1];
        waitFor(() -> {
            // The null check covers a manager that has no fragment list yet. The loop keeps the
            // last resumed StatsFragment, and the lambda returns true once one is found.
            if (stats.getSupportFragmentManager().getFragments() != null) {
                for (Fragment f : stats.getSupportFragmentManager().getFragments()) {
                    if (f instanceof StatsFragment && f.isResumed()) {
                        fragment[0] = (StatsFragment) f;
                    }
                }
            }
            return fragment[0] != null;
        });
        return fragment[0];
    }

    /**
     * The unchecked cast to T holds, because only objects that pass clz.isInstance are stored.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T child(Fragment parent, Class<T> clz) throws Exception {
        // Runs the same search as openStats, but over the parent's child fragments, which is where
        // tab pages and leaderboard pages live.
        final Object[] found = new Object[1];
        waitFor(() -> {
            if (parent.getChildFragmentManager().getFragments() != null) {
                for (Fragment f : parent.getChildFragmentManager().getFragments()) {
                    if (clz.isInstance(f) && f.isResumed()) {
                        found[0] = f;
                    }
                }
            }
            return found[0] != null;
        });
        return (T) found[0];
    }

    /**
     * Switches the fragment's TabHost. These tests use index 1 for badges, 2 for missions and 3
     * for changes.
     */
    private static void tab(Fragment tabs, int index) {
        ((TabHost) tabs.getView().findViewById(android.R.id.tabhost)).setCurrentTab(index);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The list or grid inside a pull-to-refresh view of the fragment. */
    private static AdapterView<?> list(Fragment fragment, int id) {
        // The pull-to-refresh view wraps the real AdapterView. getRefreshableView returns that
        // inner view, so adapter calls and item clicks reach the list itself.
        return (AdapterView<?>) ((PullToRefreshAdapterViewBase<?>) fragment.getView().findViewById(id)).getRefreshableView();
    }

    /**
     * A ListView with headers or footers wraps its adapter in HeaderViewListAdapter, and that
     * wrapper's count includes them. Unwrapping gives, for example, 15 ranks rather than 15 plus
     * the header rows.
     */
    private static int count(AdapterView<?> list) {
        return list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() : list.getAdapter().getCount();
    }

    /**
     * Rows come from the unwrapped adapter, so position 0 is the first item and not a header. A
     * null convertView makes a fresh view on every call.
     */
    private static View row(AdapterView<?> list, int position) {
        android.widget.Adapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        return adapter.getView(position, null, list);
    }

    @Test
    public void statsShowTheUserAndTheCountsFromTheServer() throws Exception {
        // Joda's default zone is process-wide. It is saved here and restored in finally so that
        // other tests' date math is unaffected.
        DateTimeZone zone = DateTimeZone.getDefault();
        DateTimeZone.setDefault(DateTimeZone.UTC);
        try {
            Store.User ann = person("Ann", "Lee", "Annhero");
            Store.User bob = person("Bob", "Kim", "Bobhero");
            signInAsMe();
            callAs(ann, "PUT", "/users/" + ann.id + "/gender", "gender=FEMALE");
            callAs(ann, "PUT", "/users/" + ann.id + "/base-location", "base_location_id=2");
            callAs(ann, "PUT", "/users/" + ann.id + "/statement", "statement=Light+every+day");
            callAs(ann, "POST", "/stories", "content=Today+was+good&mission_id=1");
            callAs(ann, "POST", "/stories", "content=Hello");
            callAs(ann, "POST", "/supports", "to_user_id=" + bob.id);
            callAs(me, "POST", "/supports", "to_user_id=" + ann.id);
            callAs(bob, "POST", "/supports", "to_user_id=" + ann.id);
            lights(ann, 15);
            lights(bob, 20);
            // Store times are in seconds. Joining 3 * 86400 seconds before now is expected to show
            // as "+4".
            ann.created = Store.now() - 3 * 86400;

            StatsFragment stats = openStats(ann);
            View screen = stats.getView();
            // The wait ends only once the container is shown and the lights count reads "25", so
            // the assertions below read a bound screen.
            waitFor(() -> screen.findViewById(R.id.container).getVisibility() == View.VISIBLE
                    && "25".equals(text(screen, R.id.lightsTextView)));

            assertEquals("Ann  Lee", text(screen, R.id.nameTextView));
            assertEquals("Annhero", text(screen, R.id.heroTextView));
            assertEquals("(F)", text(screen, R.id.genderTextView));
            assertEquals("GLOW DARK_GRAY", text(screen, R.id.levelNameTextView));
            assertEquals("New York", text(screen, R.id.locationTextView));
            assertEquals("Light every day", text(screen, R.id.statementTextView));
            assertEquals("67", text(screen, R.id.rankTextView));
            assertEquals("15", text(screen, R.id.lightsCountTextView));
            assertEquals("+4", text(screen, R.id.daysTextView));
            // Supporters are me and Bob, who both post a support to Ann. Supporting is Ann's one
            // support of Bob. Of Ann's two stories, one carries a mission_id.
            assertEquals("2", text(screen, R.id.supportersTextView));
            assertEquals("1", text(screen, R.id.supportingTextView));
            assertEquals("2", text(screen, R.id.storyCountTextView));
            assertEquals("1", text(screen, R.id.missionCountTextView));
            assertEquals("1", text(screen, R.id.badgeCountTextView));

            // Tapping the photo must start UserImageActivity. The activity follow returns is
            // checked for its class and for not finishing.
            screen.findViewById(R.id.userImageView).performClick();
            Activity photo = follow(stats.getActivity());
            assertEquals(UserImageActivity.class, photo.getClass());
            assertFalse(photo.isFinishing());
        } finally {
            DateTimeZone.setDefault(zone);
        }
    }

    @Test
    public void daysSinceJoiningCountInTheDevicesZone() throws Exception {
        DateTimeZone zone = DateTimeZone.getDefault();
        DateTimeZone.setDefault(DateTimeZone.forID("Asia/Seoul"));
        try {
            Store.User ann = person("Ann", "Lee", "Annhero");
            signInAsMe();
            // LocalDate.now uses the Seoul zone set above. Dividing the millis by 1000 gives the
            // seconds the store keeps.
            ann.created = LocalDate.now().minusDays(3).toDateTime(new LocalTime(19, 0)).getMillis() / 1000; // an evening 3 days ago

            View screen = openStats(ann).getView();
            waitFor(() -> "Annhero".equals(text(screen, R.id.heroTextView)));
            assertEquals("+4", text(screen, R.id.daysTextView));
        } finally {
            DateTimeZone.setDefault(zone);
        }
    }

    /** The progress overlay every screen shows while it loads, and the content's fade-in. */
    @Test
    public void theProgressOverlayFadesInAndOutAndContentFadesInWithoutVanishingFirst() throws Exception {
        // A bare Activity hosts a FrameLayout holding the content view with the overlay on top,
        // each 100 by 100.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        FrameLayout screen = new FrameLayout(activity);
        ProgressbarLayout progress = new ProgressbarLayout(activity);
        List<Integer> seen = new ArrayList<>();
        // This View records every setVisibility call, so the order of values can be checked and
        // not only the final one.
        View content = new View(activity) {
            @Override
            public void setVisibility(int visibility) {
                seen.add(visibility);
                super.setVisibility(visibility);
            }
        };
        screen.addView(content, 100, 100);
        screen.addView(progress, 100, 100);
        activity.setContentView(screen);
        // Starting hidden means showAnimation has to bring the overlay in from not shown.
        progress.hide();

        progress.showAnimation();
        // Idling the main looper runs posted work before visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.VISIBLE, activity.getWindow().getDecorView().getVisibility());
        progress.hideAnimation();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, progress.getVisibility());

        // showView is also given the overlay itself, as a ViewGroup, and must leave it visible.
        AnimationUtil.getInstance().showView((ViewGroup) progress);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, progress.getVisibility());

        // Clearing the log drops calls made while the views were added. The expected list of two
        // VISIBLE values shows the content is never set to GONE or INVISIBLE on its way in.
        seen.clear();
        AnimationUtil.getInstance().showView(content);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE), seen);
    }

    @Test
    public void statsShowWhenTheLevelPictureFails() throws Exception {
        Store.Image broken = new Store.Image(); // the level's picture has no bytes: its download fails (500)
        broken.id = server.store.nextId++;
        server.store.images.add(broken);
        // Every level's stats picture points at this one image, so any level the screen shows
        // meets the failing download. The test passes once the container is shown anyway.
        server.store.levels.forEach(level -> level.statsImageId = broken.id);
        Store.User ann = person("Ann", "Lee", "Annhero");
        signInAsMe();
        View screen = openStats(ann).getView();
        waitFor(() -> screen.findViewById(R.id.container) != null
                && screen.findViewById(R.id.container).getVisibility() == View.VISIBLE);
    }

    @Test
    public void statsLeftOrTurnedBeforeTheUserArrivesShowOnceWithoutACrash() throws Exception {
        Store.User ann = person("Ann", "Lee", "Annhero");
        signInAsMe();
        Bundle args = new Bundle();
        args.putLong("user_id", ann.id);
        Intent intent = AppIntentFactory.get(AppIntentFactory.Keys.STATS, args);
        ActivityController<StatsActivity> controller;
        synchronized (server.store) { // the server holds the user until the screen has been left with back
            ActivityController<StatsActivity> left = Robolectric.buildActivity(StatsActivity.class, intent).setup();
            // The first screen is finished and torn down before its user arrives.
            left.get().finish();
            left.pause().stop().destroy();
        }
        waitForAnswers();
        synchronized (server.store) { // ... gone home
            controller = Robolectric.buildActivity(StatsActivity.class, intent).setup();
            // Calling saveInstanceState between pause and stop follows the order Android uses when
            // an app goes to the background.
            controller.pause().saveInstanceState(new Bundle()).stop();
        }
        waitForAnswers();
        // Restarting after the answers have come in must bind exactly one StatsFragment.
        controller.start().resume();
        waitFor(() -> statsFragments(controller.get()) == 1);
        synchronized (server.store) { // ... turned
            // recreate stands for a rotation. After settling the count must still be one, so a
            // restored fragment and a newly added one must not both stay attached.
            controller.recreate();
        }
        waitForAnswers();
        settle(300);
        assertEquals(1, statsFragments(controller.get()));
    }

    /**
     * Counts added StatsFragments, not only resumed ones, so a duplicate attached during
     * recreation would raise the count.
     */
    private static int statsFragments(StatsActivity activity) {
        int count = 0;
        if (activity.getSupportFragmentManager().getFragments() != null) {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                count += f instanceof StatsFragment && f.isAdded() ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void badgesTabShowsTheBadgesTheUserEarned() throws Exception {
        Store.User ann = person("Ann", "Lee", "Annhero");
        signInAsMe();
        // Three stories on mission 1. The grid then holds two badges, with silver listed before
        // bronze.
        for (int i = 0; i < 3; i++) {
            callAs(ann, "POST", "/stories", "content=Good+day&mission_id=1");
        }
        StatsFragment stats = openStats(ann);
        tab(stats, 1);
        AdapterView<?> grid = list(child(stats, StatsBadgesFragment.class), R.id.gridView);

        waitFor(() -> count(grid) == 2);
        assertEquals("DAILY LIGHT SILVER", text(row(grid, 0), R.id.badgeTextView));
        assertEquals("DAILY LIGHT BRONZE", text(row(grid, 1), R.id.badgeTextView));
    }

    @Test
    public void missionsTabShowsTheMissionsWithTheRewardsReached() throws Exception {
        Store.User ann = person("Ann", "Lee", "Annhero");
        signInAsMe();
        for (int i = 0; i < 3; i++) {
            callAs(ann, "POST", "/stories", "content=Good+day&mission_id=1");
        }
        StatsFragment stats = openStats(ann);
        tab(stats, 2);
        AdapterView<?> list = list(child(stats, StatsMissionFragment.class), R.id.listView);

        waitFor(() -> count(list) == 1);
        View row = row(list, 0);
        assertEquals("DAILY LIGHT", text(row, R.id.missionTitleTextView));
        // The mission row has three reward image slots. With three stories, the first two get a
        // drawable and the third stays empty.
        assertEquals(3, ((ViewGroup) row.findViewById(R.id.missionLayout)).getChildCount());
        waitFor(() -> { // a new bind of the row makes new reward images: read the row as it is now
            ViewGroup rewards = (ViewGroup) row(list, 0).findViewById(R.id.missionLayout);
            return ((ImageView) rewards.getChildAt(0)).getDrawable() != null && ((ImageView) rewards.getChildAt(1)).getDrawable() != null;
        });
        assertNull(((ImageView) ((ViewGroup) row(list, 0).findViewById(R.id.missionLayout)).getChildAt(2)).getDrawable());
    }

    @Test
    public void changesTabShowsTheDonationsAndOpensTheirCause() throws Exception {
        Store.User ann = person("Ann", "Lee", "Annhero");
        signInAsMe();
        // Ten lights are given before Ann exchanges donation 1.
        lights(ann, 10);
        callAs(ann, "POST", "/donations/1/exchange", null);
        StatsFragment stats = openStats(ann);
        tab(stats, 3);
        waitFor(() -> count(list(child(stats, StatsChangesFragment.class), R.id.listView)) == 1);
        AdapterView<?> list = list(child(stats, StatsChangesFragment.class), R.id.listView);
        View row = row(list, 0);
        assertEquals("Thank you for your lights. A family drinks clean water this week.", text(row, R.id.changesTextView));

        // performItemClick runs the list's click listener. Robolectric's shadow records the
        // started intent instead of launching it.
        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(stats.getActivity()).getNextStartedActivity();
        assertEquals(ExchangeDetailActivity.class.getName(), next.getComponent().getClassName());
        // The donation travels as a Parcelable extra under "donation".
        Donation donation = next.getExtras().getParcelable("donation");
        assertEquals("Clean water", donation.getTitle());
    }

    @Test
    public void changesTabShowsTheMessageOfADonationWithoutPhotos() throws Exception {
        Store.User ann = person("Ann", "Lee", "Annhero");
        signInAsMe();
        // Forty lights cover two exchanges. Donation 1 loses its images, so its row must show no
        // picture.
        lights(ann, 40);
        server.store.donation(1).imageIds.clear();
        callAs(ann, "POST", "/donations/1/exchange", null);
        callAs(ann, "POST", "/donations/2/exchange", null);
        StatsFragment stats = openStats(ann);
        tab(stats, 3);
        waitFor(() -> count(list(child(stats, StatsChangesFragment.class), R.id.listView)) == 2);
        AdapterView<?> list = list(child(stats, StatsChangesFragment.class), R.id.listView);
        android.widget.Adapter adapter = list.getAdapter();
        // The adapter's order is not fixed here, so the clean-water index is read from the item.
        // If item 0 is donation 1, water is 0 and books is 1; otherwise it is the reverse.
        int water = ((UserDonation) adapter.getItem(0)).getDonation().getId() == 1 ? 0 : 1;
        waitFor(() -> { // the list's own books row has its picture: a second load of it now comes from memory, not racing the first
            for (int i = 0; i < list.getChildCount(); i++) {
                ImageView image = list.getChildAt(i).findViewById(R.id.changesImageView);
                if (image != null && image.getDrawable() != null) {
                    return true;
                }
            }
            return false;
        });
        // Made with a null convertView, so this view loads its own picture.
        View books = adapter.getView(1 - water, null, list);
        waitFor(() -> ((ImageView) books.findViewById(R.id.changesImageView)).getDrawable() != null);

        View row = adapter.getView(water, books, list); // the books row, recycled for the clean water row
        assertEquals("Thank you for your lights. A family drinks clean water this week.", text(row, R.id.changesTextView));
        // Rebinding a view that carried the books picture must leave the ImageView empty for a
        // donation without photos.
        assertNull(((ImageView) row.findViewById(R.id.changesImageView)).getDrawable());
    }

    /**
     * Signs in, opens the main screen and waits until it is on the feed menu. Tests then switch
     * menus by clicking.
     */
    private MainActivity openMain() throws Exception {
        signInAsMe();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppIntentFactory.get(AppIntentFactory.Keys.MAIN)).setup().get();
        waitFor(() -> main.getMenu() == MenuFactory.Menu.FEED);
        return main;
    }

    @Test
    public void weeklyLeaderboardShowsMyRankThenTheUsersByWeeklyLights() throws Exception {
        Store.User ann = person("Ann", "Lee", "Annhero");
        Store.User bob = person("Bob", "Kim", "Bobhero");
        person("Cal", "Lee", "Calhero");
        MainActivity main = openMain();
        // Me supporting Ann and Bob supporting me, with 3, 2 and 1 lights, give the three rows
        // waited for below; Cal is not among them.
        callAs(me, "POST", "/supports", "to_user_id=" + ann.id);
        callAs(bob, "POST", "/supports", "to_user_id=" + me.id);
        lights(ann, 3);
        lights(me, 2);
        lights(bob, 1);

        main.findViewById(R.id.menuLeaderBoard).performClick();
        WeeklyAlliancesFragment weekly = child(menu(main, "LEADER_BOARD"), WeeklyAlliancesFragment.class);
        waitFor(() -> weekly.getEndlessAdapter().getItems().size() == 3);
        ListView list = weekly.getEndlessView().getRefreshableView();
        waitFor(() -> header(list) != null);

        View header = header(list);
        // The header shows my own rank, #2 with 2 lights. Hero names appear uppercased.
        assertEquals("#2", text(header, R.id.indexTextView));
        assertEquals("2 Lights", text(header, R.id.lightUpsSizeTextView));
        assertEquals("MIAHERO", text(header, R.id.heroTextView));
        // Each row is flattened to "index hero lights", so the whole order is checked in one
        // assertion.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            View row = weekly.getEndlessAdapter().getView(i, null, list);
            rows.add(text(row, R.id.indexTextView) + " " + text(row, R.id.heroTextView) + " " + text(row, R.id.lightUpsSizeTextView));
        }
        assertEquals(Arrays.asList("#1 ANNHERO 3 Lights", "#2 MIAHERO 2 Lights", "#3 BOBHERO 1 Lights"), rows);
    }

    @Test
    public void allTimeRanksPageOnFromTheLastRank() throws Exception {
        for (int i = 0; i < 17; i++) {
            // Seventeen users get 20 - i lights, that is 20 down to 4. Their ranks therefore
            // follow creation order, and the signed-in user, with no lights, comes last as #18.
            lights(createUser("hero" + i + "@example.com", "secret12", "Hero" + i), 20 - i);
        }
        signInAsMe();
        AllTimeGlobalFragment ranks = allTimeGlobal(myArgs());
        PullToRefreshListView view = (PullToRefreshListView) ranks.getView().findViewById(R.id.listView);
        // The first page holds 15 rows.
        waitFor(() -> count(view.getRefreshableView()) == 15);

        scrollToEnd(view.getRefreshableView());
        // Pulling up past the end loads the next page, which carries on from rank 16 to #18.
        pullUp(view);
        waitFor(() -> count(view.getRefreshableView()) == 18);
        assertEquals("#1", text(row(view.getRefreshableView(), 0), R.id.indexTextView));
        assertEquals("#18", text(row(view.getRefreshableView(), 17), R.id.indexTextView));
    }

    @Test
    public void leaderboardAnswersComingAfterTheScreenIsLeftAreDropped() throws Exception {
        MainActivity main = openMain();
        synchronized (server.store) { // the server holds its answers until the screens are left
            main.findViewById(R.id.menuLeaderBoard).performClick();
            WeeklyAlliancesFragment weekly = child(menu(main, "LEADER_BOARD"), WeeklyAlliancesFragment.class);
            // Switching back to the feed removes the leaderboard while its request is outstanding.
            // executePendingTransactions applies the switch at once, so isAdded can be checked
            // inside the block.
            main.onMenuSelected(MenuFactory.Menu.FEED);
            main.getSupportFragmentManager().executePendingTransactions();
            assertFalse(weekly.isAdded());
        }
        // The answers that now arrive meet a detached fragment. Reaching the next step without an
        // exception is part of what is checked.
        waitForAnswers();

        AllTimeGlobalFragment ranks;
        Bundle args = myArgs();
        synchronized (server.store) {
            ranks = allTimeGlobal(args);
            // The all-time page is added and at once removed from its own host, through the same
            // fragment manager.
            ranks.getFragmentManager().beginTransaction().remove(ranks).commit();
            ranks.getFragmentManager().executePendingTransactions();
        }
        waitForAnswers();
        assertFalse(ranks.isAdded());
    }

    /**
     * Fetches my user as JSON and parses it into a User. The JSON is wrapped under a "data" key
     * for the parse call, and the User is parcelled under "user".
     */
    private Bundle myArgs() throws Exception {
        Bundle args = new Bundle();
        args.putParcelable("user", ResponseDataManager.dataToObject(
                new JSONObject().put("data", new JSONObject(callAs(me, "GET", "/users/" + me.id, null))), User.class));
        return args;
    }

    /** The all-time ranks, on a screen of their own. */
    private static AllTimeGlobalFragment allTimeGlobal(Bundle args) {
        // Hosts the fragment in a bare FragmentActivity's content frame.
        // executePendingTransactions runs the commit now, so getView is ready when this returns.
        AllTimeGlobalFragment fragment = new AllTimeGlobalFragment();
        fragment.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        return fragment;
    }

    /** A finger pulls the list up past its end and lets go. */
    private static void pullUp(View view) {
        // All five events share one down time, and their event times step by 10 ms.
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP};
        float[] ys = {y, y - 30, y - 40, y - 1000, y - 1000}; // past the slop, a little, then far past the footer
        for (int i = 0; i < actions.length; i++) {
            // Y falls from event to event, so the finger travels upward from the middle of the
            // view.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, actions[i], x, ys[i], 0));
        }
        // Idling runs the work posted by the release, such as the request for the next page.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Waits until a fragment with the tag exists, then looks it up again for the return value.
     */
    private static Fragment menu(MainActivity main, String tag) throws Exception {
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Returns the first header that holds an index text, which skips headers without one. It
     * returns null when the adapter has no headers or none of them match.
     */
    private static View header(ListView list) {
        if (list.getAdapter() instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
            for (int i = 0; i < adapter.getHeadersCount(); i++) {
                View view = adapter.getView(i, null, list);
                if (view.findViewById(R.id.indexTextView) != null) {
                    return view;
                }
            }
        }
        return null;
    }

    @Test
    public void theWorldShowsTheTotalAndFadesTheMaskToItsPercentage() throws Exception {
        Store.User ann = person("Ann", "Lee", "Annhero");
        // 1234 lights against a goal of 2000 is 0.617, the alpha the mask must reach at the end of
        // its fade. The total is shown with grouping as "1,234".
        lights(ann, 1234);
        server.store.settings.worldGoal = 2000;
        MainActivity main = openMain();

        main.findViewById(R.id.menuTheWorld).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("THE_WORLD") != null
                && "1,234".equals(text(main, R.id.totalTextView)));
        ImageView mask = (ImageView) main.findViewById(R.id.maskImageView);
        // Settling lets the fade begin, so the mask has an animation attached.
        settle(600);
        assertEquals(View.VISIBLE, mask.getVisibility());
        Animation fade = shadowOf(mask).getAnimations().get(0);

        // reset plus a start time of 0 lets getTransformation, at a time equal to the duration,
        // return the final frame without waiting in real time.
        fade.reset();
        fade.setStartTime(0);
        Transformation end = new Transformation();
        fade.getTransformation(fade.getDuration(), end);
        assertEquals(0.617f, end.getAlpha(), 0.0001f);
    }

    // a screen made anew while the total is on its way
    @Test
    public void theWorldLeavesNoSpinnerUpWhenTheScreenIsMadeAnew() throws Exception {
        signInAsMe();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, AppIntentFactory.get(AppIntentFactory.Keys.MAIN)).setup();
        waitFor(() -> main.get().getMenu() == MenuFactory.Menu.FEED);

        synchronized (server.store) { // the total answers to the screen made anew
            // The World is opened and the activity recreated while its total is still outstanding.
            main.get().findViewById(R.id.menuTheWorld).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            main.recreate();
        }
        waitForAnswers();
        settle(200);
        // No fragment tagged "dialog" may remain once the total reaches the recreated screen.
        assertNull(main.get().getSupportFragmentManager().findFragmentByTag("dialog")); // no spinner left up
    }

    /**
     * Overload of text that finds the view anywhere in the activity rather than inside one view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
