/*
 * Binds leaderboard Rank items to rows built from the adapter_all_time_global layout. The base
 * adapter inflates that layout, asks createViewHolder for a holder for each new row, then calls
 * setViewHolder to fill it for each position.
 */
package com.norsaro.lightup.main.menu.leaderboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppAdapter;
import com.norsaro.lightup.model.Rank;

public class AllTimeGlobalAdapter extends AppAdapter<Rank, AllTimeGlobalViewHolder> {

    public AllTimeGlobalAdapter(Context context) {
        super(context);
    }

    @Override
    public int resource() {
        return R.layout.adapter_all_time_global;
    }

    @Override
    public AllTimeGlobalViewHolder createViewHolder(View convertView) {
        return new AllTimeGlobalViewHolder(convertView);
    }

    @Override
    public void setViewHolder(AllTimeGlobalViewHolder holder, Rank rank, int position, ViewGroup parent) {
        // The row position is passed so the row background can depend on where the row sits in the
        // list.
        setCrossBackground(holder.getView(), position);
        holder.setRank(getContext(), rank.getUser(), rank.getRank());
    }

}
