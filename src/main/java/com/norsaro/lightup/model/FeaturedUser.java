/*
 * Pairs a JSON "id" with a nested "user" object for Gson; the constructor sets only the user, so
 * the id stays 0 until set.
 */
package com.norsaro.lightup.model;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public class FeaturedUser {
    @SerializedName("id")   @Getter @Setter private int mId;
    @SerializedName("user") @Getter @Setter private User mUser;

    public FeaturedUser(User user) {
        mUser = user;
    }
}
