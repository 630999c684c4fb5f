/*
 * Publisher contract implemented by AudioPubChannel: start, stop, push buffers with a timestamp
 * and key flag, update video size, and query connection.
 */
package cn.symetix.aichang.rtmpclient;

public interface PubInterface
{
    public void pushdata(
            byte[] buffer, int len, long time, boolean isKey);

    public void pushdata(
            byte[] buffer, int len);

    public void updateVideoSize(VideoSize outSize, VideoSize cap, int bitrate, int frate);

    public void stop();

    public void start();
    
    public boolean isConnected();
}
