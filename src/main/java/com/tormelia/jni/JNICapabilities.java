package com.tormelia.jni;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import com.tormelia.game.GameActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads display metrics and RAM once, at construction, from the current GameActivity; subclasses
 * supply the market name and URL.
 */
public abstract class JNICapabilities {

	private boolean _supportsGL2 = false;

	private int _pixelWidth = 0;
	private int _pixelHeight = 0;

	private float _density = 0.0f;
	private int _dpi = 0;
	
	private double	_screenDiagonal = 0.0;
	
	private long _totalRAM = 0;

	private int _bpp;
	
	protected boolean		_canUseHighDefTextures;
	private boolean 		_shouldUseHighDefTextures;
	private boolean 		_useResampledTextures;
	
	@SuppressLint("NewApi") public JNICapabilities(boolean supportsGL2) {
		_supportsGL2 = supportsGL2;
		
		GameActivity activity = GameActivity.getInstance();
		Display disp = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics m = new DisplayMetrics(); 
		disp.getMetrics(m);
		_pixelWidth = m.widthPixels;
		_pixelHeight = m.heightPixels;
		_density = m.density;
		_dpi = m.densityDpi;
		
		// Calculate the screen size in inches, so we know if this is a tablet (see isTablet()) or a phone. 
		int widthInInches = _pixelWidth / m.densityDpi;
		int heightInInches = _pixelHeight / m.densityDpi;
		_screenDiagonal = Math.sqrt((widthInInches * widthInInches) + (heightInInches * heightInInches));
		
		// Jelly Bean and later read totalMem; older versions read the first /proc/meminfo line in
		// kB and multiply by 1024. On an IOException it stays 0, which rules out HD textures.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
           ActivityManager actManager  = (ActivityManager) GameActivity.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
           ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
           actManager.getMemoryInfo(memInfo);
           _totalRAM = memInfo.totalMem;
		} else {
			try {
			    String load = null;
	            BufferedReader in=new BufferedReader(new FileReader("/proc/meminfo"), 8192);
	            load = in.readLine();
			    // The first line of /proc/meminfo is taken to be the total RAM (in kB).
			    String[] tokens = load.split("\\s+");
			    _totalRAM = Long.valueOf(tokens[1]) * 1024;
			    in.close();
			}catch (IOException ioe) { }
		}

		_bpp = 16;  // Fixed value, not queried from the device.
		
		_shouldUseHighDefTextures = GameActivity.getInstance().getShouldUseHighDefTextures();
		_canUseHighDefTextures = false;
		_useResampledTextures = false;
		
		// Screens whose longer side is 480 or less use resampled textures and never HD. Larger
		// ones allow HD only with more than 512 MiB (536870912 bytes) and a tablet-sized diagonal.
		int maxRes = Math.max(_pixelWidth, _pixelHeight);
		int HALF_GIG = 536870912;
		
		if(maxRes <= 480) {
			_useResampledTextures = true;
		} else {
			if(_totalRAM > HALF_GIG && isTablet()) {
				_canUseHighDefTextures = true;
			}
		}
	}

	// *** Device specific methods ***
	
	public int getPixelWidth() { return _pixelWidth; }
	public int getPixelHeight() { return _pixelHeight; }
	
	/**
	 * Returns the scale factor for UI elements as a function of the current screen's DPI.
	 */
	public int getDPIScaleFactor() {
		// E.g. 320 dpi gives 112, 160 dpi gives 88, 120 dpi gives 96; resampled screens always use
		// 0.35.
		if(_useResampledTextures) {
			return (int)(_dpi * 0.35);
		} else {
			//normal path
			if( _dpi >= 160 && _dpi < 240) {
			// Medium density screen.
				return (int)(_dpi * 0.55);
			} else if(_dpi >= 240) {
			//  High density screen.
				return (int)(_dpi * 0.35);
			}
			return (int)(_dpi * 0.80); // low density
		}
	}

	/**
	 * Returns true if the device supports GL2 rendering.  
	 */
	public boolean deviceSupportsGL2() { return _supportsGL2; }
	
	public int getOSVersion() { return android.os.Build.VERSION.SDK_INT; }

	public int getDeviceType() { return 0; }
	public boolean isTablet() {
		// Compared against the diagonal built from truncated whole-inch sides.
		return (_screenDiagonal >= 6.5);
	}
	
	public long getTotalRAM() { return _totalRAM; }

	/**
	 * Queried fresh on every call, unlike the total, which is read once.
	 */
	public long getAvailableRAM() {
	       ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
	       ActivityManager actManager  = (ActivityManager) GameActivity.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
	       actManager.getMemoryInfo(memInfo);
	       return memInfo.availMem;
	}

	
	public int getBitsPerPixel() {  return _bpp; }

	/**
	 * Whether the device can load the HD textures.
	 *
	 * @warning This is about RAM, it should not be about 'tablet' style app usage - this is about being able to load HD assets.
	 */
	public boolean canUseHighDefTextures() { return _canUseHighDefTextures; }
	
	/**
	 * Requires both device capability and the user preference read at construction.
	 */
	public boolean isUsingHighDefTextures() { return _canUseHighDefTextures && _shouldUseHighDefTextures; }

	public boolean isUsingResampledTextures() { return _useResampledTextures; }
	
	// *** NON Device specific methods ***
	
	/**
	 * Android helper method to tell if there is a network connection.
	 */
	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) GameActivity.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
	    // Null when there is no active network.
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnected()) {
	        return true;
	    }
	    return false;
	}



	public abstract String getMarketName();

	public abstract String getMarketURL(String inPackageName);
	
	public float getScreenDensity() { return _density; }
	
	public int getScreenDPI() { return _dpi; }
}
