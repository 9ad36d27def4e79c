/*
 * Declares native engine entry points and Java helpers for platform services. The native methods
 * cover lifecycle, keys, touch batches, the per-frame update and a quit flag that GameView polls.
 * The Java methods reach the platform mostly through the GameActivity singleton: toasts, URLs,
 * vibration, version lookup, the HD texture preference, and local notifications scheduled with
 * AlarmManager. Notification ids scheduled by this object are kept in a list so
 * cancelAllNotifications, run from startup, can cancel them.
 */
package com.tormelia.jni;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.tormelia.game.GameActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class JNIEngine {
  /**
   * Android vibrate pattern: wait 0 ms, vibrate 100 ms, pause 100 ms, vibrate 250 ms.
   */
  private static final long[] VIBRATE_PATTERN = {0, 100, 100, 250};
	
	public native void shutdown();
	public native void suspend();
	public native void resume();	
	public native void suspendAudio();
	public native void resumeAudio();
	public native void onKeyPress(int inKey);
	public native void menuButtonPressed();
	public native void backButtonPressed();
	public native void powerButtonPressed();

	
	public native boolean isTextureStreamingFinished();
	public native void schedlueNotifications();
	
	/**
	 * GameView calls these only with a count above zero, passing the phase buffers' positions and
	 * tap counts.
	 */
	public native void touchesBegan(float[] xyPositions, int[] tapCounts, int count);
	public native void touchesEnded(float[] xyPositions, int[] tapCounts, int count);
	public native void touchesMoved(float[] xyPositions, int[] tapCounts, int count);
	
	/**
	 * Polled each frame by GameView.onDrawFrame and cleared before the quit is posted.
	 */
	public native boolean getQuitGame();
	public native void clearQuitGame();
	
	/**
	 * Renders a frame of gameplay.
	 * @return Whether rendering was finished or not.  Returns false if further rendering is required.
	 */
	public native boolean update();

	/**
	 * An id is added on every schedule call, duplicates included; cancelAllNotifications does not
	 * remove any.
	 */
	private ArrayList<Integer> _notificationArry = new ArrayList<Integer>(3);
	


	/**
	 * Set once by setInitialLoadComplete and never reset.
	 */
	private boolean _initialLoadComplete = false;

    class ToastRunner implements Runnable {
    	private String _text;
    	public ToastRunner(String text){
    		_text = text;
    	}
    	/**
    	 * Posted through runOnUiThread by showAssert, so the toast is made and shown on the UI
    	 * thread.
    	 */
    	@Override
    	public void run() {
    		Toast toast = Toast.makeText(GameActivity.getInstance(), _text, Toast.LENGTH_SHORT);
    		toast.show();
    	}
    }

	
	public void launchURL(String inURL) {
		GameActivity activity = GameActivity.getInstance();
		if(activity != null) {
			activity.launchURL(inURL);
		}
	}
		
	public boolean isUsingHighDefTextures() {
		return GameActivity.getInstance().getFactory().getCapabilities().isUsingHighDefTextures();
	}

	public void startup(){
		Log.i(GameActivity.LOG_TAG, "JNIEngine starting up.");
		cancelAllNotifications();
	}

	/**
	 * Returns true at once; the toast appears later on the UI thread.
	 */
	public boolean showAssert(final String inErrorString ) {
		GameActivity.getInstance().runOnUiThread(new ToastRunner(inErrorString));
		return true;
	}

    /**
     * Splits on single spaces, so two spaces in a row give an empty argument; a missing extra
     * gives an empty array.
     */
    public String[] getCommandLineArgs() {
    	String args = GameActivity.getInstance().getIntent().getStringExtra("args");
    	if(args != null) {
        	return args.split(" ");
    	} else {
    		return new String[] {};
    	}
    }

    public void scheduleNotification(int inNotificationID, String inTitle, String inMessage, int inYearOffset, int inMonthOffset, int inDayOffset, int inHourOffset, int inMinuteOffset, int  inSecondOffset){
		Log.i(GameActivity.LOG_TAG, "Notificion: " + inMessage + " " + inHourOffset);


		//Create a Date, then apply the offsets
		Calendar notificationDate = Calendar.getInstance();
		// Outside 9:00 to 21:00 the time is moved to the next 9:00 window at the hour: at 22:30
		// with hour offset 1, the offset becomes 1+(12-1)=12 and minutes are zeroed, so 22:00+12h
		// gives 10:00 next day. At 07:15 with offset 2, the offset becomes 4, giving 11:00. Minute
		// and second offsets are applied only inside that window.
		int currentTimeHour = notificationDate.get(Calendar.HOUR_OF_DAY);
		if (currentTimeHour >= 21){
			int currentTimePastNine = currentTimeHour - 21; //how many hours past 9pm it is
			inHourOffset = inHourOffset + (12 - currentTimePastNine);
			Log.i(GameActivity.LOG_TAG, "Notificion: " + inMessage + "21:  " + inHourOffset);
		}else if (currentTimeHour < 9){
			inHourOffset = inHourOffset + (9- currentTimeHour);
			Log.i(GameActivity.LOG_TAG, "Notificion: " + inMessage + "9:  " + inHourOffset);
		}else{
			notificationDate.add(Calendar.MINUTE, inMinuteOffset);
			notificationDate.add(Calendar.SECOND, inSecondOffset);
		}
		
		if(currentTimeHour >= 21 || currentTimeHour < 9){
			notificationDate.set(Calendar.MINUTE, 0);
			notificationDate.set(Calendar.SECOND, 0);
		}
		
		notificationDate.add(Calendar.DATE, inDayOffset);
		notificationDate.add(Calendar.HOUR_OF_DAY, inHourOffset);


		//Create a pending intent to start the notification intents and schedule all the notificationos
		GameActivity context = GameActivity.getInstance();
        
        // The notification id is the request code, so with FLAG_UPDATE_CURRENT and
        // AlarmManager.set, rescheduling an id replaces its extras and its pending alarm.
        Intent msgIntent = context.createScheduledNotificationIntent();
        msgIntent.putExtra("msgName",inMessage);
        msgIntent.putExtra("msgTitle",inTitle);
        msgIntent.putExtra("ID", inNotificationID);
        _notificationArry.add(inNotificationID);

        
        PendingIntent sender =
                PendingIntent.getBroadcast(context, inNotificationID, msgIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.set(AlarmManager.RTC_WAKEUP, notificationDate.getTimeInMillis(), sender);
	}

	public void cancelAllNotifications(){
		GameActivity context = GameActivity.getInstance();
		AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent msgIntent = context.createScheduledNotificationIntent();
		
		// Cancelling matches on request code and an intent from the same factory; PendingIntent
		// matching ignores extras.
		for (int i : _notificationArry){
			PendingIntent sender =
					PendingIntent.getBroadcast(context, i, msgIntent, 0);
			     alarmMgr.cancel(sender);
		}
	}
	
	/**
	 * Calls the activity's low-memory callback directly.
	 */
	public void simulateLowMemory() {
		GameActivity.getInstance().onLowMemory();
	}
	
	public void dumpHeapProf() {
        try {
			// Any IOException from the dump is ignored.
			Debug.dumpHprofData(Environment.getExternalStorageDirectory().getPath() + "/Fieldrunners2/dump.hprof");
		} catch (IOException e) {
		}        
	}
	
	public void rateApp() { 
		String packageName = GameActivity.getInstance().getPackageName();
		String marketURL = GameActivity.getInstance().getFactory().getCapabilities().getMarketURL(packageName);
	    launchURL(marketURL);
	} 
	
	public void vibrate() {
    	Vibrator v = (Vibrator) GameActivity.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
    	v.vibrate(VIBRATE_PATTERN, -1);
	}
	
	public boolean isInitialLoadComplete() { return _initialLoadComplete; }
	public void setInitialLoadComplete() {
		_initialLoadComplete = true;
		
	}
	
	public void setKillTime(int inKillTimeSeconds) {
		GameActivity.getInstance().setKillTime(inKillTimeSeconds);
		
	}
	
	/**
	 * Falls back to "1.0" if the package info cannot be found.
	 */
	public String getVersionString() {
		String versionName = "1.0";
		try {
			GameActivity activity = GameActivity.getInstance();
			String packageName = activity.getPackageName();
			 versionName = activity.getPackageManager().getPackageInfo(packageName, 0 ).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return versionName;
	}
	
	public void killActivity(){
		GameActivity.getInstance().kill();
	}
	
	/**
	 * Same activity preference that JNICapabilities reads when it is built.
	 */
	public void setUseHighDefTextures(boolean inShouldUse) {
		GameActivity.getInstance().setShouldUseHighDefTextures(inShouldUse);
	}
	
	public boolean getUseHighDefTextures() {
		return GameActivity.getInstance().getShouldUseHighDefTextures();
	}
	
}
