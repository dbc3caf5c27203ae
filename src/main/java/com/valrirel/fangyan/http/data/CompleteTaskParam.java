/*
 * Builds the parameters for completing a task: the caller's task id plus the id field of the
 * global user account, serialized under "task_id" and "hw_id" and rendered as a query string by
 * toString.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.http.imp.IParam;

import org.codehaus.jackson.annotate.JsonProperty;

public class CompleteTaskParam implements IParam{

    @JsonProperty("task_id")
    public String taskId;
    @JsonProperty("hw_id")
    public String devId;

    public static CompleteTaskParam create(TaskDetailData taskDetail){
        // Delegates so that both factories read the global account in one place.
        return create(taskDetail.taskId);
    }

    public static CompleteTaskParam create(String taskId){
        CompleteTaskParam param = new CompleteTaskParam();
        param.taskId = taskId;
        param.devId = AppGlobalInfor.sUserAccount.hw_id;
        return param;
    }

    @Override
    public String toString() {
        return "task_id=" + taskId + "&hw_id=" + devId;
    }
}
