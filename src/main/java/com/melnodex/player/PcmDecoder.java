/*
 * A native decoder that turns an audio file into 16-bit PCM for AudioTrackPlayer. load returns -1
 * when the file cannot be opened; decode fills the buffer and returns the number of shorts written,
 * 0 at the end of the stream. getDuration is in seconds, getCurrentPosition in milliseconds.
 */
package com.melnodex.player;

public interface PcmDecoder {
	int load(String path);

	int decode(short[] buffer);

	boolean isEndOfStream();

	int getChannelCount();

	int getSampleRate();

	int getBitrate();

	int getDuration();

	int getCurrentPosition();

	int getSamplesPerFrame();

	/** File extensions this decoder plays, compared without case. */
	String[] getSupportedFormats();

	void release();
}
