/*
 * Plain holder of live duration, income and a video's id, cover and title, all as strings.
 */
package com.valrirel.fangyan.act.model;

public class AmTaskLiveInfo {
    public String live_duration;
    public String income;
    public String vid;
    public String vid_cover;
    public String vid_title;
}
