/*
 * Splash screen that starts crash reporting, logs the package's hash key, sends an "Intro"
 * analytics hit and asks the server for the minimum supported version. A valid version, or a
 * failed check, leads after a 100 ms delay either to the tutorial or to the account authentication
 * loader. An invalid one shows the update dialog, and back presses use the base class's two-press
 * exit.
 */
package com.norsaro.lightup;

import android.os.Bundle;
import android.os.Handler;

import com.norsaro.lightup.app.AppActivity;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.database.service.TutorialService;
import com.norsaro.lightup.google.analytics.AnalyticsTracker;
import com.norsaro.lightup.main.sign.authenticator.AccountAuthenticatorLoaderCallbacks;
import com.norsaro.lightup.model.Version;
import com.norsaro.lightup.util.FacebookHashKey;
import com.crashlytics.android.Crashlytics;

public class IntroActivity extends AppActivity {

	private static final int LOADER_AUTH = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);

		setContentView(R.layout.activity_intro);
		FacebookHashKey.print(getPackageName());

		AnalyticsTracker.sendAppTracker("Intro");
		requestVersionCheck(createCallbacks());

	}

	private VersionCheckCallbacks createCallbacks() {
		return new VersionCheckCallbacks() {

			@Override
			public void onVersionValid(Version client, Version min) {
				// The runnable goes to this thread's looper 100 ms later; the tutorial branch
				// finishes this screen, while the loader branch leaves what happens next to the
				// auth callbacks.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						TutorialService service = new TutorialService();
						if (service.isShowTutorial()) {
							startActivity(AppIntentFactory.get(AppIntentFactory.Keys.TUTORIAL));
							finish();
						} else {
							getSupportLoaderManager().initLoader(LOADER_AUTH, null, new AccountAuthenticatorLoaderCallbacks(getActivity()));
						}
					}
				}, 100);
			}

			@Override
			public void onVersionInvalid(Version client, Version min) {
				showDialogInvalidVersion();
			}
		};
	}

	@Override
	public void onBackPressed() {
		onBackExitIntro();
	}
}
