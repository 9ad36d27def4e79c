// Stand-in for Urban Airship's push SDK configuration, which is not in the sources (see com.urbanairship.UAirship).
package com.urbanairship;

import android.content.Context;

public class AirshipConfigOptions {
	public static AirshipConfigOptions loadDefaultOptions(Context context) {
		return new AirshipConfigOptions();
	}
}
