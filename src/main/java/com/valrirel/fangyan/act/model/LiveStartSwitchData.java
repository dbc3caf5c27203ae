/*
 * Holds a single SwitchData value under the field name switchs.
 */
package com.valrirel.fangyan.act.model;

public class LiveStartSwitchData {
	public SwitchData switchs;

}
