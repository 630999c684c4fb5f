/*
 * Reads an input stream to its end into one byte array, 100 bytes per read. A read of 0 bytes also
 * ends the loop, and the stream is left open for the caller to close.
 */
package com.melnodex.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
	
	public static final byte[] readAll(InputStream in) throws IOException{
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		// 建立字节缓冲
		byte[] buffer = new byte[100];
		// 从文件中按字节读取内容到缓冲区
		int bytesRead = 0;
		while ( (bytesRead = in.read(buffer, 0, buffer.length)) > 0) {
			// 将读取的字节写入输出流
			byteOut.write(buffer, 0, bytesRead);
		}
		buffer = byteOut.toByteArray();
		return buffer;
	}
}
