/*
 * Lets the user set a new password from a reset link. The activity titles its action bar from the
 * "setting" extra and, on first creation only, adds a fragment that receives the same extras. The
 * fragment shows the "email" extra and checks that both password fields are filled and equal. It
 * then posts a form carrying the "token" extra to the password-update URL. Success shows a dialog
 * whose dismissal finishes the activity, while failure shows the error text as a toast and leaves
 * the screen open for another try.
 */
package com.norsaro.lightup.main.external;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppActivity;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.main.actionbar.ActionBarLayout;
import com.norsaro.lightup.main.dialog.PopUpDialog;
import com.norsaro.lightup.main.menu.setting.SettingPopupMenu;
import com.norsaro.lightup.model.form.UserPasswordForm;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.MapUtil;
import com.norsaro.lightup.util.StringUtil;
import com.norsaro.lightup.util.ToastSingleton;
import com.google.common.base.Strings;

import org.json.JSONObject;

public class ExternalPasswordActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_password);
        // Relies on the "setting" extra, which ExternalIntroActivity sets to the name of
        // CHANGE_PASSWORD.
        setActionBarLayout(getIntent().getExtras());

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy in the container.
        if (savedInstanceState == null) {
            ExternalPasswordFragment fragment = new ExternalPasswordFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    public void setActionBarLayout(Bundle extras) {
        String value = extras.getString("setting");
        // Turns the stored enum name back into the menu entry; its title becomes the screen title,
        // and the action bar button is hidden.
        SettingPopupMenu popup = SettingPopupMenu.fromValue(value);
        ActionBarLayout actionBarLayout = getActionBarLayout();
        actionBarLayout.setTitle(popup.getTitle());
        actionBarLayout.hideButton();
    }

    /* ExternalPasswordFragment
     -------------------------------------------------------------------------------------------*/

    public static class ExternalPasswordFragment extends AppFragment<Void> {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = onCreateView(inflater, container, R.layout.fragment_external_password);
            findViewById(R.id.emailTextView, TextView.class).setText(getArguments().getString("email"));
            findViewById(R.id.sendButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The token is read at click time from the arguments, which carry the reset
                    // link's query parameters.
                    String token = getArguments().getString("token");
                    String newPassword = StringUtil.toString(findViewById(R.id.newPasswordEditText, EditText.class));
                    String newConfirm = StringUtil.toString(findViewById(R.id.newConfirmEditText, EditText.class));
                    // Emptiness is checked first, so two blank fields are rejected rather than
                    // accepted as a match; the match itself is an exact, case-sensitive equals.
                    if (Strings.isNullOrEmpty(newPassword) || Strings.isNullOrEmpty(newConfirm)) {
                        ToastSingleton.show(R.string.error_empty_text);
                    } else if (newPassword.equals(newConfirm)) {
                        request(token, newPassword, newConfirm);
                    } else {
                        ToastSingleton.show(R.string.error_not_equals_password);
                    }
                }
            });
            return rootView;
        }

        /**
         * The token is sent twice, as the URL's "token" parameter and inside the form body, which
         * MapUtil flattens into request parameters.
         */
        public void request(String token, String newPassword, String newConfirm) {
            RequestExecutor.executeJSON(
                    URLFactory.create(URLFactory.URL.UPDATE_USER_PASSWORD_TOKEN, "token", token),
                    MapUtil.toMap(getForm(token, newPassword, newConfirm)),
                    new ResponseAdapter<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            PopUpDialog dialog = new PopUpDialog(getActivity());
                            dialog.setTitle(R.string.app_name);
                            dialog.setMessage(R.string.msg_changed_password);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    // The activity finishes however the dialog is dismissed, so
                                    // the user returns to whatever was under this screen.
                                    getActivity().finish();
                                }
                            });
                            dialog.show();
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The fields keep their text, so the user can correct them and press
                            // send again.
                            ToastSingleton.show(error.getMessage());
                        }
                    });
        }

        /**
         * The confirm value is sent as well, although the click handler has already checked that
         * it equals the new password.
         */
        private UserPasswordForm getForm(String token, String newPassword, String newConfirm) {
            UserPasswordForm form = new UserPasswordForm();
            form.setToken(token);
            form.setNewPassword(newPassword);
            form.setNewConfirm(newConfirm);
            return form;
        }

    }
}
