/*
 * Plain holder of one total count kept as a string.
 */
package com.valrirel.fangyan.act.model;

public class DataInfo {

	public String total; // 当前用户的粉丝
}
