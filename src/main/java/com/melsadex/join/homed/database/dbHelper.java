/*
 * Stores saved accounts and image paths in a local SQLite file through one shared helper per
 * application context. Callers get it from getInstance, and each method opens the database on
 * demand through getWritableDatabase or getReadableDatabase. Account rows are keyed by the unique
 * userid, so saving an account replaces its row and moves it to the end of the rowid order. Image
 * rows are plain path entries, read back in insertion order and counted with a separate query.
 */
package com.melsadex.join.homed.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melsadex.join.homed.photo.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database: the saved accounts (users) and the feedback images (table_image).
 */
public class dbHelper extends SQLiteOpenHelper {
	/**
	 * Shared by every caller; it is rebuilt only when getInstance sees a different application
	 * context than the one stored in appContext.
	 */
	private static dbHelper instance;
	private static Context appContext;

	/**
	 * Private so that getInstance is the only way to make one.
	 */
	private dbHelper(Context context) {
		// onCreate runs only when homed.db does not exist yet, so an existing file keeps the
		// tables it already has.
		super(context, "homed.db", null, 1);
	}

	/** One helper for the application (a new application, as each Robolectric test makes, gets its own). */
	public static synchronized dbHelper getInstance(Context context) {
		// Compares by identity, so it checks for the same Application object, not an equal one.
		if (instance == null || appContext != context.getApplicationContext()) {
			appContext = context.getApplicationContext();
			instance = new dbHelper(appContext);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The unique constraint on userid is what makes replace() in insertUser swap out the old
		// row. The column order also fixes the indexes 0 to 8 that queryUsers reads.
		db.execSQL("create table users (username text, userid text unique, password text, birthday text, "
				+ "homeid text, iconurl text, type integer, state integer, passwordlength integer)");
		// No constraint here, so the same path can be stored twice, and deleteImage then removes
		// every copy.
		db.execSQL("create table table_image (path text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Saves the user, replacing its old row, so that it becomes the last (most recent) one. */
	public void insertUser(userInfo user) {
		ContentValues values = new ContentValues();
		values.put("username", user.username);
		values.put("userid", user.userid);
		values.put("password", user.password);
		values.put("birthday", user.birthday);
		values.put("homeid", user.homeId);
		values.put("iconurl", user.iconURL);
		values.put("type", user.type);
		values.put("state", user.state);
		values.put("passwordlength", user.passwordLength);
		// Runs INSERT OR REPLACE: a clash on userid deletes the old row and inserts a new one with
		// a higher rowid.
		getWritableDatabase().replace("users", null, values);
	}

	public void deleteUser(String userid) {
		// An unknown userid deletes nothing and raises no error.
		getWritableDatabase().delete("users", "userid = ?", new String[] { userid });
	}

	public userInfo getUser(String userid) {
		// userid is unique, so the list holds zero or one row; null means no row matched.
		List<userInfo> list = queryUsers("userid = ?", new String[] { userid });
		return list.isEmpty() ? null : list.get(0);
	}

	/** All saved users, oldest first. */
	public List<userInfo> getAllUser() {
		return queryUsers(null, null);
	}

	private List<userInfo> queryUsers(String where, String[] args) {
		List<userInfo> list = new ArrayList<userInfo>();
		// A null column list returns every column in table order, and sorting by rowid gives
		// oldest first.
		Cursor c = getReadableDatabase().query("users", null, where, args, null, null, "rowid");
		while (c.moveToNext()) {
			list.add(new userInfo(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
					c.getString(4), c.getString(5), c.getInt(6), c.getInt(7), c.getInt(8)));
		}
		c.close();
		return list;
	}

	public void insertImage(String path) {
		ContentValues values = new ContentValues();
		values.put("path", path);
		getWritableDatabase().insert("table_image", null, values);
	}

	public void deleteImage(String path) {
		getWritableDatabase().delete("table_image", "path = ?", new String[] { path });
	}

	public List<ImageItem> getAllImage() {
		List<ImageItem> list = new ArrayList<ImageItem>();
		// Sorted by rowid, so paths come back in the order they were inserted.
		Cursor c = getReadableDatabase().query("table_image", null, null, null, null, null, "rowid");
		while (c.moveToNext()) {
			list.add(new ImageItem(c.getString(0)));
		}
		c.close();
		return list;
	}

	public int getImageCount() {
		// count(*) always yields exactly one row, so moveToFirst needs no check.
		Cursor c = getReadableDatabase().rawQuery("select count(*) from table_image", null);
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		return count;
	}

	public void clear(String table) {
		// A null where clause deletes every row but keeps the table. The name must be one of the
		// tables onCreate makes.
		getWritableDatabase().delete(table, null, null);
	}
}
