/*
 * Loads one page of featured users and sends each loader argument as a string request parameter.
 * onStartLoading fires the asynchronous request, and the response callback stores the parsed list
 * and calls forceLoad. loadInBackground then returns the stored list. A server-maintenance error
 * is broadcast as an app intent instead of being delivered as a result.
 */
package com.norsaro.lightup.main.menu.leaderboard;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.android.volley.VolleyError;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.model.FeaturedUser;
import com.norsaro.lightup.net.HTTP_ErrorCode;
import com.norsaro.lightup.net.ResponseDataManager;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FeaturedUsersLoader extends AsyncTaskLoader<List<FeaturedUser>> {

    private List<FeaturedUser> mList = new ArrayList<>();
    private Bundle mArgs;

    /**
     * Without a bundle, mArgs stays null and the request goes out with no parameters.
     */
    public FeaturedUsersLoader(Context context) {
        super(context);
    }

    public FeaturedUsersLoader(Context context, Bundle args) {
        super(context);
        mArgs = args;
    }

    @Override
    protected void onStartLoading() {
        Map<String, String> params = Maps.newHashMap();

        if (mArgs != null) {
            // Each value becomes its string form, so a last_id long of 42 is sent as "42".
            for (String key : mArgs.keySet())
                params.put(key, String.valueOf(mArgs.get(key)));
        }

        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.USER_FEATURED), params, new LoaderResponseAdapter());
    }

    @Override
    public List<FeaturedUser> loadInBackground() {
        return mList;
    }


    private class LoaderResponseAdapter extends ResponseAdapter<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            mList = ResponseDataManager.dataToList(response, FeaturedUser.class);
            FeaturedUsersLoader.this.forceLoad();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (HTTP_ErrorCode.isServerMaintenance(error)) {
                // The message built from the error travels in the broadcast under
                // "server_maintenance_message". This branch calls neither the base error handler
                // nor forceLoad.
                String message = getNetworkErrorMessage(error, FeaturedUsersLoader.this.getContext());

                Bundle args = new Bundle();
                args.putString("server_maintenance_message", message);
                FeaturedUsersLoader.this.getContext().sendBroadcast(AppIntentFactory.get(AppIntentFactory.Keys.SERVER_MAINTENANCE, args));
            } else {
                super.onErrorResponse(error);
                // Other errors deliver the previously stored list, which is empty for a new
                // loader, so the screen still receives a result.
                FeaturedUsersLoader.this.forceLoad();
            }
        }
    }

}
