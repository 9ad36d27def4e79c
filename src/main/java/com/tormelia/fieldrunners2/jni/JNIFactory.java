/*
 * Holds the process-wide bridge objects in static fields and hands them out lazily. Each create
 * method builds its object on the first call and returns that same object afterwards.
 * shutdownEngine drops them all, so the next create call builds fresh ones. create and destroy use
 * the created flag so native startup and shutdown run only once per pairing.
 */
package com.tormelia.fieldrunners2.jni;

import android.util.Log;

import com.tormelia.fieldrunners2.Fieldrunners2Activity;

public class JNIFactory {

    private static JNIEngine engine;
    private static JNIFileManager fileManager;
    private static JNICapabilities capabilities;
    private static JNITwitter twitter;
    private static JNIStore store;
    private static JNIFontLoader fontLoader;
    private static JNIAdManager adManager;
    private static JNIAnalyticsManager analyticsManager;
    public static boolean memoryManagerDone = false;
    public static int numMemoryLeaks = 0;
    public static boolean created = false;
    
    public static void create()
    {
    	if( created == false )
    	{
    		startup();
    		created = true;
    	}
    }
    
    public static void destroy()
    {
    	if( created == true )
    	{
    		shutdown();
    		created = false;
    	}
    }

    public static JNIEngine createEngine() 
	{
    	if (engine == null) {
    	    Log.i("Fieldrunners2", "Constructing JNIEngine.");
    	    engine = new JNIEngine();
    	}
        return engine;
    }
    
    public static JNIEngine getEngine()
    {
    	return engine;
    }

    /**
     * Runs native engine shutdown and store cleanup only for objects that exist, then clears every
     * cached reference. getEngine, getCapabilities and getStore return null afterwards until the
     * objects are created again.
     */
    public static void shutdownEngine() {
        if (engine != null) {
            JNIEngine.shutdown();
        }
        if (store != null) {
        	store.cleanup();
        }
        capabilities = null;
        engine = null;
        fileManager = null;
        twitter = null;
        store = null;
        fontLoader = null;
        analyticsManager = null;
        adManager = null;
    }
    
    public static JNICapabilities createCapabilities(boolean pGl2Supported)
    {
    	// pGl2Supported counts only on the first call; later calls return the existing object
    	// unchanged.
    	if( capabilities == null )
    	{
    		capabilities = new JNICapabilities(pGl2Supported);
    	}
    	return capabilities;
    }

    public static JNICapabilities getCapabilities()
    {
        return capabilities;
    }

    public static JNIFileManager createFileManager()
    {
    	if (fileManager == null) {
    		// Building the file manager indexes OBB and APK assets, so the first call can be slow
    		// and needs the activity.
    		fileManager = new JNIFileManager(Fieldrunners2Activity.getInstance().getAssets());
    	}
    	return fileManager;
    }
    
    public static JNITwitter createTwitter()
    {
    	if (twitter == null) {
    		twitter = new JNITwitter();
    	}
    	return twitter;
    }
    
    public static JNIStore createStore()
    {
    	if( store == null )
    	{
    		store = new JNIStore( Fieldrunners2Activity.getInstance() );
    	}
    	return store;
    }

    public static JNIFontLoader createFontLoader()
    {
    	if( fontLoader == null )
    	{
    		fontLoader = new JNIFontLoader();
    	}
    	return fontLoader;
    }
    
    public static JNIAdManager createAdManager()
    {

    if (adManager == null) 
    	{
    		adManager = new JNIAdManager( );
    	}
    	return adManager;
    }
    
    public static JNIAnalyticsManager createAnalyticsManager()
    {
        if (analyticsManager == null) 
        {
            analyticsManager = new JNIAnalyticsManager();
        }
        return analyticsManager;
    }
    
    public static JNIStore getStore()
    {
    	return store;
    }
    
    /**
     * Wraps msg in an unchecked RuntimeException and never returns normally.
     */
    public static void raiseException( String msg )
    {
    	throw new java.lang.RuntimeException( msg );
    }
    
    public static void signalMemoryManagerDone( int pNumLeaks )
    {
    	// A later call overwrites the count. Nothing in this class resets memoryManagerDone.
    	numMemoryLeaks = pNumLeaks;
    	memoryManagerDone = true;
    }
    
    public static native void onSurfaceChanged(int width, int height);

    public static native void onSurfaceCreated();

    public static native void onSurfaceDestroyed();
    
    public static native void startup();

    public static native void shutdown();
    
    public static native void onLowMemory( boolean aTelegraph );
    
    public static native void beginNativeProfiling();
    public static native void endNativeProfiling();
}
