/*
 * Runs a user search over the network and delivers the result through the Loader framework.
 * onStartLoading sends the request asynchronously with the key and search word. The response
 * callback stores the parsed user list and calls forceLoad, after which loadInBackground simply
 * returns the stored list. On error, forceLoad still runs, so callers receive an empty list (or
 * whatever list a prior response set) instead of waiting forever.
 */
package com.norsaro.lightup.main.menu.alliance;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.android.volley.VolleyError;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.net.ResponseDataManager;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.google.common.collect.Lists;

import java.util.List;

import org.json.JSONObject;

public class SearchLoader extends AsyncTaskLoader<List<User>>{

    private String mKey;
    private String mSearchword;
    private List<User> mList;

    public SearchLoader(final Context context, final String key, final String searchWord) {
        super(context);
        // Starts empty, so an error before any response delivers an empty list instead of null.
        mList = Lists.newArrayList();
        mKey = key;
        mSearchword = searchWord;
    }

    @Override
    protected void onStartLoading() {
        // Each start of loading sends a fresh request. Results only reach the loader once the
        // callback below triggers forceLoad.
        RequestExecutor.executeJSON(
                URLFactory.create(URLFactory.URL.USER_SEARCH), mKey, mSearchword, new LoaderResponseAdapter());
    }

    @Override
    public List<User> loadInBackground() {
        // Does no work of its own and just hands back the list the response callback stored.
        return mList;
    }

    private class LoaderResponseAdapter extends ResponseAdapter<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            // Replaces the list with the users parsed from the response, then forces a load so
            // loadInBackground returns them.
            mList = ResponseDataManager.dataToList(response, User.class);
            forceLoad();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Still forces a load after the base handling, so the loader finishes with the
            // existing list.
            super.onErrorResponse(error);
            forceLoad();
        }
    }

}
