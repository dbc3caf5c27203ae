/*
 * Implements IUploadTaskStorage by passing each call to one UploadTaskDao that init creates, so
 * init must run before any other method, or mDao is still null. Results are the DAO's own, except
 * in addTask.
 */
package com.weldevel.base.utils.uploadmanager.storage.db;

import android.content.Context;

import com.weldevel.base.utils.uploadmanager.UploadConfiguration;
import com.weldevel.base.utils.uploadmanager.storage.IUploadTaskStorage;
import com.weldevel.base.utils.uploadmanager.storage.UploadBean;

import java.util.List;

/**
 * 以数据库保存上传任务，使用前须调用init
 */
public class UploadTaskDaoStorage implements IUploadTaskStorage {

	private UploadTaskDao mDao;

	/**
	 * @param tableName 表名，null时为UPLOAD_FILE_TABLE
	 */
	@Override
	public void init(Context context, String tableName) {
		// A null name falls back to the name of the UPLOAD_FILE_TABLE enum constant, so callers
		// that give no table all share that one.
		if (tableName == null) {
			tableName = UploadConfiguration.UploadTable.UPLOAD_FILE_TABLE.name();
		}
		mDao = new UploadTaskDao(context, tableName);
	}

	@Override
	public boolean addTask(UploadBean task) {
		// A return of -1 from save counts as failure; any other row value counts as success.
		return mDao.save(task) != -1;
	}

	@Override
	public boolean addTasks(List<UploadBean> tasks) {
		return mDao.save(tasks);
	}

	@Override
	public boolean updateTask(UploadBean task) {
		return mDao.update(task);
	}

	@Override
	public boolean deleteTask(String uploadId) {
		return mDao.delete(uploadId);
	}

	@Override
	public boolean deleteAllTask() {
		return mDao.deleteAll();
	}

	@Override
	public UploadBean queryTask(String uploadId) {
		return mDao.queryById(uploadId);
	}

	@Override
	public List<UploadBean> queryAllTask() {
		return mDao.queryAll();
	}

	@Override
	public List<UploadBean> queryAllTask(int status) {
		return mDao.queryAll(status);
	}

	@Override
	public List<UploadBean> queryExcludeStateAllTask(int status) {
		return mDao.queryExcludeStateAll(status);
	}

	@Override
	public List<UploadBean> queryAllTask(String owner) {
		return mDao.queryAll(owner);
	}
}
