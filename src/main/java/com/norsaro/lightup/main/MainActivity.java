/*
 * Hosts the main screen: a left drawer menu, an action bar and a bottom menu that all route
 * selections into onMenuSelected, which swaps the content fragment tagged by menu name. A fresh
 * start fetches the current user while a loading dialog shows; a restart restores the user and the
 * Authorization header from saved state instead. While resumed it listens for notification-badge
 * broadcasts and refreshes the user once a minute. Back and menu keys go to the fragment found
 * through the current menu.
 */
package com.norsaro.lightup.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppActivity;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.database.service.UserService;
import com.norsaro.lightup.google.GoogleHelper;
import com.norsaro.lightup.google.gcm.GcmHelper;
import com.norsaro.lightup.main.actionbar.ActionBarLayout;
import com.norsaro.lightup.main.actionbar.ActionBarTabMenu;
import com.norsaro.lightup.main.bottomMenu.BottomMenuLayout;
import com.norsaro.lightup.main.menu.LeftMenuFragment;
import com.norsaro.lightup.main.menu.MenuFactory;
import com.norsaro.lightup.main.menu.alliance.AllianceFragment;
import com.norsaro.lightup.main.sign.MeRequest;
import com.norsaro.lightup.main.sign.authenticator.AccountAuthenticatorHelper;
import com.norsaro.lightup.model.Authentication;
import com.norsaro.lightup.model.Email;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.net.volley.Header;
import com.norsaro.lightup.util.ActivityUtil;
import com.norsaro.lightup.util.Logger;
import com.norsaro.lightup.view.ProgressDialogFragment;

public class MainActivity extends AppActivity
	implements MenuFactory.OnMenuSelectedListener, LeftMenuFragment.OnMenuUpdateListener  {
	/**
	 * Computed once from the app intent factory so the receiver filter in onResume matches the
	 * action the badge broadcasts use.
	 */
	private static final String ACTION_UPDATE_NOTIFICATION_BADGE =
			AppIntentFactory.get(AppIntentFactory.Keys.UPDATE_NOTIFICATION_BADGE).getAction();
	private static final int REQUEST_NOTIFICATION = 1000;
	/**
	 * 1000 ms times 60, so one minute between user refreshes.
	 */
	private static final int PERIOD_USER_UPDATE = 1000 * 60;
	private DrawerLayout mDrawerLayout;
	private LeftMenuFragment mLeftMenuFragment;
	private BroadcastReceiver mUpdateNotificationBadgeReceiver;
	/**
	 * Holds the latest user under "user"; written to saved state as "bundle" and read back in
	 * onCreate.
	 */
	private Bundle mBundle;
	private ProgressDialogFragment mProgressDialogFragment;
	private MenuFactory.Menu mMenu;
	private Runnable mUserUpdater;
	/**
	 * Handler and runnable form a self-reposting loop; both are created in initPeriodicUserUpdate,
	 * which must run before onResume uses them.
	 */
	private android.os.Handler mUserUpdateHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if(savedInstanceState == null) {
			GoogleHelper.checkPlayServices(this);
		}
		// Drawer Menu
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		initDrawerLayout(mDrawerLayout);
		// Loading Dialog
		mProgressDialogFragment = new ProgressDialogFragment();
		// Stays up until the first user request answers or, on restore, until saved state is
		// applied.
		mProgressDialogFragment.show(getSupportFragmentManager(), "show");
		// Drawer Left Menu
		mLeftMenuFragment = (LeftMenuFragment) getSupportFragmentManager().findFragmentById(R.id.leftMenuFragment);
		mLeftMenuFragment.setOnMenuSelectedListener(this);
		// ActionBar
		ActionBarLayout actionBarLayout = getActionBarLayout();
		actionBarLayout.setOnIconClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDrawerLayout(mDrawerLayout);
			}
		});
		actionBarLayout.setOnTabClickListeners(createAllActionBarTabListeners());
		// Bottom Layout
		BottomMenuLayout bottomMenuLayout = getBottomMenuLayout();
		bottomMenuLayout.setOnMenuSelectedListener(this);
		bottomMenuLayout.updateNotification();
		// Receivers
		mUpdateNotificationBadgeReceiver = new UpdateNotificationBadgeReceiver();
		// Init values
		if(savedInstanceState == null) {
			mBundle = new Bundle();
			// Both callbacks dismiss the dialog and show the main menu, so a failed request still
			// leaves a usable screen, only without a user.
			MeRequest.request(new MeRequest.MeResponseListener() {
				@Override
				public void onSuccess(User user, Email email) {
					mBundle.putParcelable("user", user);
					mLeftMenuFragment.updateUser(user);
					dismissProgressDialogFragment();
					mLeftMenuFragment.setMainMenu(MenuFactory.main());
				}

				@Override
				public void onError(VolleyError error) {
					dismissProgressDialogFragment();
					mLeftMenuFragment.setMainMenu(MenuFactory.main());
				}
			});
		} else {
			// Reads the keys written in onSaveInstanceState; the header is rebuilt from the saved
			// token and secret key so later requests carry credentials again.
			mBundle = savedInstanceState.getParcelable("bundle");
			User user = mBundle.getParcelable("user");
			mLeftMenuFragment.updateUser(user);
			getBottomMenuLayout().updateNotification();
			String token = savedInstanceState.getString("token");
			String secretKey = savedInstanceState.getString("secretKey");
			GcmHelper.init(getActivity());
			Header.put("Authorization", new Authentication.Builder(token, secretKey).build().getAuthentication());
			dismissProgressDialogFragment();
			mLeftMenuFragment.setMainMenu(MenuFactory.main());
		}

		// Only builds the loop; it starts in onResume.
		initPeriodicUserUpdate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registration is paired with the unregister in onPause, and the refresh loop likewise
		// starts and stops with resume and pause.
		registerReceiver(mUpdateNotificationBadgeReceiver, new IntentFilter(ACTION_UPDATE_NOTIFICATION_BADGE));
		startPeriodicUserUpdate();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mUpdateNotificationBadgeReceiver);
		stopPeriodicUserUpdate();
	}

	private void initPeriodicUserUpdate() {
		mUserUpdateHandler = new android.os.Handler();
		mUserUpdater = new Runnable() {
			@Override
			public void run() {
				// User Update
				requestUser();
				// Reposting after each request repeats the refresh every minute until
				// removeCallbacks runs in onPause.
				mUserUpdateHandler.postDelayed(mUserUpdater, PERIOD_USER_UPDATE);
			}
		};
	}

	public void requestUser() {
		MeRequest.request(new MeRequest.MeResponseListener() {
			@Override
			public void onSuccess(User user, Email email) {
				// Guards against a missing bundle before storing the refreshed user.
				if(mBundle == null) {
					mBundle = new Bundle();
				}
				mBundle.putParcelable("user", user);
				mLeftMenuFragment.periodicUserUpdate(user);
			}

			@Override
			public void onError(VolleyError error) {
			}
		});
	}

	public void dismissProgressDialogFragment() {
		if(mProgressDialogFragment != null) {
			mProgressDialogFragment.dismiss();
		}
	}

	private void startPeriodicUserUpdate() {
		// The first refresh runs one period after resume, not immediately.
		mUserUpdateHandler.postDelayed(mUserUpdater, PERIOD_USER_UPDATE);
	}

	private void stopPeriodicUserUpdate() {
		mUserUpdateHandler.removeCallbacks(mUserUpdater);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			// Forwarded to the fragment for the current menu before normal key handling.
			getCurrentChild().onMenuKeyDown();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Drawer Menu가 열려 있다면 닫는다. 아니면, 백키 예외처리
	 */
	@Override
	public void onBackPressed() {
		// An open drawer consumes the back press; only when it was already closed does the current
		// fragment decide.
		if(!closeDrawerLayout()) onCurrentBackPressed();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Authentication
		AccountAuthenticatorHelper helper = AccountAuthenticatorHelper.createInstance(getActivity());
		// Keys here must match those read in the restore branch of onCreate.
		outState.putParcelable("bundle", mBundle);
		outState.putString("token", helper.getAuthToken());
		outState.putString("secretKey", helper.getSecretKey());
	}

	/**
	 * 서버 점검 메시지
	 */
	public class ServerMaintenanceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 로그인 화면으로 이동
			getActivity().startActivity(AppIntentFactory.get(AppIntentFactory.Keys.SIGN));
			getActivity().finish();
		}
	}

	public class UpdateNotificationBadgeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			getBottomMenuLayout().updateNotification();
			// Besides the badge, the user is refetched so the left menu reflects the change.
			requestUser();
		}
	}

	@Override
	public void onUpdate(User user) {
		mLeftMenuFragment.updateUser(user);
	}

	/**
	 * 현재 Fragment의 백키 처리 결과에 따라 앱을 종료하거나 메인 메뉴로 돌아간다.
	 */
	private void onCurrentBackPressed() {
		// EXIT_ACTIVITY leaves the app screen, EXIT_FRAGMENT returns to the main menu, and any
		// other result does nothing.
		switch (getCurrentChild().onBackPressed()) {
		// Back Event
			case EXIT_ACTIVITY: onBackExit(); break;
			case EXIT_FRAGMENT: mLeftMenuFragment.setMainMenu(MenuFactory.main()); break;
		}
	}

	/**
	 * @param drawerLayout
	 * @return DrawerLayout이 열려 있지 않는 경우 open(true)
	 */
	private boolean openDrawerLayout(DrawerLayout drawerLayout) {
		boolean result = false;
		if(!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
			drawerLayout.openDrawer(Gravity.LEFT);
			result = true;
		}
		return result;
	}

	/**
	 * @return DrawerLayout을 닫은 경우 close(true)
	 */
	private boolean closeDrawerLayout() {
		boolean result = false;
		if(mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			mDrawerLayout.closeDrawer(Gravity.LEFT);
			result = true;
		}
		return result;
	}

	/**
	 * 왼쪽으로 드로어 레이아웃 기능 설정
	 * @param drawerLayout
	 */
	private void initDrawerLayout(DrawerLayout drawerLayout) {
		// ActionBarDrawerToggle ties together the the proper interactions
		// between the sliding drawer and the action bar app icon
		ActionBarDrawerToggle drawerToggle = new DrawerToggle(this, drawerLayout,
				R.drawable.ic_logo, R.string.drawer_open, R.string.drawer_close);
		drawerLayout.setDrawerListener(drawerToggle);
		// Only the left drawer is used; the right one is locked closed.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
		drawerLayout.setFocusableInTouchMode(false);
	}

	private final class DrawerToggle extends ActionBarDrawerToggle {

		public DrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
			super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			if(getCurrentChild() != null) {
				// Hides the keyboard so it does not stay over the opened drawer.
				ActivityUtil.hideKeyboard(getCurrentChild().getActivity());
			}
			supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			super.onDrawerSlide(drawerView, slideOffset);
		}
	}

	/**
	 * 현재 메뉴를 설정하고 화면의 Fragment를 교체한다.
	 * @param menu BottomLayout 메뉴
	 * @param bundle 데이터 값
	 */
	private void pushFragments(MenuFactory.Menu menu, Bundle bundle) {
		// Stores the selected menu, not the redirected one; getCurrentChild maps it back to the
		// same tag.
		setMenu(menu);
		MenuFactory.Menu aMenu = menu;
		String tab = bundle.getString("alliance");
		// Any "alliance" tab redirects to the alliances fragment, e.g. SUPPORTING carries
		// ALLIANCE_FOLLOWING and shows alliances on that page.
		if(tab != null) {
			aMenu = MenuFactory.Menu.ALLIANCES;
		}
		// ActionBar
		OnMainSelectedListener listener = (OnMainSelectedListener)MenuFactory.create(aMenu.name());
		listener.onActionBarChanged(aMenu, findViewById(R.id.actionBarLayout, ActionBarLayout.class));
		// Fragments
		Fragment fragment = MenuFactory.create(aMenu.name());
		// The tag is the menu name, which getCurrentChild uses to find this fragment again.
		ActivityUtil.pushFragment(getSupportFragmentManager(), fragment, R.id.contentLayout, aMenu.name(), bundle);
		// Set alliance tab page
		if(fragment instanceof AllianceFragment) {
			((AllianceFragment) fragment).setCurrentPage(tab);
		}
	}

	/**
	 * 왼쪽 메뉴 선택시 ActionBar TabMenu와 화면에 나타나는 Fragment를 새롭게 생성하여 Fragment를 교채한다.
	 * @param menu 왼쪽 메뉴
	 */
	@Override
	public void onMenuSelected(MenuFactory.Menu menu) {
		closeDrawerLayout();
		// Fragment menus are handled here; other menus go to onStartActivityMenu.
		if(MenuFactory.isMenu(menu)) {
			// Setting
			int actionBarHeight = (int) getResources().getDimension(R.dimen.action_bar_height);
			if(menu == MenuFactory.Menu.THE_WORLD) {
				// The world screen gets no top margin and sets its own drawer background.
				actionBarHeight = 0;
				mDrawerLayout.setBackgroundResource(R.drawable.the_world_korea);
			}
			getActionBarLayout().setTabVisibility(menu, null);
			getBottomMenuLayout().setBottomMenuSelected(menu);
			mLeftMenuFragment.setLeftMenuSelected(menu);
			try {
				// Logged-In User를 추가해주고 Fragment에 전달된다. (Following, Followers 포함)
				UserService userService = new UserService();
				Bundle bundle = new Bundle();
				bundle.putBoolean("me", true);
				// The locally stored logged-in user is passed with "me" set to true.
				bundle.putParcelable("user", userService.get());
				if(menu == MenuFactory.Menu.SUPPORTING) {
					bundle.putString("alliance", ActionBarTabMenu.ALLIANCE_FOLLOWING.name());
				} else if(menu == MenuFactory.Menu.SUPPORTERS) {
					bundle.putString("alliance", ActionBarTabMenu.ALLIANCE_FOLLOWERS.name());
				}
				// Fragment Starting
				setContentLayoutParams(actionBarHeight);
				pushFragments(menu, bundle);
			} catch (Exception e) { Logger.e(e, e.toString()); }
		} else {
			onStartActivityMenu(menu);
		}
	}

	private void onStartActivityMenu(MenuFactory.Menu menu) {
		// Only the notification menu starts an activity; other menus are ignored.
		if(menu == MenuFactory.Menu.NOTIFICATION) {
			// Posting runs the launch after the current call, which has already closed the drawer,
			// returns.
			new android.os.Handler().post(new Runnable() {
				@Override
				public void run() {
					startActivityForResult(AppIntentFactory.get(AppIntentFactory.Keys.NOTIFICATION_LIST), REQUEST_NOTIFICATION);
				}
			});
		}
	}

	private void setContentLayoutParams(int actionBarHeight) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Top margin equals the action bar height, or 0 for the world screen.
		params.setMargins(0, actionBarHeight, 0, 0);
		findViewById(R.id.contentLayout).setLayoutParams(params);
	}

	public MenuFactory.Menu getMenu() {
		return mMenu;
	}

	public void setMenu(MenuFactory.Menu menu) {
		this.mMenu = menu;
	}

	@Override
	protected AppFragment getCurrentChild() {
		MenuFactory.Menu menu = getMenu();
		// Where the menu's following and followers, that's belong to alliance fragment.
		if(menu == MenuFactory.Menu.SUPPORTING || menu == MenuFactory.Menu.SUPPORTERS) {
			menu = MenuFactory.Menu.ALLIANCES;
		}
		return (AppFragment)getSupportFragmentManager().findFragmentByTag(menu.name());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// New intents are passed to the fragment for the current menu.
		getCurrentChild().onNewIntent(intent);
	}
}
