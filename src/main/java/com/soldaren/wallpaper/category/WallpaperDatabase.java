/*
 * Keeps the user's own wallpaper list both in an SQLite table and in an in-memory list that
 * mirrors it. A single instance, built by getInstance(), creates the table if needed, loads every
 * row into memory and reads the chosen resource id from preferences. Each add, remove or clear
 * writes SQL, changes the memory list and then calls the DataChangeListener. Reads such as size(),
 * get() and isInUserList() use only the memory list.
 */
package com.soldaren.wallpaper.category;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.soldaren.wallpaper.kernel.DDLog;
import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.PrefUtils;

import java.io.File;
import java.util.ArrayList;

public class WallpaperDatabase extends SQLiteOpenHelper implements WallpaperSource {
	private static final String tag = WallpaperDatabase.class.getSimpleName();

	private ArrayList wallpapers = new ArrayList();
	private DataChangeListener listener;
	private SQLiteDatabase database = null;
	private static WallpaperDatabase instance = null;
	private int resourceId;

	/**
	 * Maps a key to a non-positive int: positive hash codes are negated and negative ones kept, so
	 * "a" (hash 97) gives -97; null or empty keys give 0.
	 */
	public static int hashId(String key) {
		int hashKey = 0;
		int nonPositiveKey = 0;
		
		if(key != null && key.length() != 0) {
			
			hashKey = key.hashCode();
			if(hashKey >= 0)
				nonPositiveKey = -hashKey;
			else
				nonPositiveKey = hashKey;
		}
		
		return nonPositiveKey;
	}
	private WallpaperDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory,	int version)
	{
		// The factory and version arguments are ignored, so the schema version is always 1; the
		// table is created below rather than in onCreate.
		super(context, name, null, 1);
		database = getWritableDatabase();

		DDLog.info(tag, "DownloadManager CreateTable begins.");
		// Locks on the static tag string around table creation; IF NOT EXISTS makes a repeated run
		// do nothing.
		synchronized (tag) {
			if(database != null)
			{				
				try {
					database.execSQL("CREATE TABLE IF NOT EXISTS wallpaper_melnodex_user_list (id INTEGER PRIMARY KEY AUTOINCREMENT, imageid INTEGER, name VARCHAR, author VARCHAR, url VARCHAR, thumb_url VARCHAR, path VARCHAR, uploader VARCHAR, down_count INTEGER, isnew INTEGER, tag_words VARCHAR, width INTEGER, height INTEGER, category INTEGER, size_in_bytes INTEGER, current_in_use INTEGER);");
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		// 创建表格
		DDLog.info(tag, "CreateTable ends.");

		// Fills the memory list from the table as soon as the table exists, before any caller can
		// read the list.
		reload();		 
		// Gives -1 when no resource id was ever saved.
		resourceId = PrefUtils.getInt2(context, "pref_wallpaper_resource_id", -1);
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance; close() resets it so
	 * the next call builds a new one.
	 */
	public static synchronized WallpaperDatabase getInstance() {
		if(instance == null)
			instance = new WallpaperDatabase(AppUtils.getAppContext(), "com.soldaren.wallpaper.database", null, 1);
		return instance;
	}
	@Override
	public int size() {
		return wallpapers.size();
	}
	@Override
	public UserWallpaper get(int position) {
		// Returns null for out-of-range positions instead of throwing.
		if(position >= 0 && position < wallpapers.size()) {
			return (UserWallpaper)wallpapers.get(position);
		}
		return null;
	}

	public void updateLocalPath(int imageId, String localPath) {
		// Updates only the first memory entry with this imageId, while the SQL update changes
		// every row that has it.
		for(int i = 0; i< wallpapers.size(); i++)
		{
			if(imageId == ((UserWallpaper)wallpapers.get(i)).imageId)
			{
				DDLog.info(tag, "updateLocalPath, path = " + localPath);	
				((UserWallpaper)wallpapers.get(i)).localPath = localPath;
				break;		
			}
		}
		
		// sqlEscapeString quotes the path as an SQL literal; a failed update is ignored and the
		// listener is still notified.
		String updateLocalPathSql = "update wallpaper_melnodex_user_list set path="+DatabaseUtils.sqlEscapeString(localPath)+" where imageid=" + imageId;		
		DDLog.info(tag, "updateLocalPath, sql = " + updateLocalPathSql);	
		try {
			database.execSQL(updateLocalPathSql);
		} catch (SQLiteException e) {
		}
		
		if(listener != null)
			listener.onChanged();
	}
	
	public void setListener(DataChangeListener listener) {
		this.listener = listener;
	}
	public void addWallpaper(UserWallpaper wallpaper) {
		// An imageId already in the memory list ends the call without writing or notifying.
		if(!isInUserList(wallpaper.imageId)) {
			wallpapers.add(wallpaper);
		}
		else
			return;
		
		try {	
			// A zero downCount is stored as a random value from 100 to 1000, since
			// (int)(random*901) spans 0 to 900 and 100 is added; the in-memory object keeps 0
			// until reload(). Strings are quoted with sqlEscapeString.
			String sql = "insert into wallpaper_melnodex_user_list (imageid, name, author, url, thumb_url, path, uploader, down_count, isnew, tag_words, width, height, category, size_in_bytes, current_in_use)"
						+ "VALUES ("   + wallpaper.imageId + "," 
									   + DatabaseUtils.sqlEscapeString(wallpaper.name) + ","
									   + DatabaseUtils.sqlEscapeString(wallpaper.author) + ","
									   + DatabaseUtils.sqlEscapeString(wallpaper.url) + ","
									   + DatabaseUtils.sqlEscapeString(wallpaper.thumbUrl) + ","
									   + DatabaseUtils.sqlEscapeString(wallpaper.localPath) + ","
									   + DatabaseUtils.sqlEscapeString(wallpaper.uploader) + ","
									   + (wallpaper.downCount == 0 ? (int)(Math.random() * 901.0) + 100 : wallpaper.downCount)  + ","
									   + (wallpaper.isNew ? "1" : "0")  + ","
									   + DatabaseUtils.sqlEscapeString(wallpaper.tagWords) + ","
									   + wallpaper.width + ","
									   + wallpaper.height + ","
									   + wallpaper.category + ","
									   + wallpaper.sizeInBytes  + ","
									   + (wallpaper.currentInUse ? "1" : "0")  + ");";

			
			DDLog.info(tag, "add2userlist, sql = " + sql);
			database.execSQL(sql);
		} catch (SQLiteException e) {
		}
		if(listener != null)
			listener.onChanged();
	}
	@Override
	public int getSourceId() {
		// Always -1 for this source.
		return -1;
	}
	
	public void setResourceId(int id) {
		// Saves the id and notifies the listener only when the id actually changes.
		if(id != resourceId) {
			PrefUtils.putInt(AppUtils.getAppContext(), "pref_wallpaper_resource_id", id);
			resourceId = id;
			if(listener != null)
				listener.onChanged();
		}
	}
	
	public int getResourceId() {
		return resourceId;
	}
	public boolean isInUserList(int imageId) {
		DDLog.info("favorate status", "isWallpaperInUserList, input imageid = " + imageId);
		// Linear scan of the memory list, so the cost grows with its size.
		for(UserWallpaper w : (ArrayList<UserWallpaper>)wallpapers) {
			if(w.imageId == imageId) {
				return true;
			}
		}
		return false;
	}
	public void removeWallpaper(int imageId) {
		DDLog.info(tag, "removeWallpaperById");
		try {
			// Deletes every row with this imageId, then drops the first matching memory entry and
			// deletes the file at its localPath if one is set.
			String removeSql = "delete from wallpaper_melnodex_user_list where imageid="+imageId;
			database.execSQL(removeSql);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		
		for(int i = 0; i < wallpapers.size(); i++)
		{
			if(imageId == ((UserWallpaper)wallpapers.get(i)).imageId)
			{
				String path = ((UserWallpaper)wallpapers.get(i)).localPath;
				DDLog.info(tag, "delete favorate file: " + path);
				if(path != null && path.length() != 0) {
					File f = new File(path);				
					f.delete();
				}
				DDLog.info(tag, "remove the file from user list.");
				wallpapers.remove(i);
				break;
			}
		}
		
		if(listener != null)
			listener.onChanged();
	}

	public void close() {
		if(database != null) {
			database.close();
			database = null;
		}
		// Clearing instance makes getInstance() open a fresh database next time.
		instance = null;
	}
	public void clearAll() {
		try {
			// Empties the table and deletes each entry's local file before clearing the memory
			// list.
			database.execSQL("delete from wallpaper_melnodex_user_list");
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		for(int i = 0; i < wallpapers.size(); i++)
		{
			String path = ((UserWallpaper)wallpapers.get(i)).localPath;
			DDLog.info(tag, "delete favorate file: " + path);
			if(path != null && path.length() != 0) {
				File f = new File(path);				
				f.delete();
			}
			DDLog.info(tag, "remove the file from user list.");
		}
		wallpapers.clear();
		
		if(listener != null)
			listener.onChanged();
	}

	public void reload() {
		wallpapers.clear();
		// An SQLException is swallowed, leaving the list with whatever rows were read before it.
		try{
			// Ordering by id keeps insertion order; the column indexes below follow the CREATE
			// TABLE order, and index 0 (id) is skipped.
			Cursor userListCursor = database.rawQuery("select * from wallpaper_melnodex_user_list order by id", null);
			if(userListCursor != null)
			{
				if(userListCursor.getCount() != 0) {
					while(userListCursor.moveToNext()) {

						UserWallpaper wallpaper = new UserWallpaper();
						wallpaper.imageId = userListCursor.getInt(1);
						wallpaper.name = userListCursor.getString(2);
						wallpaper.author = userListCursor.getString(3);
						wallpaper.url = userListCursor.getString(4);
						wallpaper.thumbUrl = userListCursor.getString(5);
						wallpaper.localPath = userListCursor.getString(6);
						wallpaper.uploader = userListCursor.getString(7);
						wallpaper.downCount = userListCursor.getInt(8);
						// Booleans are stored as 1 or 0, so any other value reads as false.
						wallpaper.isNew = (userListCursor.getInt(9) == 1) ? true : false;
						wallpaper.tagWords = userListCursor.getString(10);
						wallpaper.width = userListCursor.getInt(11);
						wallpaper.height = userListCursor.getInt(12);
						wallpaper.category = userListCursor.getInt(13);
						wallpaper.sizeInBytes = userListCursor.getInt(14);
						wallpaper.currentInUse = (userListCursor.getInt(15) == 1) ? true : false;
						wallpapers.add(wallpaper);
					}
					userListCursor.close();
				}
				else
					userListCursor.close();
			}
		}catch(SQLException e) {

		}
	}

	/**
	 * Empty because the table is created in the constructor instead.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Empty; the version passed is always 1.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}	
}
