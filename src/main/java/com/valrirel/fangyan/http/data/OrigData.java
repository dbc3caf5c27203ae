/*
 * Keeps the raw response text alongside the ok flag and reason from BaseData.
 */
package com.valrirel.fangyan.http.data;

public class OrigData extends BaseData {
	
	public String origString;
}
