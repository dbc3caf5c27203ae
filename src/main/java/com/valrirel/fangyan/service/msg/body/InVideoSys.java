/*
 * Room body for TYPE_I_VIDEO_SYS with a type and a text.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.service.msg.Constants;

import org.json.JSONObject;

public class InVideoSys extends RoomBody {

    @Override
    public int getMessageType() {
        return Constants.TYPE_I_VIDEO_SYS;
    }

    @Override
    BarrBody init(JSONObject json) {
        super.init(json);
        // After the room parse, vid is replaced by group_id, which is an empty string when the
        // JSON has none.
        vid = group_id;
        return this;
    }

    public int type;

    public String msg;
}
