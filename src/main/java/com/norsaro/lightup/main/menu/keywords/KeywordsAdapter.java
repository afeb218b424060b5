/*
 * Renders Keyword rows for a list: resource names the row layout, createViewHolder looks up its
 * views, and setViewHolder fills them with the keyword text and a striped background.
 */
package com.norsaro.lightup.main.menu.keywords;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppAdapter;
import com.norsaro.lightup.model.Keyword;

public class KeywordsAdapter extends AppAdapter<Keyword, KeywordsAdapter.ViewHolder> {

    public KeywordsAdapter(Context context) {
        super(context);
    }

    @Override
    public int resource() {
        return R.layout.adapter_keywords;
    }

    @Override
    public ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void setViewHolder(ViewHolder viewHolder, Keyword data, int position, ViewGroup parent) {
        viewHolder.textView.setText(data.getKeyword());

        // Even positions (0, 2, 4) get the bg_main color and odd ones are made transparent. Both
        // branches set a color, so a row's stripe depends only on its position.
        if (position%2 == 0) {
            viewHolder.rowLayout.setBackgroundColor(getContext().getResources().getColor(R.color.bg_main));
        } else {
            viewHolder.rowLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Caches the row's views, found by id when it is constructed.
     */
    public static class ViewHolder {
        public final RelativeLayout rowLayout;
        public final TextView textView;

        public ViewHolder(View view) {
            rowLayout = (RelativeLayout) view.findViewById(R.id.rowLayout);
            textView = (TextView) view.findViewById(R.id.keywordTextView);
        }
    }

}
