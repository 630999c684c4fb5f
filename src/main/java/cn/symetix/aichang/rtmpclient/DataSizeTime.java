/*
 * Result of a timed pull: the bytes read and the stream timestamp.
 */
package cn.symetix.aichang.rtmpclient;

public class DataSizeTime
{
    public int size = 0;
    public long time = 0;

    public String toString()
    {
        return "size: " + size + "; time: " + time;
    }
}
