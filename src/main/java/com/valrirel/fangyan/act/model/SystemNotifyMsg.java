/*
 * Wraps a list of SystemNotify entries under a msgs field.
 */
package com.valrirel.fangyan.act.model;

import java.util.List;

public class SystemNotifyMsg {
    public List<SystemNotify> msgs;
}
