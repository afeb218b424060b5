/*
 * Loader that parses the JSON reply into one object of the builder's type and returns it from
 * loadInBackground after the base class forces a load.
 */
package com.norsaro.lightup.loader;

import com.norsaro.lightup.net.ResponseDataManager;

import org.json.JSONObject;

/**
 *
 * Network, Broadcast
 *
 * @param <D>
 */
public final class AppTaskLoader<D> extends AppAsyncTaskLoader<D> {
	private Class<D> mType;
	private D mData;

	AppTaskLoader(LoaderBuilder<D> builder) {
		super(builder.getContext(), builder.getMethod(), builder.getURL(), builder.getArgs());
		mType = builder.getType();
	}

	@Override
	public D loadInBackground() {
		// Null until the first reply has gone through update().
		return mData;
	}

	@Override
	protected void update(JSONObject data) {
		mData = ResponseDataManager.dataToObject(data, mType);
	}

}
