/*
 * Groups the channels and net streams for one URL. addChannel and addStream skip duplicates, and
 * updateManager passes a manager to each channel or stream; streams pass it on to their audio and
 * video channels. stop stops every stream's channels and empties the stream list. Streams are
 * found and removed by sid.
 */
package cn.symetix.aichang.rtmpclient;

import cn.symetix.aichang.utils.ULog;

import java.util.ArrayList;
import java.util.List;

public class Client
{
    public Client(
            String url, String[] params)
    {
        mUrl = url;
        mParams = params;
    }

    public Client(
            String url, String[] params, int cid)
    {
        mUrl = url;
        mParams = params;
        this.cid = cid;
    }

    public void setCid(
            int cid)
    {
        this.cid = cid;
    }

    public int cid;
    public String mUrl = "";
    public String[] mParams = null;
    List<Channel> mChannels = new ArrayList<Channel>();
    List<NetStream> mStreams = new ArrayList<NetStream>();

    public NetStream findStream(
            int sid)
    {
        for (int i = 0; i < mStreams.size(); i++)
        {
            NetStream stream = mStreams.get(i);
            // Returns the first stream with that sid, or null if there is none.
            if (stream != null && stream.sid == sid)
                return stream;
        }
        return null;
    }

    public void removeStream(
            int sid)
    {
        for (int i = 0; i < mStreams.size(); i++)
        {
            NetStream stream = mStreams.get(i);
            if (stream != null && stream.sid == sid)
            {
                // Only the first match is removed, and the method returns at once, so the index
                // shift after remove does not matter.
                mStreams.remove(i);
                return;
            }
        }
    }

    public void stop()
    {
        for (int i = 0; i < mStreams.size(); i++)
        {
            NetStream stream = mStreams.get(i);
            ULog.d("luoleixxxxxxxxx", "stop stream: " + i);
            if (stream != null)
                stream.stopChannel();
        }

        // Only the stream list is cleared; mChannels is left as it is.
        mStreams.clear();
    }

    public void checkChannels()
    {
        if (mChannels == null)
            mChannels = new ArrayList<Channel>();
    }

    public boolean checkChannels(
            Channel channel)
    {
        checkChannels();
        if (channel == null)
            return false;
        for (int i = 0; i < mChannels.size(); i++)
        {
            // Uses Channel.equal, so a channel whose name matches one already held is rejected.
            if (channel.equal(mChannels.get(i)))
                return false;
        }
        return true;
    }

    public void checkNetStreams()
    {
        if (mStreams == null)
            mStreams = new ArrayList<NetStream>();
    }

    public boolean checkNetStreams(
            NetStream stream)
    {
        checkNetStreams();
        if (stream == null)
            return false;
        for (int i = 0; i < mStreams.size(); i++)
        {
            // NetStream defines equal, not equals, so this is Object.equals. The same object is
            // rejected, but two streams with the same name are both kept.
            if (stream.equals(mStreams.get(i)))
                return false;
        }
        return true;
    }

    public void addChannel(
            Channel channel)
    {
        if (checkChannels(channel))
            mChannels.add(channel);
    }

    public void addStream(
            NetStream stream)
    {
        if (checkNetStreams(stream))
            mStreams.add(stream);
    }

    private RtmpClientManager manager;

    public void updateManager(RtmpClientManager manager)
    {
        checkChannels();
        this.manager = manager;
        for (int index = 0; index < mChannels.size(); ++index)
        {
            // Only channels in mChannels receive this manager type; streams get RtmpClientManager2
            // below.
            mChannels.get(index).updateManager(manager);
        }
    }

    private RtmpClientManager2 manager2;

    public void updateManager(RtmpClientManager2 manager)
    {
        checkNetStreams();
        this.manager2 = manager;
        for (int index = 0; index < mStreams.size(); ++index)
        {
            mStreams.get(index).updateManager(manager);
        }
    }

}
