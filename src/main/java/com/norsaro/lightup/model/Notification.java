/*
 * Holds one notification read from JSON by Gson, which maps each key named in @SerializedName onto
 * its field; Lombok @Data generates the getters, setters, equals, hashCode and toString.
 */
package com.norsaro.lightup.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class Notification {
  @SerializedName("id") private int mId;
  @SerializedName("from_user") private User mUserSender;
  @SerializedName("to_user") private User mUserReceiver;
  @SerializedName("message") private String mMessage;
  @SerializedName("is_read") private boolean mRead;
  @SerializedName("is_read_by_cell") private boolean mReadByCell;
  @SerializedName("category") private String mCategory;
  @SerializedName("mobile_url") private String mMobileUrl;
  @SerializedName("create_date") private CreateDate mDate;
}
