package com.valrirel.fangyan.act.model;

/**
 * Holds both a string type and an int vtype; ints default to 0.
 */
public class CateTaskAd {
    // 方言id
    public int id;
    // 视频id
    public String vid;
    // 广告视频播放地址
    public String url;
    // 封面预览图
    public String recomd_img;
    // 方言活动名称
    public String title;
    // 活动视频类型
    public String type;
    // 活动视频aid
    public String aid;
    // 活动视频类型
    public int vtype;
}
