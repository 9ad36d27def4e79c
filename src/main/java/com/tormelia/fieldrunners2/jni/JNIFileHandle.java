/*
 * Base for engine file handles. Subclasses supply raw I/O, while this class adds a cached size and
 * position-preserving random reads built on tell, doSeek and read.
 */
package com.tormelia.fieldrunners2.jni;

public abstract class JNIFileHandle {

	private String m_filename;
	/**
	 * -1 means not yet measured. A doGetFileSize result of -1 is not cached, so it is asked again
	 * next time.
	 */
	private long m_size = -1;
    
    protected FileError m_error = FileError.NO_ERROR;

    public abstract boolean isValid();
    public abstract void open();
    public abstract boolean isOpen();
    public abstract int close();
    public abstract int read(byte[] buffer, int length);
    public abstract int write(byte[] buffer);
    public abstract long tell();
    public abstract long doSeek(long offset, SeekMode mode);
    public abstract long doGetFileSize();

    public void setFilename(String filename) {
        m_filename = filename;
    }

    public String getFilename() {
        return m_filename;
    }

    public long getFileSize() {
        if (m_size == -1) {
            m_size = doGetFileSize();
        }

        return m_size;
    }

    public long seek(long offset, int mode) {
        // mode is a SeekMode ordinal; a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        return doSeek(offset, SeekMode.values()[mode]);
    }
    
    public boolean isObfuscated() { return false; }

    public int readFromPos(byte[] buffer, int length, int offset) {
        long savePos = tell();
        int value = 0;
        // Reads only when the seek lands exactly on offset, otherwise returns 0. The saved
        // position is restored either way.
        if (doSeek(offset, SeekMode.SEEK_SET) == offset) {
            value = read(buffer, length);
        }
        doSeek(savePos, SeekMode.SEEK_SET);
        return value;
    }
    
    
}
