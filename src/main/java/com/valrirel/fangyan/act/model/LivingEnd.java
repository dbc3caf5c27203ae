/*
 * Figures reported after a live session ends; fans and praise each pair a total with one user.
 */
package com.valrirel.fangyan.act.model;

/**
 * 直播结束后分享数值数据
 * 
 */
public class LivingEnd {

    public int live_total_seconds;// 直播间总时长(秒)
    public LivingEndData fans;// 新增粉丝

    public LivingEndData praise; // 被赞次数
    public String reward; // 直播间获得打赏总值(现金)
    
    public float auther_income_income;
}
