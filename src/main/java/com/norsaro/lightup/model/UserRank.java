/*
 * Holds rank figures parsed from JSON; getAllPercentRound rounds the overall percentage half up,
 * so 42.5 yields 43.
 */
package com.norsaro.lightup.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class UserRank {

    @SerializedName("weekly")
    private long mWeekly;
    @SerializedName("all_percent")
    private double mAllPercent;
    @SerializedName("all")
    private long mAll;

    public long getAllPercentRound() {
        return Math.round(mAllPercent);
    }
}
