// Stand-in for the Chartboost ads SDK, which is not in the sources: it shows no ad. An interstitial that
// showInterstitial "shows" stays open until the next onBackPressed closes it, as the SDK's back handling does.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {
	private static final String TAG = "Chartboost";
	private static Chartboost _shared;

	private boolean _interstitialShowing = false;

	public static synchronized Chartboost sharedChartboost() {
		if (_shared == null) {
			_shared = new Chartboost();
		}
		return _shared;
	}

	public void onCreate(Activity activity, String appId, String appSignature, Object delegate) {
		Log.i(TAG, "onCreate " + appId);
	}

	public void startSession() {
		Log.i(TAG, "startSession");
	}

	public void onStart(Activity activity) {
		Log.i(TAG, "onStart");
	}

	public void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	public void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
	}

	public synchronized void showInterstitial() {
		Log.i(TAG, "showInterstitial");
		_interstitialShowing = true;
	}

	/** Closes a showing interstitial and consumes the back press; otherwise leaves it to the app. */
	public synchronized boolean onBackPressed() {
		if (_interstitialShowing) {
			Log.i(TAG, "closeInterstitial");
			_interstitialShowing = false;
			return true;
		}
		return false;
	}
}
