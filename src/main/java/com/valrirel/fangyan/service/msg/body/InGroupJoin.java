/*
 * Body for TYPE_I_GROUP_JOIN adding a total and a rich level; BarrBody.create fills only the
 * shared fields.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.core.paymodel.RichLevelData;
import com.valrirel.fangyan.service.msg.Constants;

public class InGroupJoin extends BarrBody {

    @Override
    public int getMessageType() {
        return Constants.TYPE_I_GROUP_JOIN;
    }

    public RichLevelData rich_level;

    public int total;

}
