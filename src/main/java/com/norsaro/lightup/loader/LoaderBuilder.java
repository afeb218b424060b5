/*
 * Collects context, result type, request method, URL and arguments, then creates either a
 * single-object or a list loader that reads these values back through its getters.
 */
package com.norsaro.lightup.loader;

import android.content.Context;
import android.os.Bundle;

public class LoaderBuilder<T> {
	private final Context mContext;
	private final Class<T> mType;
	/**
	 * Defaults to 0 when setMethod is never called; URL and arguments default to null.
	 */
	private int mMethod;
	private String mURL;
	private Bundle mArgs;

	public LoaderBuilder(Context context, Class<T> type) {
		mContext = context;
		mType = type;
	}

	public AppListTaskLoader<T> buildListLoader() {
		// Loaders copy the builder's values in their constructor, so later setter calls do not
		// affect an already built loader.
		return new AppListTaskLoader<T>(this);
	}

	public AppTaskLoader<T> buildLoader() {
		return new AppTaskLoader<T>(this);
	}

	public Context getContext() {
		return mContext;
	}

	public Class<T> getType() {
		return mType;
	}

	public int getMethod() {
		return mMethod;
	}

	public LoaderBuilder<T> setMethod(int method) {
		mMethod = method;
		// Setters return the builder so calls can be chained.
		return this;
	}

	public String getURL() {
		return mURL;
	}

	public LoaderBuilder<T> setURL(String url) {
		mURL = url;
		return this;
	}

	public Bundle getArgs() {
		return mArgs;
	}

	public LoaderBuilder<T> setArgs(Bundle args) {
		mArgs = args;
		return this;
	}

}
