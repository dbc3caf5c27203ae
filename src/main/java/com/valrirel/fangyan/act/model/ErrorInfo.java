/*
 * Holds an error msg and desc, and toString prints desc before msg.
 */
package com.valrirel.fangyan.act.model;

public class ErrorInfo {

	public String msg;
	public String desc;

	@Override
	public String toString() {
		return "ErrorInfo{" +
				"desc='" + desc + '\'' +
				", msg='" + msg + '\'' +
				'}';
	}
}
