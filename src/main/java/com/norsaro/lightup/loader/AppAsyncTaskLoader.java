/*
 * Loads data for an Android loader from the network: onStartLoading turns the argument Bundle into
 * string parameters and queues a JSON request, and the nested response adapter hands each parsed
 * JSON reply to the subclass through update(). When the adapter's end callback fires it calls
 * forceLoad(), so loadInBackground then returns whatever update() last stored. A
 * server-maintenance error is turned into an app broadcast instead of the default error handling.
 */
package com.norsaro.lightup.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.android.volley.VolleyError;
import com.norsaro.lightup.app.App;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.net.HTTP_ErrorCode;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.net.volley.request.JSONRequest;
import com.google.common.collect.Maps;

import java.util.Map;

import org.json.JSONObject;

/**
 *
 * Network, Broadcast
 *
 * @param <D>
 */
public abstract class AppAsyncTaskLoader<D> extends AsyncTaskLoader<D> {
	/**
	 * Raw loader arguments, converted to request parameters on each start; may be null, in which
	 * case no parameters are sent.
	 */
	private Bundle mArgs;
	private int mMethod;
	private String mUrl;

	protected AppAsyncTaskLoader(Context context, int method, String url, Bundle args) {
		super(context);
		mMethod = method;
		mUrl = url;
		mArgs = args;
	}

	@Override
	protected void onStartLoading() {
		Map<String, String> map = Maps.newHashMap();
		if(getArgs() != null) {
			for(String key : getArgs().keySet()) {
				// Every value is stringified, so an int 5 becomes "5" and a null value becomes the
				// text "null".
				map.put(key, String.valueOf(getArgs().get(key)));
			}
		}
		JSONRequest request = new JSONRequest(getMethod(), getUrl(), new LoaderResponseAdapter());
		request.addParam(map);
		// Only queues the request; the result arrives later through LoaderResponseAdapter, not
		// from this call.
		App.addRequestQueue(request);
	}

	protected class LoaderResponseAdapter extends ResponseAdapter<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			update(response);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// Maintenance errors skip the base handling and are broadcast with the server message
			// under "server_maintenance_message" for whoever listens.
			if(HTTP_ErrorCode.isServerMaintenance(error)) {
				String message = getNetworkErrorMessage(error, getContext());
				Bundle bundle = new Bundle();
				bundle.putString("server_maintenance_message", message);
				getContext().sendBroadcast(AppIntentFactory.get(AppIntentFactory.Keys.SERVER_MAINTENANCE, bundle));
			} else {
				super.onErrorResponse(error);
			}
		}

		@Override
		public void onEndResponse() {
			// Triggers the background load that returns the data update() stored, so update() must
			// have run before this for fresh results.
			forceLoad();
		}
	}

	private int getMethod() {
		return mMethod;
	}

	private String getUrl() {
		return mUrl;
	}

	private Bundle getArgs() {
		return mArgs;
	}

	/**
	 * Called with each JSON reply; implementations parse and keep it for loadInBackground.
	 */
	protected abstract void update(JSONObject data);
}
