/*
 * Extends BaseResult with a data field holding a VideoIsAct.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class VideoIsActResult extends BaseResult {
    public VideoIsAct data;
}
