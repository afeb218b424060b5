/*
 * Reading-language picker with multiple choice. onCreate starts a loader that fetches all
 * languages with a GET request. When it finishes, the languages are merged into the LanguageHelper
 * singleton and shown in the list, and those passed in the reading_languages argument are
 * pre-checked. Taps go through onItemClicked, which treats the first row as an exclusive choice
 * and refreshes the summary text and the selection set. Saving sends the ids in the set to the
 * server and, on success, returns the set to the caller in an Intent under the same
 * reading_languages key.
 */
package com.norsaro.lightup.main.menu.setting.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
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
import com.norsaro.lightup.model.helper.LanguageHelper;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.CollectionUtils;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LanguageReadingFragment extends LanguageFragment {

    public static final String TITLE = "READING";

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
        // The adapter is built over this list, which starts empty and is filled in
        // onLoaderFinished.
        mList = Lists.newArrayList();
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setItemsCanFocus(false);
        mListView.setAdapter(new LanguageAdapter(getActivity(), mList));
        mListView.setOnItemClickListener(this);
        // Multiple choice lets several rows be checked at once.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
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
        // The list is filled from the helper after the merge, so it shows everything the helper
        // holds, not only this response.
        LanguageHelper.getInstance().addAll(data);
        mList.addAll(LanguageHelper.getInstance().getAll());
        // Requires fragment arguments, since getArguments() is dereferenced directly. The
        // languages already chosen are read from the reading_languages key and matched to rows by
        // id.
        List<Language> list = getArguments().getParcelableArrayList("reading_languages");
        if (CollectionUtils.isNonEmpty(list)) {
            for (Language l : list) {
                mListView.setItemChecked(getPositionAtItem(mList, l), true);
            }
            ((LanguageAdapter) mListView.getAdapter()).notifyDataSetChanged();
        }
        // Passing -1 takes the non-first-row branch of onItemClicked, which syncs the set with the
        // pre-checked rows and fills in the summary text.
        onItemClicked(mListView, -1);
    }

    @Override
    public void request() {
        Map<String, String> map = Maps.newHashMap();
        // toIds builds the id string for the selected set; when that string is null or empty the
        // parameter is left out and an empty map is sent.
        if (!Strings.isNullOrEmpty(LanguageHelper.getInstance().toIds(getSet()))) {
            map.put("reading_language_ids", LanguageHelper.getInstance().toIds(getSet()));
        }
        // Only a successful response is handled, and on success the set is handed back to the
        // caller through finish.
        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.UPDATE_USER_READING_LANGUAGE, "user_id", getUserId()), map, new ResponseAdapter<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                finish(getSet());
            }
        });
    }

    @Override
    protected void changeSelectText(final String message) {
        // Posts to the main looper so the text view is updated on the UI thread, whichever thread
        // calls this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TextView selectTextView = findViewById(R.id.selectTextView, TextView.class);
                selectTextView.setText(message);
            }
        });
    }

    @Override
    public void onItemClicked(ListView listView, int position) {
        ((LanguageAdapter) listView.getAdapter()).notifyDataSetChanged();
        SparseBooleanArray array = listView.getCheckedItemPositions();
        StringBuilder builder = new StringBuilder();
        // Row 0 acts as an exclusive option: picking it clears every other choice, and picking any
        // other row drops it.
        Language item = (Language) listView.getItemAtPosition(0);
        // When the first row is tapped, its name becomes the summary without quotes. If anything
        // was selected, both the set and the list's checked-position array are cleared; then row 0
        // alone is marked checked and added. Row 0 ends up checked even when the tap unchecked its
        // box.
        if (position == 0) {
            builder.append(item.getName());
            if (!getSet().isEmpty() && !isEmptyChecked(listView)) {
                getSet().clear();
                array.clear();
            }
            array.put(position, true);
            getSet().add(item);
        } else {
            // Any other position, including -1 from onLoaderFinished, lands here. If row 0 was
            // selected it is unchecked and removed, then getTextSelected rebuilds the summary and
            // the set. Example: the set holds row 0 and the user taps row 2, so row 0 is dropped
            // and the summary lists only row 2's language.
            if (getSet().contains(item)) {
                array.put(0, false);
                getSet().remove(item);
            }
            builder.append(getTextSelected(listView));
        }
        changeSelectText(builder.toString());
    }

    /**
     * The set is copied into an ArrayList for the parcelable extra and returned with the
     * reading-language result code.
     */
    private void finish(Collection<Language> list) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("reading_languages", Lists.newArrayList(list));
        Intent intent = new Intent();
        intent.putExtras(bundle);
        this.finish(AbstractSettingLayout.RESULT_READING_LANGUAGE, intent);
    }

}
