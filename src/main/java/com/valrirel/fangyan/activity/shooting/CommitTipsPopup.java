package com.valrirel.fangyan.activity.shooting;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Tells the user the report was taken. A tap on it closes it, and the screen that showed it acts
 * on the dismissal.
 */
public class CommitTipsPopup extends Tips implements View.OnClickListener {

    public CommitTipsPopup(Activity activity, View root) {
        super(activity, root);
        root.setOnClickListener(this);
        setBackgroundDrawable(new BitmapDrawable());
    }

    public void show(View parent) {
        showAtCenter(parent);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
