/*
 * Drives the notification screen and push handling end to end against the test server. Users,
 * stories, lights, supports and comments are made through server calls (callAs, postStory), which
 * leave notifications in the server's store; the real MainActivity is then built and its
 * notification tab opened. The helpers build on each other: openNotifications sets the main and
 * list fields that badge, pull, rows and tap read, so it must run first. The push tests go the
 * other way, checking what the app registers with the server and what a broadcast push makes it
 * show. Asynchronous answers are awaited with waitFor on a condition rather than fixed sleeps.
 */
package com.norsaro.lightup.main.menu.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.norsaro.lightup.AppTestCase;
import com.norsaro.lightup.R;
import com.norsaro.lightup.IntroActivity;
import com.norsaro.lightup.TutorialActivity;
import com.norsaro.lightup.app.App;
import com.norsaro.lightup.database.service.PreferencesService;
import com.norsaro.lightup.google.GoogleHelper;
import com.norsaro.lightup.google.gcm.GcmHelper;
import com.norsaro.lightup.google.gcm.GcmIntentService;
import com.norsaro.lightup.main.MainActivity;
import com.norsaro.lightup.main.menu.comment.CommentActivity;
import com.norsaro.lightup.main.menu.content.ContentTextActivity;
import com.norsaro.lightup.main.menu.journey.JourneyActivity;
import com.norsaro.lightup.main.menu.stats.StatsActivity;
import com.norsaro.lightup.net.volley.Header;
import com.norsaro.lightup.stub.Store;
import com.norsaro.lightup.view.BadgeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class NotificationJobsTest extends AppTestCase {

    /**
     * Both users are made fresh before each test; main and list stay null until openNotifications
     * sets them.
     */
    private Store.User me;
    private Store.User friend;
    private MainActivity main;
    private NotificationListFragment list;

    /**
     * Both accounts share one password, so either can sign in or act through callAs.
     */
    @Before
    public void meAndAFriend() throws Exception {
        me = createUser("me@example.com", "secret12", "Mehero");
        friend = createUser("friend@example.com", "secret12", "Friendhero");
    }

    /**
     * Each pass posts a new story as me and has friend light it once, so count stories get one
     * light each; titles run from "Story 0" to "Story count-1".
     */
    private void friendLightsMyStories(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            callAs(friend, "POST", "/stories/" + postStory(me, "Story " + i).id + "/lights", null);
        }
    }

    private Store.Comment friendComments(Store.Story story) throws Exception {
        // The server answers the comment POST with JSON; its id is read out and the store's record
        // returned, so callers can check server-side state.
        return server.store.comment(new JSONObject(callAs(friend, "POST", "/stories/" + story.id + "/comments", "content=Nice")).getInt("id"));
    }

    /**
     * Searches the siblings of the notification icon for the BadgeView and returns its text;
     * throws AssertionError rather than returning null when there is none.
     */
    private String badge() {
        ViewGroup frame = (ViewGroup) main.findViewById(R.id.notificationImageView).getParent();
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof BadgeView) {
                BadgeView badge = (BadgeView) frame.getChildAt(i);
                return badge.getText().toString();
            }
        }
        throw new AssertionError("no badge");
    }

    /** Signs in, opens Main and the bottom bar NOTIFICATION; waits for the first page. */
    private void openNotifications() throws Exception {
        signIn("me@example.com", "secret12");
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // The expected count is read from the store before the screen can mark anything read; five
        // unread notifications must show as "5".
        long unread = server.store.notifications.stream().filter(n -> !n.isRead).count();
        // The menu must exist before the badge is read, and the badge must match the store before
        // the tab is opened.
        waitFor(() -> main.getMenu() != null && String.valueOf(unread).equals(badge()));
        main.findViewById(R.id.notificationImageView).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("NOTIFICATION") != null);
        list = (NotificationListFragment) main.getSupportFragmentManager().findFragmentByTag("NOTIFICATION");
        // Waits for the endless adapter to exist and hold its first page before any test reads
        // rows.
        waitFor(() -> list.getEndlessAdapter() != null && list.getEndlessAdapter().getItems().size() > 0);
        // Drains every activity start recorded so far, so the first one tap reads afterwards is
        // the one the tapped row starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the feed's first-run tutorial
        }
    }

    /** Pulls the list down from its top and lets go, as a finger would. */
    private void pull() throws Exception {
        // The pull only engages from the top of the list; settle gives the scroll time to apply
        // before touching.
        rows().setSelection(0);
        settle(200);
        PullToRefreshListView view = list.getEndlessView();
        // All events share one timestamp; the moves step y through 40, 140, ..., 640, seven moves,
        // and the UP lands where the last move ended.
        long time = SystemClock.uptimeMillis();
        // Touches the horizontal centre so the gesture stays inside the view.
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 640; y += 100) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, 640, 0));
    }

    private ListView rows() {
        return list.getEndlessView().getRefreshableView();
    }

    /**
     * ListView positions count header views (here the pull-to-refresh header), so the data row
     * index is offset by getHeaderViewsCount while index itself is passed as the id.
     */
    private Intent tap(int index) throws Exception {
        rows().performItemClick(null, rows().getHeaderViewsCount() + index, index);
        // A lambda may not assign a local, so the started intent is captured through a one-element
        // array.
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void notificationsListNewestFirstPagedMarkedReadOnOpenAndByPull() throws Exception {
        // Sixteen lights plus one support exceed the first page of 15, so paging can be observed.
        friendLightsMyStories(16);
        callAs(friend, "POST", "/supports", "to_user_id=" + me.id);
        int all = server.store.notifications.size();
        openNotifications();
        // The support was made last, so newest-first puts it at position 0.
        assertEquals("Friendhero supports you", list.getEndlessAdapter().getItem(0).getMessage());
        assertEquals(15, list.getEndlessAdapter().getItems().size());
        // Opening the list alone must mark every stored notification read and drop the badge to
        // "0".
        waitFor(() -> server.store.notifications.stream().allMatch(n -> n.isRead) && "0".equals(badge()));

        // Selecting row 14, the last of the first page, reaches the list's end and loads the rest
        // until the adapter holds all notifications.
        rows().setSelection(14);
        waitFor(() -> list.getEndlessAdapter().getItems().size() == all);

        // A new comment arrives after everything was read; the pull reloads from page one, so the
        // adapter shrinks back to 15 with the comment on top.
        friendComments(server.store.stories.get(0));
        pull();
        waitFor(() -> list.getEndlessAdapter().getItems().size() == 15 && list.getEndlessAdapter().getItem(0).getMessage().contains("commented"));
        // After the pull every stored notification also has isReadByCell set, and the top row
        // reflects it.
        assertTrue(server.store.notifications.stream().allMatch(n -> n.isReadByCell));
        assertTrue(list.getEndlessAdapter().getItem(0).isReadByCell());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theListsBottomSpaceIsItsSizeOnADenseScreen() throws Exception {
        callAs(friend, "POST", "/supports", "to_user_id=" + me.id);
        openNotifications();
        List<Integer> footers = new ArrayList<>();
        // Walks only the last getFooterViewsCount adapter positions, where ListView puts its
        // footers.
        for (int i = rows().getAdapter().getCount() - rows().getFooterViewsCount(); i < rows().getAdapter().getCount(); i++) {
            View footer = rows().getAdapter().getView(i, null, rows());
            // An exact class match keeps plain View spacers and skips footer subclasses.
            if (footer.getClass() == View.class) {
                footers.add(footer.getLayoutParams().height);
            }
        }
        assertEquals(Arrays.asList(main.getResources().getDimensionPixelSize(R.dimen.listView_footer_margin)), footers);
    }

    @Test
    public void tappingANotificationOpensItsTargetAndMarksItRead() throws Exception {
        friendLightsMyStories(10);                                                  // story lit, then a level up
        callAs(me, "POST", "/donations/1/exchange", null);                          // a badge
        callAs(friend, "POST", "/supports", "to_user_id=" + me.id);                 // a supporter
        Store.Story story = server.store.story(server.store.stories.get(0).id);
        friendComments(story);                                                      // a comment on my story
        Store.Comment mine = server.store.comment(new JSONObject(callAs(me, "POST", "/stories/" + story.id + "/comments", "content=Thanks")).getInt("id"));
        callAs(friend, "POST", "/comments/" + mine.id + "/comments", "content=Welcome");  // a reply to my comment
        openNotifications();

        // Expected targets in newest-first order: the reply to my comment is row 0, the comment on
        // my story row 1, the support row 2, the badge row 3, the level up row 4 and the story
        // light row 5.
        Class<?>[] targets = {CommentActivity.class, CommentActivity.class, JourneyActivity.class, StatsActivity.class,
                StatsActivity.class, ContentTextActivity.class};
        NotificationHelper.Category[] categories = {NotificationHelper.Category.COMMENT, NotificationHelper.Category.STORY_COMMENT,
                NotificationHelper.Category.USER_JOURNEY, NotificationHelper.Category.USER_STATS_BADGE,
                NotificationHelper.Category.USER_STATS, NotificationHelper.Category.STORY};
        Intent[] opened = new Intent[targets.length];
        for (int i = 0; i < targets.length; i++) {
            int index = i;
            // The store record is found before the tap so the wait below can watch its
            // isReadByCell flag; its mobileUrl serves as the assertion message.
            Store.Notification row = server.store.notifications.stream()
                    .filter(n -> n.id == list.getEndlessAdapter().getItem(index).getId()).findFirst().get();
            opened[i] = tap(i);
            assertEquals(row.mobileUrl, targets[i].getName(), opened[i].getComponent().getClassName());
            assertEquals(row.mobileUrl, categories[i].ordinal(), opened[i].getIntExtra("notification_category", -1));
            waitFor(() -> row.isReadByCell);
            assertTrue(list.getEndlessAdapter().getItem(i).isReadByCell());
        }
        // The support row opens the friend's journey; the story row opens stories.get(9), the
        // tenth story, whose light was the newest.
        assertEquals(friend.id, opened[2].getLongExtra("user_id", 0));
        assertEquals(server.store.stories.get(9).id, opened[5].getLongExtra("story_id", 0));
    }

    // an unknown target
    @Test
    public void anUnknownTargetSaysNotFound() throws Exception {
        // The story is deleted after friend comments on it, so the notification points at nothing;
        // row 0 must toast the server's "Not Found" and start no activity.
        Store.Story story = postStory(me, "Soon gone");
        friendComments(story);
        callAs(me, "DELETE", "/stories/" + story.id, null);
        openNotifications();
        rows().performItemClick(null, rows().getHeaderViewsCount(), 0);
        waitFor(() -> "Not Found".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Launches the app as its icon does and waits until it starts the main screen. */
    private static void launch() throws Exception {
        // Each check settles 50 ms before looking for the intro's next screen; a first-run
        // tutorial is passed through its start button.
        android.app.Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        waitFor(() -> {
            settle(50);
            return shadowOf(intro).peekNextStartedActivity() != null;
        });
        android.app.Activity screen = follow(intro);
        if (screen instanceof TutorialActivity) {
            screen.findViewById(R.id.startButton).performClick();
            screen = follow(screen);
        }
        assertTrue(String.valueOf(screen), screen instanceof MainActivity);
    }

    /**
     * Counts registration log lines, so each registration adds one whether or not its id was sent
     * to the server.
     */
    private static long registrations() {
        return ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("Google - Device registered")).count();
    }

    @Test
    public void afterSigningInTheAppRegistersForPushAndSendsAnUnchangedIdOnce() throws Exception {
        signIn("me@example.com", "secret12");
        launch();
        waitFor(() -> registrations() == 1);
        // The id obtained again from GoogleCloudMessaging is taken as the one the app registered.
        String id = GoogleCloudMessaging.getInstance(App.getContext()).register(GoogleHelper.getSenderId());
        assertEquals(1, server.store.devices.size());
        assertEquals(id, server.store.devices.get(0).token);
        assertEquals(me.id, server.store.devices.get(0).userId);
        assertEquals(id, new PreferencesService().get(PreferencesService.Keys.REGISTER));

        server.store.devices.clear();
        launch();
        waitFor(() -> registrations() == 2);
        // Gives a resend time to reach the server before checking that none did.
        settle(300);
        assertTrue(server.store.devices.isEmpty());
    }

    @Test
    public void aPushFetchesItsNotificationAndShowsOneThatOpensItsTarget() throws Exception {
        signIn("me@example.com", "secret12");
        callAs(me, "POST", "/notifications/devices", "type=GCM&token=my-phone");
        callAs(friend, "POST", "/supports", "to_user_id=" + me.id);
        Store.Push push = server.store.pushOutbox.get(0);
        Header.getHeader().remove(Header.Names.AUTHORIZATION);   // the push wakes the app without a screen
        // Counts Volley dispatcher threads before the push, so an extra request queue started for
        // it would show up.
        long dispatchers = volleyDispatchers();

        Context context = App.getContext();
        // A GCM receive broadcast for this package carrying only the notification id, so the app
        // must fetch the content itself.
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(context.getPackageName())
                .putExtra("from", GoogleHelper.getSenderId()).putExtra("notification_id", String.valueOf(push.notificationId)));
        // Idling the main looper delivers the broadcast; the receiver's service start is only
        // recorded, so the test runs GcmIntentService itself.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf((Application) context).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).size() == 1);
        android.app.Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Friendhero supports you", shadowOf(shown).getContentText().toString());
        // The notification's PendingIntent keeps the intent it wraps, which names the screen a tap
        // opens.
        Intent target = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(JourneyActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(friend.id, target.getExtras().getLong("user_id"));
        assertTrue(volleyDispatchers() <= dispatchers); // fetched through the app's own request queue
    }

    /**
     * Each started Volley RequestQueue runs NetworkDispatcher threads, so a second queue raises
     * this count.
     */
    private static long volleyDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    @Test
    public void anIdTheServerDidNotTakeIsSentAgainOnTheNextRegistration() throws Exception {
        signIn("me@example.com", "secret12");
        server.setMaintenance(true, "Back at noon.");
        new GcmHelper().registerInBackground(App.getContext());
        waitFor(() -> registrations() == 1);
        // Lets the refused request answer before maintenance is switched off.
        waitForAnswers();
        server.setMaintenance(false, null);

        new GcmHelper().registerInBackground(App.getContext());
        waitFor(() -> registrations() == 2);
        waitForAnswers();
        assertEquals(1, server.store.devices.size());
    }
}
