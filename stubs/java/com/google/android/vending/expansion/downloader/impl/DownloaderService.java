// Stand-in for the expansion-file downloader service, which is not in the sources: no store server can be
// reached here, so a started service logs that, with the receiver its subclass names, and stops.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class DownloaderService extends Service {
	/** The app's public licensing key. */
	public abstract String h();
	/** The salt for the license policy. */
	public abstract byte[] i();
	/** The class name of the alarm receiver that restarts the service. */
	public abstract String j();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("DownloaderService", "No store server to download from; receiver " + j());
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
