/*
 * Shows a loading indicator in a dialog and animates its icon only while the dialog is on screen:
 * the constructor inflates the layout and loads the animation, show starts it once the window is
 * up, and dismiss clears it after the window closes.
 */
package com.valrirel.fangyan.act.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.valrirel.fangyan.R;

public class AmTaskLoadingDialog extends Dialog {

    ImageView ivLoading;
    Animation operatingAnim;
    
    @Override
    public void show() {
        super.show();
        ivLoading.startAnimation(operatingAnim);
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
        ivLoading.clearAnimation();
    }

    public AmTaskLoadingDialog(Context context) {
        super(context, R.style.DialogConfirm);
        
        setContentView(R.layout.dialog_amtask_loading);
        ivLoading = (ImageView) findViewById(R.id.iv_loading_ic);
        operatingAnim = AnimationUtils.loadAnimation(context, R.anim.loading_anim);  
        LinearInterpolator lin = new LinearInterpolator();  
        // A linear interpolator keeps the animation rate even rather than easing at its start and
        // end.
        operatingAnim.setInterpolator(lin);
    }
}
