/*
 * The audio of the stand-in CDN (part of StandInServer): a ring's file is a real MP3, encoded here
 * with jump3r (LAME in Java) from a tone computed from the ring's data: its pitch from the rid, its
 * length the ring's duration. Files are made once per ring and kept.
 */
package standin;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;

public class RingAudio {
	/** bits per second of every file, as the lists and geturlv1 give it */
	static final int BITRATE = 32000;
	private static final int RATE = 16000;
	private static final Map<Integer, byte[]> files = new HashMap<Integer, byte[]>();

	static synchronized byte[] mp3(int rid, int seconds) {
		byte[] file = files.get(rid);
		if (file == null) {
			file = encode(220 * Math.pow(2, (rid % 24) / 12.0), seconds);
			files.put(rid, file);
		}
		return file;
	}

	/** A sine tone of the given pitch and length, faded in and out, as an MP3 (16 kHz mono, 32 kbit/s). */
	public static byte[] encode(double hz, int seconds) {
		int samples = RATE * seconds;
		byte[] pcm = new byte[samples * 2];
		for (int i = 0; i < samples; i++) {
			double fade = Math.min(1, Math.min(i, samples - i) / (RATE / 20.0));
			short s = (short) (8000 * fade * Math.sin(2 * Math.PI * hz * i / RATE));
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
		LameEncoder encoder = new LameEncoder(new AudioFormat(RATE, 16, 1, true, false), BITRATE / 1000,
				LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_LOWEST, false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] mp3 = new byte[encoder.getMP3BufferSize()];
		int chunk = encoder.getPCMBufferSize() & ~1; // whole samples
		for (int off = 0; off < pcm.length; off += chunk) {
			out.write(mp3, 0, encoder.encodeBuffer(pcm, off, Math.min(chunk, pcm.length - off), mp3));
		}
		out.write(mp3, 0, encoder.encodeFinish(mp3));
		encoder.close();
		return out.toByteArray();
	}
}
