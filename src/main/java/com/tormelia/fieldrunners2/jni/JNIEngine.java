/*
 * Bridges the native engine and Android. The native declarations carry input, lifecycle and frame
 * calls into native code, and the instance methods give the engine device services through the
 * current Fieldrunners2Activity. Scheduled notifications are AlarmManager alarms whose request
 * codes are kept in notificationIds, so cancelAllNotifications, which startup calls, can cancel
 * them. Most service methods reach the activity through getInstance and need it to exist; only
 * launchURL checks for null.
 */
package com.tormelia.fieldrunners2.jni;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Vibrator;
import android.util.Log;

import com.tormelia.fieldrunners2.Fieldrunners2Activity;
import com.tormelia.fieldrunners2.push.ScheduledNotificationReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class JNIEngine {
    /**
     * Android vibration patterns alternate off and on durations in milliseconds: no delay, buzz
     * 100, pause 100, buzz 250. Passing -1 plays the pattern once.
     */
    private static final long[] vibratePattern = new long[] { 0, 100, 100, 250 };

    public static native void backButtonPressed();
    public static native void powerButtonPressed();
    public static native void menuButtonPressed();
    public static native void suspend();
    public static native void resume();
    public static native void shutdown();
    public static native void suspendAudio();
    public static native void resumeAudio();
    public static native boolean update();
    public static native void touchesBegan( float[] x, int[] y, int touches );
    public static native void touchesMoved( float[] x, int[] y, int touches );
    public static native void touchesEnded( float[] x, int[] y, int touches );
    public static native boolean getQuitGame();
    public static native void clearQuitGame();
    public static native boolean isDistribution();
    public static native boolean isSubmission();
    public static native boolean isTextureStreamingFinished();
    public static native void schedlueNotifications();
    public static native void onKeyPress( int keyCode );

    /**
     * Request codes of every alarm this instance has scheduled. A repeated id is added again.
     */
    private ArrayList notificationIds = new ArrayList( 3 );
    /**
     * Set once by setInitialLoadComplete and never cleared by this class.
     */
    private boolean initialLoadComplete = false;

    public void launchURL(String url)
    {
        Fieldrunners2Activity activity = Fieldrunners2Activity.getInstance();
        if (activity != null) {
            activity.launchURL(url);
        }
    }

    /**
     * Needs JNIFactory.createCapabilities to have run first, since getCapabilities returns null
     * before that.
     */
    public boolean isUsingHighDefTextures()
    {
    	JNICapabilities capabilities = JNIFactory.getCapabilities();
    	return capabilities.isUsingHighDefTextures();
    }

    public void startup()
    {
    	Log.i( "Fieldrunners2", "JNIEngine starting up." );
    	
    	cancelAllNotifications();
    }

    /**
     * Queues an AssertRunnable on the UI thread and returns true at once, without waiting for it
     * to run.
     */
    public boolean showAssert( final String msg )
    {
        Fieldrunners2Activity.getInstance().runOnUiThread( new AssertRunnable( this, msg ) );
    	return true;
    }
    
    public String[] getCommandLineArgs()
    {
        String[] result = new String[0];

        // Splits the optional args extra on single spaces, so two spaces in a row yield an empty
        // token. A missing extra gives an empty array.
        String argsStr = Fieldrunners2Activity.getInstance().getIntent().getStringExtra("args");

        if (argsStr != null) {
            result = argsStr.split(" ");
        }
        
        return result;
    }
    
    public void scheduleNotification( int aID, String aTitle, String aText, int aMinHour, int aMaxHour, int aDaysOffset, int aHoursOffset, int aMinuteOffset, int aSecondOffset )
    {
    	Log.i( "Fieldrunners2", "Notificion: " + aText + " " + aHoursOffset );
    	
    	Calendar cal = Calendar.getInstance();
    	
    	int currentHour = cal.get( Calendar.HOUR_OF_DAY );
    	
    	// Between 21:00 and 8:59 the alarm moves to 9:00 instead of taking the minute and second
    	// offsets. At 22:xx this adds 12-(22-21)=11 hours, and at 7:xx it adds 2.
    	if( currentHour >= 21 )
    	{
    		int hoursTillMorning = 12 - (currentHour - 21);
    		aHoursOffset += hoursTillMorning;
    		Log.i( "Fieldrunners2", "Notificion: " + aText + "21:  " + aHoursOffset );
    	}
    	else if( currentHour < 9 )
    	{
    		// If current time is before 9, just wait till 9
    		int hoursTill9 = 9 - (currentHour + 0);
    		aHoursOffset += hoursTill9;
    		Log.i( "Fieldrunners2", "Notificion: " + aText + "9:  " + aHoursOffset );
    	}
    	else
    	{
	    	// Otherwise just add the minute and second offsets
			cal.add( Calendar.MINUTE, aMinuteOffset );
			cal.add( Calendar.SECOND, aSecondOffset );
    	}
    	
    	// Zeroing minutes and seconds before the hour offset is added is what makes the night
    	// cases land exactly on the hour.
    	if( currentHour >= 21 || currentHour < 9 )
    	{
    		cal.set( Calendar.MINUTE, 0 );
    		cal.set( Calendar.SECOND, 0 );
    	}
    	
		// Day and hour offsets apply in every case, on top of any shift to morning.
		cal.add( Calendar.DAY_OF_MONTH, aDaysOffset );
		cal.add( Calendar.HOUR_OF_DAY, aHoursOffset );
		
		Fieldrunners2Activity activity = Fieldrunners2Activity.getInstance();
		
		// Setup the intent
		Intent intent = new Intent( activity, ScheduledNotificationReceiver.class );
	  	intent.putExtra( "msgName", aText );
	  	intent.putExtra( "msgTitle", aTitle );
	  	intent.putExtra( "ID", aID );
	  	// The id doubles as the PendingIntent request code. With FLAG_UPDATE_CURRENT and
	  	// AlarmManager.set, scheduling the same id again replaces the earlier alarm's extras and
	  	// time.
	  	notificationIds.add( aID );
	  	
	  	PendingIntent sender = PendingIntent.getBroadcast(activity, aID, intent, PendingIntent.FLAG_UPDATE_CURRENT );
	  	
	  	// Schedule notification
		AlarmManager alarmManager = (AlarmManager)activity.getSystemService( Fieldrunners2Activity.ALARM_SERVICE );
		alarmManager.set( AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender );
    }
    
    public void cancelAllNotifications()
    {
    	Fieldrunners2Activity activity = Fieldrunners2Activity.getInstance();
		AlarmManager alarmManager = (AlarmManager)activity.getSystemService( Fieldrunners2Activity.ALARM_SERVICE );

    	// Setup the intent
		Intent intent = new Intent( activity, ScheduledNotificationReceiver.class );
		
		// PendingIntent matching ignores extras, so a bare intent for the same receiver plus each
		// stored request code finds each scheduled alarm.
		for( Iterator<Integer> i = notificationIds.iterator(); i.hasNext(); )
		{
			int id = i.next();
			
        	PendingIntent sender = PendingIntent.getBroadcast( activity, id, intent, 0 );
        	alarmManager.cancel( sender );
		}
    }
    
    public void simulateLowMemory()
    {
    	Fieldrunners2Activity.getInstance().onLowMemory();
    }
    
    public void dumpHeapProf()
    {
    	try
    	{
			Debug.dumpHprofData( "/sdcard/Fieldrunners2/dump.hprof" );
		}
    	catch( IOException e )
    	{
		}
    }
    
    public void rateApp()
    {
		// Builds a market link from this package's name and opens it through launchURL.
		launchURL( "market://details?id=" + Fieldrunners2Activity.getInstance().getPackageName() );
    }
    
    public void vibrate()
    {
    	Vibrator v = (Vibrator)Fieldrunners2Activity.getInstance().getSystemService( Fieldrunners2Activity.VIBRATOR_SERVICE );
    	v.vibrate( vibratePattern, -1 );
    }
    
    public boolean isInitialLoadComplete()
    {
    	return initialLoadComplete;
    }
    
    public void setInitialLoadComplete()
    {
    	initialLoadComplete = true;
    }

    public void setKillTime(int aKillTime)
    {
        Fieldrunners2Activity.getInstance().setKillTime(aKillTime);
    }

    public String getVersionString()
    {
        // Falls back to 1.0 when the package lookup fails.
        String version = "1.0";
        try
        {
            Fieldrunners2Activity activity = Fieldrunners2Activity.getInstance();
            String packageName = activity.getPackageName();

            PackageInfo packInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
            version = packInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        return version;
    }
    
    public void killActivity()
    {
    	Fieldrunners2Activity activity = Fieldrunners2Activity.getInstance();
    	activity.killActivity();
    }


    public void setUseHighDefTextures( boolean aUseHD )
    {
    	Fieldrunners2Activity activity = Fieldrunners2Activity.getInstance();
    	activity.setUseHighDefTextures( aUseHD );
    }
    
    public boolean getUseHighDefTextures()
    {
    	Fieldrunners2Activity activity = Fieldrunners2Activity.getInstance();
    	return activity.getUseHighDefTextures();
    }
}
