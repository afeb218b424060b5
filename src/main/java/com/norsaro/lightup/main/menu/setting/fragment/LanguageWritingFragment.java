/*
 * Writing-language picker with single choice, built the same way as the reading picker. A loader
 * fetches all languages, and the list pre-checks the language passed in the writing_language
 * argument. Every tap refreshes the summary text and the selection set through getTextSelected.
 * Saving sends one language id to the server and, on success, returns that language to the caller
 * under the same writing_language key.
 */
package com.norsaro.lightup.main.menu.setting.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.norsaro.lightup.R;
import com.norsaro.lightup.loader.LoaderBuilder;
import com.norsaro.lightup.main.menu.setting.AbstractSettingLayout;
import com.norsaro.lightup.model.Language;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.google.common.collect.Lists;

import java.util.List;

import org.json.JSONObject;

public class LanguageWritingFragment extends LanguageFragment {

    public static final String TITLE = "WRITING";

    private ListView mListView;

    private List<Language> mList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLoaderManager().initLoader(loaderId(), null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = onCreateView(inflater, container, R.layout.fragment_setting_language);
        TextView titleTextView = findViewById(R.id.titleTextView, TextView.class);
        titleTextView.setText(TITLE);
        mList = Lists.newArrayList();
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setItemsCanFocus(false);
        mListView.setAdapter(new LanguageAdapter(getActivity(), mList));
        mListView.setOnItemClickListener(this);
        // Single choice keeps at most one row checked in the list.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        return view;
    }

    @Override
    public Loader<List<Language>> onLoaderCreate(int id, Bundle args) {
        return new LoaderBuilder<>(getActivity(), Language.class)
                .setMethod(Request.Method.GET)
                .setURL(URLFactory.toString(URLFactory.URL.LANGUAGE))
                .buildListLoader();
    }

    @Override
    public void onLoaderFinished(Loader<List<Language>> listLoader, List<Language> data) {
        // The response is added as is, without going through LanguageHelper.
        mList.addAll(data);
        // A null writing_language leaves every row unchecked.
        Language l = getArguments().getParcelable("writing_language");
        if (l != null) {
            mListView.setItemChecked(getPositionAtItem(mList, l), true);
            ((LanguageAdapter) mListView.getAdapter()).notifyDataSetChanged();
        }
        // Passing -1 only triggers the sync of the set and the summary with the pre-checked row;
        // the position itself is ignored.
        onItemClicked(mListView, -1);
    }

    @Override
    public void request() {
        // With nothing selected, saving does nothing and gives no feedback.
        if (getSet().isEmpty()) {
            return;
        }
        // The first language in the set's insertion order is the one sent, and the final copy is
        // reused in the response callback.
        final Language language = getSet().iterator().next();
        // The user id fills the URL, and the chosen id is sent as the single writing_language_id
        // parameter.
        RequestExecutor.executeJSON(
                URLFactory.create(URLFactory.URL.UPDATE_USER_WRITING_LANGUAGE, "user_id", getUserId())
                , "writing_language_id", String.valueOf(language.getId())
                , new ResponseAdapter<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        finish(language);
                    }
                }
        );
    }

    @Override
    protected void changeSelectText(final String message) {
        // Posted to the main looper so the text view is set on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TextView selectTextView = findViewById(R.id.selectTextView, TextView.class);
                selectTextView.setText(message);
            }
        });
    }


    /**
     * Ignores the position: it refreshes the rows, then getTextSelected rebuilds the set from the
     * checked rows, so the set follows the list's current choice.
     */
    @Override
    public void onItemClicked(ListView listView, int position) {
        ((LanguageAdapter) listView.getAdapter()).notifyDataSetChanged();
        changeSelectText(getTextSelected(listView));
    }

    /**
     * Returns the chosen language as a single parcelable under writing_language, with the
     * writing-language result code.
     */
    private void finish(Language language) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("writing_language", language);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        finish(AbstractSettingLayout.RESULT_WRITING_LANGUAGE, intent);
    }

}
