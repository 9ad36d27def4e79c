/*
 * Checks the app's Android entry points outside the game screen: the push receiver, the expansion
 * download receiver and service, and the backup agent, plus the analytics, Twitter and font
 * classes. Tests that need the activity launch it through Host. Results are read through
 * Robolectric's shadows: started activities and services, the log, and the package manager.
 */
package com.tormelia.fieldrunners2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.tormelia.fieldrunners2.obb.OBBDownloadService;
import com.tormelia.fieldrunners2.push.IntentReceiver;
import com.tormelia.jni.JNIFileHandle;
import com.tormelia.jni.JNIFontLoader;
import com.tormelia.jni.JNITwitter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	/**
	 * A log entry counts only if its message equals the text exactly under that tag; a message
	 * that merely contains it does not.
	 */
	private static boolean logged(String tag, String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void anOpenedPushNotificationBringsUpTheGame() {
		Application app = RuntimeEnvironment.getApplication();
		// A received push alone starts no activity; only the opened-notification action brings up
		// the game activity.
		new IntentReceiver().onReceive(app, new Intent("com.urbanairship.push.PUSH_RECEIVED"));
		assertNull(shadowOf(app).getNextStartedActivity());
		new IntentReceiver().onReceive(app, new Intent(IntentReceiver.ACTION_NOTIFICATION_OPENED));
		assertEquals(Fieldrunners2Activity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theExpansionDownloadServiceStartsAndStopsWithoutAServer() {
		Application app = RuntimeEnvironment.getApplication();
		new com.tormelia.fieldrunners2.obb.OBBDownloadReceiver().onReceive(app, new Intent());
		assertEquals(OBBDownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Runs the service's create and one start command (flags 0, start id 1); with no server to
		// reach, it must stop itself.
		OBBDownloadService service = Robolectric.buildService(OBBDownloadService.class).create().startCommand(0, 1).get();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void theBackupAgentBacksUpTheSavedFiles() {
		Host host = new Host();
		// Mode 2 opens for writing, like FileManagerTest's WRITE flag. The file lands in the files
		// directory, which counts as backed up, while the same name under the cache directory does
		// not.
		JNIFileHandle save = host.activity.getFactory().createFileManager().open("progress.sav", 2);
		save.write(new byte[] { 1 });
		save.close();
		File saved = new File(host.activity.getFilesDir(), "progress.sav");
		assertTrue(host.activity.isFileBackedUp(saved));
		assertFalse(host.activity.isFileBackedUp(new File(host.activity.getCacheDir(), "progress.sav")));

		Fieldrunners2BackupAgent agent = Robolectric.setupBackupAgent(Fieldrunners2BackupAgent.class);
		assertTrue(Arrays.asList(agent.getBackedUpFileNames()).contains("progress.sav"));
	}

	@Test
	public void analyticsEventsCarryTheirParameterPairs() {
		Host host = new Host();
		// The event name is followed by key, value pairs, and the logged line shows them as a map,
		// here {level=3}.
		host.activity.getFactory().createAnalyticsManager().LogEvent("level_won", "level", "3");
		assertTrue(logged("FlurryAgent", "logEvent level_won {level=3}"));
	}

	@Test
	public void tweetsGoToTheTwitterAppWhenThereIsOne() {
		Host host = new Host();
		// Before any Twitter app is registered, the factory's Twitter object refuses the tweet.
		assertFalse(host.activity.getFactory().createTwitter().sendTweet("hello"));

		ResolveInfo twitter = new ResolveInfo();
		twitter.activityInfo = new ActivityInfo();
		twitter.activityInfo.packageName = "com.twitter.android";
		twitter.activityInfo.name = "com.twitter.android.SendTweet";
		// The package manager resolves exactly this intent, a send with the twitter MIME type, to
		// the registered activity; a fresh JNITwitter then finds it and sends the text as
		// EXTRA_TEXT.
		Intent send = new Intent(Intent.ACTION_SEND).setType("application/twitter");
		shadowOf(host.activity.getPackageManager()).addResolveInfoForIntent(send, twitter);
		JNITwitter tweets = new JNITwitter();
		assertTrue(tweets.canTweet());
		assertTrue(tweets.sendTweet("hello"));
		Intent sent = shadowOf(host.activity).getNextStartedActivity();
		assertEquals("com.twitter.android.SendTweet", sent.getComponent().getClassName());
		assertEquals("hello", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aFontThatTheSystemLacksHasNoLocation() {
		new Host();
		// For a font name that is not found, the loader returns null rather than a path.
		assertNull(new JNIFontLoader().getFontFileLoc("NoSuchFont.ttf"));
	}
}
