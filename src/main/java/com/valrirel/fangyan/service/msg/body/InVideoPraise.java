package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.core.paymodel.RichLevelData;

/**
 * gid follows the base rule, taking vid or else group_id.
 */
public class InVideoPraise extends BarrBody {

    @Override
    public int getMessageType() {
        return 771;
    }

    public int total;

    public RichLevelData rich_level;

}
