/*
 * Base of the messages. Fields marked JsonIgnore stay out of the JSON body, so only result is
 * serialized, under the key result, starting at -1 until set. Each new instance takes its
 * messageSequenceId from KeyGenerater when it is constructed, and version starts at
 * MessageConstant's VERSION.
 */
package com.valrirel.fangyan.core.message;

import com.weldevel.base.utils.KeyGenerater;
import com.valrirel.fangyan.core.message.service.MessageConstant;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public abstract class AbstractMessage extends MessageConstant {

    @JsonIgnore
    public short commandId;

    @JsonIgnore
    public int messageSequenceId = KeyGenerater.getInstance().generateKey();

    @JsonIgnore
    public int version = VERSION;

    @JsonIgnore
    public short resendTimes = 3;

    @JsonProperty(value = "result")
    public int result = -1;
}
