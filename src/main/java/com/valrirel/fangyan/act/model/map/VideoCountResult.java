/*
 * List of VideoCountModel points; unlike the other wrappers, it does not extend BaseResult.
 */
package com.valrirel.fangyan.act.model.map;

import java.util.List;

public class VideoCountResult {
    public List<VideoCountModel> data;
}
