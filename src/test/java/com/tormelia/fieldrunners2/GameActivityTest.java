/*
 * Robolectric tests that drive Fieldrunners2Activity through its lifecycle and check what it tells
 * the engine about startup and the splash, pause and resume, audio around focus and calls, keys,
 * memory warnings, the lock screen, orientation, notifications and engine services. Host builds
 * the activity, and Host.engineLines returns the engine calls recorded so far. Most tests read it
 * once to clear the setup calls before the steps they check, then compare exact lists.
 */
package com.tormelia.fieldrunners2;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;


import com.tormelia.game.GameView;
import com.tormelia.jni.JNIEngine;
import com.tormelia.jni.JNIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	private static JNIEngine engine(Host host) {
		// Goes through the factory, so it works only while the activity still has one; after
		// finishing, getFactory is null.
		return host.activity.getFactory().getEngine();
	}

	@Test
	public void startsTheEngineAndHidesTheSplashOnceRenderingIsReady() throws Exception {
		Host host = new Host();
		List<String> lines = Host.engineLines();
		assertTrue(lines.toString(), lines.contains("startup"));
		assertTrue(host.activity.isEngineReady());
		assertEquals(View.VISIBLE, host.splash().getVisibility());

		// The view is told of the surface before the GL thread has sized it; the UI thread does not
		// wait for rendering, and the splash stays up until it is ready.
		GameView view = host.glView();
		// Calls the renderer callbacks directly, with no EGL config and Host's GL, so no real GL
		// thread is needed.
		view.onSurfaceCreated(host.gl, null);
		// Plays the GL thread: it sizes the surface 300 ms later, after the UI thread's
		// surfaceChanged has returned and the splash has been checked.
		Thread glThread = new Thread(() -> {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) { }
			view.onSurfaceChanged(host.gl, 1280, 720);
		});
		glThread.start();
		view.surfaceChanged(view.getHolder(), 0, 1280, 720);
		assertEquals(View.VISIBLE, host.splash().getVisibility());
		glThread.join();
		host.waitForSplashToHide();
		assertEquals(View.GONE, host.splash().getVisibility());
		// The engine sees creation, a distribution check, then the size, in that order, and
		// nothing from the UI thread's surfaceChanged.
		assertEquals(asList("onSurfaceCreated", "isDistribution", "onSurfaceChanged 1280 720"), Host.engineLines());
	}

	@Test
	public void pauseSuspendsResumeResumesAndFinishingShutsDown() {
		Host host = new Host();
		host.createSurface(1280, 720);
		Host.engineLines();

		host.controller.pause();
		// Pausing schedules notifications, suspends the engine and sends a memory warning with
		// true, which the trim test shows is the background case.
		assertEquals(asList("schedlueNotifications", "suspend", "onLowMemory true"), Host.engineLines());
		host.controller.resume();
		assertEquals(asList("resume", "resumeAudio"), Host.engineLines());
		// Without an EGL context the splash shows until rendering is ready again.
		assertEquals(View.VISIBLE, host.splash().getVisibility());

		host.activity.finish();
		host.controller.pause();
		// Finishing turns the pause into shutdown. The engine records shutdown twice and the
		// activity drops its factory.
		assertEquals(asList("schedlueNotifications", "shutdown", "shutdown"), Host.engineLines());
		assertNull(host.activity.getFactory());
	}

	@Test
	public void audioFollowsFocusAndPhoneCalls() {
		Host host = new Host();
		Host.engineLines();
		TelephonyManager phone = (TelephonyManager) host.activity.getSystemService(Context.TELEPHONY_SERVICE);

		// Ringing suspends audio, and idle brings it back.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(asList("suspendAudio", "resumeAudio"), Host.engineLines());

		// Focus back during a call, or without a loss first, leaves audio off.
		host.activity.onWindowFocusChanged(true);
		host.activity.onWindowFocusChanged(false);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		host.activity.onWindowFocusChanged(true);
		assertEquals(asList("suspendAudio"), Host.engineLines());
		host.activity.onWindowFocusChanged(false);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// Once the call is idle, regaining focus resumes audio.
		host.activity.onWindowFocusChanged(true);
		assertEquals(asList("resumeAudio"), Host.engineLines());

		// While paused, calls leave audio alone.
		host.controller.pause();
		Host.engineLines();
		// A paused activity ignores call state, so the list stays empty.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(asList(), Host.engineLines());
	}

	@Test
	public void delayedKillAfterPauseUnlessResumed() throws Exception {
		Host host = new Host();
		// With a kill time of 1, a resume soon after the pause keeps the process alive past 1.5 s,
		// while a pause left alone kills it within 1.5 s.
		engine(host).setKillTime(1);
		host.controller.pause();
		host.controller.resume();
		Thread.sleep(1500);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		host.controller.pause();
		Thread.sleep(1500);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void keysReachTheEngine() {
		Host host = new Host();
		Host.engineLines();
		// Menu and power have calls of their own; the other keys arrive as character codes: enter
		// 13, delete 8, and a 97.
		int[] keys = { KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_POWER, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DEL,
				KeyEvent.KEYCODE_A };
		for (int key : keys) {
			host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		assertEquals(asList("menuButtonPressed", "powerButtonPressed", "onKeyPress 13", "onKeyPress 8", "onKeyPress 97"),
				Host.engineLines());

		AudioManager audio = (AudioManager) host.activity.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// Volume up raises the music stream by one step, from 5 to 6.
		host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void backClosesAnAdFirstThenReachesTheEngine() {
		Host host = new Host();
		host.activity.getFactory().createAdManager().ShowInterstitial();
		Host.engineLines();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

		// The first back is consumed by closing the interstitial and reaches nothing in the
		// engine; the second arrives as backButtonPressed.
		assertTrue(host.activity.dispatchKeyEvent(back));
		assertEquals(asList(), Host.engineLines());
		host.activity.dispatchKeyEvent(back);
		assertEquals(asList("backButtonPressed"), Host.engineLines());
		engine(host).clearQuitGame();
	}

	@Test
	public void lowMemoryIsRateLimitedAndTrimTellsBackgroundApart() {
		Host host = new Host();
		Host.engineLines();
		// Of two back-to-back onLowMemory calls only the first reaches the engine. UI_HIDDEN is
		// reported as background (true) and RUNNING_LOW as foreground (false).
		host.activity.onLowMemory();
		host.activity.onLowMemory();
		host.activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		host.activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
		assertEquals(asList("onLowMemory false", "onLowMemory true", "onLowMemory false"), Host.engineLines());
	}

	@Test
	public void behindTheLockScreenTheGameWaitsForTheUser() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Restricted input mode makes the keyguard look locked, so the activity holds off building
		// the factory.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		ActivityController<Fieldrunners2Activity> controller = Robolectric.buildActivity(Fieldrunners2Activity.class).setup();
		Fieldrunners2Activity activity = controller.get();
		// Sleeping and idling gives any deferred start the chance to run, so a null factory shows
		// that none did.
		Thread.sleep(200);
		Host.idle();
		assertNull(activity.getFactory());

		// Unlocking twice before the factory exists builds one splash and one factory.
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		Host.idle();
		// Polls for up to 5 s, since the factory appears asynchronously.
		for (int i = 0; i < 500 && activity.getFactory() == null; i++) {
			Thread.sleep(10);
		}
		assertNotNull(activity.getFactory());
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.relativeLayout)).getChildCount());

		activity.finish();
		controller.pause().stop().destroy();
		// Destroying the activity unregisters its unlock receiver.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_USER_PRESENT)));
	}

	@Test
	public void orientationFollowsTheAutoRotateSetting() {
		Context app = RuntimeEnvironment.getApplication();
		Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		Host host = new Host();
		// With auto-rotate on, either landscape is allowed; with it off, orientation is fixed to
		// one.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, host.activity.getRequestedOrientation());

		Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		// The change notice reaches the activity's observer, which reads the setting again.
		app.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
		Host.idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.activity.getRequestedOrientation());

		host.activity.finish();
		host.controller.pause().stop().destroy();
		// Destroying the activity also removes its settings observer.
		assertTrue(shadowOf(app.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
	}

	@Test
	public void notificationsAreScheduledCancelledAndShown() {
		Host host = new Host();
		AlarmManager alarms = (AlarmManager) host.activity.getSystemService(Context.ALARM_SERVICE);
		engine(host).scheduleNotification(7, "Old title", "Old message", 0, 0, 1, 0, 0, 0);
		// The second scheduling under id 7 replaces the first, as the title of the notification
		// shown later proves.
		engine(host).scheduleNotification(7, "Title", "Come back", 0, 0, 1, 0, 0, 0);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 20 * 3600 * 1000L);
		// Keeps the intent the alarm would fire, so it can be delivered by hand after the alarms
		// are cancelled.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();

		engine(host).cancelAllNotifications();
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

		// Delivering the saved intent shows notification 7 with the newer title, and tapping it
		// opens Fieldrunners2Activity.
		new com.tormelia.fieldrunners2.push.ScheduledNotificationReceiver().onReceive(host.activity, fired);
		NotificationManager notifications = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(notifications).getNotification(7);
		assertEquals("Title", shown.tickerText.toString());
		assertEquals(Fieldrunners2Activity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void engineServices() throws Exception {
		// The args extra is split on spaces into the engine's command line.
		Intent launch = new Intent().putExtra("args", "-level 3");
		Host host = new Host(launch);
		JNIEngine engine = engine(host);
		assertEquals(asList("-level", "3"), asList(engine.getCommandLineArgs()));
		assertEquals("1.8", engine.getVersionString());

		engine.rateApp();
		// Rating opens the store page for the game's package.
		assertEquals("https://play.google.com/store/apps/details?id=com.tormelia.fieldrunners2",
				shadowOf(host.activity).getNextStartedActivity().getDataString());
		// A second URL waits for the pause that the first one brings.
		engine.launchURL("https://example.org/");
		assertNull(shadowOf(host.activity).getNextStartedActivity());

		engine.showAssert("assert failed");
		// showAssert posts its toast; idling the main looper lets it appear.
		Host.idle();
		assertEquals("assert failed", ShadowToast.getTextOfLatestToast());

		engine.vibrate();
		android.os.Vibrator vibrator = (android.os.Vibrator) host.activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(asList(0L, 100L, 100L, 250L), asList(box(shadowOf(vibrator).getPattern())));

		File cached = new File(host.activity.getCacheDir(), "hd/texture.bin");
		cached.getParentFile().mkdirs();
		cached.createNewFile();
		// Turning high-definition textures off deletes the cached hd files and saves false in the
		// activity's preferences.
		engine.setUseHighDefTextures(false);
		assertFalse(engine.getUseHighDefTextures());
		assertFalse(cached.exists());
		assertFalse(host.activity.getPreferences(Context.MODE_PRIVATE).getBoolean("_shouldUseHighDefTextures", true));

		Host.engineLines();
		// A second begin while profiling is ignored, and one end stops it, so each native call
		// appears once.
		host.activity.beginProfiling();
		host.activity.beginProfiling();
		host.activity.endProfiling();
		assertEquals(asList("beginNativeProfiling", "endNativeProfiling"), Host.engineLines());

		JNIFactory factory = host.activity.getFactory();
		// Shutting the factory down finishes the memory manager with no leaks counted.
		factory.shutdown();
		assertTrue(host.activity.isMemoryManagerDone());
		assertEquals(0, host.activity.getNumMemoryLeaks());
	}

	private static Long[] box(long[] values) {
		// Boxes the vibration pattern so it can be compared as a list.
		Long[] boxed = new Long[values.length];
		for (int i = 0; i < values.length; i++) {
			boxed[i] = values[i];
		}
		return boxed;
	}

	@Test
	public void capabilitiesReadTheDevice() {
		Host host = new Host();
		com.tormelia.jni.JNICapabilities caps = host.activity.getFactory().getCapabilities();
		assertEquals(host.activity.getResources().getDisplayMetrics().heightPixels, caps.getPixelHeight());
		assertEquals("Google", caps.getMarketName());
		// A screen of 480 pixels or less uses resampled textures and never high definition.
		assertEquals(caps.getPixelHeight() <= 480 && caps.getPixelWidth() <= 480, caps.isUsingResampledTextures());
		assertFalse(caps.isUsingHighDefTextures());
	}

	@Test
	public void crashReportsNameTheUserFromTheSavedFile() throws Exception {
		// Only the first line of the saved username file names the user; later lines are ignored.
		File name = new File(Environment.getExternalStorageDirectory(), "Fieldrunners2/username.txt");
		name.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(name);
		writer.write("player1\nignored\n");
		writer.close();
		new Host();
		boolean named = false;
		// Looks through the crash reporter's log tag for the line that sets the user name.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crittercism")) {
			named |= item.msg.equals("setUsername player1");
		}
		assertTrue(named);
	}
}
