/*
 * Runs one live room screen from start to finish. The room comes from the launch intent, or a
 * default id is used. Its info is requested, then the live server config, and then a background
 * task opens a SocketRouter and sends login and join. Router callbacks post each SocketMessage to
 * mHandler, so all processing runs on the main thread. There checkMessage filters each message,
 * and mMessageProcessMap picks a LiveMessageProcess by key; that object updates the static room
 * and mic state, the pager's chat adapters and the playback objects. The static fields mRoom,
 * mConfig, mMicUser and the controllers are shared with the static query helpers, and they are
 * cleared when the current instance is destroyed.
 */
package cn.symetix.aichang.room;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.symetix.aichang.res.AppResources;
import cn.symetix.aichang.app.DownloadService;
import cn.symetix.aichang.app.KShareApplication;
import cn.symetix.aichang.app.Session;
import cn.symetix.aichang.entry.ArrayListAdapter;
import cn.symetix.aichang.room.gift.GiftUtils;
import cn.symetix.aichang.room.message.ClubMessage;
import cn.symetix.aichang.room.message.ContextError;
import cn.symetix.aichang.room.message.GiftMessage;
import cn.symetix.aichang.room.message.LiveMessage;
import cn.symetix.aichang.room.message.MessageKey;
import cn.symetix.aichang.room.message.MicMessage;
import cn.symetix.aichang.room.message.Rtmp;
import cn.symetix.aichang.room.message.SimpleMessage;
import cn.symetix.aichang.room.message.SocketMessage;
import cn.symetix.aichang.room.message.User;
import cn.symetix.aichang.sdk.ACException;
import cn.symetix.aichang.ui.BaseFragmentActivity;
import cn.symetix.aichang.ui.DownloadFragment;
import cn.symetix.aichang.utils.KShareUtil;
import cn.symetix.aichang.utils.PreferencesUtils;
import cn.symetix.aichang.utils.SharedPreferencesUtil;
import cn.symetix.aichang.utils.Toaster;
import cn.symetix.aichang.utils.UIUtil;
import cn.symetix.aichang.utils.ULog;

import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftListRequest;
import com.garretra.kshare.requestobjs.LiveServerRequest;
import com.garretra.kshare.requestobjs.ShareInfo;
import com.garretra.kshare.requestobjs.RoomInfo;
import com.garretra.kshare.requestobjs.ToastErrorListener;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Listens to the socket router and to the dialog buttons. Static fields hold the current room,
 * config and mic user so that static helpers can answer without a reference to the activity.
 * mInstance points at the newest live instance.
 */
@SuppressLint({ "CutPasteId", "InflateParams" })
public class SimpleLiveRoomActivity extends BaseFragmentActivity implements SocketRouter.OnSocketRouterListener, ISimpleDialogListener {
	// Handler "what" codes for the download overlay. They share mHandler with MESSAGE (1), ERROR
	// (2) and Event (4), so every code must stay distinct.
	public static final int DONWLOAD_START = 3000;
	public static final int DOWNLOAD_PROCESS = 3001;
	public static final int DOWNLOAD_COMP = 3002;
	// Intent extra that carries an initial download percentage. A missing extra reads as -1, and
	// then onCreate posts no progress message.
	public static final String PROGRESS = "progress";

	public static final String UPDATE_CURRENT_USER = "com.symetix.sdk.updateuser";

	// Created with the room id once the live library is present. Its parsed response decides
	// whether to connect; an errorCode of -1000 is treated as success throughout this class.
	public static LiveServerRequest mConfig;

	// Current room, replaced by showRoomInfo whenever the server sends a fresh RoomInfo. The
	// static helpers read it and return false while it is null.
	public static RoomInfo mRoom;

	// FinishRoomReceiver only finishes the activity when this is true. It is set in onResume, so
	// an instance that never resumed ignores the finish broadcast.
	protected boolean isRunningBg = false;

	// Percentage read from the PROGRESS extra; -1 means none was supplied.
	private int mProgress = -1;

	// Non-null while registered. registerDownloadReceiver unregisters an existing one first, so
	// the same receiver is never registered twice.
	private DownloadReceiver mDownloadReceiver = null;

	private FinishRoomReceiver mFinishRoomReceiver = null;
	public static final String FINISH_ROOM_ACTION = "com.symetix.sdk.finishroom";

	// Keeps the screen bright while the room is in the foreground. It is acquired in onResume and
	// released and nulled in onPause.
	private PowerManager.WakeLock mWakeLock;

	boolean isRoomPause = false;

	// Replaced with the current session account on every onResume.
	private com.garretra.kshare.requestobjs.Account mUser = null;

	private FrameLayout mHeadVideoView = null;

	private FrameLayout mRightVideoView = null;

	private ViewGroup mLiveControlLayout = null;
	private ViewGroup mLiveGiftLayout = null;

	// User on the primary mic seat. showRoomInfo and the Media and ChangeMic handlers set it;
	// canDoConnectMic and the gift handler compare it with other uids.
	public static User mMicUser;

	public static int mClubUserApply;

	// One adapter per pager page, filled in page order by initMessageAdapters. The handlers write
	// to index 0 for room chat and events, 1 for the private TalkTo panel and 2 for the gift list.
	private List<ArrayListAdapter<LiveMessage>> liveMessageAdapters = new ArrayList<ArrayListAdapter<LiveMessage>>();

	private Rtmp mPubRtmp = null;
	// Stream URLs for the primary seat. They come from the first entry of the join ACK or of a
	// ChangeMic message, and openMediaPlayer reads them when the Media message arrives.
	private Rtmp.RtmpUrls mAudRtmpUrl = null;

	// the right user
	private Rtmp mRightPubRtmp = null;
	// Stream URLs for the secondary seat. They come from the second entry of the join ACK or from
	// a MultiChangeMic message, and are nulled when a MultiMedia message is not an Accept.
	private Rtmp.RtmpUrls mRightAudRtmpUrl = null;
	// User on the secondary seat. It is set by MultiChangeMic and used when MultiMedia opens that
	// seat.
	private User mMicRightUser = null;

	// Unread counts shown as badges on tabs 1 and 3. Handlers increment them only while another
	// page is visible, and selecting a page resets them.
	private int mMidNum = 0;
	private int mRightNum = 0;

	// The center view plays animations when sigVersion is "1" or the gift is HanHua; otherwise the
	// side view in the gift layout plays them.
	private LiveGiftView mGiftView = null;
	private LiveCenterGiftView mCenterGiftView = null;

	// Request codes passed to the dialog builders. onPositiveButtonClicked and
	// onNegativeButtonClicked switch on them to tell the dialogs apart.
	protected static final int DIALOG_EXIT_CODE = 101;
	protected static final int DIALOG_MUTED_CODE = 102;
	protected static final int DIALOG_NET_ERROR_CODE = 103;

	// Non-null while the dialog exists. showNetError does nothing while either one is set.
	// netErrorDialog is cleared on the retry button; mutedDialog is never cleared in this class,
	// so the muted notice appears at most once per instance.
	MyDialogFragment netErrorDialog = null;
	MyDialogFragment mutedDialog = null;

	// Number of password prompts shown so far. Each prompt after the first also toasts, because
	// reaching it means the previous password was rejected.
	private int passwordShowNum = 0;

	// Replaced with the room's hanhua items on each successful room-info response, then registered
	// with GiftUtils.
	public List<Gift> mHanHua = new ArrayList<Gift>();

	private static RoomInfo mHanHuaRoomInfo;

	// Returns false while no controller exists, that is, before initUI or after the current
	// instance is destroyed.
	public static boolean isVideoOpen() {
		boolean isOpen = false;
		if (mController != null) {
			isOpen = mController.isVideoOpen();
		}
		return isOpen;
	}

	// True only in a Show-class room whose primary mic is held by the current account. For
	// example, if mMicUser.mUid is "123" and the current userId is "123", the result is true; any
	// other room class, or no mic user, gives false.
	public static boolean canDoConnectMic() {
		if (mRoom == null) {
			return false;
		}

		if (mMicUser == null) {
			return false;
		}

		if (mRoom.roomClass == RoomInfo.RoomClass.Show) {
			if (mMicUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().userId)) {
				return true;
			}
		}

		return false;
	}

	// Owner status wins outright. A non-owner with send=true gets false, and a non-owner with
	// send=false falls back to the room's admin list. For example, for an admin uid, the result is
	// false when send is true and true when send is false.
	public static boolean isAdminUser(String uid, boolean send) {
		boolean isAdmin = isAdminUser(uid);
		if (isAdmin || send) {
			return isAdmin;
		}
		if (mRoom != null) {
			return mRoom.isAdmin(uid);
		}
		return false;
	}

	// Delegates to the room's VIP list; false while no room is loaded.
	public static boolean isVipUser(String uid) {
		if (mRoom != null) {
			return mRoom.isVip(uid);
		}
		return false;
	}

	// Uses the same room admin check as the two-argument isAdminUser fallback; false without a
	// room.
	public static boolean isViceUser(String uid) {
		if (mRoom != null) {
			return mRoom.isAdmin(uid);
		}
		return false;
	}

	// Owner match only, ignoring case. A null room, null uid, null owner or empty owner uid all
	// give false.
	public static boolean isAdminUser(String uid) {
		if (mRoom == null || uid == null || mRoom.owner == null) return false;
		if (!TextUtils.isEmpty(mRoom.owner.mUid) && mRoom.owner.mUid.equalsIgnoreCase(uid)) {
			return true;
		}

		return false;
	}

	// Set in onCreate. onDestroy clears it, and the static controllers, only if it still points at
	// the instance being destroyed, so a newer room's references survive an older room's teardown.
	public static SimpleLiveRoomActivity mInstance;
	private RadioGroup groupHead;
	private SessionFragmentAdapter mAdapter;
	private ViewPager mPager;
	public String mMedia;

	// Created in initUI and nulled in onDestroy. Several handlers dereference it without a null
	// check, so they assume the activity is alive.
	private static LiveObjectController mLiveObjectController;

	private static LiveController mController;

	public static final String ROOM = "room";

	// Broadcasts FINISH_ROOM_ACTION before starting the new activity, so any earlier room instance
	// that has resumed finishes. The room extra is optional; without it initRoom falls back to a
	// default room id.
	public static void launch(Context context, RoomInfo room, int progress) {
		context.sendBroadcast(new Intent(FINISH_ROOM_ACTION));
		Intent intent = new Intent(context, SimpleLiveRoomActivity.class);
		if (room != null) {
			intent.putExtra(ROOM, room);
		}
		intent.putExtra(PROGRESS, progress);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Application data is initialised before super.onCreate so that fragments restored there
		// can use it. ACException is only logged and startup continues.
		try {
			if (!KShareApplication.getInstance().isInitData) {
				KShareApplication.getInstance().initData(false);
			}
		} catch (ACException e) {
			e.printStackTrace();
		}
		super.onCreate(savedInstanceState);
		mInstance = this;
		setContentView(AppResources.Layouts.activity_room_sample);
		
		// initRoom runs first because it sets mRoom, which initData passes to the pager adapter
		// and the gift request. initUI must also run before initData, which needs mPager and
		// mCenterGiftView.
		mProgress = this.getIntent().getIntExtra(PROGRESS, -1);
		initRoom();
		initUI();
		initData();

		registerDownloadReceiver(this);
		
		registerPhoneStatReceiver();

		registerFinishRoomReceiver();

		DownloadService.mFrom = "zhibo";
		// A launch with a download already in progress shows the overlay at once with that
		// percentage, through the same handler path the receiver uses.
		if (mProgress >= 0) {
			Message msg = new Message();
			msg.what = DOWNLOAD_PROCESS;
			msg.arg1 = mProgress;
			mHandler.sendMessage(msg);
		}
	}

	// Maps the three download broadcast actions onto the handler codes, so the overlay is only
	// touched on the main thread.
	private void registerDownloadReceiver(Context context) {
		if (mDownloadReceiver != null) {
			unregisterDownloadReceiver(context);
		}
		mDownloadReceiver = new DownloadReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.symetix.aichang.startdownload");
		filter.addAction("cn.symetix.aichang.downloadprogress");
		filter.addAction("cn.symetix.aichang.downloadcomplite");
		context.registerReceiver(mDownloadReceiver, filter);
	}

	public void unregisterDownloadReceiver(Context context) {
		if (mDownloadReceiver != null) {
			context.unregisterReceiver(mDownloadReceiver);
			mDownloadReceiver = null;
		}
	}

	// Registers at most once per instance; failures to register are swallowed.
	private void registerFinishRoomReceiver() {
		if (mFinishRoomReceiver == null) {
			mFinishRoomReceiver = new FinishRoomReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(FINISH_ROOM_ACTION);
			try {
				registerReceiver(mFinishRoomReceiver, filter);
			} catch (Exception e) {
			}
		}
	}

	private void unregisterFinishRoomReceiver() {
		try {
			if (mFinishRoomReceiver != null) {
				unregisterReceiver(mFinishRoomReceiver);
			}
			mFinishRoomReceiver = null;
		} catch (Exception e) {
		}
	}
	
	public PhoneStatReceiver mPhoneStatReceiver;
	
	// Listens for phone state at the highest priority; PhoneStatReceiver finishes the room when a
	// call rings.
	public void registerPhoneStatReceiver() {
		mPhoneStatReceiver = new PhoneStatReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PHONE_STATE");
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(mPhoneStatReceiver, filter);
	}

	public void unregisterPhoneStatReceiver() {
		if (mPhoneStatReceiver != null) {
			unregisterReceiver(mPhoneStatReceiver);
			mPhoneStatReceiver = null;
		}
	}

	// Tears down in a set order. downMic runs while the controllers still exist. mDestroyed is set
	// under the same lock connectRoom uses, so a connect still in flight drops its router. Queued
	// handler messages are removed so no socket message reaches the torn-down screen.
	@Override
	public void onDestroy() {
		ULog.d(TAG, "onDestroy");
		super.onDestroy();
		downMic();
		mLiveObjectController.removeAll();
		// Pairs with the locked sections in connectRoom, which run on the AsyncTask thread.
		synchronized (this) {
			mDestroyed = true;
			if (mRouter != null) {
				mRouter.disconnect();
				mRouter = null;
			}
		}
		mHandler.removeCallbacksAndMessages(null);
		if (mInstance == this) {
			mInstance = null;
			mController = null;
			mLiveObjectController = null;
		}
		unregisterDownloadReceiver(this);
		unregisterPhoneStatReceiver();
		unregisterFinishRoomReceiver();
		try {
			KShareApplication.getInstance().onDestroy();
		} catch (ACException e) {
			e.printStackTrace();
		}
	}
	
	// Last user passed to processRecorderUser. Once this is the current account it is no longer
	// replaced.
	private User mRecorderUser = null;

	// Written from the connect task's thread and read on the main thread, hence volatile. Readers
	// copy it into a local before the null check so it cannot change between check and use.
	private volatile SocketRouter mRouter = null;

	// Guarded by this. Once true, connectRoom disconnects any router it has just created instead
	// of keeping it.
	private boolean mDestroyed = false;

	// Maps each message key to its handler. choseMessageProcess ignores keys that are not here.
	// The anonymous HashMap subclass is serializable, which is why it declares a serialVersionUID.
	private HashMap<MessageKey, LiveMessageProcess> mMessageProcessMap = new HashMap<MessageKey, LiveMessageProcess>() {
		private static final long serialVersionUID = 1L;
		{
			put(MessageKey.Message_AdjustMic, new AdjustMicMessage());
			put(MessageKey.Message_CancelMic, new CancelMicMessage());
			put(MessageKey.Message_ChangeBanzou, new ChangeBanzouMessage());
			put(MessageKey.Message_ChangeMic, new ChangeMicMessage());
			put(MessageKey.Message_CloseMic, new CloseMicMessage());
			put(MessageKey.Message_Family, new FamilyMessage());
			put(MessageKey.Message_FAMILY_DISSOLVE, new FamilyDisMessage());
			put(MessageKey.Message_Gift, new GiftMessageProcess());
			put(MessageKey.Message_Join, new JoinMessage());
			put(MessageKey.Message_KickUser, new KickUserMessage());
			put(MessageKey.Message_Leave, new LeaveMessage());
			put(MessageKey.Message_Media, new MediaMessage());
			put(MessageKey.Message_MuteRoom, new MuteRoomMessage());
			put(MessageKey.Message_OpenMic, new OpenMicMessage());
			put(MessageKey.Message_ReqMic, new ReqMicMessage());
			put(MessageKey.Message_RoomMod, new RoomModMessage());
			put(MessageKey.Message_RoomUpdate, new RoomUpdateMessage());
			put(MessageKey.Message_STalk, new STalkMessage());
			put(MessageKey.Message_Talk, new TalkMessage());
			put(MessageKey.Message_Toast, new ToastMessage());
			put(MessageKey.Message_ServerSys, new ServerSysMessage());
			put(MessageKey.Message_MultiReqMic, new MultiReqMicMessage());
			put(MessageKey.Message_MultiInviteMic, new MultiInviteMicMessage());
			put(MessageKey.Message_MultiChangeMic, new MultiChangeMicMessage());
			put(MessageKey.Message_MultiCloseMic, new MultiColseMicMessage());
			put(MessageKey.Message_MultiConfirmMic, new MultiConfirmMicMessage());
			put(MessageKey.Message_MultiMedia, new MultiMediaMessage());
			put(MessageKey.Message_MultiCancelMic, new MultiCancelMicMessage());
			put(MessageKey.Message_GlobalGift, new GlobalGiftMessageProcess());
		}
	};

	// Stamps the arrival time, then posts to mHandler, created on the main thread, so that all
	// processing happens there. A message with a nonzero error code goes down the ERROR path
	// instead of MESSAGE.
	@Override
	public void OnMessageReceived(SocketMessage socket) {
		if (socket != null) {
			socket.mBeginTime = System.currentTimeMillis();
			if (socket.mError != null && socket.mError.getError() != 0) {
				// socket error
				Message.obtain(mHandler, ERROR, socket).sendToTarget();
			} else {
				Message.obtain(mHandler, MESSAGE, socket).sendToTarget();
			}
		}
	}

	@Override
	public void OnSocketError(SocketMessage socket) {
		if (socket != null) {
			Message.obtain(mHandler, ERROR, socket).sendToTarget();
		}
	}

	// Only the Event code is forwarded, and only with a non-null object; any other code is dropped
	// after logging.
	public void SendMessageToHandle(int message, Object obj) {
		ULog.d("SocketRouter", "sendmessage to handle what: " + message + "; obj: " + obj);
		if (obj != null && message == Event) {
			Message.obtain(mHandler, message, obj).sendToTarget();
		}
	}

	// Reacts to the live server config. On -1000 it starts ConnectRoomTask. User or room muted
	// errors open the muted dialog, which finishes the room on OK, and any other error is toasted
	// with no connection attempt.
	private ToastErrorListener mLiveConfigListener = new ToastErrorListener() {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			mConfig.parseResult(response);
			if (mConfig.errorCode == -1000) {
				new ConnectRoomTask().execute();
			} else {
				// do not try to connect
				int error = mConfig.getErrorCode();
				switch (error) {
				case ContextError.User_MUTED:
				case ContextError.Room_MUTED:
					showRoomMuted(ContextError.getErrorString(mConfig.getErrorCode()));
					break;
				default:
					KShareUtil.showToastJsonStatus(SimpleLiveRoomActivity.this, mConfig);
					break;
				}
			}
		}
	};

	// Runs connectRoom on a background thread using the address and port from the parsed config.
	// It does nothing if mConfig is null.
	private class ConnectRoomTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			if (mConfig != null) {
				connectRoom(mConfig.addr, mConfig.port);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	// True between onSaveInstanceState and the next onResume. The live-library download callback
	// checks it before dismissing its dialog.
	boolean isCallOnSave = false;

	// Single entry point for socket messages, socket errors, view events and download progress.
	// Switching on msg.what keeps all UI work on the main thread.
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE:
				if (msg.obj instanceof SocketMessage) {
					SocketMessage socket = (SocketMessage) msg.obj;
					processSocketMessage(socket);
				}
				break;
			case ERROR:
				if (msg.obj instanceof SocketMessage) {
					SocketMessage socket = (SocketMessage) msg.obj;
					if (socket.mError != null) {
						processErrorSocketMessage(socket);
					}
				}
				break;
			case Event:
				if (msg.obj != null && msg.obj instanceof EventMessage) {
					EventMessage message = (EventMessage) msg.obj;
					processEventMessage(message);
				}
				break;
			case DONWLOAD_START:
				createDownloadProcessDialog();
				break;
			case DOWNLOAD_PROCESS:
				updateDownloadProcess(msg.arg1);
				break;
			case DOWNLOAD_COMP:
				closeDownloadProcess();
				break;
			default:
				break;
			}
		}
	};

	// Handler codes for socket traffic. Event is public because other classes post view events
	// through SendMessageToHandle.
	private static final int MESSAGE = 1;
	private static final int ERROR = 2;
	public static final int Event = 4;

	private void setRoomPause() {
		if (mLiveObjectController == null) return;
	}

	private void setRoomStart() {
		if (mLiveObjectController == null) return;

		if (isRoomPause) {
			if (mConfig != null) {
				mConfig.requestLiveServer();
			}
		}
	}

	// Releases the wake lock taken in onResume and pops a visible download overlay.
	@Override
	public void onPause() {
		super.onPause();
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}

		setRoomPause();
		if (mDownloadFragment != null && mDownloadFragment.isVisible()) {
			KShareUtil.pop(mDownloadFragment);
		}
	}

	// Acquires the wake lock only when none is held, so repeated resumes do not stack locks. An
	// anonymous session is refreshed before the account is read.
	@Override
	public void onResume() {
		super.onResume();
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
			mWakeLock.acquire();
		}
		if (Session.getCurrentAccount().isAnonymous()) {
			Session.getSharedSession().updateAccount();
		}
		com.garretra.kshare.requestobjs.Account account = Session.getCurrentAccount();
		if (mUser == null) {
			mUser = account;
		}
		mUser = account;

		ULog.d(TAG, "onResume");
		isRunningBg = true;
		isCallOnSave = false;
	}

	// Clears player info and removes every live object before finishing, so playback stops even
	// before onDestroy runs.
	@Override
	public void finish() {
		if (mController != null) {
			showPlayerInfo(null, false);
		}
		closeMediaPlayer(-1);
		super.finish();
	}

	// Exit and muted dialogs close the room. The network-error retry restarts the chain at
	// requestLiveServer, whose listener reconnects. Clearing netErrorDialog lets a later error
	// show the dialog again.
	@Override
	public void onPositiveButtonClicked(int fragmentId) {
		switch (fragmentId) {
		case DIALOG_EXIT_CODE:
			finish();
			break;
		case DIALOG_MUTED_CODE:
			finish();
			break;
		case DIALOG_NET_ERROR_CODE:
			if (mConfig != null) {
				mConfig.requestLiveServer();
			}
			netErrorDialog = null;
			break;
		default:
			break;
		}
	}

	// Cancelling the muted or network-error dialog leaves the room; the exit dialog's cancel just
	// dismisses.
	@Override
	public void onNegativeButtonClicked(int fragmentId) {
		switch (fragmentId) {
		case DIALOG_MUTED_CODE:
			finish();
			break;
		case DIALOG_NET_ERROR_CODE:
			finish();
			break;
		default:
			break;
		}
	}

	// Back asks for confirmation through backAffirm instead of finishing; every other key goes to
	// the default handling.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		ULog.d(TAG, "onKeyDown: " + keyCode + "; home: " + KeyEvent.KEYCODE_HOME);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backAffirm();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Silently drops the message when there is no router or it is not active, for example before
	// connecting or after onDestroy.
	public void sendSocketMessage(LiveMessage message) {
		SocketRouter router = mRouter;
		if (router != null && router.isActive()) {
			router.sendMessage(message.getSocketMessage(), false);
		}
	}

	public static final String PRE_KEY_SHOW_VOICE_GIFT = "isShowVoiceGift";
	public static final String PRE_KEY_SHOWFREEGIFT = "isShowFreeGift";

	private void initGiftSound(GiftListRequest gl) {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		isCallOnSave = true;
	}

	DownloadFragment mDownloadFragment = null;

	// Does nothing while an overlay is already visible. Otherwise it creates a fresh fragment and
	// pushes it into the container view.
	private void createDownloadProcessDialog() {
		if (mDownloadFragment != null && mDownloadFragment.isVisible()) {
			return;
		}
		mDownloadFragment = new DownloadFragment();
		KShareUtil.pushFromBottom(this, mDownloadFragment, AppResources.Ids.container);
	}

	// With no overlay yet, it creates one and calls itself once more. The second call takes the
	// first branch because createDownloadProcessDialog always assigns mDownloadFragment when the
	// field was null.
	private void updateDownloadProcess(int progress) {
		if (mDownloadFragment != null) {
			mDownloadFragment.updateProgress(progress);
		} else {
			createDownloadProcessDialog();
			updateDownloadProcess(progress);
		}
	}

	// Pops and forgets the overlay, so the next start or progress event builds a new one.
	private void closeDownloadProcess() {
		if (mDownloadFragment != null) {
			KShareUtil.pop(mDownloadFragment);
			mDownloadFragment = null;
		}
	}

	// Confirm-to-leave dialog. Its request code DIALOG_EXIT_CODE makes the positive button call
	// finish.
	private void backAffirm() {

		ShareInfo.ShareText shareText = ShareInfo.getShareText(this, ShareInfo.ShareScene.DEFAULT);
		((MyDialogFragment.Builder) MyDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle(shareText.title)
				.setMessage(AppResources.Strings.room_leave_dialog_tip).setNegativeText(AppResources.Strings.cancel).setRequestCode(DIALOG_EXIT_CODE)).setPositiveText(AppResources.Strings.ok).show();
	}

	private void backToCurrentActivity() {
	}

	// Creates one adapter per pager page. Pages 0 and 1 keep at most 100 items and buffer while
	// scrolling, and the rest keep 500. For example, with four pages the adapters at indexes 2 and
	// 3 get the 500 limit.
	private void initMessageAdapters() {

		for (int i = 0; i < mAdapter.getCount(); i++) {
			RoomMessgeAdapter adapter = new RoomMessgeAdapter(this, i, mRoom);
			if (i == 0 || i == 1) {
				adapter.setLimit(100, false);
				adapter.setUseBufferForScorll(true);
			} else {
				adapter.setLimit(500, false);
			}
			adapter.setListener(roomMessageClickListener);
			liveMessageAdapters.add(adapter);
		}
	}

	// Sets the video, control and gift layers to a square whose side is the screen width, so they
	// overlap the video area. The right video frame stays hidden, and the controller starts as
	// None until a stream plays.
	private void initUI() {

		mLiveControlLayout = (ViewGroup) findViewById(AppResources.Ids.room_live_control_layout);
		mLiveGiftLayout = (ViewGroup) findViewById(AppResources.Ids.room_live_gift_layout);

		mHeadVideoView = (FrameLayout) findViewById(AppResources.Ids.room_video_show_layout);
		mRightVideoView = (FrameLayout) findViewById(AppResources.Ids.room_video_show_layout_right);
		mRightVideoView.setVisibility(android.view.View.GONE);

		mGiftView = new LiveGiftView(this, mLiveGiftLayout);

		mCenterGiftView = new LiveCenterGiftView(this);

		mLiveObjectController = new LiveObjectController(this, mHeadVideoView, mRightVideoView);
		mController = new LiveController(this, mLiveControlLayout);
		mController.setControllerType(LiveController.LiveControllerType.None);

		mPager = (ViewPager) findViewById(AppResources.Ids.pager);
		groupHead = (RadioGroup) findViewById(AppResources.Ids.head_rb_group);

		View v = findViewById(AppResources.Ids.room_video_layout);
		ViewGroup.LayoutParams p = v.getLayoutParams();
		int screenWidth = UIUtil.getInstance().getmScreenWidth();
		p.height = screenWidth;
		v.setLayoutParams(p);

		v = findViewById(AppResources.Ids.room_live_control_layout);
		p = v.getLayoutParams();
		p.height = screenWidth;
		v.setLayoutParams(p);

		v = findViewById(AppResources.Ids.room_live_gift_layout);
		p = v.getLayoutParams();
		p.height = screenWidth;
		v.setLayoutParams(p);

		findViewById(AppResources.Ids.btn_room_group_chat).setOnClickListener(mOnClickListener);
		findViewById(AppResources.Ids.btn_room_private_chat).setOnClickListener(mOnClickListener);
		findViewById(AppResources.Ids.btn_room_gift).setOnClickListener(mOnClickListener);
		findViewById(AppResources.Ids.btn_room_spend_top).setOnClickListener(mOnClickListener);

		findViewById(AppResources.Ids.head_rb_0).setOnClickListener(mOnClickListener);
		findViewById(AppResources.Ids.head_rb_1).setOnClickListener(mOnClickListener);
		findViewById(AppResources.Ids.head_rb_2).setOnClickListener(mOnClickListener);
		findViewById(AppResources.Ids.head_rb_3).setOnClickListener(mOnClickListener);

		findViewById(AppResources.Ids.room_sendmessage_btn).setOnClickListener(mOnClickListener);
		findViewById(AppResources.Ids.room_gift_btn).setOnClickListener(mOnClickListener);
		findViewById(AppResources.Ids.room_getmic_btn).setOnClickListener(mOnClickListener);
		findViewById(AppResources.Ids.room_viewers_btn).setOnClickListener(mOnClickListener);
		findViewById(AppResources.Ids.room_share_btn).setOnClickListener(mOnClickListener);

		setMultiReqNum(0);
	}

	// Tab buttons and their shortcut buttons switch pages and clear badges; tab 2 has no badge.
	// Every other button only records a notify scene in KShareUtil.mCurrentNotifyKey and calls
	// processAnonymous, and nothing follows in either outcome.
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == AppResources.Ids.head_rb_0 || id == AppResources.Ids.btn_room_group_chat) {
				ULog.d(TAG, "radio 0 status: " + ((RadioButton) groupHead.getChildAt(0)).isChecked());
				KShareUtil.setNumUpIcon(-1, (Button) findViewById(AppResources.Ids.notify_count_left));
				setGroupChecked(0);
				return;
			}

			if (id == AppResources.Ids.head_rb_1 || id == AppResources.Ids.btn_room_private_chat) {
				ULog.d(TAG, "radio 1 status: " + ((RadioButton) groupHead.getChildAt(1)).isChecked());
				mMidNum = 0;
				KShareUtil.setNumUpIcon(-1, (Button) findViewById(AppResources.Ids.notify_count_middle));
				setGroupChecked(1);
				return;
			}

			if (id == AppResources.Ids.head_rb_2 || id == AppResources.Ids.btn_room_spend_top) {
				ULog.d(TAG, "radio 2 status: " + ((RadioButton) groupHead.getChildAt(2)).isChecked());
				setGroupChecked(2);
				return;
			}

			if (id == AppResources.Ids.head_rb_3 || id == AppResources.Ids.btn_room_gift) {
				ULog.d(TAG, "radio 3 status: " + ((RadioButton) groupHead.getChildAt(3)).isChecked());
				mRightNum = 0;
				KShareUtil.setNumUpIcon(-1, (Button) findViewById(AppResources.Ids.notify_count_right));
				setGroupChecked(3);
				return;
			}

			if (id == AppResources.Ids.room_sendmessage_btn) {
				KShareUtil.mCurrentNotifyKey = ShareInfo.ShareScene.ROOM_CHAT;
			} else if (id == AppResources.Ids.room_gift_btn) {
				KShareUtil.mCurrentNotifyKey = ShareInfo.ShareScene.ROOM_GIFT;
			} else if (id == AppResources.Ids.room_getmic_btn) {
				KShareUtil.mCurrentNotifyKey = ShareInfo.ShareScene.ROOM_SING;
			} else if (id == AppResources.Ids.room_viewers_btn) {
				KShareUtil.mCurrentNotifyKey = ShareInfo.ShareScene.ROOM_MICS;
			} else if (id == AppResources.Ids.room_share_btn) {
				KShareUtil.mCurrentNotifyKey = ShareInfo.ShareScene.ROOM_INVITE;
			} else {
				KShareUtil.mCurrentNotifyKey = ShareInfo.ShareScene.DEFAULT;
			}

			if (KShareUtil.processAnonymous(SimpleLiveRoomActivity.this, null, mRoom.roomId)) {
				return;
			}
		}
	};

	// Keeps the radio group in step with swipes. Only pages 0, 1 and 3 have a badge id, so
	// notifyId stays 0 for page 2 and no badge is cleared. Because the loop visits every index,
	// both mMidNum and mRightNum reset on any page change.
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < groupHead.getChildCount(); i++) {
				int notifyId;
				switch (i) {
				case 0:
					notifyId = AppResources.Ids.notify_count_left;
					break;
				case 1:
					notifyId = AppResources.Ids.notify_count_middle;
					mMidNum = 0;
					break;
				case 3:
					notifyId = AppResources.Ids.notify_count_right;
					mRightNum = 0;
					break;
				default:
					notifyId = 0;
					break;
				}
				if (position == i) {
					if (notifyId > 0) {
						KShareUtil.setNumUpIcon(-1, (Button) findViewById(notifyId));
					}
					((RadioButton) groupHead.getChildAt(position)).setChecked(true);
				} else {
					((RadioButton) groupHead.getChildAt(i)).setChecked(false);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
	};

	public static final String GET_MIC_NOTIFY_BROADCAST = "get_mic_notify_broadcast";

	// Checks exactly one of the four radio buttons and moves the pager. An index outside 0 to 3
	// changes neither.
	private void setGroupChecked(int index) {
		switch (index) {
		case 0:
			((RadioButton) groupHead.getChildAt(0)).setChecked(true);
			((RadioButton) groupHead.getChildAt(1)).setChecked(false);
			((RadioButton) groupHead.getChildAt(2)).setChecked(false);
			((RadioButton) groupHead.getChildAt(3)).setChecked(false);
			break;
		case 1:
			((RadioButton) groupHead.getChildAt(1)).setChecked(true);
			((RadioButton) groupHead.getChildAt(0)).setChecked(false);
			((RadioButton) groupHead.getChildAt(2)).setChecked(false);
			((RadioButton) groupHead.getChildAt(3)).setChecked(false);
			break;
		case 2:
			((RadioButton) groupHead.getChildAt(2)).setChecked(true);
			((RadioButton) groupHead.getChildAt(1)).setChecked(false);
			((RadioButton) groupHead.getChildAt(0)).setChecked(false);
			((RadioButton) groupHead.getChildAt(3)).setChecked(false);
			break;
		case 3:
			((RadioButton) groupHead.getChildAt(3)).setChecked(true);
			((RadioButton) groupHead.getChildAt(1)).setChecked(false);
			((RadioButton) groupHead.getChildAt(2)).setChecked(false);
			((RadioButton) groupHead.getChildAt(0)).setChecked(false);
			break;

		default:
			break;
		}
		if (index > -1 && index < 4) {
			mPager.setCurrentItem(index);
		}
	}

	// Reads the optional media extra and the room. An absent room becomes a new RoomInfo with a
	// default id. With the live library present, the room-info request starts at once; otherwise
	// the library is downloaded first behind a progress dialog, and the same request starts when
	// the download completes.
	private void initRoom() {
		mMedia = getIntent().getStringExtra("mMedia");
		
		mRoom = (RoomInfo) getIntent().getSerializableExtra(ROOM);

		if (mRoom == null) {
			mRoom = new RoomInfo();
			mRoom.roomId = "2";
		}
		
        try {
			if (KShareApplication.getInstance().hasLiveLib()) {
				mConfig = new LiveServerRequest(mRoom.roomId);
				mRoom.setListener(new RoomInfoListener());
				mRoom.requestRoomInfo();
			} else {
				// the live library is downloaded first, then the room is loaded
				KShareApplication.getInstance().checkLiveLib(new KShareApplication.DownloadListener() {
					// Progress dialog owned by this download listener; onDownloaded dismisses it.
					MyDialogFragment dialog = null;

					@Override
					public void onStart() {
						if (dialog != null) {
							dialog = null;
						}
						dialog = (MyDialogFragment) MyDialogFragment.createBuilder(SimpleLiveRoomActivity.this, getSupportFragmentManager())
								.setTitle(AppResources.Strings.title_for_install_lib).setPositiveText(AppResources.Strings.hide_dialog).setLayoutId(AppResources.Layouts.progressview).show();
					}

					@Override
					public void onLoading(int percent) {
						if (dialog != null && dialog.getDialog() != null) {
							ProgressBar bar = (ProgressBar) dialog.getDialog().findViewById(AppResources.Ids.progressbar_updown);
							bar.setProgress(percent);
						}
					}

					@Override
					public void onError(String error) {
						Toaster.showLongToast("直播模块下载失败");
					}

					@Override
					public void onDownloaded(String fullPath) {
						// Once finishing, the room is not loaded after the download completes.
						if (isFinishing()) return;
						
						mConfig = new LiveServerRequest(mRoom.roomId);
						mRoom.setListener(new RoomInfoListener());
						mRoom.requestRoomInfo();

						// After onSaveInstanceState the dialog is left in place, because
						// dismissing a fragment dialog then is not allowed.
						if (SimpleLiveRoomActivity.this.isCallOnSave) {
							return;
						}
						
						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
						}
					}
				});
			}
		} catch (ACException e) {
			e.printStackTrace();
		}
	}

	// Builds the pager adapter from the room, starts the gift list request and gives the pager its
	// per-page message adapters. The page listener is attached last.
	private void initData() {
		mAdapter = new SessionFragmentAdapter(getSupportFragmentManager(), mRoom);

		initGiftList();
		initMessageAdapters();

		mAdapter.setCenterGiftView(mCenterGiftView);
		mAdapter.setOnTouch(mListViewOnTouch);
		mAdapter.setAdapters(liveMessageAdapters);

		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(mOnPageChangeListener);

	}

	// Fetches the room's gift list; getGiftListener handles the response.
	public void initGiftList() {
		GiftListRequest giftList = new GiftListRequest(GiftListRequest.GiftListType.GiftList, mRoom.roomId);
		giftList.setListener(getGiftListener);
		giftList.request();
	}

	// Parses into a fresh request object. On -1000 it writes the list to GiftUtils.fileName and
	// resets the GiftUtils cache, so later lookups read the new list. Any other code leaves the
	// saved list untouched.
	private ToastErrorListener getGiftListener = new ToastErrorListener() {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			GiftListRequest giftList = new GiftListRequest(GiftListRequest.GiftListType.GiftList);
			giftList.parseResponse(response);
			if (giftList.getErrorCode() != -1000) {
				return;
			}
			try {
				if (KShareApplication.getInstance() == null) {
					return;
				}
			} catch (ACException ex) {
				ex.printStackTrace();
			}
			try {
				SharedPreferencesUtil.saveObjectToFile(KShareApplication.getInstance().getApp(), giftList, GiftUtils.fileName);
			} catch (ACException ex) {
				ex.printStackTrace();
			}
			GiftUtils.resetHash();
		}
	};

	int multiReqNum = 0;

	// Stores the pending connect-mic request count and shows it on the badge, if that view exists
	// in the layout.
	private void setMultiReqNum(int num) {
		multiReqNum = num;

		View view = findViewById(AppResources.Ids.req_mic_otify_count);
		if (view != null) {
			Button btn = (Button) view;
			KShareUtil.setNumUpIcon(multiReqNum, btn);
		}
	}

	// Both item clicks only record a notify scene and call processAnonymous.
	private OnRoomMessageClickListener roomMessageClickListener = new OnRoomMessageClickListener() {
		@Override
		public void OnItemIconClick(LiveMessage message, int position) {
			KShareUtil.mCurrentNotifyKey = ShareInfo.ShareScene.ROOM_HEAD;
			if (KShareUtil.processAnonymous(SimpleLiveRoomActivity.this, null, mRoom.roomId)) {
				return;
			}
		}

		@Override
		public void OnItemClick(LiveMessage message, int position) {
			KShareUtil.mCurrentNotifyKey = ShareInfo.ShareScene.ROOM_CHAT;
			if (KShareUtil.processAnonymous(SimpleLiveRoomActivity.this, null, mRoom.roomId)) {
				return;
			}
		}
	};

	// Ignores a null message or an index with no adapter. For example, index 2 with only two
	// adapters is dropped without error.
	private void addMessageToAdapter(int index, LiveMessage message, boolean isScroll) {
		if (liveMessageAdapters == null || index < 0 || index >= liveMessageAdapters.size() || liveMessageAdapters.get(index) == null
				|| message == null)
			return;
		liveMessageAdapters.get(index).addItem(message, isScroll);
	}

	// Each overload fills defaults and funnels into the four-argument form.
	private void downMic() {
		downMic(false, null, null);
	}

	private void downMic(String error) {
		downMic(false, null, error);
	}

	private void downMic(boolean showChangeDialog, MicMessage.CannelMicAction reason) {
		downMic(showChangeDialog, reason, null);
	}

	private void downMic(boolean showChangeDialog, MicMessage.CannelMicAction reason, String error) {
		downMic(showChangeDialog, reason, error, false);
	}

	// Resets the request badge, then chooses the controller type from the primary live object:
	// VideoPlay for running video, AudioPlay for running audio, and None with cleared player info
	// when nothing runs. The room header is refreshed last.
	private void downMic(boolean showChangeDialog, MicMessage.CannelMicAction action, String error, boolean shouldRequestMic) {
		setMultiReqNum(0);
		LiveObject object = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Primary);
		if (object != null && object.isRunning()) {
			if (object.isVideo()) {
				mController.setControllerType(LiveController.LiveControllerType.VideoPlay);
			} else {
				mController.setControllerType(LiveController.LiveControllerType.AudioPlay);
			}
		} else {
			mController.setControllerType(LiveController.LiveControllerType.None);
			showPlayerInfo(null, false);
		}

		mController.showRoomInfo(mRoom);
	}

	MyDialogFragment dialog = null;

	// Positive sends a join without login (connect=false), since login went out when the socket
	// connected. Negative, or cancelling the dialog, leaves the room.
	private void showRoomPassword() {
		passwordShowNum++;

		if (passwordShowNum > 1) {
			Toaster.showLongAtCenter(this, "密码错误");
		}

		final MyDialogFragment dialog = (MyDialogFragment) MyDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle("请输入房间密码").setLayoutId(AppResources.Layouts.inputdialog).setNegativeText(AppResources.Strings.cancel).setPositiveText(AppResources.Strings.ok)
				.show();
		dialog.setButtonCallback(new ISimpleDialogListener() {
			@Override
			public void onPositiveButtonClicked(int fragmentId) {
				EditText editText = (EditText) dialog.getDialog().findViewById(AppResources.Ids.dialog_input);
				String pwd = editText.getText().toString();
				joinRoom(pwd, false);
			}

			@Override
			public void onNegativeButtonClicked(int fragmentId) {
				finish();
			}
		});
		dialog.setCancelCallback(new ISimpleDialogCancelListener() {
			@Override
			public void onCancelled(int fragmentId) {
				// 按取消按钮时回掉
				finish();
			}
		});
	}

	// Shown only while neither dialog is up, so repeated socket errors give one prompt. Playback
	// is stopped first. The dialog cannot be cancelled; its buttons either retry or finish.
	private void showNetError(String error) {
		if (netErrorDialog == null && mutedDialog == null) {
			downMic(true, null, null);
			if (mController != null) {
				showPlayerInfo(null, false);
			}
			closeMediaPlayer(-1);
			netErrorDialog = (MyDialogFragment) ((MyDialogFragment.Builder) ((MyDialogFragment.Builder) MyDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle("错误")
					.setMessage((CharSequence) "网络异常，是否重新连接! ").setNegativeText(AppResources.Strings.cancel).setCancelable(false)).setRequestCode(DIALOG_NET_ERROR_CODE)).setPositiveText("重连").show();
			if (mutedDialog == null || mutedDialog.getDialog() == null || !mutedDialog.getDialog().isShowing()) {
				backToCurrentActivity();
			}
		}
	}

	// Stops playback and shows a non-cancellable notice whose OK finishes the room. It returns
	// early once mutedDialog is set.
	private void showRoomMuted(String error) {
		if (mutedDialog != null) {
			return;
		}

		if (mController != null) {
			showPlayerInfo(null, false);
		}
		closeMediaPlayer(-1);
		backToCurrentActivity();
		mutedDialog = (MyDialogFragment) ((MyDialogFragment.Builder) ((MyDialogFragment.Builder) MyDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle("通知").setMessage((CharSequence) error)
				.setCancelable(false)).setRequestCode(DIALOG_MUTED_CODE)).setPositiveText(AppResources.Strings.ok).show();
	}

	// Errors tied to a parsed message are handled per key. A second mic request in a Show room
	// toasts a fixed text, a join asking for a password opens the prompt, and mute, closed-server
	// or duplicate-join errors open the muted dialog. Errors without a parsed message are socket
	// closed or socket exception, which open the network dialog. Anything else is toasted with the
	// server's error string.
	private void processErrorSocketMessage(SocketMessage socket) {
		boolean showToast = true;
		if (socket != null && socket.mError != null) {
			ULog.d(TAG, "message Error: " + socket.mError.getErrorString());
		}
		if (socket != null && socket.mResult != null && socket.mResult.mParseResult != null) {
			switch (socket.mResult.mParseResult.mKey) {
			case Message_ReqMic:
				if (socket.mError.getError() == ContextError.REQ_MIC_Twice) {
					if (mRoom != null && mRoom.roomClass == RoomInfo.RoomClass.Show) {
						Toaster.showLongAtCenter(this, "不能重复排麦");
						showToast = false;
					}
				}
				break;
			case Message_Join: // join error
				switch (socket.mError.getError()) {
				case ContextError.Room_PassWord:
					showRoomPassword();
					showToast = false;
					break;
				case ContextError.User_MUTED:
				case ContextError.Room_MUTED:
				case ContextError.Server_Closed:
				case ContextError.User_Join_Twice:
					showRoomMuted(socket.mError.getErrorString());
					showToast = false;
					break;
				default:
					break;
				}
				break;
			case Message_ServerError:
				switch (socket.mError.getError()) {
				case ContextError.Server_Closed:
				case ContextError.User_Join_Twice:
					showRoomMuted(socket.mError.getErrorString());
					showToast = false;
					break;
				default:
					break;
				}
			default:
				break;
			}

			if (showToast) {
				Toaster.showLongAtCenter(this, socket.mError.getErrorString());
			}
		} else {
			if (socket != null && socket.mError != null) {
				switch (socket.mError.getError()) {
				case ContextError.SocketClosed:
				case ContextError.SocketException:
					showNetError(socket.mError.getErrorString());
					showToast = false;
					break;
				default:
					break;
				}
			}
			if (showToast) {
				Toaster.showLongAtCenter(this, socket.mError.getErrorString());
			}
		}
	}

	// Drops messages lacking a parsed result or key. Messages with a nonzero error take the error
	// path, even when they arrived as MESSAGE.
	private void processSocketMessage(SocketMessage socket) {
		if (socket == null || socket.mResult == null || socket.mResult.mParseResult == null || socket.mResult.mParseResult.mKey == null) {
			ULog.d(TAG, "message type error");
			return;
		}
		if (socket.mError != null && socket.mError.getError() != 0) {
			processErrorSocketMessage(socket);
			return;
		}

		// Only messages that checkMessage does not consume get the arrival time copied onto them
		// and are dispatched.
		if (!checkMessage(socket.mResult.mParseResult)) {
			socket.mResult.mParseResult.mBegin = socket.mBeginTime;

			choseMessageProcess(socket.mResult.mParseResult);
		}
	}

	// Only view events are handled; other event types are ignored.
	private void processEventMessage(EventMessage message) {
		if (message == null || message.mType == null) {
			return;
		}
		switch (message.mType) {
		case ViewMessage:
			processEventViewMessage(message);
			break;
		default:
			break;
		}
	}

	// The video button toggles video with the Boolean carried in the event. The back button asks
	// to leave, and the more and connect-mic buttons only call processAnonymous.
	private void processEventViewMessage(EventMessage message) {
		if (message.mViewId == AppResources.Ids.room_video_button) {
			if (message.mObject != null && message.mObject instanceof Boolean) {
				Boolean isClose = (Boolean) (message.mObject);
				mLiveObjectController.CloseOrOpenVideo(isClose);
			}
		} else if (message.mViewId == AppResources.Ids.head_back) {
			backAffirm();
		} else if (message.mViewId == AppResources.Ids.room_more_btn) {
			if (KShareUtil.processAnonymous(SimpleLiveRoomActivity.this, null, mRoom.roomId)) {
				return;
			}
		} else if (message.mViewId == AppResources.Ids.req_connect_mic_btn) {
			KShareUtil.mCurrentNotifyKey = ShareInfo.ShareScene.DEFAULT;
			if (KShareUtil.processAnonymous(SimpleLiveRoomActivity.this, null, mRoom.roomId)) {
				return;
			}
		}
	}

	/**
	 * Returns true when the message is consumed here and must not be dispatched.
	 */
	private boolean checkMessage(LiveMessage message) {
		// Global gifts and messages without a uid always pass. Chat from a uid flagged under "mk_"
		// plus the uid is dropped. A numeric uid of zero or less is consumed; if it is a Join or
		// Leave ACK it is dispatched here first. For example, uid "0" with a Join ACK is processed
		// once and true is returned, so it is not dispatched twice. A non-numeric uid such as
		// "abc" passes.
		if (message == null) return false;

		if (MessageKey.Message_GlobalGift == message.mKey) return false;

		String uid = message.mUid;
		if (TextUtils.isEmpty(uid)) {
			return false;
		}

		// chat from users flagged in the preferences is dropped
		if (PreferencesUtils.loadPrefBoolean(SimpleLiveRoomActivity.this, "mk_" + uid, false)) {
			switch (message.mKey) {
			case Message_Talk:
				return true;
			case Message_STalk:
				return true;
			default:
				break;
			}
		}

		try {
			long userId = Long.parseLong(uid);
			if (userId <= 0) {
				switch (message.mKey) {
				case Message_Join:
				case Message_Leave:
					if (message.mFlag == LiveMessage.Message_Flag.Message_ACK) {
						choseMessageProcess(message);
					}
					break;

				default:
					break;
				}

				return true;
			}
		} catch (NumberFormatException ex) {

		}
		return false;
	}

	// Routes by flag to the handler's method; Vehicle messages share the server path. A key
	// missing from the map, or an unlisted flag, is ignored.
	private void choseMessageProcess(LiveMessage message) {
		if (message == null) return;

		ULog.d("SocketRouter", "choseMessageProcess begin " + message.mKey + "; flag: " + message.mFlag);

		LiveMessageProcess process = mMessageProcessMap.get(message.mKey);
		if (process != null) {
			switch (message.mFlag) {
			case Message_Normal:
				process.normalMessage(message);
				break;
			case Message_ACK:
				process.ackMessage(message);
				break;
			case Message_Broadcast:
				process.broadcastMessage(message);
				break;
			case Message_Server:
				process.serverMessage(message);
				break;
			case Message_Vehicle:
				process.serverMessage(message);
				break;

			default:
				break;
			}
		}

		ULog.d("SocketRouter", "choseMessageProcess end " + message.mKey + "; flag: " + message.mFlag);
	}

	// Runs on the connect task's thread. An old router is dropped under the lock, and an empty
	// address or non-positive port gives up. The blocking connect happens outside the lock, so
	// onDestroy is never held up by it.
	private void connectRoom(String address, int port) {
		synchronized (this) {
			if (mRouter != null) {
				mRouter.disconnect();
				mRouter = null;
			}
		}

		if (TextUtils.isEmpty(address) || port <= 0) {
			return;
		}

		SocketRouter router = new SocketRouter(address, port);
		router.setListener(this);
		boolean connected = router.connect();

		// If the activity was destroyed while connecting, the new router is discarded. Otherwise
		// it replaces any router set meanwhile, even when connect returned false.
		synchronized (this) {
			if (mDestroyed) {
				router.disconnect();
				return;
			}
			if (mRouter != null) {
				mRouter.disconnect();
			}
			mRouter = router;
		}

		// Joins with the password saved for this room id, or "" if none; JoinMessage saves it on a
		// successful join.
		if (connected) {
			String pass = PreferencesUtils.loadPrefString(this, "rid" + mRoom.roomId, "");
			joinRoom(pass, true);
		}
	}

	// Login goes out only on a fresh connection. The join carries the trimmed password, which is
	// also stored in mRoom.password so the join ACK can save it. pass must not be null because it
	// is trimmed.
	private void joinRoom(String pass, boolean connect) {
		SocketRouter router = mRouter;
		if (router == null) return;
		if (connect && mConfig != null) {
			SimpleMessage login = new SimpleMessage(SimpleMessage.SimpleType.Message_Login, mRoom, mConfig.liveSig);
			router.sendMessage(login.getSocketMessage(), false);
		}

		if (mConfig != null) {
			SimpleMessage join = new SimpleMessage(SimpleMessage.SimpleType.Message_Join, mRoom, mConfig.liveSig);
			mRoom.password = pass.trim();
			join.roomPass = mRoom.password;
			router.sendMessage(join.getSocketMessage(), false);
		}
	}

	// objectIndex 1 selects the secondary seat; any other value selects the primary. A media value
	// of "video", in any case, makes a video player with the video URL; otherwise only audio
	// plays. For example, media "VIDEO" with index 1 gives a secondary VideoPlayer. A URL set
	// without a uid is ignored.
	private void openMediaPlayer(Rtmp.RtmpUrls audRtmpUrls, int objectIndex) {
		if (audRtmpUrls == null || TextUtils.isEmpty(audRtmpUrls.uid)) return;

		boolean isVideo = audRtmpUrls.media.equalsIgnoreCase("video");
		String audioURL = audRtmpUrls.urlAudio;
		String videoURL = isVideo ? audRtmpUrls.urlVideo : null;
		String uid = audRtmpUrls.uid;

		ULog.d("SocketRouter", "audiourl: " + audioURL);
		ULog.d("SocketRouter", "videourl: " + videoURL);

		LiveObjectController.LiveObjectIndex index = LiveObjectController.LiveObjectIndex.Primary;
		if (objectIndex == 1) {
			index = LiveObjectController.LiveObjectIndex.Secondary;
		}
		LiveObject.LiveObjectType type = isVideo ? LiveObject.LiveObjectType.VideoPlayer : LiveObject.LiveObjectType.AudioPlayer;
		User user = new User();
		user.mUid = uid;

		// A play controller switches to VideoPlay when the incoming stream is video. Opening the
		// secondary seat closes the lyric display.
		if (mController.isPlayController()) {
			if (!mController.isPlayVideo() && isVideo) {
				mController.setControllerType(LiveController.LiveControllerType.VideoPlay);
			}

			// not the first seat
			if (index == LiveObjectController.LiveObjectIndex.Secondary) {
				mController.ClosePlayLyric();
			}
		}

		mLiveObjectController.addLiveObject(index, type, audRtmpUrls, user);
		mLiveObjectController.startLiveObject(index);
	}

	// -1 removes every live object, 0 the primary and 1 the secondary; any other index does
	// nothing.
	private void closeMediaPlayer(int index) {
		switch (index) {
		case -1:
			mLiveObjectController.removeAll();
			break;
		case 0:
			mLiveObjectController.removeLiveObject(LiveObjectController.LiveObjectIndex.Primary);
			break;
		case 1:
			mLiveObjectController.removeLiveObject(LiveObjectController.LiveObjectIndex.Secondary);
			break;
		default:
			break;
		}
	}

	// Shows count on the room menu badge.
	private void updateMenuNotify(int count) {
		KShareUtil.setNumUpIcon(count, (TextView) findViewById(AppResources.Ids.room_notify_count));
	}

	private void showRoomInfo(RoomInfo room) {
		showRoomInfo(room, false, false);
	}

	// Changing the shown player also clears both gift views, so animations meant for the previous
	// singer stop.
	private void showPlayerInfo(User user, boolean do_report) {
		mController.showPlayInfo(user, do_report);

		mGiftView.cleanGifts();
		if (mCenterGiftView != null) {
			mCenterGiftView.cleanGifts();
		}
	}

	// Replaces mRoom and pushes its class into every message adapter, then refreshes the
	// controller header. Without do_report that is all. With it, an anchor becomes mMicUser and
	// the recorder user; when join is set the primary stream, and the secondary if known, are
	// opened, and a positive accompaniment time restarts the controller timer. A room without an
	// anchor clears player info and closes every stream.
	private void showRoomInfo(RoomInfo room, boolean join, boolean do_report) {
		if (room == null) return;

		mRoom = room;
		mRoom.hasFanClub();

		if (liveMessageAdapters != null) {
			for (int i = 0; i < liveMessageAdapters.size(); i++) {
				RoomMessgeAdapter adapter = (RoomMessgeAdapter) liveMessageAdapters.get(i);
				if (adapter != null) {
					adapter.setRoomClass(mRoom.roomClass);
				}
			}
		}

		mController.showRoomInfo(mRoom);

		if (!do_report) {
			return;
		}

		if (mRoom.anchor != null) {
			showPlayerInfo(mRoom.anchor, false);
		}

		if (mRoom.anchor != null) {
			if (mMicUser == null) {
				mMicUser = mRoom.anchor;
			}

			if (!mMicUser.mUid.equalsIgnoreCase(mRoom.anchor.mUid)) {
				mMicUser = mRoom.anchor;
			}
			processRecorderUser(mMicUser);
			if (join) {

				openMediaPlayer(mAudRtmpUrl, 0);
				if (mRightAudRtmpUrl != null) {
					openMediaPlayer(mRightAudRtmpUrl, 1);
				}

				mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Primary, mMicUser);
			}
			if (mRoom.anchor.mBanzou != null && mRoom.anchor.mBanzou.bztime > 0) {
				mController.stopTimer();
				mController.beginTimer(mRoom.anchor.mBanzou.bztime, mRoom.startTime, mRoom.updateTime);
			}
		} else {
			showPlayerInfo(null, false);
			closeMediaPlayer(-1);
		}
	}

	// Finishes on FINISH_ROOM_ACTION, which launch sends before opening another room.
	private class FinishRoomReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			if (isRunningBg) {
				finish();
			}
		}
	}

	// Converts each broadcast into a handler message. The progress value is read from an extra
	// whose key is the action string itself, and defaults to 0.
	private class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}
			if (action.equals("cn.symetix.aichang.startdownload")) {
				Message msg = new Message();
				msg.what = DONWLOAD_START;
				mHandler.sendMessage(msg);

			} else if (action.equals("cn.symetix.aichang.downloadprogress")) {
				int progress = intent.getIntExtra("cn.symetix.aichang.downloadprogress", 0);
				ULog.d("ACDownload", "receive download process: " + progress);
				Message msg = new Message();
				msg.what = DOWNLOAD_PROCESS;
				msg.arg1 = progress;
				mHandler.sendMessage(msg);
			} else if (action.equals("cn.symetix.aichang.downloadcomplite")) {
				Message msg = new Message();
				msg.what = DOWNLOAD_COMP;
				mHandler.sendMessage(msg);
			}
		}
	}

	// Finishes the room when the call state is ringing; other phone states are ignored.
	public class PhoneStatReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			ULog.d(TAG, "tm.getCallState() = "+tm.getCallState());
			if (tm.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
				if(SimpleLiveRoomActivity.this != null)
				finish();
			}
			
		}
	};

	// Parses the room info. A code other than -1000 is toasted and stops the chain. On success,
	// the room's hanhua items are registered as gifts and the config is given this room id. Then
	// the live server is requested, and mLiveConfigListener continues from there.
	private class RoomInfoListener extends ToastErrorListener {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			ULog.d("JSGAPI", "RoomInfoListener response: " + response);
			ULog.d("JSGAPI", "RoomInfoListener response: " + response.optJSONObject("result"));
			ULog.d("JSGAPI", "parseError: " + mRoom.getErrorCode() + "; noerror: 0");
			mRoom.parseResult(response);
			if (mRoom.getErrorCode() != -1000) {
				KShareUtil.showToastJsonStatus(SimpleLiveRoomActivity.this, mRoom);
				return;
			}
			if (mRoom.hanhuaItems != null && mRoom.hanhuaItems.size() > 0) {
				if (mHanHua == null) {
					mHanHua = new ArrayList<Gift>();
				}
				mHanHua.clear();
				mHanHua.addAll(mRoom.hanhuaItems);
				GiftUtils.putGifts(mHanHua);
			}
			mConfig.roomId = mRoom.roomId;
			ULog.d("JSGAPI", "roominfo id: " + mRoom.roomId + "; config.mRid: " + mConfig.roomId);
			mConfig.setListener(mLiveConfigListener);
			mConfig.requestLiveServer();
		}
	}

	// A RoomMod message replaces the room with the server's copy, without reopening streams.
	private class RoomModMessage extends LiveMessageProcess {

		@Override
		public void comProcess(LiveMessage message) {
			SimpleMessage msg = (SimpleMessage) message;
			if (msg.retRoom != null) {
				showRoomInfo(msg.retRoom);
			}
		}

	}

	// Any Mute-room message opens the muted dialog, which finishes the room on OK.
	private class MuteRoomMessage extends LiveMessageProcess {

		@Override
		public void comProcess(LiveMessage message) {
			showRoomMuted("房间被封");
		}

	}

	// The sender's own ACK goes to the chat list. Copies of the current user's own messages
	// arriving on other flags are skipped, so each appears once.
	private class TalkMessage extends LiveMessageProcess {

		@Override
		public void ackMessage(LiveMessage message) {
			addMessageToAdapter(0, message, true);
		}

		@Override
		public void comProcess(LiveMessage message) {
			if (!TextUtils.isEmpty(message.mUid) && message.mUid.equalsIgnoreCase(Session.getCurrentAccount().userId)) {
				return;
			} else {
				addMessageToAdapter(0, message, true);
			}
		}

	}

	// Private messages go to page 1 and raise its badge while that page is not visible.
	private class STalkMessage extends LiveMessageProcess {

		@Override
		public void comProcess(LiveMessage message) {
			if (mPager.getCurrentItem() != 1) {
				mMidNum++;
				KShareUtil.setNumUpIcon(mMidNum, (Button) findViewById(AppResources.Ids.notify_count_middle));
			}
			addMessageToAdapter(1, message, true);
		}

	}

	// System messages go to page 1 when aimed at the TalkTo panel, raising its badge off that
	// page, and to page 0 otherwise.
	private class ServerSysMessage extends LiveMessageProcess {

		@Override
		public void comProcess(LiveMessage message) {
			if (message instanceof SimpleMessage) {
				SimpleMessage msg = (SimpleMessage) message;

				if (msg.mPanel != LiveMessage.PanelType.TalkTo) {
					addMessageToAdapter(0, message, true);
				} else {
					if (mPager.getCurrentItem() != 1) {
						mMidNum++;
						KShareUtil.setNumUpIcon(mMidNum, (Button) findViewById(AppResources.Ids.notify_count_middle));
					}
					addMessageToAdapter(1, message, true);
				}
			}
		}

	}

	// ACKs are ignored. A free gift, priced "0", is hidden when the free-gift preference, default
	// true, is off. Gifts to the current user raise the tab 3 badge while page 3 is hidden. The
	// effect type decides which lists get the message and whether it animates. For example, a
	// plain gift with no recipient while a mic user is set goes to lists 0 and 2 and animates.
	private class GiftMessageProcess extends LiveMessageProcess {

		@Override
		public void ackMessage(LiveMessage message) {

		}

		@Override
		public void comProcess(LiveMessage message) {
			if (message instanceof GiftMessage) {
				GiftMessage msg = (GiftMessage) message;
				Gift gift = msg.getGift();

				boolean isFreeGift = true;

				if (gift != null && "0".equalsIgnoreCase(gift.price)) { // 免费礼物
					isFreeGift = PreferencesUtils.loadPrefBoolean(SimpleLiveRoomActivity.this, PRE_KEY_SHOWFREEGIFT, true);
					if (!isFreeGift) {// 用户屏蔽了免费礼物
						return;
					}
				}

				if (msg.mTo != null && msg.mTo.mUid.equalsIgnoreCase(Session.getCurrentAccount().userId)
						&& mPager.getCurrentItem() != 3) {
					mRightNum++;
					KShareUtil.setNumUpIcon(mRightNum, (Button) findViewById(AppResources.Ids.notify_count_right));
				}

				if (gift != null) {
					boolean showAnim = true;
					switch (gift.effectType) {
					case SaQian:
						if (message.mPanel != LiveMessage.PanelType.Gift) {
							addMessageToAdapter(0, message, true);
						} else {
							addMessageToAdapter(2, message, true);
							showAnim = false;
						}
						break;
					case HanHua:
						addMessageToAdapter(0, message, true);
						break;
					case GuiBin:
						addMessageToAdapter(0, message, true);
						showAnim = false;
						break;
					default:
						addMessageToAdapter(0, message, true);
						addMessageToAdapter(2, message, true);
						if (mMicUser != null && (msg.mTo == null || mMicUser.mUid.equals(msg.mTo.mUid))) {
							showAnim = true;
						} else {
							showAnim = false;
						}
						break;
					}

					ULog.d("LiveGiftView", "showAnim: " + showAnim + "gift.id: " + gift.groupId);
					if (!showAnim) return;

					// sigVersion "1", or a HanHua effect, uses the center view, but global gifts
					// are skipped there because GlobalGiftMessageProcess plays them. Otherwise the
					// side gift view plays the animation.
					if ("1".equalsIgnoreCase(mConfig.sigVersion) || gift.effectType == Gift.EffectType.HanHua) {
						if (!"1".equalsIgnoreCase(msg.mGlobal)) {
							mCenterGiftView.playGiftAnim(mConfig, gift, msg);
						}
					} else {
						mGiftView.playGiftAnim(mConfig, gift, msg);
					}
				}
			}
		}
	}

	// Global gifts follow the same free-gift rule, are marked global and always play in the center
	// view. A gift sent in another room is marked disabled, judged by comparing its room id with
	// this room's.
	private class GlobalGiftMessageProcess extends LiveMessageProcess {

		@Override
		public void ackMessage(LiveMessage message) {

		}

		@Override
		public void comProcess(LiveMessage message) {
			if (message instanceof GiftMessage) {
				GiftMessage msg = (GiftMessage) message;
				Gift gift = msg.getGift();

				boolean isFreeGift = true;

				if (gift != null && "0".equalsIgnoreCase(gift.price)) { // 免费礼物
					isFreeGift = PreferencesUtils.loadPrefBoolean(SimpleLiveRoomActivity.this, PRE_KEY_SHOWFREEGIFT, true);
					if (!isFreeGift) {// 用户屏蔽了免费礼物
						return;
					}
				}

				ULog.d("SocketRouter", "Global Gift: " + gift);
				if (gift != null) {
					gift.global = "1";
					if (!mRoom.roomId.equalsIgnoreCase(msg.mRid + "")) {
						gift.enabled = false;
					}
					mCenterGiftView.playGiftAnim(mConfig, gift, msg);
				}

			}
		}
	}

	// On a successful join the password is saved under "rid" plus the room id for the next
	// connect. The first and second stream URLs become the primary and secondary seats, and the
	// seats open through showRoomInfo with join and report both set. Other joins update the room
	// status and appear in chat.
	private class JoinMessage extends LiveMessageProcess {

		@Override
		public void ackMessage(LiveMessage message) {
			if (mRoom != null & !TextUtils.isEmpty(mRoom.password)) {
				PreferencesUtils.savePrefString(SimpleLiveRoomActivity.this, "rid" + mRoom.roomId, mRoom.password);
			}
			SimpleMessage sm = (SimpleMessage) message;
			List<Rtmp.RtmpUrls> urls = sm.mRtmp.urlsList;

			if (urls != null && urls.size() > 0) {
				mAudRtmpUrl = urls.get(0);
			}

			if (urls != null && urls.size() > 1) {
				mRightAudRtmpUrl = urls.get(1);
			} else {
				mRightAudRtmpUrl = null;
			}

			showRoomInfo(sm.retRoom, true, true);
		}

		@Override
		public void broadcastMessage(LiveMessage message) {
			super.broadcastMessage(message);
		}

		@Override
		public void comProcess(LiveMessage message) {
			if (mRoom == null) {
				mRoom = ((SimpleMessage) message).retRoom;
			}
			mRoom.copyStatus(((SimpleMessage) message).retRoom);
			showRoomInfo(mRoom);
			addMessageToAdapter(0, message, true);
		}

	}

	// Own ACKs and server leaves are ignored. Other leaves refresh the room status, but only the
	// owner's leave is shown in chat.
	private class LeaveMessage extends LiveMessageProcess {

		@Override
		public void ackMessage(LiveMessage message) {

		}

		@Override
		public void serverMessage(LiveMessage message) {

		}

		@Override
		public void comProcess(LiveMessage message) {
			SimpleMessage msg = (SimpleMessage) message;
			User user = msg.mUser;

			if (mRoom == null && msg.retRoom != null) {
				mRoom = msg.retRoom;
			}

			mRoom.copyStatus(msg.retRoom);
			showRoomInfo(mRoom);

			if (user.mUid.equalsIgnoreCase(mRoom.owner.mUid)) {
				addMessageToAdapter(0, message, true);
			}
		}
	}

	// Closing the mic, by ACK or by server, resets the controller through downMic; broadcasts only
	// appear in chat.
	private class CloseMicMessage extends LiveMessageProcess {

		@Override
		public void ackMessage(LiveMessage message) {
			downMic();
		}

		@Override
		public void serverMessage(LiveMessage message) {
			downMic();
		}

		@Override
		public void comProcess(LiveMessage message) {
			addMessageToAdapter(0, message, true);
		}

	}

	// Broadcast cancels appear in chat only when the reason is a user or admin cancelling the mic
	// queue.
	private class CancelMicMessage extends LiveMessageProcess {
		@Override
		public void ackMessage(LiveMessage message) {
			Toaster.showLongAtCenter(SimpleLiveRoomActivity.this, "操作成功");
		}

		@Override
		public void comProcess(LiveMessage message) {
			MicMessage msg = ((MicMessage) message);
			switch (msg.mReason) {
			case USER_CANCEL_MIC_QUEUE:
			case ADMIN_CANCEL_MIC_QUEUE:
				addMessageToAdapter(0, message, true);
				break;
			default:
				break;
			}
		}
	}

	// Only ACKs and broadcasts are handled. Normal and server flags reach the default comProcess,
	// which does nothing.
	private class AdjustMicMessage extends LiveMessageProcess {

		@Override
		public void ackMessage(LiveMessage message) {
			Toaster.showLongAtCenter(SimpleLiveRoomActivity.this, "调整排麦顺序成功");
		}

		@Override
		public void broadcastMessage(LiveMessage message) {
			addMessageToAdapter(0, message, true);
		}

	}

	// The ACK toast only appears when the room was launched with the mMedia extra.
	private class ReqMicMessage extends LiveMessageProcess {

		@Override
		public void ackMessage(LiveMessage message) {
			if (mMedia != null) {
				Toaster.showShortAtCenter(SimpleLiveRoomActivity.this, "您已经排麦，请耐心等待");
			}
		}

		@Override
		public void comProcess(LiveMessage message) {
			addMessageToAdapter(0, message, true);
		}

	}

	// A server kick aimed at the current account opens the muted dialog, which finishes the room
	// on OK; other users' kicks are broadcast to chat.
	private class KickUserMessage extends LiveMessageProcess {

		@Override
		public void ackMessage(LiveMessage message) {
			Toaster.showLongAtCenter(SimpleLiveRoomActivity.this, "踢人成功");
		}

		@Override
		public void serverMessage(LiveMessage message) {
			SimpleMessage sm = (SimpleMessage) message;
			if (sm.mUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().userId)) {
				showRoomMuted("你被管理员踢出了房间");
			}
		}

		@Override
		public void comProcess(LiveMessage message) {
			addMessageToAdapter(0, message, true);
		}

	}

	// Passes the new accompaniment to the controller when both exist; ACKs are ignored.
	private class ChangeBanzouMessage extends LiveMessageProcess {

		@Override
		public void ackMessage(LiveMessage message) {

		}

		@Override
		public void comProcess(LiveMessage message) {
			if (message instanceof MicMessage) {
				MicMessage msg = (MicMessage) message;
				if (mController != null) {
					if (msg.mBanzou != null) {
						mController.changeBanzou(msg.mBanzou);
					}
				}
			}
		}
	}

	// Takes the new primary URLs and mic user and stops all playback; downMic then finds no
	// running object and sets the controller to None. The primary stream is reopened by
	// MediaMessage, which reads mAudRtmpUrl. Only named users stepping down are shown in chat.
	private class ChangeMicMessage extends LiveMessageProcess {

		@Override
		public void comProcess(LiveMessage message) {
			if (message instanceof MicMessage) {
				MicMessage msg = (MicMessage) message;

				if (msg.mRtmp != null && msg.mRtmp.urlsList != null && msg.mRtmp.urlsList.size() > 0) {
					mAudRtmpUrl = msg.mRtmp.urlsList.get(0);
				}

				showPlayerInfo(null, false);

				if (msg.mUpUser != null) {
					msg.mUpUser.mBanzou = msg.mBanzou;
				}
				mMicUser = msg.mUpUser;
				processRecorderUser(mMicUser);

				closeMediaPlayer(-1);
				downMic();

				if (msg.mDownUser != null && !msg.mDownUser.isAnonymous()) {
					addMessageToAdapter(0, message, true);
					if (msg.mDownUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().userId)) {// 自己
						switch (mRoom.roomClass) {
						default:
							break;
						}
					}
				}
			}
		}
	}

	// Broadcasts action with the message key's string form under "message_key".
	private void sendBroadcast(String action, MessageKey key) {
		Intent intent = new Intent(action);
		intent.putExtra("message_key", key.getKey());
		sendBroadcast(intent);
	}

	// Once the recorder user is the current account it stays fixed. Otherwise it follows each new
	// mic user, including null.
	private void processRecorderUser(User user) {
		if (mRecorderUser != null && mRecorderUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().userId)) {
			return;
		}

		mRecorderUser = user;
	}

	// While recording, only the primary object's user is refreshed. Otherwise an anchor in the
	// message becomes the mic user and the old streams close. With URLs and a mic user known, the
	// primary stream opens with that user's mix flag and the timer restarts with no accompaniment
	// time.
	private class MediaMessage extends LiveMessageProcess {

		@Override
		public void ackMessage(LiveMessage message) {

		}

		@Override
		public void comProcess(LiveMessage message) {
			if (mController.isRecordController()) {
				mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Primary, mMicUser);
			} else {
				if (message instanceof SimpleMessage) {
					SimpleMessage simpleMessage = (SimpleMessage) message;
					if (simpleMessage.mAnchor != null) {
						mMicUser = simpleMessage.mAnchor;

						processRecorderUser(mMicUser);

						ULog.d(TAG, "Message_Media - micUser: " + mMicUser.mUid);

						closeMediaPlayer(-1);
					}

					if (mAudRtmpUrl != null && mMicUser != null) {
						mAudRtmpUrl.isMixStream = mMicUser.isMixStreams;
						showPlayerInfo(mMicUser, true);
						openMediaPlayer(mAudRtmpUrl, 0);
						mController.stopTimer();
						mController.beginTimer(-1, 0, 0);

						mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Primary, mMicUser);
					}
				}
			}
		}
	}

	// When the secondary user is the current account, only the seat's user is refreshed. An Accept
	// with known URL and user reopens the secondary seat. Anything else forgets the secondary URL
	// and user and closes the seat. Both cases appear in chat.
	private class MultiMediaMessage extends LiveMessageProcess {

		@Override
		public void ackMessage(LiveMessage message) {
		}

		@Override
		public void comProcess(LiveMessage message) {
			if (mMicRightUser != null && mMicRightUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().userId)) {// 自己
				mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Secondary, mMicRightUser);
				return;
			}

			if (message instanceof SimpleMessage) {
				if (((SimpleMessage) message).mAckType == SimpleMessage.ACKType.Accept && mRightAudRtmpUrl != null && mMicRightUser != null) {
					mRightAudRtmpUrl.isMixStream = mMicRightUser.isMixStreams;
					closeMediaPlayer(1);
					openMediaPlayer(mRightAudRtmpUrl, 1);

					mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Secondary, mMicRightUser);
				} else {
					mRightAudRtmpUrl = null;
					mMicRightUser = null;
					closeMediaPlayer(1);
				}

				addMessageToAdapter(0, message, true);
			}
		}
	}

	// The ACK toasts; other flags post to chat and close the secondary seat.
	private class MultiCancelMicMessage extends LiveMessageProcess {
		@Override
		public void ackMessage(LiveMessage message) {
			Toaster.showShort(SimpleLiveRoomActivity.this, "操作成功");
		}

		@Override
		public void comProcess(LiveMessage message) {
			super.comProcess(message);
			addMessageToAdapter(0, message, true);

			closeMediaPlayer(1);
		}
	}

	// Inherits every default, so confirm messages of any flag do nothing.
	private class MultiConfirmMicMessage extends LiveMessageProcess {
	}

	// Mirrors CloseMicMessage: the ACK and server flags reset the controller, and broadcasts go to
	// chat.
	private class MultiColseMicMessage extends LiveMessageProcess {

		@Override
		public void ackMessage(LiveMessage message) {
			downMic();
		}

		@Override
		public void serverMessage(LiveMessage message) {
			downMic();
		}

		@Override
		public void comProcess(LiveMessage message) {
			addMessageToAdapter(0, message, true);
		}

	}

	// Stores the secondary URLs and user for a later MultiMedia Accept. When a named user steps
	// down, the change is shown and the secondary seat is closed.
	private class MultiChangeMicMessage extends LiveMessageProcess {

		@Override
		public void comProcess(LiveMessage message) {
			if (message instanceof MicMessage) {
				MicMessage msg = (MicMessage) message;

				if (msg.mRtmp != null && msg.mRtmp.urlsList != null && msg.mRtmp.urlsList.size() > 0) {
					mRightAudRtmpUrl = msg.mRtmp.urlsList.get(0);
				}

				mMicRightUser = msg.mUpUser;
				processRecorderUser(mMicRightUser);

				if (msg.mDownUser != null && !msg.mDownUser.isAnonymous()) {
					addMessageToAdapter(0, message, true);

					closeMediaPlayer(1);
				}
			}
		}
	}

	// The ACK only toasts; other flags post to chat.
	private class MultiInviteMicMessage extends LiveMessageProcess {

		@Override
		public void ackMessage(LiveMessage message) {
			Toaster.showLongAtCenter(SimpleLiveRoomActivity.this, "操作成功");
			backToCurrentActivity();
		}

		@Override
		public void comProcess(LiveMessage message) {
			addMessageToAdapter(0, message, true);
		}

	}

	// Incoming connect-mic requests count toward the badge only while canDoConnectMic holds, that
	// is, when the current account holds the mic in a Show room.
	private class MultiReqMicMessage extends LiveMessageProcess {

		@Override
		public void ackMessage(LiveMessage message) {
			Toaster.showShort(SimpleLiveRoomActivity.this, "请求连麦成功");
		}

		@Override
		public void comProcess(LiveMessage message) {
			if (canDoConnectMic()) {
				setMultiReqNum(multiReqNum + 1);
			}
		}
	}

	private class OpenMicMessage extends LiveMessageProcess {
		@Override
		public void ackMessage(LiveMessage message) {
			processOpenMic(message);
		}

		@Override
		public void serverMessage(LiveMessage message) {
			processOpenMic(message);
		}

		private void processOpenMic(LiveMessage message) {
		}
	}

	// Applies room name and class changes from the property list; other property types are
	// skipped. The header is refreshed even when the list is empty.
	private class RoomUpdateMessage extends LiveMessageProcess {

		@Override
		public void comProcess(LiveMessage message) {
			SimpleMessage sm = (SimpleMessage) message;
			if (sm.mPropertys != null && sm.mPropertys.size() > 0) {
				for (int i = 0; i < sm.mPropertys.size(); i++) {
					SimpleMessage.Property property = sm.mPropertys.get(i);
					switch (property.getType()) {
					case RoomName:// 房间名称
						mRoom.roomName = property.getNewValue();
						break;
					case Type:
						// 房间直播类型
						mRoom.roomClass = RoomInfo.RoomClass.fromType(property.getNewValue());
						break;
					default:
						break;
					}
				}
			}
			showRoomInfo(mRoom);
		}

	}

	// Shows the server's text as a toast when it is not empty.
	private class ToastMessage extends LiveMessageProcess {

		@Override
		public void comProcess(LiveMessage message) {

			if (message instanceof SimpleMessage) {
				SimpleMessage sm = (SimpleMessage) message;
				if (!TextUtils.isEmpty(sm.mMsg)) {
					Toaster.showShortAtCenter(SimpleLiveRoomActivity.this, sm.mMsg);
				}
			}
		}

	}

	// Family messages for the TalkTo panel go to page 1, and all others go to page 0; no badge is
	// raised.
	private class FamilyMessage extends LiveMessageProcess {

		@Override
		public void ackMessage(LiveMessage message) {

		}

		@Override
		public void comProcess(LiveMessage message) {
			if (message instanceof ClubMessage) {
				ClubMessage club = (ClubMessage) message;
				switch (club.mType) {
				default:
					if (club.mPanel != LiveMessage.PanelType.TalkTo) {
						addMessageToAdapter(0, message, true);
					} else {
						if (liveMessageAdapters.size() < 1) return;

						mPager.getCurrentItem();
						addMessageToAdapter(1, message, true);
					}
					break;
				}
			}
		}

	}

	// Any family-dissolved message opens the muted dialog, which finishes the room on OK.
	private class FamilyDisMessage extends LiveMessageProcess {

		@Override
		public void comProcess(LiveMessage message) {
			showRoomMuted("家族已解散");
		}

	}

	// Base dispatcher in which every flag-specific method falls through to comProcess, which does
	// nothing. Subclasses override comProcess for common handling and a flag method where one flag
	// needs different or no handling.
	private class LiveMessageProcess {
		public void ackMessage(LiveMessage message) {
			comProcess(message);
		}

		public void broadcastMessage(LiveMessage message) {
			comProcess(message);
		}

		public void serverMessage(LiveMessage message) {
			comProcess(message);
		}

		public void normalMessage(LiveMessage message) {
			comProcess(message);
		}

		public void comProcess(LiveMessage message) {
		}
	}

	// Every drag callback returns false, so none of them reports the drag as handled.
	private ListViewOnTouch mListViewOnTouch = new ListViewOnTouch() {
		@Override
		public boolean OnDragUpMove() {
			return false;
		}

		@Override
		public boolean OnDragDownMove() {
			return false;
		}

		@Override
		public boolean OnDrag() {
			return false;
		}

		@Override
		public boolean OnDragXMove() {
			return false;
		}
	};

}
