/*
 * Routes clicks on the floating window's buttons, by view id, to FloatViewService actions: toggle
 * menu, request stop, toggle camera, toggle message panel, or hide to notification.
 */
package com.valrirel.fangyan.act;

import android.view.View;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.service.FloatViewService;

public class FloatClickListener implements View.OnClickListener {
	FloatViewService service;

	public FloatClickListener(FloatViewService service) {
		super();
		this.service = service;
	}

	@Override
	public void onClick(View v) {
		// Clicks from any view id not listed here are ignored.
		switch (v.getId()) {
		case R.id.ib_floatButton:
			service.toggleMenu();
			break;
		case R.id.iv_shutdown:
			service.requestStop();
			break;
		case R.id.iv_camera:
			service.toggleCamera();
			break;
		case R.id.iv_MessagePanel:
			service.toggleMessagePanel();
			break;
		case R.id.iv_hideFloatView:
			service.hideToNotification();
			break;
		}
	}

}
