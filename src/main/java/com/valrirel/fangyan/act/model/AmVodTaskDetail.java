/*
 * Combines one AmVodTaskCommon with lists of anchors and video entries, plus an expiry held as a
 * long.
 */
package com.valrirel.fangyan.act.model;

import java.util.List;

/**
 * 录播任务详情
 * 【自动回播】数据简介
 */
public class AmVodTaskDetail {

    public AmVodTaskCommon common;

    /**
     * 主播信息列表
     */
    public List<AmVodTaskAnchor> anchor;

    /**
     * 任务过期时间 秒,时间戳
     */
    public long expire_time;

    public List<AmVodTaskVideoInfo> video_info;
}
