/*
 * Describes an app version parsed from JSON and orders versions by numeric code, falling back to
 * the version name only when the codes match.
 */
package com.norsaro.lightup.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class Version implements Comparable<Version> {
    @SerializedName("id")
    private int mId;
    @SerializedName("type")
    private String mType;
    @SerializedName("version_code")
    private int mVersionCode;
    @SerializedName("version_name")
    private String mVersionName;

    public Version(String type, int versionCode, String versionName) {
        mType = type;
        mVersionCode = versionCode;
        mVersionName = versionName;
    }

    @Override
    public int compareTo(@NonNull Version v) {
        if (getVersionCode() == v.getVersionCode()) {
            // When codes are equal, names compare lexically and signum clamps the result to -1, 0
            // or 1; names 1.10 and 1.9 give -1 because the character 1 sorts before 9.
            return Integer.signum(getVersionName().compareTo(v.getVersionName()));
        }
        return getVersionCode() > v.getVersionCode() ? 1 : -1;
    }
}
