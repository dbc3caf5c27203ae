/*
 * Copies a chat or floating comment from a room message into flat public fields for sending,
 * adding the current user's hw_id. The RoomBody overload dispatches on the runtime type, and the
 * two typed overloads fill the same fields in the same way.
 */
package com.valrirel.fangyan.http.data;

import android.text.TextUtils;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.http.imp.IParam;
import com.valrirel.fangyan.service.msg.body.IOVideoComment;
import com.valrirel.fangyan.service.msg.body.IOVideoFloatComment;
import com.valrirel.fangyan.service.msg.body.RoomBody;

/**
 * 直播间发送消息参数
 */
public class SendBarrParam implements IParam
{
    public int type;
    public String hw_id;
    public String group_id;
    public String vid;
    public String uid;
    public String nick;
    /**
     * Starts at 1, but both typed create methods overwrite it from the gid and vid comparison.
     */
    public int sys_type = 1;
    public String comment;
    public String avatar;
    public long ct;

    public static SendBarrParam create(RoomBody data)
    {
        // Checked in this order, so an object matching both types takes the IOVideoComment path.
        if (data instanceof IOVideoComment)
            return create((IOVideoComment) data);
        else if (data instanceof IOVideoFloatComment)
            return create((IOVideoFloatComment) data);
        // Any RoomBody that is neither comment type gives null, so callers must check the result.
        return null;
    }

    public static SendBarrParam create(IOVideoComment resp)
    {
        SendBarrParam param = new SendBarrParam();
        param.type = resp.getMessageType();
        // Needs AppGlobalInfor.sUserAccount to be set when this runs.
        param.hw_id = AppGlobalInfor.sUserAccount.hw_id;
        param.uid = resp.uid;
        param.nick = resp.nick;
        param.avatar = resp.avatar;
        // TextUtils.equals treats two nulls as equal; gid "v1" with vid "v1" gives sys_type 1,
        // while gid "g2" with vid "v1" gives 2.
        if (TextUtils.equals(resp.gid, resp.vid))
            param.sys_type = 1;
        else
            param.sys_type = 2;
        param.group_id = resp.gid;
        param.vid = resp.vid;
        param.comment = resp.comment;
        param.ct = resp.ct;
        return param;
    }

    public static SendBarrParam create(IOVideoFloatComment resp)
    {
        SendBarrParam param = new SendBarrParam();
        param.type = resp.getMessageType();
        param.hw_id = AppGlobalInfor.sUserAccount.hw_id;
        param.uid = resp.uid;
        param.nick = resp.nick;
        param.avatar = resp.avatar;
        if (TextUtils.equals(resp.gid, resp.vid))
            param.sys_type = 1;
        else
            param.sys_type = 2;
        param.group_id = resp.gid;
        param.vid = resp.vid;
        param.comment = resp.comment;
        param.ct = resp.ct;
        return param;
    }
}
