package com.galvivik.lib;

// Stand-in for the maker's library entry point: no analytics, ads, cookie banner or rate
// prompt; the store, share and web links are plain ACTION_VIEW / ACTION_SEND intents.

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

public class GalvivikLib {

	private static Context appContext;

	public static void initializeGalvivikLib(Context context, String trackingId, String font) {
		// Analytics start: only the application context is kept, nothing is sent.
		appContext = context.getApplicationContext();
	}

	/** This is the store build: coin shop, leaderboard and remove-ads entries are shown. */
	public static boolean isAmazonOn() {
		return false;
	}

	/** No home ad: the caller starts the game at once. */
	public static boolean showHomeAd(Fragment fragment) {
		return false;
	}

	/** The quit screen: closes the activity, so Back on the menu quits. */
	public static void showQuitApps(Activity activity) {
		activity.finish();
	}

	public static void showCookiesView(Activity activity) {
	}

	public static void tryToShowRate(Activity activity, String appName, int icon) {
	}

	public static void setImageMoreApps(View view, final Activity activity) {
		view.setOnClickListener(v -> launchMoreApps(activity));
	}

	public static void showRate(Activity activity, String appName, int icon) {
		view(activity, "market://details?id=" + activity.getPackageName());
	}

	public static void launchMoreApps(Activity activity) {
		view(activity, "market://search?q=" + activity.getPackageName());
	}

	public static void showFacebookPage(Activity activity, boolean fromMenu) {
		view(activity, "https://www.facebook.com/");
	}

	public static void share(Activity activity, String title, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, title));
	}

	private static void view(Activity activity, String uri) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		} catch (ActivityNotFoundException ignored) {
		}
	}
}
