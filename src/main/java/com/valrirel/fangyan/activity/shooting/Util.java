package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.service.msg.body.BarrBody;

public class Util {

	/**
	 * Indexed by type modulo 4. Slot 3 holds 0, meaning no icon.
	 */
	private static final int[] iconResources = new int[] {
      R.drawable.ic_vtype_living,
      R.drawable.ic_vtype_recorded,
      R.drawable.ic_vtype_live, 0
  };

	public static int iconForType(int type, String path) {
		// For type 3 there is no icon when the path is null or ends in .mp4 or .m3u8. Otherwise
		// the live icon is used.
		if (type == 3) {
			if (path == null || path.endsWith(".mp4") || path.endsWith(".m3u8")) {
				return 0;
			}
			return R.drawable.ic_vtype_live;
		}
		// A negative type yields a negative index and throws.
		return iconResources[type % iconResources.length];
	}
	
	public static final boolean isValidBarr(BarrBody bb, String id) {
		return bb.isValid(id);
	}
	
	/**
	 * true shows the keyboard for the view; false hides it using the view's window token.
	 */
	public static final void setKeyboardVisible(Context context, boolean flag, View view) {
		InputMethodManager imm =	(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (flag) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
