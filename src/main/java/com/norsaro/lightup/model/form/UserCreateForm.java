/*
 * Collects the details for a new account, each field tagged with its MapUtil key. Every setter
 * ignores null or empty input, so a filled field can only be replaced by a non-empty value. set()
 * merges another form into this one under that rule. equalsPassword() reports whether the password
 * and its confirmation are both present and identical.
 */
package com.norsaro.lightup.model.form;

import com.norsaro.lightup.util.MapUtil;
import com.google.common.base.Strings;

import java.io.Serializable;

import lombok.Data;

@Data
public class UserCreateForm implements Serializable {
    /**
     * A fixed serial version keeps stored instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    @MapUtil.MapKey
    private String email;
    @MapUtil.MapKey
    private String password;
    @MapUtil.MapKey
    private String confirm;
    @MapUtil.MapKey("first_name")
    private String firstName;
    @MapUtil.MapKey("middle_name")
    private String middleName;
    @MapUtil.MapKey("last_name")
    private String lastName;
    @MapUtil.MapKey("hero_name")
    private String heroName;

    /**
     * These hand-written setters take the place of the ones Lombok would generate. For example,
     * setLastName("x") followed by setLastName("") leaves lastName as "x".
     */
    public void setEmail(String email) {
        if (!Strings.isNullOrEmpty(email)) {
            this.email = email;
        }
    }

    public void setPassword(String password) {
        if (!Strings.isNullOrEmpty(password)) {
            this.password = password;
        }
    }

    public void setConfirm(String confirm) {
        if (!Strings.isNullOrEmpty(confirm)) {
            this.confirm = confirm;
        }
    }

    public void setFirstName(String firstName) {
        if (!Strings.isNullOrEmpty(firstName)) {
            this.firstName = firstName;
        }
    }

    public void setMiddleName(String middleName) {
        if (!Strings.isNullOrEmpty(middleName)) {
            this.middleName = middleName;
        }
    }

    public void setLastName(String lastName) {
        if (!Strings.isNullOrEmpty(lastName)) {
            this.lastName = lastName;
        }
    }

    public void setHeroName(String heroName) {
        if (!Strings.isNullOrEmpty(heroName)) {
            this.heroName = heroName;
        }
    }

    /**
     * Copies only the non-empty fields of form, so a partly filled form keeps this form's values
     * for the rest. Returns this for chaining, and form must not be null.
     */
    public UserCreateForm set(UserCreateForm form) {
        this.setEmail(form.getEmail());
        this.setPassword(form.getPassword());
        this.setConfirm(form.getConfirm());
        this.setFirstName(form.getFirstName());
        this.setMiddleName(form.getMiddleName());
        this.setLastName(form.getLastName());
        this.setHeroName(form.getHeroName());

        return this;
    }

    public boolean equalsPassword() {
        return equalsPassword(this);
    }

    /**
     * Passes only when both strings are non-empty and equal under case-sensitive String.equals.
     * For example, "abc"/"abc" passes, while "abc"/"abd", "abc"/"abC" and "abc" with a null or
     * empty confirm all fail.
     */
    private boolean equalsPassword(UserCreateForm form) {
        if (!Strings.isNullOrEmpty(form.getPassword())) {
            if (!Strings.isNullOrEmpty(form.getConfirm())) {
                if (form.getPassword().equals(form.getConfirm())) {
                    return true;
                }
            }
        }

        return false;
    }
}
