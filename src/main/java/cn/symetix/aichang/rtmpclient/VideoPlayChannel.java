/*
 * Runs its own maximum-priority thread that pulls video frames for one stream and hands them to an
 * attached VideoPlayerInterface. Stream and connection ids come from the mFinger map, and each
 * pass asks the manager for a frame, using the linked audio channel's play time as the timestamp
 * when one is set. The listener hears OnLoading before polling and after a run of empty polls,
 * OnPlaying when frames arrive, and OnFinish once stopChannel ends the loop. Frames are paced to
 * about 30 ms each, and empty polls back off for 5 ms.
 */
package cn.symetix.aichang.rtmpclient;

import android.text.TextUtils;

import cn.symetix.aichang.utils.ULog;

public class VideoPlayChannel extends Channel implements Runnable {
    private VideoPlayerInterface mPlayView = null; // 渲染类接口，只做渲染功能
    Thread mThread;
    boolean isRunning = false;

    public OnSubscriberListener mListener = null;
    private AudioChannel mAudio = null;
    private int mViewHeight = 0;
    private int mViewWidth = 0;
    private int mHeight = 0;
    private int mWidth = 0;

    /**
     * Cached result of updateNewHeight; 0 means nothing is cached, and it is reused only while the
     * view size and frame size saved in the four fields above stay the same.
     */
    private int mUpdateHeight = 0; // 保存最新的高

    public VideoPlayChannel(String name, String[] params) {
        super(name, params);
    }

    public VideoPlayChannel(String name, String[] params, int stream_id, int connect_id, VideoPlayerInterface playView) {
        super(name, params);
        this.setSid(stream_id);
        this.setCid(connect_id);
        attachPlayView(playView);
    }

    public void setListener(OnSubscriberListener listener) {
        this.mListener = listener;
    }

    /**
     * Only sets the view while none is attached, so the view given to the constructor wins over
     * later calls.
     */
    public void attachPlayView(VideoPlayerInterface playView) {
        if (mPlayView == null) {
            mPlayView = playView;
        }
    }

    public void setAudioChannel(AudioChannel audio) {
        this.mAudio = audio;
    }

    // 处理宽高比不对的情况
    private byte[] processYuvData(int width, int height, int nwidth, int nheight, byte[] data) {
        if (nwidth == width && nheight == height) {
            return data;
        }
        int uvOffset = width * height;
        int nsize = ((nwidth > width ? width : nwidth) * (nheight > height ? height : nheight));

        byte[] yuvu = new byte[(int) (nsize * 1.5)];
        System.arraycopy(data, 0, yuvu, 0, nsize);
        System.arraycopy(data, uvOffset, yuvu, nsize, (int) (0.5 * nsize));

        return yuvu;
    }

    /**
     * Returns the height that gives a frame of width nwidth the view's aspect ratio, or nheight
     * unchanged with no view. For a 1280x720 view (ratio 0.5625) and a 640x480 frame (ratio 0.75)
     * it returns 360.
     */
    private int updateNewHeight(int nwidth, int nheight) {
        if (mPlayView != null) {
            int viewwidth = mPlayView.getwidth();
            int viewheight = mPlayView.getheight();
            // 根据参数变化计算最新大小
            if (mUpdateHeight != 0 && mViewHeight == viewheight
                    && mViewWidth == viewwidth && mHeight == nheight
                    && mWidth == nwidth) // 整体没变，就不需要更新
                return mUpdateHeight;
            mViewHeight = viewheight;
            mViewWidth = viewwidth;
            mHeight = nheight;
            mWidth = nwidth;
            // 流程更新
            float viewRatio = (float) viewheight / viewwidth;
            float frameRatio = (float) nheight / nwidth;
            // Ratios are compared as exact floats, and a view with a zero side keeps the frame's
            // height.
            if (viewwidth > 0 && viewheight > 0 && viewRatio != frameRatio) { // 边界处理和参数变化处理
                float newHeight  = nwidth * viewRatio;
                nheight = (int)newHeight;
            }

            mUpdateHeight = nheight;

            return mUpdateHeight;
        }
        return nheight;
    }

    /**
     * The fitted height is capped at the frame height before logging; the view receives the data
     * with the frame's reported width and height, and nothing is drawn while no view is attached.
     */
    private void drawFrame(int nsize_width, int nsize_height, byte[] data) { // 直接推送到渲染层

        if (mPlayView != null) {
            int nheight = updateNewHeight(nsize_width, nsize_height);
            if (nheight > nsize_height) {
                nheight = nsize_height;
            }

            processYuvData(nsize_width, nsize_height, nsize_width,  nheight, data);
            ULog.d("devlog drawFrame: " , "nsize: " + nsize_width + " x " + nheight + "; width: " + nsize_width + "; height: " + nsize_height);
            mPlayView.drawFrame(nsize_width, nsize_height, data);
        }
    }

    /**
     * Missing or non-numeric sid or cid values in mFinger fall back to 0.
     */
    public void run() {
        isRunning = true;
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

        int missCount = -1;
        byte[] data;
        AudioChannel.Status status = AudioChannel.Status.NORMAL;
        if (mListener != null && status != AudioChannel.Status.Load) {
            mListener.OnLoading();
        }
        status = AudioChannel.Status.Load;
        try {
            // Waits 500 ms before the first poll.
            Thread.sleep(500);
        } catch (Exception ex) {
        }
        long startTime;
        int nsize_width = 0;
        int nsize_height = 0;
        int index = 0;
        while (!shouldStop) {
            startTime = System.currentTimeMillis();

            data = null;
            if (index == 0) {
                ULog.d("devlog", "video channel run data null " + shouldStop + "; cid = " + cid + "; sid: " + sid);
            }
            if(manager != null) {
                data = manager.getdata(sid);
            }
            VideoSize frameSize = new VideoSize();

            // When manager2 is linked its frame replaces any frame from manager; frameSize is new
            // on each pass.
            if(manager2 != null) {
                long pts = 0;
                if (mAudio != null) {
                    pts = mAudio.getPlayTime();
                }
                data = manager2.getdata(cid, sid, false, pts, frameSize);
            }

            if (index == 0) {
                if (data == null) {
                    ULog.d("devlog", "video channel run data null");
                }
                else {
                    ULog.d("devlog", "video channel run datasize: " + data.length);
                }
            }

            // index runs 0 to 121 and then wraps, so the index == 0 logs appear once every 122
            // passes.
            if (index++ > 120) {
                index = 0;
            }

            if (null != data && data.length > 0) {
              
                nsize_width = 0;
                nsize_height = 0;

                if (mListener != null && status != AudioChannel.Status.PLAY) {
                    mListener.OnPlaying();
                }

                status = AudioChannel.Status.PLAY;

                if (index == 0) ULog.d("devlog", "video channel run datasize: " + data.length + "; " + frameSize.getWidth() + " x " + frameSize.getHeight() + "; cid: " + cid + "; sid: " + sid);
                // Falls back to 320x240 when no frame size is reported.
                if(frameSize.getWidth() > 0 && frameSize.getHeight() > 0){
                    nsize_width = frameSize.getWidth();
                    nsize_height = frameSize.getHeight();
                } else {
                    nsize_width = 320;
                    nsize_height = 240;
                }
                
                drawFrame(nsize_width, nsize_height,  data);

                data = null;
                long elapsed = System.currentTimeMillis() - startTime;
                // Aims for 30 ms per frame: if drawing took 12 ms the thread sleeps 18 ms, and
                // past 30 ms it does not sleep.
                if (30 * 1 - elapsed > 0) {
                    try {
                        Thread.sleep(30 * 1 - elapsed);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                missCount = 0;
            } else {
                // missCount resets to 0 on each frame, so six empty polls in a row after a frame
                // push the status back to Load.
                missCount++;
                if (missCount > 5 || missCount == -1) {
                    if (mListener != null && status != AudioChannel.Status.Load) {
                        mListener.OnLoading();
                    }
                    status = AudioChannel.Status.Load;

                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        if (mListener != null) {
            mListener.OnFinish();
        }
        isRunning = false;
    }

    public void beginShow() {
    }

    @Override
    public void stopChannel() {
        ULog.d("devlog", "stop channel: " + shouldStop);

        // The loop sees the flag on its next check, so OnFinish arrives later on the channel
        // thread.
        shouldStop = true;
    }

    @Override
    public void startChannel() {
        // Each call creates and starts a new thread.
        mThread = new Thread(this);
        mThread.setPriority(Thread.MAX_PRIORITY);
        mThread.start();
    }
}
