/*
 * Runs a CursorLoader over the device's external image store and passes each loaded cursor to a
 * LoadFinished callback.
 */
package com.norsaro.lightup.main.menu.picture;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

/**
 * Loads the pictures of the device gallery (id and file path), newest first.
 */
class PictureLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * In the cursor, column 0 is the image id and column 1 its file path, in that order.
     */
    private static final String[] PROJECTION = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
    private static final String SORT_ORDER = MediaStore.Images.Media.DATE_ADDED + " DESC";

    private final Context mContext;
    private final LoadFinished mLoadFinished;

    interface LoadFinished {
        void onLoadFinished(Cursor cursor);
    }

    PictureLoaderCallback(Context context, LoadFinished loadFinished) {
        mContext = context;
        mLoadFinished = loadFinished;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(mContext, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, null, null, SORT_ORDER);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mLoadFinished.onLoadFinished(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // On reset the callback gets null, so the consumer can drop the old cursor, which the
        // loader is about to close.
        mLoadFinished.onLoadFinished(null);
    }
}
