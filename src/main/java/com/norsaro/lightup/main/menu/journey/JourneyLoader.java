/*
 * Loads a user's stories for the journey screen through a loader whose real work happens in a
 * network callback rather than in loadInBackground. onStartLoading sends a JSON request built from
 * the user id and the argument bundle. The response handler parses the "data" array into Story
 * objects, stores them in mList and calls forceLoad, which makes loadInBackground hand that list
 * to the loader's consumer. A server-maintenance error is broadcast as an app intent instead of
 * going to the default error handling.
 */
package com.norsaro.lightup.main.menu.journey;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.android.volley.VolleyError;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.model.Story;
import com.norsaro.lightup.net.HTTP_ErrorCode;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.google.common.collect.Maps;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JourneyLoader extends AsyncTaskLoader<List<Story>> {

    private List<Story> mList;
    private Bundle mArgs;
    private long mUserId;

    public JourneyLoader(Context context, long userId, Bundle args) {
        super(context);
        mList = new ArrayList<>();
        mUserId = userId;
        // Copies the caller's bundle so that later changes to it do not alter the request
        // parameters.
        mArgs = new Bundle();
        if (args != null) {
            mArgs.putAll(args);
        }
    }

    @Override
    protected void onStartLoading() {
        // Every argument becomes a string parameter through String.valueOf, so an int 5 is sent as
        // "5" and a null value as "null".
        Map<String, String> map = Maps.newHashMap();

        if (mArgs != null) {
            for (String key : mArgs.keySet()) {
                map.put(key, String.valueOf(mArgs.get(key)));
            }
        }

        // Each start of loading sends a new request, and results arrive only through
        // LoaderResponseAdapter.
        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.USER_STORY, "user_id", mUserId), map, new LoaderResponseAdapter());
    }

    @Override
    public List<Story> loadInBackground() {
        // Returns whatever the last response stored; before any response this is the empty list
        // from the constructor.
        return mList;
    }


    private class LoaderResponseAdapter extends ResponseAdapter<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            mList = new ArrayList<>(); // the list delivered before stays as it was
            JSONArray jsonArray = response.optJSONArray("data");

            Gson gson = new Gson();
            for (int x = 0, length = jsonArray.length(); x < length; x++) {
                String json = jsonArray.optJSONObject(x).toString();
                Story feed = gson.fromJson(json, Story.class);
                mList.add(feed);
            }
            JourneyLoader.this.forceLoad();
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (HTTP_ErrorCode.isServerMaintenance(volleyError)) {
                String message = getNetworkErrorMessage(volleyError, JourneyLoader.this.getContext());
                Bundle bundle = new Bundle();
                bundle.putString("server_maintenance_message", message);
                JourneyLoader.this.getContext().sendBroadcast(AppIntentFactory.get(AppIntentFactory.Keys.SERVER_MAINTENANCE, bundle));
            } else {
                super.onErrorResponse(volleyError);
            }
        }
    }
}
