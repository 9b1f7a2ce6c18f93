/*
 * The main menu host: it places MenuFragment in content_frame, starts banner ads and seeds the
 * coin balance on first run. Back presses show the quit prompt when the menu fragment is on screen
 * and otherwise go back to the menu through Utils.setMenuFragment. Each onResume stores the
 * current time as the last launch and triggers the cookies view and the rate prompt from the
 * shared library; onDestroy releases the banner.
 */
package com.galvivik.football;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galvivik.football.fragments.MenuFragment;
import com.galvivik.football.utils.Constants;
import com.galvivik.football.utils.Utils;
import com.galvivik.lib.AdsSelector;
import com.galvivik.lib.GalvivikLib;
import com.galvivik.scratch.football.quiz.R;

public class MenuActivity extends FragmentActivity {

	public static final int RC_HOW_TO_PLAY = 10002;
	private static final String NEW_GAME_FRAGMENT = "NewGameFragment";
	public static final int RC_MAIN_ACTIVITY = 10001;
	public static final String MENU_FRAGMENT = "MenuFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		
		// The fragment is added only on a fresh start; after recreation the fragment manager
		// restores the existing one, so adding it again would stack a second menu.
		if (savedInstanceState == null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			fragmentTransaction.add(R.id.content_frame, new MenuFragment(), MENU_FRAGMENT);
			fragmentTransaction.addToBackStack(MENU_FRAGMENT);
			fragmentTransaction.commit();
		}

		// The banner is shown only from the completion callback, so showBanner never runs before
		// the ad library has finished initialising.
		AdsSelector.getInstance().initAdmob(this, Constants.PREF_REMOVE_ADS, getString(R.string.admob_banner_id), new AdsSelector.OnInitCompleteListener() {
			@Override
			public void onInitCompleteListener() {
				AdsSelector.getInstance().showBanner(MenuActivity.this);
			}
		});

		ifItsFirstLunch();
	}

	/**
	 * Determines if it's first time app is opening and sets coin value to 20
	 */
	private void ifItsFirstLunch() {
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// -10 is returned only when the key is absent, so the 20-coin grant happens once; a stored
		// balance of 0 or any other value is left untouched.
		if(sharedPreferences.getInt(Constants.PREF_COINS, -10) == -10) {
			sharedPreferences.edit().putInt(Constants.PREF_COINS, 20).apply();
		}
	}

	@Override
	public void onBackPressed() {
		Fragment menuFragment = getSupportFragmentManager().findFragmentByTag(MENU_FRAGMENT);
		// isVisible() separates the menu being on screen from it merely existing under another
		// fragment; only the former leads to the quit prompt.
		if (menuFragment != null && menuFragment.isVisible()) {
			GalvivikLib.showQuitApps(this);
		} else {
			Utils.setMenuFragment(getSupportFragmentManager());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdsSelector.getInstance().resumeBanner(this);
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Overwritten on every resume, not just on first launch, so the stored value is always the
		// most recent time the menu came to the foreground.
		sharedPreferences.edit().putLong(Constants.PREF_TIME_LAST_LAUNCH, System.currentTimeMillis()).apply();
		GalvivikLib.showCookiesView(MenuActivity.this);
		GalvivikLib.tryToShowRate(this, getString(R.string.app_name), R.mipmap.ic_launcher);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AdsSelector.getInstance().destroyBanner(this);
	}

}
