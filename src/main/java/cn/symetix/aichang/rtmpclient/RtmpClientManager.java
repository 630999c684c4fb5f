/*
 * Loads the rtmp_jni native library when the class is first used and keeps a list of clients, each
 * pointed back at this manager as it is added. startManager runs this object on a maximum-priority
 * thread that calls the native init with an empty string and then sleeps in 50 ms steps until
 * mStop is true. A Handler maps each RtmpClientMessage payload to a MessageType by its key before
 * switching on it. Frame data is read through the native getdata and pulldata calls, keyed by an
 * index.
 */
package cn.symetix.aichang.rtmpclient;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RtmpClientManager implements Runnable {
	static {
		System.loadLibrary("rtmp_jni");
	}

	public static enum MessageType {
		OnStreamCreate("stream_create"), NoSurpport("_____no_surpport");

		private String key = "";
		MessageType(String value) {
			key = value;
		}
		public String getKey() {
			return key;
		}
		/**
		 * Compares str with each constant's key ignoring case, so "STREAM_CREATE" gives
		 * OnStreamCreate; null, empty or unmatched text falls back to NoSurpport.
		 */
		public static MessageType getMessageType(String str) {
			if (!TextUtils.isEmpty(str)) {
				MessageType[] values = MessageType.values();
				for (MessageType type : values) {
					if (str.equalsIgnoreCase(type.getKey())) {
						return type;
					}
				}
			}
			return NoSurpport;
		}

	}

	private class RtmpClientMessage {
		public String msg;
		public HashMap<String, String> extendObj;

	}

	List<Client> mClients = new ArrayList<Client>();
	Thread mThread = null;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null && msg.obj instanceof RtmpClientMessage) {
				RtmpClientMessage rtmpMsg = (RtmpClientMessage) msg.obj;
				switch (MessageType.getMessageType(rtmpMsg.msg)) {
				case OnStreamCreate:
					for (int i = 0; i < mClients.size(); i++) {
					}
				}
			}

		}

	};

	public void addClient(Client client) {
		if (client != null) {
			client.updateManager(this);
			mClients.add(client);
		}
	}

	public void initManager() {
		init("");
	}

	/**
	 * Clears mStop so the run loop keeps going; each call creates and starts a new thread.
	 */
	public void startManager() {
		mStop = false;
		mThread = new Thread(this);
		mThread.setPriority(Thread.MAX_PRIORITY);
		mThread.start();
	}

	private boolean mStop = false;
	public void run() {
		Log.d("devlog", "run start");
		init("");
		Log.d("devlog", "init end");
		while (!mStop) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private native void init(String str);

	public native byte[] getdata(int index);

	private native void start(String str);

	public native int pulldata(int index, byte[] data, int size);

	private native void getmessage();

}
