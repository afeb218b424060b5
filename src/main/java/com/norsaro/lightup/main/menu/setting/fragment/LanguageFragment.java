/*
 * Shared base for the language-picker screens. It keeps a set of selected Language objects,
 * toggles a row's checkbox on tap and then passes the list and position to the subclass's
 * onItemClicked. getTextSelected builds the quoted summary of checked rows and also rewrites the
 * set to match the list's checked positions, so subclasses call it to keep the set in step before
 * request() sends it. The action-bar save button calls request() directly, with no confirmation
 * dialog.
 */
package com.norsaro.lightup.main.menu.setting.fragment;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppAdapter;
import com.norsaro.lightup.model.Language;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

public abstract class LanguageFragment extends SettingPopupFragment<List<Language>> implements
        AdapterView.OnItemClickListener {

    /**
     * Selected languages kept in insertion order; subclasses read the set through getSet() when
     * saving.
     */
    private Set<Language> mSet;

    public LanguageFragment() {
        mSet = Sets.newLinkedHashSet();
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

    /**
     * Linear search that matches on language id rather than object identity, so a Language passed
     * in through arguments finds its row in the loaded list; it returns -1 when no row has that
     * id.
     */
    public int getPositionAtItem(List<Language> list, Language item) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Language v = list.get(i);
            if (v.getId() == item.getId()) return i;
        }
        return -1;
    }

    public abstract void onItemClicked(ListView listView, int position);

    protected abstract void changeSelectText(String message);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((CheckBox) view).setChecked(!((CheckBox) view).isChecked());
        // The row's checkbox view has already been flipped by the time onItemClicked runs.
        onItemClicked((ListView) parent, position);
    }

    /**
     * Counts stored positions, not true values: a null array or one with no entries is empty, but
     * an array holding only false entries is not.
     */
    protected boolean isEmptyChecked(ListView listView) {
        SparseBooleanArray array = listView.getCheckedItemPositions();
        return array == null || array.size() == 0;
    }

    protected String getTextSelected(ListView listView) {
        StringBuilder builder = new StringBuilder();
        SparseBooleanArray array = listView.getCheckedItemPositions();
        // When nothing is recorded as checked, the set is left untouched and an empty string is
        // returned.
        if (!isEmptyChecked(listView)) {
            int size = listView.getCount();
            for (int i = 0; i < size; i++) {
                Language lang = (Language) listView.getItemAtPosition(i);
                // Checked rows are appended as a quoted name followed by a space and are added to
                // the set, while every other row is removed from it. Example: with the rows
                // English and French checked, the result is "English" "French" with a trailing
                // space.
                if (array.get(i) && lang != null) {
                    builder.append("\"");
                    builder.append(lang.getName());
                    builder.append("\"");
                    builder.append(" ");
                    getSet().add(lang);
                } else {
                    getSet().remove(lang);
                }
            }
        }
        return builder.toString();
    }

    protected Set<Language> getSet() {
        return mSet;
    }

    /**
     * Holds the row's checkbox so that binding a row does not repeat the lookup.
     */
    private class ViewHolder {

        private final CheckBox box;

        private ViewHolder(View view) {
            box = CheckBox.class.cast(view.findViewById(R.id.rowCheckBox));
        }

    }

    protected class LanguageAdapter extends AppAdapter<Language, ViewHolder> {

        public LanguageAdapter(Context context, List<Language> list) {
            super(context, list);
        }

        @Override
        public int resource() {
            return R.layout.adapter_language;
        }

        @Override
        public ViewHolder createViewHolder(View view) {
            return new ViewHolder(view);
        }

        @Override
        public void setViewHolder(ViewHolder holder, Language item, int position, ViewGroup parent) {
            // The checkbox takes the language id as its view id.
            holder.box.setId(item.getId());
            holder.box.setText(item.getName());
            // A new listener is set on every bind, replacing the one left from the row's previous
            // item. It gives the row the selection background while checked and a transparent one
            // otherwise.
            holder.box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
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

    }

}
