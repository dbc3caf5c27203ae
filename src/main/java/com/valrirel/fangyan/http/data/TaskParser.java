/*
 * Reads a flat JSON object into TaskData, using an empty string or 0 for absent keys, and returns
 * null only for null input or malformed JSON.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.http.imp.IDataParser;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskParser implements IDataParser<TaskData>{

    @Override
    public TaskData parse(String orig) {
        TaskData task = null;
        if(orig != null){
            try {
                JSONObject objData = new JSONObject(orig);
                task = new TaskData();
                task.taskId = objData.optString("task_id");
                task.userId = objData.optString("user_id");
                task.nick = objData.optString("nick");
                task.avatar = objData.optString("avatar");
                task.type = objData.optString("task_type");
                task.latitude = objData.optString("latitude");
                task.longitude = objData.optString("longitude");
                // The address key here is "address", not the "addr" that TaskDetailParser reads,
                // and "label" fills tag; keep each key matched to the response this parser
                // receives.
                task.address = objData.optString("address");
                task.description = objData.optString("desc");
                task.tag = objData.optString("label");
                task.status = objData.optString("status");
                task.reward = objData.optInt("reward");
                task.expire = objData.optInt("expire_time");
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return task;
    }
}
