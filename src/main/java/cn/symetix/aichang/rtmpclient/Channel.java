/*
 * Base state shared by channels: a name, params, output size and quality settings, and mFinger,
 * which holds sid and cid as strings. Subclasses parse those back to ints (0 when missing or not a
 * number) before each manager call. Client and NetStream set the two manager references, and
 * subclass loops poll shouldStop.
 */
package cn.symetix.aichang.rtmpclient;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class Channel
{
    public Channel(
            String name, String[] params)
    {
        mChannelName = name;
        mChannelParams = params;
    }

    public String mChannelName = "";
    public String[] mChannelParams = null;

    /**
     * Keys used are "sid" and "cid", each stored as a decimal string.
     */
    public Map<String, String> mFinger = new HashMap<String, String>();

    public int width = 0;
    public int height = 0;

    public int owidth = 0;
    public int oheight = 0;

    public int bitrate = 300 * 1000;
    public int quality = 0;

    public void setInOutSize(int width, int height, int owidth, int oheight)
    {
        this.width = width;
        this.height = height;

        this.owidth = owidth;
        this.oheight = oheight;
    }

    public void setOutQuality(int bitrate, int quality)
    {
        this.bitrate = bitrate;
        this.quality = quality;
    }

    public boolean isSetInOutSize()
    {
        // True only when all four sizes are positive.
        return width > 0 && height > 0 && owidth > 0 && oheight > 0;
    }

    public int mBufferTime = -1;

    /**
     * The time is always stored, but it is forwarded to manager2 only if that manager is already
     * set.
     */
    public void setBuffer(
            int time)
    {
        mBufferTime = time;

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
        if (manager2 != null)
        {
            manager2.setBuffer(cid, sid, true, mBufferTime);
        }
    }

    public void setSid(
            int sid)
    {
        // For example, sid 7 is stored as "7".
        mFinger.put("sid", "" + sid);
    }

    public void setCid(
            int cid)
    {
        mFinger.put("cid", "" + cid);
    }

    public String getCid()
    {
        // Returns null if setCid was never called.
        return mFinger.get("cid");
    }

    public String getSid()
    {
        return mFinger.get("sid");
    }

    public abstract void startChannel();

    public abstract void stopChannel();

    public boolean equal(
            Channel o)
    {
        // Channels with an empty or null name never match, even each other.
        if (o == null || TextUtils.isEmpty(o.mChannelName) || TextUtils.isEmpty(mChannelName))
            return false;

        return mChannelName.equals(o.mChannelName);
    }

    public RtmpClientManager manager;

    public void updateManager(RtmpClientManager manager)
    {
        this.manager = manager;
    }

    public RtmpClientManager2 manager2;

    public void updateManager(RtmpClientManager2 manager2)
    {
        this.manager2 = manager2;
    }

    /**
     * Subclass loops poll this; nothing here resets it.
     */
    public boolean shouldStop = false;
}
