/*
 * Publishing side of one stream: pushdata forwards each frame with its timestamp to
 * RtmpClientManager2 under the cid and sid read from mFinger, and updateVideoSize sends new sizes,
 * bitrate and quality to the native input config. Both have no effect once stopChannel has set
 * shouldStop or while no manager2 is linked, and start and startChannel open nothing.
 */
package cn.symetix.aichang.rtmpclient;

import android.text.TextUtils;

public class VideoPubChannel extends Channel implements PubInterface {

    public VideoPubChannel(String name, String[] params) {
        super(name, params);
    }

    @Override
    public void pushdata(byte[] data, int size, long pts, boolean isSpecial) {
        int sid = 0;
        if (!TextUtils.isEmpty(mFinger.get("sid"))) {
            try {
                sid = Integer.parseInt(mFinger.get("sid"));
            } catch (Exception e) {
                sid = 0;
            }

        }

        int cid = 0;
        if (!TextUtils.isEmpty(mFinger.get("cid"))) {
            try {
                cid = Integer.parseInt(mFinger.get("cid"));
            } catch (Exception e) {
                cid = 0;
            }
        }
        if (manager2 != null && !shouldStop) {
            manager2.pushdata(cid, sid, false, data, size, pts, isSpecial);
        }
    }

    @Override
    public void stop() {
        stopChannel();
    }
    @Override
    public void pushdata(byte[] data, int size) {
    }
    
    @Override
    public void start() {
        startChannel();
    }
    @Override
    public void startChannel() {
    }

    /**
     * Only setting shouldStop takes effect, which turns later pushdata and updateVideoSize calls
     * into no-ops; the native stream is stopped through RtmpClientManager2.stopStream.
     */
    @Override
    public void stopChannel() {
        int sid = 0;
        if (!TextUtils.isEmpty(mFinger.get("sid"))) {
            try {
                sid = Integer.parseInt(mFinger.get("sid"));
            } catch (Exception e) {
                sid = 0;
            }

        }

        int cid = 0;
        if (!TextUtils.isEmpty(mFinger.get("cid"))) {
            try {
                cid = Integer.parseInt(mFinger.get("cid"));
            } catch (Exception e) {
                cid = 0;
            }
        }
        shouldStop = true;
    }

    @Override
    public boolean isConnected() {
        if (manager2 != null) {
            int cid = 0;
            if (!TextUtils.isEmpty(mFinger.get("cid"))) {
                try {
                    cid = Integer.parseInt(mFinger.get("cid"));
                } catch (Exception e) {
                    return false;
                }
            }
            return manager2.isConnected(cid);
        }
        return false;
    }
    @Override
    public void updateVideoSize(VideoSize outSize, VideoSize inSize, int bitrate, int quality) {
        // 编码尺寸改变，通知JNI层跟着改变
        int sid = 0;
        if (!TextUtils.isEmpty(mFinger.get("sid"))) {
            try {
                sid = Integer.parseInt(mFinger.get("sid"));
            } catch (Exception e) {
                sid = 0;
            }

        }

        int cid = 0;
        if (!TextUtils.isEmpty(mFinger.get("cid"))) {
            try {
                cid = Integer.parseInt(mFinger.get("cid"));
            } catch (Exception e) {
                cid = 0;
            }
        }
        if (manager2 != null && !shouldStop) {
            manager2.changeInputConfig(cid, sid, false, outSize.width, outSize.height, inSize.width, inSize.height, bitrate, quality);
        }
    }
}
