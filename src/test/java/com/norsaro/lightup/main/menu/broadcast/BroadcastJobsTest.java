/*
 * Robolectric tests for writing a story in `BroadcastActivity`: text with hashtags and @-tags,
 * pictures picked in `PictureActivity` from the gallery or the camera, keywords chosen in
 * `KeywordsActivity`, and cross-posting to linked networks. Each test ends by checking what
 * `server.store` holds. `openPost` creates and signs in a fixed user and opens the screen. The
 * helpers type a character at a time, tap adapter items, find where the camera was asked to write
 * its photo through the media store, and seed the Facebook SDK token cache. Tests that change
 * process-wide settings, the server URL property or the Facebook domain, set them back afterwards.
 */
package com.norsaro.lightup.main.menu.broadcast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.Settings;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;
import com.norsaro.lightup.AppTestCase;
import com.norsaro.lightup.R;
import com.norsaro.lightup.app.App;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.main.MainActivity;
import com.norsaro.lightup.main.dialog.PopUpDialog;
import com.norsaro.lightup.main.menu.feed.FeedFragment;
import com.norsaro.lightup.main.menu.keywords.KeywordsActivity;
import com.norsaro.lightup.main.menu.picture.PictureActivity;
import com.norsaro.lightup.main.tag.TaggableEditText;
import com.norsaro.lightup.model.form.PictureForm;
import com.norsaro.lightup.model.Keyword;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.stub.Store;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Posting a story: text with tags, pictures, keywords, cross-posting.
 */
public class BroadcastJobsTest extends AppTestCase {

    @Test
    public void postedStoryIsStoredAndShownOnTopOfTheFeed() throws Exception {
        Store.User me = createUser("nova@example.com", "secret12", "Nova");
        Store.User sol = createUser("sol@example.com", "secret12", "Sol");
        // Set on the store's user before sign-in; the story must later carry this writing language
        // id.
        me.writingLanguageId = 9;
        signIn("nova@example.com", "secret12");
        // `visible()` attaches and shows the window, unlike the plain `setup()` used elsewhere in
        // these tests.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        waitFor(() -> main.getMenu() != null);
        main.findViewById(R.id.writingImageView).performClick();
        BroadcastActivity post = (BroadcastActivity) follow(main);
        settle(300);

        TaggableEditText content = post.findViewById(R.id.contentEditText);
        // The trailing space matters: `tag` then types "@Sol" straight after it, giving "Sunny day
        // #joy with @Sol".
        type(content, "Sunny day #joy with ");
        tag(content, "Sol");
        post.findViewById(R.id.postButton).performClick();
        Dialog ok = waitForDialog();

        Store.Story story = server.store.stories.get(0);
        assertEquals(me.id, story.userId);
        assertEquals("Sunny day #joy with @Sol", story.content);
        // Hashtags are stored with their '#'.
        assertEquals(Arrays.asList("#joy"), story.hashtags);
        // The tag record points at the user picked from the popup.
        assertEquals(sol.id, server.store.tags.get(0).userId);
        assertEquals(Integer.valueOf(9), story.languageId);
        assertEquals(text(R.string.msg_broadcast_ok), ((TextView) ok.findViewById(R.id.dialogMessageTextView)).getText().toString());
        ok.findViewById(R.id.dialogPositiveButtonImageView).performClick();
        waitFor(() -> post.isFinishing());
        // The test expects the finished screen to return result code 20000.
        assertEquals(20000, shadowOf(post).getResultCode());
        // Hands the result back to the main screen, after which the feed must show the new story
        // first.
        returnTo(main, post);
        FeedFragment feed = (FeedFragment) main.getSupportFragmentManager().findFragmentByTag("FEED");
        waitFor(() -> feed.getEndlessAdapter().getCount() > 0 && feed.getEndlessAdapter().getItem(0).getId() == story.id);
    }

    @Test
    public void emptyTextIsNotPosted() throws Exception {
        BroadcastActivity post = openPost();
        // Spaces only count as empty: a toast shows `error_empty_title_content` and nothing is
        // stored.
        type(post.findViewById(R.id.contentEditText), "   ");
        post.findViewById(R.id.postButton).performClick();
        settle(300);
        assertEquals(text(R.string.error_empty_title_content), ShadowToast.getTextOfLatestToast());
        assertTrue(server.store.stories.isEmpty());
    }

    @Test
    public void aServerErrorIsShown() throws Exception {
        BroadcastActivity post = openPost();
        type(post.findViewById(R.id.contentEditText), "Hello");
        server.store.sessions.clear(); // signed out on another phone
        post.findViewById(R.id.postButton).performClick();
        // The server's error text is shown to the user unchanged as a toast.
        waitFor(() -> "Please sign in.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.store.stories.isEmpty());
    }

    // a post that failed goes again as it reads now
    @Test
    public void aPostSentAgainCarriesOnlyTheHashtagsItNowHas() throws Exception {
        BroadcastActivity post = openPost();
        EditText content = post.findViewById(R.id.contentEditText);
        type(content, "Morning #run");
        // The post goes to an address with nothing listening, so it fails, and the property is set
        // back before the retry.
        System.setProperty(URLFactory.SERVER_PROPERTY, "http://localhost:1/api"); // no connection
        post.findViewById(R.id.postButton).performClick();
        waitForAnswers();
        System.setProperty(URLFactory.SERVER_PROPERTY, server.baseUrl());

        // Clears the field before retyping, so "#run" is gone from the text.
        content.setText("");
        type(content, "Morning #walk ##walk");
        post.findViewById(R.id.postButton).performClick();
        waitForDialog();
        // Worked case: "Morning #walk ##walk" must yield just ["#walk"], so the tag is not
        // doubled, and "#run" from the failed attempt is not kept.
        assertEquals(Arrays.asList("#walk"), server.store.stories.get(0).hashtags);
    }

    @Test
    public void aPostSentAgainAfterAFailedUploadCarriesEachPictureOnce() throws Exception {
        File kept = galleryPicture("IMG_1.jpg");
        File gone = galleryPicture("IMG_2.jpg");
        BroadcastActivity post = openPost();
        post.findViewById(R.id.pictureImageView).performClick();
        PictureActivity picture = (PictureActivity) follow(post);
        AdapterView<?> grid = picture.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        // Tap order sets the order in which the pictures are attached.
        tap(grid, positionOf(grid, kept));
        tap(grid, positionOf(grid, gone));
        picture.findViewById(R.id.broadcastImageView).performClick();
        returnTo(post, picture);
        // The second file is removed from disk after it was picked, so the first post cannot
        // upload it.
        assertTrue(gone.delete()); // deleted in the gallery meanwhile

        type(post.findViewById(R.id.contentEditText), "One picture");
        post.findViewById(R.id.postButton).performClick();
        // The answer pop-up of the failed attempt is dismissed so the next one can be waited for.
        waitForDialog().dismiss();
        ((ViewGroup) ((ViewGroup) post.findViewById(R.id.pictureLayout)).getChildAt(1)).getChildAt(1).performClick(); // its "x"
        post.findViewById(R.id.postButton).performClick();
        waitForDialog();
        // A single story shows the failed attempt stored nothing. It holds one image whose bytes
        // equal the kept file.
        assertEquals(1, server.store.stories.size());
        assertEquals(1, server.store.stories.get(0).imageIds.size());
        assertArrayEquals(Files.readAllBytes(kept.toPath()), server.store.image(server.store.stories.get(0).imageIds.get(0)).bytes);
    }

    @Test
    public void thePictureButtonsPlaceIsItsOwn() throws Exception {
        BroadcastActivity post = openPost();
        Rect button = new Rect();
        Rect told = new Rect();
        post.findViewById(R.id.pictureImageView).getGlobalVisibleRect(button);
        ((OverlayLayout) post.findViewById(R.id.overlayLayout)).getPictureImageViewGlobalVisibleRect(told);
        // The overlay's reported rectangle must equal the picture button's own on-screen
        // rectangle.
        assertEquals(button, told);
    }

    // pictures upload first
    @Test
    public void pickedGalleryPicturesAndACameraShotAreUploadedWithTheStory() throws Exception {
        File first = galleryPicture("IMG_1.jpg");
        galleryPicture("IMG_2.jpg");
        File third = galleryPicture("IMG_3.jpg");
        BroadcastActivity post = openPost();
        post.findViewById(R.id.pictureImageView).performClick();
        PictureActivity picture = (PictureActivity) follow(post);
        AdapterView<?> grid = picture.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter().getCount() == 3);
        // The third file is tapped before the first, so the uploaded order becomes third, then
        // first.
        tap(grid, positionOf(grid, third));
        tap(grid, positionOf(grid, first));

        picture.findViewById(R.id.cameraButton).performClick();
        Intent camera = shadowOf(picture).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File shot; // the camera app writes its photo where the media store has the output
        // The camera intent's output URI is looked up in the media store to find the file path the
        // photo must be written to.
        try (Cursor cursor = phoneMediaStore().query(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            shot = new File(cursor.getString(0));
        }
        // Copies the first picture's bytes to that path in place of a real photo.
        Files.copy(first.toPath(), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(picture).receiveResult(camera, Activity.RESULT_OK, null);
        // The new shot adds a fourth cell, placed at position 0.
        waitFor(() -> grid.getAdapter().getCount() == 4);
        tap(grid, 0); // the shot, on top

        picture.findViewById(R.id.broadcastImageView).performClick();
        assertTrue(picture.isFinishing());
        returnTo(post, picture);
        ViewGroup thumbnails = post.findViewById(R.id.pictureLayout);
        // Three thumbnails: the two gallery picks plus the shot, in tap order.
        assertEquals(3, thumbnails.getChildCount());
        ((ViewGroup) thumbnails.getChildAt(2)).getChildAt(1).performClick(); // the shot's "x"
        assertEquals(2, thumbnails.getChildCount());

        type(post.findViewById(R.id.contentEditText), "Two pictures");
        post.findViewById(R.id.postButton).performClick();
        waitForDialog();
        Store.Story story = server.store.stories.get(0);
        assertEquals(2, story.imageIds.size());
        assertArrayEquals(Files.readAllBytes(third.toPath()), server.store.image(story.imageIds.get(0)).bytes);
        assertArrayEquals(Files.readAllBytes(first.toPath()), server.store.image(story.imageIds.get(1)).bytes);
    }

    // a camera shot goes on top; the pictures chosen out of sight stay the chosen ones
    @Test
    public void aCameraShotKeepsThePicturesChosenOutOfSight() throws Exception {
        List<File> files = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            files.add(galleryPicture("IMG_" + i + ".jpg"));
        }
        BroadcastActivity post = openPost();
        post.findViewById(R.id.pictureImageView).performClick();
        PictureActivity picture = (PictureActivity) follow(post);
        AdapterView<?> grid = picture.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter().getCount() == 30);
        tap(grid, positionOf(grid, files.get(1)));
        tap(grid, positionOf(grid, files.get(0)));
        // The first file tapped lies below the last visible cell, so one choice sits out of view
        // when the shot arrives.
        assertTrue(grid.getLastVisiblePosition() < positionOf(grid, files.get(1)));

        picture.findViewById(R.id.cameraButton).performClick();
        Intent camera = shadowOf(picture).getNextStartedActivity();
        String shot = shoot(camera, files.get(2));
        shadowOf(picture).receiveResult(camera, Activity.RESULT_OK, null);
        // The shot is inserted on top, so every gallery picture moves down one position; the
        // choices must follow the files, not the old positions.
        waitFor(() -> grid.getAdapter().getCount() == 31);
        tap(grid, 0);
        picture.findViewById(R.id.broadcastImageView).performClick();
        List<String> chosen = new ArrayList<>();
        for (PictureForm form : shadowOf(picture).getResultIntent().<PictureForm>getParcelableArrayListExtra("data")) {
            chosen.add(form.getPath());
        }
        // Expected result: the two gallery files in tap order, then the shot.
        assertEquals(Arrays.asList(files.get(1).getPath(), files.get(0).getPath(), shot), chosen);
    }

    // the picture screen is made anew while the camera app is in front
    @Test
    public void aCameraShotReachesThePictureScreenMadeAnew() throws Exception {
        File first = galleryPicture("IMG_1.jpg");
        BroadcastActivity post = openPost();
        post.findViewById(R.id.pictureImageView).performClick();
        // Built by hand from the intent the post screen started, so the controller can recreate it
        // below.
        ActivityController<PictureActivity> picture = Robolectric.buildActivity(PictureActivity.class, shadowOf(post).getNextStartedActivity()).setup();

        picture.get().findViewById(R.id.cameraButton).performClick();
        Intent camera = shadowOf(picture.get()).getNextStartedActivity();
        String shot = shoot(camera, first);
        // Recreates the activity between the camera launch and its result, as when the screen is
        // rebuilt while the camera is in front.
        picture.recreate();
        shadowOf(picture.get()).receiveResult(camera, Activity.RESULT_OK, null);
        AdapterView<?> grid = picture.get().findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        // The recreated screen must still place the shot at position 0, for a total of two cells.
        assertEquals(0, positionOf(grid, new File(shot)));
    }

    @Test
    public void noMoreThanFifteenPictures() throws Exception {
        for (int i = 0; i < 16; i++) {
            galleryPicture("IMG_" + i + ".jpg");
        }
        BroadcastActivity post = openPost();
        post.findViewById(R.id.pictureImageView).performClick();
        PictureActivity picture = (PictureActivity) follow(post);
        AdapterView<?> grid = picture.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter().getCount() == 16);
        // Taps all 16; the 16th must be refused with the limit toast.
        for (int i = 0; i < 16; i++) {
            tap(grid, i);
        }
        assertEquals("You can select up to 15 pictures.", ShadowToast.getTextOfLatestToast());
        // Pressing back still hands the selection over; the post screen shows 15 thumbnails.
        picture.onBackPressed();
        returnTo(post, picture);
        assertEquals(15, ((ViewGroup) post.findViewById(R.id.pictureLayout)).getChildCount());
    }

    @Test
    public void chosenKeywordsComeBackAsChipsAndAreStored() throws Exception {
        BroadcastActivity post = openPost();
        post.findViewById(R.id.keywordImageView).performClick();
        KeywordsActivity keywords = (KeywordsActivity) follow(post);
        ListView results = keywords.findViewById(R.id.listView);
        ViewGroup chips = keywords.findViewById(R.id.pastKeywordsLayout);

        search(keywords, "natu");
        // Waits for exactly one result, "nature", before tapping it, so the tap hits the right
        // row.
        waitFor(() -> results.getAdapter().getCount() == 1 && "nature".equals(((Keyword) results.getAdapter().getItem(0)).getKeyword()));
        tap(results, 0);
        search(keywords, "hope");
        waitFor(() -> results.getAdapter().getCount() == 1 && "hope".equals(((Keyword) results.getAdapter().getItem(0)).getKeyword()));
        tap(results, 0);
        // A word with no match on the server still becomes a chip.
        search(keywords, "sunrise"); // no such keyword on the server
        waitFor(() -> chips.getChildCount() == 3);
        assertEquals(Arrays.asList("nature", "hope", "sunrise"), chipTexts(chips));
        // Removes the middle chip, "hope", by clicking it.
        chips.getChildAt(1).performClick();
        assertEquals(Arrays.asList("nature", "sunrise"), chipTexts(chips));

        keywords.findViewById(R.id.doneButton).performClick();
        returnTo(post, keywords);
        assertEquals(Arrays.asList("nature", "sunrise"), chipTexts(post.findViewById(R.id.pastKeywordsLayout)));
        type(post.findViewById(R.id.contentEditText), "A walk");
        post.findViewById(R.id.postButton).performClick();
        waitForDialog();
        List<String> stored = new ArrayList<>();
        for (int id : server.store.stories.get(0).keywordIds) {
            stored.add(server.store.keyword(id).keyword);
        }
        // The unmatched word "sunrise" is stored as a keyword too, and the story keeps chip order.
        assertEquals(Arrays.asList("nature", "sunrise"), stored);
    }

    @Test
    public void keywordsChosenEarlierCanBeRemovedWhenTheScreenOpensAgain() throws Exception {
        BroadcastActivity post = openPost();
        post.findViewById(R.id.keywordImageView).performClick();
        KeywordsActivity keywords = (KeywordsActivity) follow(post);
        search(keywords, "sunrise");
        waitFor(() -> ((ViewGroup) keywords.findViewById(R.id.pastKeywordsLayout)).getChildCount() == 1);
        keywords.findViewById(R.id.doneButton).performClick();
        returnTo(post, keywords);

        post.findViewById(R.id.keywordImageView).performClick();
        KeywordsActivity again = (KeywordsActivity) follow(post);
        ViewGroup chips = again.findViewById(R.id.pastKeywordsLayout);
        // Reopening shows the chip chosen before, and clicking it removes it.
        assertEquals(Arrays.asList("sunrise"), chipTexts(chips));
        chips.getChildAt(0).performClick();
        again.findViewById(R.id.doneButton).performClick();
        returnTo(post, again);
        assertEquals(0, ((ViewGroup) post.findViewById(R.id.pastKeywordsLayout)).getChildCount());
        type(post.findViewById(R.id.contentEditText), "No keyword");
        post.findViewById(R.id.postButton).performClick();
        waitForDialog();
        assertTrue(server.store.stories.get(0).keywordIds.isEmpty());
    }

    @Test
    public void anEmptyKeywordSearchDoesNothing() throws Exception {
        BroadcastActivity post = openPost();
        post.findViewById(R.id.keywordImageView).performClick();
        KeywordsActivity keywords = (KeywordsActivity) follow(post);
        search(keywords, "");
        settle(500);
        assertEquals(0, ((ListView) keywords.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals(0, ((ViewGroup) keywords.findViewById(R.id.pastKeywordsLayout)).getChildCount());
    }

    @Test
    public void linkedAccountsCrossPostTheStory() throws Exception {
        BroadcastActivity post = openPost();
        Store.User me = server.store.userByEmail("nova@example.com");
        // Links both networks through the API before the switches are used.
        callAs(me, "POST", "/me/facebook", "access_token=nova-fb-token&expire_date=4102444800");
        callAs(me, "POST", "/me/twitter", "access_token=nova-tw-token&access_token_secret=nova-tw-secret");
        facebookLoginOnPhone("nova-fb-token");
        String domain = Settings.getFacebookDomain();
        // The domain is restored in the finally block even if a wait fails.
        Settings.setFacebookDomain("invalid"); // Facebook itself is out of reach here
        try {
            post.findViewById(R.id.twitterImageView).performClick();
            // Waits for the "please wait" fragment to go before checking the switch.
            waitFor(() -> !asking(post));
            assertTrue(post.findViewById(R.id.twitterImageView).isSelected());
            post.findViewById(R.id.facebookImageView).performClick();
            waitFor(() -> Session.getActiveSession() != null && Session.getActiveSession().isOpened());
            assertTrue(post.findViewById(R.id.facebookImageView).isSelected());

            type(post.findViewById(R.id.contentEditText), "Everywhere");
            post.findViewById(R.id.postButton).performClick();
            waitForDialog();
        } finally {
            Settings.setFacebookDomain(domain);
        }
        Store.Story story = server.store.stories.get(0);
        // Two shares, Twitter first, then Facebook, the second carrying the posted story's id.
        assertEquals(2, server.store.shares.size());
        assertEquals("twitter", server.store.shares.get(0).network);
        assertEquals("facebook", server.store.shares.get(1).network);
        assertEquals(story.id, server.store.shares.get(1).storyId);
    }

    @Test
    public void unlinkedAccountsCannotBeSwitchedOn() throws Exception {
        BroadcastActivity post = openPost();
        post.findViewById(R.id.facebookImageView).performClick();
        // Without links, each switch shows its not-connected toast and stays off, and posting
        // makes no share.
        waitFor(() -> text(R.string.error_facebook_not_connected).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(post.findViewById(R.id.facebookImageView).isSelected());
        post.findViewById(R.id.twitterImageView).performClick();
        waitFor(() -> text(R.string.error_twitter_not_connected).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(post.findViewById(R.id.twitterImageView).isSelected());

        type(post.findViewById(R.id.contentEditText), "Only here");
        post.findViewById(R.id.postButton).performClick();
        waitForDialog();
        assertTrue(server.store.shares.isEmpty());
    }

    // ---- helpers

    /** The write button's screen, signed in as Nova. */
    private static BroadcastActivity openPost() throws Exception {
        // Creates the user each time it is called, so a test calls it once.
        // `linkedAccountsCrossPostTheStory` looks the user up by this email.
        createUser("nova@example.com", "secret12", "Nova");
        signIn("nova@example.com", "secret12");
        Bundle input = new Bundle();
        input.putString("logo", "NONE");
        BroadcastActivity post = Robolectric.buildActivity(BroadcastActivity.class, AppIntentFactory.get(AppIntentFactory.Keys.BROADCAST, input))
                .setup().visible().get();
        settle(300);
        return post;
    }

    /** The switch's "please wait" is up. */
    private static boolean asking(BroadcastActivity post) {
        // The switch's wait dialog is a fragment tagged "dialog" inside the screen's fragment
        // tagged "fragment".
        return post.getSupportFragmentManager().findFragmentByTag("fragment").getChildFragmentManager().findFragmentByTag("dialog") != null;
    }

    private static String text(int resId) {
        return App.getContext().getString(resId);
    }

    /** The pop-up that answers the post (not the "please wait"). */
    private static Dialog waitForDialog() throws Exception {
        // Accepts only a showing `PopUpDialog`, so the "please wait" dialog is not mistaken for
        // the answer.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PopUpDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Types the text a key at a time, as a keyboard does. */
    private static void type(EditText edit, String text) {
        for (char c : text.toCharArray()) {
            // Inserts at the selection end, which moves on after each character, so text watchers
            // see every key as typed.
            edit.getText().insert(edit.getSelectionEnd(), String.valueOf(c));
        }
    }

    /** Types @ and the hero name, then picks the hero from the list the server answered. */
    private static void tag(TaggableEditText edit, String hero) throws Exception {
        type(edit, "@" + hero);
        // Typing "@" plus a name is expected to bring up the user list, and the first row the
        // server returned is clicked.
        waitFor(edit::isUserListVisible);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        list.getAdapter().getView(0, null, list).findViewById(R.id.adapterLayout).performClick();
    }

    /** Taps the cell or row at the position. */
    private static void tap(AdapterView<?> view, int position) {
        // Renders the item's view and passes it with its position and id, as a real tap would.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, view.getAdapter().getItemId(position));
    }

    /** The camera app saves a copy of the photo where the intent asks; returns that file's path. */
    private static String shoot(Intent camera, File photo) throws Exception {
        File shot;
        // Looks up the path behind the camera's output URI and writes the photo's bytes there.
        try (Cursor cursor = phoneMediaStore().query(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            shot = new File(cursor.getString(0));
        }
        Files.copy(photo.toPath(), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return shot.getPath();
    }

    /** Where the gallery grid shows the file. */
    private static int positionOf(AdapterView<?> grid, File file) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Gallery items are cursors, matched on their DATA path column. A missing file fails
            // the test with an AssertionError.
            Cursor cursor = (Cursor) grid.getAdapter().getItem(i);
            if (file.getPath().equals(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)))) {
                return i;
            }
        }
        throw new AssertionError(file + " is not in the gallery");
    }

    /** Types the word in the keyword screen's search box (not the action bar's) and presses enter. */
    private static void search(KeywordsActivity keywords, String word) {
        // The keyword screen has its own search box; going through the fragment's view keeps the
        // action bar's box with the same id out of reach.
        View screen = keywords.getSupportFragmentManager().findFragmentByTag("fragment").getView();
        ((EditText) screen.findViewById(R.id.searchEditText)).setText(word);
        screen.findViewById(R.id.enterButton).performClick();
    }

    private static List<String> chipTexts(ViewGroup chips) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) {
            // Child 0 of each chip holds its text.
            texts.add(((TextView) ((ViewGroup) chips.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return texts;
    }

    /** The phone's Facebook app is logged in (the SDK's token cache), publishing allowed. */
    private static void facebookLoginOnPhone(String token) {
        Bundle bundle = new Bundle();
        TokenCachingStrategy.putToken(bundle, token);
        // The token expires 30 days ahead; "publish_actions" is among the granted permissions.
        TokenCachingStrategy.putExpirationDate(bundle, new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        TokenCachingStrategy.putLastRefreshDate(bundle, new Date());
        TokenCachingStrategy.putSource(bundle, AccessTokenSource.FACEBOOK_APPLICATION_WEB);
        TokenCachingStrategy.putPermissions(bundle, Arrays.asList("public_profile", "publish_actions"));
        new SharedPreferencesTokenCachingStrategy(App.getContext()).save(bundle);
    }
}
