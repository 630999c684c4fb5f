/*
 * Converts 16-bit samples to little-endian bytes, and reads a whole file into memory.
 */
package com.melnodex.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteUtils {
	public static byte[] shortsToBytes(short[] shorts, int start, int count) {
		// Each short takes two bytes, low byte first, so {0x1234} gives {0x34, 0x12}. put throws
		// if start+count runs past the array.
		byte[] bytes = new byte[count * 2];
		ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(shorts, start, count);
		return bytes;
	}
	
	/**
	 * Returns null when file is null or when any read fails.
	 */
	public static byte[] readFileBytes(File file) {
		byte[] bytes = null;
		if( file != null) {
			try {
				FileInputStream in = new FileInputStream(file);
				ByteArrayOutputStream baos= new ByteArrayOutputStream(1000);			
				byte[] tmpBuf = new byte[1000];
				int len = 0;
				try {
					while((len = in.read(tmpBuf)) != -1) {
						baos.write(tmpBuf, 0, len);
					}
				} finally {
					 in.close();
				}
				 baos.close();
				 bytes = baos.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return bytes;
	}

}
