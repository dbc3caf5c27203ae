/*
 * Plain holder of a category's int id, its name and two image strings.
 */
package com.valrirel.fangyan.act.model;

public class Category {

	public int id;
	public String name;
	public String img_press;
	public String img;

}
