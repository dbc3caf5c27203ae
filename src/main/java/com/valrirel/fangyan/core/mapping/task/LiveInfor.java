/*
 * Holds a task_id and vid together with two stream addresses, play_url and rtmp_url.
 */
package com.valrirel.fangyan.core.mapping.task;

public class LiveInfor {

	public String task_id ;
	public String vid ;
	public String play_url ;
	public String rtmp_url ;
}
