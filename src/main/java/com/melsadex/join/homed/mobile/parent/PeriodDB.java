package com.melsadex.join.homed.mobile.parent;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The disabled periods of each user: start_time and end_time in minutes of the day, weekday "0"
 * for every day or a comma list such as "1,3,5".
 */
public class PeriodDB extends SQLiteOpenHelper {

	public PeriodDB(Context context) {
		super(context, "period.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table period (user_id text, start_time integer, end_time integer, weekday text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
