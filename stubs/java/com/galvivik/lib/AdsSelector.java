package com.galvivik.lib;

// Stand-in for the maker's ad selector: no ad network, nothing is loaded or shown. The only
// "ad" is a rewarded video that is always ready and rewards at once when shown.

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

public class AdsSelector {

	public static final String PREF_LAST_AD_SHOWN_TIME = "pref_last_ad_shown_time";

	public interface OnInitCompleteListener {
		void onInitCompleteListener();
	}

	public interface InterstitialListener {
		void onAdClose();
		void onAdLeftApplication();
	}

	public interface RewardedListener {
		void onRewardUser();
		void onCloseVideoRewarded();
		void onRewardedNotReady();
	}

	private static AdsSelector instance;

	private InterstitialListener interstitialListener;
	private RewardedListener rewardedListener;
	private boolean rewardedReady;

	public static synchronized AdsSelector getInstance() {
		if (instance == null) {
			instance = new AdsSelector();
		}
		return instance;
	}

	public void initAdmob(Activity activity, String removeAdsPrefKey, String bannerId, OnInitCompleteListener listener) {
		listener.onInitCompleteListener();
	}

	public void showBanner(Activity activity) {
	}

	public void resumeBanner(Activity activity) {
	}

	public void destroyBanner(Activity activity) {
	}

	public void setInterstitial(Activity activity, int seconds, String adId, InterstitialListener listener) {
		interstitialListener = listener;
	}

	/** No interstitial: returns false so the caller goes straight on. */
	public boolean showInterstitial(int seconds, Activity activity) {
		return false;
	}

	public void setRewardedVideo(Activity activity, RewardedListener listener, String adId) {
		rewardedListener = listener;
		rewardedReady = true;
	}

	public boolean isRewardedReady() {
		return rewardedReady;
	}

	public void showRewarded(Activity activity, int type, boolean flag) {
		if (rewardedReady) {
			rewardedReady = false;
			rewardedListener.onRewardUser();
			rewardedListener.onCloseVideoRewarded();
		} else {
			rewardedListener.onRewardedNotReady();
		}
	}

	public void setLastAdShownTime(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong(PREF_LAST_AD_SHOWN_TIME, System.currentTimeMillis()).apply();
	}
}
