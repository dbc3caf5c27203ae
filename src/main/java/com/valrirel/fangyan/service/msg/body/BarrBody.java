package com.valrirel.fangyan.service.msg.body;

import com.weldevel.base.utils.StringUtils;
import com.valrirel.fangyan.AppGlobalInfor;

import org.json.JSONObject;

/**
 * Base for bodies tied to a group. compareTo orders by ct, earliest first.
 */
public abstract class BarrBody extends MsgBody implements Comparable<BarrBody>{

    public String vid;

    public String gid;

    public String uid;

    public String nick;

    public String avatar;

    public long ct;

    @Override
    public int compareTo(BarrBody another) {
        // Comparing rather than subtracting avoids long overflow and int truncation.
        return (int) (this.ct == another.ct ? 0 : this.ct > another.ct ? 1 : -1);
    }

    public boolean isValid(String gid) {
        // An empty own gid never matches, even when the caller's gid is also empty.
        return !StringUtils.isEmpty(this.gid) && StringUtils.equalsString(this.gid, gid);
    }

    BarrBody init(JSONObject json) {
        // An empty or missing vid falls back to group_id.
        vid = StringUtils.isEmpty(json.optString("vid")) ? json.optString("group_id") : json.optString("vid");
        uid = json.optString("uid");
        nick = json.optString("nick");
        avatar = json.optString("avatar");
        ct = json.optLong("ct");
        // Called last so that overrides can derive gid from fields parsed above.
        genGroupId();
        return this;
    }

    public void genGroupId() {
        gid = vid;
    }

    public final boolean isMine() {
        return !StringUtils.isEmpty(uid) && StringUtils.equalsString(uid, AppGlobalInfor.sUserAccount.user_id);
    }
}
