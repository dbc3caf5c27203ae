/*
 * Builds the parameters for deleting a video; every create overload ends in the three-argument
 * one, and the shorter ones take hw_id from the global user account at call time.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.http.imp.IParam;

import org.codehaus.jackson.annotate.JsonProperty;

public class DelCopyrightVideoParam implements IParam
{
    /**
     * These constants also name the JSON properties below, so changing one changes the key sent.
     */
    public static final String KEY_HWID = "hw_id";
    public static final String KEY_VID = "vid";
    
    @JsonProperty(KEY_HWID)
    public String devId;
    
    @JsonProperty(KEY_VID)
    public String videoId;
    
    public static DelCopyrightVideoParam create(VideoData data)
    {
        // Needs AppGlobalInfor.sUserAccount to be set, or this throws a NullPointerException.
        return create(AppGlobalInfor.sUserAccount.hw_id, data.vid);
    }
    
    public static DelCopyrightVideoParam create(String videoId)
    {
        return create(AppGlobalInfor.sUserAccount.hw_id, videoId);
    }
    
    public static DelCopyrightVideoParam create(String hwId, String videoId)
    {
        DelCopyrightVideoParam param = new DelCopyrightVideoParam();
        param.devId = hwId;
        param.videoId = videoId;
        return param;
    }
    
    @Override
    public String toString()
    {
        return KEY_HWID + "=" + devId + "&" + "video_id" + "=" + videoId;
    }
}
