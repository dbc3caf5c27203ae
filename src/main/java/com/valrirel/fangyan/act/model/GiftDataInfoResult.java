/*
 * Response wrapper carrying a list of GiftData in data plus a separate ErrorInfo err field.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;
import com.valrirel.fangyan.service.GiftData;

import java.util.List;

/**
 * gift data info
 */
public class GiftDataInfoResult extends BaseResult {
    public List<GiftData> data;
    public ErrorInfo err;
}
