/*
 * Stores and reads accounts, each a name and a portrait path, in the account table through
 * DBHelper. Each method opens a handle from the shared helper, runs one bound SQL statement and
 * closes the handle before returning, so no connection is held between calls and the calls need no
 * order. Rows are read by column position: column 0 is the name and column 1 is the path, matching
 * the table DBHelper creates.
 */
package com.solralio.thermometer.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solralio.thermometer.model.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * 账户dao层实现
 * 
 */
public class AccountDaoImpl {

	private SQLiteOpenHelper helper;

	public AccountDaoImpl(Context context) {
		helper = new DBHelper(context);
	}
	
	/**
	 * 添加账户
	 * 
	 * @param account
	 * @return
	 */
	public boolean addAccount(Account account) {
		SQLiteDatabase db = helper.getWritableDatabase();

		// With no column list, the values go to the table's two columns in order (name, path);
		// name is the primary key, so inserting an existing name makes execSQL throw.
		String sql = "insert into account values(?,?)";

		db.execSQL(sql, new Object[] { account.getName(), account.getPath() });

		db.close();

		// True is returned whenever execSQL did not throw.
		return true;
	}

	/**
	 * 查找账户
	 * 
	 * @param name
	 * @return
	 */
	public Account findAccount(String name) {

		Account account = null;
		SQLiteDatabase db = helper.getReadableDatabase();

		String sql = "select * from account where name = ?";

		Cursor cursor = db.rawQuery(sql, new String[] { name });

		// Name is the primary key, so there is at most one row; with none, moveToFirst is false
		// and null is returned.
		if (cursor.moveToFirst()) {
			account = new Account();
			account.setName(cursor.getString(0));
			account.setPath(cursor.getString(1));
		}

		cursor.close();
		db.close();

		return account;
	}

	/**
	 * 获得所有账户
	 * 
	 * @return
	 */
	public List<Account> getAllAccounts() {

		List<Account> accounts = new ArrayList<Account>();
		SQLiteDatabase db = helper.getReadableDatabase();

		String sql = "select * from account";

		Cursor cursor = db.rawQuery(sql, null);

		// The cursor starts before the first row, so moveToNext visits each row; an empty table
		// gives an empty list, not null.
		while (cursor.moveToNext()) {
			Account account = new Account();
			account.setName(cursor.getString(0));
			account.setPath(cursor.getString(1));

			accounts.add(account);
		}

		cursor.close();
		db.close();

		return accounts;
	}

	/**
	 * 删除账户
	 * 
	 * @param name
	 * @return
	 */
	public boolean deleteAccount(String name) {

		SQLiteDatabase db = helper.getWritableDatabase();

		String sql = "delete from account where name = ?";

		// A name with no row deletes nothing and still returns true.
		db.execSQL(sql, new Object[] { name });

		db.close();

		return true;
	}

	/**
	 * 更新账户
	 * 
	 * @param name
	 * @param account
	 * @return
	 */
	public boolean updateAccount(String name, Account account) {

		SQLiteDatabase db = helper.getWritableDatabase();

		// The row is found by the old name and can be renamed; a new name already used by another
		// row breaks the primary key and execSQL throws.
		String sql = "update account set name =? ,path = ? where name = ?";

		db.execSQL(sql,
				new Object[] { account.getName(), account.getPath(), name });

		db.close();

		return true;
	}

}
