/*
 * Heartbeat payload whose fields map to the JSON keys nettype, hw_id, longitude, latitude,
 * appstatus, sex, uid and device, with device 0 unless set. The constructor tags it with the
 * heartbeat command id, which MessageHelper also maps back to this class when parsing a frame.
 */
package com.valrirel.fangyan.core.message.service;

import com.valrirel.fangyan.core.message.AbstractMessage;

import org.codehaus.jackson.annotate.JsonProperty;

public class HeartBeatMessage extends AbstractMessage {
    @JsonProperty("nettype")
    public int netType;
    @JsonProperty("hw_id")
    public String hwId; // 硬件ID
    @JsonProperty("longitude")
    public double longitude;
    @JsonProperty("latitude")
    public double latitude;
    @JsonProperty("appstatus")
    public int appStatus;

    @JsonProperty("sex")
    public int sex;
    @JsonProperty("uid")
    public String uid;

    @JsonProperty("device")
    public int device = 0;

    public HeartBeatMessage() {
        super();
        commandId = MessageConstant.COMMAND_TYPE_HEARTBEAT;
    }
}
