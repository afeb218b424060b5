/*
 * Binds the __type__ and error JSON keys to two strings through Gson.
 */
package com.norsaro.lightup.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class NetworkErrorType {

    @SerializedName("__type__")
    private String mType;

    @SerializedName("error")
    private String mError;
}
