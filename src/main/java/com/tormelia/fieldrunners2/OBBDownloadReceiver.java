/*
 * On any broadcast, asks the expansion-file downloader library to start OBBDownloadService if a
 * download is still required.
 */
package com.tormelia.fieldrunners2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.tormelia.fieldrunners2.obb.OBBDownloadService;

public class OBBDownloadReceiver extends BroadcastReceiver {
	 @Override
	 public void onReceive(Context context, Intent intent) {
		try {
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, OBBDownloadService.class);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	 }
}
