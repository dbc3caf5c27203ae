/*
 * Supplies the preference store name for the settings group and maps key id 1 to the push-message
 * key; any other key id returns null.
 */
package com.valrirel.fangyan.core.setting;

import com.weldevel.base.utils.BasePreference;

public class SettingPreference extends BasePreference {

	private final String preferenceName = "imove_setting";
	private final String pushMsgKey = "isPushMsg";

	@Override
	protected String getPreferenceName() {
		return preferenceName;
	}

	@Override
	protected String getKey(int keyName) {
		switch (keyName) {
		case 1:
			return pushMsgKey;
		default:
			break;
		}
		return null;
	}

}
