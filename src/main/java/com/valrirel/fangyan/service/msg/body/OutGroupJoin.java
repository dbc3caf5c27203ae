/*
 * Group-join body sent through BackendBridge; hw_id is read from the global account when the
 * object is built.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.service.BackendBridge;
import com.valrirel.fangyan.service.msg.Constants;

public class OutGroupJoin extends MsgBody {

    @Override
    public int getMessageType() {
        return Constants.TYPE_O_GROUP_JOIN;
    }

    public String hw_id = AppGlobalInfor.sUserAccount.hw_id;

    public String group;

    public OutGroupJoin(String group) {
        this.group = group;
    }

    /**
     * The sequence id that sendMessage returns is not passed back to the caller.
     */
    public void send() {
        BackendBridge.getInstance().sendMessage(this);
    }

}
