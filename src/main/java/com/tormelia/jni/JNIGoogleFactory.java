/*
 * Factory that lazily creates and caches one capabilities object, one store and one file manager,
 * returning the cached instance on later calls. The file manager is initialized right after
 * creation, so its asset map is filled before first use.
 */
package com.tormelia.jni;

import com.tormelia.game.GameActivity;

public class JNIGoogleFactory extends JNIFactory {
	public JNIGoogleFactory(boolean supportsGL2) {
		super(supportsGL2);
		createCapabilities(supportsGL2);
	}
	
	@Override
	public JNICapabilities createCapabilities(boolean supportsGL2) {
		if (_capabilities == null) {
			_capabilities = new JNIGoogleCapabilities(supportsGL2);
		}
		return _capabilities;
	}
	@Override
	public JNIStore createStore() {
		if (_store == null) {
			_store = new JNIGoogleStore(GameActivity.getInstance());
		}
		return _store;
	}
	@Override
	public JNIFileManager createFileManager() {
		if (_fileManager == null) {
			_fileManager = new JNIGoogleFileManager(GameActivity.getInstance().getAssets());
			_fileManager.init();
		}
		return _fileManager;
	}

}
