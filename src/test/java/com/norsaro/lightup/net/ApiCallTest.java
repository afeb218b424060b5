/*
 * Runs signed-in API calls through RequestExecutor and ResponseAdapter against the test server,
 * and starts a list loader, checking where each answer lands. Each test creates a user, signs in,
 * starts the call and then blocks in waitFor until a callback has filled a one-element array. The
 * Authorization and maintenance cases change shared state first: the header set or the server's
 * maintenance mode.
 */
package com.norsaro.lightup.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.norsaro.lightup.AppTestCase;
import com.norsaro.lightup.app.App;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.loader.LoaderBuilder;
import com.norsaro.lightup.model.Story;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.net.volley.Header;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Calls with and without Authorization, and a list loader under maintenance. */
public class ApiCallTest extends AppTestCase {

    @Test
    public void signedInCallGetsItsData() throws Exception {
        createUser("ann@example.com", "secret12", "Ann");
        signIn("ann@example.com", "secret12");
        // A one-element array lets the anonymous callback hand its result out, because it can only
        // capture effectively final locals; the test reads it only after waitFor sees it set.
        final JSONObject[] answer = new JSONObject[1];
        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.ME), new ResponseAdapter<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                answer[0] = response;
            }
        });
        waitFor(() -> answer[0] != null);
        assertEquals("Ann", ResponseDataManager.dataToObject(answer[0], User.class).getHeroName());
    }

    @Test
    public void callWithoutAuthorizationGets401OnTheErrorPath() throws Exception {
        createUser("ann@example.com", "secret12", "Ann");
        signIn("ann@example.com", "secret12");
        // The header is removed after sign-in, so the ME call below is expected to come back
        // unauthorized and take the error path.
        Header.getHeader().remove(Header.Names.AUTHORIZATION);
        final VolleyError[] error = new VolleyError[1];
        final ResponseAdapter<JSONObject> adapter = new ResponseAdapter<JSONObject>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                error[0] = volleyError;
                // Calling super keeps the adapter's own error handling, which is what fills
                // getErrorData; without it the sign-in message check below could not pass.
                super.onErrorResponse(volleyError);
            }
        };
        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.ME), adapter);
        waitFor(() -> error[0] != null);
        assertEquals(HTTP_ErrorCode.ERROR_UNAUTHORIZED, HTTP_ErrorCode.getErrorCode(error[0]));
        assertEquals("Please sign in.", adapter.getErrorData());
        // The unauthorized path must raise no toast: the message is only expected in getErrorData.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anErrorAnswerHoldingAPercentSignReachesTheErrorPath() throws Exception {
        createUser("ann@example.com", "secret12", "Ann");
        signIn("ann@example.com", "secret12");
        // The maintenance message holds a percent sign; the test checks that such an answer still
        // reaches onErrorResponse with its status code intact.
        server.setMaintenance(true, "Upgrading: 50% done.");
        final VolleyError[] error = new VolleyError[1];
        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.ME), new ResponseAdapter<JSONObject>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                error[0] = volleyError;
            }
        });
        waitFor(() -> error[0] != null);
        assertEquals(901, error[0].networkResponse.statusCode);
    }

    @Test
    public void listLoaderUnderMaintenanceBroadcastsTheServerMessage() throws Exception {
        createUser("ann@example.com", "secret12", "Ann");
        signIn("ann@example.com", "secret12");
        server.setMaintenance(true, "Back at noon.");
        final String[] message = new String[1];
        // The receiver listens for the action of the SERVER_MAINTENANCE intent and copies its
        // "server_maintenance_message" extra, so the assertion sees exactly what the loader
        // broadcast.
        App.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                message[0] = intent.getStringExtra("server_maintenance_message");
            }
        }, new IntentFilter(AppIntentFactory.get(AppIntentFactory.Keys.SERVER_MAINTENANCE).getAction()));

        // No callback is given to the loader, so only the broadcast can complete the waitFor
        // below.
        new LoaderBuilder<Story>(App.getContext(), Story.class).setMethod(Request.Method.GET)
                .setURL(URLFactory.toString(URLFactory.URL.STORY_LIST)).buildListLoader().startLoading();
        waitFor(() -> message[0] != null);
        assertEquals("Back at noon.", message[0]);
    }
}
