// Stand-in for Urban Airship's push manager under the obfuscated names the application calls: no push
// server is reached, so nothing arrives; each call is logged.
package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.util.Log;

public class c {
	private static final c _shared = new c();

	public static c b() {
		return _shared;
	}

	/** Sets the receiver that push intents are sent to. */
	public void a(Class<? extends BroadcastReceiver> receiver) {
		Log.i("UrbanAirship", "intent receiver " + receiver.getName());
	}

	/** Enables push. */
	public static void e() {
		Log.i("UrbanAirship", "push enabled");
	}
}
