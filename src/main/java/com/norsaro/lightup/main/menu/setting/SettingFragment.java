/*
 * Settings screen that requires its activity to provide the menu-update listener, builds a
 * SettingViewGroup of nine sections and loads the current user through a loader. While loading, a
 * progress dialog is shown and the section container stays invisible. When the loader finishes,
 * the user is passed to the group's update, the dialog closes and the container appears. Activity
 * results and new intents received by the fragment are handed on to the group.
 */
package com.norsaro.lightup.main.menu.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.loader.LoaderBuilder;
import com.norsaro.lightup.main.OnMainSelectedListener;
import com.norsaro.lightup.main.actionbar.ActionBarLayout;
import com.norsaro.lightup.main.menu.LeftMenuFragment;
import com.norsaro.lightup.main.menu.MenuFactory;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.view.ProgressDialogFragment;

public class SettingFragment extends AppFragment<User> implements OnMainSelectedListener {

  private LeftMenuFragment.OnMenuUpdateListener mOnMenuUpdateListener;
  private SettingViewGroup mViewGroup;
  private ProgressDialogFragment mProgressDialogFragment;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    try {
      // Fails at attach time with a message naming the missing interface, rather than on first use
      // of the listener.
      mOnMenuUpdateListener = (LeftMenuFragment.OnMenuUpdateListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement " +
                                   LeftMenuFragment.OnMenuUpdateListener.class.getSimpleName());
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, R.layout.fragment_settings);

    mProgressDialogFragment = new ProgressDialogFragment();
    mProgressDialogFragment.show(getChildFragmentManager(), "dialog");

    LinearLayout layout = findViewById(R.id.container, LinearLayout.class);
    // INVISIBLE rather than GONE, so the container keeps its space until the user data arrives.
    layout.setVisibility(View.INVISIBLE);
    mViewGroup = new SettingViewGroup(getActivity());
    mViewGroup.add(new SettingUserPhotoLayout(getActivity()));
    mViewGroup.add(new SettingProfileLayout(getActivity()));
    mViewGroup.add(new SettingMissionStatementLayout(getActivity()));
    mViewGroup.add(new SettingAccountLayout(getActivity()));
    mViewGroup.add(new SettingLocationLayout(getActivity()));
    mViewGroup.add(new SettingNotificationLayout(getActivity()));
    mViewGroup.add(new SettingLanguageLayout(getActivity()));
    mViewGroup.add(new SettingLinkedLayout(getActivity()));
    mViewGroup.add(new SettingLogoutLayout(getActivity()));

    // Appends each section view in the order getViews returns them.
    for (View v : mViewGroup.getViews()) {
      layout.addView(v);
    }

    // Loader callbacks come back to this fragment: onLoaderCreate builds the request and
    // onLoaderFinished receives the User.
    getLoaderManager().initLoader(loaderId(), null, this);

    return view;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    if (mOnMenuUpdateListener != null) {
      mViewGroup.setOnMenuUpdateListener(mOnMenuUpdateListener);
    }

    // Sections start pop-ups through this fragment's startActivityForResult. Their results
    // therefore arrive in onActivityResult below, which forwards them to the group.
    mViewGroup.setFragment(this);
  }

  @Override
  public void onLoaderFinished(Loader<User> loader, User data) {
    // A null user skips the update, but the dialog is still dismissed and the container shown, so
    // the sections appear without user data.
    if (data != null) {
      mViewGroup.update(data);
    }
    mProgressDialogFragment.dismiss();
    findViewById(R.id.container).setVisibility(View.VISIBLE);
  }

  @Override
  public Loader<User> onLoaderCreate(int i, Bundle bundle) {
    // GET on the current-user URL, parsed into a User.
    return new LoaderBuilder<>(getActivity(), User.class).setMethod(Request.Method.GET)
        .setURL(URLFactory.toString(URLFactory.URL.ME)).buildLoader();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public BackPressed onBackPressed() {
    // Back leaves this fragment.
    return BackPressed.EXIT_FRAGMENT;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    mViewGroup.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onActionBarChanged(MenuFactory.Menu menu, ActionBarLayout actionBarLayout) {
    actionBarLayout.setTitle(menu.getTitleRes());
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    mViewGroup.onNewIntent(intent);
  }
}
