package com.tormelia.fieldrunners2;

import com.tormelia.jni.JNIFactory;
import com.tormelia.jni.JNIGoogleFactory;

import java.io.File;

/**
 * The game's activity: the Google Play factory, and backup of the files the engine saves.
 */
public class Fieldrunners2Activity extends BaseFieldrunners2Activity {

	/**
	 * Starts the engine, which calls back into the factory for everything else it needs.
	 */
	@Override
	protected JNIFactory createFactory(boolean hasGLES2) {
		JNIFactory factory = new JNIGoogleFactory(hasGLES2);
		factory.startup();
		return factory;
	}

	/**
	 * The backup agent backs up the files directly in the files folder.
	 */
	@Override
	public boolean isFileBackedUp(File file) {
		return getFilesDir().equals(file.getParentFile());
	}
}
