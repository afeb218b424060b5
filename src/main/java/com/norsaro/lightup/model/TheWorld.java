/*
 * Holds a JSON total and goal and gives progress toward the goal as a fraction.
 */
package com.norsaro.lightup.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class TheWorld {

    @SerializedName("total")
    private long mTotal;
    @SerializedName("goal")
    private long mGoal;

    public float toPercent() {
        // A goal of zero or less counts as complete.
        if (mGoal <= 0) return 1f;
        return Math.min(1f, (float) mTotal / mGoal);
    }
}
