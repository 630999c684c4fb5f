/*
 * Reads and writes the device's default ringtone, notification and alarm sounds through
 * RingtoneManager, MediaStore and Settings.System. Writes start at setRingtone or
 * setRingtoneWithPermissionCheck: if the app can already write system settings they proceed at
 * once, otherwise they show a prompt or request the permission and continue from the granted
 * callback. applyRingtone sets the standard default, mirrors the sound into brand-specific
 * Settings.System keys, shows a toast and notifies ring-change observers. loadDefaultRingtones
 * resolves each current default URI to a file path and matches it against MediaStore audio rows
 * from the internal volume, then the external one, with placeholder items for any type not found.
 */
package com.melnodex.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import com.melnodex.base.bean.RingData;
import com.melnodex.ui.settings.SetRingDialog;
import com.melnodex.util.widget.DialogUtils.AlertDialogBuilder;
import com.melnodex.util.widget.ToastUtil;
import app.util.log.Logger;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.callbacks.RingDataObserver;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RingtoneUtils {
    /**
     * Used by every instance method for content queries, resources and settings writes;
     * setRingtone falls back to it when given a null context, and applyRingtone always uses it.
     */
    private Context context;

    /**
     * Holder for one MediaStore audio row. It is non-static, so creating one needs an enclosing
     * RingtoneUtils. When queryRingtones builds it, path and title are never null.
     */
    public class RingtoneItem {
        public String path;
        public String title;
        public int duration;

        public RingtoneItem() {
        }

        public RingtoneItem(String path, String title, int duration) {
            this.path = path;
            this.title = title;
            this.duration = duration;
        }
    }

    public RingtoneUtils(Context ctx) {
        context = ctx;
    }

    private String getPathFromUri(Uri uri) {
        if (uri == null) {
            return "";
        }

        if (uri.toString().startsWith("file") && uri.toString().length() > 8) {
            return uri.toString().substring(7);
        }

        String[] projection = new String[]{MediaStore.Audio.Media.DATA};

        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, projection, null, null, null);

            if (null == cursor) {
                return "";
            }

            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);

                if (-1 != columnIndex) {
                    return cursor.getString(columnIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in finally so the cursor is released both on the early return with a found path
            // and after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    /**
     * Reads a system property by reflection on the hidden SystemProperties class. Any reflection
     * failure counts as false, and so does a null or empty property value.
     */
    private static boolean isOplusRom() {
        String romVersion = null;
        try {
            Method method = Class.forName("android.os.SystemProperties").getDeclaredMethod("get", String.class);
            romVersion = (String) method.invoke(null, "ro.build.version.oplusrom");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return !TextUtils.isEmpty(romVersion);
    }

    /**
     * Requests the write-settings permission through PermissionUtil and applies the ringtone only
     * from onGranted. onDenied is empty, so a denial leaves the ringtone unchanged.
     */
    private void requestPermissionAndSetRingtone(final int type, final Uri uri, final String filepath, final Context context) {
        PermissionUtil.requestSettingsPermission(context, new PermissionUtil.PermissionListener() {
            @Override
            public void onGranted() {
                applyRingtone(type, uri, filepath);
            }

            @Override
            public void onDenied() {

            }

            @Override
            public String getRationaleMessage() {
                return null;
            }

            @Override
            public String getDeniedMessage() {
                return "修改铃声需开启\u2018修改系统设置\u2019权限";
            }
        });
    }

    /**
     * Uses the same permission flow, but a grant leads to the favorite step and the set-ring
     * dialog instead of writing the ringtone directly. Because the method is static, the context
     * is passed in.
     */
    private static void requestPermissionAndShowSettings(final Context context, final RingData data, final String destFilePath, final String downloadPath, final boolean addToFavorite) {
        PermissionUtil.requestSettingsPermission(context, new PermissionUtil.PermissionListener() {
            @Override
            public void onGranted() {
                showRingSettingsDialog(context, data, destFilePath, downloadPath, addToFavorite);
            }

            @Override
            public void onDenied() {

            }

            @Override
            public String getRationaleMessage() {
                return null;
            }

            @Override
            public String getDeniedMessage() {
                return "修改铃声需开启\u2018修改系统设置\u2019权限";
            }
        });
    }

    /**
     * Writes the default URI for the given RingtoneManager type. It then mirrors the URI into the
     * message-sound keys through setSmsSound, whatever the type, and shows a toast made of a type
     * label plus a success suffix. Last, it notifies RING_CHANGE observers. If the standard write
     * throws, the exception is logged and the later steps still run.
     */
    private void applyRingtone(int type, Uri uri, String filepath) {
        try {
            RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }

        setSmsSound(context, uri, filepath);

        // prefix the toast with the name of the ring type
        StringBuilder toastContent = new StringBuilder();
        // For a type other than the three listed, no label is appended, so the toast shows only
        // the success suffix.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                toastContent.append(context.getResources().getString(2131689831));
            }
            break;

            case RingtoneManager.TYPE_NOTIFICATION: {
                toastContent.append(context.getResources().getString(2131689832));
            }
            break;

            case RingtoneManager.TYPE_ALARM: {
                toastContent.append(context.getResources().getString(2131689825));
            }
            break;
        }
        toastContent.append("设置成功");
        ToastUtil.show(toastContent.toString());
        // Observers get the type and a fresh, empty RingData, not the data that was set.
        ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_RING_CHANGE, new ObserverHub.ObserverCallback<RingDataObserver>() {
            @Override
            public void call() {
                observer.onRingDataLoaded(type, new RingData());
            }
        });
    }

    /**
     * Touches alarm keys only for the two brands checked. On any other device nothing is written
     * and the method returns true. A null uri stores null, and an exception from a write returns
     * false.
     */
    public static boolean setAlarmSound(Context context, Uri uri, String filepath) {
        try {
            // 首先判断是否为oppo手机，如果是oppo手机，则还要同时修改手机自带的闹钟铃声
            if (Build.BRAND.equalsIgnoreCase("OPPO")) {
                // The key name changes when isOplusRom finds its property set.
                String key = "oppo_default_alarm";
                if (isOplusRom()) {
                    key = "oplus_customize_default_alarm";
                }

                Settings.System.putString(context.getContentResolver(), key, uri != null ? uri.toString() : null);
            }

            if (Build.BRAND.equalsIgnoreCase("vivo")) {
                // 如果是vivo手机，则还要同时修改手机自带的闹钟铃声
                Settings.System.putString(context.getContentResolver(), "bbk_alarm_alert", uri != null ? uri.toString() : null);
            }
        } catch (Exception ignored) {
            return false;
        }
        return true;
    }

    /**
     * Writes the second-SIM ringtone key that each matched brand or manufacturer uses. If no check
     * matches, nothing is written and true is returned. Only the manufacturer-matched branch also
     * stores filepath. An exception returns false and leaves earlier writes in place.
     */
    public static boolean setSimTwoRingtone(Context ctx, Uri uri, String filepath) {
        try {
            // 如果是oppo手机，则还要同时修改手机自带的铃声
            if (Build.BRAND.equalsIgnoreCase("OPPO")) {
                Settings.System.putString(ctx.getContentResolver(), "ringtone_sim2", uri != null ? uri.toString() : null);
            }
            // 如果是vivo手机，则还要同时修改手机自带的铃声
            if (Build.BRAND.equalsIgnoreCase("vivo")) {
                Settings.System.putString(ctx.getContentResolver(), "ringtone_sim2", uri != null ? uri.toString() : null);
            }
            // 如果是华为手机，则还要同时修改手机自带的铃声
            boolean isHuawei = Build.MANUFACTURER.equalsIgnoreCase("HUAWEI");
            if (isHuawei) {
                Settings.System.putString(ctx.getContentResolver(), "ringtone2", uri != null ? uri.toString() : null);
                Settings.System.putString(ctx.getContentResolver(), "ringtone2_path", filepath);
            }

            if (Build.BRAND.equalsIgnoreCase("samsung")) {
                Settings.System.putString(ctx.getContentResolver(), "ringtone_2", uri != null ? uri.toString() : null);
            }

            if (Build.BRAND.equalsIgnoreCase("TCT")) {
                Settings.System.putString(ctx.getContentResolver(), "ringtone2", uri != null ? uri.toString() : null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Mirrors the sound into per-brand message-sound keys, including second-SIM keys for two of
     * the brands. DeviceInfo.hasSmartBar selects a further pair of keys, and that pair also
     * records filepath. The first write that throws stops the remaining writes and returns false.
     */
    public static boolean setSmsSound(Context context, Uri uri, String filepath) {
        try {
            // 如果是vivo手机，则还要同时修改手机自带的短信铃声
            if (Build.BRAND.equalsIgnoreCase("vivo")) {
                Settings.System.putString(context.getContentResolver(), "message_sound", uri != null ? uri.toString() : null);
                Settings.System.putString(context.getContentResolver(), "message_sound_sim2", uri != null ? uri.toString() : null);
            }

            // 如果是oppo手机，则还要同时修改手机自带的短信铃声
            if (Build.BRAND.equalsIgnoreCase("OPPO")) {
                String key = "oppo_sms_notification_sound";
                if (isOplusRom()) {
                    key = "oplus_customize_sms_notification_sound";
                }

                Settings.System.putString(context.getContentResolver(), key, uri != null ? uri.toString() : null);
                Settings.System.putString(context.getContentResolver(), "notification_sim2", uri != null ? uri.toString() : null);
            }
            // 如果是小米手机，则还要同时修改手机自带的短信铃声
            if (Build.BRAND.equalsIgnoreCase("Xiaomi")) {
                Settings.System.putString(context.getContentResolver(), "sms_received_sound", uri != null ? uri.toString() : null);
            }

            if (DeviceInfo.hasSmartBar()) {
                Settings.System.putString(context.getContentResolver(), "mms_sound", uri != null ? uri.toString() : null);
                Settings.System.putString(context.getContentResolver(), "mms_sound_file_path", filepath);
            }

            if (Build.BRAND.equalsIgnoreCase("samsung")) {
                Settings.System.putString(context.getContentResolver(), "notification_sound_2", uri != null ? uri.toString() : null);
            }
        } catch (Exception ignored) {
            return false;
        }
        return true;
    }

    /**
     * Null data returns without showing anything. If the write-settings permission is already
     * held, it goes straight to the set-ring dialog. Otherwise it shows an explanation dialog: the
     * positive button starts the permission request, and the negative button only dismisses.
     */
    public static void setRingtoneWithPermissionCheck(Context context, RingData data, String filepath, String downloadPath, boolean addToFavorite) {
        if (data == null) {
            return;
        }
        if (DeviceInfo.canWriteSettings(context)) {
            showRingSettingsDialog(context, data, filepath, downloadPath, addToFavorite);
        } else {
            AlertDialogBuilder builder = new AlertDialogBuilder(context);
            builder.setTitle("铃声设置提示");
            builder.setMessage("开启应用[修改系统设置]权限才能成功设置手机铃声哦");
            builder.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestPermissionAndShowSettings(context, data, filepath, downloadPath, addToFavorite);
                    dialog.cancel();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.create().show();
        }
    }

    /**
     * When addToFavorite is set, the ring is added to the favorite list before SetRingDialog is
     * shown, so the add does not depend on what the user picks in that dialog.
     */
    private static void showRingSettingsDialog(Context context, RingData data, String filepath, String downloadPath, boolean addToFavorite) {
        if (addToFavorite) {
            ModuleRegistry.getUserListMgr().addRing(data, "favorite_ring_list");
        }
        SetRingDialog ringDialog = new SetRingDialog(context, data, filepath, downloadPath);
        ringDialog.show();
    }

    /**
     * Lists MediaStore audio rows flagged for the given type, from the internal volume when inner
     * is true and the external one otherwise, ordered by _ID ascending. Each flag is compared with
     * "!= ?" bound to "0", so TYPE_ALL matches rows with any of the three flags set; that
     * selection has three placeholders and needs three arguments. Returns null when the query
     * throws or yields no cursor, and an empty list when no rows match.
     */
    public List<RingtoneItem> queryRingtones(int ringtoneType, boolean inner) {
        List<RingtoneItem> list = new ArrayList<RingtoneItem>();

        ContentResolver contentResolver = context.getContentResolver();

        String selection = "";
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE: {
                selection = MediaStore.Audio.Media.IS_RINGTONE + " != ?";
            }
            break;

            case RingtoneManager.TYPE_NOTIFICATION: {
                selection = MediaStore.Audio.Media.IS_NOTIFICATION + " != ?";
            }
            break;

            case RingtoneManager.TYPE_ALARM: {
                selection = MediaStore.Audio.Media.IS_ALARM + " != ?";
            }
            break;

            case RingtoneManager.TYPE_ALL: {
                selection = MediaStore.Audio.Media.IS_RINGTONE
                        + " != ? or "
                        + MediaStore.Audio.Media.IS_NOTIFICATION
                        + " != ? or "
                        + MediaStore.Audio.Media.IS_ALARM + " != ?";
            }
            break;
        }

        Cursor cursor = null;
        try {
            // The argument count must match the number of placeholders in the selection: one per
            // flag.
            if (ringtoneType != RingtoneManager.TYPE_ALL) {
                cursor = contentResolver.query(
                        inner ? MediaStore.Audio.Media.INTERNAL_CONTENT_URI :
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                                MediaStore.Audio.Media.DURATION},
                        selection, new String[]{"0"}, MediaStore.Audio.Media._ID + " asc");
            } else {
                cursor = contentResolver.query(
                        inner ? MediaStore.Audio.Media.INTERNAL_CONTENT_URI :
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                                MediaStore.Audio.Media.DURATION},
                        selection, new String[]{"0", "0", "0"}, MediaStore.Audio.Media._ID + " asc");
            }
        } catch (Exception e) {
            e.printStackTrace();
            cursor = null;
        }

        if (null == cursor) {
            return null;
        }

        while (cursor.moveToNext()) {
            RingtoneItem item = new RingtoneItem();
            // Null DATA and TITLE values become empty strings, so the equalsIgnoreCase calls in
            // loadDefaultRingtones never run on a null path.
            item.path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            if (null == item.path) {
                item.path = "";
            }
            item.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            if (null == item.title) {
                item.title = "";
            }
            item.duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));

            list.add(item);
        }
        cursor.close();

        return list;
    }

    /**
     * Result of loadDefaultRingtones. The fields start null, but that method fills all three
     * before returning.
     */
    public class DefaultRingtones {
        public RingtoneItem ringtone = null;
        public RingtoneItem notification = null;
        public RingtoneItem alarm = null;
    }

    /**
     * Resolves each default URI to a path, then scans internal rows and then external rows. An
     * external match for the same path replaces an internal one, and within a list the last
     * matching row wins. Empty paths never match. A type with no match gets an item with an empty
     * path, a resource title and zero duration.
     */
    public DefaultRingtones loadDefaultRingtones() {
        DefaultRingtones ret = new DefaultRingtones();

        String ringtonePath = "";
        String notificationPath = "";
        String alarmPath = "";

        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        if (null == uri) {
            ringtonePath = "";
        } else {
            ringtonePath = getPathFromUri(uri);
        }

        // Reset here so that a missing vendor value leaves uri null instead of reusing the
        // ringtone URI.
        uri = null;
        // On this brand, the notification default is read from the same vendor message-sound key
        // that setSmsSound writes, not from RingtoneManager.
        if (Build.BRAND.equalsIgnoreCase("OPPO")) {
            String key = "oppo_sms_notification_sound";
            if (isOplusRom()) {
                key = "oplus_customize_sms_notification_sound";
            }
            String uriStr = Settings.System.getString(context.getContentResolver(),
                    key);
            if (!StringUtils.isEmpty(uriStr)) {
                uri = Uri.parse(uriStr);
            }
        } else {
            uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
        }
        if (null == uri) {
            notificationPath = "";
        } else {
            notificationPath = getPathFromUri(uri);
        }

        uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
        if (null == uri) {
            alarmPath = "";
        } else {
            alarmPath = getPathFromUri(uri);
        }

        Logger.debug("SystemRingtoneUtils", "def Ringtone: " + ringtonePath);
        Logger.debug("SystemRingtoneUtils", "def notification: " + notificationPath);
        Logger.debug("SystemRingtoneUtils", "def alarm: " + alarmPath);

        // A null list from a failed query skips this scan, and the next one still runs.
        List<RingtoneItem> list = queryRingtones(RingtoneManager.TYPE_ALL, true);
        if (null != list) {
            for (Iterator<RingtoneItem> iter = list.iterator(); iter.hasNext(); ) {
                RingtoneItem item = iter.next();
                if (!StringUtils.isEmpty(ringtonePath)) {
                    if (item.path.equalsIgnoreCase(ringtonePath)) {
                        ret.ringtone = item;
                    }
                }

                if (!StringUtils.isEmpty(notificationPath)) {
                    if (item.path.equalsIgnoreCase(notificationPath)) {
                        ret.notification = item;
                    }
                }

                if (!StringUtils.isEmpty(alarmPath)) {
                    if (item.path.equalsIgnoreCase(alarmPath)) {
                        ret.alarm = item;
                    }
                }
            }
        }

        // Scanned second, so external matches take precedence over internal ones.
        list = queryRingtones(RingtoneManager.TYPE_ALL, false);
        if (null != list) {
            for (Iterator<RingtoneItem> iter = list.iterator(); iter.hasNext(); ) {
                RingtoneItem item = iter.next();
                if (!StringUtils.isEmpty(ringtonePath)) {
                    if (item.path.equalsIgnoreCase(ringtonePath)) {
                        ret.ringtone = item;
                    }
                }

                if (!StringUtils.isEmpty(notificationPath)) {
                    if (item.path.equalsIgnoreCase(notificationPath)) {
                        ret.notification = item;
                    }
                }

                if (!StringUtils.isEmpty(alarmPath)) {
                    if (item.path.equalsIgnoreCase(alarmPath)) {
                        ret.alarm = item;
                    }
                }
            }
        }

        // fall back to placeholder entries with the default labels
        if (null == ret.alarm) {
            ret.alarm = new RingtoneItem("", context.getResources().getString(2131690108), 0);
        }
        if (null == ret.notification) {
            ret.notification = new RingtoneItem("", context.getResources().getString(2131690109), 0);
        }
        if (null == ret.ringtone) {
            ret.ringtone = new RingtoneItem("", context.getResources().getString(2131690110), 0);
        }

        return ret;
    }

    /**
     * Checks the permission against the given context if it is non-null, otherwise the
     * constructor's. If the permission is already held, the ringtone is applied at once. Otherwise
     * an Activity that is not finishing gets an explanation dialog first. Any other context,
     * including null, which fails instanceof, skips the dialog: the permission request starts with
     * dialogContext and a toast is shown at once.
     */
    public void setRingtone(Context context, final int type, final Uri uri, final String filepath) {
        final Context dialogContext;
        if (null == context) {
            dialogContext = this.context;
        } else {
            dialogContext = context;
        }
        if (DeviceInfo.canWriteSettings(dialogContext)) {
            applyRingtone(type, uri, filepath);
        } else if (context instanceof Activity && !((Activity) context).isFinishing()) {
            AlertDialogBuilder builder = new AlertDialogBuilder(context);
            builder.setTitle("铃声设置提示");
            builder.setMessage("开启应用[修改系统设置]权限才能成功设置手机铃声哦");
            builder.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestPermissionAndSetRingtone(type, uri, filepath, dialogContext);
                    dialog.cancel();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.create().show();
        } else {
            requestPermissionAndSetRingtone(type, uri, filepath, dialogContext);
            // The toast is shown right after the request starts and does not wait for its outcome.
            ToastUtil.show("请开启\u2018修改系统设置\u2019权限");
        }
    }
}
