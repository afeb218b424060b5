/*
 * Drives the story feed and its follow-up screens under Robolectric. Before each test a writer and
 * a reader are created; content is posted through server calls, and then openFeed signs the reader
 * in and shows MainActivity. Rows are found by walking the view tree for StoryView instances whose
 * text starts with a given prefix. Each check is made on the screen and also on server.store,
 * whose rows the tests read and sometimes change directly. Results, parcels, dialogs and started
 * intents are handled by the helpers at the end instead of by real activity switches.
 */
package com.norsaro.lightup.view.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsaro.lightup.AppTestCase;
import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.main.MainActivity;
import com.norsaro.lightup.main.menu.comment.CommentActivity;
import com.norsaro.lightup.main.menu.content.ContentImageActivity;
import com.norsaro.lightup.main.menu.content.ContentImageFragment;
import com.norsaro.lightup.main.menu.content.ContentTextActivity;
import com.norsaro.lightup.main.menu.content.ContentTextFragment;
import com.norsaro.lightup.main.menu.journey.JourneyActivity;
import com.norsaro.lightup.main.menu.search.SearchActivity;
import com.norsaro.lightup.model.Comment;
import com.norsaro.lightup.stub.Store;
import com.norsaro.lightup.stub.StubServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What a story in the feed offers. Vega writes, Nova (signed in) reads. */
public class StoryJobsTest extends AppTestCase {

    /**
     * Rows from the server's store, made fresh for each test; their ids, sessions and fields are
     * read and changed directly.
     */
    private Store.User vega;
    private Store.User nova;

    @Before
    public void twoUsers() throws Exception {
        vega = createUser("vega@example.com", "secret12", "Vega");
        nova = createUser("nova@example.com", "secret12", "Nova");
    }

    @Test
    public void lightUpAStoryAndTakeItBack() throws Exception {
        Store.Story story = postStory(vega, "A story to light up");
        MainActivity main = openFeed();
        StoryView row = row(main, story.content);
        View light = row.findViewById(R.id.lightUpView);
        TextView count = (TextView) row.findViewById(R.id.lightUpsTextView);

        light.performClick();
        // Both the stored count and the label must change, because the click is answered
        // asynchronously and the label is rewritten only after the answer.
        waitFor(() -> server.store.storyLights(story.id) == 1 && count.getText().toString().equals("1 Light Ups"));
        assertTrue(light.isSelected());

        light.performClick();
        waitFor(() -> server.store.storyLights(story.id) == 0 && count.getText().toString().equals("0 Light Ups"));
        assertFalse(light.isSelected());

        // Changing the store row directly makes the next light call fail on the server without
        // going through the app.
        story.deleted = true; // the server now answers 404
        light.performClick();
        // The light turns selected at once on the tap, before any answer, and is turned back once
        // the error arrives; the count must stay "0 Light Ups".
        assertTrue(light.isSelected());
        waitFor(() -> !light.isSelected());
        assertEquals("0 Light Ups", count.getText().toString());
    }

    // rows are reused as the feed scrolls
    @Test
    public void aReusedRowShowsNoEarlierLocationForAUserWithoutOne() throws Exception {
        // This story is posted first; the reuse step below expects it one position after the New
        // York story.
        postStory(nova, "From nowhere");
        vega.baseLocationId = 2;
        postStory(vega, "From New York");
        MainActivity main = openFeed();
        View row = row(main, "From New York");
        assertEquals("New York", ((TextView) row.findViewById(R.id.locationTextView)).getText().toString());
        // The climb stops at the list's direct child, because getPositionForView and convertView
        // work on list items, not the inner StoryView.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();

        // Passing the New York row as convertView is how ListView recycles. The reused row must
        // clear the location, since its writer has none, so a leftover "New York" fails the
        // empty-string check.
        View reused = list.getAdapter().getView(list.getPositionForView(row) + 1, row, list);
        assertTrue(((TextView) reused.findViewById(R.id.contentTextView)).getText().toString().startsWith("From nowhere"));
        assertEquals("", ((TextView) reused.findViewById(R.id.locationTextView)).getText().toString());
    }

    @Test
    public void detailShowsTheWholeTextAndTheMostLitCommentsAndUpdatesTheFeedRow() throws Exception {
        // "Long story." is 11 characters and each append adds 16; 18 appends give 299, so 19 run,
        // giving 315 characters. The feed row must show fewer, and the detail all of them.
        StringBuilder text = new StringBuilder("Long story.");
        while (text.length() < 300) {
            text.append(" And it goes on.");
        }
        Store.Story story = postStory(vega, text.toString());
        comment(vega, story, "Nobody lit this one");
        int best = comment(vega, story, "Everybody lit this one");
        // Only the second comment gets a light, so a detail that shows one comment group must be
        // showing that one.
        callAs(nova, "POST", "/comments/" + best + "/lights", "");
        MainActivity main = openFeed();
        StoryView row = row(main, "Long story.");
        assertTrue(((TextView) row.findViewById(R.id.contentTextView)).getText().length() < text.length());

        row.findViewById(R.id.contentTextView).performClick();
        ContentTextActivity detail = (ContentTextActivity) follow(main);
        ExpandableListView comments = (ExpandableListView) detail.findViewById(R.id.commentListView);
        waitFor(() -> comments.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("Everybody lit this one", ((Comment) comments.getExpandableListAdapter().getGroup(0)).getContent());
        // The first StoryView in the detail's window is its header, which is expected to carry the
        // full text.
        StoryView header = storyViews(detail.getWindow().getDecorView()).get(0);
        assertEquals(text.toString(), ((TextView) header.findViewById(R.id.contentTextView)).getText().toString());

        header.findViewById(R.id.lightUpView).performClick();
        waitForAnswers();
        assertEquals(1, server.store.storyLights(story.id));
        detail.onBackPressed();
        // Without delivering the result, the feed row would never learn of the light given in the
        // detail.
        returnResult(detail, main);
        waitFor(() -> ((TextView) row(main, "Long story.").findViewById(R.id.lightUpsTextView)).getText().toString().equals("1 Light Ups"));
        assertTrue(row(main, "Long story.").findViewById(R.id.lightUpView).isSelected());
    }

    @Test
    public void imagesOpenFullScreenAtTheTappedOneWithLightAndCommentButtons() throws Exception {
        int first = uploadImage(vega), second = uploadImage(vega);
        callAs(vega, "POST", "/stories", "content=Two+pictures&image_ids=" + first + "," + second);
        MainActivity main = openFeed();
        StoryView row = row(main, "Two pictures");

        // The child with id 1 in the pager container is the second image, so the image screen must
        // open at item 1, not 0.
        row.findViewById(R.id.pagerContainer).findViewById(1).performClick();
        ContentImageActivity images = (ContentImageActivity) follow(main);
        assertEquals(1, ((ViewPager) images.findViewById(R.id.pager)).getCurrentItem());
        View light = images.findViewById(R.id.lightUpsButton);
        // The visibility helper also checks ancestors, because a VISIBLE button inside a hidden
        // parent is not shown.
        assertEquals(View.VISIBLE, visibility(light));
        assertEquals(View.VISIBLE, visibility(images.findViewById(R.id.commentButton)));

        light.performClick();
        waitFor(() -> ((TextView) images.findViewById(R.id.lightsUpsTextView)).getText().toString().equals("1 Light Ups"));
        assertEquals(1, server.store.storyLights(server.store.liveStories().get(0).id));
        assertTrue(light.isSelected());

        images.findViewById(R.id.commentButton).performClick();
        // Only the intent is checked; CommentActivity is not started.
        assertEquals(CommentActivity.class.getName(), shadowOf(images).getNextStartedActivity().getComponent().getClassName());
    }

    // the phone turns while the detail waits for its comments, and while the images show
    @Test
    public void detailAndImagesShowOnceAfterTheScreenTurns() throws Exception {
        int image = uploadImage(vega);
        callAs(vega, "POST", "/stories", "content=A+picture&image_ids=" + image);
        MainActivity main = openFeed();
        StoryView row = row(main, "A picture");

        row.findViewById(R.id.contentTextView).performClick();
        ActivityController<ContentTextActivity> detail;
        // Setup and recreate both run while the store's lock is held, so the rebuilt activity is
        // the one that must receive the comments.
        synchronized (server.store) { // the comments answer after the turn
            detail = Robolectric.buildActivity(ContentTextActivity.class, shadowOf(main).getNextStartedActivity()).setup();
            detail.recreate();
        }
        waitForAnswers();
        settle(200);
        // Exactly one added fragment is expected; two would mean the fragment was added again on
        // top of the one restored after recreation.
        assertEquals(1, shown(detail.get(), ContentTextFragment.class));
        assertNull(detail.get().getSupportFragmentManager().findFragmentByTag("dialog")); // no spinner left up

        row.findViewById(R.id.pagerContainer).findViewById(0).performClick();
        ActivityController<ContentImageActivity> images = Robolectric.buildActivity(ContentImageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        images.recreate();
        assertEquals(1, shown(images.get(), ContentImageFragment.class));
    }

    @Test
    public void reportAStory() throws Exception {
        Store.Story story = postStory(vega, "Report me");
        MainActivity main = openFeed();

        List<String> items = openMore(row(main, "Report me"));
        // Items are matched by label through indexOf, so the menu order can change without
        // breaking the picks.
        assertEquals(2, items.size()); // not mine: no delete
        pick(items.indexOf("Report"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveButtonImageView).performClick();
        waitFor(() -> server.store.reports.size() == 1);
        assertEquals(story.id, server.store.reports.get(0).storyId);
        waitFor(() -> "The story was reported.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void deleteMyOwnStory() throws Exception {
        Store.Story story = postStory(nova, "Delete me");
        postStory(vega, "Keep me");
        MainActivity main = openFeed();

        List<String> items = openMore(row(main, "Delete me"));
        // Three items for one's own story: the two a reader gets, plus Delete.
        assertEquals(3, items.size());
        pick(items.indexOf("Delete"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveButtonImageView).performClick();
        waitFor(() -> row(main, "Delete me") == null);
        // The server marks the stored row deleted instead of removing it, so the same object can
        // be checked.
        assertTrue(story.deleted);
        assertEquals("The story was deleted.", ShadowToast.getTextOfLatestToast());
        assertTrue(row(main, "Keep me") != null);
    }

    @Test
    public void shareAStoryToFacebookAndTwitter() throws Exception {
        Store.Story story = postStory(vega, "Share me");
        // The reader's Facebook and Twitter accounts are linked before the feed opens; the next
        // test shares without them and expects a toast and no stored share.
        callAs(nova, "POST", "/me/facebook", "access_token=nova-fb-token&expire_date=4102444800");
        callAs(nova, "POST", "/me/twitter", "access_token=nova-tw-token&access_token_secret=nova-tw-secret");
        MainActivity main = openFeed();

        share(row(main, "Share me"), 0);
        waitFor(() -> server.store.shares.size() == 1);
        assertEquals("facebook", server.store.shares.get(0).network);
        assertEquals(story.id, server.store.shares.get(0).storyId);
        waitFor(() -> "The story was shared.".equals(ShadowToast.getTextOfLatestToast()));

        share(row(main, "Share me"), 1);
        waitFor(() -> server.store.shares.size() == 2);
        assertEquals("twitter", server.store.shares.get(1).network);
    }

    @Test
    public void shareToFacebookWithoutALinkedAccountSaysSo() throws Exception {
        postStory(vega, "Share me");
        MainActivity main = openFeed();

        share(row(main, "Share me"), 0);
        waitFor(() -> "Your Facebook account is not connected.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.store.shares.isEmpty());
    }

    @Test
    public void linksInAStoryOpenTheJourneyTheHashtagSearchAndOutsideApps() throws Exception {
        // The content is URL-encoded because it holds spaces, @ and #. The tagged_user_ids value
        // lets the @Nova mention resolve to the reader's id.
        callAs(vega, "POST", "/stories", "content=" + URLEncoder.encode(
                "Thanks @Nova for #sunrise, see www.example.com or write vega@example.com", "UTF-8") + "&tagged_user_ids=" + nova.id);
        MainActivity main = openFeed();
        TextView text = (TextView) row(main, "Thanks").findViewById(R.id.contentTextView);

        Intent journey = click(main, text, "@Nova");
        assertEquals(JourneyActivity.class.getName(), journey.getComponent().getClassName());
        assertEquals(nova.id, journey.getLongExtra("user_id", 0));
        Intent search = click(main, text, "#sunrise");
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("sunrise", search.getStringExtra("hashtag"));
        Intent web = click(main, text, "www.example.com");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.example.com", web.getDataString());
        Intent mail = click(main, text, "vega@example.com");
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getDataString().endsWith("vega@example.com"));
    }

    // ---- helpers

    private MainActivity openFeed() throws Exception {
        // The feed counts as loaded once at least one StoryView is in the window; tests that need
        // a later row still look it up by text.
        signIn("nova@example.com", "secret12");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppIntentFactory.get(AppIntentFactory.Keys.MAIN)).setup().get();
        waitFor(() -> !storyViews(main.getWindow().getDecorView()).isEmpty());
        return main;
    }

    /** The feed row whose text starts so. */
    private static StoryView row(Activity activity, String text) {
        // The first match wins, so each test gives its stories prefixes no other story starts
        // with; null means no such row is shown.
        for (StoryView view : storyViews(activity.getWindow().getDecorView())) {
            if (((TextView) view.findViewById(R.id.contentTextView)).getText().toString().startsWith(text)) {
                return view;
            }
        }
        return null;
    }

    /**
     * A depth-first walk in child order. It does not look inside a StoryView, so the result holds
     * only the outermost story views.
     */
    private static List<StoryView> storyViews(View v) {
        List<StoryView> out = new ArrayList<>();
        if (v instanceof StoryView) {
            out.add((StoryView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(storyViews(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** How many of the screen's fragments are of the class. */
    private static int shown(FragmentActivity activity, Class<?> clz) {
        int count = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only added fragments count. A null entry would be skipped, because isInstance(null)
            // is false and && stops before isAdded is called.
            count += clz.isInstance(fragment) && fragment.isAdded() ? 1 : 0;
        }
        return count;
    }

    private static int visibility(View view) {
        // Walks from the view up through every View parent and returns the first visibility that
        // is not VISIBLE, for example an ancestor's GONE.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) {
                return v.getVisibility();
            }
        }
        return View.VISIBLE;
    }

    /** More, Share, then the network (0 Facebook, 1 Twitter). */
    private static void share(StoryView row, int network) {
        pick(openMore(row).indexOf("Share"));
        pick(network);
    }

    /** Taps the link over the word; returns the intent the activity started. */
    private static Intent click(Activity activity, TextView text, String word) {
        Spanned spanned = (Spanned) text.getText();
        // indexOf finds the first occurrence of the word. The assertion uses the word as its
        // message and fails unless exactly one URLSpan covers it.
        int at = spanned.toString().indexOf(word);
        URLSpan[] spans = spanned.getSpans(at, at + word.length(), URLSpan.class);
        assertEquals(word, 1, spans.length);
        // The span starts the activity from the text view's context, which the activity's shadow
        // then reports as its next started activity.
        spans[0].onClick(text);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The result the finished activity set, delivered to the one that started it, through a parcel as Android does. */
    private static void returnResult(Activity from, Activity to) {
        // The round trip through a Parcel makes every extra pass through parceling as on a device.
        // setDataPosition(0) rewinds before the read, and the parcel is recycled once the copy is
        // made.
        Parcel parcel = Parcel.obtain();
        shadowOf(from).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent data = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The detail's own starting intent is given as the request, so main receives the result as
        // if it had started the detail.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), data);
    }

    private static int comment(Store.User user, Store.Story story, String content) throws Exception {
        // Returns the new comment's "id" from the JSON answer, for later calls such as lighting
        // it.
        return new JSONObject(callAs(user, "POST", "/stories/" + story.id + "/comments",
                "content=" + URLEncoder.encode(content, "UTF-8"))).getInt("id");
    }

    /** An image the user uploads for a story (a seed picture), as the broadcast screen sends it. */
    private static int uploadImage(Store.User user) throws Exception {
        // The first stored image supplies the bytes and content type, so no file is needed. get()
        // throws NoSuchElementException if the user has no session in the store.
        Store.Image seed = server.store.images.get(0);
        Store.Session session = server.store.sessions.stream().filter(s -> s.userId == user.id).findFirst().get();
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/stories/images").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", StubServer.authorization(session.token, session.secretKey));
        // The boundary declared here must match the delimiters written below. Parts are separated
        // by CRLF, and the body closes with the boundary followed by "--".
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"image\"; filename=\"a.png\"\r\nContent-Type: "
                + seed.contentType + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(seed.bytes);
        body.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toByteArray());
        }
        // The status is checked first; for error statuses HttpURLConnection.getInputStream throws
        // instead of returning the body.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getInt("id");
        }
    }
}
