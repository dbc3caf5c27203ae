/*
 * Body for TYPE_I_TASK_TIMEOUT with a count, content, both nicks and the total price as text.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.service.msg.Constants;

public class InTaskTimeout extends MsgBody {

    @Override
    public int getMessageType() {
        return Constants.TYPE_I_TASK_TIMEOUT;
    }

    public int cnt;

    public String content;

    public String sender_nick;

    public String receiver_nick;

    public String task_total_price;
}
