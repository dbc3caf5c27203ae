/*
 * Holds a category id, a name, an img_press string and an int img_res value.
 */
package com.valrirel.fangyan.act.model;

public class CategoryLoc {

	public String img_press;
	public int img_res;
	public String name;
	public int id;
}
