/*
 * Base activity for the app's screens. It fixes the window setup (action bar overlay, hidden
 * keyboard, portrait), gives each start and finish a fade transition and rewrites in-app links. It
 * listens for two broadcasts: a server-maintenance notice, received only while resumed, and a
 * close-activity request, received from creation to destruction. Dismissing the maintenance dialog
 * sends the close broadcast, which sends MainActivity back to sign-in and finishes each other open
 * activity except SignActivity. It also offers the server version check, the two-press exit and
 * shared HTTP error dialogs and toasts.
 */
package com.norsaro.lightup.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.volley.VolleyError;
import com.norsaro.lightup.R;
import com.norsaro.lightup.main.MainActivity;
import com.norsaro.lightup.main.actionbar.ActionBarLayout;
import com.norsaro.lightup.main.actionbar.ActionBarTab;
import com.norsaro.lightup.main.bottomMenu.BottomMenuLayout;
import com.norsaro.lightup.main.dialog.PopUpDialog;
import com.norsaro.lightup.main.menu.Item;
import com.norsaro.lightup.main.sign.SignActivity;
import com.norsaro.lightup.model.Version;
import com.norsaro.lightup.net.HTTP_ErrorCode;
import com.norsaro.lightup.net.ResponseDataManager;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.ToastSingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class AppActivity extends ActionBarActivity implements AppConstant {

	/**
	 * Actions are read from the factory's own intents, so the filters registered here match
	 * exactly what the factory broadcasts.
	 */
	private static final String ACTION_SERVER_MAINTENANCE = AppIntentFactory.get(AppIntentFactory.Keys.SERVER_MAINTENANCE).getAction();
	private static final String ACTION_CLOSE_ACTIVITY = AppIntentFactory.get(AppIntentFactory.Keys.CLOSE_ACTIVITY).getAction();
	/**
	 * Set by a first back press and cleared by a runnable 2000 ms later; a second press while it
	 * is set exits.
	 */
	private boolean isExit;
	private BroadcastReceiver mServerMaintenanceReceiver;
	private BroadcastReceiver mCloseActivityReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, which is why this runs
		// ahead of super.onCreate and the subclass's setContentView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			requestFeatureActionBarHoneyComb();
		} else {
			requestFeatureActionBar();
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Hook for subclasses, called after window setup but before super.onCreate.
		onActivity();
		super.onCreate(savedInstanceState);
		mServerMaintenanceReceiver = new ServerMaintenanceReceiver();
		// The close receiver is a second ServerMaintenanceReceiver instance; its onReceive handles
		// both actions, and only the close filter is registered for it here.
		mCloseActivityReceiver = new ServerMaintenanceReceiver();
		registerReceiver(mCloseActivityReceiver, new IntentFilter(ACTION_CLOSE_ACTIVITY));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister in onPause, so only the foreground activity shows the
		// maintenance dialog; the same receiver instance is reused, so its once-only flag persists
		// across resumes.
		registerReceiver(mServerMaintenanceReceiver, new IntentFilter(ACTION_SERVER_MAINTENANCE));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mServerMaintenanceReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mCloseActivityReceiver);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void requestFeatureActionBarHoneyComb() {
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	private void requestFeatureActionBar() {
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
	}

	/**
	 * In-app links: a VIEW intent whose URI scheme and host equal DEFAULT_URI's is swapped for the
	 * internal intent the factory maps it to; if the factory returns null, the original intent is
	 * started unchanged.
	 */
	@Override
	public void startActivity(Intent intent) {
		if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
			Uri uri = intent.getData();
			if (uri != null && TextUtils.equals(uri.getScheme(), DEFAULT_URI.getScheme()) && TextUtils.equals(uri.getHost(), DEFAULT_URI.getHost())) {

				Intent internalIntent = AppIntentFactory.getFromExternal(uri);
				if (internalIntent != null) {
					intent = internalIntent;
				}
			}
		}
		super.startActivity(intent);
		overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the hardware menu key by returning true without calling super; other keys get
		// the default handling.
		return keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the fragment tagged "fragment", if one is attached.
		AppFragment fragment = getCurrentChild();
		if (fragment != null) {
			getCurrentChild().onActivityResult(requestCode, resultCode, data);

		}
	}

	protected AppFragment getCurrentChild() {
		return (AppFragment) getSupportFragmentManager().findFragmentByTag("fragment");
	}

	public AppFragment showFragmentProgressBar() {
		AppFragment fragment = getCurrentChild();
		if (fragment != null) {
			// Hands the fragment's progressLayout frame to its onViewProgressbar; returns the
			// fragment, or null when none is attached.
			fragment.onViewProgressbar((ViewGroup) fragment.findViewById(R.id.progressLayout, FrameLayout.class));
		}
		return fragment;
	}

	/**
	 * Fetches the server's minimum version as JSON and compares it with the installed one. A
	 * failed request reports valid with a null minimum, so the app still starts when the server
	 * can't be reached.
	 */
	protected void requestVersionCheck(final VersionCheckCallbacks callback) {
		final Version version = App.getVersion(getPackageName());

		RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.MIN_VERSION), new ResponseAdapter<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Version min = ResponseDataManager.dataToObject(response, Version.class);
				if (isInvalidVersion(version, min)) {
					callback.onVersionInvalid(version, min);
				} else {
					callback.onVersionValid(version, min);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				callback.onVersionValid(version, null);
			}
		});
	}

	/**
	 * Invalid only when both versions are known, their types match ignoring case and the client
	 * compares lower; e.g. a minimum of type "ios" never blocks an "android" client, whatever the
	 * numbers.
	 */
	private boolean isInvalidVersion(Version client, Version min) {
		return client != null && min != null && client.getType().equalsIgnoreCase(min.getType()) && client.compareTo(min) < 0;
	}

	protected void showDialogInvalidVersion() {
		PopUpDialog dialog = new PopUpDialog(getActivity());
		dialog.setTitle(R.string.app_name);
		dialog.setMessage(R.string.error_invalid_version);
		// However the dialog is closed, the store page opens and this activity finishes, so an
		// outdated client cannot continue.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(MARKET_URI);
				startActivity(intent);
				finish();
			}
		});
		dialog.show();
	}

	protected void onActivity() {
	}

	protected void onBackExit() {
		ToastSingleton.show(R.string.exit);
		// Each press posts its own reset 2000 ms out, and the toast shows on every press. Trace: a
		// press at 0 ms sets isExit; a press at 1500 ms finds it set, cancels the toast, launches
		// the home screen, moves the task back, finishes and ends the process. A press at 2500 ms
		// finds it cleared and starts over.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				isExit = false;
			}
		}, 2000);
		if (isExit) {
			ToastSingleton.cancel();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			moveTaskToBack(true);
			finish();
			System.exit(0);
		} else {
			isExit = true;
		}
	}

	protected void onBackExitIntro() {
		ToastSingleton.show(R.string.exit);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				isExit = false;
			}
		}, 2000);
		// Same two-press rule as onBackExit, but it only finishes and ends the process, without
		// launching the home screen.
		if (isExit) {
			ToastSingleton.cancel();
			finish();
			System.exit(0);
		} else {
			isExit = true;
		}
	}

	/**
	 * Typed lookup: Class.cast throws ClassCastException when the view has another type and passes
	 * null through when the id is not found.
	 */
	public <V extends View> V findViewById(int id, Class<V> clz) {
		return clz.cast(findViewById(id));
	}

	public ActionBarLayout getActionBarLayout() {
		return (ActionBarLayout) findViewById(R.id.actionBarLayout);
	}

	public BottomMenuLayout getBottomMenuLayout() {
		return findViewById(R.id.bottomMenuLayout, BottomMenuLayout.class);
	}

	public void startFragment(Bundle bundle) {
	}

	public Activity getActivity() {
		return this;
	}

	/**
	 * One listener per ActionBarTab value, keyed by that tab.
	 */
	protected Map<ActionBarTab, Item.OnItemClickListener> createAllActionBarTabListeners() {
		Map<ActionBarTab, Item.OnItemClickListener> actionBarTabListeners = new HashMap<ActionBarTab, Item.OnItemClickListener>();
		for (ActionBarTab tab : ActionBarTab.values()) {
			actionBarTabListeners.put(tab, new ActionBarTabClickListener(tab));
		}
		return actionBarTabListeners;
	}

	public static void showDialogHttpError(Context context, HTTP_ErrorCode statusCode) {
		PopUpDialog dialog = new PopUpDialog(context);
		dialog.setTitle(R.string.app_name);
		dialog.setMessage(statusCode.getErrorMsgRes());
		dialog.show();
	}

	public static void showToastHttpError(HTTP_ErrorCode statusCode) {
		ToastSingleton.show(statusCode.getErrorMsgRes());
	}

	/**
	 * Shows a toast only when the code counts as a network error; other codes stay silent.
	 */
	public static void showToastHttpNetworkErrorOnly(HTTP_ErrorCode statusCode) {
		if (HTTP_ErrorCode.isNetworkError(statusCode)) {
			showToastHttpError(statusCode);
		}
	}

	public class ActionBarTabClickListener implements Item.OnItemClickListener {

		private ActionBarTab mTab;

		public ActionBarTabClickListener(ActionBarTab tab) {
			mTab = tab;
		}

		@Override
		public void onItemClick(View v, int position, long id) {
			// Finds the fragment whose tag is the tab's menu name and hands it the click.
			AppFragment fragment = (AppFragment) getSupportFragmentManager().findFragmentByTag(mTab.getMenu().name());
			fragment.onActionBarTabClick(v, position, id);
		}

		public ActionBarTab getTab() {
			return mTab;
		}
	}

	public class ServerMaintenanceReceiver extends BroadcastReceiver {

		private boolean isReceivedAlready = false;

		@Override
		public void onReceive(Context context, Intent intent) {
			// The maintenance dialog shows at most once per receiver instance, and only for a
			// non-blank message; a blank or missing message leaves the flag unset, so a later
			// broadcast can still show it.
			if (intent.getAction().equals(ACTION_SERVER_MAINTENANCE) && !isReceivedAlready) {
				String message = intent.getStringExtra("server_maintenance_message");
				if (message != null && message.trim().length() > 0) {
					PopUpDialog dialog = new PopUpDialog(getActivity());
					dialog.setTitle(R.string.app_name);
					dialog.setMessage(message);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							// Closing the dialog broadcasts the close action, which each open
							// activity's close receiver handles.
							getActivity().sendBroadcast(AppIntentFactory.get(AppIntentFactory.Keys.CLOSE_ACTIVITY));
						}
					});
					dialog.show();
					isReceivedAlready = true;
				}
			} else if (intent.getAction().equals(ACTION_CLOSE_ACTIVITY)) {
				// MainActivity starts sign-in with CLEAR_TOP, and each activity except
				// SignActivity then finishes itself.
				if (getActivity() instanceof MainActivity) {
					getActivity().startActivity(AppIntentFactory.get(AppIntentFactory.Keys.SIGN, Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
				if (!(getActivity() instanceof SignActivity)) {
					getActivity().finish();
				}
			}
		}
	}

	/**
	 * Result of requestVersionCheck; min is null in onVersionValid when the server request failed.
	 */
	public interface VersionCheckCallbacks {
		public void onVersionValid(Version client, Version min);

		public void onVersionInvalid(Version client, Version min);
	}
}
