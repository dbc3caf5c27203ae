/*
 * Holds the "modules" list of ModulePage entries that Jackson reads from app config JSON.
 */
package com.valrirel.fangyan.activity.frame;

import com.weldevel.base.frame.ModulePage;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class AppConfigBean {
	@JsonProperty(value = "modules")
	public List<ModulePage> modules;
}
