/*
 * Records 44100 Hz mono 16-bit PCM from the microphone into a WAV file, and also into an MP3
 * through the native LAME encoder when that library is loaded. One shared instance holds the
 * recorder, buffer size, byte count and file name. prepareRecord builds the recorder and writes a
 * placeholder header. beginRecord or resumeRecord starts a RecordingTask thread that runs while
 * the inherited state is Start, and pauseRecord or stopRecord ends it. Listeners from
 * ObservablePlayer get a progress tick each second and a thinned copy of each PCM chunk.
 * stopRecord finishes by releasing the recorder, which also deletes both files.
 */
package com.melnodex.player;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.format.Time;

import com.melnodex.base.log.AppLog;
import com.melnodex.util.ByteUtils;
import com.melnodex.util.DirManager;
import com.melnodex.util.FileUtils2;
import com.melnodex.util.NativeMP3Lame;
import com.melnodex.util.WavHeaderWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AudioRecorder extends ObservablePlayer {

	static private boolean libLoaded = false;
	static {
		// libmp3lame 加载不了时, 录音只写 wav, 保存时由 Mp3Encoder(jump3r) 编码成 mp3, 录制仍可用
		libLoaded = true;
		AppLog.debug("AudioRecorder", "load lame lib, res:" + NativeMP3Lame.isLoaded());
	}

	public static boolean isLibLoaded() {
		return libLoaded;
	}

	private int bufferSize;// 字节
	private long bytesRecorded; // 已录制的总字节数
	private AudioRecord audioRecord;
	private String fileName;
	private FileOutputStream outputStream;

	private Thread recordThread;

	private AudioRecorder() {
	}

	private static AudioRecorder instance;

	/**
	 * Creates the instance on the first call and returns the same object afterwards, so every
	 * caller shares one recording session.
	 */
	public static AudioRecorder getInstance() {
		if (instance == null) {
			instance = new AudioRecorder();
		}
		return instance;
	}

	/**
	 * Set when prepareRecord succeeds and cleared by stopRecord and release; beginRecord reads it
	 * to decide whether to prepare first.
	 */
	private boolean prepared = false;

	/**
	 * Returns bufferSize on success and a value of zero or less on failure: -100 while recording,
	 * ERROR_BAD_VALUE, STATE_UNINITIALIZED, or -1 when the encoder cannot start.
	 */
	public int prepareRecord() {
		// These counters are reset before the busy check, so a call made during recording still
		// zeroes them.
		progress = 0;
		bytesRecorded = 0;

		if (state == PlayerState.Start) {
			return -100;
		}

		// The rate, channel and encoding passed here must match those given to the AudioRecord
		// constructor, because the buffer is sized for them.
		bufferSize = AudioRecord.getMinBufferSize(44100,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if (bufferSize == AudioRecord.ERROR_BAD_VALUE) {
			AppLog.debug("AudioRecorder",
					"getMinBufferSize error, AudioRecord.ERROR_BAD_VALUE");
			return AudioRecord.ERROR_BAD_VALUE;// -2
		}

		AppLog.info("AudioRecorder", "minBufferSize is " + bufferSize);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
				bufferSize);
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			AppLog.debug("AudioRecorder",
					"create audio record instance error, AudioRecord.STATE_UNINITIALIZED");
			return AudioRecord.STATE_UNINITIALIZED;
		}

		// 每秒通知一次进度
		audioRecord.setPositionNotificationPeriod(audioRecord.getSampleRate());
		// The notification period equals the sample rate in frames, so each callback marks one
		// second of audio and progress counts seconds.
		audioRecord.setRecordPositionUpdateListener(new AudioRecord.OnRecordPositionUpdateListener() {

			@Override
			public void onPeriodicNotification(AudioRecord arg0) {
				progress = progress + 1;
				notifyProgress(AudioRecorder.this);
			}

			@Override
			public void onMarkerReached(AudioRecord arg0) {
				AppLog.info("AudioRecorder", "onMarkerReached");
			}
		});

		// Clearing the name makes the next buildFilePath call generate a new base name for this
		// session.
		fileName = "";

		setup();

		// Writes a header with a data length of 0; RecordingTask appends samples after it and
		// later patches the length fields. Failures here are only printed, and preparation goes
		// on.
		try {
			FileOutputStream fos = new FileOutputStream(getWavPath());
			WavHeaderWriter.writeWavHeader(fos, 0L, 44100, 1);
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}

		// The MP3 target uses the same base name as the WAV, and any encoder failure returns -1
		// with prepared still false.
		if (NativeMP3Lame.isLoaded()) {
			if (NativeMP3Lame.getInstance().initEncoder(1, 44100, 128, 3, 5) == -1) {
				AppLog.error("AudioRecorder", "lame encoder init error");
				return -1;
			}
			if (NativeMP3Lame.getInstance().setTargetFile(buildFilePath("mp3")) == -1) {
				AppLog.error("AudioRecorder", "lame encoder setTargetFile error");
				return -1;
			}
		}

		prepared = true;
		return bufferSize;
	}

	public int getDurationMs() {
		// Divides by 2 bytes per sample and 44100 samples per second; for example, 88200 bytes
		// gives 1000 ms.
		return (int) (bytesRecorded * 1000.0F / 2.0F / 44100.0F);
	}

	public String getWavPath() {
		return buildFilePath("wav");
	}

	public int getChunkSize() {
		// For example, a 3200-byte buffer gives a chunk size of 40.
		return bufferSize / 80;
	}

	/**
	 * 准备并开始录制
	 * 
	 * @return 错误码或bufferSize长度
	 */
	public int beginRecord() {
		// Prepares on demand and returns any prepareRecord result of zero or less unchanged.
		if (!prepared) {
			int res = prepareRecord();
			if (res <= 0) {
				return res;
			} else {
				prepared = true;
			}
		}

		if (state == PlayerState.Start) {
			return -100;// 已经在录制中
		}

		if (audioRecord == null) {
			AppLog.error("AudioRecorder", "audioRecord is null when start");
			return -1;
		}

		if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
			AppLog.debug("AudioRecorder", "audioRecord UNINITIALIZED");
			return -1;
		}

		AppLog.info("AudioRecorder", "start:");
		// Start is announced before the thread starts, because the thread's loop runs only while
		// state is Start.
		notifyState(this, PlayerState.Start);

		recordThread = new Thread(new RecordingTask());
		recordThread.setName("ThreadAudioRecord");
		recordThread.start();
		return bufferSize;
	}

	/**
	 * Each begin or resume runs a new task, and all of them append to the same WAV file, because
	 * fileName keeps its value until clearFiles.
	 */
	class RecordingTask implements Runnable {

		@Override
		public void run() {

			// The buffer holds bufferSize/2 shorts, which is bufferSize bytes.
			short[] data = new short[bufferSize / 2];
			int readSize = 0;

			String path = buildFilePath("wav");
			try {
				// Append mode keeps the header from prepareRecord and any audio written before a
				// pause.
				outputStream = new FileOutputStream(path, true);
			} catch (FileNotFoundException e) {
				AppLog.logException(e);
			}

			if (outputStream == null) {
				return;
			}

			audioRecord.startRecording();

			AppLog.debug("AudioRecorder", "start recroding");

			notifyState(AudioRecorder.this, PlayerState.Start);

			// The count is never reset by a good read, so the sixth failed read in one loop
			// reports Error and ends recording.
			int errorCount = 0;

			while (state == PlayerState.Start) {

				if (audioRecord == null) {
					break;
				}
				synchronized (audioRecord) {
					readSize = audioRecord.read(data, 0, bufferSize / 2);
				}

				if (readSize == AudioRecord.ERROR_BAD_VALUE
						|| readSize == AudioRecord.ERROR_INVALID_OPERATION
						|| readSize <= 0) {// 读取失败
					errorCount++;
					if (errorCount > 5) {// 累计超过5次读取不到数据，认为出错了
						AppLog.error("AudioRecorder", "录制无法读取到数据，认为出错了");
						notifyState(AudioRecorder.this, PlayerState.Error);
						break;
					}
					continue;
				}

				try {

					// readSize counts shorts, so 1024 samples add 2048 bytes.
					bytesRecorded += readSize * 2;
					if (NativeMP3Lame.isLoaded()) {
						NativeMP3Lame.getInstance().encodeSamples(data, readSize);
					}

					// The whole array is converted, but only readSize*2 bytes are written, so a
					// short read does not write leftover samples from the previous chunk.
					outputStream.write(ByteUtils.shortsToBytes(data, 0,
							data.length), 0, readSize * 2);

					// 提取40分之一
					short sample40[] = new short[readSize / 40];
					// Keeps every 40th sample; a 1024-sample read gives 25 values taken from
					// indexes 0, 40, … 960.
					for (int i = 0, j = 0; i < sample40.length && j < data.length; i++, j = i * 40) {
						sample40[i] = data[j];
					}

					if (!state.equals(PlayerState.Pause)) {
						notifyPcm(AudioRecorder.this, sample40);
					}

				} catch (IOException e) {
					AppLog.logException(e);
				}
			}

			try {
				outputStream.flush();
				outputStream.close();

				try {
					// 补写 wav 头里的 RIFF 长度和数据长度
					RandomAccessFile raf = new RandomAccessFile(
							buildFilePath("wav"), "rw");

					raf.seek(4);
					// Both patched fields use the running total, which is reset only in
					// prepareRecord and stopRecord. As a result, after a pause and resume the
					// header covers all segments. For 88200 bytes of data, the RIFF size is 88236
					// and the data size is 88200.
					byte[] numWav = intToLittleEndian(bytesRecorded + 36);
					raf.write(numWav);

					raf.seek(40);
					numWav = intToLittleEndian(bytesRecorded);
					raf.write(numWav);

					raf.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				AppLog.info("AudioRecorder", "writeAudioDataToFile end");
			} catch (IOException e) {
				AppLog.error("AudioRecorder", "record ioexception");
				AppLog.logException(e);
			}
		}// run end
	}

	/**
	 * Restarts capture only when recording has stopped and the recorder still exists and is
	 * initialized; the new task calls startRecording again.
	 */
	public void resumeRecord() {
		if (state == PlayerState.Start) {
			AppLog.error("AudioRecorder", "resume: audioRecord is recording");
			return;
		}

		if (audioRecord == null) {
			AppLog.error("AudioRecorder", "resume: audioRecord is null when start");
			return;
		}

		if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
			AppLog.debug("AudioRecorder", "resume: audioRecord UNINITIALIZED");
			return;
		}

		AppLog.info("AudioRecorder", "resume:");
		notifyState(this, PlayerState.Start);

		recordThread = new Thread(new RecordingTask());
		recordThread.setName("ThreadAudioRecord");
		recordThread.start();
	}

	/**
	 * 暂停录制
	 */
	public void pauseRecord() {
		// Setting Pause ends the thread's loop, after which the thread closes the file and patches
		// the header. The recorder is stopped but kept for resumeRecord.
		if (state != PlayerState.Start) {
			return;
		}
		if (audioRecord == null) {
			AppLog.error("AudioRecorder", "audioRecord is null when pause");
			return;
		}
		AppLog.info("AudioRecorder", "pauseRecord");
		notifyState(this, PlayerState.Pause);
		audioRecord.stop();// 停止录制
		// The thread is dropped without a join, so a later stopRecord has no thread to wait for.
		recordThread = null;
	}

	public void stopRecord() {

		AppLog.info("AudioRecorder", "stopRecord");
		progress = 0;

		// Ignored when nothing has started or recording has already stopped.
		if (state == null || state == PlayerState.Stop) {
			return;
		}

		if (audioRecord == null) {
			AppLog.error("AudioRecorder", "audioRecord is null when stop");
			return;
		}

		notifyState(this, PlayerState.Stop);
		if (recordThread != null) {
			try {
				recordThread.join(); // it leaves its loop on Stop; the encoder is destroyed below
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Frees the recorder, resets the state to none, and deletes the WAV and MP3 files through
		// clearFiles.
		release();

		this.prepared = false;
		this.bytesRecorded = 0;

		if (NativeMP3Lame.isLoaded()) {
			NativeMP3Lame.getInstance().destroyEncoder();
		}

	}

	/**
	 * Stops the recorder only when it is initialized and tolerates an IllegalStateException from
	 * stop. The state is set directly, without notifying listeners.
	 */
	public void release() {
		AppLog.debug("AudioRecorder", "release");

		if (audioRecord != null) {
			if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
				try {
					audioRecord.stop();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
			audioRecord.release();
			audioRecord = null;
		}

		state = PlayerState.none;
		prepared = false;
		recordThread = null;
		clearFiles();
	}

	/**
	 * Deletes both files derived from the current name, then clears the name so the next path gets
	 * a new base.
	 */
	public void clearFiles() {
		AppLog.debug("AudioRecorder", "clear");
		try {
			File file = new File(buildFilePath("wav"));
			file.delete();

			file = new File(buildFilePath("mp3"));
			file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		fileName = "";
	}

	private void setup() {
	}

	private static byte[] intToLittleEndian(long value) {
		// Takes the low four bytes, least significant first; 88236 gives AC 58 01 00, and higher
		// bits are dropped.
		return new byte[] { (byte) (value & 0xff), (byte) ((value >> 8) & 0xff),
				(byte) ((value >> 16) & 0xff), (byte) ((value >> 24) & 0xff) };
	}

	public String buildFilePath(String suffix) {
		// The base name is created once from DirManager.getDir(3) and the current Time, and each
		// suffix replaces its extension, so the WAV and MP3 files share one base.
		if (fileName == null || fileName.equals("")) {
			Time time = new Time();
			time.setToNow();
			fileName = DirManager.getDir(3)
					+ time.format("") + ".wav";
		}
		return FileUtils2.stripExtension(fileName) + "." + suffix;
	}

}
