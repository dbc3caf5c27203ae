/*
 * Extends BaseResult with a data field holding a SystemNotifyMsg.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class SystemNotifyResult extends BaseResult {
    public SystemNotifyMsg data;
}
