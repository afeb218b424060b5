/*
 * Custom action bar view that, once its layout is inflated, looks up its child views and switches
 * between a main button area (icon or back button, title, search) and a sub button area (done,
 * save or post). It also keeps one tab strip per ActionBarTab, all hidden at first, and
 * setTabVisibility reveals the strip whose menu matches the current screen in place of the title.
 * Back behaviour comes from the inner listener, which calls onBackPressed on the hosting activity.
 * Callers can swap in their own listeners with the setOn...Listener methods after onViewCreated
 * has run, because those methods write into the fields it fills.
 */
package com.norsaro.lightup.main.actionbar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.App;
import com.norsaro.lightup.app.AppConstant;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.app.AppLayout;
import com.norsaro.lightup.app.AppOnClickListener;
import com.norsaro.lightup.database.service.UserService;
import com.norsaro.lightup.main.menu.Item;
import com.norsaro.lightup.main.menu.MenuFactory;
import com.norsaro.lightup.model.LevelNext;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.net.ResponseDataManager;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.ActivityUtil;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Layout of Action Bar.
 *
 */
public class ActionBarLayout
        extends AppLayout
        implements ActionBar, Item.OnItemClickListener {

    private View mLeftLayout;
    private View mRightLayout;
    private View mCenterLayout;
    private TextView mTitleTextView;

    private View mMainButtonLayout;
    private FrameLayout mIconImageLayout;
    private ImageView mIconImageView;
    /**
     * Back-style button shown in place of the icon by showLeftButton; it presses back until a
     * caller replaces its listener.
     */
    private Button mLeftButton; // Back
    private LinearLayout mSearchBarLayout;
    private EditText mSearchEditText;
    private ImageView mSearchButton;
    private ImageView mSearchImageView;

    private View mSubButtonLayout;
    private Button mDoneButton;
    private Button mSaveButton;
    private ImageButton mPostButton; // Post

    /**
     * One entry per ActionBarTab value, in enum declaration order; every lookup below scans this
     * list comparing getTab().
     */
    private List<ActionBarTabLayout> mTabList;

    public ActionBarLayout(Context context) {
        super(context);
    }

    public ActionBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int resource() {
        return R.layout.action_bar_main;
    }

    @Override
    public void onViewCreated() {

        // The main buttons must be looked up first, since every public setter reaches into these
        // fields and would hit null otherwise.
        initializeMainButtonLayout();
        initializeSubButtonLayout();

        initializeTabLayout();
    }

    private void initializeMainButtonLayout() {

        mLeftLayout = findViewById(R.id.leftLayout);
        mRightLayout = findViewById(R.id.rightLayout);
        mCenterLayout = findViewById(R.id.centerLayout);
        mTitleTextView = findViewById(R.id.titleTextView, TextView.class);

        mMainButtonLayout = findViewById(R.id.mainButtonLayout);
        mIconImageLayout = findViewById(R.id.iconImageLayout, FrameLayout.class);
        mIconImageView = findViewById(R.id.iconImageView, ImageView.class);
        mLeftButton = findViewById(R.id.leftButton, Button.class);

        mSearchBarLayout = findViewById(R.id.searchBarLayout, LinearLayout.class);
        mSearchEditText = findViewById(R.id.searchEditText, EditText.class);
        mSearchButton = findViewById(R.id.searchButton, ImageView.class);

        mSearchImageView = findViewById(R.id.searchImageView, ImageView.class);
        mSearchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen receives a "logo" extra of "NONE" and is started for a result
                // under REQUEST_SEARCH, so the hosting activity gets the outcome back.
                Bundle params = new Bundle();
                params.putString("logo", "NONE");
                ActivityUtil.startActivityForResult(
                        getContext(),
                        AppIntentFactory.get(AppIntentFactory.Keys.SEARCH, params),
                        AppConstant.REQUEST_SEARCH);
            }
        });

        mTitleTextView.setTypeface(App.getTitleTypeface());

        // The icon area and the left button both default to acting as back until replaced.
        setOnIconClickListener(new BackClickListener(getContext()));
        setOnLeftButtonClickListener(new BackClickListener(getContext()));
    }

    private void initializeSubButtonLayout() {

        mSubButtonLayout = findViewById(R.id.subButtonLayout);
        // Starts hidden; showSave, showDone or showPost make it visible and hide the main buttons.
        mSubButtonLayout.setVisibility(View.GONE);
        mDoneButton = findViewById(R.id.doneButton, Button.class);
        // Done, save and post default to back so a screen that never sets a listener still leaves
        // on tap.
        mDoneButton.setOnClickListener(new BackClickListener(getContext()));
        mSaveButton = findViewById(R.id.saveButton, Button.class);
        mSaveButton.setOnClickListener(new BackClickListener(getContext()));
        mPostButton = findViewById(R.id.postButton, ImageButton.class);
        mPostButton.setOnClickListener(new BackClickListener(getContext()));
    }

    private void initializeTabLayout() {

        // Each tab strip is found by its tab's view id and tagged with that tab, so later lookups
        // can match on the enum.
        mTabList = Lists.newArrayList();
        ActionBarTabLayout tabLayout;
        for (ActionBarTab tab : ActionBarTab.values()) {
            tabLayout = findViewById(tab.getLayoutRes(), ActionBarTabLayout.class);
            tabLayout.setTab(tab);
            mTabList.add(tabLayout);
        }
        hideAllTabMenu();
    }

    /**
     * Get current tab menu.
     *
     * @param tab tab
     * @return current tab menu
     */
    public ActionBarTabMenu getCurrentTabMenu(ActionBarTab tab) {

        for (ActionBarTabLayout tabLayout : mTabList) {
            if (tab == tabLayout.getTab()) {
                return tabLayout.getCurrentTab();
            }
        }
        return null;
    }

    /**
     * Set current tab menu by position.
     *
     * @param tab      tab
     * @param position position
     */
    public void setCurrentTabMenu(ActionBarTab tab, int position) {

        // Menus come back sorted by position, so the index is a position within the tab; for FEED,
        // 0 picks FEED_LIGHTUP, 1 picks FEED_FOLLOWING, and 2 does nothing.
        List<ActionBarTabMenu> tabMenuList = ActionBarTabMenu.getTabMenuList(tab);
        if (position < tabMenuList.size()) {
            setCurrentTabMenu(tab, tabMenuList.get(position));
        }
    }

    /**
     * Set current tab menu.
     *
     * @param tab     tab
     * @param tabMenu tab menu
     */
    public void setCurrentTabMenu(ActionBarTab tab, ActionBarTabMenu tabMenu) {
        // Only the first strip tagged with the tab is updated; with one strip per enum value that
        // is the only match.
        for (ActionBarTabLayout tabLayout : mTabList) {
            if (tab == tabLayout.getTab()) {
                tabLayout.setCurrentTab(tabMenu);
                return;
            }
        }
    }

    /**
     * Set enable or disable search.
     *
     * @param enable true - enable, false - disable
     */
    public void setEnableSearch(boolean enable) {
        // Both flags are set so the search icon ignores taps and focus while disabled; setting its
        // click listener at setup makes it clickable, so this call has to come after setup to take
        // effect.
        mSearchImageView.setClickable(enable);
        mSearchImageView.setFocusable(enable);
    }

    public void showSearchBar() {
        mSearchBarLayout.setVisibility(View.VISIBLE);
    }

    public void hideSearchBar() {
        mSearchBarLayout.setVisibility(View.GONE);
    }

    /**
     * Key events from the text field and taps on the search button go to the caller, which decides
     * what a search submission does.
     */
    public synchronized void setSearchBarListeners(
            View.OnKeyListener onKeyListener,
            View.OnClickListener onClickListener) {
        mSearchEditText.setOnKeyListener(onKeyListener);
        mSearchButton.setOnClickListener(onClickListener);
    }

    public EditText getSearchEditText() {
        return mSearchEditText;
    }

    public void setSearchBarText(String text) {
        mSearchEditText.setText(text);
        // Moves the cursor to the end of the new text, so typing continues after it.
        mSearchEditText.setSelection(mSearchEditText.getText().length());
    }

    public void setOnIconClickListener(View.OnClickListener l) {
        mIconImageLayout.setOnClickListener(l);
    }

    public void setOnLeftButtonClickListener(View.OnClickListener l) {
        mLeftButton.setOnClickListener(l);
    }

    public void updateLights() {
        // Any exception while reading the stored user or issuing the request is swallowed, so the
        // method never fails visibly.
        try {
            UserService userService = new UserService();
            User user = userService.get();
            // The request targets the user-level URL with the stored user's id as the "user_id"
            // parameter.
            RequestExecutor.executeJSON(
                    URLFactory.create(URLFactory.URL.USER_LEVEL, "user_id", user.getId()),
                    new ResponseAdapter<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            LevelNext levelNext =
                                    ResponseDataManager.dataToObject(jsonObject, LevelNext.class);
                        }
                    });

        } catch (Exception e) {
            // Do nothing
        }
    }

    @Override
    public void setIcon(int resId) {
        mIconImageView.setImageResource(resId);
    }

    @Override
    public void setTitle(int resId) {
        mTitleTextView.setText(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleTextView.setText(title);
    }

    public void setLeftButtonText(int resId) {
        setLeftButtonText(getResources().getString(resId));
    }

    public void setLeftButtonText(String text) {
        mLeftButton.setText(text);
    }

    public void showLeftButton() {
        // The icon area and the left button share one spot, so one is hidden when the other is
        // shown.
        mIconImageLayout.setVisibility(View.GONE);
        mLeftButton.setVisibility(View.VISIBLE);
    }

    public void showSubButton() {
        mMainButtonLayout.setVisibility(View.GONE);
        mSubButtonLayout.setVisibility(View.VISIBLE);
    }

    public void showTitle() {
        mTitleTextView.setVisibility(View.VISIBLE);
    }

    public void showSave() {
        // Each of these three shows the sub button area and leaves exactly one of done, save or
        // post visible.
        showSubButton();
        mDoneButton.setVisibility(View.GONE);
        mSaveButton.setVisibility(View.VISIBLE);
        mPostButton.setVisibility(View.GONE);
    }

    public void showDone() {
        showSubButton();
        mDoneButton.setVisibility(View.VISIBLE);
        mSaveButton.setVisibility(View.GONE);
        mPostButton.setVisibility(View.GONE);
    }

    public void showPost() {
        showSubButton();
        mDoneButton.setVisibility(View.GONE);
        mSaveButton.setVisibility(View.GONE);
        mPostButton.setVisibility(View.VISIBLE);
    }

    public void setOnSaveClickListener(View.OnClickListener l) {
        mSaveButton.setOnClickListener(l);
    }

    public void setOnDoneClickListener(View.OnClickListener l) {
        mDoneButton.setOnClickListener(l);
    }

    public void setOnPostClickListener(View.OnClickListener l) {
        mPostButton.setOnClickListener(l);
    }

    public void hideButton() {
        // Leaves neither button area visible; showSubButton brings back only the sub area.
        mSubButtonLayout.setVisibility(View.GONE);
        mMainButtonLayout.setVisibility(View.GONE);
    }

    private void hideAllTabMenu() {
        for (ActionBarTabLayout tabLayout : mTabList) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    public void hideTitle() {
        mTitleTextView.setVisibility(View.GONE);
    }

    public void hideRightLayout() {
        mRightLayout.setVisibility(View.GONE);
    }

    public void setTabVisibility(MenuFactory.Menu menu, ActionBarTabMenu tabMenu) {

        // The title is shown first and hidden again only if a matching strip is found, so screens
        // without tabs keep their title.
        showTitle();

        // No menu, or the leader board, hides every strip; the leader board strip is never
        // revealed by this method.
        if (menu == null || menu == MenuFactory.Menu.LEADER_BOARD) {
            hideAllTabMenu();
            return;
        }
        MenuFactory.Menu aMenu = menu;
        // The alliance strip's own menu is ALLIANCES while its entries carry SUPPORTING and
        // SUPPORTERS, so both are mapped to ALLIANCES to find that strip.
        if (menu == MenuFactory.Menu.SUPPORTERS || menu == MenuFactory.Menu.SUPPORTING) {
            aMenu = MenuFactory.Menu.ALLIANCES;
        }
        for (ActionBarTabLayout tabLayout : mTabList) {
            if (tabLayout.getTab().getMenu() == aMenu) {
                hideTitle();
                // This marks only the child at the menu's position as selected; unlike
                // setCurrentTabMenu, it does not change the strip's recorded current menu.
                setTabSelected(tabLayout, tabMenu);
                tabLayout.setVisibility(View.VISIBLE);
            } else {
                tabLayout.setVisibility(View.GONE);
            }
        }
    }

    private static void setTabSelected(ActionBarTabLayout tabLayout, ActionBarTabMenu tabMenu) {

        // A null menu leaves whatever selection the strip already had.
        if (tabMenu != null) {
            setTabSelected(tabLayout, tabMenu.getPosition());
        }
    }

    private static void setTabSelected(LinearLayout tabLayout, int position) {

        int count = tabLayout.getChildCount();
        View child;
        // Selects the child whose index equals position and clears all others; a position past the
        // last child clears every child.
        for (int i = 0; i < count; i++) {
            child = tabLayout.getChildAt(i);
            child.setSelected(i == position);
        }
    }

    @Override
    public void onItemClick(View view, int position, long id) {
    }

    public void setOnTabClickListeners(Map<ActionBarTab, Item.OnItemClickListener> listeners) {

        List<Item> itemList = Lists.newArrayList();
        // Goes over every tab menu, and each menu's view gets the listener registered for its tab;
        // a tab missing from the map yields a null listener.
        for (ActionBarTabMenu tabMenu : ActionBarTabMenu.values()) {
            Item item = setOnTabClickListener(tabMenu, listeners.get(tabMenu.getTab()));
            itemList.add(item);
        }
    }

    public Item setOnTabClickListener(ActionBarTabMenu tabMenu, Item.OnItemClickListener listener) {

        // The menu's position serves as both item id and item position, for example 1 for
        // FEED_FOLLOWING.
        int id = tabMenu.getPosition();
        View view = findViewById(tabMenu.getViewRes());
        Item item = new Item(id, id, view);
        item.setOnItemClickListener(listener);

        return item;
    }

    /**
     * 'Back' onClick listener.
     *
     */
    private final class BackClickListener extends AppOnClickListener {

        private BackClickListener(Context context) {
            super(context);
        }

        @Override
        public void onClick(View v) {

            // Assumes the layout was created with an Activity as its context; any other context
            // makes this cast throw.
            Activity activity = (Activity) getContext();
            activity.onBackPressed();
        }
    }
}
