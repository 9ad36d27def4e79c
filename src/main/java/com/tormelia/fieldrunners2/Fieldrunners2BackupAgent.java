package com.tormelia.fieldrunners2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Backs up the files that the engine saves directly in the files folder, where relative names resolve
 * (see Fieldrunners2Activity.isFileBackedUp).
 */
public class Fieldrunners2BackupAgent extends GameBackupAgent {

	@Override
	protected String[] getBackedUpFileNames() {
		List<String> names = new ArrayList<String>();
		File[] files = getFilesDir().listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					names.add(file.getName());
				}
			}
		}
		return names.toArray(new String[0]);
	}

	@Override
	protected String getBackupKey() {
		return "files";
	}
}
