/*
 * Body for TYPE_I_SYS_NOTIFY with a message id and a time.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.service.msg.Constants;

public class InSysNotify extends BarrBody {

    @Override
    public int getMessageType() {
        return Constants.TYPE_I_SYS_NOTIFY;
    }

    public long ct;

    public int msg_id;

}
