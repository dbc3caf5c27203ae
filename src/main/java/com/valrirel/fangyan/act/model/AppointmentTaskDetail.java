/*
 * Bundles common task fields, anchor info, live info, a description and an int expiry.
 */
package com.valrirel.fangyan.act.model;

public class AppointmentTaskDetail {
	public AmTaskCommon common;
	public AmTaskAnchorInfo anchor_info;
	public AmTaskLiveInfo live_info;
	public String desc;
	public int expire_time;// 时间戳，秒为单位
}
