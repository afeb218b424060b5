/*
 * Shows the user's mission statement in a settings row and opens the setting pop-up activity to
 * edit it. A click sends the STATEMENT menu name and the user id with REQUEST_MISSION_STATEMENT.
 * update shows the statement held by the user, and onActivityResult shows the string returned
 * under "data".
 */
package com.norsaro.lightup.main.menu.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.view.SettingTextLayout;

public class SettingMissionStatementLayout extends AbstractSettingLayout {
  public SettingMissionStatementLayout(Context context) {
    super(context);
  }

  @Override
  public int resource() {
    return R.layout.setting_mission_statement;
  }

  @Override
  public void onViewCreated() {
    SettingTextLayout layout = findViewById(R.id.textLayout, SettingTextLayout.class);
    // The row starts empty until update supplies the user's statement.
    layout.setText(R.string.empty);
    layout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle extras = new Bundle();
        extras.putString("setting", SettingPopupMenu.STATEMENT.name());
        extras.putLong("user_id", getUser().getId());

        getFragment().startActivityForResult(
            AppIntentFactory.get(AppIntentFactory.Keys.SETTING_POP_UP, extras),
            REQUEST_MISSION_STATEMENT);
      }
    });
  }

  @Override
  public void update(User user) {
    super.update(user);

    SettingTextLayout layout = findViewById(R.id.textLayout, SettingTextLayout.class);
    layout.setText(user.getStatement());
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode != REQUEST_MISSION_STATEMENT) {
      return;
    }

    // A result without data or extras leaves the row's text unchanged.
    if (data == null || data.getExtras() == null) {
      return;
    }

    // Only the row's text changes here; the User object keeps its earlier statement.
    String statement = data.getExtras().getString("data");
    final SettingTextLayout layout = findViewById(R.id.textLayout, SettingTextLayout.class);
    layout.setText(statement);
  }
}
