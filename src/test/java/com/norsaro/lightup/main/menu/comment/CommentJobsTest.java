/*
 * Exercises the story comments screen end to end under Robolectric. Each test first builds users,
 * stories, comments and lights with requests sent as a chosen user. It then opens CommentActivity
 * with the story parsed from the server's JSON, drives taps and typing on its views, and checks
 * both the rows on screen and what the stub server's store recorded. The setup signs Nova in, so
 * actions taken on screen are Nova's, while Vega owns most stories. Replies, counts and popups
 * arrive asynchronously, so checks poll with waitFor or pause with settle instead of asserting at
 * once.
 */
package com.norsaro.lightup.main.menu.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsaro.lightup.AppTestCase;
import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.main.tag.HighlightSpan;
import com.norsaro.lightup.main.tag.TaggableEditText;
import com.norsaro.lightup.model.Comment;
import com.norsaro.lightup.model.Story;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.net.ResponseDataManager;
import com.norsaro.lightup.stub.Store;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A story's comments screen. Vega wrote the story, Nova (signed in) reads it. */
public class CommentJobsTest extends AppTestCase {

    /**
     * The story writer and the signed-in reader, recreated before every test.
     */
    private Store.User vega;
    private Store.User nova;

    /**
     * Both users exist before signing in, so each test starts with Nova as the acting user on
     * screen.
     */
    @Before
    public void twoUsersSignedInAsNova() throws Exception {
        vega = createUser("vega@example.com", "secret12", "Vega");
        nova = createUser("nova@example.com", "secret12", "Nova");
        signIn("nova@example.com", "secret12");
    }

    /**
     * Checks paging on a story with 16 top-level comments and two replies to the third one.
     */
    @Test
    public void commentsList15AtATimeNewestLastWithPreviousCommentsAndRepliesUnderTheirParent() throws Exception {
        Store.Story story = postStory(vega, "Many comments");
        List<String> expected = new ArrayList<>();
        for (int i = 1; i <= 16; i++) {
            comment(vega, story, "c" + i);
            expected.add("c" + i);
        }
        // Index 2 of the store is c3, the third comment posted by the loop above.
        int c3 = server.store.comments.get(2).id;
        callAs(nova, "POST", "/comments/" + c3 + "/comments", "content=r3");
        callAs(vega, "POST", "/comments/" + c3 + "/comments", "content=r3b");
        // Inserting at index 3 places the replies right after their parent: c1, c2, c3, r3, r3b,
        // c4 … c16, 18 items in all.
        expected.addAll(3, List.of("r3", "r3b"));

        // 17 rows are the 15 newest top-level comments (c2 to c16) plus the two replies under c3.
        // Only c1 is left for the header to load.
        CommentActivity activity = openComments(story, 17);
        ListView list = (ListView) activity.findViewById(R.id.commentListView);
        assertEquals(expected.subList(1, 18), contents(activity));
        assertEquals(1, list.getHeaderViewsCount());
        // In the header-wrapped adapter, position 0 is the header, 1 is c2 and 2 is c3, whose
        // child count shows its 2 replies.
        assertEquals(activity.getString(R.string.format_comments, 2),
                ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.commentChildCountTextView)).getText().toString());

        ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list).performClick();
        // Clicking the header loads the older comment, so the list grows from 17 to 18.
        waitFor(() -> contents(activity).size() == 18);
        assertEquals(expected, contents(activity));
        // With nothing older left, the header is removed.
        assertEquals(0, list.getHeaderViewsCount());
        assertEquals(c3, comments(activity).get(3).getParentId());
    }

    @Test
    public void writeACommentAndAReplyWithTags() throws Exception {
        Store.Story story = postStory(vega, "Say something");
        CommentActivity activity = openComments(story, 0);
        TaggableEditText edit = (TaggableEditText) activity.findViewById(R.id.commentEditText);

        // The partial "@Ve" opens the user list, and pickTag completes it to "@Vega".
        type(edit, "Hello @Ve");
        pickTag(edit, "Vega");
        type(edit, " hi");
        activity.findViewById(R.id.postView).performClick();
        waitFor(() -> contents(activity).size() == 1);
        Store.Comment top = server.store.comments.get(0);
        assertEquals("Hello @Vega hi", top.content);
        // The tag is stored server-side against the comment, not only as text.
        assertEquals(vega.id, tagOf(top).userId);
        // The box is cleared once the post succeeds.
        assertEquals("", edit.getText().toString());
        View row = row(activity, "Hello @Vega hi");
        // In "Hello @Vega hi", '@' is at index 6 and "@Vega" ends at 11, so the span range 6–11
        // covers exactly the tag.
        URLSpan[] link = ((Spanned) ((TextView) row.findViewById(R.id.contentTextView)).getText()).getSpans(6, 11, URLSpan.class);
        assertEquals("lightup://light-up.co/user/" + vega.id + "/", link[0].getURL()); // @hero in a comment

        // Tapping the child-count area makes the following post a reply to this comment.
        row.findViewById(R.id.childCountLayout).performClick();
        type(edit, "Right @No");
        pickTag(edit, "Nova");
        activity.findViewById(R.id.postView).performClick();
        waitFor(() -> contents(activity).size() == 2);
        Store.Comment reply = server.store.comments.get(1);
        assertEquals(top.id, reply.parentId);
        assertEquals(nova.id, tagOf(reply).userId);
        // The reply shows at index 1, directly under its parent.
        assertEquals("Right @Nova", contents(activity).get(1));
        assertEquals(1, comments(activity).get(0).getCommentsCount());

        // Going back hands the story, with its updated comment count, to the caller under "story".
        activity.onBackPressed();
        Story result = shadowOf(activity).getResultIntent().getParcelableExtra("story");
        assertEquals(2, result.getCommentCount());
    }

    @Test
    public void anEmptyCommentIsNotSent() throws Exception {
        Store.Story story = postStory(vega, "Say something");
        CommentActivity activity = openComments(story, 0);

        // Whitespace only, so the post must be refused.
        type((TaggableEditText) activity.findViewById(R.id.commentEditText), "   ");
        activity.findViewById(R.id.postView).performClick();
        // The pause gives a wrongly sent request time to reach the store before the check.
        settle(300);
        assertTrue(server.store.comments.isEmpty());
    }

    @Test
    public void lightUpAComment() throws Exception {
        Store.Story story = postStory(vega, "Light my comment");
        Store.Comment c = server.store.comment(comment(vega, story, "Light me"));
        CommentActivity activity = openComments(story, 1);
        View lightUps = row(activity, "Light me").findViewById(R.id.lightUpsLayout);

        lightUps.performClick();
        // The server count is checked first, then the label, which updates after the answer.
        waitFor(() -> server.store.commentLights(c.id) == 1);
        TextView count = (TextView) lightUps.findViewById(R.id.lightUpsTextView);
        waitFor(() -> count.getText().toString().equals("1 Light Ups"));
    }

    @Test
    public void lightingACommentAgainSaysItIsAlreadyLit() throws Exception {
        Store.Story story = postStory(vega, "Light my comment");
        Store.Comment c = server.store.comment(comment(vega, story, "Light me"));
        // Nova's light is placed directly, so the tap on screen is a second attempt.
        callAs(nova, "POST", "/comments/" + c.id + "/lights", "");
        CommentActivity activity = openComments(story, 1);

        row(activity, "Light me").findViewById(R.id.lightUpsLayout).performClick();
        assertEquals("You already lit up this comment.", ShadowToast.getTextOfLatestToast());
        // The pause lets any repeated request land before the count is checked again.
        settle(200);
        assertEquals(1, server.store.commentLights(c.id));
    }

    @Test
    public void reportAComment() throws Exception {
        Store.Story story = postStory(vega, "Report a comment");
        Store.Comment c = server.store.comment(comment(vega, story, "Report me"));
        CommentActivity activity = openComments(story, 1);

        // openMore returns the labels of the row's menu, and pick taps the item at the given
        // index.
        List<String> items = openMore(row(activity, "Report me"));
        pick(items.indexOf("REPORT"));
        waitFor(() -> server.store.reports.size() == 1);
        assertEquals(c.id, server.store.reports.get(0).commentId);
        waitFor(() -> "The comment was reported.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void deleteMyOwnComment() throws Exception {
        Store.Story story = postStory(vega, "Delete a comment");
        // A second comment remains, to show that only the chosen row goes away.
        comment(vega, story, "Keep me");
        Store.Comment mine = server.store.comment(comment(nova, story, "Delete me"));
        CommentActivity activity = openComments(story, 2);

        List<String> items = openMore(row(activity, "Delete me"));
        pick(items.indexOf("DELETE"));
        waitFor(() -> contents(activity).size() == 1);
        // The store marks the comment deleted rather than dropping it from the list, so the same
        // object can be checked.
        assertTrue(mine.deleted);
        assertEquals("Keep me", contents(activity).get(0));
        assertEquals("The comment was deleted.", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        Story result = shadowOf(activity).getResultIntent().getParcelableExtra("story");
        // Going back reports one comment left.
        assertEquals(1, result.getCommentCount());
    }

    @Test
    public void deleteIsOfferedOnlyOnMyCommentsOrOnMyStory() throws Exception {
        Store.Story hers = postStory(vega, "Her story");
        comment(vega, hers, "Her comment");
        comment(nova, hers, "My comment");
        CommentActivity activity = openComments(hers, 2);
        // On someone else's comment on someone else's story, only REPORT is offered.
        assertEquals(List.of("REPORT"), openMore(row(activity, "Her comment")));
        assertEquals(List.of("REPORT", "DELETE"), openMore(row(activity, "My comment")));

        Store.Story mine = postStory(nova, "My story");
        comment(vega, mine, "Her comment on mine");
        CommentActivity onMine = openComments(mine, 1);
        // On Nova's own story, DELETE is offered even for another user's comment.
        assertEquals(List.of("REPORT", "DELETE"), openMore(row(onMine, "Her comment on mine")));
    }

    @Test
    public void theUsersWhoLitUpTheStory() throws Exception {
        Store.Story story = postStory(vega, "Lit by two");
        createUser("lyra@example.com", "secret12", "Lyra");
        // Lyra's store user is looked up by email, as createUser's result is not kept.
        callAs(server.store.userByEmail("lyra@example.com"), "POST", "/stories/" + story.id + "/lights", "");
        callAs(nova, "POST", "/stories/" + story.id + "/lights", "");
        CommentActivity activity = openComments(story, 0);
        assertEquals("2 Light Ups", ((TextView) activity.findViewById(R.id.lightUpsCountTextView)).getText().toString());

        activity.findViewById(R.id.lightUpsLayout).performClick();
        // The light-ups list view exists only after the tap, so the wait checks for null before
        // reading its adapter.
        waitFor(() -> activity.findViewById(R.id.lightUpsListView) != null
                && ((ListView) activity.findViewById(R.id.lightUpsListView)).getAdapter().getCount() == 2);
        ListAdapter users = ((ListView) activity.findViewById(R.id.lightUpsListView)).getAdapter();
        // Lyra lit first and Nova second, and the list shows them in the reverse order.
        assertEquals("Nova", ((User) users.getItem(0)).getHeroName());
        assertEquals("Lyra", ((User) users.getItem(1)).getHeroName());

        activity.onBackPressed();
        // Back first closes the light-ups list and leaves the activity running.
        waitFor(() -> activity.findViewById(R.id.lightUpsListView) == null);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void typingAnAtShowsMatchingUsersAndPickingOneHighlightsIt() throws Exception {
        // Venus also matches "@Ve", while Nova and Vega's other rivals do not.
        createUser("venus@example.com", "secret12", "Venus");
        Store.Story story = postStory(vega, "Tag someone");
        CommentActivity activity = openComments(story, 0);
        TaggableEditText edit = (TaggableEditText) activity.findViewById(R.id.commentEditText);

        type(edit, "Thanks @Ve");
        waitFor(edit::isUserListVisible);
        ListAdapter users = popupList().getAdapter();
        List<String> heroes = new ArrayList<>();
        for (int i = 0; i < users.getCount(); i++) {
            heroes.add(((User) users.getItem(i)).getHeroName());
        }
        // Only users whose hero name starts with "Ve" are listed, Vega before Venus.
        assertEquals(List.of("Vega", "Venus"), heroes);

        pickTag(edit, "Vega");
        assertFalse(edit.isUserListVisible());
        assertEquals("Thanks @Vega", edit.getText().toString());
        HighlightSpan[] spans = edit.getText().getSpans(0, edit.length(), HighlightSpan.class);
        assertEquals(1, spans.length);
        // "Thanks @Vega" puts '@' at index 7, so the single highlight spans 7–12.
        assertEquals("@Vega", edit.getText().subSequence(edit.getText().getSpanStart(spans[0]), edit.getText().getSpanEnd(spans[0])).toString());
        assertEquals(1, edit.getTaggedUsers().size());
        assertEquals(vega.id, edit.getTaggedUsers().get(0).getId());
    }

    @Test
    public void aCommentThatCannotBeSentLeavesTheScreenUsable() throws Exception {
        Store.Story story = postStory(vega, "Soon gone");
        CommentActivity activity = openComments(story, 0);
        // The story is deleted after the screen has loaded it, so the post that follows fails on
        // the server.
        callAs(vega, "DELETE", "/stories/" + story.id, null); // the writer deletes the story meanwhile

        type((TaggableEditText) activity.findViewById(R.id.commentEditText), "Too late");
        activity.findViewById(R.id.postView).performClick();
        // After the answers and the main looper's queued work, no fragment under the tag "dialog"
        // may be left, or it would cover the screen.
        waitForAnswers();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    // replies are grouped under their parents, and the groups handed on once all are made
    @Test
    public void repliesAreGroupedUnderEveryParentBeforeTheGroupsAreHandedOn() throws Exception {
        // 40 comments with ids 101–140, each under a different parent 1–40, so 40 groups are
        // expected.
        List<Comment> data = new ArrayList<>();
        for (int parent = 1; parent <= 40; parent++) {
            data.add(ResponseDataManager.dataToObject(new JSONObject("{\"data\":{\"id\":" + (100 + parent) + ",\"parent_id\":" + parent + "}}"), Comment.class));
        }
        // A thread-safe list, so the callback can record from whatever thread runs it.
        List<Integer> groupsAtEnd = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The callback records how many groups exist at the moment it is called.
        CommentClickFactory.CommentHelper.create(data, list -> groupsAtEnd.add(CommentClickFactory.CommentHelper.getSparseArray().size()));
        waitFor(() -> CommentClickFactory.CommentHelper.getSparseArray().size() == 40);
        // The pause lets a late second callback show up before the single recorded value is
        // checked.
        settle(100);
        assertEquals(List.of(40), groupsAtEnd);
    }

    @Test
    public void leavingBeforeTheMatchingUsersCameShowsNoList() throws Exception {
        Store.Story story = postStory(vega, "Tag someone");
        CommentActivity activity = openComments(story, 0);
        TaggableEditText edit = (TaggableEditText) activity.findViewById(R.id.commentEditText);

        type(edit, "Thanks @Ve");
        // The screen is torn down while the user lookup for "@Ve" is still pending.
        screen.pause().stop().destroy();
        waitForAnswers();
        // The answer arriving after destruction must not open the popup.
        assertFalse(edit.isUserListVisible());
    }

    @Test
    public void aTagLinksOnlyItsUserAndNotTheLongerTagItBegins() throws Exception {
        Store.User nov = createUser("nov@example.com", "secret12", "Nov");
        Store.Story story = postStory(vega, "Two tags");
        // Vega posts with both tags sent explicitly, Nov's id first, bypassing the on-screen tag
        // picker.
        callAs(vega, "POST", "/stories/" + story.id + "/comments", "content=" + URLEncoder.encode("Hi @Nova and @Nov", "UTF-8")
                + "&tagged_user_ids=" + nov.id + "," + nova.id);
        CommentActivity activity = openComments(story, 1);

        Spanned text = (Spanned) ((TextView) row(activity, "Hi @Nova and @Nov").findViewById(R.id.contentTextView)).getText();
        List<String> links = new ArrayList<>();
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            links.add(text.getSpanStart(span) + "-" + text.getSpanEnd(span) + " " + span.getURL());
        }
        java.util.Collections.sort(links);
        // "@Nova" spans 3–8 and "@Nov" spans 13–17. The strings sort as text, so "13-17" comes
        // before "3-8". "@Nov" must not also link inside "@Nova".
        assertEquals(List.of("13-17 lightup://light-up.co/user/" + nov.id + "/", "3-8 lightup://light-up.co/user/" + nova.id + "/"), links);
    }

    // ---- helpers

    /** The last comments screen opened. */
    private ActivityController<CommentActivity> screen;

    /** The comments screen of the story, as the story's comment button opens it; waits for the given number of rows. */
    private CommentActivity openComments(Store.Story st, int rows) throws Exception {
        // The story is fetched as Nova and parsed from its "story" key, so the parcel carries the
        // same fields the screen normally gets.
        Story story = ResponseDataManager.dataToObject(new JSONObject(callAs(nova, "GET", "/mobile/story/" + st.id, null)), Story.class, "story");
        Bundle bundle = new Bundle();
        bundle.putParcelable("story", story);
        bundle.putInt("list_position", 0);
        // setup() takes the activity through create, start and resume, so loading starts before
        // the wait.
        screen = Robolectric.buildActivity(CommentActivity.class, AppIntentFactory.get(AppIntentFactory.Keys.COMMENT, bundle)).setup();
        CommentActivity activity = screen.get();
        // Waiting also for the "dialog" fragment to go ensures loading has finished, not just that
        // rows appeared.
        waitFor(() -> comments(activity).size() == rows && activity.getSupportFragmentManager().findFragmentByTag("dialog") == null);
        return activity;
    }

    private static List<Comment> comments(CommentActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.commentListView)).getAdapter();
        // Header rows are skipped by reading the wrapped adapter. A null adapter yields an empty
        // list.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<Comment> out = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.add((Comment) adapter.getItem(i));
        }
        return out;
    }

    private static List<String> contents(CommentActivity activity) {
        List<String> out = new ArrayList<>();
        for (Comment c : comments(activity)) {
            out.add(c.getContent());
        }
        return out;
    }

    /** The list row on screen showing the comment's text. */
    private static View row(CommentActivity activity, String content) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.commentListView);
        View[] found = new View[1];
        waitFor(() -> {
            // Only rows currently laid out as list children are searched. If several match, the
            // last one wins.
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = (TextView) list.getChildAt(i).findViewById(R.id.contentTextView);
                if (text != null && text.getText().toString().equals(content)) {
                    found[0] = list.getChildAt(i);
                }
            }
            // waitFor repeats the scan until a matching row has been laid out.
            return found[0] != null;
        });
        return found[0];
    }

    /** Types the text a letter at a time at the cursor. */
    private static void type(TaggableEditText edit, String text) {
        // One insert per character, so the edit's text watchers see each keystroke as in real
        // typing.
        edit.requestFocus();
        for (char c : text.toCharArray()) {
            edit.getText().insert(edit.getSelectionStart(), String.valueOf(c));
        }
    }

    private static ListView popupList() {
        // The tag list is taken to be the most recent popup shown, with a ListView as its content.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (ListView) popup.getContentView();
    }

    /** Waits for the matching users and taps the one with the hero name. */
    private static void pickTag(TaggableEditText edit, String hero) throws Exception {
        waitFor(edit::isUserListVisible);
        ListView list = popupList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((User) list.getAdapter().getItem(i)).getHeroName().equals(hero)) {
                // The row is built fresh from the adapter rather than taken from the screen, and
                // its adapterLayout receives the click.
                list.getAdapter().getView(i, null, list).findViewById(R.id.adapterLayout).performClick();
                return;
            }
        }
        // Fails the test when the hero is not among the matches.
        throw new AssertionError("no " + hero + " in the list");
    }

    private static Store.Tag tagOf(Store.Comment c) {
        // Returns the first stored tag for the comment, or null when it has none.
        return server.store.tags.stream().filter(t -> t.commentId == c.id).findFirst().orElse(null);
    }

    private static int comment(Store.User user, Store.Story story, String content) throws Exception {
        // The content is URL-encoded for the form body, and the new comment's id is read from the
        // JSON answer.
        return new JSONObject(callAs(user, "POST", "/stories/" + story.id + "/comments",
                "content=" + URLEncoder.encode(content, "UTF-8"))).getInt("id");
    }
}
