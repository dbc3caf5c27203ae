/*
 * Holds a task-finish notice with only a task_id and an avatar String.
 */
package com.valrirel.fangyan.core.mapping.task;

public class TaskFinishNotifcationInfor {

	public String task_id ;
	
	public String avatar ;
}
