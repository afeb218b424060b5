/*
 * Robolectric tests that drive the sign screens through their views. They check what the user sees
 * (started intents, toasts, dialogs, result codes) and what lands in the fake server's store and
 * in Android's AccountManager. Each test builds activities, types into EditTexts and clicks, then
 * polls with waitFor until the asynchronous server answers arrive. Results going back to
 * SignActivity are handed over with receiveResult, because Robolectric does not route them between
 * activities. A Facebook login is faked by writing a token into the SDK's preference cache, and
 * phone contacts come from a registered content provider.
 */
package com.norsaro.lightup.main.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norsaro.lightup.AppTestCase;
import com.norsaro.lightup.R;
import com.norsaro.lightup.app.App;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.database.service.UserService;
import com.norsaro.lightup.main.MainActivity;
import com.norsaro.lightup.main.dialog.PopUpDialog;
import com.norsaro.lightup.main.menu.contact.ContactActivity;
import com.norsaro.lightup.main.sign.authenticator.AccountAuthenticatorHelper;
import com.norsaro.lightup.main.sign.signup.SignUpActivity;
import com.norsaro.lightup.stub.Store;
import com.facebook.AccessTokenSource;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign screen, sign in (e-mail, Facebook), password reset, sign up and invite.
 */
public class SignJobsTest extends AppTestCase {

    /**
     * Checks the sign screen's routing. Each layout starts a screen for result, and the results
     * are fed back by hand. Result code 1 from sign-in leads to sign-up with facebook_signup set
     * to true. RESULT_OK from sign-up opens Main and finishes the sign screen.
     */
    @Test
    public void signScreenOpensSignInAndSignUpAndASuccessOpensMain() {
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(sign);

        sign.findViewById(R.id.signInLayout).performClick();
        // getNextStartedActivityForResult takes from the shadow's queue, so the sign-in and
        // sign-up intents must be read in click order.
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        assertEquals(SignInActivity.class.getName(), signIn.intent.getComponent().getClassName());

        sign.findViewById(R.id.signUpLayout).performClick();
        ShadowActivity.IntentForResult signUp = shadow.getNextStartedActivityForResult();
        assertEquals(SignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());

        // Result code 1 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), and the sign screen
        // reacts to it with a plain startActivity, read here with getNextStartedActivity.
        shadow.receiveResult(signIn.intent, 1, null);
        Intent facebookSignUp = shadow.getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), facebookSignUp.getComponent().getClassName());
        assertTrue(facebookSignUp.getBooleanExtra("facebook_signup", false));

        shadow.receiveResult(signUp.intent, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(sign.isFinishing());
    }

    /**
     * A full e-mail sign-in starting from the sign screen, ending with the stored account, the
     * local user and Main being opened.
     */
    @Test
    public void signInWithEmailStoresTheAccountAndOpensMain() throws Exception {
        Store.User user = createUser("ann@example.com", "secret1", "Ann");
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        sign.findViewById(R.id.signInLayout).performClick();
        final SignInActivity signIn = (SignInActivity) follow(sign);

        type(signIn, R.id.emailEditText, "ann@example.com");
        type(signIn, R.id.passwordEditText, "secret1");
        signIn.findViewById(R.id.enterButton).performClick();
        // The enter click calls the fake server asynchronously, so the test polls until the screen
        // finishes instead of asserting right after the click.
        waitFor(() -> signIn.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        // Index 0 is the account this sign-in added under the app's account type; its name must be
        // the e-mail typed.
        Account account = AccountManager.get(signIn).getAccountsByType(AccountAuthenticatorHelper.KEY_ACCOUNT)[0];
        assertEquals("ann@example.com", account.name);
        // The last session in the store is the one this sign-in opened, so its token and secret
        // key must match what the helper stored.
        Store.Session session = server.store.sessions.get(server.store.sessions.size() - 1);
        AccountAuthenticatorHelper helper = AccountAuthenticatorHelper.createInstance(signIn);
        assertEquals(session.token, helper.getAuthToken());
        assertEquals(session.secretKey, helper.getSecretKey());
        // UserService reads the locally saved user; its id equal to the server user's id shows the
        // profile was stored on the phone too.
        assertEquals(user.id, new UserService().get().getId());

        // The code the sign-in screen set as its result is the one handed back to the sign screen.
        assertOpensMain(sign, AppIntentFactory.Keys.SIGN_IN, shadowOf(signIn).getResultCode());
    }

    /**
     * Empty e-mail is checked before empty password, and both fail locally with a toast. Only the
     * wrong password reaches the server, whose own text then shows as a toast and no account is
     * stored.
     */
    @Test
    public void signInChecksEmptyFieldsAndShowsTheServersMessage() throws Exception {
        createUser("ann@example.com", "secret1", "Ann");
        final SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();

        signIn.findViewById(R.id.enterButton).performClick();
        assertEquals(signIn.getString(R.string.error_empty_email), ShadowToast.getTextOfLatestToast());

        type(signIn, R.id.emailEditText, "ann@example.com");
        signIn.findViewById(R.id.enterButton).performClick();
        assertEquals(signIn.getString(R.string.error_empty_password), ShadowToast.getTextOfLatestToast());

        type(signIn, R.id.passwordEditText, "wrong");
        signIn.findViewById(R.id.enterButton).performClick();
        // This message is the server's text, not a string resource, so it is compared literally.
        waitFor(() -> "Wrong e-mail or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signIn.isFinishing());
        assertFalse(AccountAuthenticatorHelper.createInstance(signIn).isAccount());
    }

    /**
     * A known e-mail gets one reset record and a dialog with the reset message.
     */
    @Test
    public void resetPasswordSendsTheMailForAKnownEmail() throws Exception {
        Store.User user = createUser("ann@example.com", "secret1", "Ann");
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.resetPasswordTextView).performClick();
        ResetPasswordActivity reset = (ResetPasswordActivity) follow(signIn);

        type(reset, R.id.emailEditText, "ann@example.com");
        reset.findViewById(R.id.enterButton).performClick();
        // The reset answer arrives as a dialog, so the test waits for any dialog before reading
        // its message.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        assertEquals(reset.getString(R.string.msg_reset_password), dialogMessage());
        // Exactly one reset record exists, and it belongs to Ann's user id.
        assertEquals(1, server.store.passwordResets.size());
        assertEquals(user.id, server.store.passwordResets.get(0).userId);
    }

    /**
     * A malformed address fails locally with a toast. An unknown one goes to the server, comes
     * back as a dialog, and creates no reset record.
     */
    @Test
    public void resetPasswordChecksTheEmail() throws Exception {
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();

        type(reset, R.id.emailEditText, "not-an-email");
        reset.findViewById(R.id.enterButton).performClick();
        assertEquals(reset.getString(R.string.error_email_valid), ShadowToast.getTextOfLatestToast());

        type(reset, R.id.emailEditText, "nobody@example.com");
        reset.findViewById(R.id.enterButton).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // startsWith only requires the dialog message to begin with the no-such-email text.
        assertTrue(dialogMessage().startsWith(reset.getString(R.string.error_no_such_email)));
        assertTrue(server.store.passwordResets.isEmpty());
    }


    /**
     * The store links Ann's id to a token and the same token is put in the SDK cache, so clicking
     * the Facebook layout signs in as Ann without any Facebook UI.
     */
    @Test
    public void signInWithFacebookLogsInWithThePhonesFacebookLogin() throws Exception {
        Store.User user = createUser("ann@example.com", "secret1", "Ann");
        Store.FacebookLink link = new Store.FacebookLink();
        link.userId = user.id;
        link.accessToken = "fb-token-ann";
        server.store.facebookLinks.add(link);
        facebookLoginOnPhone("fb-token-ann");
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        sign.findViewById(R.id.signInLayout).performClick();
        final SignInActivity signIn = (SignInActivity) follow(sign);

        signIn.findViewById(R.id.facebookLayout).performClick();
        // The account appearing is the sign that the asynchronous Facebook login is done.
        waitFor(() -> AccountAuthenticatorHelper.createInstance(signIn).isAccount());

        assertTrue(signIn.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertEquals("ann@example.com", AccountManager.get(signIn).getAccountsByType(AccountAuthenticatorHelper.KEY_ACCOUNT)[0].name);
        assertEquals(user.id, server.store.sessions.get(server.store.sessions.size() - 1).userId);
        assertOpensMain(sign, AppIntentFactory.Keys.SIGN_IN, shadowOf(signIn).getResultCode());
    }

    /**
     * A token the store does not know makes sign-in show a PopUpDialog. Its positive button ends
     * sign-in with result code 1, which the sign screen turns into Facebook sign-up, and that
     * sign-up links the phone's token to the new user.
     */
    @Test
    public void anUnknownFacebookAccountLeadsToTheFacebookSignUp() throws Exception {
        facebookLoginOnPhone("fb-token-new");
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        sign.findViewById(R.id.signInLayout).performClick();
        final SignInActivity signIn = (SignInActivity) follow(sign);

        signIn.findViewById(R.id.facebookLayout).performClick();
        // instanceof also rules out a null dialog, so the wait ends only once the PopUpDialog
        // shows.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PopUpDialog);
        assertEquals(signIn.getString(R.string.error_facebook_login), dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveButtonImageView).performClick();
        assertTrue(signIn.isFinishing());
        assertEquals(1, shadowOf(signIn).getResultCode());

        // The intent must equal the one the sign screen started sign-in with, since the shadow
        // matches a result to its request by intent.
        shadowOf(sign).receiveResult(AppIntentFactory.get(AppIntentFactory.Keys.SIGN_IN), 1, null);
        // nextStarted skips the other intents still in the queue and returns the sign-up one;
        // startSignUp records the controller for teardown.
        final SignUpActivity signUp = startSignUp(nextStarted(sign, SignUpActivity.class));
        // In the Facebook variant the hero step is waited for directly; no e-mail or name step is
        // filled in.
        waitFor(() -> signUp.findViewById(R.id.heroEditText) != null);
        type(signUp, R.id.heroEditText, "Blaze");
        signUp.findViewById(R.id.enterButton).performClick();
        waitFor(() -> AccountAuthenticatorHelper.createInstance(signUp).isAccount());

        Store.User user = server.store.userByHero("Blaze");
        assertEquals(user.id, server.store.facebookLink(user.id).userId);
        assertEquals("fb-token-new", server.store.facebookLink(user.id).accessToken);
        // The account name is the e-mail the store holds for the new user.
        assertEquals(user.email, AccountManager.get(signUp).getAccountsByType(AccountAuthenticatorHelper.KEY_ACCOUNT)[0].name);
    }

    /**
     * A full e-mail sign-up from the sign screen: the user, account, session and local user are
     * all made before the invite step ends it.
     */
    @Test
    public void signUpWithEmailCreatesTheAccountSignsInAndOpensMain() throws Exception {
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        sign.findViewById(R.id.signUpLayout).performClick();
        final SignUpActivity signUp = startSignUp(nextStarted(sign, SignUpActivity.class));

        signUpThroughHero(signUp, "bo@example.com", "Bo Hero");

        Store.User user = server.store.userByEmail("bo@example.com");
        assertEquals("Bo Hero", user.heroName);
        // The first name comes from the name step, where signUpThroughHero types "Bo".
        assertEquals("Bo", user.firstName);
        Account account = AccountManager.get(signUp).getAccountsByType(AccountAuthenticatorHelper.KEY_ACCOUNT)[0];
        assertEquals("bo@example.com", account.name);
        // The password typed in the e-mail step is stored as the account's password.
        assertEquals("secret1", AccountManager.get(signUp).getPassword(account));
        AccountAuthenticatorHelper helper = AccountAuthenticatorHelper.createInstance(signUp);
        assertEquals(server.store.sessions.get(server.store.sessions.size() - 1).token, helper.getAuthToken());
        assertEquals(user.id, new UserService().get().getId());

        // Enter on the invite step finishes sign-up without choosing contacts.
        signUp.findViewById(R.id.enterButton).performClick();
        assertTrue(signUp.isFinishing());
        assertOpensMain(sign, AppIntentFactory.Keys.SIGN_UP, shadowOf(signUp).getResultCode());
    }

    /**
     * Each assertEmailStep retypes all three fields, so no case carries over. "bo-at-example" with
     * matching passwords gives error_email_valid, which shows the format is checked only after all
     * three fields are filled.
     */
    @Test
    public void signUpChecksTheEmailStep() throws Exception {
        createUser("ann@example.com", "secret1", "Ann");
        SignUpActivity signUp = startSignUp();

        assertEmailStep(signUp, "", "", "", R.string.error_empty_email);
        assertEmailStep(signUp, "bo@example.com", "", "", R.string.error_empty_password);
        assertEmailStep(signUp, "bo@example.com", "secret1", "", R.string.error_empty_password_confirm);
        assertEmailStep(signUp, "bo-at-example", "secret1", "secret1", R.string.error_email_valid);
        assertEmailStep(signUp, "bo@example.com", "secret1", "secret2", R.string.error_not_equals_password);

        // Ann's address passes the local checks but the server rejects it; the e-mail step stays,
        // as rePasswordEditText is still present.
        emailStep(signUp, "ann@example.com", "secret1", "secret1");
        waitFor(() -> signUp.getString(R.string.error_already_email).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(signUp.findViewById(R.id.rePasswordEditText));
    }

    /** Bo's e-mail and name steps, up to the hero-name step. */
    private SignUpActivity startSignUpAtTheHeroStep() throws Exception {
        SignUpActivity signUp = startSignUp();
        emailStep(signUp, "bo@example.com", "secret1", "secret1");
        // The name step appears only once the server accepts the e-mail, hence the wait.
        waitFor(() -> signUp.findViewById(R.id.firstNameEditText) != null);
        type(signUp, R.id.firstNameEditText, "Bo");
        type(signUp, R.id.lastNameEditText, "Lee");
        signUp.findViewById(R.id.enterButton).performClick();
        waitFor(() -> signUp.findViewById(R.id.heroEditText) != null);
        return signUp;
    }

    /**
     * An empty hero name and "Bo!" fail locally. "ann" is refused by the server because Ann was
     * created first. Bo's user must not exist afterwards, so the account is made only after the
     * hero check passes.
     */
    @Test
    public void signUpChecksTheHeroName() throws Exception {
        createUser("ann@example.com", "secret1", "Ann");
        SignUpActivity signUp = startSignUpAtTheHeroStep();

        signUp.findViewById(R.id.enterButton).performClick();
        assertEquals(signUp.getString(R.string.error_empty_hero), ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.heroEditText, "Bo!");
        signUp.findViewById(R.id.enterButton).performClick();
        assertEquals(signUp.getString(R.string.error_invalid_hero), ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.heroEditText, "ann");
        signUp.findViewById(R.id.enterButton).performClick();
        waitFor(() -> signUp.getString(R.string.error_already_hero).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, server.store.userByEmail("bo@example.com"));
    }

    @Test
    public void goingBackWhileTheHeroNameIsCheckedStaysOnTheNameStep() throws Exception {
        SignUpActivity signUp = startSignUpAtTheHeroStep();

        type(signUp, R.id.heroEditText, "Bo Hero");
        signUp.findViewById(R.id.enterButton).performClick();
        // Back is pressed right after the click, before the server's answer to the hero check
        // arrives.
        signUp.onBackPressed();
        // Once the pending answer is let through, the screen must still show the name step and no
        // user may exist, so the late answer neither moves the screen on nor creates the user.
        waitForAnswers();
        assertNotNull(signUp.findViewById(R.id.firstNameEditText));
        assertEquals(null, server.store.userByEmail("bo@example.com"));
    }

    @Test
    public void inviteShowsThePhonesContactsAndEnterOrSkipEndsTheStep() throws Exception {
        // Registers PhoneContacts under the contacts authority, so the contact screen lists Cleo
        // and Dan.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        final SignUpActivity signUp = startSignUp();
        signUpThroughHero(signUp, "bo@example.com", "Bo Hero");

        signUp.findViewById(R.id.contactsLayout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(signUp).getNextStartedActivityForResult();
        // Robolectric does not launch the started screen, so ContactActivity is built from the
        // started intent by hand.
        final ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class, started.intent).setup().get();
        final ListView list = (ListView) contacts.findViewById(R.id.listView);
        // The list fills asynchronously; 2 is the number of rows PhoneContacts returns.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Cleo", ((TextView) list.getChildAt(0).findViewById(R.id.rowNameTextView)).getText().toString());
        assertEquals("Dan", ((TextView) list.getChildAt(1).findViewById(R.id.rowNameTextView)).getText().toString());

        contacts.findViewById(R.id.skipButton).performClick();
        assertTrue(contacts.isFinishing());
        // The skip result handed back to the sign-up screen finishes it with RESULT_OK.
        shadowOf(signUp).receiveResult(started.intent, shadowOf(contacts).getResultCode(), null);
        assertTrue(signUp.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());

        // A contact screen built without the sign-up intent also finishes with RESULT_OK when
        // enter is clicked.
        ContactActivity again = Robolectric.buildActivity(ContactActivity.class).setup().get();
        again.findViewById(R.id.enterButton).performClick();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    // the phone turns while the contacts show
    @Test
    public void contactsShowOnceMoreAfterTheScreenTurns() throws Exception {
        // The provider is registered again here because each test sets up its own.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        ActivityController<ContactActivity> contacts = Robolectric.buildActivity(ContactActivity.class).setup();
        waitFor(() -> ((ListView) contacts.get().findViewById(R.id.listView)).getChildCount() == 2);

        // recreate builds a new activity instance, so the list is looked up again through
        // contacts.get() rather than reused from the destroyed one.
        contacts.recreate();
        ListView list = (ListView) contacts.get().findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Dan", ((TextView) list.getChildAt(1).findViewById(R.id.rowNameTextView)).getText().toString());
    }

    // --- helpers

    /** Sign-up fragments are kept by SignUpIndex for the process: end each sign-up screen as Android would. */
    private final List<ActivityController<SignUpActivity>> signUps = new ArrayList<>();

    /**
     * Pause, stop and destroy run in lifecycle order for each sign-up started in the test, even
     * when the test failed.
     */
    @After
    public void endSignUpScreens() throws Exception {
        for (ActivityController<SignUpActivity> signUp : signUps) {
            signUp.pause().stop().destroy();
        }
    }

    /**
     * Without an extra intent this opens the plain e-mail sign-up.
     */
    private SignUpActivity startSignUp() {
        return startSignUp(new Intent(App.getContext(), SignUpActivity.class));
    }

    private SignUpActivity startSignUp(Intent intent) {
        ActivityController<SignUpActivity> signUp = Robolectric.buildActivity(SignUpActivity.class, intent).setup();
        signUps.add(signUp);
        return signUp.get();
    }

    /** E-mail, name and hero steps: the account is made and the invite step shows. */
    private static void signUpThroughHero(final SignUpActivity signUp, String email, String hero) throws Exception {
        // The same password is used for both fields, so the step passes the equality check.
        emailStep(signUp, email, "secret1", "secret1");
        waitFor(() -> signUp.findViewById(R.id.firstNameEditText) != null);
        type(signUp, R.id.firstNameEditText, "Bo");
        type(signUp, R.id.lastNameEditText, "Lee");
        signUp.findViewById(R.id.enterButton).performClick();
        waitFor(() -> signUp.findViewById(R.id.heroEditText) != null);
        type(signUp, R.id.heroEditText, hero);
        signUp.findViewById(R.id.enterButton).performClick();
        waitFor(() -> signUp.findViewById(R.id.contactsLayout) != null);
    }

    /**
     * All three fields are set on each call, so an empty string clears what the previous case
     * typed.
     */
    private static void emailStep(SignUpActivity signUp, String email, String password, String confirm) {
        type(signUp, R.id.emailEditText, email);
        type(signUp, R.id.passwordEditText, password);
        type(signUp, R.id.rePasswordEditText, confirm);
        signUp.findViewById(R.id.enterButton).performClick();
    }

    /**
     * Only the latest toast is read, so each call checks the error raised by its own click.
     */
    private static void assertEmailStep(SignUpActivity signUp, String email, String password, String confirm, int error) {
        emailStep(signUp, email, password, confirm);
        assertEquals(signUp.getString(error), ShadowToast.getTextOfLatestToast());
    }

    /** The sign screen gets the result of the screen it started and opens Main. */
    private static void assertOpensMain(SignActivity sign, AppIntentFactory.Keys started, int resultCode) {
        // The intent from AppIntentFactory must match the one the sign screen started, or the
        // result is not delivered.
        shadowOf(sign).receiveResult(AppIntentFactory.get(started), resultCode, null);
        assertNotNull(nextStarted(sign, MainActivity.class));
        assertTrue(sign.isFinishing());
    }

    /** The next screen of the given class started (Robolectric keeps the screens all activities start in one queue). */
    private static Intent nextStarted(Activity from, Class<? extends Activity> clz) {
        // The loop uses up the queue: intents of other classes before the match are dropped, and
        // null comes back when none matches.
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (clz.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** A Facebook login on the phone: the token as the Facebook SDK caches it. */
    private static void facebookLoginOnPhone(String token) {
        Bundle bundle = new Bundle();
        TokenCachingStrategy.putToken(bundle, token);
        // Thirty days is 30 × 24 × 3600 × 1000 = 2,592,000,000 ms, above the int limit, so the
        // first factor is a long literal.
        TokenCachingStrategy.putExpirationDate(bundle, new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        TokenCachingStrategy.putLastRefreshDate(bundle, new Date());
        TokenCachingStrategy.putSource(bundle, AccessTokenSource.FACEBOOK_APPLICATION_WEB);
        TokenCachingStrategy.putPermissions(bundle, Arrays.asList("public_profile", "email"));
        // Saving to the SDK's shared-preferences cache lets the app find the token as if Facebook
        // had logged in on the phone.
        new SharedPreferencesTokenCachingStrategy(App.getContext()).save(bundle);
    }

    /** The phone's contacts provider, holding two contacts without photos. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A URI with more than one path segment, such as a contact's photo path, gets an empty
            // cursor with only the photo column, so no contact has a photo.
            if (uri.getPathSegments().size() > 1) {
                return new MatrixCursor(new String[] {ContactsContract.Contacts.Photo.PHOTO});
            }
            // Any other URI gets the two contact rows, with ids 1 and 2, in the order the list
            // shows them.
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            cursor.addRow(new Object[] {1L, "Cleo"});
            cursor.addRow(new Object[] {2L, "Dan"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining provider methods are not used by these tests and do nothing.
            return null;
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

    /**
     * The view must be an EditText, or the cast throws.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Fails the test when no dialog has shown, instead of throwing a NullPointerException.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return ((TextView) dialog.findViewById(R.id.dialogMessageTextView)).getText().toString();
    }
}
