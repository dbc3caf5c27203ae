/*
 * Builds and runs CREATE, DROP and ALTER statements by concatenating table names and
 * DataColumn.toSql output, logging the create and alter SQL through Log.v.
 */
package com.weldevel.base.utils.db;

import android.database.sqlite.SQLiteDatabase;

import com.weldevel.base.utils.Log;

import java.util.List;

/**
 * 建表、删表、加列
 */
public class DbTableUtils {

	private static final String TAG = "DbTableUtils";

	/** 每个表自动带的自增主键列 */
	public static final String COLUMN_ID = "_id";

	/**
	 * 创建表（已存在时不变），自动加上自增主键列_id
	 */
	public static void createTable(SQLiteDatabase db, String tableName, List<DataColumn> columns) {
		StringBuilder sql = new StringBuilder();
		// Example: one column "name TEXT NOT NULL" gives "CREATE TABLE IF NOT EXISTS t (_id
		// INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)".
		sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
				.append(COLUMN_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (DataColumn column : columns) {
			sql.append(", ").append(column.toSql());
		}
		sql.append(')');
		Log.v(TAG, sql.toString());
		db.execSQL(sql.toString());
	}

	/**
	 * 删除表（不存在时无操作）
	 */
	public static void dropTable(SQLiteDatabase db, String tableName) {
		db.execSQL("DROP TABLE IF EXISTS " + tableName);
	}

	/**
	 * 给已有的表加一列
	 */
	public static void addColumn(SQLiteDatabase db, String tableName, DataColumn column) {
		// SQLite refuses ADD COLUMN for a UNIQUE column, or a NOT NULL column without a non-null
		// default, and execSQL then throws.
		String sql = "ALTER TABLE " + tableName + " ADD COLUMN " + column.toSql();
		Log.v(TAG, sql);
		db.execSQL(sql);
	}
}
