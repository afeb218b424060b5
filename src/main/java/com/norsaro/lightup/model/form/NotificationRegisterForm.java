/*
 * Immutable form registering a push token: mType is fixed at "GCM", so Lombok's required-args
 * constructor takes only the token, and that constructor is reachable only through of().
 */
package com.norsaro.lightup.model.form;

import com.norsaro.lightup.util.MapUtil;

import lombok.AccessLevel;
import lombok.Data;
import lombok.RequiredArgsConstructor;

@Data
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class NotificationRegisterForm {

    @MapUtil.MapKey("type")
    private final String mType = "GCM";

    @MapUtil.MapKey("token")
    private final String mRegId;

    public static NotificationRegisterForm of(String regId) {
        return new NotificationRegisterForm(regId);
    }
}
