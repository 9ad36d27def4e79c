// Stand-in for the expansion-file downloader library's client marshaller, which is not in the sources:
// it starts the given download service, which has no store server to reach here (see DownloaderService).
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class DownloaderClientMarshaller {
	public static void startDownloadServiceIfRequired(Context context, Intent intent, Class<?> serviceClass)
			throws PackageManager.NameNotFoundException {
		context.startService(new Intent(context, serviceClass));
	}
}
