/*
 * File manager that adds the entries of an APK expansion zip to the packed asset map and serves
 * PACK reads from that zip. If the zip is not obtained, no PACK entries exist, and lookups fall
 * back to APK assets or local files.
 */
package com.tormelia.jni;

import android.content.res.AssetManager;
import android.util.Log;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.tormelia.game.GameActivity;

import java.io.IOException;
import java.io.InputStream;

public class JNIGoogleFileManager extends JNIFileManager {
	private ZipResourceFile _obbFile;
	
	public JNIGoogleFileManager(AssetManager assets) {
		super(assets);
	}
	
	@Override
	protected void processPackFiles() {
		try {
			_obbFile = APKExpansionSupport.getAPKExpansionZipFile(GameActivity.getInstance(), 13, -1);
		} catch (IOException ioex) {
			Log.e(GameActivity.LOG_TAG, "Error opening OBB file: " + ioex);
		}
		
		// Each zip entry is recorded under its file name, with its uncompressed length as the
		// asset size.
		if (_obbFile != null) {
			for (ZipResourceFile.ZipEntryRO entry : _obbFile.getAllEntries()) {
				AssetInfo info = new AssetInfo();
				info.name = entry.mFileName;
				info.location = AssetLocation.PACK;
				info.size = entry.mUncompressedLength;
				_packedAssets.put(info.name, info);
			}
		}
	}
	
	@Override
	protected InputStream getStreamFromPack(String name) throws IOException {
		return _obbFile.getInputStream(name);
	}
}
