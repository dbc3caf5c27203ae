/*
 * Builds the parameters for rating the other party of a task; the star value passes through
 * unchanged, and toString renders all five fields as a query string.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.http.imp.IParam;

import org.codehaus.jackson.annotate.JsonProperty;

public class RatingTaskParam implements IParam{

    @JsonProperty("task_id")
    public String taskId;
    @JsonProperty("hw_id")
    public String devId;
    @JsonProperty("tar_user_id")
    public String tarUserId;
    @JsonProperty("type")
    public String type;
    @JsonProperty("star")
    public int rate;

    public static RatingTaskParam create(TaskDetailData taskDetail, boolean isPublisher, int rate){
        RatingTaskParam param = new RatingTaskParam();
        param.taskId = taskDetail.taskId;
        param.devId = AppGlobalInfor.sUserAccount.hw_id;
        // With isPublisher true the target is the task's userId and type is "pub"; otherwise the
        // target is accUserId and type is "acc". The caller id comes from the global user account.
        param.tarUserId = isPublisher ? taskDetail.userId : taskDetail.accUserId;
        param.type = isPublisher ? "pub" : "acc";
        param.rate = rate;
        return param;
    }

    @Override
    public String toString() {
        return "task_id=" + taskId + "&hw_id=" + devId + "&tar_user_id=" + tarUserId + "&type=" + type + "&star=" + rate;
    }
}
