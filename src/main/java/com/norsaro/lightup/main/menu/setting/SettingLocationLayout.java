/*
 * Shows the user's base location in a settings row and opens the setting pop-up activity to change
 * it. onViewCreated wires the row's click handler and caches its text view, so update must run
 * after it. A click sends the LOCATION menu name, the user id and any current location with
 * REQUEST_BASE_LOCATION. onActivityResult reads the chosen BaseLocation from the "data" extra,
 * shows its name and stores it on the user.
 */
package com.norsaro.lightup.main.menu.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.model.BaseLocation;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.view.SettingTextLayout;

public class SettingLocationLayout extends AbstractSettingLayout {
  /**
   * Text view inside the row; set in onViewCreated and written by update.
   */
  private TextView mTextView;

  public SettingLocationLayout(Context context) {
    super(context);
  }

  @Override
  public int resource() {
    return R.layout.setting_location;
  }

  @Override
  public void onViewCreated() {
    SettingTextLayout textLayout = findViewById(R.id.textLayout, SettingTextLayout.class);
    textLayout.setText(R.string.empty);
    textLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle extras = new Bundle();
        // The pop-up picks which setting to edit from this enum constant's name.
        extras.putString("setting", SettingPopupMenu.LOCATION.name());
        extras.putLong("user_id", getUser().getId());
        // The current location is sent only when one exists, so otherwise the pop-up gets no
        // "base_location" key.
        if (getUser().getBaseLocation() != null) {
          extras.putParcelable("base_location", getUser().getBaseLocation());
        }

        getFragment().startActivityForResult(
            AppIntentFactory.get(AppIntentFactory.Keys.SETTING_POP_UP, extras),
            REQUEST_BASE_LOCATION);
      }
    });

    mTextView = textLayout.getTextView();
  }

  @Override
  public void update(User user) {
    super.update(user);

    // With no location the row shows a prompt string instead of a name.
    if (user.getBaseLocation() == null) {
      mTextView.setText(R.string.setting_city_and_country);
    } else {
      mTextView.setText(user.getBaseLocation().getName());
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results for other requests also arrive here, so only REQUEST_BASE_LOCATION is handled.
    if (requestCode != REQUEST_BASE_LOCATION) {
      return;
    }

    if (data == null || data.getExtras() == null) {
      return;
    }

    BaseLocation location = data.getExtras().getParcelable("data");
    SettingTextLayout textLayout = findViewById(R.id.textLayout, SettingTextLayout.class);
    textLayout.setText(location.getName());

    getUser().setBaseLocation(location);
  }
}
