/*
 * Plays a subscribed audio stream. run() creates a 24 kHz, 16-bit stereo AudioTrack and then
 * loops: it pulls PCM into a buffer from manager, or from manager2 along with a stream timestamp,
 * and writes it to the track. It reports loading, playing, error and finish to the listener as its
 * state changes. An optional second thread repeatedly calls manager2.rungetdata and sets mPlayTime
 * from mBeginTime plus the track's played duration; the main loop sets mBeginTime and moves it
 * forward. Both loops end once shouldStop is set, and run() then releases the track; sid and cid
 * must be in mFinger before startChannel.
 */
package cn.symetix.aichang.rtmpclient;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import cn.symetix.aichang.utils.ULog;

public class AudioChannel extends Channel implements Runnable
{
    Thread mThread;
    Thread mGetDataThread;

    boolean isRunning = false;

    AudioTrack mPlayer;

    /**
     * May be null; every callback is checked before it is fired.
     */
    public OnSubscriberListener mListener = null;

    public AudioChannel(String name,
                        String[] params)
    {
        super(name, params);
    }

    /**
     * Stores sid and cid in mFinger as strings, where run() and the data thread read them back.
     */
    public AudioChannel(String name,
                        String[] params,
                        int sid,
                        int cid)
    {
        super(name, params);
        setSid(sid);
        setCid(cid);
    }

    public void setListener(OnSubscriberListener listener)
    {
        mListener = listener;
    }

    public void prepare()
    {
        if (isRunning) return;
    }

    public void startChannel(boolean getdata)
    {
        // The data thread starts only when asked. Without it mPlayTime stays 0, so the begin-time
        // adjustment in run() never fires, because delta stays negative.
        if (getdata)
        {
            mGetDataThread = new Thread(getDataRun);
            mGetDataThread.start();
        }

        mThread = new Thread(this);
        // The thread gets the Java maximum priority here, and run() raises it further to urgent
        // audio priority.
        mThread.setPriority(Thread.MAX_PRIORITY);
        mThread.start();
    }

    public void startChannel()
    {
        startChannel(false);
    }

    public void stopChannel()
    {
        // Only sets the flag. Each loop sees it on its next pass, and run() releases the track
        // itself.
        shouldStop = true;
    }

    private Runnable getDataRun = new Runnable()
        {
            public void run()
            {
                int sid = 0;
                // A missing or non-numeric sid or cid falls back to 0.
                if (!TextUtils.isEmpty(mFinger.get("sid")))
                {
                    try
                    {
                        sid = Integer.parseInt(mFinger.get("sid"));
                    }
                    catch (Exception e)
                    {
                    }
                }

                int cid = 0;
                if (!TextUtils.isEmpty(mFinger.get("cid")))
                {
                    try
                    {
                        cid = Integer.parseInt(mFinger.get("cid"));
                    }
                    catch (Exception e)
                    {
                    }
                }

                Log.d("luolei", "xxxxxx audio track runget data");
                while (!shouldStop)
                {
                    if (manager2 != null)
                    {
                        manager2.rungetdata(cid, sid, true);
                    }

                    // Play time only advances while the track is actually playing.
                    if (mPlayer != null && mPlayer.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
                    {
                        // Played frames divided by the sample rate gives seconds. For example, a
                        // head position of 48000 at 24000 Hz gives 2.0 × 1000 = 2000 ms.
                        long duration = (long)((float) mPlayer.getPlaybackHeadPosition() / mPlayer.getPlaybackRate() * 1000);
                        mPlayTime = mBeginTime + duration;
                    }
                    try
                    {
                        Thread.sleep(10);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }

                Log.d("luolei", "xxxxxx audio track runget data end");
            }
        };

    /**
     * Tracks the last reported state, so OnLoading and OnPlaying fire once per change and not on
     * every loop pass.
     */
    enum Status
    {
        STOP,
        PLAY,
        Load,
        NORMAL
    };

    /**
     * Stream time at the current playback point, in ms. mBeginTime is -1 until the first positive
     * stream timestamp arrives.
     */
    private long mPlayTime = 0;
    private long mBeginTime = 0;

    public long getPlayTime()
    {
        return mPlayTime;
    }

    private int initPlayer()
    {
        int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;

        // The minimum size is in bytes; it also sets how many bytes each pull requests.
        int buffer = AudioTrack.getMinBufferSize(24000, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        try
        {
            // Asks for five times the minimum buffer. If construction throws, it retries with the
            // minimum alone.
            mPlayer = new AudioTrack(AudioManager.STREAM_MUSIC,
                                     24000,
                                     channelConfig,
                                     AudioFormat.ENCODING_PCM_16BIT,
                                     buffer * 5,
                                     AudioTrack.MODE_STREAM);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mPlayer = new AudioTrack(AudioManager.STREAM_MUSIC,
                                     24000,
                                     channelConfig,
                                     AudioFormat.ENCODING_PCM_16BIT,
                                     buffer,
                                     AudioTrack.MODE_STREAM);
        }
        ULog.d("luoleiminibuffer", "minBufferSize: " + buffer);

        return buffer;
    }

    @Override
    public void run()
    {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

        Status status = Status.NORMAL;

        // The player must exist before the first read, and its minimum buffer size sizes rawData
        // and each request.
        int minBufferSize = initPlayer();

        mPlayTime = 0;
        mBeginTime = -1;

        // The array is twice the size of each request (rsize), so a pull never fills more than
        // half of it.
        byte[] rawData = new byte[minBufferSize * 2];
        int counter = 0;

        int sid = 0;
        if (!TextUtils.isEmpty(mFinger.get("sid")))
        {
            try
            {
                sid = Integer.parseInt(mFinger.get("sid"));
            }
            catch (Exception e)
            {
            }
        }

        int cid = 0;
        if (!TextUtils.isEmpty(mFinger.get("cid")))
        {
            try
            {
                cid = Integer.parseInt(mFinger.get("cid"));
            }
            catch (Exception e)
            {
            }
        }

        Log.d("luolei",
              "xxxxxxxx audio channel begin " + mPlayer.getState() + "; cid = "
                  + cid + "; sid = " + sid);

        // status starts as NORMAL, so this first OnLoading always fires.
        if (mListener != null && status != Status.Load)
            mListener.OnLoading();
        status = Status.Load;

        try
        {
            Thread.sleep(500);
        }
        catch (Exception e)
        {
        }

        long oldPos = 0;
        long pos = 0;

        // -1 means no empty read has stalled yet. It counts empty reads during which the playhead
        // did not move, and is reset to 0 after any non-empty read.
        int sizecount = -1;
        int errorcount = 0;
        while (!shouldStop)
        {
            int rsize = 1 * minBufferSize;

            if (counter == 0)
                ULog.d("luolei", "audio channel run rsize: " + 0);

            int size = 0;
            // When both managers are set, the size from manager2 overwrites the one from manager.
            if (manager != null)
                size = manager.pulldata(sid, rawData, rsize);
            if (manager2 != null)
            {
                DataSizeTime result = manager2.pulldatatime(cid, sid, rawData, rsize, true);
                if (counter == 0 && result != null)
                {
                    ULog.d("luoleiAudioChannel",
                           "jni_pulldatatime end: "
                               + result + "; ; " + "playtime: " + mPlayTime
                               + "; chatime: " + (result.time - mPlayTime));
                }
                if (result != null)
                {
                    size = result.size;
                    if (result.time > 0)
                    {
                        // The first positive timestamp anchors playback. After that the anchor is
                        // only moved forward, never back.
                        if (mBeginTime < 0)
                        {
                            mBeginTime = result.time;
                        }
                        else
                        {
                            // move the begin time forward when the stream runs ahead of playback
                            long delta = mPlayTime - mBeginTime;
                            if (delta > 0)
                            {
                                // If the stream leads playback by more than 500 ms, the anchor
                                // moves so the lead drops to 500. Example: mBeginTime 1000,
                                // mPlayTime 3000, stream 4000 gives newdelta 1000, so mBeginTime
                                // becomes 1500 and later play times come out 500 ms higher.
                                long newdelta = result.time - mPlayTime;
                                if (newdelta > 500)
                                {
                                    ULog.d("luoleiAudioChannel",
                                           "adjust time: " + mBeginTime
                                               + "; +time"
                                               + (newdelta - 600));
                                    mBeginTime += newdelta - 500;
                                }
                            }
                        }
                    }
                }
            }

            if (counter == 0)
                ULog.d("luoleiAudioChannel", "audio channel run rsize: " + size);

            counter++;
            // counter cycles from 0 to 51, so the counter==0 logs appear once every 52 passes.
            if (counter > 51)
                counter = 0;

            if (size == 0)
            {
                // Samples the playhead before and after a 50 ms wait. If it still advances, the
                // track is draining queued audio and the stall is not counted.
                if (mPlayer.getState() == AudioTrack.STATE_INITIALIZED
                    && mPlayer.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
                    oldPos = mPlayer.getPlaybackHeadPosition();
                try
                {
                    Thread.sleep(50);
                }
                catch (Exception e)
                {
                }
                if (mPlayer.getState() == AudioTrack.STATE_INITIALIZED
                    && mPlayer.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
                    pos = mPlayer.getPlaybackHeadPosition();

                ULog.d("luolei", "read size = 0; sizeCount: " + sizecount + "; positon: " + pos
                    + "; lastposion: " + oldPos);
                if (pos - oldPos <= 0)
                    sizecount++;
                // More than 5 stalled empty reads since the last data switches to loading. Past
                // 150, OnError(0) fires on each further stall, but the loop keeps running.
                if (sizecount > 5 || sizecount == -1)
                {
                    if (mListener != null && status != Status.Load)
                        mListener.OnLoading();
                    status = Status.Load;
                }
                if (sizecount > 150)
                {
                    if (mListener != null)
                        mListener.OnError(0);
                }
                continue;
            }

            // errorcount is never reset, so failures add up over the whole run. The 12th one
            // re-creates the player, reports OnError(100) and stops the loop.
            if (mPlayer.getState() != AudioTrack.STATE_INITIALIZED)
            {
                ULog.d("luolei", "mPlayer getState: " + mPlayer.getState());
                try
                {
                    Thread.sleep(100);
                }
                catch (Exception e)
                {

                }
                errorcount++;
                if (errorcount > 11)
                {
                    mPlayer.release();
                    initPlayer();
                    if (mListener != null)
                        mListener.OnError(100);
                    shouldStop = true;
                }
                continue;
            }

            if (mListener != null && status != Status.PLAY)
                mListener.OnPlaying();
            status = Status.PLAY;
            // A negative size skips writing and waits 100 ms, but still resets sizecount below.
            if (size > 0)
            {
                if (mPlayer.getState() != AudioTrack.STATE_INITIALIZED)
                {
                    shouldStop = true;
                    continue;
                }
                // Data is written before play() so the track starts with audio already queued.
                if (mPlayer.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
                {
                    mPlayer.write(rawData, 0, size);
                    mPlayer.play();
                }
                else
                {
                    mPlayer.write(rawData, 0, size);
                }
            }
            else
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            sizecount = 0;
        }

        // Runs after every exit from the loop, including the error stop. stop() is skipped for a
        // track that never initialized, but release() is always called.
        if (mListener != null)
            mListener.OnFinish();
        if (mPlayer != null)
        {
            if (mPlayer.getState() != AudioTrack.STATE_UNINITIALIZED)
            {
                mPlayer.stop();
            }
            mPlayer.release();
        }
    }
}
