/*
 * Exercises the file manager that the activity's factory creates, through mode-flag opens, reads,
 * writes, seeks and whole-file operations by name. Names resolve to the files directory, and
 * post-processed folders to the cache directory. Further tests cover a file at the old write path
 * moving in, the cache wipe keyed to update.txt, reads from a zip expansion file, backup
 * notification, and the lock that holds writes back.
 */
package com.tormelia.jni;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupManager;
import android.content.Context;

import com.tormelia.fieldrunners2.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.BufferedReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The engine's files, through the file manager that JNIGoogleFactory creates. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
	private static final int READ = 1;
	private static final int WRITE = 2;
	private static final int APPEND = 4;

	private static JNIFileManager fileManager(Host host) {
		return host.activity.getFactory().createFileManager();
	}

	private static void write(JNIFileManager files, String name, int mode, String text) {
		JNIFileHandle handle = files.open(name, mode);
		// Each write must report every byte written, and each close must return 0.
		assertEquals(text.length(), handle.write(text.getBytes()));
		assertEquals(0, handle.close());
	}

	private static String read(JNIFileManager files, String name) {
		JNIFileHandle handle = files.open(name, READ);
		// The buffer holds 100 bytes, so only files up to that size read back whole.
		byte[] buffer = new byte[100];
		int count = handle.read(buffer, buffer.length);
		handle.close();
		return new String(buffer, 0, count);
	}

	@Test
	public void writeAppendTruncateAndReadBack() {
		JNIFileManager files = fileManager(new Host());
		write(files, "save.dat", WRITE, "hello");
		assertEquals("hello", read(files, "save.dat"));
		// APPEND adds to the end, while WRITE, alone or with READ, empties the file first: "new"
		// replaces "hello world" rather than overwriting its first three bytes.
		write(files, "save.dat", APPEND, " world");
		assertEquals("hello world", read(files, "save.dat"));
		write(files, "save.dat", WRITE | READ, "new");
		assertEquals("new", read(files, "save.dat"));

		// A file opened for reading does not write.
		JNIFileHandle handle = files.open("save.dat", READ);
		// Writing through a read-only handle returns 0 and records WRITE_ERROR as the handle's
		// last error.
		assertEquals(0, handle.write("x".getBytes()));
		assertEquals(JNIFileHandle.ErrorCode.WRITE_ERROR, handle._lastError);
		handle.close();
		assertNull(files.open("missing.dat", READ));
	}

	@Test
	public void seekFromEachOriginAndReadFromPosition() {
		JNIFileManager files = fileManager(new Host());
		write(files, "seek.dat", WRITE, "0123456789");
		JNIFileHandle handle = files.open("seek.dat", READ);
		byte[] two = new byte[2];
		// Origins 0, 1 and 2 count from the start, the current position and the end: 4, then 4 + 2
		// = 6, then 10 - 3 = 7.
		assertEquals(4, handle.seek(4, 0));
		assertEquals(6, handle.seek(2, 1));
		assertEquals(7, handle.seek(-3, 2));
		// readFromPos returns one byte, '2', and leaves the position at 7. The next read gets
		// "78", the one after only the last byte, and then 0 at the end.
		assertEquals(1, handle.readFromPos(two, 1, 2));
		assertEquals('2', two[0]);
		assertEquals(7, handle.tell());
		assertEquals(2, handle.read(two, 2));
		assertArrayEquals("78".getBytes(), two);
		assertEquals(1, handle.read(two, 2));
		assertEquals(0, handle.read(two, 2));
		assertEquals(10, handle.getFileSize());
		handle.close();
	}

	@Test
	public void deleteRenameExistsSizeAndPath() {
		Host host = new Host();
		JNIFileManager files = fileManager(host);
		write(files, "a.dat", WRITE, "abc");
		assertTrue(files.doesFileExist("a.dat", false));
		assertEquals(3, files.getFileSize("a.dat"));
		// An existing name maps to its absolute path in the files directory, while a missing name
		// comes back unchanged.
		assertEquals(new File(host.activity.getFilesDir(), "a.dat").getAbsolutePath(), files.getFilePath("a.dat"));
		assertEquals("nothing.dat", files.getFilePath("nothing.dat"));

		assertTrue(files.renameFile("a.dat", "b.dat"));
		assertFalse(files.doesFileExist("a.dat", false));
		assertEquals("abc", read(files, "b.dat"));
		// Deleting returns 0 the first time and -1 once the file is gone; a missing file's size is
		// 0.
		assertEquals(0, files.deleteFile("b.dat"));
		assertEquals(-1, files.deleteFile("b.dat"));
		assertEquals(0, files.getFileSize("b.dat"));
	}

	@Test
	public void aFileAtTheOldExternalPathMovesInOnFirstUse() throws Exception {
		Host host = new Host();
		// The file is placed at the old path before this manager is created; reading it by name
		// moves it into the files directory.
		File old = new File(JNIFileManager._oldWritePath, "old.sav");
		old.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(old);
		out.write("kept".getBytes());
		out.close();

		assertEquals("kept", read(fileManager(host), "old.sav"));
		assertFalse(old.exists());
		assertTrue(new File(host.activity.getFilesDir(), "old.sav").exists());
	}

	@Test
	public void theCacheIsWipedOnceForUpdateVersionZero() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A file left in the cache before the launch is gone afterwards, and update.txt then holds
		// 1, with which a new manager's init keeps the cache.
		File stale = new File(app.getCacheDir(), "stale.png");
		stale.createNewFile();
		Host host = new Host();
		assertFalse(stale.exists());
		BufferedReader update = new BufferedReader(new FileReader(new File(host.activity.getFilesDir(), "update.txt")));
		assertEquals("1", update.readLine());
		update.close();

		File kept = new File(host.activity.getCacheDir(), "kept.png");
		kept.createNewFile();
		new JNIGoogleFileManager(host.activity.getAssets()).init();
		assertTrue(kept.exists());

		// An update.txt left empty counts as version 0.
		new FileOutputStream(new File(host.activity.getFilesDir(), "update.txt")).close();
		new JNIGoogleFileManager(host.activity.getAssets()).init();
		assertFalse(kept.exists());
	}

	@Test
	public void postProcessedFoldersLiveInTheCache() {
		Host host = new Host();
		JNIFileManager files = fileManager(host);
		File folder = new File(host.activity.getCacheDir(), "hd");
		// Creating the folder a second time returns false. Its path is in the cache directory, and
		// file paths join folder and name with a slash.
		assertTrue(files.createInternalFolder("hd"));
		assertFalse(files.createInternalFolder("hd"));
		assertEquals(folder.getAbsolutePath(), files.getPostProcessedImageFolderPath("hd"));
		assertEquals(folder.getAbsolutePath() + "/a.png", files.getPostProcessedImageFolderFilePath("a.png", "hd"));
		assertTrue(asList(files.getPostProcessedImageSubfolderNames()).contains("hd"));
	}

	@Test
	public void theObbIsIndexedAndReadAndAnApkAssetWinsOverIt() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The device's storage, with the app's OBB folder on it.
		ShadowEnvironment.addExternalDir("storage");
		app.getObbDir().mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(
				new File(app.getObbDir(), "main.13." + app.getPackageName() + ".obb")));
		// Each byte is its index mod 7, so at offset 4000 (4000 mod 7 = 3) and at offset 10 (10
		// mod 7 = 3), a read of three bytes gives 3, 4, 5.
		byte[] data = new byte[5000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i % 7);
		}
		zip.putNextEntry(new ZipEntry("data/level1.bin"));
		zip.write(data);
		zip.putNextEntry(new ZipEntry("level.txt"));
		zip.write("from the obb\n".getBytes());
		zip.close();

		JNIFileManager files = fileManager(new Host());
		assertEquals(5000, files.getFileSize("data/level1.bin"));
		assertTrue(files.doesFileExist("data/level1.bin", false));
		// level.txt is in both the expansion file and the APK's assets, and the APK copy is the
		// one read.
		assertEquals("from the apk\n", read(files, "level.txt"));

		JNIFileHandle handle = files.open("data/level1.bin", READ);
		assertTrue(handle.isObfuscated());
		assertEquals(5000, handle.getFileSize());
		byte[] buffer = new byte[3];
		assertEquals(4000, handle.seek(4000, 0));
		assertEquals(3, handle.read(buffer, 3));
		assertArrayEquals(new byte[] { 3, 4, 5 }, buffer);
		assertEquals(10, handle.seek(10, 0));
		assertEquals(3, handle.read(buffer, 3));
		assertArrayEquals(new byte[] { 3, 4, 5 }, buffer);
		assertEquals(0, handle.write(buffer));
		assertEquals(0, handle.close());
	}

	@Test
	public void savedFilesAreBackedUpAndWritesWaitWhileLocked() throws Exception {
		Host host = new Host();
		final JNIFileManager files = fileManager(host);
		// A file given by its full cache path does not mark backup data as changed, but writing
		// progress.sav does.
		write(files, new File(host.activity.getCacheDir(), "shader.bin").getPath(), WRITE, "x");
		assertFalse(shadowOf(new BackupManager(host.activity)).isDataChanged());
		write(files, "progress.sav", WRITE, "level 3");
		assertTrue(shadowOf(new BackupManager(host.activity)).isDataChanged());

		write(files, "options.sav", WRITE, "sound on");

		final JNIFileHandle handle = files.open("progress.sav", APPEND);
		final JNIFileHandle[] reopened = new JNIFileHandle[1];
		// While all open files are locked, the append to progress.sav blocks and its 7 bytes,
		// "level 3", stay as they are. After unlocking, the threads get up to 5 s to finish.
		JNISDCardFileHandle.lockAllOpenFiles();
		Thread writer = new Thread(() -> handle.write("!".getBytes()));
		Thread opener = new Thread(() -> reopened[0] = files.open("options.sav", WRITE));
		writer.start();
		opener.start();
		writer.join(300);
		opener.join(300);
		assertTrue(writer.isAlive());
		assertEquals(7, files.getFileSize("progress.sav"));
		// A file opened for writing is emptied only once the files are unlocked.
		assertEquals(8, files.getFileSize("options.sav"));
		JNISDCardFileHandle.unlockAllOpenFiles();
		writer.join(5000);
		opener.join(5000);
		handle.close();
		reopened[0].close();
		assertEquals("level 3!", read(files, "progress.sav"));
		assertEquals(0, files.getFileSize("options.sav"));
	}
}
