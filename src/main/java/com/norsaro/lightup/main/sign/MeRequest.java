/*
 * Fetches the signed-in user's profile from the ME endpoint, saves it to the local database, and
 * then asks a per-user helper for that user's e-mail. In the listener path, onSuccess is called
 * only after the e-mail arrives, and it gets the user and the e-mail together. onError reports
 * only a failed ME request. In the adapter path, the caller's adapter is wrapped around the ME
 * request. Each static request builds a fresh instance, so calls share no state.
 */
package com.norsaro.lightup.main.sign;

import com.android.volley.VolleyError;
import com.norsaro.lightup.database.service.UserService;
import com.norsaro.lightup.model.Email;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.model.helper.UserHelper;
import com.norsaro.lightup.net.ResponseDataManager;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;

import org.json.JSONObject;

/**
 * Requests /me, stores the user and then requests the user's e-mail.
 */
final public class MeRequest {

    /**
     * Convenience entry for callers that want the raw ME response through their own adapter.
     */
    public static void request(ResponseAdapter<JSONObject> adapter) {
        MeRequest me = new MeRequest();
        me.requestMe(adapter);
    }

    public static void request(MeResponseListener listener) {
        MeRequest me = new MeRequest();
        me.requestMe(listener);
    }

    /**
     * The reply comes in two steps, the ME response and then the e-mail callback. The listener
     * hears nothing until the second step calls onEmail.
     */
    public void requestMe(final MeResponseListener listener) {

        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.ME),
                new ResponseAdapter<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        final User user = ResponseDataManager.dataToObject(response, User.class);

                        // The user is stored before the e-mail lookup starts, so the profile stays
                        // saved even if the e-mail never arrives.
                        saveDatabase(user);

                        // request the user's e-mail
                        requestEmail(user, new UserHelper.UserEmailCallback() {

                            @Override
                            public void onEmail(String email) {
                                Email e = new Email();
                                e.setEmail(email);

                                // A null listener is allowed. The request still runs and the user
                                // is still saved, but the result is dropped.
                                if (listener != null)
                                    listener.onSuccess(user, e);
                            }
                        });
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // This covers only the ME request. Nothing reports a failure of the e-mail
                        // lookup.
                        if (listener != null)
                            listener.onError(error);
                    }
                });
    }

    /**
     * The caller's adapter is handed to the anonymous adapter's constructor. Only onResponse is
     * overridden here, so error and end-of-response handling come from ResponseAdapter.
     */
    public void requestMe(final ResponseAdapter<JSONObject> adapter) {

        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.ME),
                new ResponseAdapter<JSONObject>(adapter) {

                    @Override
                    public void onResponse(JSONObject response) {
                        final User user = ResponseDataManager.dataToObject(response, User.class);

                        saveDatabase(user);

                        // request the user's e-mail
                        requestEmail(user, new UserHelper.UserEmailCallback() {

                            @Override
                            public void onEmail(String email) {

                            }
                        });

                    }
                });
    }


    /**
     * A new UserService is made per call. Any exception from save is printed and swallowed, so
     * callers cannot tell whether storing worked.
     */
    public static void saveDatabase(User user) {

        UserService service = new UserService();

        try {

            service.save(user);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored user is removed by using the e-mail as its key. Failures are printed and
     * swallowed, as in saveDatabase.
     */
    public static void deleteDatabase(String email) {

        UserService service = new UserService();

        try {
            service.deleteByKey(email);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the user's e-mail.
     * @param user #{@link User}
     * @param callback receives the e-mail
     */
    private void requestEmail(final User user, UserHelper.UserEmailCallback callback) {
        // The helper is fetched for this specific user and calls the callback once it has the
        // e-mail.
        UserHelper helper = UserHelper.getInstance(user);
        helper.requestEmail(callback);
    }

    public interface MeResponseListener {
        public void onSuccess(User user, Email email);

        public void onError(VolleyError error);
    }
}
