/*
 * Names the shared-preference store for this group and maps key id 1 to its one key name; every
 * other id yields null.
 */
package com.valrirel.fangyan.core.setting;

import com.weldevel.base.utils.BasePreference;

public class CommonPreference extends BasePreference {

	/// pref setting
	private final String preferenceName = "fanyan_common";
	private final String guideKey = "guide_ver";
	
	@Override
	protected String getPreferenceName() {
		return preferenceName;
	}

	
	
	@Override
	protected String getKey(int keyName) {
		switch (keyName) {
		case 1:
			return guideKey;
		default:
			break;
		}
		return null;
	}

}
