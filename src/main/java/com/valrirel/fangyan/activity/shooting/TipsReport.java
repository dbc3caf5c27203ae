/*
 * A popup whose click handler only dismisses it, built with null context and view.
 */
package com.valrirel.fangyan.activity.shooting;

import android.view.View;

public class TipsReport extends Tips implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		dismiss();
	}

	protected TipsReport() {
		super(null, null);
	}

}
