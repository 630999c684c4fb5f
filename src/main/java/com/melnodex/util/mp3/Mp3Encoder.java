package com.melnodex.util.mp3;

import com.melnodex.util.audio.AudioFile;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import javax.sound.sampled.AudioFormat;

/**
 * 把录音(16 位 PCM 的 WAV)的一段编码成 MP3. 编码用 jump3r(LAME 的 Java 移植), 代替不能加载的 libmp3lame.
 * 源文件已经是 MP3 时不再编码, 交给 Mp3Cutter 按帧截取.
 */
public class Mp3Encoder {

	private static final int BITRATE = 128;

	private final String sourcePath;

	public Mp3Encoder(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	/**
	 * @param startMs 开始时间, 毫秒
	 * @param endMs 结束时间, 毫秒
	 * @param targetPath 保存的 MP3 文件
	 */
	public void encode(long startMs, long endMs, String targetPath) throws Mp3Exception, IOException {
		if (!Mp3Cutter.isWav(sourcePath)) {
			new Mp3Cutter(sourcePath).cut(startMs, endMs, targetPath);
			return;
		}
		AudioFile wav;
		try {
			wav = AudioFile.create(sourcePath, null);
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw new Mp3Exception("unsupported wav file: " + sourcePath, e);
		}
		int sampleRate = wav.getSampleRate();
		int channels = wav.getChannels();
		int blockAlign = channels * 2;
		long dataStart = wav.getSeekableFrameOffset(0);
		long dataEnd = wav.getSeekableFrameOffset(wav.getNumFrames());
		long from = Math.max(dataStart, dataStart + startMs * sampleRate / 1000 * blockAlign);
		long to = Math.min(dataEnd, dataStart + endMs * sampleRate / 1000 * blockAlign);
		if (to <= from) {
			throw new Mp3Exception("empty range: " + startMs + "-" + endMs + "ms");
		}

		LameEncoder encoder;
		try {
			encoder = new LameEncoder(new AudioFormat(sampleRate, 16, channels, true, false), BITRATE,
					channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
					LameEncoder.QUALITY_MIDDLE, false);
		} catch (RuntimeException e) {
			throw new Mp3Exception("mp3 encoder init error", e);
		}
		RandomAccessFile in = new RandomAccessFile(sourcePath, "r");
		OutputStream out = new FileOutputStream(new File(targetPath));
		try {
			int chunk = encoder.getPCMBufferSize();
			chunk -= chunk % blockAlign;
			byte[] pcm = new byte[chunk];
			byte[] mp3 = new byte[encoder.getMP3BufferSize()];
			in.seek(from);
			long remaining = to - from;
			while (remaining > 0) {
				int len = (int) Math.min(chunk, remaining);
				in.readFully(pcm, 0, len);
				remaining -= len;
				out.write(mp3, 0, encodeChunk(encoder, pcm, len, mp3));
			}
			int last = encoder.encodeFinish(mp3);
			if (last < 0) {
				throw new Mp3Exception("mp3 encoder error: " + last);
			}
			out.write(mp3, 0, last);
		} finally {
			encoder.close();
			out.close();
			in.close();
		}
	}

	private static int encodeChunk(LameEncoder encoder, byte[] pcm, int len, byte[] mp3) throws Mp3Exception {
		int written;
		try {
			written = encoder.encodeBuffer(pcm, 0, len, mp3);
		} catch (RuntimeException e) {
			throw new Mp3Exception("mp3 encoder error", e);
		}
		if (written < 0) {
			throw new Mp3Exception("mp3 encoder error: " + written);
		}
		return written;
	}
}
