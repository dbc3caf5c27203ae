/*
 * Extends BaseResult with a data field holding a VideoData.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;
import com.valrirel.fangyan.http.data.VideoData;

public class VideoInfoResult extends BaseResult {
    public VideoData data;
}
