/*
 * Holds a video entry: auther, vid, vurl, vimgurl and desc as Strings, and vtype and okcnt as
 * ints.
 */
package com.valrirel.fangyan.core.mapping.task;

public class PlayInfor {

	public String auther ;
	public String vid ;
	public String vurl ;
	public String vimgurl ;
	public int vtype ;
	public int okcnt ;
	public String desc ;
}
