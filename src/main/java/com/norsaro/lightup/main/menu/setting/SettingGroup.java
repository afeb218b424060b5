/*
 * Contract shared by the settings sections: receive the user, the menu-update listener and the
 * host fragment, and handle results of activities they started.
 */
package com.norsaro.lightup.main.menu.setting;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.norsaro.lightup.main.menu.LeftMenuFragment;
import com.norsaro.lightup.model.User;

public interface SettingGroup {

  void update(User user);
  void setOnMenuUpdateListener(LeftMenuFragment.OnMenuUpdateListener onMenuUpdateListener);
  void setFragment(Fragment fragment);
  void onActivityResult(int requestCode, int resultCode, Intent data);
}
