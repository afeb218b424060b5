/*
 * Offers sign-out and account deletion from the settings screen, each behind a confirmation
 * pop-up. Confirming runs logout or delete. Both remove the device account, clear a database table
 * through DaoFactory and close the Facebook session. They then send one server request: the
 * sign-out URL, or the user-delete URL with the user id. When that request's adapter reaches
 * onEndResponse, the app's restart intent is started and finish is called. The layout reads no
 * activity results.
 */
package com.norsaro.lightup.main.menu.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.database.DaoFactory;
import com.norsaro.lightup.main.dialog.PopUpDialog;
import com.norsaro.lightup.main.sign.authenticator.AccountAuthenticatorHelper;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.facebook.Session;

public class SettingLogoutLayout extends AbstractSettingLayout {
  public SettingLogoutLayout(Context context) {
    super(context);
  }

  @Override
  public int resource() {
    return R.layout.setting_log_out;
  }

  @Override
  public void onViewCreated() {
    findViewById(R.id.signOutButton).setOnClickListener(new SignOutClickListener());
    findViewById(R.id.deleteAccountButton).setOnClickListener(new DeleteAccountClickListener());
  }

  @Override
  public void update(User user) {
    super.update(user);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

  }

  /**
   * Local cleanup runs first inside try; the finally block sends the sign-out request even if a
   * cleanup step throws, so the restart still follows.
   */
  private void logout() {
    try {
        AccountAuthenticatorHelper
                .createInstance(getContext())
                .removeAccount();
      DaoFactory.getInstance().clearTable();
      logoutFacebook(getContext());
    } catch (Exception e) {

    } finally {
      // Restarting and finishing wait for the adapter's onEndResponse callback rather than running
      // right after local cleanup.
      RequestExecutor.executeString(URLFactory.create(URLFactory.URL.SIGN_OUT), new ResponseAdapter<String>() {
        @Override
        public void onEndResponse() {
          getFragment().startActivity(AppIntentFactory.restart());
          finish();
        }
      });
    }
  }

  /**
   * Same cleanup and restart sequence as logout; it differs only in calling the user-delete URL
   * with the user's id as its parameter.
   */
  private void delete() {
    try {
        AccountAuthenticatorHelper
                .createInstance(getContext())
                .removeAccount();
      DaoFactory.getInstance().clearTable();
      logoutFacebook(getContext());
    } catch (Exception e) {

    } finally {
      RequestExecutor.executeString(URLFactory.create(URLFactory.URL.USER_DELETE, "user_id", getUser().getId()),
          new ResponseAdapter<String>() {
            @Override
            public void onEndResponse() {
              getFragment().startActivity(AppIntentFactory.restart());
              finish();
            }
          });
    }
  }

  /**
   * With an active session its token is closed and cleared, and a failure there is only printed.
   * Without one, a new session is created and made active so its token information can be cleared;
   * an exception in that branch reaches the caller's catch.
   */
  private void logoutFacebook(Context context) {
    Session session = Session.getActiveSession();
    if (session != null) {
      try {
        session.closeAndClearTokenInformation();
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      session = new Session(context);
      Session.setActiveSession(session);
      session.closeAndClearTokenInformation();
    }
  }

  /**
   * Builds a confirmation pop-up; only the positive button calls logout, and both buttons dismiss
   * the dialog.
   */
  private final class SignOutClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      final PopUpDialog dialog = new PopUpDialog(getContext());
      dialog.setTitle(R.string.app_name);
      dialog.setMessage(R.string.msg_log_out);
      dialog.setPositiveButtonOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          logout();
          dialog.dismiss();
        }
      });

      dialog.setNegativeButtonOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
      });

      dialog.show();
    }
  }

  /**
   * Works like SignOutClickListener but shows the delete-account message and calls delete on the
   * positive button.
   */
  private final class DeleteAccountClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      final PopUpDialog dialog = new PopUpDialog(getContext());
      dialog.setTitle(R.string.app_name);
      dialog.setMessage(R.string.msg_delete_account);
      dialog.setPositiveButtonOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          delete();
          dialog.dismiss();
        }
      });

      dialog.setNegativeButtonOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
      });

      dialog.show();
    }
  }
}
