/*
 * Opens the database file "thermometer" at schema version 1 and, on first creation, builds its two
 * tables. The account table is keyed by name; the record table has no key and keeps every field,
 * temperature included, as text, in the column order the DAOs read by position.
 */
package com.solralio.thermometer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库辅助类
 * 
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		super(context, "thermometer", null, 1);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite
	 * .SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// The if-not-exists guard lets this statement run on a database that already holds the
		// tables without failing.
		db.execSQL("create table if not exists account (name varchar(30) primary key,path varchar(100));");

		db.execSQL("create table if not exists record (id varchar(30),user varchar(30),day varchar(30),time varchar(30),temperature varchar(50),info varchar(200),impath varchar(100),hasmessage varchar(10));");

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite
	 * .SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
