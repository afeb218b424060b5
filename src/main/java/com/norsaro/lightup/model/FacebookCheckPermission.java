/*
 * Gson target for the string lists under the JSON keys read and publish.
 */
package com.norsaro.lightup.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

@Data
public class FacebookCheckPermission {
    @SerializedName("read") private List<String> mRead;
    @SerializedName("publish") private List<String> mPublish;
}
