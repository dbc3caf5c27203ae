package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

import java.util.List;

/**
 * A result whose data is a bare list of category models.
 */
public class VideoCategoryResult extends BaseResult {
    public List<VideoCategoryModel> data;
}
