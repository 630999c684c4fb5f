/*
 * Holds one shared waveform editor that draws from one of two sources: PCM blocks pushed by the
 * recorder while recording, or per-frame gain values derived from a local audio file parsed on a
 * background thread. The mode field decides which source every getter, the waveform resampler and
 * the save path use. Callers load a file or receive recorder data, read resampled waveform data
 * for drawing, set the trim fractions, then save. Progress and results are posted to the Handler
 * passed in. The recorder thread appends blocks while the UI reads them, so pcmBlocks is guarded
 * by lock.
 */
package com.melnodex.util;

import android.os.Handler;
import android.os.Message;

import com.melnodex.base.log.AppLog;
import com.melnodex.cailing.R;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.player.PcmDecoder;
import com.melnodex.player.AudioRecorder;
import com.melnodex.player.ObservablePlayer;
import com.melnodex.util.audio.AudioFile;
import com.melnodex.util.mp3.Mp3Cutter;
import com.melnodex.util.mp3.Mp3Exception;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/** 音频文件波形的表示，包含音频文件信息，波形绘制数据，
 * 以及波形编辑相关处理（保存，截取等） */
public class WaveformEditor implements ObservablePlayer.PcmListener{
	/**
	 * MODE_RECORD reads duration, samples and paths from AudioRecorder and pcmBlocks; MODE_LOCAL
	 * reads them from audioFile and gainData.
	 */
	private static final int MODE_RECORD = 0;
	private static final int MODE_LOCAL = 1;
	/**
	 * Message what codes posted to the Handler given to loadLocalFile or saveAs; the receiving
	 * side must match these numbers.
	 */
	private static final int MSG_START_SAVE = 1;
	private static final int MSG_SAVE_OK = 3;
	private static final int MSG_SAVE_FAIL = 4;
	private static final int MSG_PARSE_FAIL = 11;
	private static final int MSG_DATA_FINISH = 12;
	private static final int MSG_PARSE_START = 13;

	private Handler handler;
	private AudioFile audioFile;
	/**
	 * Normalized per-frame gains in [0, 1], filled by buildWaveform and read only in local mode.
	 */
	private double[] gainData;

	private PcmDecoder decoder;
	private Thread decodeThread;
	private Thread saveThread;
	private boolean stopRequested;

	private String savePath;
	private String localPath;
	private int sampleRate;
	private int channelCount;

	/**
	 * One stored copy of each non-empty recorder buffer, in arrival order; every access goes
	 * through lock.
	 */
	private ArrayList<short[]> pcmBlocks;
	private int samplesPerFrame;
	// 每一个BLOCK在pcmBlocks中的大小
	private int blockLength;
	// 音频数据是从录制过来的还是从本地文件中读取的
	private int mode = MODE_RECORD;
	/**
	 * Trim bounds as fractions of the duration; exactly 0 and 1 mean no trim, which makes saving
	 * rename or copy the file instead of cutting it.
	 */
	private float trimStart = 0;
	private float trimEnd = 1;
	/**
	 * Holder idiom: the instance, and with it the recorder listener registration, is created on
	 * the first getInstance call.
	 */
	public static class InstanceHolder{
		public static WaveformEditor instance = new WaveformEditor();
	}
	public static WaveformEditor getInstance(){
		return InstanceHolder.instance;
	}
	
	public void setTrimStart(float trimStart) {
		this.trimStart = trimStart;
	}
	public void setTrimEnd(float trimEnd) {
		this.trimEnd = trimEnd;
	}
	
	/**
	 * Guards pcmBlocks and pcmSampleTotal, which the recorder thread and UI readers touch
	 * together.
	 */
	private Object lock = new Object();
	/*录音模式时，注册到AudioRecorder，获取从AudioRecorder线程传递来的音频数据*/
	@Override
	public void onPcmData(ObservablePlayer observable, short[] pcmData) {
		// Any delivery from a recorder switches back to record mode, even after a local file was
		// loaded.
		if(observable != null)
			mode = MODE_RECORD;

		synchronized (lock) {
			// Running sample count returned by getSampleCount in record mode; reset clears it
			// together with the blocks.
			pcmSampleTotal = pcmSampleTotal + pcmData.length;
			// Stores a clone so later writes to the caller's array do not change the stored block;
			// empty arrays are skipped.
			if(pcmBlocks != null && pcmData.length > 0)
				pcmBlocks.add(pcmData.clone());
		}
	}
	
	private long pcmSampleTotal;
	
	public int getMode(){
		return mode;
	}
	
	/** 从本地文件中加载音频数据
	 * */
	public void loadLocalFile(final String path, final Handler handler) {
		// Stops and waits for any earlier parse so two ParseTasks never write audioFile and
		// gainData at once.
		if(decodeThread != null && decodeThread.isAlive()){
			decodeThread.interrupt();
			try {
				decodeThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		synchronized (lock) {
			pcmBlocks.clear();
		}
		
		// A missing file is only logged; the parse thread still runs and posts MSG_PARSE_FAIL if
		// loading throws an IOException.
		if (!new File(path).exists()) {
			AppLog.error("WavDataProcess", "file not exist, :" + path);
		}
		
		localPath = path;
		AppLog.info("WavDataProcess", "local file path:" + localPath);
		this.handler = handler;
		
		stopRequested = false;
		decodeThread = new Thread(new ParseTask());
		decodeThread.setName("decode local audio thread");
		decodeThread.start();
		
		mode = MODE_LOCAL;
	}
	
	/**
	 * Runs on a new thread. Record mode hands the recorder's mp3 file to copyOrTrim. Local mode
	 * renames or copies an untrimmed file, or writes the trimmed frame range through audioFile;
	 * the outcome is posted to handler.
	 */
	public void saveAs(final String filename, final Handler handler){
		savePath = filename;
		this.handler = handler;
		if(mode == MODE_RECORD){
			saveThread = new Thread(){
				public void run() {
					copyOrTrim(
							AudioRecorder.getInstance().buildFilePath("mp3"), 
							filename, 
							handler);
				};
			};
			saveThread.start();
		}else{
			saveThread = new Thread(){
				public void run() {
					WaveformEditor.this.handler.sendEmptyMessage(MSG_START_SAVE);
					// 如果用户没有对该文件做截取，而且保存目录与源文件的本地目录一致，那就直接用修改文件名的方式
					AppLog.debug("WavDataProcess", "begin to save, edit mode, local file:"+ savePath);
					if(trimStart == 0 && trimEnd == 1){
						File from = new File(localPath);
						File to = new File(filename);
						// A rename is used only within the same directory; otherwise the file is
						// copied and the source stays in place.
						if(from.getParent().equals(to.getParent())){
							if(FileUtils.renameFile(localPath, filename)){
								handler.sendEmptyMessage(MSG_SAVE_OK);
							}else{
								handler.sendEmptyMessage(MSG_SAVE_FAIL);
							}
						}else {
							if (FileUtils.copyFile(from,to)) {
								handler.sendEmptyMessage(MSG_SAVE_OK);
							}else{
								handler.sendEmptyMessage(MSG_SAVE_FAIL);
							}
						}
					}else{
						// 截取长度
						double startTime = trimStart * getDurationMs() * 0.001;
						double endTime  = trimEnd * getDurationMs() * 0.001;
						// These are frame indices, not samples: 7.5 s at 44100 Hz with 1152
						// samples per frame gives 7.5*44100/1152 = 287.1, which rounds to 287.
						int startFrame = secondsToFrames(startTime);
						int endFrame = secondsToFrames(endTime);
						String errorMessage = null;
						AppLog.debug("WavDataProcess", "save ring, duration:" + (int)((endTime-startTime) + 0.5));
						File outputFile = new File(savePath);
						try{
							// Writes frames from startFrame up to, but not including, endFrame.
							audioFile.writeFile(outputFile, startFrame, endFrame - startFrame);
							AudioFile.ProgressCallback progress = new AudioFile.ProgressCallback(){
								@Override
								public boolean reportProgress(double fractionComplete){
									return true;
								}
							};
							AudioFile.create(savePath, progress);
							
						}catch(Exception e){
							// The storage-full text is chosen only on this exact exception
							// message; any other failure gets the generic save error, passed as
							// msg.obj.
							if("No space left on device".equals(e.getMessage()))
								errorMessage = RingDDApp.getContext().getResources().getString(R.string.record_ring_sd_full);
							else
								errorMessage = RingDDApp.getContext().getResources().getString(R.string.record_save_error);
							Message msg = new Message();
							msg.what = MSG_SAVE_FAIL;
							msg.obj = errorMessage;
							WaveformEditor.this.handler.sendMessage(msg);
							AppLog.debug("WavDataProcess", "begin to save, edit mode, save error, msg:" + errorMessage);
							return;
						}
						AppLog.debug("WavDataProcess", "begin to save, edit mode, save complete");
						WaveformEditor.this.handler.sendEmptyMessage(MSG_SAVE_OK);
					}
				}
			};
			saveThread.start();
		}
	}
	
	/**
	 * Local mode: seconds per frame is samples per frame over sample rate, times the frame count.
	 * Example: 1152/44100 × 1000 frames = 26.12 s, so 26122 ms. Returns 0 without audioFile or
	 * when the rate is 0.
	 */
	public int getDurationMs(){
		int duration = 0;
		if(mode == MODE_RECORD){
			return AudioRecorder.getInstance().getDurationMs();
		}else{
			if(audioFile != null){
				int rate = audioFile.getSampleRate();
				double relativeTime = 0.0;
				if (rate > 0.0) {
					relativeTime = audioFile.getSamplesPerFrame() * (1.0) / rate;
				}
				duration = (int)(relativeTime * audioFile.getNumFrames() * 1000);
			}
		}
		return duration;
		
	}
	
	/**
	 * Selected length in ms, e.g. 30000 × (0.75 − 0.25) = 15000.
	 */
	public int getSelectionLength(){
		return (int)(getDurationMs() * (trimEnd - trimStart));
	}

	public String getFilePath(){
		if(mode == MODE_RECORD)
			return AudioRecorder.getInstance().getWavPath();
		else
			return localPath;
	}
	
	/** 将秒数换算为帧数 */
	public int secondsToFrames(double seconds) {
		return (int)((seconds * 1.0 * sampleRate / samplesPerFrame) + 0.5);
	}
	
	/** 将毫秒时间换算为文件中的字节偏移 */
	public int msToByteOffset(int timeMs) {
		int byteOffset = 0;
		// 录音模式
		if(mode == MODE_RECORD){
			File file = new File(AudioRecorder.getInstance().getWavPath());
			float fraction = timeMs * 1.0f / getDurationMs();
			byteOffset = (int)(fraction * (file.length()-44));
		}else{
			// 本地文件模式
			int frame = secondsToFrames(timeMs * 0.001);
			if(audioFile != null){
				byteOffset = audioFile.getSeekableFrameOffset(frame);
			}
		}
		return byteOffset;
	}
	
	/**
	 * Same source and target report success at once. An untrimmed file is renamed or copied.
	 * Otherwise Mp3Cutter cuts by milliseconds: 20000 ms with trim 0.1 to 0.6 cuts 2000 to 12000.
	 */
	private void copyOrTrim(String srcPath, String dstPath, Handler handler) {
		try {
			handler.sendEmptyMessage(MSG_START_SAVE);
			if(srcPath.equals(dstPath)){
				handler.sendEmptyMessage(MSG_SAVE_OK);
			}else if(trimStart == 0 && trimEnd == 1){
				File from = new File(srcPath);
				File to = new File(dstPath);
				if(from.getParent().equals(to.getParent())){
					if(FileUtils.renameFile(srcPath, dstPath)){
						handler.sendEmptyMessage(MSG_SAVE_OK);
					}else{
						handler.sendEmptyMessage(MSG_SAVE_FAIL);
					}
				}else {
					if (FileUtils.copyFile(from,to)) {
						handler.sendEmptyMessage(MSG_SAVE_OK);
					}else{
						handler.sendEmptyMessage(MSG_SAVE_FAIL);
					}
				}
			}else{
				int duration = getDurationMs();
				Mp3Cutter cutter = new Mp3Cutter(srcPath);
				cutter.cut((long)(duration * trimStart), (long)(duration * trimEnd), dstPath);
				handler.sendEmptyMessage(MSG_SAVE_OK);
			}
		} catch (Mp3Exception mp3Ex) {
			AppLog.error("WavDataProcess", "MP3Exception");
			handler.sendEmptyMessage(MSG_SAVE_FAIL);
			mp3Ex.printStackTrace();
		} catch (IOException e) {
			AppLog.error("WavDataProcess", "IOException");
			handler.sendEmptyMessage(MSG_SAVE_FAIL);
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns an empty string when no local file was ever loaded, whatever the mode.
	 */
	public String getFileName(){
		if(localPath != null && !(localPath.equals(""))){
			return FileUtils.getFileName(localPath);
		}
		return "";
	}
	
	/**
	 * Sets the stop flag, then blocks the caller until saveThread ends.
	 */
	public void cancelSave(){
		if(saveThread != null && saveThread.isAlive()){
			stopRequested = true;
			try {
				saveThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Registers with the recorder once for the singleton's lifetime; only release removes it.
	 */
	private WaveformEditor(){
		mode = MODE_RECORD;
		trimStart = 0.0f;
		trimEnd = 1.0f;
		pcmBlocks = new ArrayList<short[]>();
		AudioRecorder.getInstance().addPcmListener(this);
	}
	
	/** 重置状态：等待解析线程结束，清空录音数据，释放解码器
	 * */
	public void reset(){
		if(decodeThread != null && decodeThread.isAlive()){
			stopRequested = true;
			try {
				decodeThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		mode = MODE_RECORD;
		trimStart = 0.0f;
		trimEnd = 1.0f;
		synchronized (lock) {
			pcmBlocks.clear();
			pcmSampleTotal = 0;
		}
		if(decoder != null){
			decoder.release();
			decoder = null;
			AppLog.debug("WavDataProcess", "decoder release");
		}
	}
	
	/**
	 * After this no recorder data arrives, but the singleton remains; reuse needs a new
	 * registration.
	 */
	public void release(){
		AppLog.debug("WavDataProcess", "release");
		this.reset();
		AudioRecorder.getInstance().removePcmListener(this);
	}
	
	/**
	 * Record mode counts raw samples; local mode counts gain values, one per frame.
	 */
	public long getSampleCount(){
		if(getMode() == MODE_RECORD)
			return pcmSampleTotal;
		return gainData != null ? gainData.length : 0;
	}
	
	public int getBlockLength() {
		if (mode == MODE_RECORD) {
			return AudioRecorder.getInstance().getChunkSize();
		} else {
			return blockLength;
		}
	}
	
	/** 取出[start, end)区间的波形数据，并重采样到resamplesize以内 */
	public  synchronized short[] getWaveformData(int start, int end,int resamplesize){
		int x;
		int k;
		short[] resamplebuffer = null;
		if(getMode() == MODE_RECORD){
			if(getBlockLength() == 0){
				AppLog.error("WavDataProcess", "getBlockBufferSize == 0");
				return null;
			}
			synchronized (lock) {
				try{
					if(end == 0)
						end = pcmBlocks.size();
					
					if(end <= start){
						AppLog.error("WavDataProcess", "getDrawData  end <= begin");
						return null;
					}
					
					int size = (end - start) * getBlockLength();
					int blocklength = getBlockLength();
					if(size <= resamplesize){
						resamplebuffer = new short[size];
						for(int j = 0; j < size; j++){
							resamplebuffer[j] = pcmBlocks.get(j / blocklength + start)[j % blocklength];
						}
					}else{
						resamplebuffer = new short[resamplesize];
						float averageb = size * 1.0f / resamplesize;
						int j = 0;
						// Also stops when the block index passes the list end; unfilled entries
						// stay 0.
						for(int i = 0; i < resamplesize && j / blocklength + start < pcmBlocks.size(); i++, j = (int)(i * averageb)){
							resamplebuffer[i] = pcmBlocks.get(j / blocklength + start)[j % blocklength];
						}
					}
					return resamplebuffer;
				}catch(IndexOutOfBoundsException e){
					e.printStackTrace();
				}catch(IllegalArgumentException e){
					e.printStackTrace();
				}
			}
			AppLog.error("WavDataProcess", "getDrawData  return null");
			return null;
		}else{
			if(gainData == null){
				return null;
			}
			if(gainData.length == 0){
				return null;
			}
			/*增益数据少于重采样长度时，线性插值补齐*/
			if(gainData.length < resamplesize){
				double rate = (resamplesize *1.0) / (gainData.length  *1.0);
				resamplebuffer = new short[resamplesize];
				int prev = 0;
				for(x = 0; x < gainData.length && (int)(x * rate) < resamplesize; x++){
					resamplebuffer[(int)(x * rate)] = (short) (gainData[x] * 32767.0);
					if (x != 0) {
						for (k = prev + 1; k < (int)(x * rate); k++)
						{
							resamplebuffer[k] = (short) (resamplebuffer[k - 1] + (resamplebuffer[(int)(x * rate)] - resamplebuffer[prev]) / rate);
						}
					}
					prev = (int)(x * rate);
				}
				AppLog.debug("WavDataProcess", "mTotalGainData.length < resamplesize, length:" + gainData.length);
			}else{
				// Downsamples by averaging each picked gain with its predecessor: 1000 gains into
				// 400 gives averageb 2.5, so x = 1 averages gains 2 and 1.
				resamplebuffer = new short[resamplesize];
				float averageb = gainData.length * 1.0f / resamplesize;
				int index = 0;
				for(x = 0; x < resamplesize && index < gainData.length; x++, index = (int)(x * averageb)){
					if(x == 0)
						resamplebuffer[x] = (short) (gainData[index] * 32767.0);
					else{
						resamplebuffer[x] = (short) ((gainData[index] + gainData[index - 1]) * 0.5 * 32767.0);
					}
				}
				AppLog.debug("WavDataProcess", "mTotalGainData.length > resamplesize, length:" + gainData.length + " resample size:" + resamplesize);
			}
		}
		return resamplebuffer;
	}
	
	/**
	 * Posts MSG_PARSE_START, loads the file, records rate, channels and samples per frame, builds
	 * gainData, then posts MSG_DATA_FINISH, or MSG_PARSE_FAIL on an IOException.
	 */
	private class ParseTask implements Runnable {
		@Override
		public void run() {
			long begin = System.currentTimeMillis();
			AppLog.debug("WavDataProcess", "begin parse local audio file");
			handler.sendEmptyMessage(MSG_PARSE_START);
			
			try {
				// load local file, begin
				audioFile = AudioFile.create(localPath, null);
				// load local file, end
				sampleRate = audioFile.getSampleRate();
				channelCount = audioFile.getChannels();
				samplesPerFrame = audioFile.getSamplesPerFrame();
				
				buildWaveform();
				handler.sendEmptyMessage(MSG_DATA_FINISH);
			} catch (final FileNotFoundException e) {
				e.printStackTrace();
				AppLog.debug("WavDataProcess", "file not found exp");
				handler.sendEmptyMessage(MSG_PARSE_FAIL);
			} catch (final IOException e) {
		    	handler.sendEmptyMessage(MSG_PARSE_FAIL);
		    	e.printStackTrace();
		    	AppLog.debug("WavDataProcess", "IO exp");
			}
			long end = System.currentTimeMillis();
			AppLog.debug("WavDataProcess", "end parse local audio file, cost time:" + (end - begin));
		}
	}
	
	/**
	 * Smooths gains with a 3-point average (2-point at the ends) and scales them so the peak fits
	 * 0..255. A histogram then sets the floor below which about 5% of frames fall and the ceiling
	 * that drops about the top 1%. Values are mapped into [0, 1] and squared, so 0.5 becomes 0.25.
	 * With 1000 frames, the floor stops once 50 frames are counted and the ceiling once 10 are.
	 */
	private void buildWaveform(){
		final int frameGains[] = audioFile.getFrameGains();
		final int gainCount = audioFile.getNumFrames();
		final double smoothedGains[] = new double[gainCount];
		/////文件只包含1个采样
		if (gainCount == 1) {
			smoothedGains[0] = frameGains[0];
		}
		/////文件只包含2个采样
		else if(gainCount == 2){
			smoothedGains[0] = frameGains[0];
			smoothedGains[1] = frameGains[1];
		}
		/////文件包含超过2个采样，平滑后显示
		else if (gainCount > 2) {
			smoothedGains[0] = ((double) frameGains[0] / 2.0) +((double) frameGains[1] / 2.0);
			for (int i = 1; i < gainCount - 1; i++) {
				smoothedGains[i] = ((double) frameGains[i - 1] / 3.0) + ((double) frameGains[i] / 3.0) + ((double) frameGains[i + 1] / 3.0);
			}
			smoothedGains[gainCount - 1] = ((double) frameGains[gainCount - 2] / 2.0) + ((double) frameGains[gainCount - 1] / 2.0);
		}
		////向下取整，并小于255
		double maxGain = 1.0;
		for (int i = 0; i < gainCount; i++) {
			if (smoothedGains[i] > maxGain) {
				maxGain = smoothedGains[i];
			}
		}
		double scaleFactor = 1.0;
		if (maxGain > 255.0) {
			scaleFactor = 255 / maxGain;
		}
		

		int[] histograms = new int[256];
		int maxGainValue = 0;
		
		for (int i = 0; i < gainCount; i += 1) {
			int smoothedGain = (int)(smoothedGains[i] * scaleFactor);
			smoothedGain = smoothedGain < 0? 0: smoothedGain;
			smoothedGain = smoothedGain > 255? 255: smoothedGain;
			maxGainValue = smoothedGain > maxGainValue? smoothedGain: maxGainValue;
			histograms[smoothedGain]++;
		}
		int sum = 0;
		double minGain = 0;
		for (minGain = 0; minGain < 255.0 && sum < gainCount / 20; minGain += 1.0) {
			sum += histograms[(int)minGain];
		}
		sum = 0;
		double ceilingGain = maxGainValue;
		for(ceilingGain = maxGainValue; ceilingGain > 2.0 && sum < gainCount / 100; ceilingGain -= 1.0) {
			sum += histograms[(int)ceilingGain];
		}
		double range = ceilingGain - minGain;
		double[] finalGains = new double[gainCount];
		for (int i = 0; i < gainCount; i++) {
			double gain = smoothedGains[i] * scaleFactor;
			gain = (gain - minGain) / range;
			gain = gain < 0? 0: gain;
			gain = gain > 1? 1: gain;
			finalGains[i] = gain * gain;
		}
		// gainData is replaced only after every value is computed; no frames yield an empty array,
		// which getWaveformData answers with null.
		gainData = new double[gainCount];
		for (int i = 0; i < gainCount; i++) {
			gainData[i] = finalGains[i];
		}
	}
	
	static {
		try {
			NativeLoader.loadLibrary("mp3lame");
		} catch (UnsatisfiedLinkError e) {
			AppLog.error("WavDataProcess", "加载libmp3lame失败");
			e.printStackTrace();
		}
	}

	
}
