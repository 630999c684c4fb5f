/*
 * Wraps the mp3lame native encoder. The static block loads the library once and records the
 * result, and getInstance lazily creates one shared object through which the native methods are
 * called.
 */
package com.melnodex.util;

public class NativeMP3Lame {
	private static NativeMP3Lame instance = null;
	private static boolean loaded = false;
	static {
		loaded = NativeLoader.loadLibrary("mp3lame");
	}

	/** libmp3lame 没有加载时本类的 native 方法不能调用, 录音改由 Mp3Encoder 在保存时编码 */
	public static boolean isLoaded() {
		return loaded;
	}

	public native int setTargetFile(String target);

	public native int initEncoder(int inChannel, int inSampleRate,
			int outChannel, int outSampleRate, int outBitRate);

	public static NativeMP3Lame getInstance() {
		if (instance == null) {
			instance = new NativeMP3Lame();
		}
		return instance;
	}

	public native int encodeSamples(short[] samples, int size);

	public native void destroyEncoder();

}
