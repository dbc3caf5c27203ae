/*
 * Body for TYPE_I_VIDEO_PRAISE; BarrBody.create fills total from JSON, while rich_level stays
 * unset there.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.core.paymodel.RichLevelData;
import com.valrirel.fangyan.service.msg.Constants;

public class InVideoPraise extends BarrBody {

    @Override
    public int getMessageType() {
        return Constants.TYPE_I_VIDEO_PRAISE;
    }

    public int total;

    public RichLevelData rich_level;

}
