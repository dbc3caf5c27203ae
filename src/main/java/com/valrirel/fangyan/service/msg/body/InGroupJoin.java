package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.core.paymodel.RichLevelData;

/**
 * gid follows the base rule, taking vid or else group_id.
 */
public class InGroupJoin extends BarrBody {

    @Override
    public int getMessageType() {
        return 769;
    }

    public RichLevelData rich_level;

    public int total;

}
