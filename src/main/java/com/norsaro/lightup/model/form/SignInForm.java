/*
 * Holds sign-in details, each field tagged as a MapUtil key: email is fixed by of(), type is
 * always "ANDROID", and password and uuid are set afterwards through the Lombok setters.
 */
package com.norsaro.lightup.model.form;

import com.norsaro.lightup.util.MapUtil;

import java.io.Serializable;

import lombok.Data;

@Data
public class SignInForm implements Serializable {
    @MapUtil.MapKey
    private final String email;
    @MapUtil.MapKey
    private final String type = "ANDROID";
    @MapUtil.MapKey
    private String password;
    @MapUtil.MapKey
    private String uuid;

    private SignInForm(String email) {
        this.email = email;
    }

    public static SignInForm of(String email) {
        return new SignInForm(email);
    }
}
