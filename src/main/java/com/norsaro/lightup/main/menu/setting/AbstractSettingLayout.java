/*
 * Base class for the settings sections. Each subclass is a layout that is given a User, a
 * menu-update listener and the hosting Fragment from outside through the SettingGroup methods.
 * Subclasses read the user with getUser, and putUser also writes it to local storage. The default
 * onActivityResult and onNewIntent do nothing, so a subclass overrides only the hooks it needs.
 */
package com.norsaro.lightup.main.menu.setting;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;

import com.norsaro.lightup.app.AppLayout;
import com.norsaro.lightup.database.service.UserService;
import com.norsaro.lightup.main.menu.LeftMenuFragment;
import com.norsaro.lightup.model.User;

public abstract class AbstractSettingLayout extends AppLayout implements SettingGroup {

  /**
   * Request codes that subclasses pass to startActivityForResult. The last two are compared
   * against result codes instead. Every value is distinct, so a single comparison identifies where
   * a result came from.
   */
  public static final int REQUEST_EMAIL = 10000;
  public static final int REQUEST_PICTURE = 10001;
  public static final int REQUEST_KEYWORDS = 10002;
  public static final int REQUEST_MISSION_STATEMENT = 10003;
  public static final int REQUEST_BASE_LOCATION = 10004;
  public static final int REQUEST_LANGUAGE = 10005;
  public static final int RESULT_READING_LANGUAGE = 10006;
  public static final int RESULT_WRITING_LANGUAGE = 10007;
  
  private User mUser;
  private LeftMenuFragment.OnMenuUpdateListener mOnMenuUpdateListener;
  private Fragment mFragment;

  protected AbstractSettingLayout(Context context) {
    super(context);
  }

  protected AbstractSettingLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  protected AbstractSettingLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  protected User getUser() {
    return mUser;
  }

  protected void setUser(User user) {
    mUser = user;
  }

  /**
   * Updates the in-memory user first, then persists the same object through a new UserService.
   */
  protected void putUser(User user) {
    setUser(user);
    UserService service = new UserService();
    service.save(user);
  }

  @Override
  public void update(User user) {
    setUser(user);
  }

  public LeftMenuFragment.OnMenuUpdateListener getOnMenuUpdateListener() {
    return mOnMenuUpdateListener;
  }

  @Override
  public void setOnMenuUpdateListener(LeftMenuFragment.OnMenuUpdateListener l) {
    mOnMenuUpdateListener = l;
  }

  public Fragment getFragment() {
    return mFragment;
  }

  @Override
  public void setFragment(Fragment fragment) {
    mFragment = fragment;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // do nothing
  }

  public void onNewIntent(Intent intent) {
    // do nothing
  }
}
