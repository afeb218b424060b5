/*
 * Robolectric tests for the alliance lists, the people search, suggested people and the hashtag
 * search. Most tests set up users and supports through `callAs` or `server.store`, open
 * `MainActivity` or `SearchActivity`, click through, and wait for adapter contents before
 * asserting on both the rows and the stored data. The helpers share the signed-in user in `me`, so
 * `signInAsMe` or `openMain` must run before any step that reads `me.id`. Rows are built straight
 * from the adapters rather than read from laid-out lists, so assertions do not depend on
 * scrolling.
 */
package com.norsaro.lightup.main.menu.alliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.norsaro.lightup.AppTestCase;
import com.norsaro.lightup.R;
import com.norsaro.lightup.app.App;
import com.norsaro.lightup.app.AppEndlessFragment;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.main.MainActivity;
import com.norsaro.lightup.main.menu.MenuFactory;
import com.norsaro.lightup.main.menu.leaderboard.FeaturedUsersFragment;
import com.norsaro.lightup.main.menu.search.HashTagFragment;
import com.norsaro.lightup.main.menu.search.SearchActivity;
import com.norsaro.lightup.main.menu.useradd.UserSearchLoader;
import com.norsaro.lightup.model.FeaturedUser;
import com.norsaro.lightup.model.Story;
import com.norsaro.lightup.model.Support;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.stub.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Alliances, supporting, featured and suggested people, and the hashtag search.
 */
public class PeopleJobsTest extends AppTestCase {

    /**
     * The signed-in user. It stays null until `signInAsMe` runs, and `linkFacebook` and every
     * `callAs(me, ...)` read it.
     */
    private Store.User me;

    /**
     * Keeps the created user in `me` so tests can address supports and Facebook links to its id,
     * then starts a session with the fixed credentials.
     */
    private void signInAsMe() throws Exception {
        me = person("Mia", "Moon", "Miahero");
        signIn("miahero@example.com", "secret12");
    }

    /**
     * Signs in first, because the main screen needs a session.
     */
    private MainActivity openMain() throws Exception {
        signInAsMe();
        // `setup()` takes the activity through create, start and resume, so its views and
        // fragments exist when this returns.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppIntentFactory.get(AppIntentFactory.Keys.MAIN)).setup().get();
        // Waiting for the FEED menu means later drawer clicks switch away from a settled screen
        // rather than racing the first menu load.
        waitFor(() -> main.getMenu() == MenuFactory.Menu.FEED);
        return main;
    }

    private SearchActivity openSearch(Bundle extras) throws Exception {
        // A null argument gets a fresh bundle, but a passed bundle is written into directly, so
        // the caller's bundle keeps the "logo" extra afterwards.
        Bundle args = extras == null ? new Bundle() : extras;
        args.putString("logo", "NONE");
        return Robolectric.buildActivity(SearchActivity.class, AppIntentFactory.get(AppIntentFactory.Keys.SEARCH, args)).setup().get();
    }

    /**
     * Returns a child fragment of the given type once it is resumed, which a test needs before
     * touching its adapter.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T child(Fragment parent, Class<T> clz) throws Exception {
        // A one-element array holds the result because a lambda can only capture effectively final
        // locals, so it cannot assign a plain local.
        final Object[] found = new Object[1];
        waitFor(() -> {
            // The null check lets the wait keep trying while the child manager has no fragment
            // list yet.
            if (parent.getChildFragmentManager().getFragments() != null) {
                for (Fragment f : parent.getChildFragmentManager().getFragments()) {
                    // Only resumed fragments count, so one still being attached or sitting on a
                    // paused page is skipped. If several match, the last in list order wins.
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
     * Waits until a top-level fragment with this tag, such as "ALLIANCES", has been added, then
     * looks it up again to return it.
     */
    private static Fragment menu(MainActivity main, String tag) throws Exception {
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Reads once with no waiting, because `setup()` has already run the search activity's fragment
     * transaction by the time tests call this.
     */
    private static Fragment searchFragment(SearchActivity search) {
        return search.getSupportFragmentManager().findFragmentByTag("fragment");
    }

    /**
     * Index 1 is the suggested tab and index 2 the hashtag tab, as the tests below use them.
     */
    private static void tab(Activity activity, int index) {
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(index);
    }

    /**
     * Sets the text and then clicks the button, the same two steps a user takes, so the screen's
     * own click handler reads the field.
     */
    private static void search(Activity activity, String text) {
        ((TextView) activity.findViewById(R.id.searchEditText)).setText(text);
        activity.findViewById(R.id.searchButton).performClick();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Asks the adapter for a fresh row with no recycled view, so the row reflects adapter data
     * even before the list has laid out. The position counts adapter items and ignores list header
     * views.
     */
    private static <D> View row(AppEndlessFragment<?, D, ?> fragment, int position) {
        ListView list = (ListView) fragment.getEndlessView().getRefreshableView();
        return fragment.getEndlessAdapter().getView(position, null, list);
    }

    private static List<String> heroes(List<User> users) {
        List<String> heroes = new ArrayList<>();
        for (User user : users) {
            heroes.add(user.getHeroName());
        }
        return heroes;
    }

    /**
     * The featured screen wraps its grid in a pull-to-refresh view; the inner view is the adapter
     * view that holds the cells.
     */
    private static AdapterView<?> featuredGrid(Fragment featured) {
        return (AdapterView<?>) ((PullToRefreshGridView) featured.getView().findViewById(R.id.gridView)).getRefreshableView();
    }

    /**
     * Lists hero names in adapter order. Search results replace the featured users in this same
     * grid, so one helper serves both.
     */
    private static List<String> featuredHeroes(Fragment featured) {
        List<String> heroes = new ArrayList<>();
        AdapterView<?> grid = featuredGrid(featured);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            heroes.add(((FeaturedUser) grid.getAdapter().getItem(i)).getUser().getHeroName());
        }
        return heroes;
    }

    /**
     * Clicks the support button, takes the latest dialog and presses yes or no. The dialog is
     * returned so a test can read its message.
     */
    private static Dialog confirm(View supportButton, boolean yes) {
        supportButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(yes ? R.id.dialogPositiveButtonImageView : R.id.dialogNegativeButtonImageView).performClick();
        return dialog;
    }

    @Test
    public void supportingAndSupportersTabsListWhomISupportAndWhoSupportsMe() throws Exception {
        Store.User ann = person("Ann", "Lee", "Annhero");
        Store.User bob = person("Bob", "Kim", "Bobhero");
        MainActivity main = openMain();
        // Supports are made through the API after the main screen has opened, so the lists below
        // must load them fresh.
        callAs(me, "POST", "/supports", "to_user_id=" + ann.id);
        callAs(bob, "POST", "/supports", "to_user_id=" + me.id);

        main.findViewById(R.id.supportingLayout).performClick();
        Fragment alliance = menu(main, "ALLIANCES");
        SupportingFragment supporting = child(alliance, SupportingFragment.class);
        waitFor(() -> supporting.getEndlessAdapter().getItems().size() == 1);
        View row = row(supporting, 0);
        // Expected name format: first name plus the last-name initial and a dot ("Ann Lee" gives
        // "Ann L."). The hero name is shown upper-cased.
        assertEquals("Ann L.", text(row, R.id.nameTextView));
        assertEquals("ANNHERO", text(row, R.id.heroTextView));
        // A selected button means the signed-in user already supports this row's user.
        assertTrue(row.findViewById(R.id.supportButton).isSelected());

        main.findViewById(R.id.supportersLayout).performClick(); // from the drawer, while Alliances shows Supporting
        SupportersFragment supporters = child(alliance, SupportersFragment.class);
        ViewPager pager = (ViewPager) alliance.getView().findViewById(R.id.pager);
        // Both conditions are needed: the supporters list has loaded, and the pager has moved to
        // page 1, which holds the supporters list.
        waitFor(() -> supporters.getEndlessAdapter().getItems().size() == 1 && pager.getCurrentItem() == 1);
        row = row(supporters, 0);
        assertEquals("Bob K.", text(row, R.id.nameTextView));
        assertEquals("BOBHERO", text(row, R.id.heroTextView));
        // Not selected, because the signed-in user does not support this supporter back.
        assertFalse(row.findViewById(R.id.supportButton).isSelected());
        Support support = supporters.getEndlessAdapter().getItem(0);
        // The test expects a newly created user to report the level named "Spark".
        assertEquals("Spark", support.getFromUser().getLevel().getName());
    }

    @Test
    public void supportingListPagesOnFromItsLastRow() throws Exception {
        MainActivity main = openMain();
        // Characters 'a' through 'q' inclusive make 17 users, all supported by `me`.
        for (char c = 'a'; c <= 'q'; c++) {
            Store.User user = person("Pat", "Lee", "Hero" + c);
            callAs(me, "POST", "/supports", "to_user_id=" + user.id);
        }
        main.findViewById(R.id.supportingLayout).performClick();
        SupportingFragment supporting = child(menu(main, "ALLIANCES"), SupportingFragment.class);
        // The first load is expected to bring at least 15 of the 17.
        waitFor(() -> supporting.getEndlessAdapter().getItems().size() >= 15);
        ListView list = supporting.getEndlessView().getRefreshableView();

        // Header views count as list positions, so the offset reaches adapter item 14, the 15th
        // row. Selecting it is what should trigger the next page.
        list.setSelection(list.getHeaderViewsCount() + 14);
        settle(300);

        // 17 means every supported user has loaded.
        waitFor(() -> supporting.getEndlessAdapter().getItems().size() == 17);
        // The last item is the first user supported ('a'), so the test expects the newest supports
        // first.
        assertEquals("Heroa", supporting.getEndlessAdapter().getLastItem().getToUser().getHeroName());
    }

    @Test
    public void supportingAUserAndStoppingFlipTheButtonAndTheServer() throws Exception {
        Store.User ann = person("Ann", "Lee", "Annhero");
        // Featuring the user makes them a cell in the featured grid, which is where this test
        // reaches a support button.
        server.store.feature(ann.id);
        signInAsMe();
        SearchActivity search = openSearch(null);
        FeaturedUsersFragment featured = child(searchFragment(search), FeaturedUsersFragment.class);
        waitFor(() -> featuredGrid(featured).getAdapter().getCount() == 1);
        // The cell is rendered once and its button is kept. The waits below need that same view to
        // change its selected state.
        View button = featuredGrid(featured).getAdapter().getView(0, null, featuredGrid(featured)).findViewById(R.id.supportButton);
        assertFalse(button.isSelected());

        Dialog dialog = confirm(button, true);
        // Before supporting, the dialog shows `msg_support`; once supported, the same button shows
        // `msg_stop_support`, which the second round checks.
        assertEquals(App.getContext().getString(R.string.msg_support), ((TextView) dialog.findViewById(R.id.dialogMessageTextView)).getText().toString());
        waitFor(button::isSelected);
        assertTrue(server.store.supports(me.id, ann.id));
        // The support must also leave a SUPPORTER notification addressed to the supported user.
        Store.Notification notice = server.store.notifications.get(0);
        assertEquals(ann.id, notice.toUserId);
        assertEquals("SUPPORTER", notice.category);

        dialog = confirm(button, true);
        assertEquals(App.getContext().getString(R.string.msg_stop_support), ((TextView) dialog.findViewById(R.id.dialogMessageTextView)).getText().toString());
        waitFor(() -> !button.isSelected());
        assertFalse(server.store.supports(me.id, ann.id));
    }

    @Test
    public void cancellingTheConfirmationKeepsTheSupport() throws Exception {
        Store.User ann = person("Ann", "Lee", "Annhero");
        MainActivity main = openMain();
        callAs(me, "POST", "/supports", "to_user_id=" + ann.id);
        main.findViewById(R.id.supportingLayout).performClick();
        SupportingFragment supporting = child(menu(main, "ALLIANCES"), SupportingFragment.class);
        waitFor(() -> supporting.getEndlessAdapter().getItems().size() == 1);
        View button = row(supporting, 0).findViewById(R.id.supportButton);

        Dialog dialog = confirm(button, false);
        // Gives any wrongly started request time to run before the three checks that nothing
        // changed.
        settle(300);

        assertFalse(dialog.isShowing());
        assertTrue(button.isSelected());
        assertTrue(server.store.supports(me.id, ann.id));
    }

    @Test
    public void peopleScreenShowsFeaturedUsersAndSearchesByName() throws Exception {
        Store.User ann = person("Ann", "Lee", "Annhero");
        Store.User bob = person("Bob", "Kim", "Bobhero");
        person("Cal", "Lee", "Calhero");
        // Featured in this order, and the assertion below expects the grid in the same order.
        server.store.feature(bob.id);
        server.store.feature(ann.id);
        MainActivity main = openMain();
        main.findViewById(R.id.searchImageView).performClick();
        SearchActivity search = (SearchActivity) follow(main);
        FeaturedUsersFragment featured = child(searchFragment(search), FeaturedUsersFragment.class);
        waitFor(() -> featuredGrid(featured).getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Bobhero", "Annhero"), featuredHeroes(featured));
        View cell = featuredGrid(featured).getAdapter().getView(0, null, featuredGrid(featured));
        assertEquals("BOBHERO", text(cell, R.id.heroTextView));
        assertEquals("Bob K.", text(cell, R.id.nameTextView));

        // Lower-case "lee" is expected to match the last name "Lee" of two users and neither the
        // third user nor the signed-in one.
        search(search, "lee");

        waitFor(() -> featuredHeroes(featured).equals(Arrays.asList("Annhero", "Calhero")));
    }

    @Test
    public void aBlankSearchDoesNothing() throws Exception {
        Store.User ann = person("Ann", "Lee", "Annhero");
        server.store.feature(ann.id);
        person("Bob", "Kim", "Bobhero");
        signInAsMe();
        SearchActivity search = openSearch(null);
        FeaturedUsersFragment featured = child(searchFragment(search), FeaturedUsersFragment.class);
        waitFor(() -> featuredGrid(featured).getAdapter().getCount() == 1);

        // A search of spaces only must leave the featured list in place, and the field keeps its
        // text untrimmed.
        search(search, "   ");
        settle(500);

        assertEquals(Arrays.asList("Annhero"), featuredHeroes(featured));
        assertEquals("   ", ((TextView) search.findViewById(R.id.searchEditText)).getText().toString());
    }

    @Test
    public void userSearchStartedAgainListsEachUserOnce() throws Exception {
        person("Ann", "Lee", "Annhero");
        person("Cal", "Lee", "Calhero");
        signInAsMe();
        Bundle args = new Bundle();
        args.putString("name", "lee");
        // Drives the loader directly with the arguments bundle, with no screen around it.
        UserSearchLoader loader = new UserSearchLoader(App.getContext(), args);
        List<List<FeaturedUser>> answers = new ArrayList<>();
        // Each delivery is appended, so the list size counts deliveries.
        loader.registerListener(0, (l, users) -> answers.add(users));
        loader.startLoading();
        waitFor(() -> answers.size() == 1);
        loader.stopLoading(); // the screen left, then back in front: the loader searches again
        loader.startLoading();
        waitFor(() -> answers.size() == 2);

        List<String> heroes = new ArrayList<>();
        // Only the second delivery is checked: starting again must not add the earlier results a
        // second time.
        for (FeaturedUser user : answers.get(1)) {
            heroes.add(user.getUser().getHeroName());
        }
        assertEquals(Arrays.asList("Annhero", "Calhero"), heroes);
    }

    @Test
    public void suggestedTabListsPeopleToSupportAndChecksFacebook() throws Exception {
        Store.User ann = person("Ann", "Lee", "Annhero");
        Store.User bob = person("Bob", "Kim", "Bobhero");
        signInAsMe();
        // The already supported user must be left out of the suggestions, leaving only the other
        // one.
        callAs(me, "POST", "/supports", "to_user_id=" + bob.id);
        SearchActivity search = openSearch(null);
        tab(search, 1);
        SuggestedFragment suggested = child(searchFragment(search), SuggestedFragment.class);

        waitFor(() -> suggested.getEndlessAdapter().getItems().size() == 1);
        assertEquals(Arrays.asList("Annhero"), heroes(suggested.getEndlessAdapter().getItems()));
        assertEquals("ANNHERO", text(row(suggested, 0), R.id.heroTextView));
        // The search box is disabled while the suggested tab is showing.
        assertFalse(search.findViewById(R.id.searchEditText).isEnabled());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // With no Facebook link stored, the friends step reports `error_facebook_not_connected`.
        assertEquals(App.getContext().getString(R.string.error_facebook_not_connected), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Adds a store record tying `me` to a Facebook token, so `me` must be set first.
     */
    private void linkFacebook(String token) {
        Store.FacebookLink link = new Store.FacebookLink();
        link.userId = me.id;
        link.accessToken = token;
        server.store.facebookLinks.add(link);
    }

    @Test
    public void facebookFriendsStepWithoutAFacebookSessionSaysItIsClosed() throws Exception {
        signInAsMe();
        linkFacebook("fb-token-1");
        SearchActivity search = openSearch(null);
        tab(search, 1);

        // A link exists on the server but the SDK has no cached token, so the expected message is
        // `error_facebook_session_closed`.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(App.getContext().getString(R.string.error_facebook_session_closed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookFriendsStepOpensTheCachedSessionAndAsksFacebook() throws Exception {
        signInAsMe();
        linkFacebook("fb-token-2");
        // Writes a token into the Facebook SDK's shared-preferences cache before the screen opens,
        // so the tab can open a session from it. The expiry is one hour ahead (3 600 000 ms), so
        // the token is still valid.
        Bundle token = new Bundle();
        TokenCachingStrategy.putToken(token, "fb-token-2");
        TokenCachingStrategy.putExpirationDate(token, new Date(System.currentTimeMillis() + 3600_000L));
        TokenCachingStrategy.putLastRefreshDate(token, new Date());
        TokenCachingStrategy.putPermissions(token, Arrays.asList("public_profile", "email"));
        TokenCachingStrategy.putSource(token, AccessTokenSource.FACEBOOK_APPLICATION_WEB);
        new SharedPreferencesTokenCachingStrategy(App.getContext()).save(token);
        SearchActivity search = openSearch(null);
        tab(search, 1);

        waitFor(() -> Session.getActiveSession() != null && Session.getActiveSession().isOpened());
        settle(300);
        assertEquals("fb-token-2", Session.getActiveSession().getAccessToken());
        // A null toast means the step raised no error.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hashtagTabListsTheStoriesCarryingTheTagAndItsLinksSearchAgain() throws Exception {
        Store.User ann = person("Ann", "Lee", "Annhero");
        signInAsMe();
        // Two stories carry "#friends" and one also "#kindness"; the third has no hashtags
        // parameter.
        callAs(ann, "POST", "/stories", "content=" + Uri.encode("A walk in the park #kindness #friends") + "&hashtags=kindness,friends");
        callAs(ann, "POST", "/stories", "content=" + Uri.encode("Dinner with #friends") + "&hashtags=friends");
        callAs(ann, "POST", "/stories", "content=No+tags");
        SearchActivity search = openSearch(null);
        tab(search, 2);
        HashTagFragment hashTag = child(searchFragment(search), HashTagFragment.class);

        search(search, "kindness");

        waitFor(() -> hashTag.getEndlessAdapter().getItems().size() == 1);
        // The search box is rewritten with a leading '#' and the list holds the single story
        // carrying "#kindness".
        assertEquals("#kindness", ((TextView) search.findViewById(R.id.searchEditText)).getText().toString());
        Story story = hashTag.getEndlessAdapter().getItem(0);
        assertEquals("A walk in the park #kindness #friends", story.getContent());

        TextView content = (TextView) row(hashTag, 0).findViewById(R.id.contentTextView);
        Spanned spanned = (Spanned) content.getText();
        URLSpan friends = null;
        // Finds the link span covering exactly "#friends" in the rendered story text.
        for (URLSpan span : spanned.getSpans(0, spanned.length(), URLSpan.class)) {
            if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals("#friends")) {
                friends = span;
            }
        }
        // Clicking the span opens a new search screen for that tag, which `follow` picks up below.
        friends.onClick(content);

        SearchActivity tagged = (SearchActivity) follow(search);
        HashTagFragment tagFragment = child(searchFragment(tagged), HashTagFragment.class);
        // Two stories carry "#friends", and the new screen's search box shows the tag.
        waitFor(() -> tagFragment.getEndlessAdapter().getItems().size() == 2);
        assertEquals("#friends", ((TextView) tagged.findViewById(R.id.searchEditText)).getText().toString());
    }

}
