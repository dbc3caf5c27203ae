/*
 * Builds the single-key parameter for a live time query from a video id; toString renders it as
 * "vid=" followed by the id.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.http.imp.IParam;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetLiveTimeParam implements IParam{

    @JsonProperty("vid")
    public String videoId;

    public static GetLiveTimeParam create(String vid){
        GetLiveTimeParam param = new GetLiveTimeParam();
        param.videoId = vid;
        return param;
    }

    @Override
    public String toString() {
        return "vid=" + videoId;
    }
}
