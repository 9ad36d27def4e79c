// Stand-in for the Crittercism crash-report SDK, which is not in the sources: it reports nothing and logs
// each call.
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class Crittercism {
	private static final String TAG = "Crittercism";

	public static void init(Context context, String appId, JSONObject config) {
		Log.i(TAG, "init " + appId + " " + config);
	}

	public static void setUsername(String username) {
		Log.i(TAG, "setUsername " + username);
	}
}
