/*
 * Lets the user build a keyword selection. The "data" argument seeds both the working list
 * mKeywords and the removable chips in PastKeywords; the enter button searches the server; and
 * picking a result or submitting an unmatched term adds it. The chips and mKeywords are kept in
 * step: adding goes through addKeyword, and removing a chip calls back to drop the matching entry.
 * On back, saveData converts mKeywords to KeywordForm objects and hands them to the hosting
 * activity, which must implement KeywordsSelectedListener.
 */
package com.norsaro.lightup.main.menu.keywords;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.model.Keyword;
import com.norsaro.lightup.model.form.KeywordForm;
import com.norsaro.lightup.model.helper.KeywordsHelper;
import com.norsaro.lightup.net.ResponseDataManager;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.CollectionUtils;
import com.norsaro.lightup.util.StringUtil;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class KeywordsFragment extends AppFragment<Void> {

    private KeywordsSelectedListener mKeywordsSelectedListener;
    private KeywordsAdapter mAdapter;

    private List<Keyword> mKeywords;
    private PastKeywords mPastKeywords;
    private EditText mSearchEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = onCreateView(inflater, container, R.layout.fragment_keywords);

        // KeywordsActivity always supplies an arguments bundle, but the "data" list may be absent,
        // in which case the selection starts from an empty list.
        List<KeywordForm> transformList = getArguments().getParcelableArrayList("data");
        if (transformList == null) {
            transformList = Collections.emptyList();
        }
        List<Keyword> keywordList = KeywordsHelper.transformKeyword(transformList);
        // A mutable copy, because entries are added and removed as the user edits the selection.
        mKeywords = Lists.newLinkedList(keywordList);

        mAdapter = new KeywordsAdapter(getActivity());
        ListView listView = findViewById(R.id.listView, ListView.class);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new ItemClickListener());

        mSearchEditText = (EditText) findViewById(R.id.searchEditText);

        mPastKeywords = new PastKeywords(view);
        mPastKeywords.setVisibility(View.VISIBLE);
        mPastKeywords.addAll(transformList); // the keywords chosen earlier, as removable chips
        mPastKeywords.setOnRemoveKeywords(new PastKeywords.RemoveKeywordsListener() {
            @Override
            public void remove(long id, String keywords) {
                for (Iterator<Keyword> iterator = mKeywords.iterator(); iterator.hasNext(); ) {
                    Keyword keyword = iterator.next();
                    // Both id and text must match, so a keyword with the same id but different
                    // text stays.
                    if (keyword.getId() == id && keywords.equals(keyword.getKeyword())) {
                        iterator.remove();
                    }
                }
            }
        });

        View enterButton = findViewById(R.id.enterButton);
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String search = StringUtil.toString(mSearchEditText);
                // An empty field sends nothing. The search text is passed to the adapter because
                // the field may change before the response arrives.
                if (!Strings.isNullOrEmpty(search)) {
                    RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.KEYWORDS), "search", search, new KeywordsResponseAdapter(mSearchEditText, search));
                }
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mKeywordsSelectedListener = (KeywordsSelectedListener) activity;
        } catch (ClassCastException e) {
            // Rethrows with a message naming the activity and the interface it lacks.
            throw new ClassCastException(activity.toString() + " must implement " + KeywordsSelectedListener.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that saveData does nothing once the fragment is detached.
        mKeywordsSelectedListener = null;
    }

    @Override
    public BackPressed onBackPressed() {
        // Saving on every back press is what returns the selection to the activity, which finishes
        // itself in onSelected.
        saveData();
        return BackPressed.EXIT_FRAGMENT;
    }

    private void saveData() {
        if (mKeywordsSelectedListener != null) {
            mKeywordsSelectedListener.onSelected(KeywordsHelper.transformKeywordForm(mKeywords));
        }
    }

    private void addKeyword(Keyword keyword) {
        // The chip is added first, and PastKeywords skips it if its id is already shown. The loop
        // below keeps mKeywords free of duplicate ids.
        mPastKeywords.add(keyword.getId(), keyword.getKeyword());
        for (Keyword k : mKeywords) {
            if (k.getId() == keyword.getId()) {
                return; // chosen already, as its chip shows
            }
        }
        mKeywords.add(keyword);
    }

    /**
     * Handles one search, keeping the field and the searched text so the result can be applied to
     * them later.
     */
    private class KeywordsResponseAdapter extends ResponseAdapter<JSONObject> {

        private EditText mEditText;
        private String mKeyword;

        private KeywordsResponseAdapter(EditText editText, String keyword) {
            mEditText = editText;
            mKeyword = keyword;
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public void onResponse(JSONObject response) {
            final List<Keyword> list = ResponseDataManager.dataToList(response, Keyword.class);

            if (CollectionUtils.isNonEmpty(list)) {
                // Matches are appended to the adapter, so results of earlier searches stay in the
                // list.
                mAdapter.addAll(list);
                mAdapter.notifyDataSetInvalidated();
            } else {
                Keyword keyword = new Keyword();
                // With no match, the typed text becomes a keyword whose id is its string hash.
                // Typing "a" twice gives id 97 both times, so the second is treated as a
                // duplicate.
                keyword.setId(mKeyword.hashCode());
                keyword.setKeyword(mKeyword);
                addKeyword(keyword);
            }
            // The field is cleared whether or not anything matched.
            mEditText.setText("");
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Tapping a search result adds it to the selection; addKeyword ignores duplicates by
            // id.
            Keyword keyword = (Keyword) adapterView.getItemAtPosition(i);
            addKeyword(keyword);
        }
    }

    private class SearchChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (!Strings.isNullOrEmpty(charSequence.toString())) {
                RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.KEYWORDS), "search", charSequence.toString(), new KeywordsResponseAdapter(mSearchEditText, charSequence.toString()));
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
