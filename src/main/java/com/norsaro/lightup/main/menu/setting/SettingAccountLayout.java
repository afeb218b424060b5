/*
 * Settings section that shows the account's email and opens pop-up screens to change the email,
 * verify it or change the password. update wires the three rows, and each click listener captures
 * the given user for its id. It also sends one request for the email, whose response fills mEmail,
 * and later clicks send that value along. When the returned address contains the checked
 * substring, the section switches to a read-only view with a fixed label.
 */
package com.norsaro.lightup.main.menu.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.view.SettingTextLayout;

import org.json.JSONObject;

public class SettingAccountLayout extends AbstractSettingLayout {

  /**
   * Null until requestEmail responds, so a click before then puts null under the email key.
   */
  private String mEmail;

  public SettingAccountLayout(Context context) {
    super(context);
  }

  @Override
  public int resource() {
    return R.layout.setting_account;
  }

  @Override
  public void update(User user) {
    // Each initializer registers a fresh listener, and the first also starts the email request.
    // Calling update again replaces the listeners and sends another request.
    initializerEmail(user);
    initializerEmailVerify(user);
    initializerPasswordChange(user);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // do nothing
  }

  private void initializerEmail(final User user) {
    final SettingTextLayout layout = findViewById(R.id.emailTextLayout,
                                                  SettingTextLayout.class);
    layout.setText(R.string.hint_email);
    layout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("setting",
                         SettingPopupMenu.CHANGE_EMAIL.name());
        bundle.putString("email", mEmail);
        bundle.putLong("user_id", user.getId());
        Intent intent = AppIntentFactory.get(AppIntentFactory.Keys.SETTING_POP_UP,
                                             bundle);
        // The result returns to the fragment under REQUEST_EMAIL, but this section's
        // onActivityResult does nothing with it, so the label changes only on a later update.
        getFragment().startActivityForResult(intent, REQUEST_EMAIL);
      }
    });

    requestEmail(user, layout.getTextView());
  }

  private void initializerEmailVerify(final User user) {
    final SettingTextLayout layout = findViewById(R.id.emailVerifyTextLayout,
                                                  SettingTextLayout.class);
    layout.setText(R.string.hint_verify_email);
    layout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("setting",
                         SettingPopupMenu.VERIFY_EMAIL.name());
        bundle.putString("email", mEmail);
        bundle.putLong("user_id", user.getId());
        Intent intent = AppIntentFactory.get(AppIntentFactory.Keys.SETTING_POP_UP, bundle);
        // Plain startActivity, because no result is read back from the verify screen.
        getFragment().startActivity(intent);
      }
    });
  }

  private void initializerPasswordChange(final User user) {
    final SettingTextLayout layout = findViewById(R.id.changePasswordTextLayout,
                                                  SettingTextLayout.class);
    layout.setText(R.string.hint_change_password);
    layout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("setting",
                         SettingPopupMenu.CHANGE_PASSWORD.name());
        bundle.putString("email", mEmail);
        bundle.putLong("user_id", user.getId());
        Intent intent = AppIntentFactory.get(AppIntentFactory.Keys.SETTING_POP_UP, bundle);
        getFragment().startActivity(intent);
      }
    });
  }

  private void requestEmail(User user, final TextView view) {
    RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.USER_EMAIL, "user_id", user.getId()),
                                new ResponseAdapter<JSONObject>() {
      @Override
      public void onResponse(JSONObject jsonObject) {
        // optString yields an empty string when the key is missing, so mEmail is never null after
        // a response. An empty value fails the check below and is shown as an empty label.
        mEmail = jsonObject.optString("data");

        // For such an address the email row's text view is disabled and its click listener
        // removed. The verify and password rows are hidden, and the setting_facebook_account text
        // replaces the address.
        if (mEmail.contains("lightup.email")) {
          findViewById(R.id.emailTextLayout,
                       SettingTextLayout.class).enableTextView(false);
          findViewById(R.id.emailTextLayout,
                       SettingTextLayout.class).setOnClickListener(null);
          findViewById(R.id.emailVerifyTextLayout,
                       SettingTextLayout.class).setVisibility(GONE);
          findViewById(R.id.changePasswordTextLayout,
                       SettingTextLayout.class).setVisibility(GONE);
          view.setText(R.string.setting_facebook_account);
        } else {
          view.setText(mEmail);
        }
      }
    });
  }
}
