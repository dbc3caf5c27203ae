/*
 * Plain holder of a mobile string, an int uid and a wx_nick string.
 */
package com.valrirel.fangyan.act.model;

public class BindInfo {
	public String mobile;
	public int uid;
	public String wx_nick;
}
