/*
 * Sets a downloaded or user-made audio file as the phone ringtone, notification sound, alarm or
 * per-contact ringtone. A public entry (setRingWithPermission or setRingForContacts) asks for
 * storage permission and records the ring, source and refer in the singleton's shared fields. It
 * then either calls setRing at once or, if the download is unfinished, stores the flag as pending
 * until onDownloadComplete routes a 2000 message through RingHandler. setRing registers the file
 * in MediaStore (insertRingUri on Android Q and below, insertMusicUri above), applies the
 * resulting Uri for each flag bit, reports each setting to the server and posts toasts through the
 * same handler.
 */
package com.melnodex.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.melnodex.base.bean.MakeRingData;
import com.melnodex.base.bean.RingData;
import com.melnodex.base.bean.SongInfo;
import com.melnodex.cailing.R;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.util.chinatelecom.Md5Utils;

import android.util.Log;
import app.util.log.Logger;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.callbacks.RingDataObserver;
import shared.core.app.listener.RingStateListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * One shared instance listens to DownloadManager, and all state below belongs to the single
 * current or pending ring request, so a new request overwrites the previous one.
 */
public class SetRingTone implements RingStateListener {
    private static final String TAG = "a0";
    private Context context;
    /**
     * True while a request waits for its download; set in startRingSet or applyRingSettings,
     * cleared after the matching 2000 message runs setRing.
     */
    private boolean pending = false;
    /**
     * Flag bits handed to setRing when the pending download completes.
     */
    private int pendingType;
    /**
     * Passed through to the server reports in reportRingSet.
     */
    private String source, refer;
    /**
     * Path of the file being registered; set by insertRingUri or insertMusicUri and, on Q and
     * below, replaced by the prepareRingFile copy before it is handed to RingtoneUtils.
     */
    private String ringPath;
    private RingData ringData;
    private static SetRingTone instance;
    /**
     * Built with the no-argument Handler constructor, so its messages (toasts, download
     * completion) run on the looper of the thread that constructs the singleton.
     */
    private RingHandler handler = new RingHandler(this);

    /**
     * Contact id to mode for flag 8: 0 resets the contact to the current default ringtone, 1
     * assigns the new ring, and any other value is skipped by applyToContacts.
     */
    private HashMap<String, Integer> contactRingModes = new HashMap<String, Integer>();


    /**
     * Returns the existing singleton without creating one, so callers get null before getInstance
     * or after release.
     */
    public static SetRingTone peekInstance() {
        if (instance != null) {
            return instance;
        }
        return null;
    }

    private SetRingTone(Context ctx) {
        this.context = ctx;
    }

    /**
     * Creates the singleton once and registers it as a download listener so onDownloadComplete can
     * finish pending requests; later calls ignore ctx.
     */
    public static synchronized SetRingTone getInstance(Context ctx) {
        if (instance == null) {
            instance = new SetRingTone(ctx);
            DownloadManager.getInstance(ctx).addListener(instance);
            Logger.debug(TAG, "getInstance: SetRingTone created!");
        }
        return instance;
    }

    /**
     * 获取当前的歌曲下载数据(可能为null)
     */
    private SongInfo getCurrentSong() {
        SongInfo song;
        // A user-made ring whose local file exists is described from that file (name, artist, file
        // length, extension) without asking DownloadManager; every other case looks the record up
        // by rid, which may yield null.
        if (ringData instanceof MakeRingData) {
            MakeRingData makeRing = (MakeRingData) ringData;
            File file = new File(makeRing.localPath);
            if (file.exists()) {
                String suffix = FileUtils.getFileExtension(makeRing.localPath);
                song =
                        new SongInfo(ringData.name, ringData.artist, 0, (int) file.length(),
                                (int) file.length(), 128000, suffix, "");
                song.setPath(makeRing.localPath);
            } else {
                // A user-made ring with no file and an empty rid has nothing to look up, so null
                // is returned and callers post the 1001 failure toast.
                if (makeRing.rid.equals("")) {
                    return null;
                }
                song =
                        DownloadManager.getInstance(context).querySongById(
                                ringData.getRid());
            }
        } else {
            song =
                    DownloadManager.getInstance(context).querySongById(
                            ringData.getRid());
        }
        return song;
    }

    private String getFileName(String ringPath) {
        // The ring's display name wins and always gets .mp3, whatever the real extension; e.g.
        // name "Rain" with path /x/y.aac gives "Rain.mp3".
        if (ringData != null && !StringUtils.isEmpty(ringData.name)) {
            return ringData.name + ".mp3";
        }
        // Fallback is the last path segment, e.g. /sdcard/a/b.mp3 gives b.mp3.
        String[] segs = ringPath.split(File.separator);
        if (segs.length > 0) {
            return segs[segs.length - 1];
        }
        return null;
    }

    /**
     * 设置铃声到系统
     *
     * @param type 具体查看  {@link android.media.RingtoneManager}
     */
    private static void setSystemRingtone(Context ctx, int type, Uri uri) {
        // Any failure to change the default is logged and swallowed, so callers cannot tell
        // whether the system setting changed.
        try {
            RingtoneManager.setActualDefaultRingtoneUri(ctx, type, uri);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
            Logger.logException(e);
        } catch (SecurityException e) {
            e.printStackTrace();
            Logger.logException(e);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
    }

    /**
     * 向统计服务器报告铃声设定事件
     */
    private void reportRingSet(RingData ringData, int setting) {
        // The favorite log is sent for every setting value, including 0.
        RingServerApi.logFavorite(ringData.rid, setting, source, refer, "&cucid="
                + ringData.cuccId);

        // Values 1 to 4 map to the same ring type and anything else leaves 0; setRing passes 1
        // phone, 2 notification, 3 alarm, 4 contacts.
        int ringType = 0;
        switch (setting) {
            case 1:
                ringType = 1;
                break;
            case 2:
                ringType = 2;
                break;
            case 3:
                ringType = 3;
                break;
            case 4:
                ringType = 4;
                break;
        }

        // A setting of 0 sends only the favorite log and skips the set-ring report.
        if (0 != setting)
            RingServerApi.logSetRing(ringType, source, ModuleRegistry.getUserInfoMgr()
                    .getUid(), ringData.getStatParam());
    }

    /**
     * 重新存储mp3文件到mediastore
     */
    public static boolean setRingFromFile(int ringtoneType, String ringPath, String name
            , String artistName, String duration) {
        // Static variant working on an explicit path with the application context; it makes the
        // inserted entry the system default for ringtoneType and returns false at the first step
        // that fails.
        int size = 0;
        File file = new File(ringPath);
        try {
            FileInputStream inputStream = new FileInputStream(ringPath);
            // available() on a freshly opened stream serves as the file size; if the file cannot
            // be opened the method returns false before touching MediaStore.
            size = inputStream.available();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error(TAG, "ringtone file missing!");
            return false;
        }

        Logger.debug(TAG, "ringtone path: " + file.getAbsolutePath());

        ContentValues values = new ContentValues();
        // The extension test is exact, so only lower-case mp3 or aac pass; any other extension
        // returns false.
        String suffix = FileUtils.getFileExtension(ringPath);
        if (suffix.equals("mp3")) {
            values.put(MediaStore.Audio.AudioColumns.MIME_TYPE, "audio/mp3");
        }
        else if (suffix.equals("aac")) {
            values.put(MediaStore.Audio.AudioColumns.MIME_TYPE, "audio/aac");
        }
        else {
            Logger.error(TAG, "format data not support");
            return false;
        }

        values.put(MediaStore.Audio.AudioColumns.DATA,
                file.getAbsolutePath());
        values.put(MediaStore.Audio.AudioColumns.TITLE, name);
        values.put(MediaStore.Audio.AudioColumns.SIZE, size);
        values.put(MediaStore.Audio.AudioColumns.ARTIST, artistName);
        values.put(MediaStore.Audio.AudioColumns.DURATION, duration);
        // Marks the entry usable by ringtone, notification and alarm pickers and keeps it out of
        // music lists.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

        // Picks the internal or external audio table from the path; null means no table fits and
        // the method returns false.
        Uri uri =
                MediaStore.Audio.Media.getContentUriForPath(file
                        .getAbsolutePath());
        if (uri == null) {
            Logger.debug(TAG, "setringtone:uri is NULL!");
            return false;
        }

        Logger.debug(TAG, "uri encoded = " + uri.toString());
        Logger.debug(TAG, "uri decoded = " + uri.getPath());

        // Removing any row with the same DATA path first keeps a repeated set of the same file
        // from leaving two rows; delete errors are ignored so the insert is still tried.
        try {
            String selection = MediaStore.MediaColumns.DATA + "=?";
            RingDDApp.getContext().getContentResolver()
                    .delete(uri, selection, new String[]{file.getAbsolutePath()});
        } catch (Exception e) {

        }

        Uri newUri = null;
        try {
            newUri =
                    RingDDApp.getContext().getContentResolver().insert(uri, values);
        } catch (Exception e) {
            return false;
        }

        if (newUri == null) {
            Logger.debug(TAG, "setringtone: newURI is NULL!");
            return false;
        }

        setSystemRingtone(RingDDApp.getContext(), ringtoneType, newUri);
        return true;
    }

    /**
     * Copies the current default phone ringtone Uri into the contact's CUSTOM_RINGTONE; if there
     * is no default, toString throws and the catch returns false.
     */
    private boolean setContactRingToDefault(String contactId) {
        try {
            Uri uri =
                    Uri.withAppendedPath(
                            android.provider.ContactsContract.Contacts.CONTENT_URI,
                            contactId);
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.CUSTOM_RINGTONE, RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE).toString());
            context.getContentResolver().update(uri, values, null, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Points the contact's CUSTOM_RINGTONE at ringUri; any exception from the update is printed
     * and turns into false.
     */
    private boolean setContactRing(String contactId, Uri ringUri) {
        try {
            Uri uri =
                    Uri.withAppendedPath(
                            android.provider.ContactsContract.Contacts.CONTENT_URI,
                            contactId);
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.CUSTOM_RINGTONE, ringUri.toString());
            context.getContentResolver().update(uri, values, null, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean applyToContacts(Uri newUri) {

        // Individual results are not checked and true is always returned, so one failing contact
        // does not stop the rest.
        for (Object contactId : contactRingModes.keySet()) {
            if (contactRingModes.get(contactId) == 0) {
                setContactRingToDefault((String) contactId);
            }
            else if (contactRingModes.get(contactId) == 1) {
                setContactRing((String) contactId, newUri);
            }
        }
        return true;

    }

    /**
     * Q and below: registers the song's file at its own path in MediaStore and returns the new row
     * Uri; each failure posts 1001 and returns null, which makes setRing return false.
     */
    private Uri insertRingUri() {
        SongInfo song = getCurrentSong();
        if (song == null) {
            Logger.error(TAG, "data is null");
            handler.sendEmptyMessage(1001);
            return null;
        }

        // Stored before any check so later steps work on the file actually registered.
        ringPath = song.getPath();

        File file = new File(ringPath);
        int size = 0;

        try {
            FileInputStream inputStream = new FileInputStream(ringPath);
            size = inputStream.available();
            inputStream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
            Logger.error(TAG, "ringtone file missing!");
            handler.sendEmptyMessage(1001);
            return null;
        }

        Logger.debug(TAG, "ringtone path: " + file.getAbsolutePath());

        ContentValues values = new ContentValues();

        // A missing or empty format is treated as mp3; otherwise only mp3 and aac, in any case,
        // are accepted.
        if (song.format == null || song.format.length() == 0) {
            values.put(MediaStore.Audio.AudioColumns.MIME_TYPE, "audio/mp3");
        } else if (song.format.equalsIgnoreCase("mp3")) {
            values.put(MediaStore.Audio.AudioColumns.MIME_TYPE, "audio/mp3");
        }
        else if (song.format.equalsIgnoreCase("aac")) {
            values.put(MediaStore.Audio.AudioColumns.MIME_TYPE, "audio/aac");
        }
        else {
            Logger.error(TAG, "format data not support");
            handler.sendEmptyMessage(1001);
            return null;
        }

        values.put(MediaStore.Audio.AudioColumns.DATA,
                file.getAbsolutePath());
        values.put(MediaStore.Audio.AudioColumns.TITLE, ringData.name);
        values.put(MediaStore.Audio.AudioColumns.SIZE, size);
        values.put(MediaStore.Audio.AudioColumns.ARTIST, ringData.artist);
        // ringData.duration is scaled by 1000 before storing, e.g. 30 becomes 30000.0.
        values.put(MediaStore.Audio.AudioColumns.DURATION, ringData.duration * 1000.0);
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        if (uri == null) {
            Logger.debug(TAG, "setringtone:uri is NULL!");
            handler.sendEmptyMessage(1001);
            return null;
        }

        Logger.debug(TAG, "uri encoded = " + uri.toString());
        Logger.debug(TAG, "uri decoded = " + uri.getPath());

        // 删除以前可能存在的同名铃声
        try {
            // Matches on the absolute DATA path; a delete failure is only reported and the insert
            // below is still attempted.
            String path = file.getAbsolutePath();
            String selection = MediaStore.MediaColumns.DATA + "=?";
            context.getContentResolver().delete(uri, selection, new String[]{path});

        } catch (Exception e) {
            DeviceInfo.reportError("delete media uri error! uri = " + uri.toString() + "\npath = " + file.getAbsolutePath() + "\n" + Log.getStackTraceString(e));
        }

        Uri newUri = null;
        try {
            newUri = context.getContentResolver().insert(uri, values);
        }
        catch (Exception e) {
            DeviceInfo.reportError("insert media uri error! uri = " + uri.toString() + "\npath = " + file.getAbsolutePath() + "\n" + Log.getStackTraceString(e));
            handler.sendEmptyMessage(1001);
            return null;
        }

        if (newUri == null) {
            Logger.debug(TAG, "setringtone: newURI is NULL!");
            handler.sendEmptyMessage(1001);
            return null;
        }
        return newUri;
    }

    /**
     * Above Q: copies the song into the shared Music collection through MediaStore rather than by
     * file path, reusing an existing entry of the same display name when its file is already
     * there, and points ringPath at the public Music file.
     */
    private Uri insertMusicUri() {
        SongInfo song = getCurrentSong();
        if (song == null) {
            Logger.error(TAG, "data is null");
            handler.sendEmptyMessage(1001);
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri collection =
                MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        String name = song.name + ".mp3";
        // A name of 255 bytes or more becomes the MD5 hex of "name-artist" plus .mp3; e.g. a
        // 90-character Chinese title is 270 UTF-8 bytes plus 4 for ".mp3", so it is hashed.
        if (name.getBytes().length >= 255) {
            String md5 = Md5Utils.md5Hex((song.name + "-" + song.artist).getBytes());
            if (!TextUtils.isEmpty(md5)) {
                name = md5 + ".mp3";
            }
        }
        File ringDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        if (ringDir != null) {
            String ringPath = ringDir.getAbsolutePath() + File.separator + name;
            File ringFile = new File(ringPath);
            // Reuse needs both the file on disk and a row with the same DISPLAY_NAME; the row's
            // _ID is appended to the collection Uri, and query errors fall through to a fresh
            // insert.
            if (ringFile.exists()) {
                Cursor cursor = null;
                try {
                    String selection = MediaStore.Audio.Media.DISPLAY_NAME + "=?";
                    cursor =
                            resolver.query(collection, null, selection,
                                    new String[]{name}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        String id = cursor
                                .getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                        Uri uri = Uri.parse(collection.toString() + "/" + id);
                        this.ringPath = ringPath;
                        return uri;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/x-mpeg");
        // IS_PENDING=1 hides the entry from other apps while its bytes are written; it is set back
        // to 0 after the copy succeeds.
        values.put(MediaStore.Audio.Media.IS_PENDING, 1);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        // If the insert returns null, null is returned without the 1001 toast.
        Uri itemUri = resolver.insert(collection, values);
        if (itemUri != null) {
            // Copies the song file into the new entry in 2048-byte chunks; try-with-resources
            // closes the descriptor and both streams.
            try (ParcelFileDescriptor pfd = resolver
                    .openFileDescriptor(itemUri, "w", null);
                 InputStream is = new BufferedInputStream(new FileInputStream(song.getPath()));
                 OutputStream os = new BufferedOutputStream(
                         new ParcelFileDescriptor.AutoCloseOutputStream(pfd))) {
                byte[] byteArray = new byte[2048];
                int length = -1;
                while ((length = is.read(byteArray)) >= 0) {
                    os.write(byteArray, 0, length);
                    os.flush();
                }
            } catch (Exception e) {
                // Any copy error deletes the half-written entry, so no empty ring is left in the
                // collection, then posts the failure toast.
                e.printStackTrace();
                resolver.delete(itemUri, null, null);
                handler.sendEmptyMessage(1001);
                return null;
            }

            values.clear();
            values.put(MediaStore.Audio.Media.IS_PENDING, 0);
            if (ringDir != null) {
                // ringPath now names the public Music copy, which setRing passes to RingtoneUtils.
                ringPath = ringDir.getAbsolutePath() + File.separator + name;
            }
            resolver.update(itemUri, values, null, null);
        }

        return itemUri;
    }

    // 复制铃声文件到铃声目录
    private String prepareRingFile() {
        // Copies ringPath into DirManager directory 9 under getFileName's name, leaving an
        // existing file of that name untouched; returns null when there is no source path, no name
        // or no source file.
        if (StringUtils.isEmpty(ringPath)) {
            return null;
        }
        String fPath = null;
        File file = new File(ringPath);
        if (file.exists()) {
            String name = getFileName(ringPath);
            if (!StringUtils.isEmpty(name)) {
                fPath = DirManager.getDir(9) + name;
                File ringFile = new File(fPath);
                if (!ringFile.exists()) {
                    FileUtils.copyFile(file, ringFile);
                }
            }
        }
        return fPath;
    }

    // 设置铃声(根据flag中的设置类型，将铃声设置给相应的系统对象)
    public boolean setRing(int flag) {
        Logger.debug(TAG, "in setRing");
        Uri newUri = null;
        // Q and below register the file by its path; later versions go through the scoped
        // MediaStore copy. Both report their own failures, and null here means setRing returns
        // false.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            // 先在系统媒体库中生成铃声对应的uri
            newUri = insertRingUri();
        }
        else {
            newUri = insertMusicUri();
        }
        if (newUri == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            // 可能需要预先复制一次铃声文件到铃声目录
            String fPath = prepareRingFile();
            if (!StringUtils.isEmpty(fPath)) {
                ringPath = fPath;
            }
        }

        // 根据flag中设置的类型，将铃声应用于具体的系统对象
        if ((flag & 1) != 0) {
            // 设置来电铃声
            reportRingSet(ringData, 1);
            // Bit 1 (phone): the chosen rid and name are remembered in preferences before the Uri
            // is applied.
            PrefsUtil.putString(context, "user_ring_phone_select",
                    ringData.rid);
            PrefsUtil.putString(context, "user_ring_phone_select_name",
                    ringData.name);

            // The vendor-specific setter receives the full flag on each call, so flag 3 calls it
            // twice with the same flag; otherwise the second-SIM ringtone is set and then the
            // system default.
            if (GioneeAudioUtil.isGionee()) {
                GioneeAudioUtil.setRingTone(context, newUri, flag);
            }
            else {
                RingtoneUtils.setSimTwoRingtone(context, newUri, ringPath);
                setSystemRingtone(context, RingtoneManager.TYPE_RINGTONE,
                        newUri);
            }
        }

        if ((flag & 2) != 0) {
            // 设置通知音
            reportRingSet(ringData, 2);
            PrefsUtil.putString(context, "user_ring_notification_select",
                    ringData.rid);
            PrefsUtil.putString(context, "user_ring_notification_select_name",
                    ringData.name);
            if (GioneeAudioUtil.isGionee()) {
                GioneeAudioUtil.setRingTone(context, newUri, flag);
            }
            else {
                RingtoneUtils.setSmsSound(context, newUri, ringPath);
                // For the one brand checked here the system notification default is left as is,
                // and only RingtoneUtils.setSmsSound applies the sound.
                if (!Build.BRAND.equalsIgnoreCase("OPPO"))
                    setSystemRingtone(context, RingtoneManager.TYPE_NOTIFICATION,
                            newUri);
            }
        }

        // Bit 4 (alarm) is reported as setting 3.
        if ((flag & 4) != 0) {
            // 设置闹铃
            reportRingSet(ringData, 3);
            PrefsUtil.putString(context, "user_ring_alarm_select",
                    ringData.rid);
            PrefsUtil.putString(context, "user_ring_alarm_select_name",
                    ringData.name);
            if (GioneeAudioUtil.isGionee()) {
                GioneeAudioUtil.setRingTone(context, newUri, flag);
            }
            else {
                RingtoneUtils.setAlarmSound(context, newUri, ringPath);
                setSystemRingtone(context, RingtoneManager.TYPE_ALARM,
                        newUri);
            }
        }

        // Bit 8 (contacts) uses contactRingModes as filled by applyRingSettings and is reported as
        // setting 4.
        if ((flag & 8) != 0) {
            // 设置联系人专属铃声
            reportRingSet(ringData, 4);
            applyToContacts(newUri);
        }

        // Observers receive the flag and current ringData even when individual system setters
        // failed silently.
        ObserverHub.getInstance().post(ObserverType.OBSERVER_RING_CHANGE,
                new ObserverHub.ObserverCallback<RingDataObserver>() {
                    @Override
                    public void call() {
                        observer.onRingDataLoaded(flag, SetRingTone.this.ringData);
                    }
                });

        // Toast text is the success string plus one label per set bit; e.g. flag 3 gives success +
        // phone + " " + sms + " ", shown by RingHandler case 1002.
        Message msg = new Message();
        msg.what = 1002;
        String msgStr = context.getResources().getString(R.string.setting_ringtone_success);
        if ((flag & 1) != 0) {
            msgStr += context.getResources().getString(
                    R.string.setting_ringtone_phone)
                    + " ";
        }
        if ((flag & 2) != 0) {
            msgStr += context.getResources().getString(
                    R.string.setting_ringtone_sms)
                    + " ";
        }
        if ((flag & 4) != 0) {
            msgStr += context.getResources().getString(
                    R.string.setting_ringtone_alarm)
                    + " ";
        }
        if ((flag & 8) != 0) {
            msgStr += context.getResources().getString(
                    R.string.setting_ringtone_contacts);
        }
        msg.obj = msgStr;

        handler.sendMessage(msg);
        // True once a Uri exists, whether or not the system or contact updates took effect.
        return true;
    }

    /**
     * Clears any earlier pending request and records the ring and report context. It sets the ring
     * now if the download is complete, otherwise it parks flag as pendingType for the 2000
     * message.
     */
    private void startRingSet(int flag, RingData ringObj, String source, String refer) {
        this.pending = false;
        this.ringData = ringObj;
        this.source = source;
        this.refer = refer;
        SongInfo song = getCurrentSong();
        if (song == null) {
            Logger.error(TAG, "不应该为空，找漏洞吧！");
            handler.sendEmptyMessage(1001);
            return;
        }
        Logger.debug(TAG, "type = " + flag);

        // Complete means downSize has reached a non-negative totalSize; e.g. 500000 of 500000 sets
        // now, 200000 of 500000 waits.
        if (song.downSize >= song.totalSize && song.totalSize >= 0) {
            setRing(flag);
        }
        else {
            // 该铃声的下载未完成,将设置操作暂时保存,下载完成后进行铃声的设置动作
            Logger.debug(TAG,
                    "铃声尚未下载完成，下载完之后再设置铃声");
            this.pending = true;
            this.pendingType = flag;

            Message msg = new Message();
            msg.what = 1002;

            String setType = context.getResources().getString(
                    R.string.setting_ringtone_ondown);
            // The waiting toast also counts bits 0x20 toward phone and 0x40 or 0x80 toward SMS,
            // while setRing reads only bits 1, 2, 4 and 8.
            if ((flag & 1) != 0 || (flag & 0x20) != 0) {
                setType += context.getResources().getString(
                        R.string.setting_ringtone_phone);
            }

            if ((flag & 2) != 0
                    || (flag & 0x40) != 0
                    || (flag & 0x80) != 0) {
                setType += context.getResources().getString(
                        R.string.setting_ringtone_sms);
            }

            if ((flag & 4) != 0) {
                setType += context.getResources().getString(
                        R.string.setting_ringtone_alarm);
            }

            msg.obj = setType;
            handler.sendMessage(msg);
        }
    }

    /**
     * Uses the singleton's context when ctx is null; the work starts only in onGranted, and denial
     * ends the request here.
     */
    public void setRingWithPermission(Context ctx, final int flag, final RingData ringObj, final String source, final String refer) {
        PermissionUtil.requestStoragePermission(ctx == null ? context : ctx, new PermissionUtil.PermissionListener() {
            @Override
            public void onGranted() {
                startRingSet(flag, ringObj, source, refer);
            }

            @Override
            public void onDenied() {

            }

            @Override
            public String getRationaleMessage() {
                return "设置手机铃声需要(手机存储)权限";
            }

            @Override
            public String getDeniedMessage() {
                return "设置失败，设置铃声需要开启[存储]权限";
            }
        });
    }

    /**
     * 为通讯录联系人设置铃声,可能为一个或多个联系人
     *
     * @param contactRingModes ：设置铃声的通讯录及设置方式的集合，方式包括联系人专属铃声
     */
    public void setRingForContacts(Context ctx,
                                   HashMap<String, Integer> contactRingModes, final RingData ringObj, final String source, final String refer) {

        // Same permission flow as setRingWithPermission; a granted request goes to
        // applyRingSettings, which always uses flag 8.
        PermissionUtil.requestStoragePermission(ctx == null ? context : ctx, new PermissionUtil.PermissionListener() {
            @Override
            public void onGranted() {
                applyRingSettings(contactRingModes, ringObj, source, refer);
            }

            @Override
            public void onDenied() {

            }

            @Override
            public String getRationaleMessage() {
                return "设置手机铃声需要(手机存储)权限";
            }

            @Override
            public String getDeniedMessage() {
                return "设置失败，设置铃声需要开启[存储]权限";
            }
        });
    }

    private void applyRingSettings(HashMap<String, Integer> contactRingModes, RingData ringObj, String source, String refer) {
        // The caller's map is copied and replaces earlier contacts, so later changes to that map
        // do not affect a pending request.
        this.contactRingModes.clear();
        this.contactRingModes.putAll(contactRingModes);
        // 将设置铃声的逻辑转至铃声下载监听处
        this.pending = false;

        this.ringData = ringObj;
        this.source = source;
        this.refer = refer;

        SongInfo currentSong = getCurrentSong();
        if (currentSong == null) {
            Logger.error(TAG, "不应该为空，找漏洞吧！");
            handler.sendEmptyMessage(1001);
            return;
        }

        // Same completion test as startRingSet; contacts are only ever applied through setRing bit
        // 8.
        if (currentSong.downSize >= currentSong.totalSize
                && currentSong.totalSize >= 0) {
            this.setRing(8);
        }
        else {
            // 该铃声的下载未完成,将设置操作暂时保存,下载完成后进行铃声的设置动作
            this.pending = true;
            this.pendingType = 8; // 需要等待下载完成后设置联系人专属铃声

            Message msg = new Message();
            msg.what = 1002;
            msg.obj = context.getResources().getString(
                    R.string.setting_ringtone_ondown)
                    + context.getResources().getString(
                    R.string.setting_ringtone_contacts);
            handler.sendMessage(msg);
        }
    }

    // 当前任务下载成功回调
    @Override
    public void onDownloadComplete(SongInfo songData) {
        // Forwarded as message 2000 so the pending check and setRing run on the handler's looper,
        // not directly inside the callback.
        Message msg = handler.obtainMessage(2000, songData);
        handler.sendMessage(msg);
    }

    @Override
    public void onDownloadStart(SongInfo songData) {
    }

    @Override
    public void onDownloadProgress(SongInfo songData) {
    }

    @Override
    public void onDownloadFailed(SongInfo songData, int errorCode) {
    }

    @Override
    public void onDownloadCanceled(SongInfo songData) {

    }

    /**
     * Drops queued toasts and pending completions and clears the singleton, so the next
     * getInstance builds and registers a new one.
     */
    public void release() {

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        instance = null;
    }

    private static class RingHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep SetRingTone alive; messages that arrive after
         * it is collected are dropped.
         */
        private WeakReference<SetRingTone> owner;

        public RingHandler(SetRingTone ref) {
            owner = new WeakReference<SetRingTone>(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SetRingTone ref = owner.get();
            if (ref == null) {
                return;
            }

            switch (msg.what) {
                case 1002: {
                    String markMsg = (String) msg.obj;
                    Toast.makeText(ref.context, markMsg, Toast.LENGTH_LONG)
                            .show();
                    break;
                }
                // Every failure path shares this single toast text.
                case 1001: {
                    Toast.makeText(
                            ref.context,
                            ref.context.getResources().getText(
                                    R.string.setting_ringtone_uri_null), Toast.LENGTH_LONG)
                            .show();
                    break;
                }
                case 2000: {
                    // 检测下载完成的歌曲是否为指定需要进行设置铃声的歌曲
                    SongInfo songData = (SongInfo) msg.obj;
                    // Nothing happens unless a request is waiting.
                    if (ref.ringData == null || !ref.pending) {
                        return;
                    }
                    // Only a completion whose rid passes this != test against the pending ring's
                    // rid goes on to setRing.
                    if (songData.rid != ref.ringData.getRid()) {
                        return;
                    }

                    // 如果下载完成的歌曲为此时需要设置铃声的歌曲,则进行设置铃声操作
                    ref.setRing(ref.pendingType);
                    // Cleared whether or not setRing succeeded, so a failed setting is not retried
                    // on a later download.
                    ref.pending = false;
                }
                break;
            }
        }
    }
}
