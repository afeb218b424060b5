/*
 * Loads the Support entries for one user id, using the USER_SUPPORTING endpoint. Starting the
 * loader sends an asynchronous JSON request, and the response callback stores the parsed list and
 * calls forceLoad, whose background pass hands back that stored list. Bundle arguments such as
 * "last_id" become query parameters. A server-maintenance error broadcasts an app intent and
 * delivers nothing.
 */
package com.norsaro.lightup.main.menu.alliance;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.android.volley.VolleyError;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.model.Support;
import com.norsaro.lightup.net.HTTP_ErrorCode;
import com.norsaro.lightup.net.ResponseDataManager;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Paged supporting list data loader
 *
 */
public class SupportingLoader extends AsyncTaskLoader<List<Support>> {

    /**
     * Starts empty, so an error before any response delivers an empty list.
     */
    private List<Support> mList = new ArrayList<>();

    private long mUserId;

    private Bundle mArgs;


    public SupportingLoader(Context context, long userId, Bundle args) {
        super(context);

        this.mUserId = userId;
        // args may be null, in which case the request carries no parameters.
        this.mArgs = args;
    }

    @Override
    protected void onStartLoading() {

        Map<String, String> params = Maps.newHashMap();

        if (this.mArgs != null) {
            Set<String> keys = this.mArgs.keySet();
            for (String key : keys) {
                // String.valueOf turns a long last_id of 1052 into "1052", and a null value into
                // "null".
                params.put(key, String.valueOf(this.mArgs.get(key)));
            }
        }

        // The user id goes to URLFactory under the name "user_id". Every start issues a new
        // request.
        RequestExecutor.executeJSON(
                URLFactory.create(URLFactory.URL.USER_SUPPORTING, "user_id", this.mUserId),
                params,
                new LoaderResponseAdapter()
        );
    }

    @Override
    public List<Support> loadInBackground() {
        return this.mList;
    }

    private class LoaderResponseAdapter extends ResponseAdapter<JSONObject> {

        @Override
        public void onResponse(JSONObject t) {

            // Replaces the stored list with the newly parsed one.
            SupportingLoader.this.mList = ResponseDataManager.dataToList(t, Support.class);

            forceLoad();
        }


        @Override
        public void onErrorResponse(VolleyError error) {

            if (HTTP_ErrorCode.isServerMaintenance(error)) {
                String message = getNetworkErrorMessage(error, SupportingLoader.this.getContext());

                Bundle args = new Bundle();
                args.putString("server_maintenance_message", message);

                SupportingLoader.this.getContext().sendBroadcast(AppIntentFactory.get(
                        AppIntentFactory.Keys.SERVER_MAINTENANCE,
                        args
                ));

            } else {
                super.onErrorResponse(error);

                // Other errors still call forceLoad, delivering the previous list or an empty one.
                forceLoad();
            }
        }
    }

}
