/*
 * EditText that detects '@' tags as the user types, searches the server for matching users, lists
 * them in a popup and, on a tap, swaps the typed tag for the chosen user's '@heroName'.
 * onTextChanged tracks the caret end (mCurrPos) and passes the current tag word to
 * performTagMatch. performTagMatch either waits, starts a search, or leaves tag mode. Search
 * results reach showUserList through LoaderResponseAdapter. Each popup row carries a
 * TagUserOnClickListener, which records the user and calls convertTagMatch. After every edit,
 * checkTags rebuilds the tagged-user list from the URLSpans still present, and links are
 * re-highlighted. Two one-shot flags let the replacement's own text and selection callbacks bypass
 * the tag logic.
 */
package com.norsaro.lightup.main.tag;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norsaro.lightup.R;
import com.norsaro.lightup.app.App;
import com.norsaro.lightup.app.AppAdapter;
import com.norsaro.lightup.main.menu.comment.CommentActivity;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.model.helper.UserHelper;
import com.norsaro.lightup.net.ResponseDataManager;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.DimensionUtil;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * {@link EditText} which allows user to tagging functionality using
 * {@link PopupWindow}.
 * <p/>
 * Note : Use {@link #getTaggedUsers() } to get the list of tagged users. Each
 * user is kept only once in the list.
 */
public class TaggableEditText extends EditText implements TagConstant {

    /**
     * Margin in dp on each side of the popup, converted to pixels in getPopupWidth.
     */
    private static final int POPUPWINDOW_MARGIN = 30;
    /**
     * Index of the tag's first '@' while tag mode is on, and -1 otherwise.
     */
    private int mUserTagPosition = -1;
    /**
     * Index just past the last user edit (start + count). onSelectionChanged compares the caret
     * against it.
     */
    private int mCurrPos = -1;

    /**
     * True from the moment performTagMatch accepts a word until disableUserTagMode runs.
     */
    private boolean isUserTagging = false;
    /**
     * Set by convertTagMatch so that the text change caused by its own replace skips tagging
     * logic. It is cleared by the first onTextChanged.
     */
    private boolean isTextChangedFromTagging = false;
    /**
     * Same one-shot role as the text flag, but consumed by the first onSelectionChanged.
     */
    private boolean isSelectionChangedFromTagging = false;
    /**
     * Created lazily by createPopupWindow and reused for every search result.
     */
    private UserTaggingAdapter mAdapter;
    private PopupWindow mPopupWindow;
    /**
     * Typed tag text starting at mUserTagPosition, including its '@' marks. It is null outside tag
     * mode.
     */
    private String mUserTagWord;
    private ListView mListView;

    // using customized UserList so that we can check for uniqueness of user
    private UserList mTaggedUsers;

    public TaggableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTagging();
    }

    public TaggableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTagging();
    }

    public TaggableEditText(Context context) {
        super(context);
        initTagging();
    }

    /**
     * Init listeners to support tagging
     */
    private void initTagging() {
        // Must exist before any text arrives, because checkTags and the click listener use it.
        mTaggedUsers = new UserList();
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Consumes the replacement's change once and leaves mCurrPos untouched for it.
                if (isTextChangedFromTagging) {
                    isTextChangedFromTagging = false;
                } else {
                    // End of the inserted text. For a pure deletion this equals start.
                    mCurrPos = start + count;
                    if (isUserTagging) {
                        // before > 0 means characters were deleted or replaced inside the tag.
                        if (before > 0) {
                            // stop current search
                            hideUserList();

                            // add will replace the whole word
                            // delete - need to check what condition to stop tagging
                            if (before <= mUserTagWord.length() && s.length() >= mUserTagPosition) { // still tagging
                                // Re-reads the tag from its start to the caret. For example, with
                                // "@an" at index 5, deleting the 'n' gives start 7 and mCurrPos 7,
                                // so the new word is "@a".
                                String newWord = s.subSequence(mUserTagPosition, mCurrPos).toString();
                                performTagMatch(mUserTagPosition, newWord);
                            } else { // stop tagging
                                // The edit removed more than the tag word, or the text no longer
                                // reaches the tag's start.
                                disableUserTagMode();
                            }

                        } else {
                            // Pure insertion is treated as appended to the stored word. For
                            // example, "@an" plus "n" becomes "@ann", which triggers a search.
                            String newWord = mUserTagWord + s.subSequence(start, start + count).toString();
                            performTagMatch(mUserTagPosition, newWord);
                        }
                    } else if (count > 0) {
                        // try to find the word
                        int tagPos = findUserTag(s, mCurrPos);
                        // Outside tag mode, typing after an '@' can start a new tag. For example,
                        // typing "b" into "hi @bo" gives mCurrPos 7, '@' is found at 3, and "@bob"
                        // is matched.
                        if (tagPos > -1 && tagPos < s.length()) {
                            String newWord = s.subSequence(tagPos, mCurrPos).toString();
                            performTagMatch(tagPos, newWord);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Runs after every change, including the tag replacement. Stale tags are pruned
                // first, then highlight spans are re-added.
                checkTags();
                highlightAllLinks(editable);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        App.cancelAllRequestQueue(URLFactory.URL.USER_SEARCH); // no list to show on a screen that is gone
        // Dismisses the popup together with the view.
        hideUserList();
    }

    /**
     * Returns the live list. checkTags replaces it with a new object after each edit, so a
     * reference the caller keeps stops reflecting later edits.
     */
    public List<User> getTaggedUsers() {
        return mTaggedUsers;
    }

    /**
     * Show the popup window with list of users
     */
    public void showUserList(List<User> userList) {
        // A null or empty result hides the popup instead of showing an empty list.
        if (userList != null && userList.size() != 0) {
            // createPopupWindow also creates mAdapter when it is missing, so both exist after this
            // step.
            if (mPopupWindow == null || mAdapter == null) {
                mPopupWindow = createPopupWindow();
            }

            // The previous results are replaced entirely by this response.
            mAdapter.clear();
            for (User u : userList) {
                mAdapter.add(u);
            }
            mAdapter.notifyDataSetInvalidated();

            if (!mPopupWindow.isShowing()) {
                // Shown once, horizontally centred. Later results only refresh the list in place.
                mPopupWindow.showAtLocation(this, Gravity.CENTER, 0, getPopupOffset());
            }
        } else {
            hideUserList();
        }
    }

    /**
     * Hide the user tagging related window
     */
    public void hideUserList() {
        // Does nothing when the popup was never created or is already hidden.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * return true if user list is currently shown
     */
    public boolean isUserListVisible() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    private void enableUserTagMode(int pos, String word) {
        isUserTagging = true;
        mUserTagPosition = pos;
        mUserTagWord = word;
    }

    /**
     * Cancels pending user searches and resets all tag-mode state.
     */
    private void disableUserTagMode() {
        App.cancelAllRequestQueue(URLFactory.URL.USER_SEARCH);
        isUserTagging = false;
        mUserTagPosition = -1;
        mUserTagWord = null;
    }

    private void performTagMatch(int pos, String word) {
        // Three outcomes. Marks only, such as "@@", enter tag mode without a search, since trim()
        // rules out "" and blanks. A full REGEX_USER_TAG match such as "@@a" searches, because
        // String.matches needs the whole word to match. Anything else, such as "@a b", leaves tag
        // mode.
        if (word.trim().length() > 0 && word.replaceAll(REGEX_USER_MARK, "").length() == 0) {
            // @@@
            enableUserTagMode(pos, word);
            App.cancelAllRequestQueue(URLFactory.URL.USER_SEARCH);
        } else if (word.matches(REGEX_USER_TAG)) {
            // @@a
            enableUserTagMode(pos, word);
            requestUserSearch(word);
        } else {
            // fail to match
            disableUserTagMode();
            hideUserList();
        }
    }

    private int findUserTag(CharSequence s, int currPos) {
        int pos = -1;
        if (currPos < 1) {
            return pos;
        }

        for (int i = currPos - 1; i >= 0; i--) {
            String c = "" + s.charAt(i);
            if (s.charAt(i) == '@') {
                pos = i;
                break;
            } else if (!c.matches(REGEX_LETTER)) {
                break;
            }
        }
        return pos;
    }

    /**
     * Request the users with similar Tags from the server
     */
    private void requestUserSearch(String word) {
        // Every '@' is removed, so "@@ann" is searched as "ann".
        String searchWord = word.replaceAll(REGEX_USER_MARK, "");
        Bundle args = new Bundle();
        args.putString("tag", searchWord);

        // Any earlier user search is cancelled before the new one starts.
        App.cancelAllRequestQueue(URLFactory.URL.USER_SEARCH);

        Map<String, String> params = Maps.newHashMap();
        params.put("tag", searchWord);

        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.USER_SEARCH), params, new LoaderResponseAdapter());
    }

    /**
     * Tag mode must be on, because a null mUserTagWord throws here. Both flags are set before the
     * edit so that its callbacks skip tagging.
     */
    private void convertTagMatch(User user) {
        isTextChangedFromTagging = true;
        isSelectionChangedFromTagging = true;
        int start = mUserTagPosition;
        // Replaces exactly the typed word. For example, "@an" at index 4 with hero name "anna"
        // turns range 4..7 into "@anna".
        int end = mUserTagPosition + mUserTagWord.length();
        String taggedHeroName = TagHelper.toTagFormat(user.getHeroName());
        replaceAndAddSpans(getText(), start, end, taggedHeroName);
    }

    private static void replaceAndAddSpans(Editable text, int start, int end, String word) {
        final Spannable newWord = createSpannableWord(word);
        // The SpannableString is inserted with its HighlightSpan attached.
        text.replace(start, end, newWord);
    }

    private static Spannable createSpannableWord(String word) {
        Spannable spanWord = new SpannableString(word);
        spanWord.setSpan(new HighlightSpan(word), 0, spanWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanWord;
    }

    private static void highlightAllLinks(Editable editable) {
        TagHelper.highlightAllLinks(editable, true);
    }

    /**
     * Rebuilds the tagged list from the text. A user is kept only while some URLSpan covers
     * exactly '@' plus that user's hero name. Any URLSpan that matches no tagged user is removed.
     */
    private void checkTags() {
        UserList newList = new UserList();
        Editable text = getText();
        Object[] spans = text.getSpans(0, text.length(), URLSpan.class); // get all the spans

        for (Object span : spans) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);

            String word = text.subSequence(start, end).toString();
            boolean tagFound = false;
            for (User user : mTaggedUsers) {
                String heroName = TagHelper.toTagFormat(user.getHeroName());
                if (TextUtils.equals(heroName, word)) {
                    tagFound = true;
                    // Duplicates collapse by id, so a user tagged twice appears once.
                    newList.addIfNotExist(user);
                }
            }
            if (!tagFound) {
                text.removeSpan(span); // Tag not found, no longer need this span
            }
        }

        // refresh with the new list
        mTaggedUsers = newList;
    }

    private PopupWindow createPopupWindow() {
        PopupWindow popupWindow = new PopupWindow(getContext());

        mListView = new ListView(getContext());

        if (mAdapter == null) {
            mAdapter = new UserTaggingAdapter(getContext());
        }

        mListView.setAdapter(mAdapter);
        mListView.setDivider(new ColorDrawable(Color.GRAY));
        mListView.setDividerHeight(2);

        // Not focusable, so the EditText keeps the keyboard while the list is shown. A touch
        // outside the popup dismisses it.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(getPopupWidth());
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        Drawable bg = popupWindow.getBackground();
        // Background alpha is 100 out of 255.
        bg.setAlpha(100);
        popupWindow.setBackgroundDrawable(bg);
        popupWindow.setContentView(mListView);

        return popupWindow;
    }

    /**
     * Inside an Activity the width is the screen width minus both margins in pixels. Otherwise it
     * is the view's own width, which is 0 before layout.
     */
    private int getPopupWidth() {
        int width;
        Context context = getContext();
        if (context instanceof Activity) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            width = Math.round(displaymetrics.widthPixels - 2.0F * DimensionUtil.dpToPx(getResources(), POPUPWINDOW_MARGIN));

        } else {
            width = getWidth();
        }
        return width;
    }

    /**
     * Vertical offset from centre, used with Gravity.CENTER. For example, with a visible bottom of
     * 1000, a root height of 1800 and a bar height of 112, a comment screen gives (-800+112)/2 =
     * -344, and other screens give -800/2+112 = -288.
     */
    private int getPopupOffset() {
        Rect visibleFrame = new Rect();
        getWindowVisibleDisplayFrame(visibleFrame);
        int screenHeight = getRootView().getHeight();
        float actionBarHeight_px = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height);
        int offset;

        if (getContext() instanceof CommentActivity) {
            // shift downwards more in case of comment
            offset = Math.round((visibleFrame.bottom - screenHeight + actionBarHeight_px) / 2);
        } else {
            // (visibleFrame.bottom - screenHeight) / 2 is integer division, done before the float
            // is added.
            offset = Math.round((visibleFrame.bottom - screenHeight) / (2) + actionBarHeight_px);
        }
        return offset;
    }

    /**
     * The first call after a replacement only clears the flag. A collapsed caret at mCurrPos means
     * the user is still typing, so tag mode stays. Any other caret move or selection leaves tag
     * mode and hides the list.
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (isSelectionChangedFromTagging) {
            isSelectionChangedFromTagging = false;
        } else if (selStart == selEnd && selStart == (mCurrPos)) {
            return;
        } else {
            disableUserTagMode();
            hideUserList();
        }
    }

    private class TagUserOnClickListener implements OnClickListener {
        private final User mUser;

        public TagUserOnClickListener(User user) {
            mUser = user;
        }

        @Override
        public void onClick(View view) {
            // The user is added before the text changes, because the replacement's
            // afterTextChanged runs checkTags, which keeps only users already in this list.
            mTaggedUsers.addIfNotExist(mUser);
            convertTagMatch(mUser);

            // Runs after convertTagMatch, which still needs the tag position and word.
            disableUserTagMode();
            mPopupWindow.dismiss();
        }
    }

    private class LoaderResponseAdapter extends ResponseAdapter<JSONObject> {

        @Override
        public void onResponse(JSONObject json) {
            // Parsed results go straight to showUserList. A null or empty list hides the popup.
            List<User> userList = ResponseDataManager.dataToList(json, User.class);
            showUserList(userList);
        }

        /**
         * Errors are ignored, and the popup keeps whatever it showed before.
         */
        @Override
        public void onErrorResponse(VolleyError error) {
        }
    }

    /**
     * UserTaggingAdapter class
     */
    public class UserTaggingAdapter extends AppAdapter<User, UserTaggingViewHolder> {

        public UserTaggingAdapter(Context context) {
            super(context);
        }

        /**
         * Rows are inflated from adapter_user_tagging and bound through
         * UserTaggingViewHolder.setAllViews.
         */
        @Override
        public int resource() {
            return R.layout.adapter_user_tagging;
        }

        @Override
        public UserTaggingViewHolder createViewHolder(View convertView) {
            return new UserTaggingViewHolder(convertView);
        }

        @Override
        public void setViewHolder(UserTaggingViewHolder holder, User user, int position, ViewGroup parent) {
            holder.setAllViews(getContext(), user);
        }
    }

    public class UserTaggingViewHolder {

        private final RelativeLayout mAdapterLayout;
        private final ImageView mUserImageView;
        private final TextView mNameTextView;
        private final TextView mHeroTextView;

        public UserTaggingViewHolder(final View view) {

            // Each view is looked up once per row.
            mAdapterLayout = RelativeLayout.class.cast(view.findViewById(R.id.adapterLayout));
            mUserImageView = ImageView.class.cast(view.findViewById(R.id.userImageView));
            mNameTextView = TextView.class.cast(view.findViewById(R.id.nameTextView));
            mHeroTextView = TextView.class.cast(view.findViewById(R.id.heroTextView));
        }

        public void setAllViews(Context context, User user) {
            // A null user leaves the row's views as they were.
            if (user != null) {
                UserHelper helper = UserHelper.getInstance(user);

                helper.setPhotoFromImageView(context, mUserImageView);
                // Clears any click listener on the photo.
                mUserImageView.setOnClickListener(null);

                helper.setHeroName(mHeroTextView);
                helper.setName(mNameTextView);
                // A tap anywhere on the row tags this user.
                mAdapterLayout.setOnClickListener(new TagUserOnClickListener(user));
            }
        }
    }

    /**
     * Custom User List class
     */
    private class UserList extends ArrayList<User> {

        public UserList() {
        }

        /**
         * Add only if user is not in list
         */
        public void addIfNotExist(User user) {
            if (!this.contains(user)) {
                this.add(user);
            }
        }

        @Override
        public boolean contains(Object object) {
            // Identity is by getId, not equals, so two User objects with the same id count as one.
            // Non-User arguments are never contained.
            if (object instanceof User) {
                for (User u : this) {
                    if (u.getId() == ((User) object).getId()) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
