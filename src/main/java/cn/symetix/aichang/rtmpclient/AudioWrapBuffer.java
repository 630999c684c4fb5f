/*
 * Java handle to a byte buffer that lives in native code. The constructor allocates it through
 * init, and every read, write, mark and size query runs natively; finalize frees it with dealloc.
 * capacity only records the size passed in.
 */
package cn.symetix.aichang.rtmpclient;

public class AudioWrapBuffer
{
    public AudioWrapBuffer(int size)
    {
        init(size);
        capacity = size;
    }

    private native void init(int size);

    public native int read(byte[] buffer, int size);

    public native int read(byte[] buffer, int offset, int size);

    public native int readFromMark(byte[] buffer, int size);

    public native int write(byte[] buffer, int size);

    public native int contentSize();

    public native int position();

    public native boolean mark(int position);

    public native void clear();

    private native void dealloc();

    protected void finalize() throws Throwable
    {
        dealloc();
        super.finalize();
    }

    public int getCapacity()
    {
        return capacity;
    }

    int capacity;
}
