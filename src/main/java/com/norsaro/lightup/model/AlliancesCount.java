/*
 * Holds three counts that Gson reads from the JSON keys supporters_count, supportees_count and
 * alliances_count, with Lombok generating the accessors.
 */
package com.norsaro.lightup.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class AlliancesCount {
    @SerializedName("supporters_count")
    private int supporters;
    @SerializedName("supportees_count")
    private int supporting;
    @SerializedName("alliances_count")
    private int alliances;
}
