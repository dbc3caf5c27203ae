/*
 * Declares how upload tasks (UploadBean records keyed by uploadId) are stored. init takes a
 * context and a table name. The other methods add, update and delete tasks, or query them by id,
 * by state, by excluded state or by owner, with booleans reporting success.
 */
package com.weldevel.base.utils.uploadmanager.storage;

import android.content.Context;

import java.util.List;

public interface IUploadTaskStorage {
    void init(Context context, String tableName);

    boolean addTask(UploadBean task);

    boolean addTasks(List<UploadBean> tasks);

    boolean updateTask(UploadBean task);

    boolean deleteTask(String uploadId);

    boolean deleteAllTask();

    UploadBean queryTask(String uploadId);

    List<UploadBean> queryAllTask();

    List<UploadBean> queryAllTask(int status);

    List<UploadBean> queryExcludeStateAllTask(int status);

    List<UploadBean> queryAllTask(String owner);
}
