/*
 * Loads one page of leaderboard ranks from the RANK endpoint and turns each loader argument into a
 * request parameter. The network call is asynchronous. onStartLoading fires it, and the response
 * callback stores the parsed list and calls forceLoad. loadInBackground then just returns the
 * stored list.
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

public class AllTimeGlobalLoader extends AsyncTaskLoader<List<Rank>> {

    private List<Rank> mList = new ArrayList<>();
    private Bundle mArgs;

    public AllTimeGlobalLoader(Context context, Bundle args) {
        super(context);
        mArgs = args;
    }

    @Override
    protected void onStartLoading() {
        Map<String, String> params = Maps.newHashMap();

        if (mArgs != null) {
            // Every bundle value is sent in its string form; for example, a last_id long of 42
            // becomes "42".
            for (String key : mArgs.keySet())
                params.put(key, String.valueOf(mArgs.get(key)));
        }

        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.RANK), params, new LoaderResponseAdapter());
    }

    @Override
    public List<Rank> loadInBackground() {
        return mList;
    }


    private class LoaderResponseAdapter extends ResponseAdapter<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            mList = ResponseDataManager.dataToList(response, Rank.class);
            AllTimeGlobalLoader.this.forceLoad();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            // On failure the previously stored list is delivered instead, which is empty on a new
            // loader. The fragment still gets a result and can end its refresh.
            AllTimeGlobalLoader.this.forceLoad();
        }
    }

}
