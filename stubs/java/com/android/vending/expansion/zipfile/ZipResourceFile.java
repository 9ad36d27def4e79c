// Replacement for the expansion-file zip library's resource file, which is not in the sources: the
// entries of one or more zip files by name, a later file's entry replacing an earlier one's.
package com.android.vending.expansion.zipfile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
	public static final class ZipEntryRO {
		public final String mFileName;
		public final long mUncompressedLength;
		final ZipFile mZipFile;
		final ZipEntry mEntry;

		ZipEntryRO(ZipFile zipFile, ZipEntry entry) {
			mZipFile = zipFile;
			mEntry = entry;
			mFileName = entry.getName();
			mUncompressedLength = entry.getSize();
		}
	}

	private final Map<String, ZipEntryRO> _entries = new LinkedHashMap<String, ZipEntryRO>();

	void addPatchFile(File file) throws IOException {
		ZipFile zipFile = new ZipFile(file);
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			if (!entry.isDirectory()) {
				_entries.put(entry.getName(), new ZipEntryRO(zipFile, entry));
			}
		}
	}

	public ZipEntryRO[] getAllEntries() {
		return _entries.values().toArray(new ZipEntryRO[0]);
	}

	/** Returns null when there is no entry of that name. */
	public InputStream getInputStream(String name) throws IOException {
		ZipEntryRO entry = _entries.get(name);
		return entry == null ? null : entry.mZipFile.getInputStream(entry.mEntry);
	}
}
