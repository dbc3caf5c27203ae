/*
 * An ArrayList of DanmuBody that also serves as the DanmuListResult returned by
 * DanmuListParser.parse.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.http.result.DanmuListResult;
import com.valrirel.fangyan.service.msg.body.DanmuBody;

import java.util.ArrayList;

/** 弹幕列表 **/
public class DanmuList extends ArrayList<DanmuBody> implements DanmuListResult {
	public DanmuList(int capacity) {
		super(capacity);
	}
}
