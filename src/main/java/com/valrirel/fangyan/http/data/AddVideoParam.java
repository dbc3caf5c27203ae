/*
 * Builds the request parameters that link a video to a task, either from a task detail or from a
 * record file plus a video id. The three fields serialize under the keys in their JsonProperty
 * annotations, and toString renders them as a query string.
 */
package com.valrirel.fangyan.http.data;

import com.weldevel.base.utils.StringUtils;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.core.db.RecordFile;
import com.valrirel.fangyan.http.imp.IParam;

import org.codehaus.jackson.annotate.JsonProperty;

public class AddVideoParam implements IParam{

    @JsonProperty("task_id")
    public String taskId;
    @JsonProperty("hw_id")
    public String devId;
    @JsonProperty("video_id")
    public String videoId;

    /**
     * Takes the id from the global user account, so that account must be set before calling; the
     * video id comes from the task's liveId.
     */
    public static AddVideoParam create(TaskDetailData taskDetail){
        AddVideoParam param = new AddVideoParam();
        param.taskId = taskDetail.taskId;
        param.devId = AppGlobalInfor.sUserAccount.hw_id;
        param.videoId = taskDetail.liveId;
        return param;
    }

    public static AddVideoParam create(RecordFile recordFile, String vid){
        // A null record file or one with an empty task id throws an unchecked exception instead of
        // yielding a half-filled param.
        if(recordFile == null || StringUtils.isEmpty(recordFile.taskId)){
            throw new RuntimeException("Invalid record file task id.");
        }
        AddVideoParam param = new AddVideoParam();
        param.taskId = recordFile.taskId;
        param.devId = recordFile.devId;
        param.videoId = vid;
        return param;
    }

    @Override
    public String toString() {
        // e.g. taskId "t1", devId "d1", videoId "v1" gives "task_id=t1&hw_id=d1&video_id=v1";
        // values are not URL-encoded and null fields print as "null".
        return "task_id=" + taskId + "&hw_id=" + devId + "&video_id=" + videoId;
    }
}
