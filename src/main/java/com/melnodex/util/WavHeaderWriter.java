/*
 * Builds the 44-byte header of a PCM WAV file (RIFF, fmt and data chunk headers, all
 * little-endian) from the data byte count, sample rate and channel count, then writes it to the
 * given stream. Samples are always declared as 16-bit.
 */
package com.melnodex.util;

import java.io.FileOutputStream;
import java.io.IOException;

public class WavHeaderWriter {
	
	// 在wav格式PCM文件头尾部写入简易wav头，使其可播放
	private static int fmtChunkSize = 4, riffHeaderSize = 4, dataOffsetSize = 4, idSize = 4, sampleSize = 4;
	private static int channelSize = 2, blockAlignSize = 2, bitsSize = 2;
	private static int sampleRateSize = 4;
	private static int sizeA = 2, sizeB = 2;
	private static int dataLengthSize = 4;
	private static int riffSizeField = 4;
	
	public static void writeWavHeader(
			FileOutputStream out, 
			long size,
			int sampleRate, 
			int inChannels) throws IOException {
		byte[] ret = new byte[44];
		
		int offset = 0;
		try {
			ret[offset++] = 'R';
			ret[offset++] = 'I';
			ret[offset++] = 'F';
			ret[offset++] = 'F';
			// RIFF size counts everything after the first 8 bytes: data size + 36, e.g. 88200
			// gives 88236.
			ret[offset++] = (byte) ((size + 44 - 8) & 0xff); // RIFF chunk size
			ret[offset++] = (byte) (((size + 44 - 8) >> 8) & 0xff);
			ret[offset++] = (byte) (((size + 44 - 8) >> 16) & 0xff);
			ret[offset++] = (byte) (((size + 44 - 8) >> 24) & 0xff);
			ret[offset++] = 'W';
			ret[offset++] = 'A';
			ret[offset++] = 'V';
			ret[offset++] = 'E';
			ret[offset++] = 'f';
			ret[offset++] = 'm';
			ret[offset++] = 't';
			ret[offset++] = (byte) (' ' & 0xff);
			// fmt chunk length 16, followed by format tag 1 for PCM.
			ret[offset++] = (byte) (16 & 0xff);
			ret[offset++] = (byte) ((16 >> 8) & 0xff);
			ret[offset++] = (byte) ((16 >> 16) & 0xff);
			ret[offset++] = (byte) ((16 >> 24) & 0xff);
			ret[offset++] = 1;
			ret[offset++] = 0;
			// The channel count is written as a single byte with a zero high byte.
			ret[offset++] = (byte) inChannels;
			ret[offset++] = 0;
			ret[offset++] = (byte) (sampleRate & 0xff);
			ret[offset++] = (byte) ((sampleRate >> 8) & 0xff);
			ret[offset++] = (byte) ((sampleRate >> 16) & 0xff);
			ret[offset++] = (byte) ((sampleRate >> 24) & 0xff);
			// Byte rate, e.g. 44100 × 2 channels × 16 / 8 = 176400; block align is then 2 × 16 / 8
			// = 4.
			int k = sampleRate * inChannels * bitsForFormat(2) / 8;
			
			ret[offset++] = (byte) (k & 0xff);
			ret[offset++] = (byte) ((k >> 8) & 0xff);
			ret[offset++] = (byte) ((k >> 16) & 0xff);
			ret[offset++] = (byte) ((k >> 24) & 0xff);
			k = (bitsForFormat(2) * inChannels / 8);
			
			ret[offset++] = (byte) (k & 0xff);
			ret[offset++] = 0;
			ret[offset++] = (byte) bitsForFormat(2);
			ret[offset++] = 0;
			ret[offset++] = 'd';
			ret[offset++] = 'a';
			ret[offset++] = 't';
			ret[offset++] = 'a';
			// Only the low 32 bits of size are written.
			ret[offset++] = (byte) ((size) & 0xff);
			ret[offset++] = (byte) (((size) >> 8) & 0xff);
			ret[offset++] = (byte) (((size) >> 16) & 0xff);
			ret[offset++] = (byte) (((size) >> 24) & 0xff);
			out.write(ret, 0, 44);
		} catch (IOException e) {
			throw e;
		}
	}
	
	/**
	 * Maps a format code to bits per sample: 2 gives 16, 3 gives 8, anything else −1;
	 * writeWavHeader always passes 2.
	 */
	private static int bitsForFormat(int format) {
		int nativeFormatBytes;
		switch (format)
		{
		case 2:
			nativeFormatBytes = 16;
			break;
		case 3:
			nativeFormatBytes = 8;
			break;
		default:
			nativeFormatBytes = -1;
			break;
		}
		return nativeFormatBytes;
	}
}
