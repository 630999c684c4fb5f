/*
 * Builds waveform draw data and saves a selected range of audio, either from PCM blocks pushed by
 * the recorder (mode 0) or from a local audio file parsed on a background thread (mode 1).
 * loadLocalFile starts ParseLocalTask, which reads frame gains through AudioFile and turns them
 * into normalized heights in computeGainData; getDrawData then resamples either those heights or
 * the cached PCM blocks to a given width. The start and end ratios set through setStartRatio and
 * setEndRatio are fractions of getDurationMs and drive both save paths. Results reach the caller
 * as Handler messages: 1 when saving begins, 3 on success, 4 on failure, and 13, 12 and 11 for
 * parse start, success and failure.
 */
package com.melnodex.util;

import android.os.Handler;
import android.os.Message;

import com.melnodex.cailing.R;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.player.AudioRecorder;
import com.melnodex.player.ObservablePlayer;
import com.melnodex.player.PcmDecoder;
import com.melnodex.util.audio.AudioFile;
import com.melnodex.util.mp3.Mp3Encoder;
import com.melnodex.util.mp3.Mp3Exception;

import app.util.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * One shared instance, registered in its constructor as a PCM listener on AudioRecorder, so
 * recorded chunks arrive through onPcmData.
 */
public class WavDataProcess implements ObservablePlayer.PcmListener
{
  private static final String TAG = "WavDataProcess";
  // ------------------ islocal ---------------------
  private PcmDecoder mDecoder;
  /**
   * Runs ParseLocalTask; loadLocalFile interrupts and joins it before starting a new one, and
   * stopAndReset joins it.
   */
  private Thread mDecodeThread;
  private String mLocalFilePath;
  private AudioFile mRingReader;
  private Handler mCallbackHandler;
  private String mSaveTargetPath;
  /**
   * Per-frame waveform heights in the range 0 to 1, one per audio frame, filled by
   * computeGainData.
   */
  private double[] mTotalGainData;
  /**
   * Sample rate, channel count and samples per frame are copied from mRingReader once parsing
   * succeeds; timeToFrame divides by mSamplesPerFrame.
   */
  private int mSampleRate;
  private int mChannels;
  private int mSamplesPerFrame;
  // ------------- islocal and not local ---------------
  private int mLocalMode = 0;
  /**
   * Selection bounds as fractions of the total duration; 0 and 1 together mean the whole audio,
   * which lets both save paths copy or rename instead of re-encoding.
   */
  private float mStartRatio = 0;
  private float mEndRatio = 1.0f;
  // ----------- not local -------------
  private ArrayList<short[]> mPcmDatas;
  /**
   * Total count of shorts received, including chunks too short to be stored.
   */
  private long mSampleCount;
  private int mCachedBufferSize;
  private Object mPcmLock = new Object();
  private Thread mParseThread;
  private Thread mSaveThread;

  /**
   * A failed native load is only logged, so the class still loads and the rest of the code runs
   * without the library.
   */
  static
  {
    try
    {
      NativeLoader.loadLibrary("mp3lame");
    }
    catch (UnsatisfiedLinkError e)
    {
      Logger.error(TAG, "加载libmp3lame失败");
      e.printStackTrace();
    }
  }

  /**
   * The instance is created when InstanceHolder is first initialized, which happens on the first
   * reference such as getInstance.
   */
  public static class InstanceHolder
  {
    public static WavDataProcess instance = new WavDataProcess();
  }

  public static WavDataProcess getInstance()
  {
    return InstanceHolder.instance;
  }

  private WavDataProcess()
  {
    mLocalMode = 0;
    mStartRatio = 0;
    mEndRatio = 1;
    mPcmDatas = new ArrayList<short[]>();
    AudioRecorder.getInstance().addPcmListener(this);

  }

  /**
   * The previous parse is stopped and the PCM cache emptied before the new file is used. A missing
   * file is only logged; parsing still starts and reports its own outcome through the handler.
   */
  public void loadLocalFile(String localFilePath, Handler handler)
  {
    if (mDecodeThread != null && mDecodeThread.isAlive())
    {
      mDecodeThread.interrupt();
      try
      {
        mDecodeThread.join();
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }
    synchronized (mPcmLock)
    {
      mPcmDatas.clear();
    }

    File file = new File(localFilePath);
    if (!file.exists())
    {
      Logger.error(TAG, "file not exist, :" + localFilePath);
    }
    mLocalFilePath = localFilePath;
    Logger.info("WavDataProcess", "local file path:" + mLocalFilePath);
    mCallbackHandler = handler;
    mDecodeThread = new Thread(new ParseLocalTask());
    mDecodeThread.setName("decode local audio thread");
    mDecodeThread.start();

    // The mode is switched after the thread starts, so getDurationMs and getDrawData may still see
    // mode 0 briefly while parsing runs.
    mLocalMode = 1;

  }

  /**
   * After release the instance no longer receives recorder data until stopAndReset registers it
   * again.
   */
  public void release()
  {
    Logger.debug(TAG, "release");
    stopAndReset();
    AudioRecorder.getInstance().removePcmListener(this);

  }

  /**
   * Waits for any running parse without interrupting it, then restores the whole-range selection
   * and mode 0 and empties the PCM cache.
   */
  public void stopAndReset()
  {
    if (mDecodeThread != null && mDecodeThread.isAlive())
    {
      try
      {
        mDecodeThread.join();
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }

    mLocalMode = 0;
    mStartRatio = 0;
    mEndRatio = 1.0f;

    synchronized (mPcmLock)
    {
      mPcmDatas.clear();
      mSampleCount = 0;
    }

    // release() 注销后再次录音时要重新接收录音数据; 先去掉, 避免重复注册
    AudioRecorder.getInstance().removePcmListener(this);
    AudioRecorder.getInstance().addPcmListener(this);

    // decoder
    if (mDecoder != null)
    {
      mDecoder.release();
      mDecoder = null;
      Logger.debug(TAG, "decoder release");
    }
  }

  /**
   * Both branches run on mSaveThread and report through the handler; cancelSave can only wait for
   * that thread.
   */
  public void saveRing(final String targetPath, final Handler handler)
  {
    mSaveTargetPath = targetPath;
    mCallbackHandler = handler;
    if (mLocalMode == 0)
    { // play ring
      mSaveThread = new Thread(new Runnable()
      {
        @Override
        public void run()
        {
          // 没有 libmp3lame 时录音只有 wav, 由 Mp3Encoder 编码
          String recordPath = AudioRecorder.getInstance().buildFilePath(
              NativeMP3Lame.isLoaded() ? "mp3" : "wav");
          saveAudioFile(recordPath, targetPath, handler);
        }
      });
      mSaveThread.start();

    }
    else
    { // edit ring
      mSaveThread = new Thread()
      {
        @Override
        public void run()
        {
          // Edit mode reports start on mCallbackHandler, which is the same handler this call just
          // stored.
          mCallbackHandler.sendEmptyMessage(1);
          Logger.debug(TAG, "begin to save, edit mode, local file:"
              + mSaveTargetPath);

          // With the whole file selected no cutting is needed: a file in the same folder is
          // renamed and one going elsewhere is copied.
          if (mStartRatio == 0 && mEndRatio == 1)
          { // 复制文件
            File srcFile = new File(mLocalFilePath);
            File destFile = new File(targetPath);
            if (srcFile.getParent().equals(destFile.getParent()))
            {
              boolean ret = FileUtils.renameFile(mLocalFilePath, targetPath);
              if (ret)
              {
                handler.sendEmptyMessage(3);
              }
              else
              {
                handler.sendEmptyMessage(4);
              }
            }
            else
            {
              boolean ret = FileUtils.copyFile(srcFile, destFile);
              if (ret)
              {
                handler.sendEmptyMessage(3);
              }
              else
              {
                handler.sendEmptyMessage(4);
              }
            }

            return;
          }

          // Example: a 30000 ms file with ratios 0.2 and 0.5 gives 6 s and 15 s; at 44100 Hz and
          // 1152 samples per frame these become frames 230 and 574, so 344 frames are written.
          double startTime = getDurationMs() * mStartRatio * 0.001;
          double endTime = getDurationMs() * mEndRatio * 0.001;

          int startframe = timeToFrame(startTime);
          int endframe = timeToFrame(endTime);
          double duration = endTime - startTime;

          Logger.debug(TAG, "save ring, duration:" + (int) (duration + 0.5));

          try
          {
            final File outFile = new File(mSaveTargetPath);
            // writeFile takes a start frame and a frame count, not an end frame.
            mRingReader.writeFile(outFile, startframe, endframe
                - startframe);

            AudioFile.ProgressCallback listener = new AudioFile.ProgressCallback()
            {
              @Override
              public boolean reportProgress(double fractionComplete)
              {
                return true;
              }
            };
            AudioFile soundFile = AudioFile.create(
                mSaveTargetPath, listener);
          }
          catch (Exception e)
          {
            Message message = new Message();
            message.what = 4;
            String msg = "";
            // A full disk is told apart only by the exception text, so the user sees the no-space
            // string instead of the general save error.
            if ("No space left on device".equals(e.getMessage()))
            {
              msg = RingDDApp.getInstance().getResources()
                  .getString(R.string.nospace);
            }
            else
            {
              msg = RingDDApp.getInstance().getResources()
                  .getString(R.string.save_error_msg);
            }
            message.obj = msg;
            mCallbackHandler.sendMessage(message);
            Logger.debug(TAG, "begin to save, edit mode, save error, msg:"
                + msg);
            return;
          }

          Logger.debug(TAG, "begin to save, edit mode, save complete");
          mCallbackHandler.sendEmptyMessage(3);
        }
      };
      mSaveThread.start();
    }
  }

  /**
   * 取消保存: 编码和截取不能中途停下, 等保存线程结束
   */
  public void cancelSave()
  {
    if (mSaveThread != null && mSaveThread.isAlive())
    {
      try
      {
        mSaveThread.join();
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Does nothing when the handler is null; otherwise sends message 4 with the text in obj.
   */
  private void sendErrorMessage(Handler handler, String msg)
  {
    if (handler != null)
    {
      Message message = handler.obtainMessage();
      message.what = 4;
      message.obj = msg;
      handler.sendMessage(message);
    }
  }

  /**
   * Rounds to the nearest frame. Example: 2 s at 44100 Hz with 1152 samples per frame is 88200 /
   * 1152 = 76.56, plus 0.5 truncates to 77.
   */
  public int timeToFrame(double seconds)
  {
    return (int) ((1.0 * seconds * mSampleRate) / mSamplesPerFrame + 0.5);
  }

  /**
   * Runs on mDecodeThread. It sends 13 first, then 12 once the reader, format fields and gain data
   * are ready, or 11 if reading throws.
   */
  private class ParseLocalTask implements Runnable
  {
    @Override
    public void run()
    {
      long startTime = System.currentTimeMillis();
      Logger.debug(TAG, "begin parse local audio file");
      mCallbackHandler.sendEmptyMessage(13);
      try
      {
        mRingReader = AudioFile.create(mLocalFilePath,
            null);
        mSampleRate = mRingReader.getSampleRate();
        mChannels = mRingReader.getChannels();
        mSamplesPerFrame = mRingReader.getSamplesPerFrame();
        computeGainData();
        mCallbackHandler.sendEmptyMessage(12);
      }
      catch (FileNotFoundException e)
      {
        e.printStackTrace();
        Logger.debug(TAG, "file not found exp");
        mCallbackHandler.sendEmptyMessage(11);

      }
      catch (IOException e)
      {
        mCallbackHandler.sendEmptyMessage(11);
        e.printStackTrace();
        Logger.debug(TAG, "IO exp");
      }
      Logger.debug(TAG, "end parse local audio file, cost time:"
          + (System.currentTimeMillis() - startTime));
    }
  }

  // 根据帧增益数据，计算画波形图时的纵坐标值
  private void computeGainData()
  {
    // The steps are: smooth each gain with its neighbours, scale into 0 to 255, count a histogram,
    // cut the quietest 5% and loudest 1%, then normalize and square.
    int len = mRingReader.getNumFrames();
    int[] frameGains = mRingReader.getFrameGains();

    double[] smoothedGain = new double[len];
    if (len == 1)
    {
      smoothedGain[0] = frameGains[0];
    }
    else if (len == 2)
    {
      smoothedGain[0] = frameGains[0];
      smoothedGain[1] = frameGains[1];
    }
    else if (len > 2)
    {
      // End frames average two values and inner frames three. Example: gains 3, 6, 9 smooth to
      // 4.5, 6 and 7.5.
      smoothedGain[0] = ((frameGains[0] / 2.0) + (frameGains[1] / 2.0));
      for (int i = 1; i < len - 1; i++)
      {
        smoothedGain[i] = ((frameGains[i - 1] / 3.0)
            + (frameGains[i] / 3.0) + (frameGains[i + 1] / 3.0));
      }
      smoothedGain[len - 1] = ((frameGains[len - 2] / 2.0) + (frameGains[len - 1] / 2.0));
    }

    // compute max
    double minGain = 0, maxGain = 1;
    for (int i = 0; i < len; i++)
    {
      if (smoothedGain[i] > maxGain)
      {
        maxGain = smoothedGain[i];
      }
    }

    // Scaling applies only above 255; because the search started at 1, a peak of 510 gives a
    // factor of 0.5, while a peak of 200 leaves it at 1.
    double scaleFactor = 1;
    if (maxGain > 255)
    {
      scaleFactor = 255 / maxGain;
    }

    // build histogram, maxGain becomes the largest scaled value
    int[] histogram = new int[256];
    maxGain = 0;
    for (int i = 0; i < len; i++)
    {
      int smoothedGainValue = (int) (smoothedGain[i] * scaleFactor);
      if (smoothedGainValue < 0)
      {
        smoothedGainValue = 0;
      }
      if (smoothedGainValue > 255)
      {
        smoothedGainValue = 255;
      }

      if (smoothedGainValue > maxGain)
      {
        maxGain = smoothedGainValue;
      }

      histogram[smoothedGainValue]++;
    }

    // re-calibrate based on histogram, ignoring the lowest and highest peaks
    int sum = 0;
    // minGain walks up from 0 until the buckets passed hold at least len/20 frames. With 200
    // frames that is 10, so the quietest 5% map to 0.
    while (minGain < 255 && sum < len / 20)
    {
      sum += histogram[(int) minGain];
      minGain++;
    }

    sum = 0;
    // The same walk from the top drops about len/100 frames, 2 of 200, so a few peaks clip to 1
    // instead of flattening the rest.
    while (maxGain > 2 && sum < len / 100)
    {
      sum += histogram[(int) maxGain];
      maxGain--;
    }

    double[] amplitudeData = new double[len];
    for (int i = 0; i < len; i++)
    {
      double smoothedGainValue = smoothedGain[i] * scaleFactor;
      smoothedGainValue = (smoothedGainValue - minGain)
          / (maxGain - minGain);
      if (smoothedGainValue < 0.0)
      {
        smoothedGainValue = 0.0;
      }
      if (smoothedGainValue > 1.0)
      {
        smoothedGainValue = 1.0;
      }
      // Squaring keeps 0 and 1 fixed and lowers middle values, for example 0.5 becomes 0.25.
      amplitudeData[i] = smoothedGainValue * smoothedGainValue;
    }

    mTotalGainData = new double[len];
    for (int i = 0; i < len; i++)
    {
      mTotalGainData[i] = amplitudeData[i];
    }
  }

  //
  // local end
  //

  //
  // not local
  //

  private void saveAudioFile(String srcFile, String dstFile, Handler handler)
  {
    // Runs on mSaveThread with srcFile as the recorder's mp3 or wav path. It sends 1 first, then
    // 3, or 4 through sendErrorMessage.
    try
    {
      handler.sendEmptyMessage(1);

      // Saving onto its own source counts as success with no file work.
      if (srcFile.equals(dstFile))
      { // the same
        handler.sendEmptyMessage(3);
        return;
      }

      if (mStartRatio == 0 && mEndRatio == 1 && !srcFile.endsWith(".wav"))
      { // 复制文件 (wav 要编码成 mp3, 不能复制)
        File srcf = new File(srcFile);
        File dstf = new File(dstFile);
        if (srcf.getParent().equals(dstf.getParent()))
        {
          boolean ret = FileUtils.renameFile(srcFile, dstFile);
          if (ret)
          {
            handler.sendEmptyMessage(3);
          }
          else
          {
            sendErrorMessage(handler, "保存失败，文件重命名出错");
          }
        }
        else
        {
          boolean ret = FileUtils.copyFile(srcf, dstf);
          if (ret)
          {
            handler.sendEmptyMessage(3);
          }
          else
          {
            sendErrorMessage(handler, "保存失败，文件拷贝出错");
          }
        }
      }
      else
      {
        // The ratios become millisecond bounds; for 20000 ms with 0.25 and 0.75 the encoder gets
        // 5000 to 15000.
        int durationMs = getDurationMs();
        Mp3Encoder encoder = new Mp3Encoder(srcFile);
        encoder.encode((long) (durationMs * mStartRatio),
            (long) (durationMs * mEndRatio), dstFile);
        handler.sendEmptyMessage(3);
      }
    }
    catch (Mp3Exception e)
    {
      Logger.error(TAG, "MP3Exception");
      sendErrorMessage(handler, "保存失败，MP3Exception");
      e.printStackTrace();
    }
    catch (IOException e)
    {
      Logger.error(TAG, "IOException");
      sendErrorMessage(handler, "保存失败，IOException");
      e.printStackTrace();
    }

  }

  /**
   * No range check is made here; both save paths and getSelectedDuration use the value as given.
   */
  public void setStartRatio(float startRatio)
  {
    mStartRatio = startRatio;
  }

  public void setEndRatio(float endRatio)
  {
    mEndRatio = endRatio;
  }

  /**
   * Called on the recorder's side with each chunk. The chunk is cloned so later writes by the
   * caller into the same array do not change the cached data.
   */
  @Override
  public void onPcmData(ObservablePlayer mp, short[] data)
  {
    if (mp != null)
    { // main player
      mLocalMode = 0;
    }
    synchronized (mPcmLock)
    {
      mSampleCount += data.length;
      if (mPcmDatas != null && data.length > 0)
      {
        mPcmDatas.add(data.clone());
      }
    }
  }

  public void waitForParse()
  {
    if (mParseThread != null && mParseThread.isAlive())
    {
      try
      {
        mParseThread.join();
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }
  }

  // 写死44字节，去掉wav头
  private static final int NOT_LOCAL_HEAD = 44;

  /**
   * In mode 0 this is the recorder's chunk length, which getDrawData uses to map a flat sample
   * index to a block and an offset inside it.
   */
  public int getBlockBufferSize()
  {
    if (mLocalMode == 0)
    {// not local， 每次 onPcmData 回调的数据数组的长度
      return AudioRecorder.getInstance().getChunkSize();
    }
    else
    {// local mode
      return mCachedBufferSize;
    }
  }

  // 计算在音频数据中的偏移量(还不是在声音数组中的位置)

  /**
   * @param time 当前音频位置时间，ms
   */
  public int getDataOffset(int time)
  {
    // 本地，在线都支持
    if (mLocalMode == 0)
    { // 试听铃声， 去掉头，剩下的raw数据的长度
      File playFile = new File(AudioRecorder.getInstance().getWavPath());
      // Scales time linearly over the file's byte length minus the header. Example: 5000 of 10000
      // ms in a 1,000,044-byte file gives 500,000.
      return (int) ((float) time / getDurationMs() * (playFile.length() - NOT_LOCAL_HEAD));
    }
    else
    {// 本地 ， byte 数组中的偏移字节
      double seconds = 0.001 * time;
      // Local mode converts milliseconds to a frame and asks the reader for that frame's byte
      // offset; with no reader yet the result is 0.
      int frame = timeToFrame(seconds);
      if (mRingReader != null)
      {
        return mRingReader.getSeekableFrameOffset(frame);
      }
    }
    return 0;
  }

  // 参数只在非本地模式有用
  public short[] getDrawData(int begin, int end, int resamplesize)
  {
    // Locking on this keeps draw calls apart from each other, and mPcmLock is also taken in mode 0
    // so the PCM list cannot change during the copy.
    synchronized (this)
    {
      if (getMode() == 0)
      {
        int bufferSize = getBlockBufferSize();
        if (bufferSize == 0)
        {
          Logger.error(TAG, "getBlockBufferSize == 0");
          return null;
        }
        int sampleNum = 0;
        short[] data;
        synchronized (mPcmLock)
        {
          try
          {
            // An end of 0 means up to the newest cached block.
            if (end == 0)
            {
              end = mPcmDatas.size();
            }
            if (end <= begin)
            {
              Logger.error(TAG, "getDrawData  end <= begin");
              return null;
            }
            sampleNum = (end - begin) * getBlockBufferSize();
            int eachDataBandwidth = getBlockBufferSize();
            // Point sampling picks one sample every sampleNum/resamplesize samples. Example: 10
            // blocks of 1024 at width 512 take every 20th sample, so i = 3 reads block 0, offset
            // 60.
            if (sampleNum > resamplesize)
            { // 幅宽不如数据多(数据量大于屏幕宽度)，压缩
              data = new short[resamplesize];
              float widthData2sampleScale = (float) sampleNum
                  / resamplesize;
              int offsetPcmData = 0;
              for (int i = 0; i < resamplesize; i++)
              {
                offsetPcmData = (int) (i * widthData2sampleScale);
                // 超出数组边界，剩下的全是零
                if (offsetPcmData / eachDataBandwidth + begin >= mPcmDatas
                    .size())
                {
                  break;
                }
                int id = offsetPcmData / eachDataBandwidth + begin;
                int subid = offsetPcmData % eachDataBandwidth;
                data[i] = mPcmDatas.get(id)[subid];
              }
            }
            else
            {
              // With fewer samples than the width, every sample is copied and the array is shorter
              // than resamplesize.
              data = new short[sampleNum];
              for (int i = 0; i < sampleNum; i++)
              {
                int id = i / eachDataBandwidth + begin;
                int subid = i % eachDataBandwidth;
                data[i] = mPcmDatas.get(id)[subid];
              }
            }
          }
          catch (IndexOutOfBoundsException e)
          {
            e.printStackTrace();
            Logger.error(TAG, "getDrawData  return null");
            return null;
          }
          catch (IllegalArgumentException eq)
          {
            eq.printStackTrace();
            Logger.error(TAG, "getDrawData  return null");
            return null;
          }
        }
        return data;
      }
      else
      { // local getDrawData
        if (mTotalGainData == null || mTotalGainData.length == 0)
        {
          return null;
        }
        short[] result;
        // Stretching places gain i at i * size and fills the gap from the previous placed point
        // linearly. Example: 100 gains at width 400 put values at 0, 4, 8 and fill the three
        // points between.
        if (mTotalGainData.length < resamplesize)
        { // 数据小于屏宽，拉伸
          double size = 1.0 * resamplesize / mTotalGainData.length;
          result = new short[resamplesize];
          int startpos = 0;
          for (int i = 0; i < mTotalGainData.length; i++)
          {
            int k = (int) (i * size);
            if (k >= resamplesize)
            {
              break;
            }
            result[k] = (short) (32767 * mTotalGainData[i]);
            if (i != 0)
            {
              for (int m = startpos + 1; m < k; m++)
              {
                result[m] = (short) ((double) result[m - 1]
                    + (result[k] - result[startpos]) / size);
              }
            }
            startpos = k;
          }
          Logger.debug(TAG,
              "mTotalGainData.length < resamplesize, length:"
                  + mTotalGainData.length);
        }
        else
        { // 数据大于屏宽，压缩
          result = new short[resamplesize];
          // Compression averages the picked gain with the one before it in equal weight to smooth
          // jumps between neighbouring columns.
          double alpha = 0.5;
          float scale = (float) mTotalGainData.length / resamplesize;
          for (int i = 0; i < resamplesize; i++)
          {
            int k = (int) (i * scale);
            if (k >= mTotalGainData.length)
            {
              break;
            }
            if (i == 0)
            {
              result[i] = (short) (32767 * mTotalGainData[k]);
            }
            else
            {
              result[i] = (short) (32767 * (alpha * mTotalGainData[k] + (1 - alpha)
                  * (mTotalGainData[k - 1])));
            }
          }
          Logger.debug(TAG,
              "mTotalGainData.length > resamplesize, length:"
                  + mTotalGainData.length + " resample size:"
                  + resamplesize);
        }
        return result;
      }
    }
  }

  public String getLocalFilePath()
  {
    if (mLocalFilePath != null && !mLocalFilePath.equals(""))
    {
      // Returns the base name of the loaded file, or an empty string when none is set.
      return FileUtils.getBaseName(mLocalFilePath);
    }
    return "";
  }

  /**
   * Mode 0 asks the recorder. Mode 1 computes frames × samplesPerFrame ÷ sampleRate; for example
   * 1000 frames of 1152 at 44100 Hz is 26.12 s, returned as 26122 ms.
   */
  public int getDurationMs()
  {
    if (mLocalMode == 0)
    { // not local
      return AudioRecorder.getInstance().getDurationMs();
    }
    else
    {// local mode
      if (mRingReader != null)
      {
        double secondsPerFrame = 0;
        double sampleRate = mRingReader.getSampleRate();
        if (sampleRate > 0)
        {
          double samplesPerFrame = mRingReader.getSamplesPerFrame();
          secondsPerFrame = (1.0 * samplesPerFrame) / sampleRate;
        }
        double seconds = mRingReader.getNumFrames() * secondsPerFrame;
        return (int) (1000.0 * seconds);
      }
      return 0;
    }
  }

  public String getFilePath()
  {
    if (mLocalMode == 0)
    {
      return AudioRecorder.getInstance().getWavPath();
    }
    else
    {
      return mLocalFilePath;
    }
  }

  /**
   * Example: a 30000 ms file with ratios 0.2 and 0.5 gives 9000 ms.
   */
  public int getSelectedDuration()
  {
    int duration = getDurationMs();
    return (int) (duration * (mEndRatio - mStartRatio));
  }

  public int getMode()
  {
    return mLocalMode;
  }

  /**
   * Mode 0 counts received PCM shorts; mode 1 counts parsed frames, which is the length of
   * mTotalGainData.
   */
  public long getSampleCount()
  {
    if (getMode() == 0)
    {// play mode, not edit mode
      return mSampleCount;
    }
    else
    {
      if (mTotalGainData != null)
      {
        return mTotalGainData.length;
      }
    }
    return 0;
  }
}
