/*
 * Lets the user type a keyword, queries the server for matching keywords and lists them. Tapping
 * one resets the panel, hides it and reports the keyword to the listener. The widgets and adapter
 * are wired in onViewCreated, which the AppLayout constructor calls, so they exist before any
 * setter or search runs. The keyboard search action and the search button both go through search,
 * and only a list-item tap goes through onResult.
 */
package com.norsaro.lightup.main.menu.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppLayout;
import com.norsaro.lightup.main.menu.keywords.KeywordsAdapter;
import com.norsaro.lightup.model.Keyword;
import com.norsaro.lightup.net.ResponseDataManager;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.ActivityUtil;
import com.norsaro.lightup.util.StringUtil;
import com.google.common.base.Strings;

import org.json.JSONObject;

/**
 * Keyword search panel of the feed: finds keywords on the server and hands the one picked
 * to its {@link OnKeywordResultListener}.
 */
public class FeedSearchLayout extends AppLayout {

    /**
     * These fields are declared without initializers because onViewCreated assigns them during the
     * superclass constructor.
     */
    private EditText mKeywordEditText;
    private KeywordsAdapter mAdapter;
    private OnKeywordResultListener mOnKeywordResultListener;

    public interface OnKeywordResultListener {
        void onResult(Keyword keyword);
    }

    public FeedSearchLayout(Context context) {
        super(context);
    }

    public FeedSearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedSearchLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int resource() {
        return R.layout.layout_feed_search;
    }

    @Override
    public void onViewCreated() {
        mKeywordEditText = findViewById(R.id.keywordEditText, EditText.class);
        mKeywordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; other editor actions return false, so their
                // default handling still happens.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.searchButton, ImageView.class).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        mAdapter = new KeywordsAdapter(getContext());
        ListView listView = findViewById(R.id.listView, ListView.class);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onResult((Keyword) parent.getItemAtPosition(position));
            }
        });
    }

    public void setOnKeywordResultListener(OnKeywordResultListener listener) {
        mOnKeywordResultListener = listener;
    }

    private void search() {
        // An empty field sends no request. The text goes out as the search parameter, and matches
        // are appended to the adapter; the list is emptied only in onResult.
        final String search = StringUtil.toString(mKeywordEditText);
        if (!Strings.isNullOrEmpty(search)) {
            RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.KEYWORDS), "search", search,
                    new ResponseAdapter<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            mAdapter.addAll(ResponseDataManager.dataToList(response, Keyword.class));
                        }
                    });
        }
    }

    /**
     * The panel is reset before the listener is called: keyboard hidden, text and list cleared,
     * view gone. A listener that shows the panel again therefore finds it empty. With no listener
     * set, the panel still closes.
     */
    private void onResult(Keyword keyword) {
        ActivityUtil.hideKeyboard(mKeywordEditText);
        mKeywordEditText.setText("");
        mAdapter.clear();
        setVisibility(View.GONE);

        if (mOnKeywordResultListener != null) {
            mOnKeywordResultListener.onResult(keyword);
        }
    }
}
