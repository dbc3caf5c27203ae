/*
 * Body for TYPE_I_TASK_SCHEDULE with a count, prices kept as strings, content, sender details and
 * a creation time.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.service.msg.Constants;

public class InTaskSchedule extends MsgBody {

    @Override
    public int getMessageType() {
        return Constants.TYPE_I_TASK_SCHEDULE;
    }

    public int cnt;

    public String task_price;//任务价格

    public String content;

    public String anchor_price;

    public String sender_nick;

    public String sender_avatar;

    public long create_time;
}
