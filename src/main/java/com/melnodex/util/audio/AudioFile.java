package com.melnodex.util.audio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * 本地音频文件按帧的描述, 用于画波形和截取铃声. 支持 MP3(MPEG 1/2/2.5 Layer III) 和 16 位 PCM 的 WAV.
 * <ul>
 * <li>MP3: 一帧就是一个 MP3 帧(1152 或 576 个采样), 帧增益取该帧边信息中的 global_gain;</li>
 * <li>WAV: 每 1024 个采样为一帧, 帧增益取该段采样的均方根(缩放到 0..256).</li>
 * </ul>
 * 截取(writeFile)按帧复制: MP3 直接复制原帧, 不重新编码; WAV 写出新的文件头和对应的 PCM 数据.
 */
public class AudioFile {

	/** 读取进度回调, 返回 false 时停止读取 */
	public interface ProgressCallback {
		boolean reportProgress(double fractionComplete);
	}

	private static final int FORMAT_MP3 = 1;
	private static final int FORMAT_WAV = 2;

	private static final int WAV_SAMPLES_PER_FRAME = 1024;

	private static final int[][] MP3_SAMPLE_RATES = {
			{ 11025, 12000, 8000 }, // MPEG 2.5
			null, // reserved
			{ 22050, 24000, 16000 }, // MPEG 2
			{ 44100, 48000, 32000 }, // MPEG 1
	};
	private static final int[] MP3_BITRATES_V1 = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
	private static final int[] MP3_BITRATES_V2 = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 };

	private final File file;
	private final int format;
	private int sampleRate;
	private int channels;
	private int samplesPerFrame;
	private int numFrames;
	private int[] frameGains;

	// MP3: 每帧在文件中的位置和长度
	private int[] frameOffsets;
	private int[] frameLengths;

	// WAV: PCM 数据在文件中的位置和长度(字节)
	private long dataOffset;
	private long dataLength;

	private AudioFile(File file, int format) {
		this.file = file;
		this.format = format;
	}

	/**
	 * 读取并分析音频文件.
	 *
	 * @param callback 可为 null
	 * @throws FileNotFoundException 文件不存在
	 * @throws IOException 读取失败, 格式不支持, 或被回调中止
	 */
	public static AudioFile create(String path, ProgressCallback callback)
			throws FileNotFoundException, IOException {
		File f = new File(path);
		if (!f.exists() || !f.isFile()) {
			throw new FileNotFoundException(path);
		}
		byte[] head = new byte[12];
		int n = readFully(new FileInputStream(f), head, true);
		AudioFile audio;
		if (n >= 12 && tag(head, 0, "RIFF") && tag(head, 8, "WAVE")) {
			audio = new AudioFile(f, FORMAT_WAV);
			audio.readWav(callback);
		} else if (n >= 12 && (tag(head, 4, "ftyp") || tag(head, 0, "OggS") || tag(head, 0, "fLaC")
				|| tag(head, 0, "#!AMR"))) {
			throw new IOException("unsupported audio format: " + path);
		} else {
			audio = new AudioFile(f, FORMAT_MP3);
			audio.readMp3(callback);
		}
		return audio;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public int getChannels() {
		return channels;
	}

	public int getSamplesPerFrame() {
		return samplesPerFrame;
	}

	public int getNumFrames() {
		return numFrames;
	}

	public int[] getFrameGains() {
		return frameGains;
	}

	/**
	 * 第 frame 帧在文件中的字节位置, 从这里开始的数据可以直接交给播放器.
	 * frame 等于帧数时返回音频数据的结束位置; 超出范围返回 -1.
	 */
	public int getSeekableFrameOffset(int frame) {
		if (frame < 0 || frame > numFrames) {
			return -1;
		}
		if (format == FORMAT_MP3) {
			if (frame == numFrames) {
				return numFrames == 0 ? -1 : frameOffsets[numFrames - 1] + frameLengths[numFrames - 1];
			}
			return frameOffsets[frame];
		}
		long offset = dataOffset + (long) frame * WAV_SAMPLES_PER_FRAME * channels * 2;
		return (int) Math.min(offset, dataOffset + dataLength);
	}

	/**
	 * 把从 startFrame 开始的 frameCount 帧写成一个新文件(与源文件同格式).
	 */
	public void writeFile(File outFile, int startFrame, int frameCount) throws IOException {
		if (startFrame < 0) {
			frameCount += startFrame;
			startFrame = 0;
		}
		if (startFrame + frameCount > numFrames) {
			frameCount = numFrames - startFrame;
		}
		if (frameCount < 0) {
			frameCount = 0;
		}
		RandomAccessFile in = new RandomAccessFile(file, "r");
		OutputStream out = new FileOutputStream(outFile);
		try {
			if (format == FORMAT_MP3) {
				byte[] buf = new byte[4096];
				for (int i = startFrame; i < startFrame + frameCount; i++) {
					if (frameLengths[i] > buf.length) {
						buf = new byte[frameLengths[i]];
					}
					in.seek(frameOffsets[i]);
					in.readFully(buf, 0, frameLengths[i]);
					out.write(buf, 0, frameLengths[i]);
				}
			} else {
				long from = getSeekableFrameOffset(startFrame);
				long to = getSeekableFrameOffset(startFrame + frameCount);
				long length = to - from;
				out.write(wavHeader(length, sampleRate, channels));
				in.seek(from);
				byte[] buf = new byte[16384];
				while (length > 0) {
					int len = (int) Math.min(buf.length, length);
					in.readFully(buf, 0, len);
					out.write(buf, 0, len);
					length -= len;
				}
			}
		} finally {
			out.close();
			in.close();
		}
	}

	// ------------------------------------------------------------------ MP3

	private void readMp3(ProgressCallback callback) throws IOException {
		byte[] data = readAll(callback);
		int pos = skipId3v2(data);

		int capacity = Math.max(64, data.length / 200);
		frameOffsets = new int[capacity];
		frameLengths = new int[capacity];
		frameGains = new int[capacity];
		numFrames = 0;
		int version = -1;

		while (pos + 4 <= data.length) {
			int len = mp3FrameLength(data, pos);
			// 下一帧也要能接上(或到文件尾), 避免把数据中的 0xFFE 误当帧头
			if (len <= 0 || pos + len > data.length
					|| (pos + len + 4 <= data.length && mp3FrameLength(data, pos + len) <= 0
							&& !tag(data, pos + len, "TAG") && !tag(data, pos + len, "APETAGEX"))) {
				pos++;
				continue;
			}
			int v = (data[pos + 1] >> 3) & 3;
			int rate = MP3_SAMPLE_RATES[v][(data[pos + 2] >> 2) & 3];
			if (version == -1) {
				version = v;
				sampleRate = rate;
				channels = ((data[pos + 3] >> 6) & 3) == 3 ? 1 : 2;
				samplesPerFrame = v == 3 ? 1152 : 576;
			} else if (v != version || rate != sampleRate) {
				pos++;
				continue;
			}
			if (numFrames == 0 && isInfoFrame(data, pos)) {
				// Xing/Info 帧只有编码信息, 不是音频
				pos += len;
				continue;
			}
			if (numFrames == frameOffsets.length) {
				frameOffsets = grow(frameOffsets);
				frameLengths = grow(frameLengths);
				frameGains = grow(frameGains);
			}
			frameOffsets[numFrames] = pos;
			frameLengths[numFrames] = len;
			frameGains[numFrames] = mp3FrameGain(data, pos);
			numFrames++;
			pos += len;
		}
		if (numFrames == 0) {
			throw new IOException("not a supported audio file: " + file);
		}
	}

	/** 帧头有效时返回帧长度, 否则返回 -1 */
	private static int mp3FrameLength(byte[] d, int p) {
		if (p + 4 > d.length) {
			return -1;
		}
		int b1 = d[p + 1] & 0xFF, b2 = d[p + 2] & 0xFF;
		if ((d[p] & 0xFF) != 0xFF || (b1 & 0xE0) != 0xE0) {
			return -1;
		}
		int version = (b1 >> 3) & 3;
		int layer = (b1 >> 1) & 3;
		int bitrateIndex = (b2 >> 4) & 0xF;
		int rateIndex = (b2 >> 2) & 3;
		if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
			return -1;
		}
		int padding = (b2 >> 1) & 1;
		int rate = MP3_SAMPLE_RATES[version][rateIndex];
		if (version == 3) {
			return 144000 * MP3_BITRATES_V1[bitrateIndex] / rate + padding;
		}
		return 72000 * MP3_BITRATES_V2[bitrateIndex] / rate + padding;
	}

	/** 边信息的起始位置(跳过帧头和 CRC) */
	private static int sideInfoStart(byte[] d, int p) {
		boolean crc = (d[p + 1] & 1) == 0;
		return p + 4 + (crc ? 2 : 0);
	}

	/** 边信息长度: MPEG1 单声道 17, 双声道 32; MPEG2/2.5 单声道 9, 双声道 17 */
	private static int sideInfoLength(byte[] d, int p) {
		boolean mpeg1 = ((d[p + 1] >> 3) & 3) == 3;
		boolean mono = ((d[p + 3] >> 6) & 3) == 3;
		return mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17);
	}

	private static boolean isInfoFrame(byte[] d, int p) {
		int at = sideInfoStart(d, p) + sideInfoLength(d, p);
		return tag(d, at, "Xing") || tag(d, at, "Info");
	}

	/**
	 * 帧的音量: 各 granule/声道 global_gain 的最大值; 没有频谱数据(part2_3_length 为 0, 即静音)的 granule 记为 0.
	 */
	private static int mp3FrameGain(byte[] d, int p) {
		boolean mpeg1 = ((d[p + 1] >> 3) & 3) == 3;
		int ch = ((d[p + 3] >> 6) & 3) == 3 ? 1 : 2;
		int start = sideInfoStart(d, p);
		if (start + sideInfoLength(d, p) > d.length) {
			return 0;
		}
		BitReader bits = new BitReader(d, start);
		int granules;
		if (mpeg1) {
			bits.skip(9); // main_data_begin
			bits.skip(ch == 1 ? 5 : 3); // private_bits
			bits.skip(4 * ch); // scfsi
			granules = 2;
		} else {
			bits.skip(8);
			bits.skip(ch == 1 ? 1 : 2);
			granules = 1;
		}
		int gain = 0;
		for (int gr = 0; gr < granules; gr++) {
			for (int c = 0; c < ch; c++) {
				int part23Length = bits.read(12);
				bits.skip(9); // big_values
				int globalGain = bits.read(8);
				// 其余字段: MPEG1 scalefac_compress 4 位, MPEG2 9 位; 之后 window_switching_flag 起共 1+22 位
				bits.skip(mpeg1 ? 4 : 9);
				bits.skip(1 + 22);
				if (mpeg1) {
					bits.skip(3); // preflag, scalefac_scale, count1table_select
				} else {
					bits.skip(2);
				}
				if (part23Length > 0 && globalGain > gain) {
					gain = globalGain;
				}
			}
		}
		return gain;
	}

	private static int skipId3v2(byte[] d) {
		if (d.length >= 10 && tag(d, 0, "ID3")) {
			int size = ((d[6] & 0x7F) << 21) | ((d[7] & 0x7F) << 14) | ((d[8] & 0x7F) << 7) | (d[9] & 0x7F);
			boolean footer = (d[5] & 0x10) != 0;
			return Math.min(d.length, 10 + size + (footer ? 10 : 0));
		}
		return 0;
	}

	private static class BitReader {
		private final byte[] data;
		private int bitPos;

		BitReader(byte[] data, int bytePos) {
			this.data = data;
			this.bitPos = bytePos * 8;
		}

		int read(int n) {
			int v = 0;
			for (int i = 0; i < n; i++) {
				int b = data[bitPos >> 3] >> (7 - (bitPos & 7)) & 1;
				v = (v << 1) | b;
				bitPos++;
			}
			return v;
		}

		void skip(int n) {
			bitPos += n;
		}
	}

	// ------------------------------------------------------------------ WAV

	private void readWav(ProgressCallback callback) throws IOException {
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			long fileLength = in.length();
			long pos = 12;
			int bits = 0;
			int audioFormat = 0;
			dataOffset = -1;
			byte[] chunk = new byte[8];
			while (pos + 8 <= fileLength) {
				in.seek(pos);
				in.readFully(chunk);
				long size = le32(chunk, 4) & 0xFFFFFFFFL;
				if (tag(chunk, 0, "fmt ")) {
					byte[] fmt = new byte[16];
					in.readFully(fmt);
					audioFormat = le16(fmt, 0);
					channels = le16(fmt, 2);
					sampleRate = le32(fmt, 4);
					bits = le16(fmt, 14);
				} else if (tag(chunk, 0, "data")) {
					dataOffset = pos + 8;
					// 录音中途写的文件头里长度可能还是 0, 以文件实际长度为准
					dataLength = size == 0 || dataOffset + size > fileLength ? fileLength - dataOffset : size;
					break;
				}
				pos += 8 + size + (size & 1);
			}
			if (dataOffset < 0 || (audioFormat != 1 && audioFormat != 0xFFFE) || bits != 16 || channels < 1 || sampleRate <= 0) {
				throw new IOException("unsupported wav file: " + file);
			}
			int blockAlign = channels * 2;
			dataLength -= dataLength % blockAlign;
			samplesPerFrame = WAV_SAMPLES_PER_FRAME;
			long totalSamples = dataLength / blockAlign;
			numFrames = (int) ((totalSamples + WAV_SAMPLES_PER_FRAME - 1) / WAV_SAMPLES_PER_FRAME);
			frameGains = new int[numFrames];

			in.seek(dataOffset);
			byte[] buf = new byte[WAV_SAMPLES_PER_FRAME * blockAlign];
			long remaining = dataLength;
			for (int frame = 0; frame < numFrames; frame++) {
				int len = (int) Math.min(buf.length, remaining);
				in.readFully(buf, 0, len);
				remaining -= len;
				double sum = 0;
				int count = len / 2;
				for (int i = 0; i < count; i++) {
					int s = (short) ((buf[2 * i] & 0xFF) | (buf[2 * i + 1] << 8));
					sum += (double) s * s;
				}
				frameGains[frame] = count == 0 ? 0 : (int) (Math.sqrt(sum / count) / 128);
				if (callback != null && (frame & 63) == 0
						&& !callback.reportProgress((double) frame / numFrames)) {
					throw new IOException("cancelled");
				}
			}
		} finally {
			in.close();
		}
	}

	private static byte[] wavHeader(long dataLength, int sampleRate, int channels) {
		byte[] h = new byte[44];
		putTag(h, 0, "RIFF");
		putLe32(h, 4, (int) (36 + dataLength));
		putTag(h, 8, "WAVE");
		putTag(h, 12, "fmt ");
		putLe32(h, 16, 16);
		putLe16(h, 20, 1);
		putLe16(h, 22, channels);
		putLe32(h, 24, sampleRate);
		putLe32(h, 28, sampleRate * channels * 2);
		putLe16(h, 32, channels * 2);
		putLe16(h, 34, 16);
		putTag(h, 36, "data");
		putLe32(h, 40, (int) dataLength);
		return h;
	}

	// ------------------------------------------------------------------ helpers

	private byte[] readAll(ProgressCallback callback) throws IOException {
		long length = file.length();
		if (length > Integer.MAX_VALUE) {
			throw new IOException("file too large: " + file);
		}
		byte[] data = new byte[(int) length];
		InputStream in = new FileInputStream(file);
		try {
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, Math.min(65536, data.length - read));
				if (n < 0) {
					break;
				}
				read += n;
				if (callback != null && !callback.reportProgress((double) read / data.length)) {
					throw new IOException("cancelled");
				}
			}
			if (read < data.length) {
				byte[] shorter = new byte[read];
				System.arraycopy(data, 0, shorter, 0, read);
				data = shorter;
			}
		} finally {
			in.close();
		}
		return data;
	}

	private static int readFully(InputStream in, byte[] buf, boolean close) throws IOException {
		int read = 0;
		try {
			while (read < buf.length) {
				int n = in.read(buf, read, buf.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
		} finally {
			if (close) {
				in.close();
			}
		}
		return read;
	}

	private static int[] grow(int[] a) {
		int[] b = new int[a.length * 2];
		System.arraycopy(a, 0, b, 0, a.length);
		return b;
	}

	private static boolean tag(byte[] d, int p, String tag) {
		if (p < 0 || p + tag.length() > d.length) {
			return false;
		}
		for (int i = 0; i < tag.length(); i++) {
			if (d[p + i] != (byte) tag.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	private static int le16(byte[] d, int p) {
		return (d[p] & 0xFF) | ((d[p + 1] & 0xFF) << 8);
	}

	private static int le32(byte[] d, int p) {
		return (d[p] & 0xFF) | ((d[p + 1] & 0xFF) << 8) | ((d[p + 2] & 0xFF) << 16) | ((d[p + 3] & 0xFF) << 24);
	}

	private static void putTag(byte[] d, int p, String tag) {
		for (int i = 0; i < tag.length(); i++) {
			d[p + i] = (byte) tag.charAt(i);
		}
	}

	private static void putLe16(byte[] d, int p, int v) {
		d[p] = (byte) v;
		d[p + 1] = (byte) (v >> 8);
	}

	private static void putLe32(byte[] d, int p, int v) {
		d[p] = (byte) v;
		d[p + 1] = (byte) (v >> 8);
		d[p + 2] = (byte) (v >> 16);
		d[p + 3] = (byte) (v >> 24);
	}
}
