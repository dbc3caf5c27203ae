/*
 * Holds a new-task notice: Strings for id, avatar, desc and url, an int reward and double
 * coordinates.
 */
package com.valrirel.fangyan.core.mapping.task;

public class NewTaskNotifcationInfor {

	public String task_id ;
	
	public String avatar ;
	public String desc ;
	
	public String url ;
	public int reward ;
	
	public double latitude ; //纬度
	public double longitude ; //经度
}
