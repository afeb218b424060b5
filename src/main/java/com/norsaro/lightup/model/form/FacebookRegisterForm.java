/*
 * Form holding a Facebook access token and its expiry as a long, tagged with the map keys
 * "access_token" and "expire_date".
 */
package com.norsaro.lightup.model.form;

import com.norsaro.lightup.util.MapUtil;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(prefix = "m")
public class FacebookRegisterForm {

    @MapUtil.MapKey("access_token")
    private String mAccessToken;

    @MapUtil.MapKey("expire_date")
    private long mExpireDate;
}
