/*
 * Builds a request setting a video's visibility; both short overloads fill hw_id from the global
 * user account and delegate to the three-argument create.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.http.imp.IParam;

import org.codehaus.jackson.annotate.JsonProperty;

public class PublicVideoParam implements IParam
{
    public static final String KEY_HWID = "hw_id";
    public static final String KEY_VID = "vid";
    public static final String KEY_PUBLIC = "vpublic";
    
    @JsonProperty(KEY_HWID)
    public String devId;
    
    @JsonProperty(KEY_VID)
    public String videoId;
    
    @JsonProperty(KEY_PUBLIC)
    public int vpublic;
    
    public static PublicVideoParam create(VideoData data, boolean flag)
    {
        return create(AppGlobalInfor.sUserAccount.hw_id, data.vid, flag);
    }
    
    public static PublicVideoParam create(String videoId, boolean flag)
    {
        return create(AppGlobalInfor.sUserAccount.hw_id, videoId, flag);
    }
    
    public static PublicVideoParam create(String hwId, String videoId, boolean flag)
    {
        PublicVideoParam param = new PublicVideoParam();
        param.devId = hwId;
        param.videoId = videoId;
        // The flag travels as an int: true gives vpublic 1, false gives 0.
        param.vpublic = flag ? 1 : 0;
        return param;
    }
    
    @Override
    public String toString()
    {
        return KEY_HWID + "=" + devId + "&" + "video_id" + "=" + videoId + "&" + "vpublic" + vpublic;
    }
}
