/*
 * Shared task fields (price, duration, status, type, description) plus user id, nick, avatar and
 * verify values, all kept as strings.
 */
package com.valrirel.fangyan.act.model;

public class AmTaskCommon {
	public String total_price;
	public String task_duration;
	public String status;
	public String task_type;
	public String task_desc;
	public String nick;
	public String avatar;
	public String verify;
	public String user_id;
}
