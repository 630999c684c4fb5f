/*
 * Runs a single TCP client connection through Apache MINA, exchanging UTF-8 text lines that end in
 * a newline. Outgoing messages can be tagged with an increasing finger and remembered in
 * messageList; an incoming line carrying the same finger gets the remembered command, and the
 * entry is removed. Every received message and every connection or I/O error is passed to the one
 * OnSocketRouterListener. The constructor builds the connector, connect blocks until the attempt
 * finishes, sendMessage blocks until the write completes, and disconnect releases everything,
 * after which reConnect builds a new connector.
 */
package cn.symetix.aichang.room;

import android.text.TextUtils;

import cn.symetix.aichang.room.message.ContextError;
import cn.symetix.aichang.room.message.SocketMessage;
import cn.symetix.aichang.utils.ULog;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.session.IoSessionConfig;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.LineDelimiter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class SocketRouter extends IoHandlerAdapter {
	public static final String TAG = "SocketRouter";
	/**
	 * Connect timeout in milliseconds, and the reader idle time given to the session config; idle
	 * events are only logged in sessionIdle.
	 */
	private static short TIME_OUT = 5000;
	private static int Read_TIME_OUT = 5000;

	private long currentMessageId = 0;
	/**
	 * Sent messages waiting for a reply, keyed by finger. The map is synchronized because sends
	 * and MINA callbacks may run on different threads.
	 */
	private Map<String, SocketMessage> messageList = Collections.synchronizedMap(new HashMap<String, SocketMessage>());

	IoConnector connector = null;
	private String mHost = null;
	private int mPort = 0;
	private ConnectFuture mFuture = null;
	private IoSession mSession = null;
	private OnSocketRouterListener mListener = null;

	public SocketRouter(String host, int port) {
		this.mHost = host;
		this.mPort = port;
		initSocketRouter();
	}

	private void initSocketRouter() {
		// Disposes any earlier connector before building a new one, so reConnect does not leave
		// the old one's resources held.
		if (connector != null) {
			connector.dispose();
		}
		connector = null;
		connector = new NioSocketConnector();
		connector.setConnectTimeoutMillis(TIME_OUT);
		IoSessionConfig config = connector.getSessionConfig();
		ULog.d(TAG, "config readeridletime: " + config.getReaderIdleTime());
		config.setReaderIdleTime(Read_TIME_OUT);
		ULog.d(TAG, "config readeridletime: " + config.getReaderIdleTime());
		TextLineCodecFactory factory = new TextLineCodecFactory(
				Charset.forName("UTF-8"), LineDelimiter.UNIX.getValue(),
				LineDelimiter.UNIX.getValue());
		// Sets the codec's maximum line length for decoding and for encoding to 1 * 1024 * 1024 =
		// 1,048,576.
		factory.setDecoderMaxLineLength(1 * 1024 * 1024);
		factory.setEncoderMaxLineLength(1 * 1024 * 1024);
		connector.getFilterChain().addLast("codec",
				new ProtocolCodecFilter(factory));
		// Every session event of this connector is delivered to this router.
		connector.setHandler(this);
		ULog.d(TAG,
				"config readeridletime: "
						+ connector.getSessionConfig().getReaderIdleTime());
	}
	
	public boolean reConnect() {
		initSocketRouter();
		return connect();
	}

	public boolean connect() {
		if (!TextUtils.isEmpty(mHost) && mPort <= 0) {
			return false;
		}
		try {
			mFuture = connector.connect(new InetSocketAddress(mHost, mPort));
			// Blocks the calling thread until the connect completes or times out after TIME_OUT.
			// Any exception while connecting or reading the session falls into the catch, which
			// reports a SocketException to the listener and returns false.
			mFuture.awaitUninterruptibly();
			ULog.d(TAG, "getSession");
			mSession = mFuture.getSession();
			for (Object key : mSession.getAttributeKeys()) {
				ULog.d(TAG, "key: " + key + ": " + mSession.getAttribute(key));
			}
		} catch (Exception e) {
			// 链接异常
			SocketMessage msg = new SocketMessage();
			msg.mError = new SocketMessage.MessageError();
			msg.mError.setError(ContextError.SocketException);
			msg.mError
					.setErrorString("\u7f51\u7edc\u5f02\u5e38");
			if (mListener != null) {
				mListener.OnSocketError(msg);
			}
			return false;
		}
		return true;
	}

	public boolean disconnect() {
		// disconnect
		messageList.clear();
		// The listener is dropped before the session is closed, so a deliberate disconnect raises
		// no SocketClosed callback; pending fingers are discarded as well.
		mListener = null;
		if (mSession != null) {
			mSession.close(true);
			mSession = null;
		}
		if (connector != null) {
			connector.dispose(true);
			connector = null;
		}
		return false;
	}

	public boolean isActive() {
		// Besides answering, this reports an inactive or missing connector to the listener as a
		// SocketException.
		if (connector == null || !connector.isActive()) {
			ULog.d(TAG, "isActive false");
			if (mListener != null) {
				SocketMessage msg = new SocketMessage();
				msg.mError = new SocketMessage.MessageError();
				msg.mError
						.setError(ContextError.SocketException);
				msg.mError.setErrorString("isActive false");
				mListener.OnSocketError(msg);
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * currentMessageId is advanced only here, under this lock, so two concurrent sends never share
	 * a finger. A send on an inactive connector or a closed session returns without writing, after
	 * isActive has notified the listener.
	 */
	public synchronized void sendMessage(SocketMessage msg, boolean addFinger) {
		if (mSession != null) {
			ULog.d(TAG, "mSession = " + mSession + "; mSession.isConnected = "
					+ mSession.isConnected());
		}
		if (!isActive()
				|| mSession == null || !mSession.isConnected())
			return;

		// The finger is registered before the write, so a reply cannot arrive before its entry
		// exists; if the write fails, the entry stays until disconnect.
		processMessage(msg, true, addFinger);

		try {
			ULog.d(TAG, "sendMessage: write");
			WriteFuture future = mSession.write(msg.mCommend.messageEncode());
			// Waits for the write to finish; failures are only logged, not reported to the
			// listener.
			future.await();
			if (future.isWritten()) {
				ULog.d(TAG, "sendMessage: write OK");
			} else {
				ULog.d(TAG,
						"sendMessage: write error ", future.getException());
			}
		} catch (Exception e) {
			e.printStackTrace();
			ULog.d(TAG, "sendMessage: ", e);
		}
	}

	private void processMessage(SocketMessage msg, boolean isOutgoing,
			boolean autoAddFinger) {
		if (isOutgoing) {
			if (autoAddFinger) {
				// The first tagged send gets finger "1", the next "2", and so on; the finger is
				// also added to the command under "tag".
				currentMessageId++;
				msg.mFinger = "" + currentMessageId;
				msg.pushCommend("tag", msg.mFinger);
				messageList.put(msg.mFinger, msg);
			}
		} else {
			ULog.d(TAG, "message.mFinger: " + msg.mFinger);
			// A reply takes the command of the message it answers and removes that entry, so a
			// second reply with the same finger finds nothing and keeps its own command. Untagged
			// sends are never tracked.
			if (!TextUtils.isEmpty(msg.mFinger)
					&& messageList.containsKey(msg.mFinger)) {
				SocketMessage sentMessage = messageList.get(msg.mFinger);
				if (sentMessage != null) {
					msg.mCommend = sentMessage.mCommend;
				}
				ULog.d(TAG, "remove: " + msg.mFinger);
				messageList.remove(msg.mFinger);
			}
		}
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		super.exceptionCaught(session, cause);
		ULog.d(TAG, "exceptionCaught: " + cause.getMessage());
		if (mListener != null) {
			SocketMessage msg = new SocketMessage();
			msg.mError = new SocketMessage.MessageError();
			msg.mError.setError(ContextError.SocketException);
			msg.mError.setErrorString(cause.getMessage());
			mListener.OnSocketError(msg);
		}
	}

	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {
		super.messageReceived(session, message);
		ULog.d(TAG, "messageReceived: " + message);

		long beginTime = System.currentTimeMillis();
		// The codec delivers each line as a String. The receive time is taken before parsing and
		// stored on the message.
		SocketMessage msg = SocketMessage.createMessage((String) message, null);
		msg.mBeginTime = beginTime;
		ULog.d(TAG, "msg.mFinger: " + msg.mFinger);
		if (!TextUtils.isEmpty(msg.mFinger)) {
			processMessage(msg, false, false);
		}

		if (mListener != null) {
			mListener.OnMessageReceived(msg);
		}

	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		super.messageSent(session, message);
		ULog.d(TAG, "messageSent: " + message);
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		super.sessionClosed(session);
		ULog.d(TAG, "sessionClosed");
		// Reports the closure as SocketClosed, without an error string.
		if (mListener != null) {
			SocketMessage msg = new SocketMessage();
			msg.mError = new SocketMessage.MessageError();
			msg.mError.setError(ContextError.SocketClosed);
			mListener.OnSocketError(msg);
		}
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception {
		super.sessionCreated(session);
		ULog.d(
				TAG,
				"sessionCreated: " + session.getServiceAddress().toString()
						+ "; " + session.getLocalAddress().toString());
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status)
			throws Exception {
		super.sessionIdle(session, status);
		ULog.d(TAG, "sessionIdle: " + status);
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		super.sessionOpened(session);
		ULog.d(TAG, "sessionOpened");
	}

	public OnSocketRouterListener getListener() {
		return mListener;
	}

	public void setListener(OnSocketRouterListener listener) {
		this.mListener = listener;
	}

	public interface OnSocketRouterListener {
		public void OnMessageReceived(SocketMessage msg);

		public void OnSocketError(SocketMessage msg);
	}

}
