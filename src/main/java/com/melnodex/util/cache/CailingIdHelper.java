/*
 * Maps each cid string to a stable rid string in a local SQLite table, and hands out new rids from
 * a running counter when a cid is first seen. getInstance builds one shared helper. Its
 * constructor creates the table itself, since onCreate does nothing, and loads the row count that
 * seeds the counter. Every database access locks on the TAG string, so table creation, counting
 * and lookup-or-insert run one at a time across threads.
 */
package com.melnodex.util.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.melnodex.base.log.AppLog;

public class CailingIdHelper extends SQLiteOpenHelper {

	private static final String TAG = CailingIdHelper.class.getSimpleName();

	private static CailingIdHelper instance = null;

	/**
	 * Returns null if the first call passes a null context; once an instance is built, the
	 * contexts passed to later calls are ignored.
	 */
	public static CailingIdHelper getInstance(Context ctx) {
		synchronized (TAG) {
			if (instance == null && ctx != null)
				instance = new CailingIdHelper(ctx, "melnodex.ringtone.database",
						null, 3);
		}
		return instance;
	}

	private CailingIdHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		AppLog.debug(TAG, "constructor!");
		createTable();
		// Seeding from the row count keeps new rids after the existing ones: with 5 rows stored,
		// the next rid handed out is 900000005.
		cailingCount = queryCailingCount();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AppLog.debug(TAG, "CailingIDManager.onUpgrade.");
	}

	/**
	 * Relies on createTable having run first, because the count query fails when the table is
	 * missing.
	 */
	private int queryCailingCount() {
		synchronized (TAG) {
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = db.rawQuery(
					"select count(*) from cailing_id_table;", null);
			cursor.moveToFirst();
			int count = cursor.getInt(0);
			cursor.close();
			db.close();
			AppLog.debug(TAG, "current cailing count = " + count);
			return count;
		}
	}

	private void createTable() {
		synchronized (TAG) {
			SQLiteDatabase db = this.getWritableDatabase();
			try {
				db.execSQL("CREATE TABLE IF NOT EXISTS cailing_id_table (id INTEGER PRIMARY KEY AUTOINCREMENT, cid VARCHAR, rid VARCHAR);");
				AppLog.debug(TAG, "Create cailing_id_table");
			} catch (SQLException e) {
				e.printStackTrace();
				AppLog.error(TAG, "Create cailing_id_table failed!");
			}
			db.close();
		}
	}

	private int cailingCount = 0;

	/**
	 * Returns the stored rid for cid, or inserts a new row and returns its rid. Returns null for a
	 * null cid, when more than one row matches, or when SQLite throws.
	 */
	public String getCailingRid(String cid) {
		if (cid != null) {
			synchronized (TAG) {
				SQLiteDatabase db = getWritableDatabase();
				try {
					Cursor c = db.rawQuery(
							"select * from cailing_id_table where cid=? order by id;",
							new String[] { cid });
					if (c != null && c.getCount() != 0) {
						// A single match yields the third column, rid, since the table's columns
						// are id, cid, rid.
						if (c.getCount() == 1) {
							while (c.moveToNext()) {
								String rid = c.getString(2);
								c.close();
								db.close();
								AppLog.error(TAG,
										"exists in table. return cailing rid = "
												+ rid);
								return rid;
							}
							c.close();
							db.close();
							AppLog.error(TAG, "return cailing rid = null111111.");
							return null;
						}
						c.close();
						AppLog.error(TAG, "getCailingRid: c.getCount() != 1");
						db.close();
						AppLog.error(TAG, "return cailing rid = null.");
						return null;
					}
					if (c != null) {
						c.close();
					}
					// new rids are numbered upward from 900000000
					String rid = String.valueOf(cailingCount + 900000000);

					// The counter grows only after the insert succeeds, so a failed insert leaves
					// the same rid to be handed out on the next call.
					db.execSQL("insert into cailing_id_table (cid, rid)VALUES (?,?);",
							new Object[] { cid, rid });
					db.close();

					cailingCount++;

					AppLog.error(TAG,
							"insert into table. return cailing rid = " + rid);

					return rid;
				} catch (SQLiteException e) {
					e.printStackTrace();
					AppLog.error(TAG, "return cailing rid = null222222222.");
				}
			}
		}

		return null;
	}
}
