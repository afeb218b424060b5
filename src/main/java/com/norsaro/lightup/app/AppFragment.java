/*
 * Serves as the base for the app's fragments. It inflates the layout id from resource(), keeps
 * that view for findViewById, and maps lifecycle calls onto simpler hooks (onViewCreated(),
 * onSaveFragmentInstance on pause, onRestoreFragmentInstance on resume). It is also the loader
 * callback for its own loader. onCreateLoader and onLoadFinished share a flag so that
 * onLoaderFinished sees only alternate deliveries, then hides the progress bar that
 * onViewProgressbar placed. The loader with loaderId() is destroyed in onDestroyView. Helpers
 * cover tab preferences, merging values into adapters, fade transitions and FragmentInfo, a value
 * holder for tab pages.
 */
package com.norsaro.lightup.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.norsaro.lightup.main.actionbar.ActionBarLayout;
import com.norsaro.lightup.main.actionbar.ActionBarTab;
import com.norsaro.lightup.main.actionbar.ActionBarTabMenu;
import com.norsaro.lightup.main.bottomMenu.BottomMenuLayout;
import com.norsaro.lightup.util.AnimationUtil;
import com.norsaro.lightup.view.ProgressbarLayout;
import com.google.common.base.Preconditions;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Base fragment class holding core methods
 *
 */
abstract public class AppFragment<D> extends Fragment
        implements AppConstant, LoaderManager.LoaderCallbacks<D>, BaseView {
    /**
     * Set in onCreateView. getChildView refuses to return it while it is null, so findViewById
     * works only after inflation.
     */
    private View mChildView;
    private Activity mActivity;
    /**
     * Created by onViewProgressbar and null until then. hideProgressbar() and onLoaderFinished
     * treat null as nothing to hide.
     */
    private ProgressbarLayout mProgressbar;
    /**
     * Shared by onCreateLoader and onLoadFinished; true means the last delivery was forwarded.
     */
    private boolean isLoadFinishedTwice = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // resource() returns 0 here, so a subclass must return a real layout id or inflation
        // throws Resources.NotFoundException.
        return onCreateView(inflater, container, resource());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        onViewCreated();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, int resource) throws Resources.NotFoundException {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(resource, container, false);
        setChildView(view);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.mActivity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The subclass hooks run after the framework's own resume and pause handling.
        onRestoreFragmentInstance();
    }

    @Override
    public void onPause() {
        super.onPause();
        onSaveFragmentInstance();
    }

    protected void onSaveFragmentInstance() {
        // method to handle fragment onPause()
    }

    protected void onRestoreFragmentInstance() {
        // method to handle fragment onResume()
    }

    protected void saveTabPreferences(String preferenceName, String key, ActionBarTabMenu tabMenu) {
        // Stores the tab by its enum name. getTabPreferences reads it back and passes an empty
        // string to ActionBarTabMenu.toTabMenu when the key is absent.
        SharedPreferences pref = getActivity().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, tabMenu.name());
        // apply writes to disk in the background, but the new value is visible to
        // getTabPreferences at once.
        editor.apply();
    }

    protected ActionBarTabMenu getTabPreferences(String preferenceName, String key) {
        SharedPreferences pref = getActivity().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        return ActionBarTabMenu.toTabMenu(pref.getString(key, ""));
    }

    protected void removeTabPreferences(String preferenceName, String key) {
        SharedPreferences pref = getActivity().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);

        // Skips opening an editor when nothing is stored under the key.
        if (pref.contains(key)) {
            SharedPreferences.Editor editor = pref.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    @Override
    public void onDestroyView() {
        // The loader is torn down before the view, so its callbacks no longer run against the
        // destroyed view.
        destroyRunningLoader();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // If the fragment is still resumed when it is destroyed, it also commits its own removal
        // from the fragment manager.
        if (isResumed()) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    /**
     * support-v4 19 keeps the child FragmentManager of a removed fragment, which refuses the next attach of the
     * same instance (MenuFactory reuses them) with "Activity has been destroyed"; later versions drop it here.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the private mChildFragmentManager field of the support Fragment by
            // reflection. If the field cannot be found or set, the fragment fails with
            // IllegalStateException.
            java.lang.reflect.Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Get custom activity context
     *
     * @return {@link Activity}
     */
    public Activity getCustomActivity() {
        return this.mActivity;
    }

    @Deprecated
    @Override
    public Loader<D> onCreateLoader(int id, Bundle args) {
        // Every new loader starts with the flag cleared.
        setLoadFinishedTwice(false);
        return onLoaderCreate(id, args);
    }

    /**
     * Subclasses override this instead of onCreateLoader, which wraps it with the flag reset; the
     * default returns null.
     */
    public Loader<D> onLoaderCreate(int id, Bundle args) {
        return null;
    }

    @Deprecated
    @Override
    public void onLoadFinished(Loader<D> loader, D result) {
        // The first, third, fifth delivery and so on are forwarded. The first call sees false,
        // sets true and forwards; the second sees true, resets to false and is dropped.
        if(!isLoadFinishedTwice()) {
            setLoadFinishedTwice(true);
            onLoaderFinished(loader, result);
        } else {
            setLoadFinishedTwice(false);
        }
    }

    public void onLoaderFinished(Loader<D> loader, D result) {
        // Returns early when no progress bar exists or it is already gone, so subclasses can call
        // super on screens without one.
        if (getProgressbar() == null || getProgressbar().getVisibility() == View.GONE) {
            return;
        }

        AnimationUtil.getInstance().hideView(getProgressbar());
    }

    @Override
    public void onViewCreated() {

    }

    @Override
    public void onLoaderReset(Loader<D> loader) {
        loader.reset();
    }

    public void onNewIntent(Intent intent) {

    }

    /**
     * This returns the view with the given id
     *
     * @param containerId Container ID
     * @return Return a view from the container Id param
     */
    @Override
    public <V extends View> V findViewById(int containerId, Class<V> clz) {
        // Casts the found view to the requested class. A missing view stays null, and a view of
        // another class makes Class.cast throw ClassCastException.
        return clz.cast(getChildView().findViewById(containerId));
    }

    /**
     * This returns the view with the given id
     *
     * @param containerId Container ID
     * @return Return a view from the container Id param
     */
    public View findViewById(int containerId) {
        return getChildView().findViewById(containerId);
    }

    @Override
    public View getChildView() {
        // Preconditions throws NullPointerException with this message when called before
        // onCreateView or setChildView.
        Preconditions.checkNotNull(mChildView, "called method setView(View view)");

        return mChildView;
    }

    @Override
    public void setChildView(View view) {
        mChildView = view;
    }

    @Override
    public int resource() {
        return 0;
    }

    public void onMenuKeyDown() {

    }

    public BackPressed onBackPressed() {
        // The default answer is EXIT_FRAGMENT; a subclass can return NOTHING or EXIT_ACTIVITY
        // instead.
        return BackPressed.EXIT_FRAGMENT;
    }

    public enum BackPressed {
        NOTHING,
        EXIT_ACTIVITY,
        EXIT_FRAGMENT
    }

    public void destroyRunningLoader() {
        destroyLoaderSafe(loaderId());
    }

    public void destroyLoaderSafe(int id) {
        // getLoader returns null for an id with no loader, which makes this a no-op. A started
        // loader is stopped before the manager destroys it.
        Loader loader = getLoaderManager().getLoader(id);

        if (loader != null) {
            if (loader.isStarted()) {
                loader.stopLoading();
            }

            getLoaderManager().destroyLoader(id);
        }
    }

    public View getProgressbar() {
        return mProgressbar;
    }

    public void setProgressbar(ProgressbarLayout progressbar) {
        this.mProgressbar = progressbar;
    }

    public void onViewProgressbar(ViewGroup container) {
        // The container is first made visible, then emptied and given a fresh ProgressbarLayout,
        // which replaces any earlier bar and any other children.
        if(container.getVisibility() == View.GONE || container.getVisibility() == View.INVISIBLE) {
            container.setVisibility(View.VISIBLE);
        }

        setProgressbar(new ProgressbarLayout(container.getContext()));
        container.removeAllViewsInLayout();
        container.addView(getProgressbar());
    }

    public void onViewProgressbar(ViewGroup progressBarContainer, View container) {
        onViewProgressbar(progressBarContainer);
        // The content is set to INVISIBLE, not GONE, so it keeps its space while the bar shows;
        // hideProgressbar(View) passes it to AnimationUtil.showView.
        container.setVisibility(View.INVISIBLE);
    }

    public void hideProgressbar(View container) {
        AnimationUtil.getInstance().hideView(getProgressbar());
        AnimationUtil.getInstance().showView(container);
    }

    public void hideProgressbar() {
        if (getProgressbar() == null || getProgressbar().getVisibility() == View.GONE) {
            return;
        }

        AnimationUtil.getInstance().hideView(getProgressbar());
    }

    protected <T> void updateAdapterList(ArrayAdapter<T> adapter, List<T> values) {
        setList(adapter, values);
    }

    protected <T> void updateListView(final PullToRefreshAdapterViewBase<?> view, final ArrayAdapter<T> adapter) {
        // Posts to a Handler on the calling thread's looper, so ending the refresh and notifying
        // the adapter happen after the current message finishes.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                view.onRefreshComplete();
                adapter.notifyDataSetChanged();
            }
        });
    }

    protected <T> void updateListView(final PullToRefreshAdapterViewBase<?> view, final ArrayAdapter<T> adapter,
                                      List<T> values) {
        // The values are merged at once, and only the refresh end is posted. ArrayAdapter notifies
        // on add and remove by default.
        setList(adapter, values);

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                view.onRefreshComplete();
            }
        });
    }

    private <T> void setList(ArrayAdapter<T> adapter, Collection<? extends T> values) {
        // A null collection leaves the adapter unchanged.
        if (values == null) {
            return;
        }

        // Each value is removed (first equal item) and then appended, so items already present
        // move to the end instead of doubling. For example, adapter [b, a] with values [b, c]
        // becomes [a, b, c].
        for (T value : values) {
            adapter.remove(value);
            adapter.add(value);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Fade in and fade out replace the default transition for every activity launched through
        // this fragment.
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public int loaderId() {
        // This is the default id for every subclass that does not override it.
        // destroyRunningLoader and AppEndlessFragment's one-argument initLoader and restartLoader
        // use it.
        return 16777217;
    }

    private boolean isLoadFinishedTwice() {
        return isLoadFinishedTwice;
    }

    private void setLoadFinishedTwice(boolean loadFinishedTwice) {
        isLoadFinishedTwice = loadFinishedTwice;
    }

    public ActionBarLayout getActionBarLayout() {
        // The host activity must be an AppActivity; any other host makes the cast throw
        // ClassCastException.
        return ((AppActivity) getActivity()).getActionBarLayout();
    }

    public BottomMenuLayout getBottomMenuLayout() {
        return ((AppActivity) getActivity()).getBottomMenuLayout();
    }

    public void hideKeyboard(Activity activity, EditText editText) {
        Context context = activity.getBaseContext();
        // The window token comes from whichever view inside the EditText holds focus; if none
        // does, the keyboard is left as it is.
        View view = editText.findFocus();

        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void onActionBarTabClick(View view, int position, long id) {
        // optional method
    }

    protected void setCurrentPage(ViewPager viewPager, ActionBarTabMenu tabMenu) {
        // Ignores a null pager or tab. Otherwise it moves the pager to the tab's position and
        // marks that tab in the action bar.
        if (viewPager != null && tabMenu != null) {
            viewPager.setCurrentItem(tabMenu.getPosition());
            getActionBarLayout().setCurrentTabMenu(tabMenu.getTab(), tabMenu);
        }
    }

    protected void setCurrentPage(ViewPager viewPager, ActionBarTab tab, int position) {
        viewPager.setCurrentItem(position);
        getActionBarLayout().setCurrentTabMenu(tab, position);
    }

    public static class FragmentInfo {
        private final Fragment mFragment;
        private final ActionBarTabMenu mTabMenu;
        private final int mImageResourceId;

        private FragmentInfo(Fragment fragment, ActionBarTabMenu tabMenu, int resId) {
            this.mFragment = fragment;
            this.mTabMenu = tabMenu;
            this.mImageResourceId = resId;
        }

        public static FragmentInfo of(Fragment fragment, ActionBarTabMenu tabMenu,
                int resId) {
            return new FragmentInfo(fragment, tabMenu, resId);
        }

        /**
         * Lets a subclass refuse equality with the base class. equals asks the other object, so
         * both sides must agree before fields are compared.
         */
        protected boolean canEqual(Object other) {
            return other instanceof FragmentInfo;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }

            if (!(o instanceof FragmentInfo)) {
                return false;
            }

            FragmentInfo other = (FragmentInfo) o;

            if (!other.canEqual(this)) {
                return false;
            }

            Fragment fragment = getFragment();
            Fragment otherFragment = other.getFragment();

            // Fragments and tab menus are compared null-safely: two nulls match, and one null does
            // not.
            if (fragment == null ? otherFragment != null : !fragment.equals(otherFragment)) {
                return false;
            }

            ActionBarTabMenu tabMenu = getTabMenu();
            ActionBarTabMenu otherTabMenu = other.getTabMenu();

            if (tabMenu == null ? otherTabMenu != null : !tabMenu.equals(otherTabMenu)) {
                return false;
            }

            return getImageResourceId() == other.getImageResourceId();
        }

        @Override
        public int hashCode() {
            Fragment fragment = getFragment();
            // Combines fragment, tab and image id with the multiplier 59. With both objects null
            // and id 0, the result goes 59, then 59*59 = 3481, then 3481*59 = 205379.
            int result = (fragment == null ? 0 : fragment.hashCode()) + 59;
            ActionBarTabMenu tabMenu = getTabMenu();
            result = result * 59 + (tabMenu == null ? 0 : tabMenu.hashCode());
            return result * 59 + getImageResourceId();
        }

        @Override
        public String toString() {
            return "AppFragment.FragmentInfo(mFragment=" + getFragment() + ", mTabMenu=" + getTabMenu()
                    + ", mImageResourceId=" + getImageResourceId() + ")";
        }

        public Fragment getFragment() {
            return mFragment;
        }

        public ActionBarTabMenu getTabMenu() {
            return mTabMenu;
        }

        public int getImageResourceId() {
            return mImageResourceId;
        }
    }

    /**
     * Creates a new fragment
     *
     * @param fragment {@link Fragment}
     * @param args Arguments to pass in the fragment
     * @return Information about the Created Fragment
     */
    protected FragmentInfo newFragment(Fragment fragment, Bundle args,
                                                        ActionBarTabMenu tabMenu,
                                                        int resId) {
        // A null fragment throws NullPointerException before any arguments are set. Null args are
        // passed through, and setArguments throws IllegalStateException on a fragment that is
        // already active.
        Preconditions.checkNotNull(fragment, "Fragment is null");
        fragment.setArguments(args);

        return FragmentInfo.of(fragment, tabMenu, resId);
    }

    protected Locale getCurrentLocale() {
        // Reads the locale from the current resource configuration.
        return getResources().getConfiguration().locale;
    }
}
