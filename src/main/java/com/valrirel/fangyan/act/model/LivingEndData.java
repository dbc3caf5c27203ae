/*
 * Pairs a count with one UserInfo; LivingEnd uses it for both fans and praise.
 */
package com.valrirel.fangyan.act.model;

/**
 * 直播间结束时候的粉丝还是点赞数据
 * 
 */
public class LivingEndData {

    public int total; // 直播间获得点赞或者粉丝
    public UserInfo people; // 第一粉丝或者点赞用户
}
