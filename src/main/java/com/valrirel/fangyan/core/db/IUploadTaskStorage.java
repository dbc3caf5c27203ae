/*
 * Contract for persisting upload tasks as RecordFile objects keyed by a task id string: init with
 * a context and path, then add, update, delete and query one task or all tasks.
 */
package com.valrirel.fangyan.core.db;

import android.content.Context;

import java.util.List;

public interface IUploadTaskStorage {
    public void init(Context context, String path);

    /** 添加任务 */
    public boolean addTask(RecordFile task);

    /** 添加任务列表 */
    public boolean addTasks(List<RecordFile> taskList);
    /** 删除任务 */
    public boolean deleteTask(String taskId);

    /** 删除全部任务 */
    public boolean deleteAllTask();

    /** 更新任务状态. */
    public boolean updateTask(RecordFile task);

    public RecordFile queryTask(String taskId);

    /** 查询全部任务任务. */
    public List<RecordFile> queryAllTask();
}
