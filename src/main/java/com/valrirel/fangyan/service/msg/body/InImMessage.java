/*
 * Body for TYPE_I_IM_MESSAGE_R carrying message text; the factory sets only uid, message and nick,
 * leaving gid null so isValid gives false.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.service.msg.Constants;

public class InImMessage extends BarrBody {

    @Override
    public int getMessageType() {
        return Constants.TYPE_I_IM_MESSAGE_R;
    }

    public String message;

    public static InImMessage creatInImMessage(String uid,String message,String nick){
        InImMessage item  = new InImMessage();

        item.uid=uid;
        item.message=message;
        item.nick = nick;
        return item;
    }

}
