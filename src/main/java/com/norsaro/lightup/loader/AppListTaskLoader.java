/*
 * Loader that parses the JSON reply into a list of the builder's element type and returns it from
 * loadInBackground once the base class forces a load.
 */
package com.norsaro.lightup.loader;

import com.norsaro.lightup.net.ResponseDataManager;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 *
 * Network, Broadcast
 *
 * @param <D>
 */
public final class AppListTaskLoader<D> extends AppAsyncTaskLoader<List<D>> {
	private Class<D> mType;
	private List<D> mList;

	AppListTaskLoader(LoaderBuilder<D> builder) {
		super(builder.getContext(), builder.getMethod(), builder.getURL(), builder.getArgs());
		// Starts empty, so a load before any reply delivers an empty list rather than null.
		mList = Collections.emptyList();
		mType = builder.getType();
	}

	@Override
	public List<D> loadInBackground() {
		return mList;
	}

	@Override
	protected void update(JSONObject data) {
		mList = ResponseDataManager.dataToList(data, mType);
	}

}
