/*
 * Stores temperature records per user in the record table and reads them back by user, day, time
 * or id. Each method opens a handle from the helper, runs one query or statement and closes it
 * before returning. Rows map by position 0 to 7 (id, user, day, time, temperature, info, impath,
 * hasmessage); hasmessage holds 'a' for a record carrying a note and stays null otherwise, and
 * each read turns it into a boolean. addRecord calls findHasRecordByDayAndTime first, so a second
 * record with the same user, day and time is not inserted, and updateRecord combines
 * findHasRecordById and addRecord to attach notes.
 */
package com.solralio.thermometer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solralio.thermometer.model.Record;
import com.solralio.thermometer.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 温度测量记录dao层实现
 * 
 */
public class RecordDaoImpl {

	private DBHelper helper;

	public RecordDaoImpl(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * 添加一条记录
	 * 
	 * @param record
	 * @return
	 */
	public boolean addRecord(Record record, boolean isHasMsg) {
		// The check opens and closes its own handle before the write handle below is opened; a
		// match returns false with nothing written.
		if (!findHasRecordByDayAndTime(record)) {
			SQLiteDatabase db = helper.getWritableDatabase();
			String sql;
			// The flag is written as the literal 'a'; the other insert leaves hasmessage null,
			// which reads back as false.
			if (isHasMsg) {
				sql = "insert into record(id,user,day,time,temperature,info,impath,hasmessage) values(?,?,?,?,?,?,?,'a')";
			} else {
				sql = "insert into record(id,user,day,time,temperature,info,impath) values(?,?,?,?,?,?,?)";
			}

			// Both statements take the same seven bound values; only the flag column differs.
			db.execSQL(
					sql,
					new Object[] { record.getId(), record.getUser(),
							record.getDay(), record.getTime(),
							record.getTemperature(), record.getInfo(),
							record.getImpath() });
			db.close();
			return true;
		}
		return false;

	}

	/**
	 * 返回所有记录
	 */
	public List<Record> getAllRecordsByUser(String user) {

		List<Record> records = new ArrayList<Record>();
		SQLiteDatabase db = helper.getReadableDatabase();

		String sql = "select * from record where user = ?";

		Cursor cursor = db.rawQuery(sql, new String[] { user });

		while (cursor.moveToNext()) {
			Record record = new Record();
			record.setId(cursor.getString(0));
			record.setUser(cursor.getString(1));
			record.setDay(cursor.getString(2));
			record.setTime(cursor.getString(3));
			record.setTemperature(cursor.getString(4));
			record.setInfo(cursor.getString(5));
			record.setImpath(cursor.getString(6));
			// equals on the literal gives false for a null column, so unflagged rows read as
			// having no message.
			record.setHasMsg("a".equals(cursor.getString(7)));

			records.add(record);
		}

		cursor.close();
		db.close();

		return records;
	}

	/**
	 * 所有记录中不重复的日期
	 */
	public List<String> getAllDaysByUser(String user) {

		List<String> days = new ArrayList<String>();
		SQLiteDatabase db = helper.getReadableDatabase();

		// Grouping by day returns each distinct day once, even when a user has many records that
		// day.
		String sql = "select day from record where user = ? group by day";

		Cursor cursor = db.rawQuery(sql, new String[] { user });

		while (cursor.moveToNext()) {

			days.add(cursor.getString(0));

		}

		cursor.close();
		db.close();

		return days;
	}

	/**
	 * 在特定对象，特定日期下的记录
	 */
	public List<Record> getMessageByDayAndUser(String user, String day) {
		LogUtil.e("getMessageByDayAndUser", "getMessageByDayAndUser+" + user
				+ "+day+" + day);

		List<Record> records = new ArrayList<Record>();
		SQLiteDatabase db = helper.getReadableDatabase();

		String sql = "select * from record where user = ? and day = ? and hasmessage =?";

		// 'a' is bound as the third argument, so only records carrying a note come back.
		Cursor cursor = db.rawQuery(sql, new String[] { user, day, "a" });

		while (cursor.moveToNext()) {
			Record record = new Record();
			record.setId(cursor.getString(0));
			record.setUser(cursor.getString(1));
			record.setDay(cursor.getString(2));
			record.setTime(cursor.getString(3));
			record.setTemperature(cursor.getString(4));
			record.setInfo(cursor.getString(5));
			record.setImpath(cursor.getString(6));
			record.setHasMsg("a".equals(cursor.getString(7)));
			records.add(record);
		}

		cursor.close();
		db.close();

		return records;
	}

	/**
	 * 特定对象，特定日期，特定时间的记录
	 */
	public Record getMessageByDayAndUserAndTime(String user, String day,
			String time) {
		LogUtil.e("getMessageByDayAndUser", "getMessageByDayAndUser+" + user
				+ "+day+" + day + "+time+" + time);

		Record record = null;
		SQLiteDatabase db = helper.getReadableDatabase();

		String sql = "select * from record where user = ? and day = ? and hasmessage =? and time = ?";

		Cursor cursor = db.rawQuery(sql, new String[] { user, day, "a", time });

		// Only the first matching row is used when several share this user, day and time.
		if (cursor.moveToFirst()) {
			record = new Record();
			record.setId(cursor.getString(0));
			record.setUser(cursor.getString(1));
			record.setDay(cursor.getString(2));
			record.setTime(cursor.getString(3));
			record.setTemperature(cursor.getString(4));
			record.setInfo(cursor.getString(5));
			record.setImpath(cursor.getString(6));
			record.setHasMsg("a".equals(cursor.getString(7)));
		}

		cursor.close();
		db.close();

		return record;
	}

	/**
	 * 删除特定对象，特定日期的记录
	 * 
	 * @param day
	 * @return
	 */
	public boolean deleteRecordByDayAndUser(String user, String day) {

		SQLiteDatabase db = helper.getWritableDatabase();

		String sql = "delete from record where day = ? and user = ?";

		// Arguments are bound in the where clause's order (day, user), the reverse of the method's
		// parameters.
		db.execSQL(sql, new Object[] { day, user });

		db.close();

		return true;
	}

	/**
	 * 返回特定日期的记录
	 * 
	 * @param day
	 * @return
	 */
	public ArrayList<Record> getRecordsByDayAndUser(String day, String user) {

		ArrayList<Record> records = new ArrayList<Record>();
		SQLiteDatabase db = helper.getReadableDatabase();

		String sql = "select * from record where day = ? and user = ?";

		Cursor cursor = db.rawQuery(sql, new String[] { day, user });

		LogUtil.e("RecordDao", cursor.getColumnCount() + "-");

		while (cursor.moveToNext()) {

			Record record = new Record();
			record.setId(cursor.getString(0));
			record.setUser(cursor.getString(1));
			record.setDay(cursor.getString(2));
			record.setTime(cursor.getString(3));
			record.setTemperature(cursor.getString(4));
			record.setInfo(cursor.getString(5));
			record.setImpath(cursor.getString(6));
			record.setHasMsg("a".equals(cursor.getString(7)));
			records.add(record);
		}

		cursor.close();
		db.close();

		return records;

	}

	/**
	 * 返回特定id的记录
	 * 
	 * @param id
	 * @return
	 */
	public Record getRecordById(String id) {
		Record record = null;

		SQLiteDatabase db = helper.getReadableDatabase();

		String sql = "select * from record where id = ?";

		Cursor cursor = db.rawQuery(sql, new String[] { id });

		LogUtil.e("RecordDao", cursor.getColumnCount() + "-");

		// The id column has no unique key; if several rows share the id, the loop keeps the last
		// one, and with none it returns null.
		while (cursor.moveToNext()) {

			record = new Record();
			record.setId(cursor.getString(0));
			record.setUser(cursor.getString(1));
			record.setDay(cursor.getString(2));
			record.setTime(cursor.getString(3));
			record.setTemperature(cursor.getString(4));
			record.setInfo(cursor.getString(5));
			record.setImpath(cursor.getString(6));
			record.setHasMsg("a".equals(cursor.getString(7)));
		}

		cursor.close();
		db.close();

		return record;

	}

	/**
	 * 是否有特定id的测量记录
	 * 
	 * @param id
	 * @return
	 */
	public boolean findHasRecordById(String id) {
		boolean has = false;
		SQLiteDatabase db = helper.getReadableDatabase();

		// Only whether a row exists matters, so a single column is selected.
		String sql = "select day from record where id = ?";

		Cursor cursor = db.rawQuery(sql, new String[] { id });

		if (cursor.moveToFirst()) {
			has = true;
		}

		LogUtil.e("", "findHasRecord:" + has);

		cursor.close();
		db.close();

		return has;
	}

	public boolean findHasRecordByDayAndTime(Record record) {
		boolean has = false;
		SQLiteDatabase db = helper.getReadableDatabase();

		String sql = "select day from record where user = ? and day = ? and time = ?";

		Cursor cursor = db.rawQuery(
				sql,
				new String[] { record.getUser(), record.getDay(),
						record.getTime() });

		if (cursor.moveToFirst()) {
			has = true;
		}

		LogUtil.e("", "findHasRecordByDayAndTime:" + has);

		cursor.close();
		db.close();

		return has;
	}

	
	/**
	 * Fills info, impath and the flag into the passed object from the row with its id and returns
	 * that same object; with no such row it is returned unchanged.
	 */
	public Record checkRecordIsHasMsg(Record record){
		SQLiteDatabase db = helper.getReadableDatabase();

		String sql = "select * from record where id =?";
		Cursor cursor = db.rawQuery(sql,
				new String[] { record.getId() });

		if (cursor.moveToFirst()) {
			record.setInfo(cursor.getString(5));
			record.setImpath(cursor.getString(6));
			record.setHasMsg("a".equals(cursor.getString(7)));
		}
		
		cursor.close();
		db.close();
		
		return record;
	}
	
	/**
	 * 编辑记录
	 */
	public boolean updateRecord(Record record) {
		// An existing id gets only info, impath and the flag rewritten; any other id is inserted
		// as a new flagged record, unless that user's day and minute already hold a record: then
		// the note goes onto that record.
		boolean has = findHasRecordById(record.getId());

		// The short-circuit runs addRecord only when the id is absent; an insert that succeeds
		// already wrote the note and flag, so the update block is skipped.
		if (has || !addRecord(record, true)) {
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues valus = new ContentValues();
			valus.put("info", record.getInfo());
			valus.put("impath", record.getImpath());
			valus.put("hasmessage", "a");

			if (has) {
				db.update("record", valus, "id = ?", new String[] { record.getId() });
			} else {
				db.update("record", valus, "user = ? and day = ? and time = ?", new String[] {
						record.getUser(), record.getDay(), record.getTime() });
			}
			db.close();
		} else {
			LogUtil.e("", "Add info");
		}

		// True is returned on every path, whether the record was inserted or updated.
		return true;
	}
}
