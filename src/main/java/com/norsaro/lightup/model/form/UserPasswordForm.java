/*
 * Holds four string fields, each tagged with a MapUtil.MapKey annotation naming its key, while
 * Lombok's @Data generates accessors, equals, hashCode and toString.
 */
package com.norsaro.lightup.model.form;

import com.norsaro.lightup.util.MapUtil;

import lombok.Data;

@Data
public class UserPasswordForm {

    @MapUtil.MapKey("password")
    private String mPassword;

    @MapUtil.MapKey("token")
    private String mToken;

    @MapUtil.MapKey("new_password")
    private String mNewPassword;

    @MapUtil.MapKey("confirm")
    private String mNewConfirm;
}
