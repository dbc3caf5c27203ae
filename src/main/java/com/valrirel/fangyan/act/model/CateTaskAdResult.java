/*
 * Response model that extends BaseResult; its data holds a list of CateTaskAd entries.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

import java.util.List;

public class CateTaskAdResult extends BaseResult {
    public List<CateTaskAd> data;
}
