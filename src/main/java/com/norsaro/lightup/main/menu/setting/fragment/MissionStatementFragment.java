/*
 * Edits the user's mission statement: save posts the edit field's text as "statement" to this
 * user's update URL, and on response finishes the activity with RESULT_OK and the field's text
 * under "data".
 */
package com.norsaro.lightup.main.menu.setting.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norsaro.lightup.R;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.StringUtil;

import org.json.JSONObject;

public class MissionStatementFragment extends SettingPopupFragment<Void> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(inflater, container, R.layout.fragment_setting_statement);
    }

    @Override
    public void setActionBarLayout() {
        getActionBarLayout().showSave();
        getActionBarLayout().setOnSaveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request();
            }
        });
    }

    @Override
    public void request() {
        // Read when save is pressed, so this is the value sent.
        String statement = StringUtil.toString(findViewById(R.id.statementEditText, EditText.class));

        RequestExecutor.executeJSON(
                URLFactory.create(URLFactory.URL.UPDATE_USER_STATEMENT,
                        "user_id", getUserId()),
                "statement", statement,
                new ResponseAdapter<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The field is read again when the response arrives, so text typed after
                        // pressing save is what the caller gets back, not necessarily what was
                        // sent.
                        String editText = StringUtil.toString(findViewById(R.id.statementEditText, EditText.class));
                        Intent intent = new Intent();
                        intent.putExtra("data", editText);
                        finish(Activity.RESULT_OK, intent);
                    }
                });
    }

}
