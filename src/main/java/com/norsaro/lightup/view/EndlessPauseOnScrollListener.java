package com.norsaro.lightup.view;

import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * Scroll listener that pauses image loading while the list scrolls and asks for the next page
 * when the end of the list comes near.
 */
public abstract class EndlessPauseOnScrollListener extends PauseOnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private int mCurrentPage = 0;
    private int mPreviousTotalItemCount = 0;
    private boolean mLoading = true;

    public EndlessPauseOnScrollListener() {
        super(ImageLoader.getInstance(), true, true);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        if (totalItemCount < mPreviousTotalItemCount) {
            mCurrentPage = 0;
            mPreviousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                mLoading = true;
            }
        }

        if (mLoading && totalItemCount > mPreviousTotalItemCount) {
            mLoading = false;
            mPreviousTotalItemCount = totalItemCount;
        }

        if (!mLoading && totalItemCount > 0
                && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
            mLoading = true;
            mCurrentPage++;
            onLoadMore(mCurrentPage, totalItemCount);
        }
    }

    /**
     * Called when the next page should be loaded.
     */
    public abstract void onLoadMore(int page, int totalItemsCount);
}
