/*
 * Plays mp3 or aac files by decoding them to 16-bit PCM and streaming that PCM into an AudioTrack.
 * play resets the player, picks a decoder from the file extension, loads the file, builds the
 * track, and sizes the PCM buffer. It then starts two threads that share one buffer: the decode
 * thread fills it through decodeFrame and the play thread drains it through writeToTrack. Both
 * methods synchronize on the player and use bufferLength as the hand-off flag. reset stops both
 * threads before it releases the decoder and the track.
 */
package com.melnodex.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import app.util.log.Logger;

import com.melnodex.util.DeviceInfo;

public class AudioTrackPlayer extends MediaPlayerWrapper {
	
	/**
	 * trackLock guards audioTrack and decoderLock guards decoder. Where shown code needs either
	 * one inside a synchronized method, it takes the instance monitor first.
	 */
	private final Object trackLock = new Object();
	private AudioTrack audioTrack = null;
	
	private final Object decoderLock = new Object();
	private PcmDecoder decoder = null;
	
	/**
	 * bufferLength greater than 0 means pcmBuffer holds decoded samples not yet written to the
	 * track, and 0 means the decoder may refill it.
	 */
	private short[] pcmBuffer = null;
	private int bufferLength = 0;
	
	private boolean stopRequested = false;
	private boolean endOfStream = false;
	
	private DecodeThread decodeThread = null;
	private PlayThread playThread = null;

	private boolean isEndOfStream() {
		return endOfStream;
	}
	
	/**
	 * Blocks until the play thread has emptied the buffer, then decodes one chunk into it while
	 * still holding this monitor. It returns the sample count per channel: 2304 shorts from a
	 * stereo stream give 1152. It returns 0 when interrupted or when the decoder produced nothing,
	 * and in the second case endOfStream is copied from the decoder.
	 */
	synchronized private int decodeFrame() {
		while (bufferLength > 0) {
			try {
				// wait releases this monitor so writeToTrack can run, and the 10 ms timeout
				// re-checks the condition even without a notifyAll.
				wait(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return 0;
			}
		}
		int channelNum = 0;
		synchronized(decoderLock) {
			bufferLength = decoder.decode(pcmBuffer);
			if (bufferLength == 0) { //获得数据为0，表示解码完成
				endOfStream = decoder.isEndOfStream();
			} else {
				channelNum = decoder.getChannelCount();
			}
		}
		
		int samples = 0;
		if (bufferLength > 0 && channelNum > 0) {
			samples = bufferLength / channelNum;
		}
		// Wakes the play thread, which may be waiting in writeToTrack for data.
		notifyAll();
		return samples;
	}

	/**
	 * Waits for decoded data or end of stream, then writes the whole buffer to the track and
	 * zeroes bufferLength so decodeFrame can refill it.
	 */
	synchronized private void writeToTrack() {
		while (bufferLength == 0 && endOfStream == false) {
			try {
				wait (10);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return ;
			}
		}
		if (bufferLength > 0) {
			int ret = 0;
			synchronized (trackLock) {
				ret = audioTrack.write(pcmBuffer, 0, bufferLength);
			}
			// On a write error the buffered samples are dropped and the code is reported. This
			// path returns before notifyAll, so the decoder sees the freed buffer through its 10
			// ms timed wait.
			if (ret == AudioTrack.ERROR_INVALID_OPERATION ||
					ret == AudioTrack.ERROR_BAD_VALUE) {
				bufferLength = 0;
				if (errorListener != null) {
					errorListener.onError(this, ret, 0);
				}
				return ;
			}
			bufferLength = 0;
		}
		notifyAll();
	}
	
	@Override
	public int getBitrate() {
		synchronized (decoderLock) {
			return (decoder == null) ? 0: decoder.getBitrate();
		}
	}

	@Override
	public int getCurrentPosition() {
		return (decoder == null)? 0 : decoder.getCurrentPosition();
	}

	/**
	 * The decoder's duration multiplied by 1000, or 0 before a decoder exists.
	 */
	@Override
	public int getDuration() {
		return (decoder == null) ? 0 : decoder.getDuration() * 1000;
	}

	@Override
	public void pause() {
		Logger.debug("MelnodexAudioPlayer", "func: pause");
		if (!isPlaying()) {
			return ;
		}
		setState(3);
		
		synchronized (trackLock) {
			if (audioTrack != null) {
				try {
					audioTrack.pause();
				} catch (IllegalStateException e) {
					Logger.logException(e);
				}
			}
		}
	}

	/**
	 * Returns 0 on success, 1 for a path with no dot, 2 for an extension other than mp3 or aac, 3
	 * when load fails or reports a zero channel count, sample rate, bitrate or samples per frame,
	 * 4 for a minimum buffer size error, 5 when the AudioTrack constructor throws, and 6 when
	 * starting the track throws.
	 */
	@Override
	public int play(String path) {
		Logger.debug("MelnodexAudioPlayer", "play, file path:" + path);
		// Stops any running threads and frees the previous decoder and track before anything new
		// is built.
		reset();
		stopRequested = false;
		
		//判断歌曲格式
		int index = path.lastIndexOf(".");
		if (index == -1) {
			Logger.error("MelnodexAudioPlayer", "wrong audio file path");
			return 1;
		}
		// The text after the last dot, so "a.b.mp3" yields "mp3".
		String format = path.substring(index + 1);
		Logger.debug("MelnodexAudioPlayer", "format:" + format);
		
		boolean useCurrentDecoder = false;
		if (decoder != null) {
			//判断播放文件格式是否与当前的decoder支持的格式一致
			for (String fmt : decoder.getSupportedFormats()) {
				if (fmt.equalsIgnoreCase(format)) {
					Logger.debug("MelnodexAudioPlayer", "useCurrentDecoder = true!");
					useCurrentDecoder = true;
					break;
				}
			}
			if (!useCurrentDecoder) {
				decoder = null;
			}
		}
		
		if (null == decoder) {		
			if (format.equalsIgnoreCase("mp3")) {
				decoder = new NativeMP3Decoder();
			} else if (format.equalsIgnoreCase("aac")) {
				decoder = new NativeAACDecoder();
			} else {
				Logger.error("MelnodexAudioPlayer", "not support format:" + format);
				return 2;
			}
		}
		
		setState(1);
		
		Logger.debug("MelnodexAudioPlayer", "play, now load file.");
		//初始来读取文件
		int channelNum = 0;
		int sampleRate = 0;
		int bitrate = 0;
		int duration = 0;
		int samplePerFrame = 0;
		
		synchronized (decoderLock) {
			if (decoder.load(path) == -1) {
				setState(0);
				Logger.error("MelnodexAudioPlayer", "decoder load error");
				return 3;
			}
			
			channelNum = decoder.getChannelCount();
			sampleRate = decoder.getSampleRate();
			bitrate = decoder.getBitrate();
			duration = decoder.getDuration();
			samplePerFrame = decoder.getSamplesPerFrame();
			
			if (channelNum == 0 || sampleRate == 0 || bitrate == 0 || samplePerFrame == 0) {
				setState(0);
				return 3;
			}
		}
		
		Logger.debug("MelnodexAudioPlayer", "play, finish loading file.");
		
		Logger.debug("MelnodexAudioPlayer", 
				"ChannelNum: " + channelNum
				+ "  SampleRate: " + sampleRate
				+ "  Bitrate: " + bitrate
				+ "  Duration: " + duration 
				+ " SamplePerFame: " + samplePerFrame);
		
		//根据采样率，采样大小，采样通道初始化AudioTrack,
		int channelConfig = channelNum > 1 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
		// Twice the platform minimum for 16-bit PCM at this sample rate and channel layout.
		int bufferSize = AudioTrack.getMinBufferSize(sampleRate,
				channelConfig, AudioFormat.ENCODING_PCM_16BIT) << 1;
		
		Logger.debug("MelnodexAudioPlayer", "play buffer size = " + bufferSize);
		int bufferCount;
		if(bufferSize == AudioTrack.ERROR || bufferSize == AudioTrack.ERROR_BAD_VALUE) {
			//初始化发放失败
			if (errorListener != null) {
				errorListener.onError(this, bufferSize, 0);
			}
			setState(0);
			return 4;
		} else {
			try {
				audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
						sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, 
						bufferSize, AudioTrack.MODE_STREAM);
			}
			catch (Exception e) {
				Logger.logException(e);
				if (errorListener != null) {
					errorListener.onError(this, AudioTrack.ERROR, 0);
				}
				setState(0);
				return 5;
			}
			// Half the byte size is the number of 16-bit samples the track holds, rounded up to a
			// multiple of 4096. For example, 14144 bytes give 7072, which rounds up to 8192
			// shorts.
			bufferCount = (((bufferSize>>1) + 4096 - 1) & ~(0xfff));
			// A buffer of matching length from an earlier play is kept instead of reallocated.
			if (pcmBuffer == null || pcmBuffer.length != bufferCount) {
				pcmBuffer = null;
				pcmBuffer = new short[bufferCount];
			}
		}
		
		setState(2);
		if (preparedListener != null) {
			preparedListener.onPrepared(this);
		}
		
		//如果需要立即播放
		if (autoPlay == true) {
			// The track starts before any thread exists, so on return 6 no thread runs and the
			// track stays allocated until the next reset.
			synchronized (trackLock)
			{
				try {
					audioTrack.play();
				} catch (IllegalStateException e) {
					String logStr = "AudioTrack.play Error! \nbufferSize = " + bufferCount + "\npath = " + path;
					DeviceInfo.reportError(logStr);
					return 6;
				}
			}
			setState(4);
			if (startListener != null) {
				startListener.onStart(this, 0, 1);
			}
		} else {
			setState(3);
		}
		
		// The threads start only after the track and state are set up, so neither thread sees a
		// missing track on its first pass.
		decodeThread = new DecodeThread();
		decodeThread.setName("decode_thread");
		playThread = new PlayThread();
		playThread.setName("play_thread");
		
		decodeThread.start();
		playThread.start();
		
		return 0;
	}
	
	/**
	 * Decodes one chunk about every 30 ms until a stop is requested or the player reports stopped.
	 * Once a chunk comes back empty and the decoder reports end of stream, the next pass sets
	 * state 5 and calls onComplete. At that point the track may still hold samples queued by
	 * earlier writes.
	 */
	class DecodeThread extends Thread {
		private boolean finished = false;
		@Override
		public void run() {
			super.run();
			Logger.debug("MelnodexAudioPlayer", "mPlayOver = " + stopRequested);
			
			while (stopRequested == false) {
				int frameSample = 0;
				if (finished) {
					Logger.debug("MelnodexAudioPlayer", "finish decoding!");
					setState(5);
					if (playerCallback != null) {
						playerCallback.onComplete(AudioTrackPlayer.this);
					}
					break;
				}
				
				if (isStopped()) {
					break;
				}
				
				frameSample = decodeFrame(); //decodeFrame中判断了bufferlen>0, 如果不断的decodeFrame,那buffer数据被覆盖
				if (frameSample == 0)
				{
					finished = isEndOfStream();
				}
				
				try {
					Thread.sleep(30);
				} catch (Exception e) {
					// reset's interrupt lands here or in decodeFrame's wait. Either way the loop
					// ends, because stopRequested is already true.
					break;
				}
			}
			Logger.warn("MelnodexAudioPlayer", "decoder is stopping...");
		}
	}
	
	/**
	 * Moves the buffer into the track about every 20 ms. While paused it sleeps in 100 ms steps
	 * without writing, so once the buffer is full the decode thread blocks in decodeFrame.
	 */
	class PlayThread extends Thread {
		@Override
		public void run() {
			super.run();
			while (true) { 
				if (stopRequested || isStopped()) {
					break;
				}
				
				while (isPaused()) {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						Logger.logException(e);
						return ;
					}
				}
				
				writeToTrack();
				
				try {
					Thread.sleep(20);
				} catch (Exception e) {
					break;
				}
			}
			
		}
	}

	/**
	 * Both threads are interrupted and joined before the decoder and track are released, so
	 * neither is freed while a thread may still be using it.
	 */
	@Override
	public void reset() {
		Logger.info("MelnodexAudioPlayer", "func: reset");
		requestStop();
		if (decodeThread != null && decodeThread.isAlive()) {
			try {
				decodeThread.interrupt();
				decodeThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			decodeThread = null;
		}
		
		if (playThread != null && playThread.isAlive()) {
			try {
				playThread.interrupt();
				playThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			playThread = null;
		}
		
		synchronized (decoderLock) {
			if (decoder != null) {
				decoder.release();
			}
			bufferLength = 0;
			endOfStream = false;
			decoder = null;
		}

		synchronized (trackLock) {
			try {
				if (audioTrack != null) {
					audioTrack.stop();
					audioTrack.release();
					audioTrack = null;
				}
			} catch (IllegalStateException e) {
				// If stop throws because of the track's state, the track is still released.
				audioTrack.release();
			} 
			audioTrack = null;
		}
		
		setState(0);
		Logger.debug("MelnodexAudioPlayer", "leave reset.");
	}
	
	/**
	 * State 4 is set only when the track's play call does not throw.
	 */
	@Override
	public void resume() {
		Logger.debug("MelnodexAudioPlayer", "func: resume");
		if (!isPaused()) {
			Logger.debug("MelnodexAudioPlayer", "not paused");
			return ;
		}

		synchronized (trackLock) {
			if (audioTrack != null) {
				try {
					audioTrack.play();
				} catch (IllegalStateException e) {
					Logger.logException(e);
					return ;
				}
			}	
		}
		setState(4);
	}
	
	public void requestStop() {
		stopRequested = true;
	}
	
	/**
	 * Listeners are cleared after reset, so no later callback reaches them.
	 */
	public void release() {
		Logger.info("MelnodexAudioPlayer", "func: release");
		reset();
		playerCallback = null;
		errorListener = null;
		preparedListener = null;
		playReadyListener = null;
		startListener = null;
	}
}
