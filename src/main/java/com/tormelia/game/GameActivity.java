/*
 * Base activity that hosts a native game engine, reached through a JNIFactory, and drives it from
 * the Android lifecycle. onCreate sets up the window, settings and call-state listeners and the ad
 * and crash SDKs, then builds the views at once or waits until the user unlocks the device.
 * runCreateView shows a splash view, builds the factory on a worker thread and returns to the UI
 * thread to create the GL view. Pausing suspends the engine and arms a delayed process kill, and
 * resuming cancels it. Audio resumes only while the activity is resumed and focused and the phone
 * is idle. Subclasses supply the views, the factory and the backup and notification rules.
 */
package com.tormelia.game;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.chartboost.sdk.Chartboost;
import com.crittercism.app.Crittercism;
import com.flurry.android.FlurryAgent;
import com.tormelia.jni.JNIEngine;
import com.tormelia.jni.JNIFactory;
import com.tormelia.jni.JNIFileManager;
import com.tormelia.jni.JNIStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import org.fmod.FMODAudioDevice;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GameActivity extends Activity {
	/**
	 * Not final: every constructor call replaces this tag with the subclass's own.
	 */
	public static String LOG_TAG = "Subatomic Game";
	private static final String CRITTERCISM_APP_ID = "YOUR_CRITTERCISM_APP_ID";
	private static final String CRITTERCISM_DEV_APP_ID = "YOUR_CRITTERCISM_DEV_APP_ID";
	private static final int BACKGROUND_KILL_DELAY_MS = 1800000; // 30 minutes
	/**
	 * Same packed form as ConfigurationInfo.reqGlEsVersion, major version in the upper 16 bits and
	 * minor in the lower, so this is ES 2.0.
	 */
	private static final int GLES2_VERSION_NUMBER = 0x00020000;
	/**
	 * Request codes are offset from a large base so purchase results can be told apart from other
	 * activity results in onActivityResult.
	 */
	public static final int BASE_REQUEST_CODE = 782049854;
	public static final int REQUEST_PURCHASE = BASE_REQUEST_CODE + 0;
	
	private static final int MEMORY_PURGE_RATE = 1000; // Only issue a memory purge at most once per second.

	/**
	 * Holds the most recently constructed instance, so static callers reach the live activity
	 * through getInstance.
	 */
	private static GameActivity _instance;
	/**
	 * Created with the activity, so it posts to the thread that constructs it; the settings
	 * observer delivers its callbacks through it.
	 */
	final Handler      _handler       = new Handler();
	private FMODAudioDevice   _FMODAudioDevice = new FMODAudioDevice();
	private JNIFactory _jniFactory;
	protected GameView _glView;
	protected View _splashView;
	private AudioManager _audioMgr;
	private BackupManager _backupManager;
	private Chartboost _chartboost;
	private KillRunner _killRunner;
	private FR2PhoneListener _phoneListener;
	private BroadcastReceiver _receiver;
	private ContentObserver _settingsObserver;

	/**
	 * -1 means not yet probed; getGLESVersion fills it in once and then returns the cached value.
	 */
	private int _glesVersionNumber = -1;
	
	private boolean _paused = false;
	private boolean _lostFocus = false;
	private long _lastMemoryPurge = 0;
	
	/**
	 * Set when a URL is launched and cleared by onPause, so repeated calls to launchURL open at
	 * most one browser until the activity actually pauses.
	 */
	private boolean _urlWaitingForPause = false;
	private boolean _finishOnQuit = false;
	/**
	 * Delay after a non-finishing pause before the process kills itself; setKillTime changes it
	 * for later pauses.
	 */
	private int _backgroundKillDelayMS = BACKGROUND_KILL_DELAY_MS;
	private boolean _shouldUseHighDefTextures = true;
	private boolean _lockScreenShowing = false;
	private boolean _profiling = false;
	
	/**
	 * Last call state seen by the phone listener; it gates audio resumption together with _paused
	 * and _lostFocus.
	 */
	private int _phoneState = TelephonyManager.CALL_STATE_IDLE;
	
	// Load needed native libraries.
	static {
		// Loaded in this order when the class is first initialised; a missing library throws
		// UnsatisfiedLinkError then, before any activity exists.
		Log.i(LOG_TAG, "Loading native libraries.");
		System.loadLibrary("fmodex");
		System.loadLibrary("fmodevent");
		System.loadLibrary("game");
		Log.i(LOG_TAG, "Loading native libraries complete.");
	}
	
	public GameActivity(String logTag) {
		// The last constructed activity becomes the static instance and sets the shared log tag.
		LOG_TAG = logTag;
		_instance = this;
	}
	
	public static GameActivity getInstance() {
		return _instance;
	}
	
	public JNIFactory getFactory() {
		return _jniFactory;
	}
	
	public void beginProfiling() {
		// The flag keeps Java method tracing and native profiling paired: repeated begin or end
		// calls do nothing.
		if (!_profiling) {
			_profiling = true;
			Debug.startMethodTracing("fr2");
			_jniFactory.beginNativeProfiling();
		}
	}
	
	public void endProfiling() {
		if (_profiling) {
			_jniFactory.endNativeProfiling();
			Debug.stopMethodTracing();
			_profiling = false;
		}
	}
	
	public void quit() {
		// With the finishOnQuit launch extra the activity finishes; otherwise the home screen is
		// brought up and the game only goes to the background, where onPause arms the delayed
		// kill.
		if (_finishOnQuit) {
			finish();
		} else {
			final Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getInstance().startActivity(startMain);
		}
	}
	
	public void kill() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	private void delayedKill(int delay) {
		// Only one kill thread exists at a time; a second call just moves its deadline, for
		// example from now + 1800000 ms to a later now + 1800000 ms.
		if (_killRunner == null) {
			_killRunner = new KillRunner(System.currentTimeMillis() + delay);
			new Thread(_killRunner).start();
		} else {
			_killRunner.setKillTime(System.currentTimeMillis() + delay);
		}
	}
		
	private void cancelDelayedKill() {
		// The cancelled runner's thread stops after its current sleep without killing; a later
		// pause starts a new runner.
		if (_killRunner != null) {
			_killRunner.cancel();
			_killRunner = null;
		}
	}
	
	private void hideSystemUI() {
		// Immersive sticky mode hides the status and navigation bars; onWindowFocusChanged
		// reapplies it whenever focus returns.
		getWindow().getDecorView().setSystemUiVisibility(
			View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
			View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
			View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
			View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
			View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
			View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
		);  
	}
	
	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(LOG_TAG, "!!!!! CREATE !!!!!!");
		_backupManager = new BackupManager(this);
		
		// Crash reporting is set up before any other work so failures later in onCreate are
		// reported.
		initCrittercism(true);
		
		_finishOnQuit = getInstance().getIntent().getBooleanExtra("finishOnQuit", false);

		hideSystemUI();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		_audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		// Settings.System is watched with descendants included, so any system setting change, not
		// only auto-rotate, calls updateOrientationSettings.
		if (android.os.Build.VERSION.SDK_INT >= 9) {
            _settingsObserver = new SystemSettingsChangeObserver(_handler);
            getApplicationContext().getContentResolver().registerContentObserver(
                android.provider.Settings.System.CONTENT_URI, true,
                _settingsObserver );
            
            updateOrientationSettings();
		}
		
		TelephonyManager mgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// Without telephony no listener is registered and _phoneState stays idle, so calls never
		// block audio.
		if(mgr != null) {
			_phoneListener = new FR2PhoneListener();
			mgr.listen(_phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		
		_chartboost = Chartboost.sharedChartboost();
		String appId = "YOUR_CHARTBOOST_APP_ID"; 
		String appSig = "YOUR_CHARTBOOST_APP_SIGNATURE";
		_chartboost.onCreate(this, appId, appSig, null);
		_chartboost.startSession();
		
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		// The stored choice overrides the default of true; setShouldUseHighDefTextures writes it.
		_shouldUseHighDefTextures = prefs.getBoolean("_shouldUseHighDefTextures", _shouldUseHighDefTextures);
		
		KeyguardManager kgMgr = (KeyguardManager)getSystemService(Activity.KEYGUARD_SERVICE);
		_lockScreenShowing = kgMgr.inKeyguardRestrictedInputMode();
		
		// Behind the lock screen, view and factory creation waits for ACTION_USER_PRESENT via
		// ScreenReceiver; onDestroy unregisters that receiver.
		if(!_lockScreenShowing) {
			runCreateView();
		} else {
		    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		    filter.addAction(Intent.ACTION_SCREEN_OFF);
		    filter.addAction(Intent.ACTION_USER_PRESENT);
		    _receiver = new ScreenReceiver();
		    registerReceiver(_receiver, filter);
		}
	}
	
	private class ScreenReceiver extends BroadcastReceiver {
		@Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the unlock event acts; screen on and off are registered but ignored.
            if (action.equals(Intent.ACTION_USER_PRESENT)) {
            	// The splash check stops a second factory being created if the user unlocks more
            	// than once before the factory exists.
            	if(_splashView == null) {
            		runCreateView();
            	}
            }
        }
	}
	
	private class FR2PhoneListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// The state is stored before dispatch so the focus and resume handlers see the current
			// call state.
			_phoneState = state;
			if (state == TelephonyManager.CALL_STATE_IDLE) {
				onPhoneStateIdle();
			} else if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
				onPhoneStateInUse();
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}
	
	/**
	 * Must run on the UI thread. _splashView is set by createSplashView, which is what
	 * ScreenReceiver checks to avoid a second factory.
	 */
	private void runCreateView() {
		// Start up the splash screen
		Log.i(LOG_TAG, "Displaying splash screen.");
		createSplashView();
		
		// Create the factory on a background thread.
		// Then go back to the UI thread to create the views from it.
		Runnable r = new Runnable() {
			public void run() {
				int glesVersion = getGLESVersion();
				// The factory is built off the UI thread and may take time; createGLView runs only
				// after it is assigned, so subclasses can rely on getFactory there.
				_jniFactory = createFactory(glesVersion >= GLES2_VERSION_NUMBER);
				
				runOnUiThread(new Runnable() {
					public void run() {
						createGLView();
					}
				});
			}
		};
		new Thread(r).start();
	}
	
	@SuppressLint("InlinedApi")
	private void updateOrientationSettings() {
		// If the setting cannot be read, rotation counts as disabled: sensor landscape allows both
		// landscape directions, plain landscape fixes one.
		boolean rotationEnabled = false;
		try {
			rotationEnabled =android.provider.Settings.System.getInt(getApplicationContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) != 0;
		} catch (Settings.SettingNotFoundException e) {
			rotationEnabled = false;
		}
		
		if (rotationEnabled) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	private class SystemSettingsChangeObserver extends ContentObserver {
		public SystemSettingsChangeObserver(Handler handler) {
			super(handler);
		}

		@Override
		public boolean deliverSelfNotifications() {
			return true;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			updateOrientationSettings();
		}
	}

	private void initCrittercism(boolean useNDK) {
		// Get our version#
		String versionName = "unknown";
		// If the package lookup fails the reported version stays "unknown".
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = pInfo.versionName;
		} 
		catch (PackageManager.NameNotFoundException e) {
		}

		// Configure Crittercism
		JSONObject crittercismConfiguration = new JSONObject();
		try {
			if (useNDK) {
				crittercismConfiguration.put("installNdk", true);
			}
			crittercismConfiguration.put("customVersionName", versionName);
		} 
		catch (JSONException e) {
			Log.e("onCreate", "Failed putting a value to crittercism config.");
			// A config failure returns before Crittercism.init, so crash reporting stays off for
			// this run.
			return;
		}

		// Initialize Crittercism, telling it we are using the NDK along with our custom version
		String appId = JNIFactory.isSubmission() ? CRITTERCISM_APP_ID : CRITTERCISM_DEV_APP_ID;
		Crittercism.init(getApplicationContext(), appId, crittercismConfiguration);

		// Keep track of user if they are logged in on our side by file in sd card
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Fieldrunners2/username.txt";
		File userNameFile = new File(path);
		if (userNameFile.exists()) {
			try {
				FileReader reader = new FileReader(userNameFile);
				BufferedReader bReader = new BufferedReader(reader);

				String userName = bReader.readLine();
				Crittercism.setUsername(userName);
				bReader.close();
			} 
			catch (FileNotFoundException e) {
			}
			catch (IOException e) {
			}
		}
	}
	
	@Override
	protected void onPause() {
		Log.i(LOG_TAG, String.format("!!!!! PAUSE !!!!!! Finishing: %b", isFinishing()));
		super.onPause();
		
		// _paused is set before any engine call so phone callbacks arriving now skip audio
		// changes.
		_paused = true;
		if (_glView != null) {
			_glView.onPause();
		}
		_urlWaitingForPause = false;

		// Notifications are scheduled on every pause, before the engine is either shut down or
		// suspended.
		if (isEngineReady()) {
			_jniFactory.getEngine().schedlueNotifications();
		}

		if (isFinishing()) {
			// When finishing, the factory is shut down and dropped, so later isEngineReady calls
			// return false.
			if (_jniFactory != null) {
				_jniFactory.shutdown();
				_jniFactory = null;
			}
		} else {
			if (isEngineReady()) {
				_jniFactory.getEngine().suspend();
				// A suspended app is treated as backgrounded and asked to free memory, and the
				// process is set to kill itself after _backgroundKillDelayMS unless onResume comes
				// first.
				onLowMemory(true);
			}
			delayedKill(_backgroundKillDelayMS);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.i(LOG_TAG, String.format("!!!!! WINDOW FOCUS (%s) !!!!!!", hasFocus));
		super.onWindowFocusChanged(hasFocus);
		// Audio resumes only on regaining focus after losing it and with no call active; this
		// check does not look at _paused.
		if (hasFocus && _lostFocus && _phoneState == TelephonyManager.CALL_STATE_IDLE) {
			if (isEngineReady()) {
				_jniFactory.getEngine().resumeAudio();
			}
		}
		_lostFocus = !hasFocus;
		if (hasFocus) {
			hideSystemUI();
		}
	}
	
	@Override
	protected void onResume() {
		Log.i(LOG_TAG, "!!!!! RESUME !!!!!!");
		super.onResume();
		// Resuming first cancels the pending background kill.
		cancelDelayedKill();
		if (_glView != null) {
			_glView.onResume();
			// If the GL view has no EGL context the splash is shown again, to be hidden later via
			// hideSplashWhenlViewIsReady.
			if (!_glView.hasEGLContext()) {
				showSplash();
			}
		}
		// Only a real pause-to-resume transition resumes the engine; audio also needs window focus
		// and an idle phone, else onWindowFocusChanged or onPhoneStateIdle resumes it later.
		if (_paused) {
			_paused = false;
			if (isEngineReady()) {
				_jniFactory.getEngine().resume();
				if (!_lostFocus && _phoneState == TelephonyManager.CALL_STATE_IDLE) {
					_jniFactory.getEngine().resumeAudio();
				}
			}
		}
	}
	
	protected void onPhoneStateIdle() {
		// After a call ends, audio stays off while paused or unfocused; onResume or
		// onWindowFocusChanged resumes it then.
		if(_paused || _lostFocus) {
			return;
		}
		if(isEngineReady()) {
			_jniFactory.getEngine().resumeAudio();
		}
	}

	protected void onPhoneStateInUse() {
		// When paused the engine is already suspended, so a ringing or active call changes
		// nothing.
		if(_paused) return;
		if(isEngineReady()) {
			_jniFactory.getEngine().suspendAudio();
		}
	}

	public boolean isPaused() {
		return _paused;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		_FMODAudioDevice.start();
		// this is to toggle between prod and staging versions of Flurry
		if(JNIFactory.isSubmission()) {
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		} else {
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_DEV_API_KEY");
		}
		_chartboost.onStart(this);
	}

	@Override
	public void onStop() {
		_FMODAudioDevice.stop();
		super.onStop();
		FlurryAgent.onEndSession(this);
		_chartboost.onStop(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		_chartboost.onDestroy(this);
		if (_phoneListener != null) {
			TelephonyManager mgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			if(mgr != null) {
				mgr.listen(_phoneListener, PhoneStateListener.LISTEN_NONE);
			}
		}
		if (_settingsObserver != null) {
			getApplicationContext().getContentResolver().unregisterContentObserver(_settingsObserver);
		}
		if (_receiver != null) {
			unregisterReceiver(_receiver);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// Events are reported handled unless there is no GL view yet; the engine only sees key-up
		// events, with Alt keys ignored.
		boolean handled = true;
		int keycode = e.getKeyCode();
		int action = e.getAction();
		
		// The back key is not passed on to the default handling, so that it
		// does not quit the game.
		if (keycode != KeyEvent.KEYCODE_BACK) {
			super.dispatchKeyEvent(e);
		}
		if (_glView == null) {
			handled = false;
		}
		else if (action == KeyEvent.ACTION_UP &&
				 keycode != KeyEvent.KEYCODE_ALT_LEFT &&
				 keycode != KeyEvent.KEYCODE_ALT_RIGHT) {
			switch (keycode) {
			case KeyEvent.KEYCODE_BACK: {
				// Chartboost gets the back key first, so an open ad closes before the game sees
				// the press.
				if (_chartboost.onBackPressed() == false) {
					_jniFactory.getEngine().backButtonPressed();
				}
				break;
			}
			case KeyEvent.KEYCODE_POWER: {
				_jniFactory.getEngine().powerButtonPressed();
				break;
			}
			case KeyEvent.KEYCODE_MENU:	{
				_jniFactory.getEngine().menuButtonPressed();
				break;
			}
			case KeyEvent.KEYCODE_VOLUME_UP: {
				// Volume keys adjust the music stream and show the system volume UI.
				_audioMgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				break;
			}
			case KeyEvent.KEYCODE_VOLUME_DOWN: {
				_audioMgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				break;
			}
			default: {
				if (e.getAction() == KeyEvent.ACTION_UP) {
					if (e.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						// Enter and Delete are sent as carriage-return and backspace character
						// codes; other keys send their Unicode char, which is 0 for keys with no
						// character.
						_jniFactory.getEngine().onKeyPress(13);
					} else if (e.getKeyCode() == KeyEvent.KEYCODE_DEL) {
						_jniFactory.getEngine().onKeyPress(8);
					} else {
						char c = (char) e.getUnicodeChar();
						_jniFactory.getEngine().onKeyPress(c);
					}
				}
			}
			}
		}
		return handled;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean handled = false;
		// Only purchase results go to the store; if there is no store or it declines the result,
		// the default handling runs.
		if (requestCode == REQUEST_PURCHASE) {
			JNIStore store = _jniFactory.getStore();
			if (store != null) {
				handled = store.handleActivityResult(requestCode, resultCode, data);
			}
		}
		if (handled == false) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onLowMemory() {
		long cur = System.currentTimeMillis();
		// Throttled: after a purge at t=5000, a call at t=5800 is ignored (800 ms), one at t=6001
		// purges (1001 ms).
		if (cur - _lastMemoryPurge > MEMORY_PURGE_RATE) {
			_lastMemoryPurge = cur;
			onLowMemory(false);
		}
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void onTrimMemory(int level) {
		// If our level is TRIM_MEMORY_UI_HIDDEN its kind of like as if we got
		// onStop(), so lets assume that we've actually gone into the background.
		onLowMemory(level >= TRIM_MEMORY_UI_HIDDEN);
	}
	
	private void onLowMemory(boolean appInBackground) {
		// Before the factory exists, or after it is shut down, memory warnings are dropped.
		if (_jniFactory != null) {
			_jniFactory.onLowMemory(appInBackground);
		}
	}

		
	private void showSplash() {
		Log.i(LOG_TAG, "Showing splash screen.");
		// Assumes runCreateView has already created the splash view.
		_splashView.setVisibility(View.VISIBLE);
		_splashView.bringToFront();		
	}
	
	private void hideSplash() {
		Log.i(LOG_TAG, "Hiding splash screen.");
		_splashView.setVisibility(View.GONE);
		// Brings the GL view to the front, so it requires the GL view to exist.
		_glView.bringToFront();
	}
	
	private class SplashRunner implements Runnable {
		private boolean _waitForTextures;
		public SplashRunner(boolean waitForTextures) {
			_waitForTextures = waitForTextures;
		}
		@Override
		public void run() {
			// The loop polls every 20 ms, off the UI thread, until the view can render and, if
			// requested, texture streaming has finished.
			while (_glView.isRenderReady() == false || 
					(_waitForTextures && _jniFactory.getEngine().isTextureStreamingFinished() == false)) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) { }
			}
			runOnUiThread(new Runnable() {
				public void run() {
					hideSplash();
				}
			});
		}
	}
	/**
	 * Polls on a new thread and hides the splash on the UI thread once the view can render and, if
	 * asked, texture streaming is done.
	 */
	public void hideSplashWhenlViewIsReady(boolean waitForTextures) {
		new Thread(new SplashRunner(waitForTextures)).start();
	}

	public int getGLESVersion() {
		if (_glesVersionNumber == -1) {			
			// Set to 0 first so a failed or unsupported probe is cached as "no ES2" rather than
			// retried.
			_glesVersionNumber = 0;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR) {
				ActivityManager am = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
				final ConfigurationInfo info = am.getDeviceConfigurationInfo();
				// The manifest-declared GL ES version of the device, in the same packed form as
				// GLES2_VERSION_NUMBER.
				_glesVersionNumber = info.reqGlEsVersion;
			} else {		
				// Older devices: probe EGL for an ES2-capable config.
				final EGL10 egl = (EGL10)EGLContext.getEGL();
				final EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
				final int[] version = new int[2];
				egl.eglInitialize(display, version);
				 
				// Defined locally because EGL10 has no constant for the ES2 renderable bit.
				final int EGL_OPENGL_ES2_BIT = 4;
				final int[] configAttribs = 
				{
				    EGL10.EGL_RED_SIZE, 4,
				    EGL10.EGL_GREEN_SIZE, 4,
				    EGL10.EGL_BLUE_SIZE, 4,				   
				    EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
				    EGL10.EGL_NONE
				};
				 
				EGLConfig[] configs = new EGLConfig[10];
				int[] num_config = new int[1];
				// Asks for any config with at least 4 bits per colour channel that can render ES2;
				// only the count of matches matters.
				egl.eglChooseConfig(display, configAttribs, configs, 10, num_config);
				egl.eglTerminate(display);
				// One or more matches counts as ES 2.0 support; none leaves the cached value at 0.
				if(num_config[0] > 0) {
					_glesVersionNumber = GLES2_VERSION_NUMBER;					
				}
			}
		}
		return _glesVersionNumber;
	}
	
	/**
	 * Returns true if the games engine has been fully initialized/loaded.
	 */
	public boolean isEngineReady() {
		// Ready needs a factory, an engine and a finished initial load; callers use this before
		// every engine call in lifecycle and phone handlers.
		boolean ready = false;
		if (_jniFactory != null) {
			final JNIEngine engine = _jniFactory.getEngine();
			ready = engine != null && engine.isInitialLoadComplete();
		}
		return ready;
	}
	
	public void launchURL(String url) {
		// Ignored while paused or while a launched URL has not yet paused the activity.
		if (!_urlWaitingForPause && !_paused) {
			Log.i(LOG_TAG, "Launching url: " + url);
			_urlWaitingForPause = true;
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(browserIntent); 
		}
	}

	public void onUnrecoverableError(String description) {
		// The dialog cannot be dismissed; its only button kills the process.
		new AlertDialog.Builder(this)
			.setTitle("Unrecoverable Error")
			.setMessage(description)
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					kill();
				}
			})
			.show();
	}

	public void setKillTime(int seconds) {
		// Seconds become milliseconds, e.g. 1800 gives 1800000 ms, the default; it applies to the
		// next delayedKill call.
		_backgroundKillDelayMS = seconds * 1000;
		Log.i(LOG_TAG, String.format("Kill Time set to %d ms.", _backgroundKillDelayMS));
	}
	
	public abstract boolean isFileBackedUp(File file);
	
	public void onFileSaved(File file) {
		// Only files the subclass marks as backed up trigger a backup request.
		if (isFileBackedUp(file)) {
			Log.i(LOG_TAG, "Marking file for backup: " + file.getName());
			_backupManager.dataChanged();
		}
	}
	
	public abstract Intent createScheduledNotificationIntent();
	
	private class KillRunner implements Runnable {
		/**
		 * Volatile because the UI thread writes these while the kill thread reads them.
		 */
		private volatile long _killTime;
		private volatile boolean _cancelled;
		
		public KillRunner(long killTime) {
			setKillTime(killTime);
			_cancelled = false;
		}
		
		public void setKillTime(long killTime) {
			_killTime = killTime;
		}
		
		public void cancel() {
			_cancelled = true;
		}
		
		@Override
		public void run() {
			// Each pass sleeps until the deadline after zeroing it; if delayedKill sets a new
			// deadline during the sleep, the check below sees it in the future and the loop sleeps
			// again instead of killing.
			while (_killTime > 0 && !_cancelled) {
				try {
					long delay = _killTime - System.currentTimeMillis();
					_killTime = 0;
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					// ignore
				}
				if (_cancelled) {
					break;
				}
				// With no new deadline _killTime is 0 here, so the process is killed.
				if (System.currentTimeMillis() > _killTime) {
					kill();
				}
			}
		}
	}
	
	public boolean isMemoryManagerDone() {
		// Assumes the factory exists; callers must not use this before creation or after shutdown.
		return _jniFactory.isMemoryManagerDone();
	}
	
	public long getNumMemoryLeaks() {
		return _jniFactory.getNumMemoryLeaks();
	}
	
	public void chartboostShowInterstitial() {
		Log.i(LOG_TAG, "Chartboost: Showing Interstitial");
		_chartboost.showInterstitial();
	}

	public boolean getShouldUseHighDefTextures() {
		return _shouldUseHighDefTextures;
	}
	
	public void setShouldUseHighDefTextures(boolean shouldUse) {
		_shouldUseHighDefTextures = shouldUse;
		// The choice is persisted and the cache directory deleted, so anything cached there is
		// rebuilt.
		getPreferences(Context.MODE_PRIVATE).edit().putBoolean("_shouldUseHighDefTextures", _shouldUseHighDefTextures).commit();
		JNIFileManager.deleteDir(getCacheDir());
	}

	public void runOnMainThread(Runnable r) {
		// Runs the runnable on the GL view's event queue rather than on the UI thread.
		_glView.queueEvent(r);
	}
	
	/**
	 * Called on the UI thread after the factory is created; it is expected to set _glView.
	 */
	protected abstract void createGLView();
	protected abstract void createSplashView();
	protected abstract JNIFactory createFactory(boolean hasGLES2);
}
