/*
 * Opens a disk file through RandomAccessFile for reading, truncating writes or appending writes,
 * and serves the engine's reads, writes and seeks on it. A class-wide flag, set and cleared by
 * lockAllOpenFiles and unlockAllOpenFiles, makes truncating opens and every write wait on _lock
 * until it is cleared. Closing a writable handle reports the file to GameActivity's current
 * instance.
 */
package com.tormelia.jni;

import com.tormelia.game.GameActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * A file on disk, opened like fopen: for writing it is truncated, for appending writes go to its end, for
 * reading it must exist. Closing a written file tells the activity it was saved.
 */
public class JNISDCardFileHandle extends JNIFileHandle {
	/**
	 * Shared by every handle: its monitor guards _filesLocked and wakes the writers waiting on it.
	 */
	private static final Object _lock = new Object();
	private static boolean _filesLocked = false;

	private final File _file;
	private final boolean _writable;
	private final boolean _append;
	private RandomAccessFile _raf;

	public JNISDCardFileHandle(File file, boolean writable, boolean append) {
		_file = file;
		_writable = writable;
		_append = append;
	}

	/**
	 * Holds every handle's writes and truncations until unlockAllOpenFiles, e.g. while a backup reads the files.
	 */
	public static void lockAllOpenFiles() {
		synchronized (_lock) {
			_filesLocked = true;
		}
	}

	public static void unlockAllOpenFiles() {
		synchronized (_lock) {
			_filesLocked = false;
			_lock.notifyAll();
		}
	}

	/**
	 * Waits until unlockAllOpenFiles; the caller holds _lock.
	 */
	private static void waitWhileLocked() {
		// A loop rather than an if, so a spurious wakeup or an interrupt waits again while the
		// flag is still set; interrupts are swallowed.
		while (_filesLocked) {
			try {
				_lock.wait();
			} catch (InterruptedException e) { }
		}
	}

	public static boolean copyFile(File from, File to) {
		try {
			InputStream in = new FileInputStream(from);
			try {
				// The target's folders are created first; any IOException along the way returns
				// false.
				to.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(to);
				try {
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void open() {
		try {
			if (_writable) {
				_raf = new RandomAccessFile(_file, "rw");
				if (_append) {
					// Append positions at the end without truncating, so it does not wait for the
					// lock.
					_raf.seek(_raf.length());
				} else {
					synchronized (_lock) {
						// Truncation waits out a lock just as writes do, so a locked file is not
						// emptied.
						waitWhileLocked();
						_raf.setLength(0);
					}
				}
			} else {
				_raf = new RandomAccessFile(_file, "r");
			}
			_lastError = ErrorCode.NO_ERROR;
		} catch (IOException e) {
			_raf = null;
			// A failed writable open is a write error; any failure of a read-only open is reported
			// as file not found.
			_lastError = _writable ? ErrorCode.WRITE_ERROR : ErrorCode.FILE_NOT_FOUND;
		}
	}

	@Override
	public int close() {
		if (_raf == null) {
			return -1;
		}
		int result = 0;
		try {
			_raf.close();
		} catch (IOException e) {
			result = -1;
		}
		_raf = null;
		// Only writable handles report a save, and they do so even when close failed.
		if (_writable) {
			GameActivity.getInstance().onFileSaved(_file);
		}
		return result;
	}

	@Override
	public boolean isOpen() { return _raf != null; }

	@Override
	public boolean isValid() { return _raf != null; }

	@Override
	public int read(byte[] inBuffer, int inBytesToRead) {
		try {
			int count = _raf.read(inBuffer, 0, inBytesToRead);
			// End of file reads as 0 bytes, the same as an error; only _lastError tells the two
			// apart.
			return count < 0 ? 0 : count;
		} catch (IOException e) {
			_lastError = ErrorCode.READ_ERROR;
			return 0;
		}
	}

	@Override
	public int write(byte[] inBuffer) {
		if (!_writable || _raf == null) {
			_lastError = ErrorCode.WRITE_ERROR;
			return 0;
		}
		synchronized (_lock) {
			waitWhileLocked();
			try {
				if (_append) {
					// Append mode seeks to the end before every write, so data lands at the end
					// even after a seek elsewhere.
					_raf.seek(_raf.length());
				}
				_raf.write(inBuffer);
				// RandomAccessFile.write writes the whole array or throws, so the full length is
				// returned.
				return inBuffer.length;
			} catch (IOException e) {
				_lastError = ErrorCode.WRITE_ERROR;
				return 0;
			}
		}
	}

	/**
	 * Returns the new position, or -1 when the seek fails.
	 */
	@Override
	public long doSeek(long inOffset, SeekOrigin inOrigin) {
		try {
			// Example: in a 200-byte file, (-10, SEEK_END) moves to 190. A negative result makes
			// seek throw, and -1 is returned.
			long base = inOrigin == SeekOrigin.SEEK_SET ? 0 : inOrigin == SeekOrigin.SEEK_CUR ? _raf.getFilePointer() : _raf.length();
			_raf.seek(base + inOffset);
			return _raf.getFilePointer();
		} catch (IOException e) {
			return -1;
		}
	}

	@Override
	public long tell() {
		try {
			return _raf.getFilePointer();
		} catch (IOException e) {
			return -1;
		}
	}

	@Override
	public long doGetFileSize() {
		return _file.length();
	}
}
