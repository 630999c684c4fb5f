/*
 * Applies a downloaded or locally made ring as the phone, message, alarm or per-contact ringtone.
 * Callers pick the targets with setRingForType or setPendingRing. Both resolve a RingInfo for the
 * current ringData, and when the file is complete they call setRing, which first registers the
 * file in MediaStore through insertRingtoneMedia and then writes each selected target. When the
 * file is not complete, the request is parked in waitingDownload and pendingType, and the
 * DownloadManager observer callback replays it later through the handler. All user feedback is a
 * Toast posted through SetRingHandler, which holds the setter only weakly.
 */
package com.melnodex.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.Toast;

import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.base.bean.MakeRingData;
import com.melnodex.base.bean.RingData;
import com.melnodex.base.bean.RingInfo;
import com.melnodex.base.log.AppLog;
import com.melnodex.base.log.FileLog;
import com.melnodex.callbacks.RingDataObserver;
import com.melnodex.callbacks.RingSetObserver;
import com.melnodex.cailing.R;
import com.melnodex.cailing.RingDDApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

public class RingtoneSetter implements RingSetObserver {
	private final static String TAG = RingtoneSetter.class.getSimpleName();
	/**
	 * The single shared instance. getInstance creates it and release clears it; after a release,
	 * the next getInstance builds and registers a new one.
	 */
	private static RingtoneSetter instance = null;

	private boolean waitingDownload = false; // 等待下载完成后完成设置标记
	private RingData ringData;
	/**
	 * The type mask that setRing replays when message 2000 arrives while waitingDownload is true.
	 */
	private int pendingType;
	private final static int UI_FAIL = 1001;
	private final static int UI_SUCCESS = 1002;
	/**
	 * Created together with the instance, so the Handler binds to the Looper of the thread that
	 * first calls getInstance. That thread needs a Looper, normally the main one, for the toasts
	 * to show.
	 */
	private SetRingHandler handler = new SetRingHandler(this);
	/**
	 * Maps a contact ID to an action: 0 resets that contact to the system default ringtone and 1
	 * assigns the new ring. updateContactRingtones skips any other value.
	 */
	private HashMap<String, Integer> contactActions = new HashMap<String, Integer>();
	private Context context;// 当前的上下文
	private String source;// 设置来源
	private String pageFrom;

	/**
	 * Synchronized so that two threads cannot both build an instance and register two observers
	 * with DownloadManager. The context from the first call is kept for the life of the instance,
	 * and later arguments are ignored.
	 */
	public static synchronized RingtoneSetter getInstance(Context paramContext) {
		if (instance == null) {
			instance = new RingtoneSetter(paramContext);
			DownloadManager.getInstance(paramContext).addObserver(instance);// 在下载列表中监听下载事件
			AppLog.debug(TAG, "getInstance: SetRingTone created!");
		}
		return instance;
	}

	public static RingtoneSetter getExistingInstance() {
		if (instance != null) {
			return instance;
		}
		return null;
	}

	private RingtoneSetter(Context paramContext) {
		context = paramContext;
	}

	/**
	 * Prepares a per-contact assignment. The caller's map is copied, so later changes to it have
	 * no effect here. If the file is ready, setRing(8) runs at once; otherwise a hint toast is
	 * posted and the request waits for the download.
	 */
	public void setPendingRing(HashMap<String, Integer> contactList, RingData paramRingData,
			String source, String pageFrom) {
		contactActions.clear();
		contactActions.putAll(contactList);
		waitingDownload = false;
		ringData = paramRingData;
		this.source = source;
		this.pageFrom = pageFrom;

		// The file counts as ready when score >= playCount and playCount is non-negative. For
		// example, score 2048 with playCount 2048 proceeds, while playCount -1, or score 1024
		// against 2048, waits.
		RingInfo localRingInfo = resolveRingInfo();
		if (localRingInfo == null) {
			AppLog.error(TAG, "不应该为空，找漏洞吧！");
			handler.sendEmptyMessage(UI_FAIL);
		} else if ((localRingInfo.score >= localRingInfo.playCount)
				&& (localRingInfo.playCount >= 0))
			setRing(8);
		else {
			waitingDownload = true;
			pendingType = 8;
			Message localMessage = new Message();
			// The hint reuses the UI_SUCCESS code because that branch only shows msg.obj as the
			// toast text.
			localMessage.what = 1002;

			String str = context.getResources()
					.getString(R.string.set_ring_not_down_finish_hint);
			str += context.getResources().getString(R.string.set_ring_contact);
			localMessage.obj = str;

			handler.sendMessage(localMessage);
		}
	}

	/**
	 * Uses the same readiness check as setPendingRing, but for phone, message and alarm targets.
	 * The waiting hint reads more bits than setRing applies: 1 or 32 add the call label, 2, 64 or
	 * 128 add the message label, and 4 adds the alarm label. For example, type 6 appends the
	 * message label and then the alarm label.
	 */
	public void setRingForType(int type, RingData rd, String source, String pageFrom) {
		waitingDownload = false;
		ringData = rd;
		this.source = source;
		this.pageFrom = pageFrom;

		RingInfo localRingInfo = resolveRingInfo();
		if (localRingInfo == null) {
			AppLog.error(TAG, "不应该为空，找漏洞吧！");
			handler.sendEmptyMessage(UI_FAIL);
		} else {
			AppLog.debug(TAG, "type = " + type);
			if ((localRingInfo.score >= localRingInfo.playCount)
					&& (localRingInfo.playCount >= 0))
				setRing(type);
			else {
				AppLog.debug(TAG, "铃声尚未下载完成，下载完之后再设置铃声");
				waitingDownload = true;
				pendingType = type;
				Message localMessage = new Message();
				localMessage.what = 1002;

				String temp = this.context.getResources().getString(
						R.string.set_ring_not_down_finish_hint);

				if (((type & 1) != 0) || ((type & 32) != 0)) {
					String temp2 = this.context.getResources().getString(
							R.string.set_ring_incoming_call);
					temp += temp2;
				}
				if (((type & 2) != 0) || ((type & 64) != 0)
						|| ((type & 128) != 0)) {
					String temp2 = this.context.getResources().getString(
							R.string.set_ring_message);
					temp += temp2;
				}
				if ((type & 4) != 0) {
					String temp2 = this.context.getResources().getString(
							R.string.set_ring_alarm);
					temp += temp2;
				}
				localMessage.obj = temp;
				handler.sendMessage(localMessage);
			}
		}
	}

	/**
	 * Always returns true because the per-contact results are not collected, so one failing
	 * contact does not stop the rest.
	 */
	private boolean updateContactRingtones(Uri paramUri) {
		Iterator<String> iter = contactActions.keySet().iterator();
		while (iter.hasNext()) {
			String contactID = iter.next();
			if (contactActions.get(contactID).intValue() == 0) {
				resetContactRingtone(contactID);
			} else if (contactActions.get(contactID).intValue() == 1) {
				setContactRingtone(contactID, paramUri);
			}
		}
		return true;
	}

	/**
	 * Writes the URI string to the contact's custom_ringtone column, addressing the contact by
	 * appending its ID to Contacts.CONTENT_URI. Any exception, such as a missing contacts
	 * permission, returns false.
	 */
	private boolean setContactRingtone(String contactID, Uri paramUri) {
		boolean result = true;
		try {
			Uri localUri1 = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
					contactID);
			ContentValues localContentValues = new ContentValues();
			localContentValues.put("custom_ringtone", paramUri.toString());
			context.getContentResolver().update(localUri1, localContentValues, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Points the contact back at the current system default ringtone. A null default URI throws
	 * inside the try, so that case also returns false.
	 */
	private boolean resetContactRingtone(String contactID) {
		boolean result = true;
		try {
			Uri localUri = Uri.withAppendedPath(
					ContactsContract.Contacts.CONTENT_URI, contactID);
			ContentValues localContentValues = new ContentValues();
			localContentValues.put("custom_ringtone", RingtoneManager
					.getActualDefaultRingtoneUri(context,
							RingtoneManager.TYPE_RINGTONE).toString());
			context.getContentResolver().update(localUri, localContentValues,
					null, null);
		} catch (Exception localException) {
			localException.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Builds the RingInfo used by the readiness check and by insertRingtoneMedia, which reads
	 * getExtra() as the file path. A MakeRingData whose tag file exists is described from that
	 * file directly. If the file is gone, DownloadManager is asked only when rid is non-empty;
	 * otherwise null is returned and callers show the failure toast.
	 */
	private RingInfo resolveRingInfo() {
		RingInfo result = null;
		if (ringData instanceof MakeRingData) {
			MakeRingData localMakeRingData = (MakeRingData) ringData;
			File localFile = new File(localMakeRingData.localPath);

			if (!localFile.exists()) {
				if (!localMakeRingData.rid.equals("")) {
					result = DownloadManager.getInstance(context).getRingInfo(
							ringData.getRid());
				}
			} else { // 文件存在，马上保存到URI.tag 中！
				String type = FileUtils.getFileExtension(localMakeRingData.localPath);
				// The file length is cast to int, which holds the full length only for files under
				// 2 GB.
				result = new RingInfo(ringData.name, ringData.artist, 0,
						(int) localFile.length(), (int) localFile.length(),
						128000, type, "");
				// The file path travels in extra, and insertRingtoneMedia reads it back as
				// ringtonePath.
				result.setExtra(localMakeRingData.localPath);
			}
		} else {
			result = DownloadManager.getInstance(context).getRingInfo(
					ringData.getRid());
		}
		return result;
	}

	/**
	 * A static variant that needs no instance. It registers any file in MediaStore and makes it
	 * the default for the given RingtoneManager type, using the application context from
	 * RingDDApp. It returns true only when the insert yields a URI.
	 */
	public static boolean insertAudioFile(int type, String path,
			String title, String artist, String duration) {
		boolean result = false;
		File localFile = new File(path);
		int fileSize = 0;
		try {
			FileInputStream localFileInputStream = new FileInputStream(
					path);
			// On a freshly opened file stream, available() gives the file's byte length. Opening
			// the stream also proves the file is readable, and an IOException ends the call with
			// false.
			fileSize = localFileInputStream.available();
			localFileInputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			AppLog.error(TAG, "ringtone file missing!");
			return result;
		}
		AppLog.debug(TAG, "ringtone path: " + localFile.getAbsolutePath());
		String extension = FileUtils.getFileExtension(path);
		ContentValues values = new ContentValues();

		// Only the mp3 and aac extensions are accepted; any other extension returns false before
		// MediaStore is touched.
		if (extension.equals("mp3"))
			values.put("mime_type", "audio/mp3");
		else {
			if (!extension.equals("aac")) {
				AppLog.error(TAG, "format data not support");
				return result;
			}

			values.put("mime_type", "audio/aac");
		}

		values.put("_data", localFile.getAbsolutePath());
		values.put("title", title);
		values.put("_size", Integer.valueOf(fileSize));
		values.put("artist", artist);
		values.put("duration", duration);
		values.put("is_ringtone", Boolean.valueOf(true));
		values.put("is_notification", Boolean.valueOf(true));
		values.put("is_alarm", Boolean.valueOf(true));
		values.put("is_music", Boolean.valueOf(false));

		Uri mediaUri = null;
		mediaUri = MediaStore.Audio.Media.getContentUriForPath(localFile
				.getAbsolutePath());
		if (mediaUri == null) {
			AppLog.debug(TAG, "setringtone:uri is NULL!");
		} else {
			AppLog.debug(TAG, "uri encoded = " + mediaUri.toString());
			AppLog.debug(TAG, "uri decoded = " + mediaUri.getPath());
			try {
				String sql = "_data=?";
				Context localContext = RingDDApp.getContext();
				ContentResolver localContentResolver = localContext
						.getContentResolver();
				// Any existing row for the same path is deleted first so the insert does not leave
				// duplicate entries. Failures here are ignored and the insert is still attempted.
				localContentResolver.delete(mediaUri, sql,
						new String[] { localFile.getAbsolutePath() });
			} catch (Exception e) {
			}
			Uri newUri = null;
			try {
				newUri = RingDDApp.getContext().getContentResolver()
						.insert(mediaUri, values);
			} catch (Exception e) {
				return result;
			}
			if (newUri == null) {
				AppLog.debug(TAG, "setringtone: newURI is NULL!");
			} else {
				setDefaultRingtone(RingDDApp.getContext(), type,
						newUri);
				result = true;
			}
		}
		return result;
	}

	// type 为标志位组合：1 来电，2 短信，4 闹钟，8 联系人
	public boolean setRing(final int type) {
		// Registers the file, then applies each bit in the order 1, 2, 4, 8, recording each choice
		// in preferences and reporting it with codes 1, 2, 3 and 4. It returns false only when
		// insertRingtoneMedia fails, which has already posted the failure toast. Mask bits 1, 2
		// and 4 equal RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM, so the same
		// number is passed on to setDefaultRingtone.
		boolean result = false;
		AppLog.debug(RingtoneSetter.TAG, "in setRing");
		// This call must come before the branches below because it also sets ringtonePath, which
		// RingtoneSettings receives.
		Uri localUri = insertRingtoneMedia();
		if (localUri == null) {
			return result;
		} else {
			if ((type & 0x1) != 0) {
				reportSetRing(ringData, 1);
				PreferenceUtil.putStringAndApply(context,
						"user_ring_phone_select", ringData.rid);
				PreferenceUtil.putStringAndApply(context,
						"user_ring_phone_select_name", ringData.name);

				// When the vendor check passes, the vendor helper receives the whole mask instead
				// of the single target. It is called once for every set bit among 1, 2 and 4.
				if (GioneeUtil.isGionee()) {
					GioneeUtil.setRingTone(context, localUri, type);
				} else {
					RingtoneSettings.setRingtone(context, localUri,
							ringtonePath);
					setDefaultRingtone(context, 1, localUri);
				}
			}

			if ((type & 0x2) != 0) {
				reportSetRing(ringData, 2);
				PreferenceUtil.putStringAndApply(context,
						"user_ring_notification_select", ringData.rid);
				PreferenceUtil.putStringAndApply(context,
						"user_ring_notification_select_name", ringData.name);

				if (GioneeUtil.isGionee()) {
					GioneeUtil.setRingTone(context, localUri, type);
				} else {
					RingtoneSettings
							.setNotification(context, localUri, ringtonePath);
					// On one device brand, the notification default is left to RingtoneSettings
					// alone and is not also written through RingtoneManager.
					if (!Build.BRAND.equalsIgnoreCase("OPPO")) {
						setDefaultRingtone(context, 2, localUri);
					}
				}
			}

			if ((type & 0x4) != 0) {
				reportSetRing(ringData, 3);
				PreferenceUtil.putStringAndApply(context,
						"user_ring_alarm_select", ringData.rid);
				PreferenceUtil.putStringAndApply(context,
						"user_ring_alarm_select_name", ringData.name);

				if (GioneeUtil.isGionee()) {
					GioneeUtil.setRingTone(context, localUri, type);
				} else {
					RingtoneSettings.setAlarm(context, localUri, ringtonePath);
					setDefaultRingtone(context, 4, localUri);
				}

			}

			// The contact bit applies contactActions. Only setPendingRing fills that map, so a
			// setRingForType call uses whatever the last setPendingRing left in it.
			if ((type & 0x8) != 0) {
				reportSetRing(ringData, 4);
				updateContactRingtones(localUri);
			}
			ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_RING_CHANGE,
					new ObserverHub.ObserverCallback<RingDataObserver>() {
						@Override
						public void call() {
							observer.onRingDataLoaded(type, RingtoneSetter.this.ringData);
						}
					});

			Message localMessage = new Message();
			// The success toast text is the hint plus one label per applied target. For example,
			// type 5 gives the hint, the call label and a space, then the alarm label and a space;
			// the contact label gets no trailing space.
			localMessage.what = 1002;
			String temp = this.context.getResources().getString(
					R.string.set_ring_hint);

			if ((type & 0x1) != 0) {
				String temp1 = this.context.getResources().getString(
						R.string.set_ring_incoming_call);
				temp += temp1;
				temp += " ";
			}

			if ((type & 0x2) != 0) {
				String temp1 = this.context.getResources().getString(
						R.string.set_ring_message);
				temp += temp1;
				temp += " ";
			}

			if ((type & 0x4) != 0) {
				String temp1 = this.context.getResources().getString(
						R.string.set_ring_alarm);
				temp += temp1;
				temp += " ";
			}

			if ((type & 0x8) != 0) {
				String temp1 = this.context.getResources().getString(
						R.string.set_ring_contact);
				temp += temp1;
			}

			localMessage.obj = temp;
			handler.sendMessage(localMessage);
			result = true;
			return result;
		}
	}

	/**
	 * type is a RingtoneManager constant. Writing system settings can be refused, for example
	 * without the settings-write permission, so every exception is logged and swallowed, and
	 * callers never learn whether the default changed.
	 */
	private static void setDefaultRingtone(Context paramContext, int type,
			Uri paramUri) {
		try {
			RingtoneManager.setActualDefaultRingtoneUri(paramContext, type,
					paramUri);
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
			AppLog.logException(e);
		} catch (SecurityException e2) {
			e2.printStackTrace();
			AppLog.logException(e2);
		} catch (Exception e3) {
			e3.printStackTrace();
			AppLog.logException(e3);
		}
	}

	/**
	 * insertRingtoneMedia writes this and setRing reads it immediately after, so it always
	 * describes the most recent insert.
	 */
	private String ringtonePath;

	/**
	 * Returns the MediaStore URI for the current ring's file, or null after posting the failure
	 * toast. It resolves the RingInfo, measures the file and picks a MIME type. It then deletes
	 * any old row for the path and inserts a fresh row flagged as ringtone, notification and alarm
	 * but not music.
	 */
	private Uri insertRingtoneMedia() {
		Uri result = null;
		RingInfo info = resolveRingInfo();
		if (info == null) {
			AppLog.error(TAG, "data is null");
			handler.sendEmptyMessage(UI_FAIL);
		} else {
			ringtonePath = info.getExtra();

			File localFile = new File(ringtonePath);
			int fileSize = 0;

			try {
				FileInputStream localFileInputStream = new FileInputStream(
						ringtonePath);
				fileSize = localFileInputStream.available();

				localFileInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				AppLog.error(TAG, "ringtone file missing!");
				handler.sendEmptyMessage(UI_FAIL);
				return result;
			}

			AppLog.debug(TAG, "ringtone path: " + localFile.getAbsolutePath());
			ContentValues values = new ContentValues();
			// The MIME type is chosen from info.rid, ignoring case. Null, empty or mp3 gives
			// audio/mp3, aac gives audio/aac, and anything else fails.
			if ((info.rid == null) || (info.rid.length() == 0)) {
				values.put("mime_type", "audio/mp3");
			} else if (info.rid.equalsIgnoreCase("mp3")) {
				values.put("mime_type", "audio/mp3");
			} else if (info.rid.equalsIgnoreCase("aac")) {
				values.put("mime_type", "audio/aac");
			} else {
				AppLog.error(TAG, "format data not support");
				handler.sendEmptyMessage(UI_FAIL);
				return result;
			}

			values.put("_data", localFile.getAbsolutePath());
			values.put("title", ringData.name);
			values.put("_size", Integer.valueOf(fileSize));
			values.put("artist", ringData.artist);
			// The duration is multiplied by 1000 and stored as a double; for example, 30 becomes
			// 30000.0.
			values.put("duration", Double.valueOf(ringData.duration * 1000D));
			values.put("is_ringtone", Boolean.valueOf(true));
			values.put("is_notification", Boolean.valueOf(true));
			values.put("is_alarm", Boolean.valueOf(true));
			values.put("is_music", Boolean.valueOf(false));

			Uri mediaUri = null;
			mediaUri = MediaStore.Audio.Media
					.getContentUriForPath(localFile.getAbsolutePath());

			if (mediaUri == null) {
				AppLog.debug(TAG, "setringtone:uri is NULL!");
				handler.sendEmptyMessage(UI_FAIL);
				return result;
			} else {
				AppLog.debug(TAG, "uri encoded = " + mediaUri.toString());
				AppLog.debug(TAG, "uri decoded = " + mediaUri.getPath());
				// A delete failure is only reported; the insert still runs.
				try {
					String sql = "_data=?";
					context.getContentResolver().delete(mediaUri, sql,
							new String[] { localFile.getAbsolutePath() });
				} catch (Exception e) {
					DeviceInfo.reportError("delete media uri error! uri = "
							+ mediaUri.toString() + "\npath = "
							+ localFile.getAbsolutePath() + "\n"
							+ FileLog.stackTraceOf(e));
				}

				try {
					Uri newUri = context.getContentResolver().insert(
							mediaUri, values);
					if (newUri != null) {
						result = newUri;
						return result;
					}
				} catch (Exception e) {
					DeviceInfo.reportError("insert media uri error! uri = "
							+ mediaUri.toString() + "\npath = "
							+ localFile.getAbsolutePath() + "\n"
							+ FileLog.stackTraceOf(e));
					handler.sendEmptyMessage(UI_FAIL);
					return result;
				}
				// Reached only when insert returned null without throwing.
				AppLog.debug(TAG, "setringtone: newURI is NULL!");
				handler.sendEmptyMessage(UI_FAIL);
			}
		}
		return result;
	}

	/**
	 * extraUrl is sent with a &cucid= prefix, so a null value becomes the text null.
	 */
	private void reportSetRing(RingData data, int type) {
		ApiUrls.logFavorite(data.rid, type, source, pageFrom, "&cucid=" +data.cuccId);
	}

	@Override
	public void onRingSetAdded(RingInfo ringInfo) {
	}

	@Override
	public void onRingSetInserted(RingInfo ringInfo, int position) {
	}

	/**
	 * This is the only observer callback that does anything. It forwards the RingInfo to the
	 * handler as message 2000, where a waiting request may be replayed.
	 */
	@Override
	public void onRingSetRemoved(RingInfo ringInfo) {
		Message msg = handler.obtainMessage(2000, ringInfo);
		handler.sendMessage(msg);
	}

	@Override
	public void onRingSetMoved(RingInfo ringInfo) {
	}

	@Override
	public void onRingSetUpdated(RingInfo ringInfo) {
	}

	/**
	 * Static, with a weak reference, so a queued message does not keep the setter alive. Messages
	 * that arrive after the setter has been collected are dropped.
	 */
	private static class SetRingHandler extends Handler {
		private WeakReference<RingtoneSetter> outerRef;

		public SetRingHandler(RingtoneSetter setter) {
			this.outerRef = new WeakReference<RingtoneSetter>(setter);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RingtoneSetter setter = this.outerRef.get();
			if (setter == null) {
				return;
			}

			switch (msg.what) {
			case UI_FAIL:
				Toast.makeText(
						setter.context,
						setter.context.getResources().getText(
								R.string.set_ring_error_message),
						Toast.LENGTH_LONG).show();
				break;

			case UI_SUCCESS:
				String temp = (String) msg.obj;
				Toast.makeText(setter.context, temp, Toast.LENGTH_LONG).show();
				break;
			// Replays the parked request when one is waiting. The flag is cleared afterwards so
			// that a later 2000 message does not set the ring again.
			case 2000:
				RingInfo info = (RingInfo) msg.obj;

				if (setter.ringData != null && setter.waitingDownload
						&& info.duration == setter.ringData.getRid()) {
					setter.setRing(setter.pendingType);

					// 注意重置等待下载标志，以免后面再次下载时执行到此处的代码
					setter.waitingDownload = false;
				}
				break;
			}
		}

	}

	/**
	 * Drops pending toasts and the singleton reference, so the next getInstance creates a fresh
	 * setter and registers it again.
	 */
	public void release() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		instance = null;
	}

}
