/*
 * Links a user id to a badge, holding both the nested Badge object and its badge_id exactly as
 * Gson reads them.
 */
package com.norsaro.lightup.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class BadgeOwnership {
    @SerializedName("id")
    private int mId;
    @SerializedName("user_id")
    private int mUserId;
    @SerializedName("badge")
    private Badge mBadge;
    @SerializedName("badge_id")
    private int mBadgeId;
}
