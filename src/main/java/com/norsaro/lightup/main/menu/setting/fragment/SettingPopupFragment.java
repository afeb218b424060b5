/*
 * Base class for the setting fragments. After the view is created it calls setActionBarLayout so
 * each subclass can set up the action bar, and request() is the subclass's send action. The
 * getters read "email" and "user_id" from the arguments the host activity sets, and the two finish
 * methods close the host with or without a result.
 */
package com.norsaro.lightup.main.menu.setting.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppFragment;

public abstract class SettingPopupFragment<D> extends AppFragment<D> {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after the subclass view exists, so listeners set here can use it.
        setActionBarLayout();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public abstract void setActionBarLayout();

    public abstract void request();

    public final String getEmail() {
        return getArguments().getString("email");
    }

    public final long getUserId() {
        // Bundle.getLong returns 0 when "user_id" is absent.
        return getArguments().getLong("user_id");
    }

    protected void buildEmail(TextView textView) {
        // The email is inserted into the double_quotation_marks format string.
        textView.setText(String.format(getString(R.string.double_quotation_marks), getEmail()));
    }

    protected void finish() {
        // Closes without a result; any exception, such as a null activity after detaching, is
        // printed and swallowed.
        try {
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void finish(int resultCode, Intent data) {
        // The result must be set before finish so the caller receives it.
        getCustomActivity().setResult(resultCode, data);
        getCustomActivity().finish();
    }

}
