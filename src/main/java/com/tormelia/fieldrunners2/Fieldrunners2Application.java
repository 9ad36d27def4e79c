/*
 * Sets up push messaging when the application process starts: it loads the default Airship
 * configuration, takes off, routes push intents to IntentReceiver and then enables push.
 */
package com.tormelia.fieldrunners2;

import android.app.Application;

import com.tormelia.fieldrunners2.push.IntentReceiver;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

public class Fieldrunners2Application extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AirshipConfigOptions config = AirshipConfigOptions.loadDefaultOptions(this);
        // takeOff must run before PushManager is used, so it comes first.
        UAirship.takeOff(this, config);

        // Set the notification service to use our Intent Receiver
        PushManager.shared().setIntentReceiver(IntentReceiver.class);
        
        // Enable push
        PushManager.enablePush();
    }
}
