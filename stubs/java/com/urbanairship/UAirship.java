// Stand-in for Urban Airship's push SDK entry point: the push service is not in the sources and no push
// server is reached; taking off only logs.
package com.urbanairship;

import android.app.Application;
import android.util.Log;

public class UAirship {
	public static void takeOff(Application application, AirshipConfigOptions options) {
		Log.i("UrbanAirship", "takeOff " + application.getPackageName());
	}
}
