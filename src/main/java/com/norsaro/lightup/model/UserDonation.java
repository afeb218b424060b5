/*
 * Holds one user donation record that Gson parses from JSON keys into the m-prefixed fields, with
 * Lombok generating accessors, equality and toString.
 */
package com.norsaro.lightup.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class UserDonation {

    @SerializedName("id")
    private int mId;
    @SerializedName("donation")
    private Donation mDonation;
    @SerializedName("count")
    private int mCount;
    @SerializedName("message")
    private String mMessage;
    @SerializedName("single_message")
    private String mSingleMessage;
    @SerializedName("user_id")
    private int mUserId;
    @SerializedName("you_description")
    private String mYouDescription;
}
