/*
 * Publishes audio by forwarding buffers that callers push to manager2, tagged with this channel's
 * cid and sid from mFinger, until stopChannel sets shouldStop. startChannel does nothing, so
 * pushes go through as soon as manager2 is set. isConnected asks manager2 about the cid, and
 * updateVideoSize has no effect for audio.
 */
package cn.symetix.aichang.rtmpclient;

import android.text.TextUtils;

public class AudioPubChannel extends Channel implements PubInterface
{

    public AudioPubChannel(String name,
                           String[] params)
    {
        super(name, params);
    }

    public void startChannel()
    {
    }

    public void stopChannel()
    {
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
        // From here on, pushdata drops every buffer.
        shouldStop = true;
    }

    public void stop()
    {
        stopChannel();
    }

    public void start()
    {
        startChannel();

    }

    public void pushdata(byte[] buffer, int len)
    {
        // The short form sends time 0 and isKey false.
        pushdata(buffer, len, 0, false);
    }

    @Override
    public void pushdata(byte[] buffer, int len, long time, boolean isKey)
    {
        // A missing or non-numeric sid or cid becomes 0.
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
        // Buffers are silently dropped while manager2 is null or the channel is stopped.
        if (manager2 != null && !shouldStop)
            manager2.pushdata(cid, sid, true, buffer, len, time, isKey);
    }

    @Override
    public void updateVideoSize(VideoSize outSize, VideoSize cap, int bitrate, int frate)
    {

    }

    public boolean isConnected()
    {
        if (manager2 != null)
        {
            int cid = 0;
            // A missing cid checks cid 0, while a cid that is not a number reports not connected.
            if (!TextUtils.isEmpty(mFinger.get("cid")))
            {
                try
                {
                    cid = Integer.parseInt(mFinger.get("cid"));
                }
                catch (Exception e)
                {
                    return false;
                }
            }
            return manager2.isConnected(cid);
        }
        return false;
    }
}
