/*
 * Carries user, story and comment ids from JSON; each stays -1 when its key is absent, because
 * Gson leaves unmatched fields as initialised.
 */
package com.norsaro.lightup.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class NotificationDetail {
  @SerializedName("user_id") private int mUser = -1;
  @SerializedName("story_id") private int mStory = -1;
  @SerializedName("comment_id") private int mComment = -1;
}
