/*
 * Transparent loading dialog that starts spinning its image with loading_anim as soon as it is
 * constructed. A touch outside does not close it; only back or an explicit dismiss by its owner
 * does.
 */
package com.valrirel.fangyan.act.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.valrirel.fangyan.R;

public class RedPacketLoadingDialog extends Dialog {
	private ImageView miv_loading;
	public RedPacketLoadingDialog(Context context) {
		super(context, R.style.NoTitleTransparentStyle);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_loading);
		miv_loading = (ImageView)findViewById(R.id.iv_loading);
		Animation operatingAnim = 
                AnimationUtils.loadAnimation(context, R.anim.loading_anim);
        LinearInterpolator lin = new LinearInterpolator();
        // The linear interpolator keeps the animation at constant speed, with no easing in or out.
        operatingAnim.setInterpolator(lin);
        miv_loading.startAnimation(operatingAnim);
	}
}
