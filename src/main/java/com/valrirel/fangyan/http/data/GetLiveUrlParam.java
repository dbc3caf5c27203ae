/*
 * Carries the request fields for getting a live url: user, avatar, description, task id, label,
 * location, address and receiver, each serialized under the key in its JsonProperty annotation.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.http.imp.IParam;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.json.JSONObject;

public class GetLiveUrlParam extends JSONObject implements IParam{

    @JsonProperty("user_id")
    public String userId;
    @JsonProperty("avatar")
    public String avatar;
    @JsonProperty("desc")
    public String desc;
    @JsonProperty("task_id")
    public String taskId;
    @JsonProperty("lable_id")
    public String label;

    /**
     * JsonIgnore keeps ip and port out of the Jackson output, so they stay local to this object.
     */
    @JsonIgnore
    public String ip;
    @JsonIgnore
    public int port;

    @JsonProperty("latitude")
    public double latitude;
    @JsonProperty("longitude")
    public double longitude;
    @JsonProperty("addr")
    public String address;

    @JsonProperty("recv_id")
    public String receiveUser;

    public GetLiveUrlParam(){
        // An empty default means serialization sends "" rather than null when no task is set.
        taskId = "";
    }
}
