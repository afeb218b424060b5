/*
 * Binds each Rank row of the endless list to a WeeklyAlliancesViewHolder built from the
 * adapter_weekly_alliance layout, creating one holder per convert view.
 */
package com.norsaro.lightup.main.menu.leaderboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppEndlessAdapter;
import com.norsaro.lightup.model.Rank;

public class WeeklyAlliancesAdapter extends AppEndlessAdapter<Rank, WeeklyAlliancesViewHolder> {

    public WeeklyAlliancesAdapter(Context context) {
        super(context);
    }

    @Override
    public int resource() {
        return R.layout.adapter_weekly_alliance;
    }

    @Override
    public WeeklyAlliancesViewHolder createViewHolder(View convertView) {
        return new WeeklyAlliancesViewHolder(convertView);
    }

    @Override
    public void setViewHolder(WeeklyAlliancesViewHolder viewHolder, Rank item, int position, ViewGroup parent) {
        // Passes the rank's user and rank number; a null user leaves the row's user fields as they
        // were while the rank text is still set.
        viewHolder.setRank(getContext(), item.getUser(), item.getRank());
    }

}
