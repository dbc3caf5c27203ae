/*
 * Holds a task record in which every value is a String, including counts, reward, coordinates and
 * times. The acc_ prefixed fields sit beside the task's own user fields.
 */
package com.valrirel.fangyan.core.mapping.task;

import org.codehaus.jackson.annotate.JsonProperty;

public class GrabbingInfor {

	public String task_id ;
	public String user_id ;
	public String task_type ;
	public String nick ;
	public String status ;
	public String play_url ;
	public String live_url ;
	public String desc ;
	public String acc_max ;
	public String acc_curr ;
	public String acc_nick ;
	public String acc_user_id ;
	public String reward ;
	public String expire_time ;
	public String update_time ;
	public String avatar ;
	public String acc_avator ;
	public String acc_user_star;
	public String latitude;
	public String longitude ;
	public String live_id ;
	/**
	 * Jackson reads and writes this field under the JSON key addr, not address.
	 */
	@JsonProperty(value="addr")
	public String address ;
}
