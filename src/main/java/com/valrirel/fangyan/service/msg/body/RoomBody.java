/*
 * Base for bodies that carry a room id and a group id; gid prefers a non-empty group_id and falls
 * back to vid.
 */
package com.valrirel.fangyan.service.msg.body;

import org.json.JSONObject;

public abstract class RoomBody extends BarrBody {

    public String rid;

    public String group_id;

    @Override
    BarrBody init(JSONObject json) {
        super.init(json);
        rid = json.optString("rid");
        group_id = json.optString("group_id");
        // super.init already ran genGroupId before group_id was parsed, when gid fell back to vid,
        // so it runs again now.
        genGroupId();
        return this;
    }

    @Override
    public void genGroupId() {
        if (group_id != null && group_id.length() > 0) {
            gid = group_id;
        } else {
            super.genGroupId();
        }
    }
}
