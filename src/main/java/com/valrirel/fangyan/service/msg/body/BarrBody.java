/*
 * Common base for barrage entries, holding sender fields, a creation time ct used for sorting and
 * a group id gid used to match an entry to its group. create builds one subclass per type from a
 * JSON object through init, which fills the shared fields and then calls genGroupId. Subclasses
 * that carry their own group_id override genGroupId to use it.
 */
package com.valrirel.fangyan.service.msg.body;

import com.weldevel.base.utils.StringUtils;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.service.msg.Constants;

import org.json.JSONObject;

public abstract class BarrBody extends MsgBody implements Comparable<BarrBody>{

    public String vid;

    public String gid;

    public String uid;

    public String nick;

    public String avatar;

    public long ct;

    /**
     * Orders by ct ascending, and equal times compare as 0.
     */
    @Override
    public int compareTo(BarrBody another) {
        return this.ct == another.ct ? 0 : this.ct > another.ct ? 1 : -1;
    }

    /**
     * True only when this entry has a non-empty gid equal to the given one, so an entry with no
     * gid never matches.
     */
    public boolean isValid(String gid) {
        return !StringUtils.isEmpty(this.gid) && StringUtils.equalsString(this.gid, gid);
    }

    BarrBody init(JSONObject json) {
        // optString gives an empty string for a missing key, so vid falls back to group_id when
        // vid is absent or empty.
        vid = StringUtils.isEmpty(json.optString("vid")) ? json.optString("group_id") : json.optString("vid");
        uid = json.optString("uid");
        nick = json.optString("nick");
        avatar = json.optString("avatar");
        ct = json.optLong("ct");
        // Runs last so that a subclass's rule sees the parsed fields.
        genGroupId();
        return this;
    }

    /**
     * Builds the body of one entry of a barrage list from its "type"; vid, uid and ct must be
     * present. Null for a missing field, a type not listed here, or a reward that fails check().
     */
    public static final BarrBody create(final JSONObject body) {
        BarrBody barr = null;
        if (body != null && body.has("vid") && body.has("uid")
                && body.has("ct")) {
            switch (body.optInt("type")) {
            case Constants.TYPE_IO_VIDEO_COMMENT:
                // IOVideoComment is a RoomBody, so its init also reads rid and group_id and
                // prefers group_id for gid.
                IOVideoComment vc = (IOVideoComment) new IOVideoComment()
                        .init(body);
                vc.comment = body.optString("comment");
                barr = vc;
                break;
            case Constants.TYPE_I_VIDEO_REWARD:
                InVideoReward vr = (InVideoReward) new InVideoReward()
                        .init(body);
                // A missing amount or total becomes -1.
                vr.amount = (float) body.optDouble("amount", -1);
                vr.total = (float) body.optDouble("total", -1);
                if (vr.check()) {
                    barr = vr;
                }
                break;
            case Constants.TYPE_I_VIDEO_PRAISE:
                InVideoPraise vp = (InVideoPraise) new InVideoPraise()
                        .init(body);
                vp.total = body.optInt("total");
                barr = vp;
                break;
            case Constants.TYPE_I_GROUP_JOIN:
                barr = new InGroupJoin().init(body);
                break;
            case Constants.TYPE_I_GROUP_LEAVE:
                barr = new InGroupLeave().init(body);
                break;
            }
        }
        return barr;
    }

    public void genGroupId() {
        gid = vid;
    }

    public final boolean isMine() {
        // Compares uid with the signed-in account's user id, and gives false when uid is empty.
        return !StringUtils.isEmpty(uid) && StringUtils.equalsString(uid, AppGlobalInfor.sUserAccount.user_id);
    }
}
