package com.tormelia.fieldrunners2.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tormelia.fieldrunners2.Fieldrunners2Activity;
import com.tormelia.game.GameActivity;

/**
 * Receives the push service's intents. Opening a push notification brings up the game, as a scheduled
 * notification does; everything else is logged.
 */
public class IntentReceiver extends BroadcastReceiver {
	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent launch = new Intent(context, Fieldrunners2Activity.class);
			launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launch);
		} else {
			Log.i(GameActivity.LOG_TAG, "Push intent: " + intent.getAction());
		}
	}
}
