package com.norsaro.lightup;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.norsaro.lightup.database.DaoFactory;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.Header;
import com.norsaro.lightup.stub.StubServer;
import com.norsaro.lightup.util.InstallationUtil;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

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
}
