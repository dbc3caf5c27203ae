/*
 * A full-size popup shown when live streaming is stopped by force. It displays a warning message
 * and finishes the host activity either from its return button or on any dismissal.
 */
package com.valrirel.fangyan.activity.shooting;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrirel.fangyan.R;

public class TipsForceStopLivingComplete extends Tips implements View.OnClickListener {

	private Button returnButton;
	private Activity hostActivity;
	private TextView warnMessageView;
	public TipsForceStopLivingComplete(Activity activity, View root) {
		super(activity, root, 0);
		hostActivity = activity;
		returnButton = (Button) root.findViewById(R.id.btn_return);
		returnButton.setOnClickListener(this);
		warnMessageView = (TextView) root.findViewById(R.id.tv_warnMsg);
		setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public void dismiss() {
		super.dismiss();
		hostActivity.finish();
	}
	
	@Override
	public void showAtCenter(View parent) {
		super.showAtCenter(parent);
	}

	@Override
	public void onClick(View view) {
		// The return button finishes the activity without dismissing the popup first.
		hostActivity.finish();
	}
	
	public void setWarnMessage(String message){
		// warnMessageView comes from the root passed to the constructor, so this must be called
		// after construction.
		warnMessageView.setText(message);
	}

}
