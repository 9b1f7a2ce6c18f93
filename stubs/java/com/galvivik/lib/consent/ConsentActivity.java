package com.galvivik.lib.consent;

// Stand-in for the maker's ad-consent form: nothing is asked, the activity answers RESULT_OK
// and finishes at once.

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ConsentActivity extends Activity {

	public static final int REQUEST_CODE_CONSENT = 4242;

	private static final Set<String> EU_COUNTRIES = new HashSet<>(Arrays.asList(
			"AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
			"LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE"));

	public static void showConsentActivity(Activity activity, int appName, int icon, boolean fromSettings, boolean flag) {
		activity.startActivityForResult(new Intent(activity, ConsentActivity.class), REQUEST_CODE_CONSENT);
	}

	/** Whether the device's country, from its locale, is one of the EU's. */
	public static boolean isEu(Context context) {
		return EU_COUNTRIES.contains(context.getResources().getConfiguration().locale.getCountry());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK);
		finish();
	}
}
