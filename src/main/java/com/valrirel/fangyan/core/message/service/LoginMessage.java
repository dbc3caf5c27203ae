/*
 * Login payload serialized as JSON under the annotated keys: network type, hardware id, position,
 * avatar, app status, sex, user id, and a device value of 0 unless set. The constructor sets the
 * login command id, which MessageHelper maps back to this class when parsing a frame.
 */
package com.valrirel.fangyan.core.message.service;

import com.valrirel.fangyan.core.message.AbstractMessage;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 登陆消息 客户端-->服务器
 */
public class LoginMessage extends AbstractMessage {
    @JsonProperty("nettype")
    public int netType;
    @JsonProperty("hw_id")
    public String hwId; // 硬件ID
    @JsonProperty("longitude")
    public double longitude;
    @JsonProperty("latitude")
    public double latitude;
    @JsonProperty("avatar")
    public String avatar; // 用户头像
    @JsonProperty("appstatus")
    public int appStatus;

    @JsonProperty("sex")
    public int sex;
    @JsonProperty("uid")
    public String uid;

    @JsonProperty("device")
    public int device = 0;

    public LoginMessage() {
        super();
        commandId = MessageConstant.COMMAND_TYPE_LOGIN;
    }
}
