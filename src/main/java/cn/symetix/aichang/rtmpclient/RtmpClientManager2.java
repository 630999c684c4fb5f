/*
 * Process-wide manager, created once by getInstance, that mirrors a Java list of clients and their
 * streams into a native RTMP layer keyed by connection id (cid) and stream id (sid). The static
 * block loads the native library from the application's live-lib path, copying it there first if
 * it is absent, and records success in mLibLoaded; without it, addClient and startManager return
 * at once. initManager runs the native init and registers every listed client and stream, and
 * startManager does that once if needed, then starts a thread that calls startconnect(-1) and
 * idles. Clients added while running are registered and connected immediately, and channels use
 * the public natives to push or pull media data.
 */
package cn.symetix.aichang.rtmpclient;

import cn.symetix.aichang.app.KShareApplication;
import cn.symetix.aichang.sdk.ACException;
import cn.symetix.aichang.utils.FileUtils;
import cn.symetix.aichang.utils.Toaster;
import cn.symetix.aichang.utils.ULog;

import java.util.ArrayList;
import java.util.List;

public class RtmpClientManager2 implements Runnable {
	/**
	 * STREAM_ and C_OUTPUT_ values both span 0 to 3, while C_INPUT_0 and C_INPUT_1 reuse 2 and 3,
	 * so an input index shares its value with the last two output indexes.
	 */
	public final static int STREAM_0 = 0;
	public final static int STREAM_1 = 1;
	public final static int STREAM_2 = 2;
	public final static int STREAM_3 = 3;
	public final static int C_OUTPUT_0 = 0;
	public final static int C_OUTPUT_1 = 1;
	public final static int C_OUTPUT_2 = 2;
	public final static int C_OUTPUT_3 = 3;
	public final static int C_INPUT_0 = 2;
	public final static int C_INPUT_1 = 3;

	// 直播库是否已加载；没有加载时不连接、不启动，房间照常工作，只是没有音视频
	private static boolean mLibLoaded = false;

	// 加载直播库，不存在时先拷贝到目标路径
	static {
		// Both branches load the same path; a return of 0 from copyToIfNotExist is treated as the
		// library now being in place.
		try {
			if (KShareApplication.getInstance().hasLiveLib()) {
				System.load(KShareApplication.getInstance().getLiveLibPath());
				mLibLoaded = true;
			} else if (FileUtils.copyToIfNotExist(KShareApplication.getInstance().getLiveLibPath(),
					KShareApplication.LIVE_LIB_PATH) == 0) {
				System.load(KShareApplication.getInstance().getLiveLibPath());
				mLibLoaded = true;
			} else {
				// Only a long toast is shown here; mLibLoaded stays false, so the manager later
				// refuses clients and never starts.
				Toaster.showLongToast("\u76f4\u64ad\u5e93\u521d\u59cb\u5316\u5931\u8d25\u3002\u8bf7\u91cd\u65b0\u542f\u52a8\u5e94\u7528\u3002");
			}
		} catch (ACException e) {
			e.printStackTrace();
		} catch (UnsatisfiedLinkError e) {
			// 库文件损坏或与本机不符
			e.printStackTrace();
			// Shows the same toast as for a missing library, and mLibLoaded stays false.
			Toaster.showLongToast("\u76f4\u64ad\u5e93\u521d\u59cb\u5316\u5931\u8d25\u3002\u8bf7\u91cd\u65b0\u542f\u52a8\u5e94\u7528\u3002");
		}
	}

	public static enum RTMP_TYPE {
		ONE_STREAM, ONE_CLIENT, TWO_CLIENT, ERROR
	}

	/**
	 * Needs at least two entries in each array and compares only element 0 and element 1. Both
	 * equal ignoring case gives ONE_STREAM; audio {"x","a"} with video {"x","b"} gives ONE_CLIENT,
	 * since element 0 matches exactly and element 1 differs. Anything else gives TWO_CLIENT,
	 * including element 0 differing only in letter case while element 1 differs.
	 */
	public static RTMP_TYPE processURLS(String[] audioUrls, String[] videoUrls) {
		if (audioUrls == null || audioUrls.length < 2) {
			return RTMP_TYPE.ERROR;
		}
		if (videoUrls == null || videoUrls.length < 2) {
			return RTMP_TYPE.ERROR;
		}

		if (audioUrls[0].equalsIgnoreCase(videoUrls[0])
				&& audioUrls[1].equalsIgnoreCase(videoUrls[1])) {
			return RTMP_TYPE.ONE_STREAM;
		}

		if (audioUrls[0].equals(videoUrls[0])
				&& !audioUrls[1].equals(videoUrls[1])) {
			return RTMP_TYPE.ONE_CLIENT;
		}

		return RTMP_TYPE.TWO_CLIENT;

	}

	/**
	 * Created on the first getInstance call and then reused for every later call.
	 */
	private static RtmpClientManager2 mInstanceManager;
	public static RtmpClientManager2 getInstance(){
	    if (mInstanceManager == null) {
	        mInstanceManager = new RtmpClientManager2();
	    }
	    return mInstanceManager;
	}
	
	List<Client> mClients = new ArrayList<Client>();
	Thread mThread = null;

	private boolean mStop = false;
	/**
	 * isInit makes startManager run initManager only once; isRunning, set after the thread starts,
	 * decides whether addClient registers a client with the native layer immediately.
	 */
	private boolean isInit = false;
	private boolean isRunning = false;
	
	/**
	 * Ignores null clients, clients whose cid is already listed, and every client when the library
	 * is not loaded. Before the manager runs, a client is only listed and initManager registers it
	 * later; while running, its connection and streams are registered and the connection is
	 * started at once.
	 */
	public void addClient(Client client) {
		if (!mLibLoaded) {
			return;
		}
		if (client != null && findClient(client.cid) == null){
			client.updateManager(this);
			mClients.add(client);
			if (isRunning) {
				addconnect(client.cid, client.mUrl);
				if (client.mStreams != null) {
					for (int i = 0; i < client.mStreams.size(); i ++) {
						NetStream stream = client.mStreams.get(i);
						addStreamToNative(client.cid, stream);
					}
				}
				startconnect(client.cid);
			}
		}
	}
	
	/**
	 * Picks the native call from the stream's direction: an input stream whose video channel has
	 * its in/out size set goes through addInputStream with sizes, bitrate and quality, an output
	 * stream with an audio channel passes that channel's buffer time, and every other stream is
	 * added with buffer length -1.
	 */
	private void addStreamToNative(int cid, NetStream stream) {
		if (stream != null) {
			if(stream.isInput &&  stream.videoChannel != null && stream.videoChannel.isSetInOutSize()) {
				addInputStream(cid, stream.getSid(), stream.name, stream.videoChannel.width, stream.videoChannel.height, 
						stream.videoChannel.owidth, stream.videoChannel.oheight, stream.videoChannel.bitrate, stream.videoChannel.quality);
			} else if (!stream.isInput && stream.audioChannel != null) {
				// connect_id, stream_id, stream_name, isanliving, buffer_length
				addstream(cid, stream.getSid(), stream.name, stream.isInput, stream.audioChannel.mBufferTime);
			} else {
				addstream(cid, stream.getSid(), stream.name, stream.isInput, -1);
			}
		} else {
			return;
		}
	}

	/**
	 * Drops only the Java entry; stopConnect stops the client and its native connection before
	 * calling this.
	 */
	public void removeClient(Client client) {
		if (client != null && mClients != null) {
			mClients.remove(client);
		}
	}

	public Client findClient(int cid) {
		for (int i = 0; i < mClients.size(); i++) {
			Client client = mClients.get(i);
			if (client != null && client.cid == cid) {
				return client;
			}
		}
		return null;
	}

	/**
	 * Returns null when no client has this cid; otherwise the client's own findStream decides the
	 * result.
	 */
	public NetStream findStream(int cid, int sid) {
    			for (int i = 0; i < mClients.size(); i++) {
    				Client client = mClients.get(i);
    				if (client != null && client.cid == cid) {
    					return client.findStream(sid);
    				}
    			}
    			return null;
	}

	/**
	 * A negative cid stops every client and its native connection and then empties the list;
	 * otherwise only the matching client is stopped, disconnected natively and removed, and an
	 * unknown cid does nothing.
	 */
	public void stopConnect(int cid) {
	    ULog.d("devlogxxxxxxxxx","stop connect cid: " + cid);
		if (cid < 0) { // 断开所有的连接
		    ULog.d("devlogxxxxxxxxx","mClients: " + mClients.size());
		    for (int i = 0; i < mClients.size(); i++) {
                Client client = mClients.get(i);
                if (client != null) {
                    ULog.d("devlogxxxxxxxxx","stop connect client cid: " + client.cid + "; url: " + client.mUrl);
                    client.stop();
                    stopconnect(client.cid);
                }
            }
			mClients.clear();
		} else {
			Client client = findClient(cid);
			ULog.d("devlog stopconnect", "cid: " + cid + "; client: " + client);
			if (client != null) {
				client.stop();
				stopconnect(cid);
				removeClient(client);
			}
		}
	}

	public boolean isConnected(int cid) {
		return isConnected(cid, false);
	}

	/**
	 * Sets isInit before the native init, then registers each listed client's connection and
	 * streams; connections are not started here but by run through startconnect(-1).
	 */
	public void initManager() {
	    isInit = true;
		init();
		for (int i = 0; i < mClients.size(); i ++) {
    			Client client = mClients.get(i);
			if (client != null) {
				ULog.d("devlog","addclient : " + client.cid + "; url: " + client. mUrl);
				addconnect(client.cid, client.mUrl);
				// 从本地Stream增加到JNI层
				if (client.mStreams != null) {
					for (int j = 0; j < client.mStreams.size(); j ++) {
						NetStream stream = client.mStreams.get(j);
						addStreamToNative(client.cid, stream);
					}
				}
			}
		}
	}

	/**
	 * The channel is stopped before the stream is removed from the client and from the native
	 * layer; those two steps run even when the stream is not found, but an unknown cid does
	 * nothing.
	 */
	public void stopStream(int cid, int sid) {
		Client client = findClient(cid);
		if (client != null) {
			NetStream netStream = client.findStream(sid);
			if (netStream != null) {
				netStream.stopChannel();
			}
			client.removeStream(sid);
			stopstream(cid, sid);
		}
	}

	/**
	 * Skips null streams, streams whose sid already exists under this cid, and unknown cids; the
	 * stream is linked to this manager before it is registered natively.
	 */
	public void addStream(int cid, NetStream stream) {
		if (stream != null && findStream(cid, stream.sid) == null) {
			Client client = findClient(cid);
			if (client != null) {
				client.addStream(stream);
				stream.updateManager(this);
				addStreamToNative(cid, stream);
			}
		}
	}
	
	public boolean isRunning() {
	    return isRunning;
	}

	/**
	 * Returns without effect while already running or when the library is not loaded;
	 * initialisation happens on the first start only.
	 */
	public void startManager() {
	    if(isRunning || !mLibLoaded) {
	        return;
	    }
	    if (!isInit) {
	        initManager();
	    }
		mStop = false;
		mThread = new Thread(this);
		mThread.setPriority(Thread.MAX_PRIORITY);
		mThread.start();
		isRunning = true;
	}

	public void run() {
		ULog.d("devlog", "manager start run");
		// Passes -1 as the connection id, the same value class as stopConnect's all-connections
		// case on the Java side, then idles in 50 ms steps until mStop is set.
		startconnect(-1);

		while (!mStop) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private native void stopstream(int cid, int sid);
	private native void init();
	private native String getmessage();
    private native void addstream(int connect_id, int stream_id, String stream_name, boolean isanliving, int buffer_length);
    private native void addInputStream(int connect_id, int stream_id, String stream_name, int owidth, int oheight, int width, int height, int bitrate, int quality);
    public native void setBuffer(int connect_id, int stream_id, boolean isanliving, int buffer_length);
    private native void addconnect(int connect_id, String url);
    private native void startconnect(int connect_id);
    private native void stopconnect(int connect_id);
	public native int pulldata(int connect_id, int stream_id, byte[] tdata, int size, boolean isFirst);
	public native void rungetdata(int connect_id, int stream_id, boolean isanliving);
    /**
     * VideoPlayChannel passes a fresh VideoSize here and reads its width and height after the call
     * to size the frame.
     */
    public native byte[] getdata(int connect_id, int stream_id, boolean isanliving, long pts, VideoSize videoSize);
    public native byte[] yuv444toI420(byte[] src, int width, int height);
    public native byte[] yuv444toNV21(byte[] yuv, int width, int height);
    public native DataSizeTime  pulldatatime(int connect_id, int stream_id, byte[] tdata, int size, boolean isFirst);
    public native boolean isConnected(int connect_id, boolean isAlive);
	public native void pushdata(int connect_id, int stream_id, boolean isanliving, byte[] data, int size, long pts, boolean isSpecial);
	public native void localpushdata(int index, boolean isAudio, byte[] data, int size, long pts, boolean isSpecial);
	public native void changeInputConfig(int connect_id, int stream_id, boolean isanliving, int owidth, int oheight, int width, int height, int bitrate, int quality);
	
	// 测试本地文件推流
	public native void startLocalFile(String name, int audio, int video, int width, int height, boolean isSpecial, int id);
	public native void stopLocalFile();
}
