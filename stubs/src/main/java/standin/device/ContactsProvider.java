/*
 * Stand-in for the phone's contacts (android.provider.ContactsContract, authority
 * "com.android.contacts"), which Robolectric does not have; AppHost registers it for the tests and
 * the start. It holds the contacts table (content://com.android.contacts/contacts[/ID]) in SQLite
 * with the columns the app reads and writes: name, sort key, index label and own ringtone. It starts
 * with a small phone book; the last contact has a ring of its own, the phone's ring Callisto
 * (content://media/internal/audio/media/2 in the media store stand-in).
 */
package standin.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class ContactsProvider extends ContentProvider {

	/** display name, sort key, index label, own ringtone */
	private static final String[][] PHONE_BOOK = {
			{"陈晓", "chen xiao", "C", null},
			{"李娜", "li na", "L", null},
			{"王磊", "wang lei", "W", "content://media/internal/audio/media/2"},
	};

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
						+ " sort_key TEXT, phonebook_label TEXT, custom_ringtone TEXT)");
				for (String[] contact : PHONE_BOOK) {
					ContentValues values = new ContentValues();
					values.put("display_name", contact[0]);
					values.put("sort_key", contact[1]);
					values.put("phonebook_label", contact[2]);
					values.put("custom_ringtone", contact[3]);
					db.insert("contacts", null, values);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static String where(Uri uri, String selection) {
		if (uri.getPathSegments().isEmpty() || !"contacts".equals(uri.getPathSegments().get(0))) {
			throw new IllegalArgumentException("not a contacts uri of this stand-in: " + uri);
		}
		String where = uri.getPathSegments().size() == 2 ? "_id = " + ContentUris.parseId(uri) : null;
		if (selection == null || selection.isEmpty()) {
			return where;
		}
		return where == null ? selection : where + " AND (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query("contacts", projection, where(uri, selection), selectionArgs, null,
				null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update("contacts", values, where(uri, selection), selectionArgs);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		where(uri, null);
		long id = helper.getWritableDatabase().insert("contacts", null, values);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete("contacts", where(uri, selection), selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return uri.getPathSegments().size() == 2 ? "vnd.android.cursor.item/contact" : "vnd.android.cursor.dir/contact";
	}
}
