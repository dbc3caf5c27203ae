/*
 * Comment body that can be built locally for the signed-in user and sent through BackendBridge, or
 * parsed from JSON by BarrBody.create.
 */
package com.valrirel.fangyan.service.msg.body;

import android.content.Context;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.core.paymodel.RichLevelData;
import com.valrirel.fangyan.http.Api;
import com.valrirel.fangyan.service.BackendBridge;
import com.valrirel.fangyan.service.msg.Constants;

public class IOVideoComment extends RoomBody {

    @Override
    public int getMessageType() {
        return Constants.TYPE_IO_VIDEO_COMMENT;
    }

    public String comment;

    public int total;

    public RichLevelData rich_level;

    public static IOVideoComment create(String vid, int ct, String comment) {
        return create(null, vid, ct, comment);
    }

    /**
     * Fills the sender fields from the global account and takes the global rich level when there
     * is one.
     */
    public static IOVideoComment create(String gid, String vid, int ct, String comment) {
        IOVideoComment item = new IOVideoComment();
        item.uid = AppGlobalInfor.sUserAccount.user_id;
        item.nick = AppGlobalInfor.sUserAccount.nick;
        item.avatar = AppGlobalInfor.sUserAccount.avatar;
        if (AppGlobalInfor.getRich_level() != null) {
            item.rich_level = AppGlobalInfor.getRich_level();
            item.rich_level.level = AppGlobalInfor.getRich_level().level;
            item.rich_level.alias = AppGlobalInfor.getRich_level().alias;
        }
        // A null or empty gid makes vid serve as both group_id and gid; create(null, "v1", 5,
        // "hi") gives gid "v1".
        if (gid != null && gid.length() > 0) {
            item.group_id = gid;
            item.gid = gid;
        } else {
            item.group_id = vid;
            item.gid = vid;
        }
        item.vid = vid;
        item.comment = comment;
        // The int ct widens into the inherited long ct.
        item.ct = ct;
        return item;
    }

    /**
     * Sends the comment to its group through the message service, as the Out messages are sent.
     * False for an empty comment, or when the service did not take it (it may be queued).
     */
    public boolean send(Context context, Api api) {
        if (comment == null || comment.length() == 0) {
            return false;
        }
        return BackendBridge.getInstance().sendMessage(this) >= 0;
    }
}
