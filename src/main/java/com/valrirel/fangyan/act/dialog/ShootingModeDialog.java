/*
 * Bottom sheet for choosing live or recorded shooting. Each choice starts the shooting flow
 * through CommonUtil from the owner activity. It passes the extra, plus an empty string, only when
 * the extra is non-null, and the dialog always dismisses afterward.
 */
package com.valrirel.fangyan.act.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.util.CommonUtil;

public class ShootingModeDialog extends Dialog implements View.OnClickListener {
	/**
	 * When null, the short launch form is used; otherwise the extra goes to the four-argument
	 * form.
	 */
	private String extra;

	public ShootingModeDialog(Context context, boolean cancelable,String extra) {
		super(context, R.style.DialogConfirm);
		// The shooting screens are started from the screen that opened this dialog.
		if (context instanceof Activity) setOwnerActivity((Activity) context);
		// extra is assigned after initViews, which is fine because it is read only on click.
		initViews(cancelable);
		this.extra = extra;

	}

	private void initViews(boolean cancelable) {
		setCancelable(cancelable);
		setCanceledOnTouchOutside(cancelable);
		setContentView(R.layout.dialog_shooting_mode);
		this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.getWindow().setGravity(Gravity.BOTTOM);

		findViewById(R.id.shooting_mode_live).setOnClickListener(this);
		findViewById(R.id.shooting_mode_vod).setOnClickListener(this);

	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shooting_mode_live:
                // getOwnerActivity is null when the dialog was built from a context that is not an
                // Activity, since the owner is set only in that case.
                if(extra==null) {
					CommonUtil.lunchShooting(getOwnerActivity(), true);
                }
                else
                {
					CommonUtil.lunchShooting(getOwnerActivity(), true,extra,"");
                }
                break;

            case R.id.shooting_mode_vod:
                if(extra==null) {
					CommonUtil.lunchShooting(getOwnerActivity(), false);
                }
                else
				{
					CommonUtil.lunchShooting(getOwnerActivity(), false,extra,"");
				}
                break;
            default:
                break;
        }
        // Runs after every click, including ids that match no case.
        this.dismiss();
    }

}
