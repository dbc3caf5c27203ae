/*
 * Reads a flat JSON object into TaskDetailData field by field, with no "ok" or "data" envelope.
 * Each string field falls back to an empty string and each int field to 0 when its key is absent,
 * so only null input or malformed JSON give null.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.http.imp.IDataParser;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskDetailParser implements IDataParser<TaskDetailData>{

    @Override
    public TaskDetailData parse(String orig) {
        TaskDetailData task = null;
        if(orig != null){
            try {
                JSONObject objData = new JSONObject(orig);
                // Created only after the text parses, so a parse failure leaves task null instead
                // of half-filled.
                task = new TaskDetailData();
                task.taskId = objData.optString("task_id");
                task.userId = objData.optString("user_id");
                task.nick = objData.optString("nick");
                task.avatar = objData.optString("avatar");
                task.type = objData.optString("task_type");
                task.address = objData.optString("addr");
                // Coordinates stay strings, while reward and expire_time are read as ints.
                task.latitude = objData.optString("latitude");
                task.longitude = objData.optString("longitude");
                task.description = objData.optString("desc");
                task.status = objData.optString("status");
                task.reward = objData.optInt("reward");
                task.expire = objData.optInt("expire_time");
                task.accUserId = objData.optString("acc_user_id");
                task.accNick = objData.optString("acc_nick");
                task.accAvator = objData.optString("acc_avator");
                task.accUserStar = objData.optString("acc_user_star");
                task.accCurr = objData.optString("acc_curr");
                task.accMax = objData.optString("acc_max");
                task.liveId = objData.optString("live_id");
                task.liveUrl = objData.optString("live_url");
                task.playUrl = objData.optString("play_url");
                // An absent "take_vod" leaves isContinue false.
                task.isContinue = objData.optBoolean("take_vod", false);
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        return task;
    }

}
