/*
 * 检测系统 MediaPlayer 能否只播放文件中的一段 mp3 (setDataSource(fd, offset, length)).
 * MakeRingRecordFragment 试听选中区间时, 能的话只把这一段交给播放器, 否则播放整个文件再 seekTo.
 * 测试用一段 2 秒的 mp3: 从中间一帧开始交给播放器, 准备好后报告的时长与这一段的时长相符才算支持.
 * 结果记在传入的 SharedPreferences 里, 只测一次.
 */
package com.melnodex.player;

import android.content.SharedPreferences;
import android.media.MediaPlayer;

import com.melnodex.base.log.AppLog;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.util.WavHeaderWriter;
import com.melnodex.util.audio.AudioFile;
import com.melnodex.util.mp3.Mp3Encoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class SeekTest {
	private static final String TAG = "SeekTest";
	private static final String PREF_SEEK_SUPPORTED = "seek_test_supported";

	private static final int SAMPLE_RATE = 44100;
	private static final int TEST_MS = 2000;
	// 播放器报告的时长与期望相差多少毫秒以内算准确
	private static final int TOLERANCE_MS = 150;

	public static boolean isSeekSupported(SharedPreferences prefs) {
		if (prefs.contains(PREF_SEEK_SUPPORTED)) {
			return prefs.getBoolean(PREF_SEEK_SUPPORTED, false);
		}
		boolean supported = runTest();
		AppLog.info(TAG, "seek supported:" + supported);
		prefs.edit().putBoolean(PREF_SEEK_SUPPORTED, supported).commit();
		return supported;
	}

	private static boolean runTest() {
		File dir = RingDDApp.getContext().getCacheDir();
		File wav = new File(dir, "seektest.wav");
		File mp3 = new File(dir, "seektest.mp3");
		MediaPlayer player = null;
		FileInputStream in = null;
		try {
			writeTestWav(wav);
			new Mp3Encoder(wav.getAbsolutePath()).encode(0, TEST_MS, mp3.getAbsolutePath());

			AudioFile audio = AudioFile.create(mp3.getAbsolutePath(), null);
			int frames = audio.getNumFrames();
			if (frames < 2 || audio.getSampleRate() <= 0) {
				return false;
			}
			int startFrame = frames / 2;
			long startByte = audio.getSeekableFrameOffset(startFrame);
			long endByte = audio.getSeekableFrameOffset(frames);
			int expectedMs = (int) ((long) (frames - startFrame) * audio.getSamplesPerFrame() * 1000
					/ audio.getSampleRate());

			in = new FileInputStream(mp3);
			player = new MediaPlayer();
			player.setDataSource(in.getFD(), startByte, endByte - startByte);
			player.prepare();
			int duration = player.getDuration();
			AppLog.debug(TAG, "subset duration:" + duration + " expected:" + expectedMs);
			return duration > 0 && Math.abs(duration - expectedMs) <= TOLERANCE_MS;
		} catch (Exception e) {
			AppLog.warn(TAG, "seek test failed: " + e);
			return false;
		} finally {
			if (player != null) {
				player.release();
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			wav.delete();
			mp3.delete();
		}
	}

	// 单声道 16 位的 440Hz 正弦波
	private static void writeTestWav(File file) throws Exception {
		int samples = SAMPLE_RATE * TEST_MS / 1000;
		byte[] pcm = new byte[samples * 2];
		for (int i = 0; i < samples; i++) {
			short s = (short) (Math.sin(2 * Math.PI * 440 * i / SAMPLE_RATE) * 8000);
			pcm[2 * i] = (byte) (s & 0xff);
			pcm[2 * i + 1] = (byte) ((s >> 8) & 0xff);
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			WavHeaderWriter.writeWavHeader(out, pcm.length, SAMPLE_RATE, 1);
			out.write(pcm);
		} finally {
			out.close();
		}
	}
}
