/*
 * Fetches the stories for one hashtag through a JSON request and hands them to the loader
 * framework. The constructor merges the "hashtag" text with any extra args, such as last_id, into
 * one bundle. onStartLoading sends every bundle value as a string request parameter. The response
 * callback parses the "data" array into Story objects with Gson, refills mList, then calls
 * forceLoad, so loadInBackground only returns the list already filled. Server maintenance errors
 * are broadcast with their message, other errors use the default handling, and the end of each
 * response hides the fragment's progress bar.
 */
package com.norsaro.lightup.main.menu.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.android.volley.VolleyError;
import com.norsaro.lightup.app.AppFragment;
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

public class HashTagLoader extends AsyncTaskLoader<List<Story>> {

	private AppFragment mFragment;
	private List<Story> mList = new ArrayList<Story>();
	private Bundle mArgs;

	public HashTagLoader(Context context, AppFragment fragment, String searchText, Bundle args) {
		super(context);
		mFragment = fragment;
		mArgs = new Bundle();
		mArgs.putString("hashtag", searchText);
		if (args != null) {
			// Extra args are applied after the search text, so a "hashtag" key in args would
			// replace it.
			mArgs.putAll(args);
		}
	}

	@Override
	protected void onStartLoading() {
		Map<String, String> params = Maps.newHashMap();
		if (mArgs != null) {
			for (String key : mArgs.keySet()) {
				// Every value is turned into a string, for example a long last_id of 42 becomes
				// "42".
				params.put(key, String.valueOf(mArgs.get(key)));
			}
		}
		RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.STORY_HASH_TAG), params,
				new LoaderResponseAdapter());
	}

	@Override
	public List<Story> loadInBackground() {
		// No network work happens here; this returns the same list instance the response callback
		// filled before calling forceLoad.
		return mList;
	}

	private class LoaderResponseAdapter extends ResponseAdapter<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			// Cleared first so each response replaces the previous results instead of adding to
			// them.
			mList.clear();
			JSONArray jsonArray = response.optJSONArray("data");
			Gson gson = new Gson();
			for (int i = 0, size = jsonArray.length(); i < size; i++) {
				String jsonStr = jsonArray.optJSONObject(i).toString();
				Story model = gson.fromJson(jsonStr, Story.class);
				mList.add(model);
			}
			// Starts the background load, which delivers the just-filled list to the fragment.
			forceLoad();
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// Maintenance errors are broadcast app-wide with the message instead of going to the
			// default error handling.
			if (HTTP_ErrorCode.isServerMaintenance(error)) {
				String message = getNetworkErrorMessage(error, getContext());
				Bundle bundle = new Bundle();
				bundle.putString("server_maintenance_message", message);
				getContext().sendBroadcast(AppIntentFactory.get(
						AppIntentFactory.Keys.SERVER_MAINTENANCE, bundle));
			} else {
				super.onErrorResponse(error);
			}
		}

		@Override
		public void onEndResponse() {
			super.onEndResponse();
			mFragment.hideProgressbar();
		}
	}
}
