/*
 * Abstract holder for the helper objects native code works with. Subclasses supply the
 * capabilities and store; the engine and other helpers are created on the first create call and
 * returned unchanged afterwards. Native methods report surface lifecycle and low memory.
 * signalMemoryManagerDone records the memory manager's leak count for later queries.
 */
package com.tormelia.jni;

import android.util.Log;

import com.tormelia.game.GameActivity;

public abstract class JNIFactory {

	public static native boolean isDistribution();
	public static native boolean isSubmission();

	protected static JNIFactory _instance;
	
	protected JNICapabilities _capabilities;
	protected JNIEngine _engine;
	protected JNIFileManager _fileManager;
	protected JNIFontLoader _fontLoader;
	protected JNIAdManager _adManager;
	protected JNIAnalyticsManager _analyticsManager;
	protected JNIStore _store;
	protected JNITwitter _twitter;
	
	public boolean	_memoryManagerDone	= false;
	public int	_numMemoryLeaks		= 0;
	
	public abstract JNICapabilities createCapabilities(boolean supportsGL2);
	public abstract JNIStore createStore();

	/**
	 * The result of createCapabilities is not stored here, so the subclass implementation must
	 * assign _capabilities itself.
	 */
	public JNIFactory(boolean supportsGL2) {
		createCapabilities(supportsGL2);
	}
	
	public JNIEngine getEngine() { return _engine; }
	

	/**
	 * Shutdown and release all engine stuff.
	 * */
	public void shutdownEngine(){
		// The engine is shut down before the store is cleaned up, and either may be null.
		if (_engine != null) {
			_engine.shutdown();
		}
		// The store is cleaned up after the engine shutdown.
		if (_store != null) {
			_store.cleanup();
		}
	}
	
	
	public JNIStore getStore() {
		return _store;
	}

	
	/** Only called from main activity thread */
	
	public JNIEngine createEngine() { 
		// Each create method returns the existing instance if there is one.
		if(_engine == null) {
			Log.i(GameActivity.LOG_TAG, "Constructing JNIEngine.");
			_engine = new JNIEngine();
		}
		return _engine;
	}

	public JNICapabilities getCapabilities() { return _capabilities; }
	
	/** Only called from main activity thread*/
	public  JNIFileManager createFileManager() { 
		// init runs only once, on first creation.
		if(_fileManager == null) {
			_fileManager = new JNIFileManager(GameActivity.getInstance().getAssets());
			_fileManager.init();
		}
		return _fileManager; 
	}
	
	
	public  JNITwitter createTwitter() { 
		if (_twitter== null){
			_twitter = new JNITwitter();
		}
		return _twitter; 
	}

	public  JNIFontLoader createFontLoader() { 
		if(_fontLoader == null) {
			_fontLoader = new JNIFontLoader();
		}
		return _fontLoader; 
	}
	
	public  JNIAdManager createAdManager() { 
		if(_adManager == null) {
			_adManager = new JNIAdManager();
		}
		return _adManager; 
	
	}
	
	public  JNIAnalyticsManager createAnalyticsManager() { 
		if(_analyticsManager == null) {
			_analyticsManager = new JNIAnalyticsManager();
		}
		return _analyticsManager;
	}
	
	/**
	 * Unlike the others, this returns a new client on every call.
	 */
	public JNIHttpClient createHttpClient() { return new JNIHttpClient(); }

	public native void startup();
	public native void shutdown();
	
	public native void onSurfaceCreated();
	public native void onSurfaceChanged(int inWidth, int inHeight);
	public native void onSurfaceDestroyed();
	public native void onLowMemory(boolean inIsIncredibleFuckingFubar);
	
	public native void beginNativeProfiling();
	public native void endNativeProfiling();
	
	/**
	 * Stores the leak count before setting the done flag.
	 */
	public void signalMemoryManagerDone(int inNumLeaks) {
		_numMemoryLeaks = inNumLeaks;
		_memoryManagerDone = true;
	}
	
	public boolean isMemoryManagerDone() { return _memoryManagerDone; }
	public long getNumMemoryLeaks() { return _numMemoryLeaks; }
}
