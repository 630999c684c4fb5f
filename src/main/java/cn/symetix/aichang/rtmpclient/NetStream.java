/*
 * Pairs an audio channel and a video channel under a name and sid. Stop calls and manager updates
 * go to whichever channels are set, and channels that are null are skipped. Streams compare by
 * name through equal.
 */
package cn.symetix.aichang.rtmpclient;

import android.text.TextUtils;

import cn.symetix.aichang.utils.ULog;

public class NetStream
{
    public NetStream(
            String name, Channel audioChannel, Channel videoChannel)
    {
        this.name = name;
        this.audioChannel = audioChannel;
        this.videoChannel = videoChannel;
        // The first two constructors always mark the stream as not input. The boolean constructor
        // leaves sid at 0 until setSid is called.
        isInput = false;
    }

    public NetStream(
            String name, Channel audioChannel, Channel videoChannel, int sid)
    {
        this.name = name;
        this.audioChannel = audioChannel;
        this.videoChannel = videoChannel;
        isInput = false;
        this.sid = sid;
    }

    public NetStream(
            String name, Channel audioChannel, Channel videoChannel, boolean isInput)
    {
        this.name = name;
        this.audioChannel = audioChannel;
        this.videoChannel = videoChannel;
        this.isInput = isInput;
    }

    public void setSid(
            int sid)
    {
        this.sid = sid;
    }

    public int getSid()
    {
        return sid;
    }

    public String name;

    Channel audioChannel = null;
    Channel videoChannel = null;

    public boolean isInput = false;

    public int sid = 0;

    public void setChannel(
            boolean isAudio, Channel channel)
    {
        if (isAudio)
            audioChannel = channel;
        else
            videoChannel = channel;
    }

    public void stopChannel()
    {
        ULog.d("luoleixxxxxxxxx", "stopChannel: ");
        // Audio is stopped before video; each one only has its flag set, so neither call waits for
        // a loop to end.
        if (audioChannel != null)
        {
            ULog.d("luoleixxxxxxxxx", "stopChannel: audio");
            audioChannel.stopChannel();
        }
        
        if (videoChannel != null)
        {
            ULog.d("luoleixxxxxxxxx", "stopChannel: video");
            videoChannel.stopChannel();
        }
    }
    
    public void stopAudioChannel()
    {
        if (audioChannel != null)
        {
            ULog.d("luoleixxxxxxxxx", "stopChannel: audio");
            audioChannel.stopChannel();
        }
    }
    
    public void stopVideoChannel()
    {
        if (videoChannel != null)
        {
            ULog.d("luoleixxxxxxxxx", "stopChannel: video");
            videoChannel.stopChannel();
        }
    }

    public boolean equal(
            NetStream o)
    {
        // Streams with an empty or null name never match.
        if (o == null || TextUtils.isEmpty(o.name) || TextUtils.isEmpty(name))
            return false;

        return name.equals(o.name);
    }

    public RtmpClientManager2 manager2;

    /**
     * Also updates both channels, so they use the same manager as the stream.
     */
    public void updateManager(RtmpClientManager2 manager2)
    {
        this.manager2 = manager2;
        if (audioChannel != null)
            audioChannel.updateManager(manager2);
        if (videoChannel != null)
            videoChannel.updateManager(manager2);
    }
}
