// Stand-in for Urban Airship's push manager: no push server is reached, so nothing arrives; each call is
// logged.
package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.util.Log;

public class PushManager {
	private static final PushManager _shared = new PushManager();

	public static PushManager shared() {
		return _shared;
	}

	/** Sets the receiver that push intents are sent to. */
	public void setIntentReceiver(Class<? extends BroadcastReceiver> receiver) {
		Log.i("UrbanAirship", "intent receiver " + receiver.getName());
	}

	/** Enables push. */
	public static void enablePush() {
		Log.i("UrbanAirship", "push enabled");
	}
}
