/*
 * Settings section for linking Facebook and Twitter accounts. Two flags hold the linked state and
 * drive the button labels. They are set from the user on update, from a new intent, and from
 * server responses. Facebook linking opens or reuses an SDK session whose callback posts the
 * access token and expiry to the server, and activity results are passed to that session. Twitter
 * linking starts a separate activity and unlinking asks the server; every Twitter state change is
 * also saved to the locally stored user.
 */
package com.norsaro.lightup.main.menu.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.volley.VolleyError;
import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.database.service.UserService;
import com.norsaro.lightup.main.dialog.PopUpDialog;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.model.form.FacebookRegisterForm;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.Logger;
import com.norsaro.lightup.util.MapUtil;
import com.norsaro.lightup.util.TwitterUtil;
import com.facebook.Session;
import com.facebook.SessionState;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONObject;

public class SettingLinkedLayout extends AbstractSettingLayout {

  private boolean mHasFacebook;
  private boolean mHasTwitter;

  public SettingLinkedLayout(Context context) {
    super(context);
  }

  @Override
  public int resource() {
    return R.layout.setting_linked;
  }

  @Override
  public void onViewCreated() {
    Button facebookButton = findViewById(R.id.facebookButton, Button.class);
    facebookButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Acts only while Facebook is not linked; when it is linked, the click is ignored.
        if (!mHasFacebook) {
          final PopUpDialog dialog = new PopUpDialog(getContext());
          dialog.setTitle(R.string.app_name);
          dialog.setMessage(R.string.facebook_connect);
          dialog.setPositiveButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              openFacebookSession();
              dialog.dismiss();
            }
          });
          dialog.show();
        }
      }
    });

    Button twitterButton = findViewById(R.id.twitterButton, Button.class);
    twitterButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final PopUpDialog dialog = new PopUpDialog(getContext());
        dialog.setTitle(R.string.app_name);
        // The Twitter button works in both directions: the dialog text and positive action depend
        // on the current flag.
        if (!mHasTwitter) {
          dialog.setMessage(R.string.twitter_connect);
          dialog.setPositiveButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              registerTwitter();
              dialog.dismiss();
            }
          });
        } else {
          dialog.setMessage(R.string.twitter_disconnect);
          dialog.setPositiveButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              unregisterTwitter();
              dialog.dismiss();
            }
          });
        }
        dialog.show();
      }
    });
  }

  @Override
  public void update(User user) {
    super.update(user);
    setHasFacebook(user.isHasFacebook());
    setHasTwitter(user.isHasTwitter());
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (intent != null) {
      // A missing extra reads as false, so any non-null new intent without it marks Twitter as
      // unlinked.
      setHasTwitter(intent.getBooleanExtra("twitter_register", false));
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Session session = Session.getActiveSession();
    if (session != null) {
      // Every result is passed on regardless of request code, so the active Facebook session can
      // process the login result.
      session.onActivityResult(getFragment().getActivity(), requestCode, resultCode, data);
    }
  }

  private void registerTwitter() {
    Bundle bundle = new Bundle();
    bundle.putString("twitter_callback_url",
                     "lightup://twitter/setting");
    getFragment().startActivity(AppIntentFactory.get(AppIntentFactory.Keys.TWITTER, bundle));
  }

  private void unregisterTwitter() {
    TwitterUtil.requestTwitterUnregister(new ResponseAdapter<JSONObject>() {
      @Override
      public void onResponse(JSONObject jsonObject) {
        super.onResponse(jsonObject);
        // On success the flag is cleared, which also saves it locally, and then TwitterUtil.reset
        // runs.
        setHasTwitter(false);
        TwitterUtil.reset();
      }

      @Override
      public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // On failure the section stays linked, and true is saved again to the local user.
        setHasTwitter(true);
      }
    });
  }

  private void openFacebookSession() {
    // A cached session only gets the callback added. Without one, a new session is opened from the
    // activity with the login UI allowed.
    Session session = Session.openActiveSessionFromCache(getContext());
    if (session == null) {
      Session.openActiveSession(getFragment().getActivity(), true, new FacebookCallback());
    } else {
      session.addCallback(new FacebookCallback());
    }
  }

  private void closeFacebookSession() {
    requestFacebookUnRegister();
  }

  private void requestFacebookRegister(FacebookRegisterForm facebookRegisterForm) {
    RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.FACEBOOK_REGISTER),
                                MapUtil.toMap(facebookRegisterForm),
                                new ResponseAdapter<JSONObject>() {
                                  @Override
                                  public void onResponse(JSONObject jsonObject) {
                                    // Flips the flag rather than setting it; starting from
                                    // unlinked, as the button requires, a success makes it linked.
                                    setHasFacebook(!mHasFacebook);
                                  }

                                  @Override
                                  public void onErrorResponse(VolleyError error) {
                                    // Errors are displayed and the flag is left as it was.
                                    showErrorMessage(error);
                                  }
                                });
  }

  private void requestFacebookUnRegister() {
    RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.FACEBOOK_UNREGISTER),
                                new ResponseAdapter<JSONObject>() {
      @Override
      public void onResponse(JSONObject jsonObject) {
        setHasFacebook(!mHasFacebook);
      }

      @Override
      public void onErrorResponse(VolleyError error) {
        showErrorMessage(error);
      }
    });
  }

  /**
   * Only updates the flag and the label; unlike setHasTwitter, nothing is saved locally.
   */
  private void setHasFacebook(boolean hasFacebook) {
    Button button = findViewById(R.id.facebookButton, Button.class);
    mHasFacebook = hasFacebook;
    if (mHasFacebook) {
      button.setText(R.string.connected);
    } else {
      button.setText(R.string.connect);
    }
  }

  private void setHasTwitter(boolean twitter) {
    Button button = findViewById(R.id.twitterButton, Button.class);
    mHasTwitter = twitter;
    if (mHasTwitter) {
      button.setText(R.string.connected);
    } else {
      button.setText(R.string.connect);
    }

    // Each Twitter state change, including the restore after an error, is written to the stored
    // user.
    updateUser(mHasTwitter);
  }

  private void updateUser(boolean hasTwitter) {
    UserService userService = new UserService();
    // Reads the locally stored user rather than getUser, changes only its Twitter flag and saves
    // it back.
    User user = userService.get();
    user.setHasTwitter(hasTwitter);
    userService.save(user);
  }

  private class FacebookCallback implements Session.StatusCallback {
    @Override
    public void call(Session session, SessionState state, Exception exception) {
      // An open session yields a form with the token and the expiry in whole seconds since the
      // epoch. For example, an expiry of 1,500,250 ms becomes 1500 after the integer division.
      if (session.isOpened()) {
        FacebookRegisterForm form = new FacebookRegisterForm();
        form.setAccessToken(session.getAccessToken());
        form.setExpireDate(
            new DateTime(session.getExpirationDate(), DateTimeZone.UTC).getMillis() / 1000);
        requestFacebookRegister(form);
      } else {
        // A session that is not open only logs, and no request is sent.
        if (exception != null) {
          Logger.e(exception.toString(), exception);
        }
        Logger.d("Facebook Session closed");
      }
    }
  }
}
