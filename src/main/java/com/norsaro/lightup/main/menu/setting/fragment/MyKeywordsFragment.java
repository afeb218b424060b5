/*
 * Edits the user's keyword list shown in a grid. The list starts from the "user_keywords"
 * argument, a typed keyword is added when clickLayout is tapped, and tapping a grid cell removes
 * that keyword. Save removes duplicates, joins the keywords with KeywordsHelper and posts them as
 * "keywords", then returns the list parsed from the server's response under "user_keywords".
 */
package com.norsaro.lightup.main.menu.setting.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppAdapter;
import com.norsaro.lightup.model.UserKeyword;
import com.norsaro.lightup.model.helper.KeywordsHelper;
import com.norsaro.lightup.net.ResponseDataManager;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.CollectionUtils;
import com.norsaro.lightup.util.StringUtil;
import com.norsaro.lightup.util.ToastSingleton;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public class MyKeywordsFragment extends SettingPopupFragment<Void> {

    /**
     * The limit is checked only when the user adds a keyword; the initial list from the arguments
     * is added without it.
     */
    private static final int MAX_USER_KEYWORDS = 9;

    private ItemAdapter mAdapter;
    private EditText mKeywordEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = onCreateView(inflater, container, R.layout.fragment_setting_keyword);

        mAdapter = new ItemAdapter(getActivity());

        GridView gridView = findViewById(R.id.gridView, GridView.class);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on a cell deletes that keyword at once, without confirmation.
                mAdapter.remove(mAdapter.getItem(position));
                mAdapter.notifyDataSetChanged();
            }
        });

        List<UserKeyword> userKeywords = getArguments().getParcelableArrayList("user_keywords");
        // A null or empty argument list leaves the grid empty.
        if (CollectionUtils.isNonEmpty(userKeywords)) {
            mAdapter.addAll(userKeywords);
        }

        mKeywordEditText = findViewById(R.id.keywordEditText, EditText.class);

        findViewById(R.id.clickLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String keyword = StringUtil.toString(mKeywordEditText);
                // Nothing is added when the field is null or empty.
                if (Strings.isNullOrEmpty(keyword)) return;

                // With 9 keywords already shown, a tenth is refused with a toast formatted with 9
                // and the typed text stays in the field.
                if (mAdapter.getCount() >= MAX_USER_KEYWORDS) {
                    ToastSingleton.show(String.format(getString(R.string.msg_max_keywords), MAX_USER_KEYWORDS));
                } else {
                    mAdapter.add(newUserKeyword(keyword));
                    // The field is cleared only after a successful add.
                    mKeywordEditText.setText("");
                }

            }
        });

        return view;
    }

    @Override
    public void setActionBarLayout() {
        getActionBarLayout().showSave();
        getActionBarLayout().setOnSaveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request();
            }
        });
    }

    @Override
    public void request() {
        // Duplicates are removed again before joining, so the posted string holds each keyword
        // once.
        Collection<UserKeyword> userKeywords = CollectionUtils.removeDuplicates(mAdapter.getItems());
        String keywords = KeywordsHelper.fromUserKeywords(userKeywords);

        RequestExecutor.executeJSON(
                URLFactory.create(URLFactory.URL.UPDATE_USER_KEYWORD,
                        "user_id", getUserId()),
                "keywords", keywords,
                new ResponseAdapter<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The caller gets the keywords as the server returned them, not the local
                        // adapter items.
                        List<UserKeyword> userKeywords = ResponseDataManager.dataToList(response, UserKeyword.class);
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra("user_keywords", Lists.newArrayList(userKeywords));
                        finish(Activity.RESULT_OK, intent);
                    }
                });
    }

    /**
     * Only the keyword text is set on the new object.
     */
    private UserKeyword newUserKeyword(String keyword) {
        UserKeyword userKeyword = new UserKeyword();
        userKeyword.setKeyword(keyword);
        return userKeyword;
    }

    private class ViewHolder {
        private final TextView mTextView;

        private ViewHolder(View view) {
            mTextView = (TextView) view.findViewById(R.id.textView);
        }
    }

    private final class ItemAdapter extends AppAdapter<UserKeyword, ViewHolder> {

        private ItemAdapter(Context context) {
            super(context);
        }

        @Override
        public int resource() {
            return R.layout.adapter_my_keywords;
        }

        @Override
        public ViewHolder createViewHolder(View convertView) {
            return new ViewHolder(convertView);
        }

        @Override
        public void add(UserKeyword object) {
            super.add(object);
            // Runs the same duplicate removal that request() uses, after each added keyword.
            CollectionUtils.removeDuplicates(getItems());
        }

        @Override
        public void setViewHolder(ViewHolder holder, UserKeyword item, int position, ViewGroup parent) {
            holder.mTextView.setText(item.getKeyword());
        }
    }
}
