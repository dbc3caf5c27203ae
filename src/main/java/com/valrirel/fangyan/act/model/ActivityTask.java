/*
 * Carries one activity id, which Jackson writes and reads under the JSON key activity_id.
 */
package com.valrirel.fangyan.act.model;

import org.codehaus.jackson.annotate.JsonProperty;

public class ActivityTask {
	@JsonProperty("activity_id")
	public String activity_id;
	
	public ActivityTask(String activity_id) {
		this.activity_id = activity_id;
	}
}
