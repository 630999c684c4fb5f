package com.melnodex.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A recording is kept as PCM behind the header that WavHeaderWriter writes: a WAV reader must take it. */
public class WavHeaderWriterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void headerDescribesSixteenBitPcmOfTheGivenSize() throws Exception {
		File wav = folder.newFile("record.wav");
		FileOutputStream out = new FileOutputStream(wav);
		WavHeaderWriter.writeWavHeader(out, 8820, 44100, 2);
		out.write(new byte[8820]);
		out.close();

		assertEquals(44 + 8820, wav.length());
		AudioInputStream in = AudioSystem.getAudioInputStream(wav);
		AudioFormat format = in.getFormat();
		assertEquals(AudioFormat.Encoding.PCM_SIGNED, format.getEncoding());
		assertEquals(44100f, format.getSampleRate(), 0f);
		assertEquals(2, format.getChannels());
		assertEquals(16, format.getSampleSizeInBits());
		assertEquals(4, format.getFrameSize());
		assertEquals(8820 / 4, in.getFrameLength());
		in.close();
	}
}
