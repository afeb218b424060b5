/*
 * Loads one page of weekly ranks by sending a Volley JSON request when loading starts, then
 * calling forceLoad from the response or error callback so loadInBackground returns the stored
 * list. Bundle arguments become request parameters. After an error, the last stored list is
 * delivered, which is empty on the first load.
 */
package com.norsaro.lightup.main.menu.leaderboard;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.android.volley.VolleyError;
import com.norsaro.lightup.model.Rank;
import com.norsaro.lightup.net.ResponseDataManager;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WeeklyAlliancesLoader extends AsyncTaskLoader<List<Rank>> {

    /**
     * Starts empty, so an error on the first load delivers an empty list instead of null.
     */
    private List<Rank> mList = new ArrayList<>();
    private long mUserId;
    private Bundle mArgs;

    public WeeklyAlliancesLoader(Context context, long userId, Bundle args) {
        super(context);
        mUserId = userId;
        mArgs = args;
    }

    @Override
    protected void onStartLoading() {
        Map<String, String> params = Maps.newHashMap();

        if (mArgs != null) {
            // Every bundle value is sent as text through String.valueOf; a long last_id of 42
            // becomes "42".
            for (String k : mArgs.keySet()) {
                params.put(k, String.valueOf(mArgs.get(k)));
            }
        }

        // user_id is built into the URL, while the bundle parameters are passed separately with
        // the request.
        URLFactory.HTTP url = URLFactory.create(URLFactory.URL.USER_RANK_WEEKLY, "user_id", mUserId);

        // Each call to onStartLoading sends a new request; none are reused or cached here.
        RequestExecutor.executeJSON(url, params, new LoaderResponseAdapter());
    }

    @Override
    public List<Rank> loadInBackground() {
        // No network work happens here; it only returns the list set by the response callback.
        return mList;
    }

    private class LoaderResponseAdapter extends ResponseAdapter<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            // Each response replaces the list; pages are not accumulated in the loader.
            mList = ResponseDataManager.dataToList(response, Rank.class);
            forceLoad();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            // Forcing a load on error still delivers a result, so onLoaderFinished runs and the
            // loader is destroyed.
            forceLoad();
        }
    }
}
