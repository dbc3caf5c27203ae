/*
 * Response wrapper holding a list of MapVideoModel entries.
 */
package com.valrirel.fangyan.act.model.map;

import com.valrirel.fangyan.act.model.account.BaseResult;

import java.util.List;

public class MapVideoResult extends BaseResult {
    public List<MapVideoModel> data;
}
