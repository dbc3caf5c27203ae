package com.valrirel.fangyan.core.shooting.msg;

import com.weldevel.base.utils.JacksonUtils;
import com.valrirel.fangyan.core.message.MessageImp;
import com.valrirel.fangyan.core.message.MessageInfor;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A direction command (1 up, 2 down, 3 left, 4 right) sent by a viewer to the anchor who shoots
 * the task. It travels as a message of type 101 whose text is this object in JSON.
 */
public class CmdMsg {

    @JsonIgnore
    public String receiver;
    @JsonProperty("command")
    public int command;

    public CmdMsg() {
    }

    public CmdMsg(String receiver, int command) {
        this.receiver = receiver;
        this.command = command;
    }

    public void send() {
        MessageInfor infor = new MessageInfor();
        infor.receiver = receiver;
        infor.msgtype = MessageInfor.MESSAGE_TYPE_CMD;
        infor.msgtext = JacksonUtils.shareJacksonUtils().parseObj2Json(this);
        MessageImp.getInstance().sendMessage(infor);
    }

    /**
     * Text that is not a command gives null.
     */
    public static CmdMsg create(String text) {
        return JacksonUtils.shareJacksonUtils().parseJson2Obj(text, CmdMsg.class);
    }

    @Override
    public String toString() {
        return "CmdMsg{receiver=" + receiver + ", command=" + command + "}";
    }
}
