/*
 * Declares the callbacks the host activity implements: steps report collected data through the
 * onSignUp overloads and ask for navigation with next() or previous().
 */
package com.norsaro.lightup.main.sign.signup;

import com.norsaro.lightup.model.form.UserCreateForm;
import com.norsaro.lightup.model.form.UserFacebookCreateForm;

public interface SignUpListener
{
    public void next(SignUpIndex nextIndex);

    public void previous(SignUpIndex previousIndex);

    public void onSignUp(UserCreateForm form);

    public void onSignUp(UserFacebookCreateForm form);

    public void onSignUp(String heroName);

    public void onSignUp(String firstName, String middleName, String lastName);
}
