/*
 * Gson model pairing a User with weekly, all and rank ints and an all_percent double, each filled
 * from the matching JSON key.
 */
package com.norsaro.lightup.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class Rank {
  @SerializedName("weekly") private int mWeekly;
  @SerializedName("all") private int mAll;
  @SerializedName("rank") private int mRank;
  @SerializedName("all_percent") private double mAllPercent;
  @SerializedName("user") private User mUser;
}
