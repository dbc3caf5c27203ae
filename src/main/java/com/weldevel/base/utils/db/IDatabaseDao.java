package com.weldevel.base.utils.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据表DAO：由BasicSQLiteHelper在建库和升级时调用，负责自己的表。
 * 实现类需要无参构造函数。
 */
public interface IDatabaseDao {

	/**
	 * 建库时创建表
	 */
	void createDao(SQLiteDatabase db);

	/**
	 * 数据库版本升级时升级表
	 */
	void upgradeDao(SQLiteDatabase db, int oldVersion, int newVersion);
}
