/*
 * Measures the device once at construction and answers the engine's capability queries from cached
 * fields, except available RAM and online state, which are read live on each call. The constructor
 * reads display metrics and total RAM, then picks a texture tier. Small screens get resampled
 * textures. Larger screens with over 512 MiB of RAM and a diagonal of at least 6.5 inches may use
 * high-definition ones. Construction needs the activity instance to exist.
 */
package com.tormelia.fieldrunners2.jni;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import com.tormelia.fieldrunners2.Fieldrunners2Activity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class JNICapabilities {
	private boolean gl2Supported;
    private int pixelWidth;
    private int pixelHeight;
    private double diagonalInches;
    private long totalRam;
    private int bitsPerPixel;
    private boolean canUseHighDef;
    private boolean useHD = false;
    private boolean useResampledTextures = false;
    private int dpi;
    private float screenDensity;

    @SuppressLint("NewApi")
	public JNICapabilities(boolean pGl2Supported)
	{
		gl2Supported = pGl2Supported;
		Display display = Fieldrunners2Activity.getInstance().getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		pixelWidth = metrics.widthPixels;
		pixelHeight = metrics.heightPixels;
		dpi = metrics.densityDpi;
		screenDensity = metrics.density;
		// Integer division truncates each side to whole inches: 1280x800 at 160 dpi gives 8 and 5,
		// so the diagonal is sqrt(89), about 9.43, and isTablet is true.
		int widthInches = pixelWidth / metrics.densityDpi;
		int heightInches = pixelHeight / metrics.densityDpi;
		diagonalInches = Math.sqrt( widthInches * widthInches + heightInches * heightInches );
		
		// totalMem exists from API 16. Older systems read /proc/meminfo instead, whose first line
		// looks like MemTotal: 2048000 kB, so the second token times 1024 gives bytes. If that
		// read fails, totalRam stays 0.
		if( Build.VERSION.SDK_INT >= 16 )
		{
			ActivityManager actManager = (ActivityManager)Fieldrunners2Activity.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
	        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
	        actManager.getMemoryInfo( memInfo );
	        totalRam = memInfo.totalMem;
		}
		else
		{
			try
	        {
	        	BufferedReader reader = new BufferedReader( new FileReader( "/proc/meminfo" ), 8192 );
	        	totalRam = Long.valueOf( reader.readLine().split( "\\s+" )[1] ) * 1024;
	        	reader.close();

	        }
	        catch( IOException e )
	        {
	        }
		}
        
        bitsPerPixel = 16;
        // The user's preference is copied once here. isUsingHighDefTextures reports true only when
        // both it and canUseHighDef are set.
        useHD = Fieldrunners2Activity.getInstance().getUseHighDefTextures();
        
        canUseHighDef = false;
        useResampledTextures = false;
        if( Math.max( pixelWidth, pixelHeight ) <= 480 )
        {
        	useResampledTextures = true;
        }
        else
        {
        	// 512 * 1024 * 1024 is 512 MiB in bytes and fits in an int. A totalRam of 0 from a
        	// failed read never passes.
        	if( totalRam > 512 * 1024 * 1024 )
        	{
		        if( isTablet() == true )
		        {
		        	canUseHighDef = true;
		        }
        	}
        }
        
    }

	public int getPixelWidth()
	{
		return pixelWidth;
	}
	
	public int getPixelHeight()
	{
		return pixelHeight;
	}
	
	public int getDPIScaleFactor()
	{
		// Low end devices with resampled textures always use the smallest scale
		if( useResampledTextures )
		{
			return (int)(dpi * 0.35);
		}
		else
		{
			// Without resampling, 160 to 239 dpi takes 55 percent, 240 and up takes 35 percent,
			// and below 160 takes 80 percent, all truncated: 320 dpi gives 112, 160 gives 88 and
			// 120 gives 96.
			if( dpi >= 160 && dpi < 240 )
			{
				return (int)(dpi * 0.55);
			}
			else if( dpi >= 240 )
			{
				return (int)(dpi * 0.35);
			}
			else
			{
				return (int)(dpi * 0.8);
			}
		}
	}
	
	public boolean deviceSupportsGL2()
	{
		return gl2Supported;
	}

	public int getOSVersion()
	{
		return Build.VERSION.SDK_INT;
	}
	
	public int getDeviceType()
	{
		// TODO return device type
		return 0;
	}
	
	public boolean isTablet()
	{
		return diagonalInches >= 6.5;
	}
	
	public long getTotalRAM()
	{
		return totalRam;
	}
	
	public long getAvailableRAM()
	{
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		ActivityManager actManager = (ActivityManager)Fieldrunners2Activity.getInstance().getSystemService( Context.ACTIVITY_SERVICE );
		actManager.getMemoryInfo(info);
		return info.availMem;
	}
	
	public int getBitsPerPixel()
	{
		return bitsPerPixel;
	}
	
	public boolean canUseHighDefTextures()
	{
		return canUseHighDef;
	}
	
	public boolean isUsingHighDefTextures()
	{
		return canUseHighDef && useHD;
	}
	
	// For performance on low end devices, graphics are resampled
	public boolean isUsingResampledTextures()
	{
		return useResampledTextures;
	}
	
	public boolean isOnline()
	{
	    ConnectivityManager cm = (ConnectivityManager) Fieldrunners2Activity.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();

	    // False both when there is no active network and when one exists but is not connected.
	    if( netInfo != null && netInfo.isConnected() )
	    {
	        return true;
	    }

	    return false;
	}

	public float getScreenDensity( )
	{
		return screenDensity;
	}
}
