/*
 * Lets the user change their account email. The save action in the action bar opens a confirmation
 * dialog, and only its positive button runs request(). request() checks the email and password
 * fields, then posts them to the update-email endpoint for the current user. A successful response
 * shows a second dialog whose button closes the screen through finish(), and failures surface as
 * toasts.
 */
package com.norsaro.lightup.main.menu.setting.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norsaro.lightup.R;
import com.norsaro.lightup.main.dialog.PopUpDialog;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.StringUtil;
import com.norsaro.lightup.util.ToastSingleton;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;

import java.util.Map;

import org.json.JSONObject;

public class ChangeEmailFragment extends SettingPopupFragment<Void> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated first so the email label can then be looked up and filled by
        // buildEmail.
        View view = onCreateView(inflater, container, R.layout.fragment_setting_change_email);
        buildEmail(findViewById(R.id.emailTextView, TextView.class));
        return view;
    }

    @Override
    public void setActionBarLayout() {
        getActionBarLayout().showSave();
        getActionBarLayout().setOnSaveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is final so the anonymous button listeners below can capture it and
                // dismiss it.
                final PopUpDialog dialog = new PopUpDialog(getActivity());
                dialog.setTitle(R.string.app_name);
                dialog.setMessage(R.string.msg_change_email);
                dialog.setPositiveButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The request is started before the dialog is dismissed; its outcome
                        // arrives later in the response callbacks, not here.
                        request();
                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void request() {
        String email = StringUtil.toString(findViewById(R.id.emailEditText, EditText.class));
        String password = StringUtil.toString(findViewById(R.id.passwordEditText, EditText.class));
        // Emptiness is checked on trimmed copies, so whitespace-only input counts as empty, but
        // the values put into the request are the untrimmed originals.
        if (!Strings.isNullOrEmpty(email.trim()) && !Strings.isNullOrEmpty(password.trim())) {
            // isNotEmail is negated, so this branch runs only for input that StringUtil accepts as
            // an email address.
            if (!StringUtil.isNotEmail(email)) {
                Map<String, String> map = Maps.newHashMap();
                map.put("email", email);
                map.put("password", password);
                // The user id is substituted into the update-email URL under the key user_id,
                // while the map supplies the email and password as request parameters.
                RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.UPDATE_USER_EMAIL, "user_id", getUserId()), map, new ResponseAdapter<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        final PopUpDialog dialog = new PopUpDialog(getActivity());
                        dialog.setTitle(R.string.app_name);
                        dialog.setMessage(R.string.msg_changed_email);
                        dialog.setPositiveButtonOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // The screen closes only after the user acknowledges the success
                                // dialog.
                                finish();
                            }
                        });
                        dialog.show();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Shows the error data held by the base class, not the VolleyError's own
                        // message.
                        ToastSingleton.show(getErrorData());
                    }
                });
            } else {
                ToastSingleton.show(R.string.error_email_valid);
            }
        } else {
            ToastSingleton.show(R.string.error_empty_text);
        }
    }

}
