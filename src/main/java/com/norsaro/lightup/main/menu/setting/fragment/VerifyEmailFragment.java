/*
 * Shows the user's email in quotes with a send button that asks the server to send a verification
 * email. The action bar gets no save button because setActionBarLayout does nothing here. When the
 * response arrives the activity closes and a toast says the email was sent.
 */
package com.norsaro.lightup.main.menu.setting.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.ToastSingleton;

import org.json.JSONObject;

public class VerifyEmailFragment extends SettingPopupFragment<Void> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = onCreateView(inflater, container, R.layout.fragment_setting_verify_email);

        // Looked up on the new view directly, and buildEmail fills it from the "email" argument.
        TextView textView = TextView.class.cast(view.findViewById(R.id.emailTextView));
        buildEmail(textView);

        findViewById(R.id.sendButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request();
            }
        });

        return view;
    }

    @Override
    public void setActionBarLayout() {

    }

    @Override
    public void request() {
        // The request carries no user id or body, only the USER_VERIFY_EMAIL URL.
        RequestExecutor.executeJSON(
                URLFactory.create(URLFactory.URL.USER_VERIFY_EMAIL),
                new ResponseAdapter<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The activity is finished before the toast is shown.
                        finish();
                        ToastSingleton.show(R.string.msg_verify_email);
                    }
                });
    }
}
