/*
 * Implements PcmDecoder over a native AAC library loaded when the class initializes. load stores
 * the native handle returned by openFile, and -1 marks it closed. Channel count, duration,
 * position and decode return 0 while closed. Bitrate, sample rate and samples per frame pass the
 * handle through unchecked. release closes the handle once and resets it to -1.
 */
package com.melnodex.player;

import com.melnodex.base.log.AppLog;
import com.melnodex.util.NativeLoader;

public class NativeAACDecoder implements PcmDecoder {
	private final static String TAG = NativeAACDecoder.class.getSimpleName();
	static private boolean codecLoaded = false;
	private int handle = -1;

	static {
		codecLoaded = NativeLoader.loadLibrary("opencore_aac");
		AppLog.debug(TAG, "load aac codec, res:" + codecLoaded);
	}

	public static boolean isLoaded() {
		return codecLoaded;
	}

	@Override
	public int load(String path) {
		// Whatever openFile returns becomes the handle, and other methods treat -1 as closed.
		handle = openFile(path);
		return handle;
	}

	@Override
	public int getChannelCount() {
		return handle != -1 ? getChannelNum(handle) : 0;
	}

	@Override
	public int getBitrate() {
		return getBitrate(handle);
	}

	@Override
	public int getSampleRate() {
		return getSamplerate(handle);
	}

	@Override
	public int getDuration() {
		return handle != -1 ? getDuration(handle) : 0;
	}

	@Override
	public int getCurrentPosition() {
		return handle != -1 ? getCurrentPosition(handle) : 0;
	}

	@Override
	public int getSamplesPerFrame() {
		return getSamplePerFrame(handle);
	}

	@Override
	public void release() {
		if (handle != -1) {
			closeFile(handle);
			handle = -1;
		}
	}

	public boolean isClosed() {
		return handle == -1;
	}

	@Override
	public int decode(short[] samples) {
		// Asks the native reader to fill the whole array and returns its count.
		return handle != -1 ? readSamples(handle, samples, samples.length) : 0;
	}

	@Override
	public boolean isEndOfStream() {
		if (isClosed()) {
			return true;
		}
		int isFinished = isReadFinished(handle);
		if (isFinished == 1) {
			return true;
		}
		// Integer division means, for example, a position of 180999 and a duration of 180 count as
		// the end.
		if (getCurrentPosition() / 1000 == getDuration()) {
			return true;
		}
		return false;
	}

	/**
	 * One static array shared by all instances, and getTags returns this same array rather than a
	 * copy.
	 */
	static String[] tags = new String[] { "", "", "", "" };

	public String[] getTags() {
		return tags;
	}

	@Override
	public String[] getSupportedFormats() {
		return new String[] { "aac" };
	}

	private native int openFile(String strFileName);

	private native int getChannelNum(int filehandle);

	private native int getBitrate(int filehandle);

	private native int getSamplerate(int filehandle);

	private native int getDuration(int filehandle);

	private native int getCurrentPosition(int filehandle);

	private native int getSamplePerFrame(int filehandle);

	public native int readSamples(int filehandle, short[] output, int len);

	private native void closeFile(int filehandle);

	private native int isReadFinished(int filehandle);
}
