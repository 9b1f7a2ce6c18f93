/*
 * Lets the player earn coins by watching a rewarded video through AdsSelector, with this activity
 * registered as the listener for its callbacks. The balance lives in default shared preferences
 * under Constants.PREF_COINS. onRewardUser adds COINS_VIDEO to it, refreshes the label and
 * congratulates. A video is set up in onCreate and set up again each time one closes.
 */
package com.galvivik.football.shop;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.galvivik.football.dialog.CongratsDialog;
import com.galvivik.football.utils.Constants;
import com.galvivik.football.utils.Utils;
import com.galvivik.lib.AdsSelector;
import com.galvivik.scratch.football.quiz.R;

/**
 * Where the player gets more coins: a rewarded video gives 10, as in GameActivity. No payment.
 */
public class ShopActivity extends FragmentActivity implements AdsSelector.RewardedListener {

	private static final int COINS_VIDEO = 10;
	private TextView txtCoins;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		txtCoins = findViewById(R.id.txt_coins);
		Utils.setCoins(txtCoins, this);
		// Setting the video up here, before any press, gives the button a video to show; the
		// activity is passed both as the context and as the listener.
		AdsSelector.getInstance().setRewardedVideo(this, this, getString(R.string.admob_rewarded_id));

		findViewById(R.id.btnWatchVideo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdsSelector.getInstance().showRewarded(ShopActivity.this, 0, true);
			}
		});
	}

	@Override
	public void onRewardUser() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// A stored 20 becomes 30, and a missing key counts as 0. apply updates the in-memory
		// preferences at once, so the label refresh below already reads the new sum.
		prefs.edit().putInt(Constants.PREF_COINS, prefs.getInt(Constants.PREF_COINS, 0) + COINS_VIDEO).apply();
		Utils.setCoins(txtCoins, this);
		CongratsDialog.showDialog(this, "+" + COINS_VIDEO + " " + getString(R.string.coins), null);
	}

	@Override
	public void onCloseVideoRewarded() {
		AdsSelector.getInstance().setRewardedVideo(this, this, getString(R.string.admob_rewarded_id));
	}

	@Override
	public void onRewardedNotReady() {
		Toast.makeText(this, "Video not ready", Toast.LENGTH_LONG).show();
	}
}
