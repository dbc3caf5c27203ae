/*
 * Plain holder pairing a task id with a new price, both kept as strings.
 */
package com.valrirel.fangyan.act.model;

public class AddTask {
	public String task_id;
	public String new_price;
}
