/*
 * Lets the user pick one base location from a list fetched from the server and saves that choice
 * for the user. onCreate starts a loader, and onLoaderFinished appends the fetched items to mList,
 * checks the row named by the "base_location" argument and runs onItemClicked. Each click also
 * runs onItemClicked, which reads the ListView's checked positions, rebuilds the quoted selection
 * text and makes mSet match the checked rows. Save calls request(), which posts the first location
 * in mSet and, on response, finishes the activity with that location under "data".
 */
package com.norsaro.lightup.main.menu.setting.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppAdapter;
import com.norsaro.lightup.loader.LoaderBuilder;
import com.norsaro.lightup.model.BaseLocation;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.ActivityUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class LocationFragment extends SettingPopupFragment<List<BaseLocation>> implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private List<BaseLocation> mList;
    /**
     * Holds the locations checked at the last onItemClicked call, in insertion order, because
     * request() sends only the first element.
     */
    private Set<BaseLocation> mSet = Sets.newLinkedHashSet();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader is started before any view exists, and results arrive through onLoaderCreate
        // and onLoaderFinished on this fragment.
        getLoaderManager().initLoader(loaderId(), null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = onCreateView(inflater, container, R.layout.fragment_setting_location);

        // A fresh list on every view creation, which onLoaderFinished later appends the fetched
        // items into.
        mList = Lists.newArrayList();
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setItemsCanFocus(false);
        mListView.setAdapter(new LocationAdapter(getActivity(), mList));
        mListView.setOnItemClickListener(this);
        // In single-choice mode checking one row unchecks the last, so the checked positions hold
        // at most one true entry.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ActivityUtil.hideKeyboard(activity);
    }

    @Override
    public Loader<List<BaseLocation>> onLoaderCreate(int id, Bundle args) {
        // GET request to the BASE_LOCATION URL, parsed as a list of BaseLocation.
        return new LoaderBuilder<>(getActivity(), BaseLocation.class)
                .setMethod(Request.Method.GET)
                .setURL(URLFactory.toString(URLFactory.URL.BASE_LOCATION))
                .buildListLoader();
    }

    @Override
    public void onLoaderFinished(Loader<List<BaseLocation>> loader, List<BaseLocation> data) {
        mList.addAll(data);

        // Preselection is matched by id rather than object equality, so a parcel copy from the
        // caller still finds its row.
        BaseLocation baseLocation = getArguments().getParcelable("base_location");
        if (baseLocation != null) {
            mListView.setItemChecked(getPositionAtItem(mList, baseLocation), true);
            ((ArrayAdapter) mListView.getAdapter()).notifyDataSetChanged();
        }

        // Run here so mSet and the selection text show the preselected row before the user clicks
        // anything.
        onItemClicked(mListView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListView listView = (ListView) parent;
        ((CheckBox) view).setChecked(!((CheckBox) view).isChecked());
        onItemClicked(listView);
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
        // With nothing selected, save does nothing and the screen stays open.
        if (mSet.isEmpty()) {
            return;
        }
        BaseLocation location = mSet.iterator().next();
        // Posts the chosen id as "base_location_id" to the update URL built for this user's id.
        RequestExecutor.executeJSON(
                URLFactory.create(URLFactory.URL.UPDATE_USER_BASE_LOCATION,
                        "user_id", getUserId()),
                "base_location_id", String.valueOf(location.getId()),
                new ResponseAdapter<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Bundle bundle = new Bundle();
                        // The caller receives the full chosen location, not just its id.
                        bundle.putParcelable("data", location);

                        Intent intent = new Intent();
                        intent.putExtras(bundle);

                        finish(Activity.RESULT_OK, intent);
                    }
                });
    }

    /**
     * Linear scan comparing ids; for ids [4, 7, 9] and an item with id 7 it returns 1, and for an
     * id not in the list it returns -1.
     */
    public int getPositionAtItem(List<BaseLocation> list, BaseLocation item) {
        int i = 0;
        for (BaseLocation baseLocation : list) {
            if (baseLocation.getId() == item.getId()) {
                return i;
            } else {
                i++;
            }
        }
        return -1;
    }

    public void onItemClicked(ListView listView) {
        ((ArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
        SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();
        // When no position is checked, mSet and the selection text keep their previous values.
        if (checkedItemPositions != null && checkedItemPositions.size() > 0) {
            StringBuilder builder = new StringBuilder();
            int count = listView.getCount();
            for (int position = 0; position < count; position++) {
                BaseLocation location = (BaseLocation) listView.getItemAtPosition(position);
                if (checkedItemPositions.get(position) && location != null) {
                    // Each checked name is wrapped in quotes and followed by a space, so one
                    // checked row named A gives the text "A" with quotes and a trailing space.
                    builder.append("\"").append(location.getName()).append("\"").append(" ");
                    mSet.add(location);
                } else {
                    // Unchecked rows, and null items, are removed so mSet never keeps a row that
                    // was unchecked.
                    mSet.remove(location);
                }
            }
            changeSelectText(builder.toString());
        }
    }

    protected void changeSelectText(final String message) {
        // The text change is posted to the main looper, so it runs later on the UI thread rather
        // than during this call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.selectTextView, TextView.class).setText(message);
            }
        });
    }

    protected class LocationAdapter extends AppAdapter<BaseLocation, LocationAdapter.ViewHolder> {

        public LocationAdapter(Context context, List<BaseLocation> items) {
            super(context, items);
        }

        @Override
        public int resource() {
            // Rows reuse the adapter_language layout, which holds the rowCheckBox.
            return R.layout.adapter_language;
        }

        @Override
        public ViewHolder createViewHolder(View convertView) {
            return new ViewHolder(convertView);
        }

        @Override
        public void setViewHolder(ViewHolder h, BaseLocation item, int position, ViewGroup parent) {
            h.box.setText(item.getName());
            // Colors the checkbox background by its checked state, a highlight when checked and
            // transparent otherwise; it only reacts to later changes, not the state at bind time.
            h.box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        buttonView.setBackgroundColor(getContext().getResources().getColor(R.color.bg_list_view_select));
                    } else {
                        buttonView.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
                    }
                }
            });
        }

        public class ViewHolder {
            private final CheckBox box;

            private ViewHolder(View v) {
                box = CheckBox.class.cast(v.findViewById(R.id.rowCheckBox));
            }
        }
    }
}
