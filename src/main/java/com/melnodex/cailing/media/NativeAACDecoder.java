/*
 * Exposes a native AAC/MP4 decoder, loaded from the opencore_aac library, through the AudioDecoder
 * interface using one integer handle returned by openFile. open must come first; close frees the
 * native file and sets the handle back to -1. After that, the guarded methods return 0 or do
 * nothing.
 */
package com.melnodex.cailing.media;

public class NativeAACDecoder implements AudioDecoder {
	private static final String TAG = NativeAACDecoder.class.getSimpleName();
	static {
		System.loadLibrary("opencore_aac");
	}

	static String[] SUPPORTED_EXTENSIONS = { "aac", "m4a", "m4b", "mp4" };

	/**
	 * -1 means no file is open; every native call is passed this value.
	 */
	private int handle = -1;

	@Override
	public int open(String path) {
		// The native result is stored and returned unchanged, so a result of -1 leaves the decoder
		// in the closed state.
		handle = openFile(path);
		return handle;
	}

	@Override
	public int getChannelCount() {
		return (handle != -1) ? getChannelNum(handle) : 0;
	}

	@Override
	public int getBitRate() {
		return getBitrate(handle);
	}

	@Override
	public int getSampleRate() {
		return getSamplerate(handle);
	}

	@Override
	public int getTotalDuration() {
		return (handle != -1) ? getDuration(handle) : 0;
	}

	@Override
	public int getPosition() {
		return (handle != -1) ? getCurrentPosition(handle) : 0;
	}

	@Override
	public void seek(int position) {
		if (handle != -1) {
			seekTo(handle, position);
		}
	}

	@Override
	public int getSamplesPerFrame() {
		return getSamplePerFrame(handle);
	}

	@Override
	public void close() {
		if (handle != -1) {
			closeFile(handle);
			handle = -1;
		}
	}

	public boolean isClosed() {
		return handle == -1;
	}

	@Override
	public int read(short[] buffer) {
		// Asks the decoder to fill up to buffer.length samples and returns the native count; a
		// closed decoder returns 0.
		return (handle != -1) ? readSamples(handle, buffer, buffer.length) : 0;
	}

	@Override
	public boolean isEnd() {
		// Ends when closed, when the native finished flag is 1, or when position / 1000 equals the
		// total duration. Integer division means positions 183000 to 183999 all match a duration
		// of 183.
		return (isClosed() || isReadFinished(handle) == 1 || (getPosition() / 1000) == getTotalDuration());
	}

	@Override
	public String[] getSupportedExtensions() {
		return SUPPORTED_EXTENSIONS;
	}

	private native int openFile(String path);

	private native void closeFile(int handle);

	private native int getCurrentPosition(int handle);

	private native int getSamplePerFrame(int handle);

	private native int getDuration(int handle);

	private native int seekTo(int handle, int second);

	private native int getSamplerate(int handle);

	private native int getBitrate(int handle);

	private native int getChannelNum(int handle);

	private native int isReadFinished(int handle);

	public native int readSamples(int handle, short[] buffer, int length);
}
