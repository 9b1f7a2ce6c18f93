/*
 * Splash screen that waits for two things: the game data load and a 1.5-second minimum display.
 * Each one sets its flag and calls startApp, so only the second to finish passes the check and
 * opens the consent screen. When that screen returns, whatever its result, the menu is started and
 * the splash closes.
 */
package com.galvivik.football;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ProgressBar;

import com.galvivik.football.interfaces.LoadGameListener;
import com.galvivik.football.utils.Game;
import com.galvivik.lib.consent.ConsentActivity;
import com.galvivik.scratch.football.quiz.R;

public class SplashActivity extends Activity {

	private ProgressBar progressBar;
	/**
	 * Completion flags for the timer and the loader; both must be true before startApp proceeds.
	 */
	private boolean timeFinish, loadFinish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_lib);

		timeFinish = false;
		loadFinish = false;

		progressBar = findViewById(R.id.progressBarSplash);
		// Progress values come from the loader's running per-sublevel counter, so the bar fills as
		// sublevels are read.
		progressBar.setMax(240);
		progressBar.setProgress(0);

		Game.getInstance().loadGame(getApplicationContext(), new LoadGameListener() {
			@Override
			public void onProgress(int progres) {
				progressBar.setProgress(progres);
			}

			@Override
			public void onGameLoaded(Integer gameEntity) {
				loadFinish = true;
				startApp();
			}
		});

		startCountDown();
	}

	private void startCountDown() {
		// Interval equals the total duration, so onTick has no work to do and only onFinish
		// matters.
		new CountDownTimer(1500, 1500) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				timeFinish = true;
				startApp();
			}
		}.start();
	}

	private void startApp() {
		if (loadFinish && timeFinish) {
			ConsentActivity.showConsentActivity(SplashActivity.this, R.string.app_name, R.mipmap.ic_launcher, false, false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// requestCode, resultCode and data are ignored; any returning activity leads to the menu.
		startActivity(new Intent(this, MenuActivity.class));
		finish();

	}

}
