/*
 * Reads a packed asset through a forward-only stream that the file manager looks up by name, and
 * keeps its own byte position because the stream cannot report one. open fetches the stream and
 * resets the position; close gives the stream back to the file manager and closes it.
 */
package com.tormelia.jni;

import java.io.IOException;
import java.io.InputStream;

/**
 * A read-only asset packed in the APK or the OBB, read through the file manager's stream for it. Seeking
 * forward skips; seeking backward opens the stream again.
 */
public class JNIPackedFileHandle extends JNIFileHandle {
	private final JNIFileManager _fileManager;
	private final String _name;
	private InputStream _stream;
	private long _position;

	public JNIPackedFileHandle(JNIFileManager fileManager, String name) {
		_fileManager = fileManager;
		_name = name;
	}

	@Override
	public void open() {
		_stream = _fileManager.getAssetInputStream(_name);
		_position = 0;
		// A null stream means the file manager could not supply the asset.
		_lastError = _stream == null ? ErrorCode.FILE_NOT_FOUND : ErrorCode.NO_ERROR;
	}

	@Override
	public int close() {
		if (_stream == null) {
			return -1;
		}
		_fileManager.releaseAssetInputStream(this);
		int result = 0;
		try {
			_stream.close();
		} catch (IOException e) {
			result = -1;
		}
		_stream = null;
		return result;
	}

	@Override
	public boolean isOpen() { return _stream != null; }

	@Override
	public boolean isValid() { return _stream != null; }

	@Override
	public int read(byte[] inBuffer, int inBytesToRead) {
		int total = 0;
		try {
			// One stream read may return fewer bytes than asked, so this loops. It stops early
			// only at end of stream or on an error, and returns the bytes read so far.
			while (total < inBytesToRead) {
				int count = _stream.read(inBuffer, total, inBytesToRead - total);
				if (count < 0) {
					break;
				}
				total += count;
			}
		} catch (IOException e) {
			_lastError = ErrorCode.READ_ERROR;
		}
		_position += total;
		return total;
	}

	@Override
	public int write(byte[] inBuffer) {
		_lastError = ErrorCode.WRITE_ERROR;
		return 0;
	}

	/**
	 * Returns the new position, which stops at the end of the asset, or -1 when it cannot be reached.
	 */
	@Override
	public long doSeek(long inOffset, SeekOrigin inOrigin) {
		// Example: at position 100 of a 500-byte asset, (-50, SEEK_CUR) targets 50, which lies
		// behind, so the stream reopens at 0 and skips 50. (0, SEEK_END) targets 500.
		long target = inOffset + (inOrigin == SeekOrigin.SEEK_SET ? 0 : inOrigin == SeekOrigin.SEEK_CUR ? _position : getFileSize());
		if (target < _position) {
			close();
			open();
		}
		try {
			while (_stream != null && _position < target) {
				long skipped = _stream.skip(target - _position);
				// skip can move nothing without being at the end. Reading one byte tells the end
				// (stop) apart from a stalled skip (advance by one).
				if (skipped <= 0) {
					if (_stream.read() < 0) {
						break;
					}
					skipped = 1;
				}
				_position += skipped;
			}
		} catch (IOException e) {
			_lastError = ErrorCode.READ_ERROR;
			return -1;
		}
		// A target past the end returns the end's position. A negative target reopens the stream
		// at 0 and returns -1.
		return _stream == null || target < 0 ? -1 : _position;
	}

	@Override
	public long tell() { return _position; }

	@Override
	public long doGetFileSize() {
		return _fileManager.getFileSize(_name);
	}

	@Override
	public boolean isObfuscated() {
		return _fileManager.isObfuscated(_name);
	}
}
