/*
 * Body for TYPE_I_USER_KICK with version, OS, reason and time.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.service.msg.Constants;

public class InUserKick extends MsgBody {

    @Override
    public int getMessageType() {
        return Constants.TYPE_I_USER_KICK;
    }

    public String ver;

    public String os;

    public String reason;

    public long ct;

}
