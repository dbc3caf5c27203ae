/*
 * Root of all bodies: toString gives the object's Jackson JSON, and JsonIgnore keeps the message
 * type out of that JSON.
 */
package com.valrirel.fangyan.service.msg.body;

import com.weldevel.base.utils.JacksonUtils;

import org.codehaus.jackson.annotate.JsonIgnore;

public abstract class MsgBody {

    @Override
    public String toString() {
        return JacksonUtils.getInstance().parseObj2Json(this);
    }

    @JsonIgnore
    public abstract int getMessageType();

}
