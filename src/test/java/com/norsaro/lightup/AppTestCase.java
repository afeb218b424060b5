package com.norsaro.lightup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.norsaro.lightup.app.App;
import com.norsaro.lightup.database.DaoFactory;
import com.norsaro.lightup.main.sign.SignHelper;
import com.norsaro.lightup.main.sign.authenticator.AccountAuthenticatorHelper;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.Header;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.stub.Store;
import com.norsaro.lightup.stub.StubServer;
import com.norsaro.lightup.util.InstallationUtil;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app as the manifest and App join it, against the stand-in server on a free port of this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static StubServer server;

    @Before
    public void pointAppAtServer() {
        if (server == null) {
            server = StubServer.start();
        }
        server.reset();
        System.setProperty(URLFactory.SERVER_PROPERTY, server.baseUrl());
    }

    /** A new App runs onCreate for every test; forget what a new process would not have. */
    @After
    public void forgetProcessState() throws Exception {
        setStatic(DaoFactory.class, "sInstance", null);
        setStatic(InstallationUtil.class, "sID", null);
        Header.getHerder().remove(Header.Names.AUTHORIZATION);
    }

    protected static void setStatic(Class<?> clz, String name, Object value) throws Exception {
        Field field = clz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Idles the main looper, where Volley delivers, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for the app");
    }

    /** Idles the main looper for a while, letting the app's own timers and server calls run. */
    protected static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Starts, as Android would, the activity that the given one started last. */
    protected static Activity follow(Activity from) throws Exception {
        final Activity[] activity = new Activity[1];
        waitFor(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> clz = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                activity[0] = Robolectric.buildActivity(clz, next).setup().get();
            }
            return activity[0] != null;
        });
        return activity[0];
    }

    /** A user who signed up on another phone: the server holds the account. */
    protected static Store.User createUser(String email, String password, String hero) throws Exception {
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

    /** Signs in through SignHelper as the sign-in screen does: the account is stored, Authorization is set. */
    protected static void signIn(String email, String password) throws Exception {
        final Context context = App.getContext();
        SignHelper.requestLogin(context, SignHelper.newSignInForm(context, email, password),
                new ResponseAdapter<JSONObject>(), new SignHelper.AccountAuthenticatorCallback() {
                    @Override
                    public void onComplete(android.os.Bundle bundle) {
                    }
                });
        waitFor(() -> AccountAuthenticatorHelper.createInstance(context).isAccount());
    }
}
