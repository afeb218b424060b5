/*
 * Loads one page of stories from a URL. onStartLoading queues a Volley GET that carries the args
 * as request params. When the response ends, the listener calls forceLoad, and loadInBackground
 * returns the list that onResponse parsed. The args bundle is copied at construction, so later
 * changes to the caller's bundle, such as FeedFragment's mExtra, do not alter this request.
 */
package com.norsaro.lightup.main.menu.feed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.norsaro.lightup.app.App;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.model.Story;
import com.norsaro.lightup.net.HTTP_ErrorCode;
import com.norsaro.lightup.net.ResponseDataManager;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.net.volley.request.JSONRequest;
import com.google.common.collect.Lists;

import java.util.List;

import org.json.JSONObject;

public class FeedLoader extends AsyncTaskLoader<List<Story>> {
    private List<Story> mList;
    private String mUrl;
    private Bundle mArgs;

    public FeedLoader(Context context, String url, Bundle args) {
        super(context);

        mList = Lists.newArrayList();
        mUrl = url;
        mArgs = new Bundle();
        if(args!= null) mArgs.putAll(args);
    }

    @Override
    protected void onStartLoading() {
        JSONRequest request = new JSONRequest(Request.Method.GET, mUrl, new FeedResponseAdapter());

        if (!mArgs.isEmpty()) {
            for (String key : mArgs.keySet()) {
                // Each value is sent as its String.valueOf text, and only values of 1 to 99
                // characters are added. For example, LOADER_ID 5 is sent as "5", while an empty
                // value or one of 100 or more characters is dropped.
                String paramValue = String.valueOf(mArgs.get(key));

                if (paramValue.length() > 0 && paramValue.length() < 100) {
                    request.addParam(key, String.valueOf(mArgs.get(key)));
                }
            }
        }
        App.addRequestQueue(request);
    }

    @Override
    public List<Story> loadInBackground() {
        // Returns whatever onResponse stored, or the empty list from the constructor if nothing
        // has been stored.
        return mList;
    }

    public int getFeedType() {
        // The reverse of FeedFragment's URL choice; any URL that matches none of the four maps to
        // ID_STORY_INIT.
        int type = FeedFactory.ID_STORY_INIT;

        if(mUrl.equals(URLFactory.toString(URLFactory.URL.STORY_LIST))) {
            type = FeedFactory.ID_STORY_INIT;
        } else if(mUrl.equals(URLFactory.toString(URLFactory.URL.STORY_SUPPORT))) {
            type = FeedFactory.ID_STORY_SUPPORT;
        } else if(mUrl.equals(URLFactory.toString(URLFactory.URL.STORY_POPULAR))) {
            type = FeedFactory.ID_STORY_POPULAR;
        } else if(mUrl.equals(URLFactory.toString(URLFactory.URL.STORY_SPOTLIGHT))) {
            type = FeedFactory.ID_STORY_SPOTLIGHT;
        }

        return type;
    }

    private class FeedResponseAdapter extends ResponseAdapter<JSONObject> {
        @Override
        public void onResponse(final JSONObject response) {
            // Only stores the parsed list; it is delivered when onEndResponse forces a load.
            mList = ResponseDataManager.dataToList(response, Story.class);
        }

        @Override
        public void onEndResponse() {
            // forceLoad runs loadInBackground, which hands mList to the loader's callbacks.
            FeedLoader.this.forceLoad();
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // A server-maintenance error is broadcast with its message as
            // "server_maintenance_message"; any other error gets the base adapter's handling.
            if(HTTP_ErrorCode.isServerMaintenance(volleyError)) {
                final String message = getNetworkErrorMessage(volleyError, FeedLoader.this.getContext());

                Bundle bundle = new Bundle();
                bundle.putString("server_maintenance_message", message);
                FeedLoader.this.getContext().sendBroadcast(AppIntentFactory.get(AppIntentFactory.Keys.SERVER_MAINTENANCE, bundle));
            } else {
                super.onErrorResponse(volleyError);
            }
        }
    }
}
