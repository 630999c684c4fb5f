package com.melnodex.util.mp3;

/**
 * 截取或编码 MP3 失败: 源文件不是可处理的音频, 截取区间为空, 或编码器出错.
 * 读写文件本身的错误仍以 IOException 抛出.
 */
public class Mp3Exception extends Exception {

	private static final long serialVersionUID = 1L;

	public Mp3Exception(String message) {
		super(message);
	}

	public Mp3Exception(String message, Throwable cause) {
		super(message, cause);
	}
}
