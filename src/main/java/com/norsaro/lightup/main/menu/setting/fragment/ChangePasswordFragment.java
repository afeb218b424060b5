/*
 * Lets the user change their password. The action-bar save button opens a confirmation dialog, and
 * its positive button calls request(), which checks the three password fields and then hands them
 * to request(old, password, confirm). That overload packs the values into a UserPasswordForm,
 * turns it into a parameter map and sends it to the update-password endpoint for the current user.
 * Success shows a dialog that closes the screen, and failure shows a toast.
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
import com.norsaro.lightup.model.form.UserPasswordForm;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.MapUtil;
import com.norsaro.lightup.util.StringUtil;
import com.norsaro.lightup.util.ToastSingleton;
import com.google.common.base.Strings;

import org.json.JSONObject;

public class ChangePasswordFragment extends SettingPopupFragment<Void>{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = onCreateView(inflater, container, R.layout.fragment_setting_change_password);
        buildEmail(findViewById(R.id.emailTextView, TextView.class));
        return view;
    }

    @Override
    public void setActionBarLayout() {
        getActionBarLayout().showSave();
        getActionBarLayout().setOnSaveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PopUpDialog dialog = new PopUpDialog(getActivity());
                dialog.setTitle(R.string.app_name);
                dialog.setMessage(R.string.msg_change_password);
                dialog.setPositiveButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // request() validates first, so nothing is sent unless every field passes,
                        // and any problem is reported with a toast instead.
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
        String old = StringUtil.toString(findViewById(R.id.oldPasswordEditText, EditText.class));
        String password = StringUtil.toString(findViewById(R.id.newPasswordEditText, EditText.class));
        String confirm = StringUtil.toString(findViewById(R.id.newConfirmEditText, EditText.class));
        // All three fields must be non-blank after trimming; a field holding only spaces takes the
        // empty-password branch.
        if(!Strings.isNullOrEmpty(old.trim()) && !Strings.isNullOrEmpty(password.trim()) && !Strings.isNullOrEmpty(confirm.trim())) {
            // The new password and its confirmation are compared exactly as typed, untrimmed and
            // case-sensitive, so "abc" and "abc " do not match.
            if(password.equals(confirm)) {
                request(old, password, confirm);
            } else {
                ToastSingleton.show(R.string.error_not_equals_password);
            }
        } else {
            ToastSingleton.show(R.string.error_empty_password);
        }
    }

    /**
     * Sends the change without any checks of its own, so a caller other than request() has to
     * validate the values first.
     */
    public void request(String old, String password, String confirm) {
        // MapUtil.toMap turns the form built by getForm into the request parameters, and the user
        // id goes into the URL under user_id.
        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.UPDATE_USER_PASSWORD, "user_id", getUserId()), MapUtil.toMap(getForm(old, password, confirm)), new ResponseAdapter<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                final PopUpDialog dialog = new PopUpDialog(getActivity());
                dialog.setTitle(R.string.app_name);
                dialog.setMessage(R.string.msg_changed_password);
                dialog.setPositiveButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // The screen closes only after the success dialog is acknowledged.
                        finish();
                    }
                });
                dialog.show();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path shows the VolleyError's own message directly.
                ToastSingleton.show(error.getMessage());
            }
        });
    }

    /**
     * The old password goes into the form's password field, and the new password and its
     * confirmation go into newPassword and newConfirm; the confirmation is sent even though it has
     * already matched.
     */
    private UserPasswordForm getForm(String old, String password, String confirm) {
        UserPasswordForm form = new UserPasswordForm();
        form.setPassword(old);
        form.setNewPassword(password);
        form.setNewConfirm(confirm);
        return form;
    }

}
