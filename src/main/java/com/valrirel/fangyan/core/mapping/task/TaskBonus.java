/*
 * Holds one bonus entry: a name with int amount and fixed values.
 */
package com.valrirel.fangyan.core.mapping.task;

public class TaskBonus {

	public String name ;
	public int amount ;
	public int fixed ;
	
}
