/*
 * Response wrapper whose data field holds one DontSpeak in addition to BaseResult's fields.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class DontSpeakResult extends BaseResult {
	
	public DontSpeak data;
}
