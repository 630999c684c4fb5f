/*
 * Builds the 44-byte header of a PCM WAV file (RIFF, fmt and data chunk headers, all
 * little-endian) from the data byte count, sample rate and channel count, then writes it to the
 * given stream. Samples are always declared as 16-bit.
 */
package com.melnodex.util;

import android.media.AudioFormat;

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
		byte[] header = new byte[44];
		
		int offset = 0;
		try {
			header[offset++] = 'R';
			header[offset++] = 'I';
			header[offset++] = 'F';
			header[offset++] = 'F';
			// RIFF size counts everything after the first 8 bytes: data size + 36, e.g. 88200
			// gives 88236.
			header[offset++] = (byte) ((size + 44 - 8) & 0xff); // RIFF chunk size
			header[offset++] = (byte) (((size + 44 - 8) >> 8) & 0xff);
			header[offset++] = (byte) (((size + 44 - 8) >> 16) & 0xff);
			header[offset++] = (byte) (((size + 44 - 8) >> 24) & 0xff);
			header[offset++] = 'W';
			header[offset++] = 'A';
			header[offset++] = 'V';
			header[offset++] = 'E';
			header[offset++] = 'f';
			header[offset++] = 'm';
			header[offset++] = 't';
			header[offset++] = (byte) (' ' & 0xff);
			// fmt chunk length 16, followed by format tag 1 for PCM.
			header[offset++] = (byte) (16 & 0xff);
			header[offset++] = (byte) ((16 >> 8) & 0xff);
			header[offset++] = (byte) ((16 >> 16) & 0xff);
			header[offset++] = (byte) ((16 >> 24) & 0xff);
			header[offset++] = 1;
			header[offset++] = 0;
			// The channel count is written as a single byte with a zero high byte.
			header[offset++] = (byte) inChannels;
			header[offset++] = 0;
			header[offset++] = (byte) (sampleRate & 0xff);
			header[offset++] = (byte) ((sampleRate >> 8) & 0xff);
			header[offset++] = (byte) ((sampleRate >> 16) & 0xff);
			header[offset++] = (byte) ((sampleRate >> 24) & 0xff);
			// Byte rate, e.g. 44100 × 2 channels × 16 / 8 = 176400; block align is then 2 × 16 / 8
			// = 4.
			int k = sampleRate * inChannels * bitsForFormat(AudioFormat.ENCODING_PCM_16BIT) / 8;
			
			header[offset++] = (byte) (k & 0xff);
			header[offset++] = (byte) ((k >> 8) & 0xff);
			header[offset++] = (byte) ((k >> 16) & 0xff);
			header[offset++] = (byte) ((k >> 24) & 0xff);
			k = (bitsForFormat(AudioFormat.ENCODING_PCM_16BIT) * inChannels / 8);
			
			header[offset++] = (byte) (k & 0xff);
			header[offset++] = 0;
			header[offset++] = (byte) bitsForFormat(AudioFormat.ENCODING_PCM_16BIT);
			header[offset++] = 0;
			header[offset++] = 'd';
			header[offset++] = 'a';
			header[offset++] = 't';
			header[offset++] = 'a';
			// Only the low 32 bits of size are written.
			header[offset++] = (byte) ((size) & 0xff);
			header[offset++] = (byte) (((size) >> 8) & 0xff);
			header[offset++] = (byte) (((size) >> 16) & 0xff);
			header[offset++] = (byte) (((size) >> 24) & 0xff);
			out.write(header, 0, 44);
		} catch (IOException e) {
			throw e;
		}
	}
	
	/**
	 * Maps a format code to bits per sample: 2 gives 16, 3 gives 8, anything else −1;
	 * writeWavHeader always passes 2.
	 */
	private static int bitsForFormat(int format) {
		int bitsPerSample;
		switch (format)
		{
		case AudioFormat.ENCODING_PCM_16BIT:
			bitsPerSample = 16;
			break;
		case AudioFormat.ENCODING_PCM_8BIT:
			bitsPerSample = 8;
			break;
		default:
			bitsPerSample = -1;
			break;
		}
		return bitsPerSample;
	}
}
