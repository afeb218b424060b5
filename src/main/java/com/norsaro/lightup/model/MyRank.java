/*
 * Holds four ranking figures that Gson binds from their JSON keys, with accessors generated by
 * Lombok.
 */
package com.norsaro.lightup.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class MyRank {

    @SerializedName("weekly")
    private int mWeekly;

    @SerializedName("all")
    private int mAll;

    @SerializedName("rank")
    private int mRank;

    @SerializedName("weekly_lights")
    private int mWeeklyLights;
}
