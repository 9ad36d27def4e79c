/*
 * Lets callers trigger an interstitial ad through the game activity.
 */
package com.tormelia.jni;

import com.tormelia.game.GameActivity;

public class JNIAdManager {
	public void ShowInterstitial() {
		// Display a chartboost ad
		GameActivity.getInstance().chartboostShowInterstitial();
	}

}
