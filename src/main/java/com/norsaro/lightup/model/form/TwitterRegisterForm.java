/*
 * Holds a Twitter access token and its secret under their MapUtil keys.
 */
package com.norsaro.lightup.model.form;

import com.norsaro.lightup.util.MapUtil;

import lombok.Data;

@Data
public class TwitterRegisterForm {
    @MapUtil.MapKey("access_token")
    private String mAccessToken;
    @MapUtil.MapKey("access_token_secret")
    private String mAccessTokenSecret;
}
