/*
 * Base reply type carrying only an integer result code, extended by HeartBeatResult.
 */
package com.valrirel.fangyan.service.msg.result;

public class MsgResult {
	public int result;
}
