/*
 * Builds a request giving a video a new description, with hw_id taken from the global user account
 * by the two shorter overloads.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.http.imp.IParam;

import org.codehaus.jackson.annotate.JsonProperty;

public class RenameVideoParam implements IParam
{
    /**
     * These constants double as the JSON property names, so renaming one changes the key sent.
     */
    public static final String KEY_HWID = "hw_id";
    public static final String KEY_VID = "vid";
    public static final String KEY_DESC = "new_desc";
    
    @JsonProperty(KEY_HWID)
    public String devId;
    
    @JsonProperty(KEY_VID)
    public String videoId;
    
    @JsonProperty(KEY_DESC)
    public String newDesc;
    
    public static RenameVideoParam create(VideoData data, String newDesc)
    {
        return create(AppGlobalInfor.sUserAccount.hw_id, data.vid, newDesc);
    }
    
    public static RenameVideoParam create(String videoId, String newDesc)
    {
        return create(AppGlobalInfor.sUserAccount.hw_id, videoId, newDesc);
    }
    
    public static RenameVideoParam create(String hwId, String videoId, String newDesc)
    {
        RenameVideoParam param = new RenameVideoParam();
        param.devId = hwId;
        param.videoId = videoId;
        // newDesc is stored as given, with no null or empty check, unlike GroupParam's password.
        param.newDesc = newDesc;
        return param;
    }
    
    @Override
    public String toString()
    {
        return KEY_HWID + "=" + devId + "&" + "video_id" + "=" + videoId + "&" + "new_desc"
                + newDesc;
    }
}
