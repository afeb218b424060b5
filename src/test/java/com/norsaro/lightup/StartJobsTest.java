package com.norsaro.lightup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import com.norsaro.lightup.app.App;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.database.service.TutorialService;
import com.norsaro.lightup.main.MainActivity;
import com.norsaro.lightup.main.external.ExternalIntroActivity;
import com.norsaro.lightup.main.external.ExternalPasswordActivity;
import com.norsaro.lightup.main.menu.MenuFactory;
import com.norsaro.lightup.main.menu.content.ContentTextActivity;
import com.norsaro.lightup.main.menu.journey.JourneyActivity;
import com.norsaro.lightup.main.menu.usagetutorial.FeedUsageTutorialActivity;
import com.norsaro.lightup.main.sign.SignActivity;
import com.norsaro.lightup.main.sign.authenticator.AccountAuthenticatorHelper;
import com.norsaro.lightup.net.volley.Header;
import com.norsaro.lightup.stub.Store;
import com.norsaro.lightup.stub.StubServer;

import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Launch, tutorials, maintenance, deep links, reset password, back and exit. */
public class StartJobsTest extends AppTestCase {

    @Test
    public void firstLaunchGoesThroughTheTutorialToTheSignScreen() throws Exception {
        // With nothing stored, the intro is expected to start TutorialActivity first; its start
        // button then leads to SignActivity.
        Activity tutorial = startedBy(launch(IntroActivity.class, null));
        assertEquals(TutorialActivity.class, tutorial.getClass());
        tutorial.findViewById(R.id.startButton).performClick();
        assertEquals(SignActivity.class, startedBy(tutorial).getClass());
    }

    @Test
    public void launchWithStoredAccountGoesToMainWithAuthorization() throws Exception {
        createUser("ann@example.com", "secret12", "Ann");
        signIn("ann@example.com", "secret12");
        // Removing the header first means the later check can only pass if the launch itself set
        // Authorization again.
        Header.getHeader().remove(Header.Names.AUTHORIZATION);
        // Turning the intro tutorial off lets the launch go straight to MainActivity.
        new TutorialService().setShowTutorial(false);

        MainActivity main = (MainActivity) startedBy(launch(IntroActivity.class, null));
        // The last session in the store is taken as the one this launch opened, so its token and
        // secret key must give the header now set.
        Store.Session session = server.store.sessions.get(server.store.sessions.size() - 1);
        assertEquals(StubServer.authorization(session.token, session.secretKey), Header.getHeader().get(Header.Names.AUTHORIZATION));
        waitFor(() -> main.getMenu() == MenuFactory.Menu.FEED);
    }

    @Test
    public void serverMinimumAboveTheAppShowsTheInvalidVersionDialog() throws Exception {
        // Version code 99 is expected to be above the app's own, so the check must refuse to go
        // on.
        server.store.minVersion.versionCode = 99;
        server.store.minVersion.versionName = "9.0";
        Activity intro = launch(IntroActivity.class, null);
        Dialog dialog = waitForDialog();
        assertEquals(App.getContext().getString(R.string.error_invalid_version), dialogMessage(dialog));
        dialog.dismiss();
        // Idling runs what the dismiss triggered: the market page for the package is queued and
        // the intro finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("market://details?id=com.norsaro.lightup"), shadowOf(intro).getNextStartedActivity().getData());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void anAppAboveTheMinimumGoesOnThoughItsNameSortsLowerAsText() throws Exception {
        // The mutable package info sets the app's own version: code 12 is above 9, while "1.10"
        // sorts before "1.9" as text, so the launch going on to the tutorial shows the code
        // decides.
        PackageInfo app = shadowOf(App.getContext().getPackageManager()).getInternalMutablePackageInfo(App.getContext().getPackageName());
        app.versionCode = 12;
        app.versionName = "1.10";
        server.store.minVersion.versionCode = 9;
        server.store.minVersion.versionName = "1.9";
        assertEquals(TutorialActivity.class, startedBy(launch(IntroActivity.class, null)).getClass());
    }

    @Test
    public void introTutorialShowsOnTheFirstLaunchOnly() throws Exception {
        assertEquals(TutorialActivity.class, startedBy(launch(IntroActivity.class, null)).getClass());
        // The second launch sees the tutorial flag saved by the first, so it goes to the sign
        // screen instead.
        assertEquals(SignActivity.class, startedBy(launch(IntroActivity.class, null)).getClass());
    }

    @Test
    public void feedUsageTutorialShowsOnTheFirstFeedOnly() throws Exception {
        MainActivity main = signedInMain();
        assertEquals(FeedUsageTutorialActivity.class, startedBy(main).getClass());
        // Going to the mission menu and back home re-enters the feed; no second feed tutorial may
        // be queued.
        main.findViewById(R.id.missionImageView).performClick();
        main.findViewById(R.id.homeImageView).performClick();
        settle(300);
        assertEquals(MenuFactory.Menu.FEED, main.getMenu());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void maintenanceShowsTheServerMessageAndClosesTheScreens() throws Exception {
        createUser("ann@example.com", "secret12", "Ann");
        signIn("ann@example.com", "secret12");
        server.setMaintenance(true, "Back at noon.");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppIntentFactory.get(AppIntentFactory.Keys.MAIN)).setup().get();
        Dialog dialog = waitForDialog();
        assertEquals("Back at noon.", dialogMessage(dialog));
        // The tutorial main started is built too, so the test can check that dismissing the dialog
        // finishes it along with main.
        Activity tutorial = startedBy(main);

        dialog.dismiss();
        settle(100);
        assertTrue(main.isFinishing());
        assertTrue(tutorial.isFinishing());
        // Once both close, main is expected to have queued the sign screen.
        assertEquals(SignActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storyLinkOpensTheStoryWhenSignedIn() throws Exception {
        Store.User ann = createUser("ann@example.com", "secret12", "Ann");
        Store.Story story = postStory(ann, "I planted a tree.");
        signIn("ann@example.com", "secret12");

        // The story id comes from the link path; the title shows the author's name in upper case.
        Activity content = startedBy(launch(ExternalIntroActivity.class, "lightup://light-up.co/story/" + story.id));
        assertEquals(ContentTextActivity.class, content.getClass());
        assertEquals(story.id, content.getIntent().getIntExtra("story_id", 0));
        assertEquals("ANN's Story", ((TextView) content.findViewById(R.id.titleTextView)).getText().toString());
    }

    @Test
    public void userLinkOpensTheUsersJourney() throws Exception {
        Store.User ann = createUser("ann@example.com", "secret12", "Ann");
        Store.User bob = createUser("bob@example.com", "secret12", "Bob");
        signIn("ann@example.com", "secret12");

        Activity journey = startedBy(launch(ExternalIntroActivity.class, "lightup://light-up.co/user/" + bob.id));
        assertEquals(JourneyActivity.class, journey.getClass());
        assertEquals("BOB", ((TextView) journey.findViewById(R.id.titleTextView)).getText().toString());
    }

    @Test
    public void resetPasswordLinkOpensTheNewPasswordForm() throws Exception {
        // %40 in the query decodes to @, and the form must show the plain address; the token
        // passes through as an extra.
        Activity form = startedBy(launch(ExternalIntroActivity.class, "lightup://light-up.co/reset-password?token=abc&email=ann%40example.com"));
        assertEquals(ExternalPasswordActivity.class, form.getClass());
        assertEquals("abc", form.getIntent().getStringExtra("token"));
        assertEquals("ann@example.com", ((TextView) form.findViewById(R.id.emailTextView)).getText().toString());
    }

    @Test
    public void otherLinkRestartsTheApp() throws Exception {
        // A path the app does not route sends it back to IntroActivity; only the queued intent is
        // checked, nothing is built.
        Intent next = nextIntent(launch(ExternalIntroActivity.class, "lightup://light-up.co/welcome"));
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void linkWhoseIdIsNotANumberOpensTheMainScreen() throws Exception {
        createUser("ann@example.com", "secret12", "Ann");
        signIn("ann@example.com", "secret12");
        // Ids that are not numbers, such as "latest" or "ann", must also fall back to
        // IntroActivity, not open a story or a journey.
        for (String link : new String[] {"lightup://light-up.co/story/latest", "lightup://light-up.co/user/ann"}) {
            Intent next = nextIntent(launch(ExternalIntroActivity.class, link));
            assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void newPasswordFromTheResetLinkSignsIn() throws Exception {
        Store.User ann = createUser("ann@example.com", "secret12", "Ann");
        ExternalPasswordActivity activity = resetPasswordForm(ann);
        // Equal passwords pass the form's checks, and the success dialog appears once the server
        // answers.
        type(activity, "newpass34", "newpass34");
        Dialog dialog = waitForDialog();
        assertEquals(App.getContext().getString(R.string.msg_changed_password), dialogMessage(dialog));

        // Signing in with the new password shows the store accepted the reset token; isAccount
        // then checks that an account is held.
        signIn("ann@example.com", "newpass34");
        assertTrue(AccountAuthenticatorHelper.createInstance(activity).isAccount());
    }

    @Test
    public void newPasswordNeedsBothFields() throws Exception {
        ExternalPasswordActivity activity = resetPasswordForm(createUser("ann@example.com", "secret12", "Ann"));
        // An empty confirmation is refused with a toast, not a dialog.
        type(activity, "newpass34", "");
        assertEquals(App.getContext().getString(R.string.error_empty_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newPasswordsMustMatch() throws Exception {
        ExternalPasswordActivity activity = resetPasswordForm(createUser("ann@example.com", "secret12", "Ann"));
        type(activity, "newpass34", "newpass35");
        assertEquals(App.getContext().getString(R.string.error_not_equals_password), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceOnTheSignScreenLeaves() throws Exception {
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, AppIntentFactory.get(AppIntentFactory.Keys.SIGN)).setup().get();
        // The first press only shows the exit toast and keeps the screen; the second press, inside
        // the window, exits.
        sign.onBackPressed();
        assertEquals(App.getContext().getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(sign.isFinishing());
        pressBackExiting(sign);
        assertTrue(sign.isFinishing());
        // Exiting also queues the home screen, recognised by its HOME category.
        assertTrue(shadowOf(sign).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void backOnTheSignScreenAfterTwoSecondsOnlyToastsAgain() throws Exception {
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, AppIntentFactory.get(AppIntentFactory.Keys.SIGN)).setup().get();
        sign.onBackPressed();
        // 2100 ms is past the two-second window, so the second press counts as a first press again
        // and only toasts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        sign.onBackPressed();
        assertFalse(sign.isFinishing());
    }

    @Test
    public void backInMainClosesTheDrawerThenReturnsToTheFeedThenLeaves() throws Exception {
        MainActivity main = signedInMain();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawerLayout);
        // The icon opens the drawer; slide runs the frames that move it, because nothing is drawn
        // on its own here.
        main.findViewById(R.id.iconImageLayout).performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        // Back closes an open drawer without a toast; from another menu it returns to the feed;
        // only from the feed does it toast and then exit.
        main.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertNull(ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.missionImageView).performClick();
        settle(300);
        assertEquals(MenuFactory.Menu.MISSION, main.getMenu());
        main.onBackPressed();
        settle(300);
        assertEquals(MenuFactory.Menu.FEED, main.getMenu());

        main.onBackPressed();
        assertEquals(App.getContext().getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        pressBackExiting(main);
        assertTrue(main.isFinishing());
    }

    // helpers

    private static Activity launch(Class<? extends Activity> clz, String link) {
        // No link gives a plain MAIN launch; a link gives a VIEW intent with the URI as its data.
        // The explicit class name is what startedBy later reads back.
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClassName(App.getContext(), clz.getName());
        return Robolectric.buildActivity(clz, intent).setup().get();
    }

    /** The next intent the activity starts, letting the app's timers and server calls run. */
    private static Intent nextIntent(Activity from) throws Exception {
        // Up to 500 rounds, each 50 ms of looper time and 20 ms of real sleep: looper time runs
        // the app's posted timers, and the sleep lets answers from other threads post back, giving
        // at least 10 s of real waiting before failing.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        fail("no activity started");
        // fail throws, so this return exists only to satisfy the method's type.
        return null;
    }

    /** Starts, as Android would, the next activity the given one starts. */
    private static Activity startedBy(Activity from) throws Exception {
        Intent next = nextIntent(from);
        // The class is read from the intent's explicit component, so an intent without one fails
        // here.
        Class<? extends Activity> clz = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(clz, next).setup().get();
    }

    private static MainActivity signedInMain() throws Exception {
        createUser("ann@example.com", "secret12", "Ann");
        signIn("ann@example.com", "secret12");
        // visible() attaches the window so clicks and the drawer's layout work; the wait ends once
        // the feed menu is set.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppIntentFactory.get(AppIntentFactory.Keys.MAIN)).setup().visible().get();
        waitFor(() -> main.getMenu() == MenuFactory.Menu.FEED);
        return main;
    }

    /** Frames of the drawer's slide, as drawing would run them. */
    private static void slide(DrawerLayout drawer) {
        // 60 frames of 16 ms, about 0.96 s, each followed by computeScroll so the drawer's
        // scroller advances as a drawing pass would move it.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    private static Dialog waitForDialog() throws Exception {
        // The wait also needs the dialog's message view, so a dialog without it does not end the
        // wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialogMessageTextView) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogMessage(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialogMessageTextView)).getText().toString();
    }

    /** The form of a reset link the server mailed to the user. */
    private static ExternalPasswordActivity resetPasswordForm(Store.User user) throws Exception {
        // The reset record goes straight into the store and the same token into the extras, so the
        // server finds a match when the form is sent.
        Store.PasswordReset reset = new Store.PasswordReset();
        reset.token = "a1b2c3";
        reset.userId = user.id;
        server.store.passwordResets.add(reset);
        Bundle extras = new Bundle();
        extras.putString("email", user.email);
        extras.putString("token", reset.token);
        extras.putString("setting", "CHANGE_PASSWORD");
        return Robolectric.buildActivity(ExternalPasswordActivity.class, AppIntentFactory.get(AppIntentFactory.Keys.EXTERNAL_PASSWORD, extras))
                .setup().get();
    }

    private static void type(Activity activity, String password, String confirm) {
        ((EditText) activity.findViewById(R.id.newPasswordEditText)).setText(password);
        ((EditText) activity.findViewById(R.id.newConfirmEditText)).setText(confirm);
        activity.findViewById(R.id.sendButton).performClick();
    }

    /** Presses back where the app calls System.exit: the exit is stopped and the press returns. */
    @SuppressWarnings("removal")
    private static void pressBackExiting(Activity activity) {
        // Saved so the finally block restores whatever manager was set before, even null.
        SecurityManager previous = System.getSecurityManager();
        // Every permission check is allowed so the test runs on; only checkExit refuses.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // The status goes into the message so the catch can require exit code 0.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onBackPressed();
            // Reached only if onBackPressed returned without calling exit.
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
