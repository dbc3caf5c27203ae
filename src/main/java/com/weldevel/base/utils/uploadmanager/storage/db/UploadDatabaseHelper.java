/*
 * Opens the one SQLite database that holds upload tasks, named upload_service.db and versioned by
 * UploadConfiguration.UPLOAD_DB_VERSION; the base helper creates its tables from the DAO classes
 * that getTableDaoClass returns, here UploadTaskDao alone.
 */
package com.weldevel.base.utils.uploadmanager.storage.db;

import android.content.Context;

import com.weldevel.base.utils.db.BasicSQLiteHelper;
import com.weldevel.base.utils.db.IDatabaseDao;
import com.weldevel.base.utils.uploadmanager.UploadConfiguration;

import java.util.HashSet;

/**
 * 上传任务数据库，表由UploadTaskDao创建
 */
public class UploadDatabaseHelper extends BasicSQLiteHelper {

	public static final String DATABASE_NAME = "upload_service.db";

	private static UploadDatabaseHelper sInstance;

	/**
	 * Synchronized so that two threads arriving first at once cannot create two helpers; the
	 * application context is kept, so the singleton never holds the caller's activity.
	 */
	public static synchronized UploadDatabaseHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new UploadDatabaseHelper(context.getApplicationContext());
		}
		return sInstance;
	}

	private UploadDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, UploadConfiguration.UPLOAD_DB_VERSION);
	}

	@Override
	protected HashSet<Class<? extends IDatabaseDao>> getTableDaoClass() {
		HashSet<Class<? extends IDatabaseDao>> classes = new HashSet<Class<? extends IDatabaseDao>>();
		classes.add(UploadTaskDao.class);
		return classes;
	}
}
