/*
 * Render target that reports its size for aspect fitting and draws raw frames.
 */
package cn.symetix.aichang.rtmpclient;

public interface VideoPlayerInterface {
    public int getwidth();

    public int getheight();

    public void drawFrame(int nsize_width, int nsize_height, byte[] data);
}
