/*
 * Runs the second sign-up step. It reads first, middle and last name and requires the first and
 * last. The form then goes to the SignUpListener and the step moves to HERO. No server call is
 * made: request() advances at once. The middle-name field is hidden for Korean locales.
 */
package com.norsaro.lightup.main.sign.signup;

import android.view.View;
import android.widget.EditText;

import com.norsaro.lightup.R;
import com.norsaro.lightup.model.form.UserCreateForm;
import com.norsaro.lightup.util.StringUtil;
import com.norsaro.lightup.util.ToastSingleton;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.Locale;

public class NameFragment extends SignUpFragment
{
    private EditText mFirstNameEditText;

    private EditText mMiddleNameEditText;

    private EditText mLastNameEditText;

    @Override
    public int resource()
    {
        return R.layout.fragment_sign_up_name;
    }

    @Override
    public void onViewCreated()
    {
        markerOn(0, 2);

        findViewById(R.id.enterButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    final UserCreateForm form = new UserCreateForm();

                    form.setFirstName(StringUtil.toString(mFirstNameEditText));
                    form.setMiddleName(StringUtil.toString(mMiddleNameEditText));
                    form.setLastName(StringUtil.toString(mLastNameEditText));

                    // The middle name is not checked, so it may be empty.
                    Preconditions.checkArgument(!Strings.isNullOrEmpty(form.getFirstName()),
                            getResources().getString(R.string.error_empty_first_name));
                    Preconditions.checkArgument(!Strings.isNullOrEmpty(form.getLastName()),
                            getResources().getString(R.string.error_empty_last_name));

                    request(form);
                }
                catch (IllegalArgumentException e)
                {
                    ToastSingleton.show(e.getMessage());
                }
            }
        });

        mFirstNameEditText = (EditText) findViewById(R.id.firstNameEditText);
        mMiddleNameEditText = (EditText) findViewById(R.id.middleNameEditText);
        mLastNameEditText = (EditText) findViewById(R.id.lastNameEditText);

        // Locale.KOREA is ko_KR and Locale.KOREAN is plain ko; equals needs an exact match, so ko
        // with any other country still shows the field.
        if (Locale.getDefault().equals(Locale.KOREA)
                || Locale.getDefault().equals(Locale.KOREAN))
        {
            mMiddleNameEditText.setVisibility(View.GONE);
        }
    }

    @Override
    public void request(UserCreateForm form)
    {
        // The listener is called directly, without the null check the asynchronous steps use,
        // because this runs synchronously inside the click.
        getSignUpListener().onSignUp(form);
        getSignUpListener().next(SignUpIndex.HERO);
    }
}
