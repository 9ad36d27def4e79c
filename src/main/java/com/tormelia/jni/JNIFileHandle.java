/*
 * Abstract file handle with fopen-style calls. Subclasses supply open, read, write, seek and size
 * queries. This base caches the size after the first query, maps an integer origin onto
 * SeekOrigin, and offers a positioned read that puts the cursor back where it was.
 */
package com.tormelia.jni;

public abstract class JNIFileHandle {
	public enum ErrorCode {
		NO_ERROR,
		FILE_NOT_FOUND,
		READ_ERROR,
		WRITE_ERROR,
	}
	
	public enum SeekOrigin {
		SEEK_SET,
		SEEK_CUR,
		SEEK_END,
	}

	abstract public void open();
	abstract public int close();
	abstract public boolean isOpen();
	abstract public int read(byte[] inBuffer, int inBytesToRead);
	abstract public int write(byte[] inBuffer);
	abstract public long doSeek(long inOffset, SeekOrigin inOrigin);
	abstract public long tell();
	abstract public boolean isValid();
	abstract public long doGetFileSize();
	
	private String _fileName;
	public void setFilename(String rhs) { _fileName = rhs; }
	public String getFilename() { return _fileName; }
	
	/**
	 * -1 marks the size as not yet fetched. getFileSize calls doGetFileSize once and reuses that
	 * value, so later size changes are not seen.
	 */
	private long _size = -1;
	public long getFileSize() {
		if (_size == -1) {
			_size = doGetFileSize();
		}
		return _size;
	}
	
	protected ErrorCode _lastError = ErrorCode.NO_ERROR;
	
	public long seek(long inOffset, int inOrigin) {
		// inOrigin is used as an ordinal: 0 is SEEK_SET, 1 is SEEK_CUR and 2 is SEEK_END. Any
		// other value throws ArrayIndexOutOfBoundsException.
		SeekOrigin origin = SeekOrigin.values()[inOrigin];
		return doSeek(inOffset, origin);
	}
	public boolean isObfuscated() { return false; }
	/**
	 * Saves the current position and reads only if the seek lands exactly on inStartingPos,
	 * otherwise returning 0. It then seeks back to the saved position whether or not the read
	 * happened.
	 */
	public int readFromPos(byte[] inBuffer, int inNumBytes, int inStartingPos) {
		int retVal = 0;
		long pos = tell();
		if (doSeek(inStartingPos, SeekOrigin.SEEK_SET) == inStartingPos) {
			retVal = read(inBuffer, inNumBytes);
		}
		doSeek(pos, SeekOrigin.SEEK_SET);

		return retVal;
	}
}
