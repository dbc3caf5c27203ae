/*
 * Protocol constants: the command ids 257 to 262 that fill the 16-bit command field of each frame
 * header, result codes 0 to 7, the protocol version 100 that incoming frames must carry, and a
 * heartbeat interval of 30 seconds expressed in milliseconds.
 */
package com.valrirel.fangyan.core.message.service;

import org.codehaus.jackson.annotate.JsonIgnore;

public class MessageConstant {
    @JsonIgnore
    public static final short COMMAND_TYPE_LOGIN = 257; // 登陆
    @JsonIgnore
    public static final short COMMAND_TYPE_LOGOUT = 258; // 登出
    @JsonIgnore
    public static final short COMMAND_TYPE_HEARTBEAT = 259; // 心跳
    @JsonIgnore
    public static final short COMMAND_TYPE_MESSAGE_TO_CLIENT = 260; // 发送到客户端的消息
    @JsonIgnore
    public static final short COMMAND_TYPE_MESSAGE_TO_SERVIER = 261; // 发送到服务器的消息
    @JsonIgnore
    public static final short COMMAND_TYPE_MESSAGE_OPERATE = 262; // 服务器操作消息

    @JsonIgnore
    public static final int RESULT_CODE_SUCCESS = 0; // 成功
    @JsonIgnore
    public static final int RESULT_CODE_FAIL = 1; // 失败
    @JsonIgnore
    public static final int RESULT_CODE_UNLOGIN = 2; // 没有登陆
    @JsonIgnore
    public static final int RESULT_CODE_SYSTEM_ERROR = 3; // 系统错误
    @JsonIgnore
    public static final int RESULT_CODE_NETWORK_ERROR = 4; // 网络错误
    @JsonIgnore
    public static final int RESULT_CODE_SERVER_REDIRECT = 5; // 服务器跳转
    @JsonIgnore
    public static final int RESULT_CODE_SYSTEM_BUSY = 6; // 系统忙
    @JsonIgnore
    public static final int RESULT_CODE_TIMEOUT_ERROR = 7; // 超时

    /**
     * MessageHelper.byteArrayData2Message rejects any frame whose first four bytes hold a value
     * other than this.
     */
    @JsonIgnore
    public static final int VERSION = 100; // 报文版本号

    @JsonIgnore
    public static final int HEART_BEAT_INTERVAL = 30 * 1000;
}
