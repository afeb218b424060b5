package com.norsaro.lightup.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;

import com.norsaro.lightup.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.RotateLoadingLayout;

import java.util.List;

/**
 * Adapter that adds one loading footer row after the items while endless mode is on.
 */
public abstract class AppEndlessAdapter<T, H> extends AppAdapter<T, H> {

    /**
     * Activity View Type
     *
     */
    public static final int VIEW_TYPE_ACTIVITY = 1;

    /**
     * Loading View Type
     *
     */
    public static final int VIEW_TYPE_LOADING = 0;

    /**
     * Endless Mode
     */
    private boolean mEndlessMode = false;


    public AppEndlessAdapter(Context context) {
        super(context);
    }

    public AppEndlessAdapter(Context context, List<T> objects) {
        super(context, objects);
    }

    /**
     * Is Endless Mode
     *
     * @return Boolean
     */
    public boolean isEndlessMode() {
        // An empty list never shows the footer, even when endless mode has been enabled.
        return getItems().size() > 0 && mEndlessMode;
    }

    /**
     * Is Footer View
     *
     * @param position Position
     * @return Boolean
     */
    public boolean isFooterView(int position) {
        // The footer is the row at index getItems().size().
        return isEndlessMode() && getItemViewType(position) == VIEW_TYPE_LOADING;
    }

    /**
     * Enable Endless Mode
     *
     */
    public void enableEndlessMode() {
        mEndlessMode = true;

        notifyDataSetChanged();
    }

    /**
     * Disable Endless Mode
     *
     */
    public void disableEndlessMode() {
        mEndlessMode = false;

        notifyDataSetChanged();
    }

    /**
     * Get View
     * 
     * @param position Position
     * @param convertView Convert view
     * @param parent View parent
     * @return {@link View}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return isFooterView(position)
                ? getFooterView(position, convertView, parent)
                : super.getView(position, convertView, parent);
    }

    /**
     * The footer row is disabled, so it takes no clicks or selection.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == VIEW_TYPE_ACTIVITY;
    }

    /**
     * Get View type count
     *
     * @return integer
     */
    @Override
    public int getViewTypeCount() {
        // Must stay 2: ListView requires getItemViewType to return values from 0 to count minus 1,
        // and the two types are 0 and 1.
        return 2;
    }

    /**
     * Get Count
     *
     * @return integer
     */
    @Override
    public int getCount() {
        // With 15 items in endless mode the count is 16, and position 15 is the footer.
        return isEndlessMode() ? getItems().size() + 1 : getItems().size();
    }

    /**
     * Get View Type
     *
     * @param position Position
     * @return integer
     */
    @Override
    public int getItemViewType(int position) {
        return isEndlessMode() && position >= getItems().size() ? VIEW_TYPE_LOADING : VIEW_TYPE_ACTIVITY;
    }

    /**
     * Get Footer view
     *
     * @param position Position
     * @param convertView Convert view
     * @param parent View parent
     * @return {@link View}
     */
    public View getFooterView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        // ListView reuses rows only within the same view type, so a non-null row here is an
        // earlier footer.
        if(row == null) {
            TypedArray types =
                    getContext().obtainStyledAttributes(R.styleable.PullToRefresh);

            RotateLoadingLayout refreshLayout =
                    new RotateLoadingLayout(getContext(), PullToRefreshBase.Mode.PULL_FROM_END,
                            PullToRefreshBase.Orientation.VERTICAL, types);

            // An empty label leaves only the spinner, and refreshing() starts its animation.
            refreshLayout.setRefreshingLabel("");
            refreshLayout.refreshing();

            row = refreshLayout;

            // Recycled after the constructor has read the styled attributes it needs.
            types.recycle();
        }

        return row;
    }
}
