/*
 * Gathers a Facebook access token and its expiry time together with the account fields, each
 * tagged with the MapUtil key it is sent under.
 */
package com.norsaro.lightup.model.form;

import com.norsaro.lightup.util.MapUtil;

import lombok.Data;

@Data
public class UserFacebookCreateForm {
    @MapUtil.MapKey("access_token")
    private String mAccessToken;
    @MapUtil.MapKey("expire_date")
    private long mExpireDate;
    @MapUtil.MapKey("email")
    private String mEmail;
    @MapUtil.MapKey("password")
    private String mPassword;
    @MapUtil.MapKey("confirm")
    private String mConfirm;
    @MapUtil.MapKey("hero_name")
    private String mHeroName;

    /**
     * These are plain Lombok setters, unlike the guarded ones in UserCreateForm. Every field,
     * including nulls and a zero expireDate, is therefore copied from form over the current
     * values.
     */
    public UserFacebookCreateForm set(UserFacebookCreateForm form) {
        setEmail(form.getEmail());
        setPassword(form.getPassword());
        setConfirm(form.getConfirm());
        setAccessToken(form.getAccessToken());
        setExpireDate(form.getExpireDate());
        setHeroName(form.getHeroName());

        return this;
    }
}
