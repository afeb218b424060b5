/*
 * Pages through loader results in a pull-to-refresh list. onViewCreated finds the list by
 * endlessViewID, and a subclass installs its AppEndlessAdapter through setEndlessAdapter. Each
 * loader result then goes through onLoaderFinished, which may empty the adapter, decides whether
 * the loading footer and scroll listener stay on, makes the list visible and ends the refresh
 * animation. mMode records whether enableEndlessMode was requested. The private enable and disable
 * methods switch the adapter footer and the scroll listener in one step.
 */
package com.norsaro.lightup.app;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AbsListView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.view.EndlessPauseOnScrollListener;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

public abstract class AppEndlessFragment<T extends PullToRefreshAdapterViewBase, D, H>
        extends AppFragment<List<D>> {
    private AppEndlessAdapter<D, H> mAdapter;
    private T mView;

    private boolean mMode = false;
    private boolean mClearList = false;

    @Override
    public void onViewCreated() {
        initEndlessView();
    }

    @Override
    public void onLoaderFinished(Loader<List<D>> loader, List<D> dataList) {
        super.onLoaderFinished(loader, dataList);

        // The list is emptied only when the load came from restartLoader with null args. The flag
        // is not reset here; it stays until the next restartLoader call.
        if(isClearList()) {
            getEndlessAdapter().clear();
        }

        // Paging is adjusted only after enableEndlessMode has been called. A page of 15 items
        // keeps the footer and listener on, while a page of 7 removes both.
        if(mMode) {
            if(dataList.size() < AppConstant.MAX_LOAD_AT_ONCE) {
                disableEndlessModeInternal();
            } else {
                enableEndlessModeInternal();
            }
        }

        if(getEndlessView().getVisibility() != View.VISIBLE) {
            getEndlessView().setVisibility(View.VISIBLE);
        }

        onRefreshComplete();
    }

    public void onRefreshComplete() {
        getEndlessView().onRefreshComplete();
    }

    public int endlessViewID() { return R.id.listView; }

    protected void initEndlessView() {
        mView = (T) findViewById(endlessViewID());
        mView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    protected void initLoader(Bundle args) {
        initLoader(loaderId(), args);
    }

    protected void initLoader(int id, Bundle args) {
        getLoaderManager().initLoader(id, args, this);
    }

    protected void restartLoader(Bundle args) {
        restartLoader(loaderId(), args);
    }

    protected void restartLoader(int id, Bundle args) {
        // Null args make the next result empty the adapter first. Any non-null Bundle keeps the
        // existing items.
        setClearList(args == null);

        getLoaderManager().restartLoader(id, args, this);
    }

    public void updateAdapterList(List<D> dataList) {
        super.updateAdapterList(getEndlessAdapter(), dataList);
    }

    public void setClearList(boolean clearList) {
        mClearList = clearList;
    }

    public boolean isClearList() {
        return mClearList;
    }

    public T getEndlessView() {
        // The view is looked up lazily, so callers that arrive before onViewCreated still get it.
        // This needs the child view from onCreateView; otherwise getChildView fails its null
        // check.
        if(mView == null) {
            initEndlessView();
        }

        return mView;
    }

    public void setEndlessAdapter(AppEndlessAdapter<D, H> adapter) {
        this.mAdapter = adapter;
        this.mAdapter.setArguments(getArguments());
        // mView must already be set by initEndlessView. Unlike getEndlessView, this method does
        // not look the view up.
        mView.setAdapter(mAdapter);
    }

    public void setEndlessAdapter(AppEndlessAdapter<D, H> adapter, Bundle args) {
        this.mAdapter = adapter;
        this.mAdapter.setArguments(args);
        mView.setAdapter(mAdapter);
    }

    public AppEndlessAdapter<D, H> getEndlessAdapter() {
        return mAdapter;
    }

    protected abstract EndlessPauseOnScrollListener getEndlessOnScrollListener();

    /**
     * Enable Endless Mode
     *
     */
    public void enableEndlessMode() {
        mMode = true;
        enableEndlessModeInternal();
    }

    /**
     * Disable Endless Mode
     *
     */
    public void disableEndlessMode() {
        mMode = false;
        disableEndlessModeInternal();
    }

    /**
     * Reset endless mode
     *
     */
    public void resetEndlessMode() {
        // Runs disable and then enable regardless of mMode, so the footer and listener end up on
        // even after disableEndlessMode.
        disableEndlessModeInternal();
        enableEndlessModeInternal();
    }

    private void enableEndlessModeInternal() {
        getEndlessAdapter().enableEndlessMode();
        setEndlessListener(getEndlessOnScrollListener());
    }

    private void disableEndlessModeInternal() {
        getEndlessAdapter().disableEndlessMode();
        setEndlessListener(null);
    }

    private void setEndlessListener(AbsListView.OnScrollListener listener) {
        getEndlessView().setOnScrollListener(listener);
    }
}
