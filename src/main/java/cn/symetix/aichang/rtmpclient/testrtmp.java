package cn.symetix.aichang.rtmpclient;

/**
 * Loads the rtmp_jni library when the class loads and declares a native integer addition.
 */
public class testrtmp {
	static{
		System.loadLibrary("rtmp_jni");
	}
	public native int nadd(int x, int y);
}
