/*
 * Full-screen tip dialog that shows the rotate tip layout at the bottom of the window and closes
 * when its background is tapped.
 */
package com.valrirel.fangyan.act.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.valrirel.fangyan.R;

public class RotateTipDialog extends Dialog {

    public RotateTipDialog(Context c) {
        this(c, R.style.DialogConfirm2);
    }

    public RotateTipDialog(Context c, int theme) {
        super(c, theme);
        setContentView(R.layout.rotate_tip_layout);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.BOTTOM);
        // FLAG_NOT_FOCUSABLE keeps this window from taking input focus, so key events reach the
        // window behind it while the tip is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        initView();
    }


    private void initView() {
        findViewById(R.id.rotate_tip_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
