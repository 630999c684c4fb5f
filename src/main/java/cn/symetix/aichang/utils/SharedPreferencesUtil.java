/*
 * Persists small app settings through Android SharedPreferences, and persists objects through Java
 * serialization into app-private files. Toning volumes live in the "toning_prf" file. Recording
 * time offsets and a first-toning flag live in "record_prf", and room passwords live in
 * "room_info" as one delimited string. Video delay and support flags are handed to
 * PreferencesUtils under the keys declared below. Every write uses commit(), so it finishes before
 * the method returns. The room password methods share a "gid-pwd;gid-pwd" format: saveRoomPassword
 * and addRoomPassword write it and getRoomPasswordMap parses it.
 */
package cn.symetix.aichang.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.melnodex.util.FileUtils2;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SharedPreferencesUtil {
	public static final String GiftCacheFile = "gift_classic_file";
	private static String tag = "SharedPreferencesUtil";
	private static String MachineLeverKey = "machine_lever";
	private static String MachineVideoLeverKey = "machine_lever_video";
	private static final String MachineRoomVideo = "room_support_video";
	private static final String MachineRoomVideoAdjust = "room_support_video_adjust";//房间视频延迟调整
	private static final String MachineRoomVideoCut    = "room_support_video_cut";//房间视频延迟截至
	private static final String MachineRoomMonitor = "room_monitor";
	/**
	 * Defaults returned by the toning getters when nothing has been saved yet, for both the
	 * current triple and the last-saved triple.
	 */
	public final static int defalt_voice_size = 70;
	public final static int defalt_music_size = 60;
	public final static int defalt_music_type = 0;

	public static void saveToningSetting(Activity activity, int voice_size, int music_size, int music_type) {
		Editor editor = activity.getSharedPreferences("toning_prf", Activity.MODE_PRIVATE).edit();
		editor.putInt("voice_size", voice_size);
		editor.putInt("music_size", music_size);
		editor.putInt("music_type", music_type);
		editor.commit();
	}

	/**
	 * Returns {voice, music, type} in the same order as the arguments of saveToningSetting; with
	 * nothing saved it yields {70, 60, 0}.
	 */
	public static Integer[] getToningSetting(Activity activity) {
		SharedPreferences preferences = activity.getSharedPreferences("toning_prf", Activity.MODE_PRIVATE);
		return new Integer[] { preferences.getInt("voice_size", defalt_voice_size),
				preferences.getInt("music_size", defalt_music_size), preferences.getInt("music_type", defalt_music_type) };
	}

	/**
	 * 最后一次歌曲保存的音量设置
	 */
	public static void saveLastSaveToningSetting(Activity activity, int voice_size, int music_size, int music_type) {
		// Uses the same "toning_prf" file as saveToningSetting but separate "last_save_" keys, so
		// the two triples never overwrite each other.
		Editor editor = activity.getSharedPreferences("toning_prf", Activity.MODE_PRIVATE).edit();
		editor.putInt("last_save_voice_size", voice_size);
		editor.putInt("last_save_music_size", music_size);
		editor.putInt("last_save_music_type", music_type);
		editor.commit();
    }

	public static Integer[] getLastSaveToningSetting(Activity activity) {
		SharedPreferences preferences = activity.getSharedPreferences("toning_prf", Activity.MODE_PRIVATE);
		// Falls back to the same defaults as getToningSetting, so until a song's settings are
		// saved this returns {70, 60, 0}.
		return new Integer[] { preferences.getInt("last_save_voice_size", defalt_voice_size),
				preferences.getInt("last_save_music_size", defalt_music_size), preferences.getInt("last_save_music_type", defalt_music_type) };
	}

	public static void saveDeltaTime(long time, Context context) {
		// This file also holds the service offset and the first-toning flag, each under its own
		// key.
		SharedPreferences preferences = context.getSharedPreferences("record_prf", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putLong("delta_time_ms", time);
		editor.commit();
	}
	
	/**
	 * getServiceDeltaTime  /service offset time
	 */
	public static long getServiceDeltaTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("record_prf", Context.MODE_PRIVATE);
		// Reads a key separate from "delta_time_ms", so this value and getDeltaTime never share
		// storage; returns 0 when nothing is stored.
		return preferences.getLong("service_delta_time_ms", 0);
	}
	
	/**
	 * saveServiceDeltaTime  /service offset time
	 */	
	public static void saveServiceDeltaTime(long time, Context context) {
		SharedPreferences preferences = context.getSharedPreferences("record_prf", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putLong("service_delta_time_ms", time);
		editor.commit();
	}

	/*
	 *  视频延迟调整
	 */
    public static void saveServiceVideoDeltaTime(long time, Context context) {
		// Stored through PreferencesUtils rather than "record_prf"; getServiceVideoDeltaTime reads
		// the same key with default 0.
		PreferencesUtils.savePrefLongWriteable(context,MachineRoomVideoAdjust,time);
    }

	public static long getServiceVideoDeltaTime(Context context) {
		return PreferencesUtils.loadPrefLongWriteable(context,MachineRoomVideoAdjust,0);
	}

	/*
	 *  视频剪切时间
	 */
	public static void saveServiceVideoCut(long time, Context context) {
		PreferencesUtils.savePrefLongWriteable(context,MachineRoomVideoCut,time);
	}

	public static long getServiceVideoCut(Context context) {
		return PreferencesUtils.loadPrefLongWriteable(context,MachineRoomVideoCut,0);
	}

	/**
	 * support room video
	 */
	public static boolean getServiceVideoSupport(Context context) {
		// Defaults to false, so room video counts as unsupported until saveServiceVideoSupport
		// stores true.
		return PreferencesUtils.loadPrefBooleanWriteable(context,MachineRoomVideo,false);
	}
	public static void saveServiceVideoSupport(Context context,boolean support) {
		PreferencesUtils.savePrefBooleanWriteable(context,MachineRoomVideo,support);
	}

	/**
	 * monitor server capabilty
	 */
	public static boolean getServiceVideoMonitorSupport(Context context) {
		// Follows the same pattern as the video flag: false until saveServiceVideoMonitorSupport
		// stores a value.
		return PreferencesUtils.loadPrefBooleanWriteable(context,MachineRoomMonitor,false);
	}
	public static void saveServiceVideoMonitorSupport(Context context,boolean monitor) {
		PreferencesUtils.savePrefBooleanWriteable(context,MachineRoomMonitor,monitor);
	}

	public static long getDeltaTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("record_prf", Context.MODE_PRIVATE);
		// The default 0 means saveDeltaTime has not stored an offset yet.
		return preferences.getLong("delta_time_ms", 0);
	}
	
	public static void setNoFirstTongingTime(boolean noFirst,Context context){
		SharedPreferences preferences = context.getSharedPreferences("record_prf", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// Stored inverted under the key that isFirstTongingTime reads, so passing true makes later
		// reads return false.
		editor.putBoolean("is_first_tonging_time", !noFirst);
		editor.commit();
	}
	
	public static boolean isFirstTongingTime(Context context){
		SharedPreferences preferences = context.getSharedPreferences("record_prf", Context.MODE_PRIVATE);
		// Returns true until setNoFirstTongingTime(true) has stored false.
		return preferences.getBoolean("is_first_tonging_time", true);
	}

	public static Object saveObjectToFile(Context context, Object object, String name) {
		// 把对象写到本地
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE replaces any existing file of that name instead of appending to it.
			fos = context.openFileOutput(name, Context.MODE_PRIVATE);
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(fos);
			// The object graph must be Serializable; otherwise a NotSerializableException, which
			// is an IOException, is caught and printed below.
			objectOutputStream.writeObject(object);
			objectOutputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FileUtils2.closeQuietly(fos);
		}
		// Always returns null, whether or not the write succeeded, so callers cannot detect a
		// failure from the result.
		return null;
	}

	public static List<Integer> getEmojiRentlyFromFile(Context context, String name) {
		// The list is created before reading, so a missing file, bad data or an unknown class
		// still returns an empty, non-null list.
		List<Integer> gifts = new ArrayList<Integer>();
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(name);
			ObjectInputStream objectInputStream = new ObjectInputStream(fis);
			// Items are added only after readObject has finished, so the result holds either every
			// stored entry or none.
			gifts.addAll((List<Integer>) objectInputStream.readObject());
			objectInputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FileUtils2.closeQuietly(fis);
		}
		return gifts;
	}

	public static Object getObjectFromFile(Context context, String name) {
		Object object = null;
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(name);
			ObjectInputStream objectInputStream = new ObjectInputStream(fis);
			object = objectInputStream.readObject();
			objectInputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FileUtils2.closeQuietly(fis);
		}
		// Null when the file is missing or cannot be read; callers must check for null and cast
		// the result themselves.
		return object;
	}

	public static void saveRoomPassword(Activity activity, HashMap<String, String> gidpwd) {
		Editor editor = activity.getSharedPreferences("room_info", Activity.MODE_PRIVATE).edit();
		// Stays null when the map is empty; nothing is written in that case, and the previously
		// stored string remains.
		String pwd = null;
		// join all entries as "gid-pwd" separated by ";"
		Set<Map.Entry<String, String>> entrySets = gidpwd.entrySet();
		Iterator<Map.Entry<String, String>> iter = entrySets.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			if (!TextUtils.isEmpty(pwd)) {
				// For example, {"12":"ab","34":"cd"} becomes "12-ab;34-cd", in HashMap iteration
				// order; the whole stored string is then replaced, not merged.
				pwd += ";" + entry.getKey() + "-" + entry.getValue();
			} else {
				pwd = entry.getKey() + "-" + entry.getValue();
			}
		}
		if (pwd != null) {
			ULog.d(tag, "saveRoomPassword" + pwd);
			editor.putString("room_password", pwd);
			editor.commit();
		}
	}

	public static String getRoomPassword(Activity activity) {
		SharedPreferences sp = activity.getSharedPreferences("room_info", Activity.MODE_PRIVATE);
		ULog.d(tag, "getRoomPassword" + sp.getString("room_password", ""));
		return sp.getString("room_password", "");
	}

	public static void addRoomPassword(Activity activity, String gid, String pwd) {
		SharedPreferences sp = activity.getSharedPreferences("room_info", Activity.MODE_PRIVATE);
		// Appends without checking for an existing gid, so repeated gids pile up;
		// getRoomPasswordMap keeps the last one.
		String pwds = sp.getString("room_password", "");
		if (!TextUtils.isEmpty(pwds)) {
			pwds += ";" + gid + "-" + pwd;
		} else {
			pwds += gid + "-" + pwd;
		}
		Editor editor = sp.edit();
		editor.putString("room_password", pwds);
		ULog.d(tag, "addRoomPassword" + pwds);
		editor.commit();
	}

	public static HashMap<String, String> getRoomPasswordMap(Activity activity) {
		HashMap<String, String> roomPwd = new HashMap<String, String>();
		SharedPreferences sp = activity.getSharedPreferences("room_info", Activity.MODE_PRIVATE);
		String pwds = sp.getString("room_password", "");
		ULog.d(tag, "getRoomPasswordMap" + pwds);
		if (!TextUtils.isEmpty(pwds)) {
			String[] lists = pwds.split(";");
			for (int i = 0; i < lists.length; i++) {
				// Later puts overwrite earlier ones, so "12-ab;12-xy" yields {"12":"xy"}. Only the
				// first "-" separates gid from password, so "12-a-b" yields {"12":"a-b"}; pieces
				// without a "-" are skipped.
				String[] entry = lists[i].split("-", 2);
				if (entry.length == 2) {
					roomPwd.put(entry[0], entry[1]);
				}
			}
		}
		return roomPwd;
	}
}
