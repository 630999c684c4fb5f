package com.melnodex.util.mp3;

import com.melnodex.util.audio.AudioFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 截取 MP3 文件的一段: 按帧复制 [开始, 结束) 时间内的 MP3 帧到新文件, 不重新编码, 音质不变.
 * 源文件是 WAV(PCM) 时交给 Mp3Encoder 编码成 MP3.
 */
public class Mp3Cutter {

	private final String sourcePath;

	public Mp3Cutter(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	/**
	 * @param startMs 开始时间, 毫秒
	 * @param endMs 结束时间, 毫秒
	 * @param targetPath 保存的文件
	 */
	public void cut(long startMs, long endMs, String targetPath) throws Mp3Exception, IOException {
		if (isWav(sourcePath)) {
			new Mp3Encoder(sourcePath).encode(startMs, endMs, targetPath);
			return;
		}
		AudioFile audio;
		try {
			audio = AudioFile.create(sourcePath, null);
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw new Mp3Exception("not an mp3 file: " + sourcePath, e);
		}
		double framesPerMs = audio.getSampleRate() / 1000.0 / audio.getSamplesPerFrame();
		int startFrame = (int) (startMs * framesPerMs + 0.5);
		int endFrame = Math.min((int) (endMs * framesPerMs + 0.5), audio.getNumFrames());
		if (endFrame <= startFrame) {
			throw new Mp3Exception("empty range: " + startMs + "-" + endMs + "ms");
		}
		audio.writeFile(new File(targetPath), startFrame, endFrame - startFrame);
	}

	/** 文件以 RIFF/WAVE 头开始 */
	static boolean isWav(String path) throws IOException {
		byte[] head = new byte[12];
		InputStream in = new FileInputStream(path);
		try {
			int read = 0;
			while (read < head.length) {
				int n = in.read(head, read, head.length - read);
				if (n < 0) {
					return false;
				}
				read += n;
			}
		} finally {
			in.close();
		}
		return head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
				&& head[8] == 'W' && head[9] == 'A' && head[10] == 'V' && head[11] == 'E';
	}
}
