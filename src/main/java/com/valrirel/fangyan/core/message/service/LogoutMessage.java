/*
 * Logout payload carrying hardware id, user id and device (0 unless set) as JSON, tagged with the
 * logout command id in its constructor.
 */
package com.valrirel.fangyan.core.message.service;

import com.valrirel.fangyan.core.message.AbstractMessage;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 退出消息 客户端-->服务器
 */
public class LogoutMessage extends AbstractMessage {
    @JsonProperty("hw_id")
    public String hwId; // 硬件ID
    @JsonProperty("uid")
    public String uid;
    @JsonProperty("device")
    public int device = 0;

    public LogoutMessage() {
        super();
        commandId = MessageConstant.COMMAND_TYPE_LOGOUT;
    }
}
