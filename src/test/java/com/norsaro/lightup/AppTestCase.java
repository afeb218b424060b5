package com.norsaro.lightup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;

import com.norsaro.lightup.app.App;
import com.norsaro.lightup.database.DaoFactory;
import com.norsaro.lightup.main.menu.MenuFactory;
import com.norsaro.lightup.main.sign.SignHelper;
import com.norsaro.lightup.main.sign.authenticator.AccountAuthenticatorHelper;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.Header;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.stub.Store;
import com.norsaro.lightup.stub.StubServer;
import com.norsaro.lightup.util.InstallationUtil;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Runs the app as the manifest and App join it, against the stand-in server on a free port of this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Static, so one server on one port serves every test in the JVM. Each test gets a reset
     * store.
     */
    protected static StubServer server;

    @Before
    public void pointAppAtServer() {
        if (server == null) {
            server = StubServer.start();
        }
        server.reset();
        // Set before every test, so the app's URLs point at this server's port.
        System.setProperty(URLFactory.SERVER_PROPERTY, server.baseUrl());
    }

    /** A new App runs onCreate for every test; forget what a new process would not have. */
    @After
    public void forgetProcessState() throws Exception {
        // Volley's worker threads would otherwise deliver old answers into the next test.
        // Everything is cancelled first, then the queue is stopped.
        Field queue = App.class.getDeclaredField("sRequestQueue"); // answers still on their way went with the old process
        queue.setAccessible(true);
        if (queue.get(null) != null) {
            ((com.android.volley.RequestQueue) queue.get(null)).cancelAll(request -> true);
            ((com.android.volley.RequestQueue) queue.get(null)).stop();
        }
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy(); // paused by a scroll, or on the old context
        // Each test's new App would otherwise see the previous test's database, installation id,
        // menus and Facebook session.
        setStatic(DaoFactory.class, "sInstance", null);
        setStatic(InstallationUtil.class, "sID", null);
        setStatic(MenuFactory.class, "map", new java.util.concurrent.ConcurrentHashMap<>());
        setStatic(com.facebook.Session.class, "activeSession", null);
        setStatic(com.facebook.Session.class, "staticContext", null);
        for (Class<?> singleton : new Class<?>[]{com.norsaro.lightup.model.helper.LanguageHelper.class,
                com.norsaro.lightup.model.helper.UserHelper.class, com.norsaro.lightup.model.helper.StoryHelper.class,
                com.norsaro.lightup.main.menu.mission.MissionHelper.class, com.norsaro.lightup.main.tag.TagHelper.class,
                com.norsaro.lightup.main.menu.notification.NotificationHelper.class,
                com.norsaro.lightup.view.story.StoryClickFactory.class,
                com.norsaro.lightup.main.menu.comment.CommentClickFactory.class}) {
            setStatic(singleton, "sInstance", null); // they hold the old process's context, database or state
        }
        // The header map is static and outlives the App, so every test starts signed out.
        Header.getHeader().remove(Header.Names.AUTHORIZATION);
    }

    protected static void setStatic(Class<?> clz, String name, Object value) throws Exception {
        Field field = clz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Idles the main looper, where Volley delivers, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 1500 rounds of 20 ms sleep, about 30 s, before the test fails.
        for (int i = 0; i < 1500; i++) {
            // The looper is idled before each check, so answers Volley posted to the main thread
            // are handled first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for the app");
    }

    /** Idles the main looper until every call the app made has been answered and its answer handled. */
    protected static void waitForAnswers() throws Exception {
        Field queue = App.class.getDeclaredField("sRequestQueue");
        queue.setAccessible(true);
        // A private Volley field: the set of requests not yet finished. A request leaves it only
        // after its answer is delivered on the main thread.
        Field current = com.android.volley.RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        waitFor(() -> ((java.util.Set<?>) current.get(queue.get(null))).isEmpty());
    }

    /** Idles the main looper for a while, letting the app's own timers and server calls run. */
    protected static void settle(long millis) throws Exception {
        // Wall-clock time, because the server and Volley's threads run in real time while the
        // looper's clock is advanced separately.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Each round moves the looper clock 50 ms but sleeps only 20 ms of real time. Delayed
            // app timers therefore run about 2.5 times faster than real time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Starts, as Android would, the activity that the given one started last. */
    protected static Activity follow(Activity from) throws Exception {
        // An array, because the lambda can only capture effectively final locals.
        final Activity[] activity = new Activity[1];
        waitFor(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> clz = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                // setup() runs create, start and resume.
                activity[0] = Robolectric.buildActivity(clz, next).setup().get();
            }
            return activity[0] != null;
        });
        return activity[0];
    }

    /** A user who signed up on another phone: the server holds the account. */
    protected static Store.User createUser(String email, String password, String hero) throws Exception {
        // Goes straight to the server, not through the app, so the app holds no account or session
        // for this user.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/users").openConnection();
        connection.setDoOutput(true);
        String form = "email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")
                + "&confirm=" + URLEncoder.encode(password, "UTF-8") + "&hero_name=" + URLEncoder.encode(hero, "UTF-8")
                + "&first_name=" + URLEncoder.encode(hero, "UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        assertEquals(200, connection.getResponseCode());
        return server.store.userByEmail(email);
    }

    /** A call the given user makes from another phone (form body, may be null); returns the answer's "data" as JSON text. */
    protected static String callAs(Store.User user, String method, String path, String form) throws Exception {
        // Uses the user's first session. It throws NoSuchElementException if the user has none.
        Store.Session session = server.store.sessions.stream().filter(s -> s.userId == user.id).findFirst().get();
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", StubServer.authorization(session.token, session.secretKey));
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        assertEquals(200, connection.getResponseCode());
        try (java.io.InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).get("data").toString();
        }
    }

    /** A story the given user posted from another phone. */
    protected static Store.Story postStory(Store.User user, String content) throws Exception {
        // The id comes from the "data" of the server's answer. The story is then read back from
        // the store.
        int id = new JSONObject(callAs(user, "POST", "/stories", "content=" + URLEncoder.encode(content, "UTF-8"))).getInt("id");
        return server.store.story(id);
    }

    /** Hands the finished child's result back to the activity that started it, as Android does. */
    protected static void returnTo(Activity parent, Activity child) {
        // Passes the child's own intent, result code and result data.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Scrolls the list, as a finger would, until its end shows (an endless list then asks for its next page). */
    protected static void scrollToEnd(android.widget.ListView list) {
        // At most 50 half-screen scrolls. An empty list, or one already showing its last row, is
        // not scrolled.
        for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A photo in the phone's gallery: a JPEG the camera app saved under DCIM/Camera and registered in the media store. */
    protected static File galleryPicture(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera/" + name);
        file.getParentFile().mkdirs();
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, name.hashCode() & 0xffffff); // each photo its own
        javax.imageio.ImageIO.write(image, "jpg", file);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        phoneMediaStore().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** The phone's media store (Robolectric's own refuses file paths and scans, which a phone of the app's target allows). */
    protected static ContentResolver phoneMediaStore() {
        // Installed only when the current provider is not already this class, so a test keeps its
        // images between calls.
        if (!(ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) instanceof PhoneMediaStore)) {
            Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
        }
        return App.getContext().getContentResolver();
    }

    /** Stand-in for the phone's media store: its images (id, file path, date added), and the scan of a new file. */
    public static class PhoneMediaStore extends ContentProvider {
        private SQLiteDatabase mDb;

        @Override
        public boolean onCreate() {
            // A database held in memory: its images go away with the provider.
            mDb = SQLiteDatabase.create(null);
            mDb.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The collection URI has three path segments (external/images/media). A fourth is a
            // row id, as in .../media/7, and it replaces the caller's selection.
            if (uri.getPathSegments().size() > 3) {
                selection = "_id = " + ContentUris.parseId(uri);
            }
            return mDb.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // nanoTime only grows within the JVM, so a later insert always sorts later by
            // date_added. Any date the caller gave is overwritten.
            values.put(MediaStore.Images.Media.DATE_ADDED, System.nanoTime()); // newer files come later
            // The URI ends in the new row id, or -1 if the insert failed.
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mDb.insert("images", null, values));
        }

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Every call method is treated as a scan. The path becomes a new row, and its URI is
            // returned under EXTRA_STREAM.
            ContentValues values = new ContentValues(); // "scan_file": a file to come, as for a camera's output
            values.put(MediaStore.Images.Media.DATA, path);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Delete and update change no rows and report 0.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Signs in through SignHelper as the sign-in screen does: the account is stored, Authorization is set. */
    protected static void signIn(String email, String password) throws Exception {
        final Context context = App.getContext();
        SignHelper.requestLogin(context, SignHelper.newSignInForm(context, email, password),
                new ResponseAdapter<JSONObject>(), new SignHelper.AccountAuthenticatorCallback() {
                    @Override
                    public void onComplete(android.os.Bundle bundle) {
                    }
                });
        // Signing in is done once the account exists, so the callback can stay empty.
        waitFor(() -> AccountAuthenticatorHelper.createInstance(context).isAccount());
    }

    /** A user with a first and last name, whose e-mail is the hero name at example.com. */
    protected static Store.User person(String first, String last, String hero) throws Exception {
        Store.User user = createUser(hero.toLowerCase() + "@example.com", "secret12", hero);
        user.firstName = first;
        user.lastName = last;
        return user;
    }

    /** Taps the row's more button; returns the menu's items. */
    protected static List<String> openMore(View row) {
        row.findViewById(R.id.moreImageView).performClick();
        // The more menu is the latest dialog, and its list holds the items.
        ListAdapter adapter = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }

    /**
     * Clicks the row at that position, with no view and the position as its id.
     */
    protected static void pick(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
    }
}
