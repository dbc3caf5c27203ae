package com.valrirel.fangyan.act.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.util.CommonUtil;

public class ShootingModeDialog extends Dialog implements View.OnClickListener {
	private String extra;

	public ShootingModeDialog(Context context, boolean cancelable,String extra) {
		super(context, R.style.DialogConfirm);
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
                if(extra==null) {
					CommonUtil.startShooting(getContext(), true);
                }
                else
                {
					CommonUtil.startShootingWithExtra(getContext(), true,extra,"");
                }
                break;

            case R.id.shooting_mode_vod:
                if(extra==null) {
					CommonUtil.startShooting(getContext(), false);
                }
                else
				{
					CommonUtil.startShootingWithExtra(getContext(), false,extra,"");
				}
                break;
            default:
                break;
        }
        this.dismiss();
    }

}
