/*
 * Mutable form for a Facebook device login, each field tagged with its map key; mType is final and
 * initialized, so it is always "ANDROID" and gets no setter.
 */
package com.norsaro.lightup.model.form;

import com.norsaro.lightup.util.MapUtil;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(prefix = "m")
public class FacebookDeviceLoginForm {

    @MapUtil.MapKey("type")
    private final String mType = "ANDROID";

    @MapUtil.MapKey("access_token")
    private String mAccessToken;

    @MapUtil.MapKey("expire_date")
    private long mExpireDate;

    @MapUtil.MapKey("uuid")
    private String mUuid;
}
