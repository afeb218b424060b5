/*
 * Exercises the settings screen end to end against the test server: each test signs a user in,
 * builds MainActivity, opens SETTINGS from the menu, finds a row by its view class and works its
 * buttons, then checks both the server store and what the row shows. Rows that open a pop-up
 * screen ask for a result; Robolectric only records that start, so openForResult builds
 * SettingDetailActivity from the recorded intent and returnResult hands its result back to
 * MainActivity, and the two are used in pairs. popUp instead builds the pop-up screen directly,
 * for tests of its validation and server errors. The fields mMain, mMainController, mUser and
 * mStarted are set by these helpers and read by the tests.
 */
package com.norsaro.lightup.main.menu.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norsaro.lightup.AppTestCase;
import com.norsaro.lightup.R;
import com.norsaro.lightup.app.App;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.database.service.LanguageService;
import com.norsaro.lightup.database.service.TutorialService;
import com.norsaro.lightup.database.service.UserService;
import com.norsaro.lightup.main.MainActivity;
import com.norsaro.lightup.main.menu.MenuFactory;
import com.norsaro.lightup.main.menu.picture.PictureActivity;
import com.norsaro.lightup.main.menu.setting.fragment.SettingDetailActivity;
import com.norsaro.lightup.main.sign.SignActivity;
import com.norsaro.lightup.main.sign.authenticator.AccountAuthenticatorHelper;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.stub.Store;
import com.facebook.AccessTokenSource;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen (drawer SETTINGS → SettingFragment), its rows and their pop-up screens. */
public class SettingJobsTest extends AppTestCase {

    /**
     * openSettings and popUp create the user with these, so a test compares mUser.email with EMAIL
     * to show nothing changed.
     */
    private static final String EMAIL = "nova@example.com";
    private static final String PASSWORD = "secret12";

    /**
     * The controller is kept so a new intent can reach the running main screen; mStarted holds the
     * last for-result start for returnResult to answer.
     */
    private ActivityController<MainActivity> mMainController;
    private MainActivity mMain;
    private Store.User mUser;
    private ShadowActivity.IntentForResult mStarted;

    @Test
    public void profilePhotoPickedFromTheGalleryIsUploadedAndShown() throws Exception {
        // The gallery is registered before the screen opens, so the picker grid holds exactly one
        // picture.
        File picture = galleryPicture();
        openSettings();
        SettingUserPhotoLayout row = row(SettingUserPhotoLayout.class);
        row.findViewById(R.id.userImageChangedButton).performClick();
        mStarted = shadowOf(mMain).getNextStartedActivityForResult();
        // The photo row asks the picker for a single picture only.
        assertTrue(mStarted.intent.getBooleanExtra("single", false));
        PictureActivity gallery = Robolectric.buildActivity(PictureActivity.class, mStarted.intent).setup().get();
        AbsListView grid = gallery.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        // Clicking the only cell picks it, and the gallery finishes with that picture as its
        // result.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        returnResult(gallery);

        waitFor(() -> mUser.photoImageId != null);
        // The uploaded image must match the file on the phone byte for byte.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), server.store.image(mUser.photoImageId).bytes);
        String url = server.baseUrl() + "/files/" + mUser.photoImageId;
        // The drawer's cached user must point at the new file as well as the server.
        waitFor(() -> url.equals(new UserService().get().getPhoto().getOriginalUrl())); // the drawer's user
        assertNotNull(((ImageView) row.findViewById(R.id.userImageView)).getDrawable());
    }

    @Test
    public void genderAndBirthDateAreStoredAndShownAgain() throws Exception {
        openSettings();
        SettingProfileLayout row = row(SettingProfileLayout.class);
        row.findViewById(R.id.femaleRadioButton).performClick();
        waitFor(() -> "FEMALE".equals(mUser.gender));
        waitFor(() -> new UserService().get().getGender() == User.Gender.FEMALE);

        row.findViewById(R.id.clickLayout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is May; the server receives UTC seconds,
        // and 1990-05-17T00:00Z is 642902400.
        picker.updateDate(1990, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        long birthday = new DateTime(1990, 5, 17, 0, 0, DateTimeZone.UTC).getMillis() / 1000;
        waitFor(() -> Long.valueOf(birthday).equals(mUser.birthday));
        waitFor(() -> new UserService().get().getBirthday() != null);

        // Reopening rebuilds the rows, so they must show the saved gender and date from stored
        // data.
        reopenSettings();
        row = row(SettingProfileLayout.class);
        assertTrue(((RadioButton) row.findViewById(R.id.femaleRadioButton)).isChecked());
        assertEquals(new UserService().get().getBirthday().toString(), text(row, R.id.textView));
    }

    @Test
    public void missionStatementIsSavedAndShownInItsRow() throws Exception {
        openSettings();
        SettingMissionStatementLayout row = row(SettingMissionStatementLayout.class);
        // The statement row opens a pop-up for a result; its text returns to the row through
        // returnResult.
        Activity detail = openForResult(row.findViewById(R.id.clickLayout));
        type(detail, R.id.statementEditText, "Light up one life a day");
        detail.findViewById(R.id.saveButton).performClick();
        returnResult(detail);

        assertEquals("Light up one life a day", mUser.statement);
        assertEquals("Light up one life a day", text(row, R.id.textView));
    }

    @Test
    public void newEmailWithMyPasswordIsStored() throws Exception {
        openSettings();
        SettingAccountLayout row = row(SettingAccountLayout.class);
        View email = row.findViewById(R.id.emailTextLayout);
        // Waits until the row shows the current address before changing it.
        waitFor(() -> EMAIL.equals(text(email, R.id.textView)));
        Activity detail = openForResult(email.findViewById(R.id.clickLayout));
        changeEmail(detail, "nova.bright@example.com", PASSWORD);

        waitFor(() -> "nova.bright@example.com".equals(mUser.email));
        waitFor(() -> dialogMessage().equals(App.getContext().getString(R.string.msg_changed_email)));
        // The positive button of the success dialog closes the pop-up.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveButtonImageView).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void facebookAccountsEmailRowIsDisabled() throws Exception {
        mUser = createUser(EMAIL, PASSWORD, "Nova");
        // An address of this form makes the account row show setting_facebook_account, disabled,
        // and hide the verify and change-password entries.
        mUser.email = "fb" + mUser.id + "@lightup.email"; // as the server makes it for a Facebook sign-up
        signIn(mUser.email, PASSWORD);
        showSettings();
        SettingAccountLayout row = row(SettingAccountLayout.class);
        TextView email = row.findViewById(R.id.emailTextLayout).findViewById(R.id.textView);
        waitFor(() -> App.getContext().getString(R.string.setting_facebook_account).equals(email.getText().toString()));
        assertFalse(email.isEnabled());
        assertEquals(View.GONE, row.findViewById(R.id.emailVerifyTextLayout).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.changePasswordTextLayout).getVisibility());
    }

    @Test
    public void blankEmailIsRefused() throws Exception {
        changeEmail(popUp(SettingPopupMenu.CHANGE_EMAIL), "", PASSWORD);
        // The refusal comes from the pop-up itself before any request, so the toast is checked at
        // once without waitFor.
        assertEquals(App.getContext().getString(R.string.error_empty_text), ShadowToast.getTextOfLatestToast());
        assertEquals(EMAIL, mUser.email);
    }

    @Test
    public void emailThatIsNoEmailIsRefused() throws Exception {
        changeEmail(popUp(SettingPopupMenu.CHANGE_EMAIL), "nova.example.com", PASSWORD);
        // An address without "@" is refused locally, and the stored address stays as it was.
        assertEquals(App.getContext().getString(R.string.error_email_valid), ShadowToast.getTextOfLatestToast());
        assertEquals(EMAIL, mUser.email);
    }

    @Test
    public void takenEmailShowsTheServersMessage() throws Exception {
        createUser("sol@example.com", PASSWORD, "Sol");
        changeEmail(popUp(SettingPopupMenu.CHANGE_EMAIL), "sol@example.com", PASSWORD);
        // Refusals from the server arrive asynchronously and show the server's own message, hence
        // the wait.
        waitFor(() -> "This e-mail is already registered.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(EMAIL, mUser.email);
    }

    @Test
    public void emailWithAWrongPasswordShowsTheServersMessage() throws Exception {
        changeEmail(popUp(SettingPopupMenu.CHANGE_EMAIL), "nova.bright@example.com", "wrong-password");
        waitFor(() -> "The password is wrong.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(EMAIL, mUser.email);
    }

    @Test
    public void emailVerificationIsRequested() throws Exception {
        openSettings();
        SettingAccountLayout row = row(SettingAccountLayout.class);
        row.findViewById(R.id.emailVerifyTextLayout).findViewById(R.id.clickLayout).performClick();
        // Verification starts its screen without asking a result, so follow moves on to it.
        Activity detail = follow(mMain);
        detail.findViewById(R.id.sendButton).performClick();

        waitFor(detail::isFinishing);
        assertEquals(App.getContext().getString(R.string.msg_verify_email), ShadowToast.getTextOfLatestToast());
        // Exactly one verification request is recorded for this user.
        assertEquals(1, server.store.emailVerifications.stream().filter(v -> v.userId == mUser.id).count());
    }

    @Test
    public void newPasswordIsTakenAndSignsIn() throws Exception {
        openSettings();
        SettingAccountLayout row = row(SettingAccountLayout.class);
        row.findViewById(R.id.changePasswordTextLayout).findViewById(R.id.clickLayout).performClick();
        Activity detail = follow(mMain);
        changePassword(detail, PASSWORD, "brighter34", "brighter34");

        waitFor(() -> dialogMessage().equals(App.getContext().getString(R.string.msg_changed_password)));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveButtonImageView).performClick();
        assertTrue(detail.isFinishing());
        // signInStatus signs in from another phone, so the app's own session is untouched: the new
        // password gives 200, the old one 401.
        assertEquals(200, signInStatus(EMAIL, "brighter34"));
        assertEquals(401, signInStatus(EMAIL, PASSWORD));
    }

    @Test
    public void blankPasswordIsRefused() throws Exception {
        // The confirmation field is blank, which the pop-up refuses before sending anything.
        changePassword(popUp(SettingPopupMenu.CHANGE_PASSWORD), PASSWORD, "brighter34", "");
        assertEquals(App.getContext().getString(R.string.error_empty_password), ShadowToast.getTextOfLatestToast());
        assertEquals(200, signInStatus(EMAIL, PASSWORD));
    }

    @Test
    public void differentNewPasswordsAreRefused() throws Exception {
        changePassword(popUp(SettingPopupMenu.CHANGE_PASSWORD), PASSWORD, "brighter34", "brighter35");
        assertEquals(App.getContext().getString(R.string.error_not_equals_password), ShadowToast.getTextOfLatestToast());
        assertEquals(200, signInStatus(EMAIL, PASSWORD));
    }

    @Test
    public void wrongOldPasswordShowsTheServersMessage() throws Exception {
        // The new passwords match, so the refusal must come from the server checking the old one.
        changePassword(popUp(SettingPopupMenu.CHANGE_PASSWORD), "wrong-password", "brighter34", "brighter34");
        waitFor(() -> "The current password is wrong.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(200, signInStatus(EMAIL, PASSWORD));
    }

    @Test
    public void baseLocationFromTheServersListIsStoredAndShown() throws Exception {
        openSettings();
        SettingLocationLayout row = row(SettingLocationLayout.class);
        Activity detail = openForResult(row.findViewById(R.id.clickLayout));
        AbsListView list = detail.findViewById(R.id.listView);
        // The list must hold every base location the server offers.
        waitFor(() -> list.getAdapter().getCount() == server.store.baseLocations.size());
        clickItem(list, 2); // London
        detail.findViewById(R.id.saveButton).performClick();
        returnResult(detail);

        // Position 2, the third entry, is stored as id 3.
        assertEquals(Integer.valueOf(3), mUser.baseLocationId);
        assertEquals("London", text(row, R.id.textView));
    }

    @Test
    public void savingNoWritingLanguageKeepsTheScreenOpen() throws Exception {
        // The user has no writing language, so saving with nothing picked must not close the
        // screen.
        saveWithNothingPicked(SettingPopupMenu.LANGUAGE_WRITING); // the user has none yet
        assertNull(mUser.writingLanguageId);
    }

    @Test
    public void savingNoLocationKeepsTheScreenOpen() throws Exception {
        saveWithNothingPicked(SettingPopupMenu.LOCATION);
        assertNull(mUser.baseLocationId);
    }

    @Test
    public void choicesTheServerRefusesAreNotTakenAsSaved() throws Exception {
        Intent intent = popUp(SettingPopupMenu.LOCATION).getIntent();
        java.util.List<String> closed = new java.util.ArrayList<>();
        for (SettingPopupMenu setting : new SettingPopupMenu[]{SettingPopupMenu.LOCATION, SettingPopupMenu.LANGUAGE_READING,
                SettingPopupMenu.STATEMENT, SettingPopupMenu.VERIFY_EMAIL}) {
            Activity detail = Robolectric.buildActivity(SettingDetailActivity.class,
                    new Intent(intent).putExtra("setting", setting.name())).setup().get();
            AbsListView list = detail.findViewById(R.id.listView);
            // Only pop-ups with a list pick an item, so their save carries a choice to send.
            if (list != null) {
                waitFor(() -> list.getAdapter().getCount() > 0);
                clickItem(list, 2);
            }
            // The sessions are copied and restored after each save, so the next pop-up starts
            // signed in again.
            java.util.List<Store.Session> sessions = new java.util.ArrayList<>(server.store.sessions);
            server.store.sessions.clear(); // the server no longer knows the session: 401
            // Email verification has a send button rather than a save button.
            detail.findViewById(setting == SettingPopupMenu.VERIFY_EMAIL ? R.id.sendButton : R.id.saveButton).performClick();
            waitForAnswers();
            if (detail.isFinishing()) {
                closed.add(setting.name());
            }
            server.store.sessions.addAll(sessions);
        }
        // No pop-up may close on a refused save.
        assertEquals(Arrays.asList(), closed);
    }

    /**
     * Waits for the list to load, so the save is not judged before the screen is ready, then
     * allows 200 ms for it to finish wrongly.
     */
    private void saveWithNothingPicked(SettingPopupMenu setting) throws Exception {
        Activity detail = popUp(setting);
        AbsListView list = detail.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() > 0);
        detail.findViewById(R.id.saveButton).performClick();
        settle(200);
        assertFalse(detail.isFinishing());
    }

    @Test
    public void pushCategorySwitchesBlockAndUnblockOnTheServer() throws Exception {
        mUser = createUser(EMAIL, PASSWORD, "Nova");
        Store.Block light = new Store.Block();
        light.userId = mUser.id;
        light.category = "LIGHT";
        server.store.blocks.add(light);
        signIn(EMAIL, PASSWORD);
        showSettings();
        SettingNotificationLayout row = row(SettingNotificationLayout.class);
        View comment = row.findViewById(R.id.commentImageView);
        waitFor(() -> !row.findViewById(R.id.lightImageView).isSelected());
        for (int id : new int[]{R.id.commentImageView, R.id.supportersImageView, R.id.badgeAndItemImageView,
                R.id.levelAndRankingImageView, R.id.generalImageView}) {
            assertTrue(row.findViewById(id).isSelected());
        }

        comment.performClick();
        // The stored blocks must equal exactly COMMENT then LIGHT after the first click, and only
        // LIGHT after the second.
        waitFor(() -> server.store.blockedCategories(mUser.id).equals(Arrays.asList("COMMENT", "LIGHT")));
        assertFalse(comment.isSelected());
        comment.performClick();
        waitFor(() -> server.store.blockedCategories(mUser.id).equals(Arrays.asList("LIGHT")));
        // Gives a late answer time to flip the switch before checking it stays on.
        settle(200);
        assertTrue(comment.isSelected());
    }

    @Test
    public void pushCategorySwitchGoesBackOnAnError() throws Exception {
        openSettings();
        View general = row(SettingNotificationLayout.class).findViewById(R.id.generalImageView);
        // With no session on the server the block request fails.
        server.store.sessions.clear(); // the server no longer knows the session: 401

        general.performClick();
        // The switch turns off at once, before the answer, and must come back on when the error
        // arrives, with nothing stored.
        assertFalse(general.isSelected());
        waitFor(general::isSelected);
        assertTrue(server.store.blockedCategories(mUser.id).isEmpty());
    }

    @Test
    public void writingLanguageFromTheServersListIsStoredAndShown() throws Exception {
        openSettings();
        SettingLanguageLayout row = row(SettingLanguageLayout.class);
        Activity detail = openForResult(row.findViewById(R.id.writingTextLayout).findViewById(R.id.clickLayout));
        AbsListView list = detail.findViewById(R.id.listView);
        // The writing list holds exactly the server's languages, so position 1 is id 2.
        waitFor(() -> list.getAdapter().getCount() == server.store.languages.size());
        clickItem(list, 1); // English
        detail.findViewById(R.id.saveButton).performClick();
        returnResult(detail);

        assertEquals(Integer.valueOf(2), mUser.writingLanguageId);
        assertEquals("English", text(row.findViewById(R.id.writingTextLayout), R.id.textView));
    }

    @Test
    public void readingLanguagesAreStoredAndShown() throws Exception {
        openSettings();
        SettingLanguageLayout row = row(SettingLanguageLayout.class);
        Activity detail = openForResult(row.findViewById(R.id.readingTextLayout).findViewById(R.id.clickLayout));
        AbsListView list = detail.findViewById(R.id.listView);
        // The reading list has one extra entry, "All Languages", at position 0, so position p
        // holds language id p.
        waitFor(() -> list.getAdapter().getCount() == server.store.languages.size() + 1);
        assertEquals("All Languages", ((com.norsaro.lightup.model.Language) list.getAdapter().getItem(0)).getName());
        clickItem(list, 2); // English
        clickItem(list, 6); // Deutsch
        detail.findViewById(R.id.saveButton).performClick();
        returnResult(detail);

        assertEquals(Arrays.asList(2, 6), readingLanguageIds());
        // The row joins the picked names with a comma and no space, in the order they were picked.
        assertEquals("English,Deutsch", text(row.findViewById(R.id.readingTextLayout), R.id.textView));
    }

    @Test
    public void allLanguagesClearsTheOtherReadingLanguages() throws Exception {
        openSettings();
        SettingLanguageLayout row = row(SettingLanguageLayout.class);
        Activity detail = openForResult(row.findViewById(R.id.readingTextLayout).findViewById(R.id.clickLayout));
        AbsListView list = detail.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() > 1);
        clickItem(list, 2);
        // Picking "All Languages" after English must drop English, and the save stores no reading
        // languages at all.
        clickItem(list, 0); // All Languages
        settle(100);
        assertEquals("All Languages", ((TextView) detail.findViewById(R.id.selectTextView)).getText().toString());
        detail.findViewById(R.id.saveButton).performClick();
        returnResult(detail);

        assertTrue(readingLanguageIds().isEmpty());
        assertEquals("All Languages", text(row.findViewById(R.id.readingTextLayout), R.id.textView));
    }

    @Test
    public void facebookAccountIsLinkedWithTheCachedToken() throws Exception {
        // The cached token is placed before the screen opens, so the link can send it without a
        // Facebook login flow.
        facebookLoginOnPhone("fb-token-nova");
        openSettings();
        TextView button = row(SettingLinkedLayout.class).findViewById(R.id.facebookButton);
        assertEquals(App.getContext().getString(R.string.connect), button.getText().toString());
        button.performClick();
        confirm(R.string.facebook_connect);

        // The server must store the very token that was cached on the phone.
        waitFor(() -> server.store.facebookLink(mUser.id) != null);
        assertEquals("fb-token-nova", server.store.facebookLink(mUser.id).accessToken);
        waitFor(() -> App.getContext().getString(R.string.connected).equals(button.getText().toString()));
    }

    @Test
    public void twitterAccountIsLinkedThroughOAuthAndUnlinked() throws Exception {
        openSettings();
        TextView button = row(SettingLinkedLayout.class).findViewById(R.id.twitterButton);
        button.performClick();
        confirm(R.string.twitter_connect);
        Intent start = shadowOf(mMain).getNextStartedActivity();
        // The callback URL tells TwitterActivity where authorization returns.
        assertEquals("lightup://twitter/setting", start.getStringExtra("twitter_callback_url"));
        ActivityController<TwitterActivity> twitter = Robolectric.buildActivity(TwitterActivity.class, start).setup();

        // the browser opens the stand-in's authorization page, which sends it back to the callback
        Intent[] browser = new Intent[1];
        waitFor(() -> (browser[0] = shadowOf(twitter.get()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, browser[0].getAction());
        // The authorization page is fetched without following redirects, so its 302 Location, the
        // app callback, can be read and delivered to TwitterActivity as the browser would.
        HttpURLConnection page = (HttpURLConnection) new URL(browser[0].getDataString()).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        Uri callback = Uri.parse(page.getHeaderField("Location"));
        assertTrue(callback.toString().startsWith("lightup://twitter/setting"));
        twitter.newIntent(new Intent(Intent.ACTION_VIEW, callback));

        Intent[] back = new Intent[1];
        waitFor(() -> (back[0] = shadowOf(twitter.get()).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), back[0].getComponent().getClassName());
        assertTrue(back[0].getBooleanExtra("twitter_register", false));
        assertNotNull(server.store.twitterLink(mUser.id));
        // Main receives the result through newIntent, and the button updates during that call, so
        // it is asserted without waiting.
        mMainController.newIntent(back[0]);
        assertEquals(App.getContext().getString(R.string.connected), button.getText().toString());
        assertTrue(new UserService().get().isHasTwitter());

        // A second click on the now connected button asks to disconnect and removes the server
        // link.
        button.performClick();
        confirm(R.string.twitter_disconnect);
        waitFor(() -> server.store.twitterLink(mUser.id) == null);
        waitFor(() -> App.getContext().getString(R.string.connect).equals(button.getText().toString()));
        assertFalse(new UserService().get().isHasTwitter());
    }

    @Test
    public void logOutClearsThePhoneEndsTheSessionAndRestarts() throws Exception {
        openSettings();
        // The local language table is filled first, so its clearing on log out can be seen.
        new LanguageService().addAll(server.store.languages.stream().map(SettingJobsTest::language).collect(Collectors.toList()));
        // The token is read before log out to check the server ended that very session.
        String token = AccountAuthenticatorHelper.createInstance(App.getContext()).getAuthToken();
        row(SettingLogoutLayout.class).findViewById(R.id.signOutButton).performClick();
        confirm(R.string.msg_log_out);

        assertFalse(AccountAuthenticatorHelper.createInstance(App.getContext()).isAccount());
        assertTrue(new LanguageService().getLanguages().isEmpty());
        waitFor(mMain::isFinishing);
        assertTrue(server.store.sessions.stream().noneMatch(s -> s.token.equals(token)));
        // Logging out ends the session but keeps the user on the server.
        assertNotNull(server.store.user(mUser.id));
        assertRestartsOnTheSignScreen();
    }

    @Test
    public void deleteAccountClearsThePhoneAndTheServerForgetsTheUser() throws Exception {
        openSettings();
        row(SettingLogoutLayout.class).findViewById(R.id.deleteAccountButton).performClick();
        confirm(R.string.msg_delete_account);

        assertFalse(AccountAuthenticatorHelper.createInstance(App.getContext()).isAccount());
        waitFor(mMain::isFinishing);
        // Deleting the account removes the user both by id and by email.
        assertNull(server.store.user(mUser.id));
        assertNull(server.store.userByEmail(EMAIL));
        assertRestartsOnTheSignScreen();
    }

    // ---- helpers ----

    /** A signed-in user opens the drawer's SETTINGS. */
    private void openSettings() throws Exception {
        mUser = createUser(EMAIL, PASSWORD, "Nova");
        signIn(EMAIL, PASSWORD);
        showSettings();
    }

    /** Main, then SETTINGS from the drawer: the rows show once ME has answered. */
    private void showSettings() throws Exception {
        new TutorialService().setShowFeed(false); // the feed's usage tutorial was seen before
        mMainController = Robolectric.buildActivity(MainActivity.class, AppIntentFactory.get(AppIntentFactory.Keys.MAIN)).setup();
        mMain = mMainController.get();
        // A non-null menu shows the main screen is ready for the SETTINGS selection.
        waitFor(() -> mMain.getMenu() != null);
        mMain.onMenuSelected(MenuFactory.Menu.SETTINGS);
        waitForRows();
    }

    /** Away to the feed and back to SETTINGS. */
    private void reopenSettings() throws Exception {
        mMain.onMenuSelected(MenuFactory.Menu.FEED);
        settle(200);
        mMain.onMenuSelected(MenuFactory.Menu.SETTINGS);
        waitForRows();
    }

    private void waitForRows() throws Exception {
        // Waits for the settings container to become visible, then settles so its rows can fill.
        waitFor(() -> {
            View container = mMain.findViewById(R.id.container);
            return container != null && container.getVisibility() == View.VISIBLE;
        });
        settle(300);
    }

    /**
     * Returns the first container child of the given class and fails at once if the row is
     * missing.
     */
    private <T extends View> T row(Class<T> clz) {
        ViewGroup container = (ViewGroup) mMain.findViewById(R.id.container);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (clz.isInstance(container.getChildAt(i))) {
                return clz.cast(container.getChildAt(i));
            }
        }
        throw new AssertionError("no row " + clz.getSimpleName());
    }

    /** Clicks a row and starts, as Android would, the pop-up screen it asked a result of. */
    private Activity openForResult(View clickable) throws Exception {
        clickable.performClick();
        mStarted = shadowOf(mMain).getNextStartedActivityForResult();
        // The settle gives the pop-up time to load its list or fields.
        Activity detail = Robolectric.buildActivity(SettingDetailActivity.class, mStarted.intent).setup().get();
        settle(300);
        return detail;
    }

    /** Waits for the screen to finish and hands its result to the settings screen. */
    private void returnResult(Activity detail) throws Exception {
        waitFor(detail::isFinishing);
        // The same intent that Main started is passed back, so Robolectric can match it to the
        // pending request code.
        shadowOf(mMain).receiveResult(mStarted.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        settle(200);
    }

    /** A signed-in user's pop-up screen, started with what its settings row puts in. */
    private Activity popUp(SettingPopupMenu setting) throws Exception {
        // Creates and signs in the user, then fills the extras a settings row would put in the
        // pop-up's intent.
        mUser = createUser(EMAIL, PASSWORD, "Nova");
        signIn(EMAIL, PASSWORD);
        Bundle extras = new Bundle();
        extras.putString("setting", setting.name());
        extras.putString("email", EMAIL);
        extras.putLong("user_id", mUser.id);
        Activity detail = Robolectric.buildActivity(SettingDetailActivity.class,
                AppIntentFactory.get(AppIntentFactory.Keys.SETTING_POP_UP, extras)).setup().get();
        settle(200);
        return detail;
    }

    /**
     * Save only opens a confirmation dialog; confirm asserts that dialog shows, so even a blank or
     * malformed address is checked after confirming.
     */
    private static void changeEmail(Activity detail, String email, String password) {
        type(detail, R.id.emailEditText, email);
        type(detail, R.id.passwordEditText, password);
        detail.findViewById(R.id.saveButton).performClick();
        confirm(R.string.msg_change_email);
    }

    private static void changePassword(Activity detail, String old, String password, String confirm) {
        type(detail, R.id.oldPasswordEditText, old);
        type(detail, R.id.newPasswordEditText, password);
        type(detail, R.id.newConfirmEditText, confirm);
        detail.findViewById(R.id.saveButton).performClick();
        confirm(R.string.msg_change_password);
    }

    /** Answers yes to the confirmation dialog showing the given message. */
    private static void confirm(int message) {
        assertEquals(App.getContext().getString(message), dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveButtonImageView).performClick();
    }

    /**
     * Gives an empty string when there is no dialog or no message view, so callers compare with
     * equals without a null check.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.dialogMessageTextView);
        return message == null ? "" : message.getText().toString();
    }

    /**
     * Builds the row's view and passes the adapter's own id, as a real click would.
     */
    private static void clickItem(AbsListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /**
     * The user's reading language ids in store order.
     */
    private java.util.List<Integer> readingLanguageIds() {
        return server.store.readingLanguages.stream().filter(l -> l.userId == mUser.id).map(l -> l.languageId)
                .collect(Collectors.toList());
    }

    private static com.norsaro.lightup.model.Language language(Store.Language l) {
        com.norsaro.lightup.model.Language language = new com.norsaro.lightup.model.Language();
        language.setId(l.id);
        language.setName(l.name);
        return language;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Posts a form-encoded sign-in as another phone (uuid other-phone), so the app's session and
     * account stay as they were; only the status code is returned.
     */
    private static int signInStatus(String email, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/auth/sign-in").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")
                    + "&uuid=other-phone&device_type=ANDROID").getBytes("UTF-8"));
        }
        return connection.getResponseCode();
    }

    /** The app starts again from the launcher screen and, with no account on the phone, reaches the sign screen. */
    private void assertRestartsOnTheSignScreen() throws Exception {
        Intent restart = shadowOf(mMain).getNextStartedActivity();
        // CLEAR_TASK makes the restart drop the old screens.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        new TutorialService().setShowTutorial(false); // the intro tutorial was seen before
        Activity intro = Robolectric.buildActivity(
                Class.forName(restart.getComponent().getClassName()).asSubclass(Activity.class), restart).setup().get();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the intro's own delay
            return shadowOf(intro).peekNextStartedActivity() != null;
        });
        // With no account left on the phone, the launcher screen must move on to SignActivity.
        assertEquals(SignActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    /** A picture in the phone's gallery (MediaStore), as a JPEG file. */
    private static File galleryPicture() throws Exception {
        // A 64×48 RGB JPEG with one coloured pixel, in a temp file removed when the JVM exits;
        // registering it under MediaStore's authority routes image queries to Gallery.
        File file = File.createTempFile("gallery", ".jpg");
        file.deleteOnExit();
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xffcc00);
        ImageIO.write(image, "jpg", file);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery(file.getAbsolutePath()));
        return file;
    }

    /** The phone's media store, holding one picture. */
    public static class Gallery extends ContentProvider {
        private final String mPath;

        Gallery(String path) {
            mPath = path;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider ready, as ContentProvider requires.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{1L, mPath});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A Facebook login on the phone: the token as the Facebook SDK caches it. */
    private static void facebookLoginOnPhone(String token) {
        Bundle bundle = new Bundle();
        TokenCachingStrategy.putToken(bundle, token);
        // Expires 30 days ahead: 30 × 24 × 3600 × 1000 = 2,592,000,000 ms, beyond int range, hence
        // the long literal.
        TokenCachingStrategy.putExpirationDate(bundle, new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        TokenCachingStrategy.putLastRefreshDate(bundle, new Date());
        TokenCachingStrategy.putSource(bundle, AccessTokenSource.FACEBOOK_APPLICATION_WEB);
        TokenCachingStrategy.putPermissions(bundle, Arrays.asList("public_profile", "email"));
        // Saves the bundle where the Facebook SDK's shared-preferences cache reads its token.
        new SharedPreferencesTokenCachingStrategy(App.getContext()).save(bundle);
    }
}
