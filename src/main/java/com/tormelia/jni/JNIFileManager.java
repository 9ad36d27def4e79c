/*
 * Resolves game file names to writable files under the app files directory or to read-only assets,
 * and opens handles on them. init fills _packedAssets with subclass pack entries first and then
 * the APK's root assets, so an APK asset with the same name replaces the pack entry; it then
 * checks update.txt to wipe the cache once. open, getFileSize and doesFileExist prefer a real file
 * from getWritableFile and fall back to the asset map. getAssetInputStream picks the pack or APK
 * source from each entry's location.
 */
package com.tormelia.jni;

import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.tormelia.game.GameActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JNIFileManager {
	public enum FilePermissions {
		NONE  (0x0000),
		READ  (0x0001),
		WRITE (0x0002),
		APPEND(0x0004);
		
		private int value;
		FilePermissions(int value) { this.value = value; }

		/**
		 * Adds each flag whose bit is set in value; for example 0x0003 gives {READ, WRITE}. NONE
		 * is never added because 0 & value is always 0.
		 */
		public static EnumSet<FilePermissions> fromValue(int value) {
			EnumSet<FilePermissions> retVal = EnumSet.noneOf(FilePermissions.class);
			for (FilePermissions permission : FilePermissions.values()) {
				if ((permission.getValue() & value) != 0) {
					retVal.add(permission);
				}
			}
			
			return retVal;
		}
		
		public int getValue() { return value; }
	}
	
	// Version written to update.txt
	private final static int UPDATE_VERSION = 1;
	
	/**
	 * Legacy external-storage location. getWritableFile moves relative files from here into
	 * internal storage on first access.
	 */
	protected final static String _oldWritePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
		"/Fieldrunners2/";
	
	// Assets to ignore when processing APK files
	// Only list assets in the root of the assets folder
	private final static List<String> IGNORED_ASSETS = Arrays.asList(
		"armeabi", "armeabi-v7a", "images", "sounds", "databases", "kioskmode", "webkit");
	
	// Where the asset is stored
	protected enum AssetLocation {
		PACK,
		APK,
	};
	
	/**
	 * Entry in _packedAssets. size stays -1 when the asset could not be opened or read.
	 */
	protected class AssetInfo {
		public String name;
		public AssetLocation location;
		public long size;
	};
	
	// Asset manager for the APK
	private AssetManager _assets = null;
	
	// Holds information on assets packed into the APK or other external packs
	protected Map<String, AssetInfo> _packedAssets = new HashMap<String, AssetInfo>();
	
	public JNIFileManager(AssetManager assets) {
		_assets = assets;
	}

	/**
	 * Order matters: pack entries go in first so root APK assets of the same name overwrite them,
	 * and the update check runs last.
	 */
	public void init() {
		processPackFiles();
		processAPKFiles();
		processUpdateVersion();
	}
	
	protected void processPackFiles() {
		// Do nothing in the standard case
	}
	
	/**
	 * Only the assets root is listed. Names in IGNORED_ASSETS are skipped, and every other root
	 * name is added, keeping size -1 if it cannot be opened.
	 */
	protected void processAPKFiles() {
		// Grab the file list
		String[] apkFiles = null;
		try {
			apkFiles = _assets.list("");
		} catch(IOException ioex) {
			Log.e(GameActivity.LOG_TAG, "Error while parsing APK files: " + ioex);
		}
		// Shared scratch buffer. Each size is found by counting the bytes read up to the end of
		// the stream.
		byte[] buffer = new byte[1024];
		if (apkFiles != null) {
			for (String apkFile : apkFiles) {
				if (!IGNORED_ASSETS.contains(apkFile)) {
					AssetInfo info = new AssetInfo();
					info.name = apkFile;
					info.location = AssetLocation.APK; 
					info.size = -1;
					// Find the size
					try (InputStream in = _assets.open(info.name)) {
						long totalBytes = 0;
						int bytesRead = -1;
						while ((bytesRead = in.read(buffer)) != -1) {
							totalBytes += bytesRead;
						}
						info.size = totalBytes;
					} catch (IOException ioex) {
						Log.e(GameActivity.LOG_TAG, "Error while parsing APK files: " + ioex);
					}
					_packedAssets.put(info.name, info);
				}
			}
		}
	}
	
	/**
	 * Gives 0 when update.txt is missing, cannot be opened or read, or holds no number.
	 */
	private int getCurrentUpdateVersion() {
		int updateVersion = 0;
		File updateFile = new File(GameActivity.getInstance().getFilesDir(), "update.txt");
		if (updateFile.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(updateFile));
				
				String strVer = reader.readLine();
				reader.close();
				
				// An empty file yields a null line, and parseInt then throws
				// NumberFormatException, which is caught and leaves the result at 0.
				updateVersion = Integer.parseInt(strVer);
				
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} catch (NumberFormatException e) {
			}
		}
		return updateVersion;
	}
	
	/**
	 * Overwrites update.txt with UPDATE_VERSION. Failures are ignored, so the next start would
	 * read 0 again and repeat the cache wipe.
	 */
	private void setCurrentUpdateVersion() {
		File updateFile = new File(GameActivity.getInstance().getFilesDir(), "update.txt");
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(updateFile));
			writer.write(String.valueOf(UPDATE_VERSION));
			writer.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}
	
	private void processUpdateVersion() {
		int currentUpdateVersion = getCurrentUpdateVersion();
		
		// Case 0 falls through into default, so a missing or unreadable version wipes the cache
		// and then records version 1. Any other unknown value only rewrites the file, and 1 does
		// nothing.
		switch (currentUpdateVersion) {
		case 0:
			// Delete the cache directory
			deleteDir(GameActivity.getInstance().getCacheDir());
		default:
			setCurrentUpdateVersion();
			break;
		case 1:
			break;
		}
	}
	
	/**
	 * Names not in the map are tried directly as APK assets. On IOException the error is logged
	 * and null is returned, so callers must check for null.
	 */
	public InputStream getAssetInputStream(String filename) {
		String name = filename;
		AssetLocation location = AssetLocation.APK;
		InputStream stream = null;
		
		AssetInfo info = _packedAssets.get(filename);
		if (info != null) {
			name = info.name;
			location = info.location;
		}
		
		try {
			switch (location) {
			case PACK:
				stream = getStreamFromPack(name);
				break;
			case APK:
				stream = _assets.open(name, AssetManager.ACCESS_RANDOM);
				break;
			}
		} catch(IOException ioex) {
			Log.e(GameActivity.LOG_TAG, "Error opening asset stream: " + ioex);
		}
		
		return stream;
	}
	
	protected InputStream getStreamFromPack(String name) throws IOException {
		return null;
	}
	
	public void releaseAssetInputStream(JNIFileHandle fileHandle) {
		// No-op
	}
	
	public boolean isObfuscated(String filename) {
		return _packedAssets.containsKey(filename);
	}
	
	/**
	 * Absolute paths are used as given, and relative ones resolve under the files directory. A
	 * relative file missing there but present under _oldWritePath is copied in, and the old copy
	 * is deleted only when the copy succeeds.
	 */
	public static File getWritableFile(String path) {
		File internalFile;
		if(path.startsWith("/")) {
			internalFile = new File(path);
		} else {
			internalFile = new File(GameActivity.getInstance().getFilesDir(), path);
			if (!internalFile.exists()) {
				File oldVersionFile = new File(_oldWritePath + path);
				if(oldVersionFile.exists()) {
					if (JNISDCardFileHandle.copyFile(oldVersionFile, internalFile)) {
						oldVersionFile.delete();
					}
				}
			}
		}
		return internalFile;
	}
	
	/**
	 * Returns 0 on success, and -1 when the file is absent or could not be deleted.
	 */
	public int deleteFile(String inFilename) {
		File file = getWritableFile(inFilename);
		if(file.exists() && file.delete()) {
			return 0;
		} else {
			return -1;
		}
	}
	
	public int deleteFolder(String inFolderName) {
		File dir = getWritableFile(inFolderName);
		if (deleteDir(dir)) {
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * Depth-first: children are removed before the directory itself. The first failure stops the
	 * walk and returns false, leaving the remaining entries in place.
	 */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}	
	
	public boolean renameFile(String inFilename, String newFilename) {
		File oldFile = getWritableFile(inFilename);
		File newFile = getWritableFile(newFilename);
		
		return oldFile.renameTo(newFile);
	}
	
	/**
	 * True for either a writable file or any known asset name, so a packed entry with no local
	 * file still counts.
	 */
	public boolean doesFileExist(String inFilename, boolean inbOverrideMap) {		
		File file = getWritableFile(inFilename);
		return file.exists() || _packedAssets.containsKey(inFilename); 
	}
	
	/**
	 * Returns the name unchanged when no writable file exists, for example for an asset name.
	 */
	public String getFilePath(String inFilename) {
		File file = getWritableFile(inFilename);
		return file.exists()? file.getAbsolutePath() : inFilename;
	}
	
	/**
	 * A writable file's length wins. Otherwise the recorded asset size is used, which may be -1,
	 * and unknown names give 0.
	 */
	public long getFileSize(String inFilename) {
		File file = getWritableFile(inFilename);
		return	file.exists() ? file.length() :
				_packedAssets.containsKey(inFilename) ? _packedAssets.get(inFilename).size : 0;
	}
	
	/**
	 * Post-processed images live in the cache directory, which processUpdateVersion wipes when no
	 * update version is stored.
	 */
	private File getPostProcessedImageFolder() {
		return GameActivity.getInstance().getCacheDir(); 
	}
	
	public boolean createInternalFolder(String inDirectoryName) {
		final File folder = new File(getPostProcessedImageFolder(), inDirectoryName);
		// mkdirs returns false when the folder already exists as well as on failure.
		return folder.mkdirs();
	}
	
	public String getPostProcessedImageFolderPath(String inDirectoryName) {
		return (new File(getPostProcessedImageFolder(), inDirectoryName)).getAbsolutePath();
	}
	
	public String getPostProcessedImageFolderFilePath(String inFilename, String inSubFolderName) {
		return getPostProcessedImageFolderPath(inSubFolderName) + "/" + inFilename;
	}
	
	/**
	 * Returns null when the cache directory is missing or is not a directory.
	 */
	public String[] getPostProcessedImageSubfolderNames() {
		final File folder = getPostProcessedImageFolder();
		
		if (folder.exists() && folder.isDirectory()) {
			return folder.list();
		} else {
			return null;
		}
	}
	
	// Open a file with the given path with the given permissions set
	// This represents a somewhat simplified version of the C function fopen.
	public JNIFileHandle open(String inFilePath, int inFilePermissions) {
		// Write or append wins over read, so 0x0003 opens a writable handle. Read-only opens
		// prefer a real file, then a packed asset, and return null if neither exists. Any handle
		// is opened before it is returned.
		EnumSet<FilePermissions> permissions = FilePermissions.fromValue(inFilePermissions);
		JNIFileHandle retVal = null;
		if (permissions.contains(FilePermissions.WRITE) || permissions.contains(FilePermissions.APPEND)) {
			File file = getWritableFile(inFilePath);
			boolean append = permissions.contains(FilePermissions.APPEND);
			retVal = new JNISDCardFileHandle(file, true, append);
		} else if (permissions.contains(FilePermissions.READ)) {
			File file = getWritableFile(inFilePath);
			if (file.exists()) {
				retVal = new JNISDCardFileHandle(file, false, false);
			} else if (_packedAssets.containsKey(inFilePath)) {
				retVal = new JNIPackedFileHandle(this, inFilePath);
				retVal.setFilename(inFilePath);
			}
		}
		
		if (retVal != null) {
			retVal.open();
		}
		return retVal;
	}
}
