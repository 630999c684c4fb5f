/*
 * Stand-in for the phone's media store (android.provider.MediaStore, authority "media"), which
 * Robolectric does not have; AppHost registers it for the tests and the start. Audio only, in one
 * SQLite table: the internal volume holds the phone's own rings, and "external" and
 * "external_primary" are the one external volume. Like a phone's store it keeps what the caller
 * puts; a row inserted without a path gets one as the phone gives it (<relative path, else Music/>
 * <display name> among the external storage's public folders), a missing title is the file name
 * without its extension, the row's file is opened through openFile, and a row no longer pending
 * gets its file's size. On creation it writes the phone's own rings (two-second tones as MP3; a
 * phone keeps them under /system/media/audio, which the host lacks, so here they lie in the app's
 * private storage) and, as a phone's media scanner does on first boot, makes the first of each
 * kind the default ringtone, notification sound and alarm where none is set.
 */
package standin.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import standin.RingAudio;



public class MediaProvider extends ContentProvider {

	/** The phone's own rings: title, folder, and the setting it is the default of when first. */
	private static final String[][] PHONE_RINGS = {
			{"Atria", "ringtones", Settings.System.RINGTONE},
			{"Callisto", "ringtones", null},
			{"Dione", "ringtones", null},
			{"Tethys", "notifications", Settings.System.NOTIFICATION_SOUND},
			{"Ariel", "notifications", null},
			{"Argon", "alarms", Settings.System.ALARM_ALERT},
			{"Helium", "alarms", null},
	};

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT, _data TEXT,"
						+ " _display_name TEXT, relative_path TEXT, title TEXT, artist TEXT, album TEXT, mime_type TEXT,"
						+ " _size INTEGER, duration INTEGER, date_added INTEGER, is_ringtone INTEGER,"
						+ " is_notification INTEGER, is_alarm INTEGER, is_music INTEGER, is_pending INTEGER DEFAULT 0)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		addPhoneRings();
		return true;
	}

	private void addPhoneRings() {
		File root = new File(getContext().getDir("system_media", Context.MODE_PRIVATE), "audio");
		for (String[] ring : PHONE_RINGS) {
			File file = new File(root, ring[1] + "/" + ring[0] + ".mp3");
			try {
				writeTone(file, 440 + 110 * ring[0].length());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
			values.put(MediaStore.Audio.Media.TITLE, ring[0]);
			values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
			values.put(MediaStore.Audio.Media.DURATION, 2000);
			values.put(MediaStore.Audio.Media.IS_RINGTONE, ring[1].equals("ringtones"));
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, ring[1].equals("notifications"));
			values.put(MediaStore.Audio.Media.IS_ALARM, ring[1].equals("alarms"));
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);
			Uri uri = insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, values);
			if (ring[2] != null && Settings.System.getString(getContext().getContentResolver(), ring[2]) == null) {
				Settings.System.putString(getContext().getContentResolver(), ring[2], uri.toString());
			}
		}
	}

	/** Two seconds of a sine tone as an MP3, as the stand-in server makes its rings. */
	private static void writeTone(File file, int hertz) throws IOException {
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(RingAudio.encode(hertz, 2));
		} finally {
			out.close();
		}
	}

	/** content://media/VOLUME/audio/media[/ID]: the volume as this store keeps it. */
	private static String volume(Uri uri) {
		if (uri.getPathSegments().size() < 3 || !"audio".equals(uri.getPathSegments().get(1))) {
			throw new IllegalArgumentException("not an audio uri of this media store: " + uri);
		}
		String volume = uri.getPathSegments().get(0);
		return volume.startsWith("external") ? "external" : volume;
	}

	private static boolean isItem(Uri uri) {
		return uri.getPathSegments().size() == 4;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query("audio", projection, where(uri, selection), selectionArgs, null, null,
				sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues initial) {
		ContentValues values = new ContentValues(initial);
		values.put("volume", volume(uri));
		String name = values.getAsString(MediaStore.Audio.Media.DISPLAY_NAME);
		if (values.getAsString(MediaStore.Audio.Media.DATA) == null && name != null) {
			String relative = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
			File dir = Environment.getExternalStoragePublicDirectory(
					relative != null ? relative : Environment.DIRECTORY_MUSIC);
			values.put(MediaStore.Audio.Media.DATA, new File(dir, name).getAbsolutePath());
		}
		String path = values.getAsString(MediaStore.Audio.Media.DATA);
		if (path != null) {
			String file = new File(path).getName();
			if (name == null) {
				values.put(MediaStore.Audio.Media.DISPLAY_NAME, file);
			}
			if (values.getAsString(MediaStore.Audio.Media.TITLE) == null) {
				int dot = file.lastIndexOf('.');
				values.put(MediaStore.Audio.Media.TITLE, dot > 0 ? file.substring(0, dot) : file);
			}
		}
		values.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
		long id = helper.getWritableDatabase().insert("audio", null, values);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int count = db.update("audio", values, where(uri, selection), selectionArgs);
		if (isItem(uri) && Integer.valueOf(0).equals(values.getAsInteger(MediaStore.Audio.Media.IS_PENDING))) {
			// the file is complete: its size, as the store's scan records it
			Cursor c = query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
			if (c.moveToFirst() && c.getString(0) != null) {
				ContentValues size = new ContentValues();
				size.put(MediaStore.Audio.Media.SIZE, new File(c.getString(0)).length());
				db.update("audio", size, "_id = " + ContentUris.parseId(uri), null);
			}
			c.close();
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete("audio", where(uri, selection), selectionArgs);
	}

	private static String where(Uri uri, String selection) {
		String where = "volume = " + DatabaseUtils.sqlEscapeString(volume(uri));
		if (isItem(uri)) {
			where += " AND _id = " + ContentUris.parseId(uri);
		}
		return selection == null || selection.isEmpty() ? where : where + " AND (" + selection + ")";
	}

	@Override
	public String getType(Uri uri) {
		if (!isItem(uri)) {
			return "vnd.android.cursor.dir/audio";
		}
		Cursor c = query(uri, new String[]{MediaStore.Audio.Media.MIME_TYPE}, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Cursor c = query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
		String path;
		try {
			path = c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
		if (path == null) {
			throw new FileNotFoundException("no file for " + uri);
		}
		File file = new File(path);
		file.getParentFile().mkdirs();
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}
}
