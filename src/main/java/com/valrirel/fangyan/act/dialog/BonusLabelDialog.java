/*
 * A small wrap-content bonus label dialog that closes on back, on a tap outside it, or on its
 * close icon.
 */
package com.valrirel.fangyan.act.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.valrirel.fangyan.R;

public class BonusLabelDialog extends Dialog {

    public BonusLabelDialog(Context context) {
        super(context, R.style.DialogConfirm);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_bonus_label);
        // Wrap-content sizing keeps the window only as large as its layout, so a tap around it
        // counts as outside.
        getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
