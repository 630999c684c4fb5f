package cn.symetix.aichang.rtmpclient;

/**
 * 视频帧的宽高。RtmpClientManager2.getdata 在 JNI 层按字段名 width/height 填写。
 */
public class VideoSize {
    public int width = 0;
    public int height = 0;

    public VideoSize() {
    }

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + " x " + height;
    }
}
