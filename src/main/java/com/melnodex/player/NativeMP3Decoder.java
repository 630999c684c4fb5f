/*
 * MP3 decoder over the native "mad" library, with the same native calls as NativeAACDecoder. When
 * the library cannot be loaded, isLoaded is false and PlayerService plays through the system
 * player only.
 */
package com.melnodex.player;

import com.melnodex.base.log.AppLog;
import com.melnodex.util.NativeLoader;

public class NativeMP3Decoder implements PcmDecoder {
	private final static String TAG = NativeMP3Decoder.class.getSimpleName();
	static private boolean codecLoaded = false;
	private int handle = -1;

	static {
		codecLoaded = NativeLoader.loadLibrary("mad");
		AppLog.debug(TAG, "load mp3 codec, res:" + codecLoaded);
	}

	public static boolean isLoaded() {
		return codecLoaded;
	}

	@Override
	public int load(String path) {
		if (!codecLoaded) {
			return -1;
		}
		handle = openFile(path);
		return handle;
	}

	@Override
	public int decode(short[] buffer) {
		return handle != -1 ? readSamples(handle, buffer, buffer.length) : 0;
	}

	@Override
	public boolean isEndOfStream() {
		if (handle == -1) {
			return true;
		}
		return isReadFinished(handle) == 1;
	}

	@Override
	public int getChannelCount() {
		return handle != -1 ? getChannelNum(handle) : 0;
	}

	@Override
	public int getSampleRate() {
		return handle != -1 ? getSamplerate(handle) : 0;
	}

	@Override
	public int getBitrate() {
		return handle != -1 ? getBitrate(handle) : 0;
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
		return handle != -1 ? getSamplePerFrame(handle) : 0;
	}

	@Override
	public String[] getSupportedFormats() {
		return new String[] { "mp3" };
	}

	@Override
	public void release() {
		if (handle != -1) {
			closeFile(handle);
			handle = -1;
		}
	}

	private native int openFile(String strFileName);

	private native int getChannelNum(int filehandle);

	private native int getBitrate(int filehandle);

	private native int getSamplerate(int filehandle);

	private native int getDuration(int filehandle);

	private native int getCurrentPosition(int filehandle);

	private native int getSamplePerFrame(int filehandle);

	private native int readSamples(int filehandle, short[] output, int len);

	private native void closeFile(int filehandle);

	private native int isReadFinished(int filehandle);
}
