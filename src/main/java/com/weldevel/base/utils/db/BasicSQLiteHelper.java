/*
 * Opens a SQLite database and hands table creation and upgrades to the DAO classes that subclasses
 * list in getTableDaoClass. A fresh DAO of each class is built by reflection for every onCreate or
 * onUpgrade call. The remaining methods forward CRUD and transaction calls to getWritableDatabase,
 * which SQLiteOpenHelper caches once it is open, so a begin, setTransactionSuccessful and end
 * sequence all act on one connection.
 */
package com.weldevel.base.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weldevel.base.utils.Log;

import java.util.HashSet;

/**
 * 数据库帮助类：建库和升级时交给各个表的DAO（getTableDaoClass）处理，
 * 并提供增删改查和事务方法，每次取可写数据库。
 */
public abstract class BasicSQLiteHelper extends SQLiteOpenHelper {

	private static final String TAG = "BasicSQLiteHelper";

	public BasicSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * @return 该库中各个表的DAO类，须有无参构造函数
	 */
	protected abstract HashSet<Class<? extends IDatabaseDao>> getTableDaoClass();

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (IDatabaseDao dao : newDaos()) {
			dao.createDao(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (IDatabaseDao dao : newDaos()) {
			dao.upgradeDao(db, oldVersion, newVersion);
		}
	}

	/**
	 * Each class is created with its no-arg constructor; a class that fails is logged and skipped,
	 * so the other tables are still created or upgraded.
	 */
	private HashSet<IDatabaseDao> newDaos() {
		HashSet<IDatabaseDao> daos = new HashSet<IDatabaseDao>();
		HashSet<Class<? extends IDatabaseDao>> classes = getTableDaoClass();
		// A null set means no DAOs, so onCreate and onUpgrade do nothing.
		if (classes == null) {
			return daos;
		}
		for (Class<? extends IDatabaseDao> clazz : classes) {
			try {
				daos.add(clazz.newInstance());
			} catch (Exception e) {
				Log.e(TAG, "can not create dao " + clazz.getName() + ": " + e);
			}
		}
		return daos;
	}

	/**
	 * Callers should call endTransaction in a finally block; without setTransactionSuccessful
	 * before it, the work is rolled back.
	 */
	public void beginTransaction() {
		getWritableDatabase().beginTransaction();
	}

	public void setTransactionSuccessful() {
		getWritableDatabase().setTransactionSuccessful();
	}

	public void endTransaction() {
		getWritableDatabase().endTransaction();
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return getWritableDatabase().insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return getWritableDatabase().update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return getWritableDatabase().delete(table, whereClause, whereArgs);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		// Queries also go through the writable database, which opens or creates it if needed.
		return getWritableDatabase().query(table, columns, selection, selectionArgs, groupBy, having,
				orderBy, limit);
	}
}
