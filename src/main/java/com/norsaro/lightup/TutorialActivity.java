package com.norsaro.lightup;

import android.os.Bundle;
import android.view.View;

import com.norsaro.lightup.app.AppActivity;
import com.norsaro.lightup.database.service.TutorialService;
import com.norsaro.lightup.main.sign.authenticator.AccountAuthenticatorLoaderCallbacks;

/**
 * The app tutorial, shown on the first launch only; then on to the account check as the intro does.
 */
public class TutorialActivity extends AppActivity {

	private static final int LOADER_AUTH = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);

		new TutorialService().setShowTutorial(false);

		findViewById(R.id.startButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSupportLoaderManager().initLoader(LOADER_AUTH, null, new AccountAuthenticatorLoaderCallbacks(getActivity()));
			}
		});
	}

	@Override
	public void onBackPressed() {
		onBackExitIntro();
	}
}
