package com.melnodex.util;

public class NativeMP3Lame {
	private static NativeMP3Lame instance = null;
	static {
		NativeLoader.loadLibrary("mp3lame");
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
