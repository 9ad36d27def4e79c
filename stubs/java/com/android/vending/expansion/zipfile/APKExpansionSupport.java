// Replacement for the expansion-file zip library, which is not in the sources: it finds the app's
// expansion files in the OBB folder and opens them with java.util.zip (see ZipResourceFile).
package com.android.vending.expansion.zipfile;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {
	/**
	 * Opens main.<mainVersion>.<package>.obb and, when patchVersion is above 0, the patch file over it.
	 * Returns null when neither file is there, or when the device has no OBB folder.
	 */
	public static ZipResourceFile getAPKExpansionZipFile(Context context, int mainVersion, int patchVersion)
			throws IOException {
		if (context.getObbDir() == null) {
			return null;
		}
		ZipResourceFile zipFile = null;
		String[] kinds = { "main", "patch" };
		int[] versions = { mainVersion, patchVersion };
		for (int i = 0; i < kinds.length; i++) {
			File file = new File(context.getObbDir(),
					kinds[i] + "." + versions[i] + "." + context.getPackageName() + ".obb");
			if (versions[i] > 0 && file.isFile()) {
				if (zipFile == null) {
					zipFile = new ZipResourceFile();
				}
				zipFile.addPatchFile(file);
			}
		}
		return zipFile;
	}
}
