/*
 * Confirmation dialog variant whose layout adds a checkbox. The message text is written onto the
 * checkbox label, and callers can watch check changes. Each setter returns the dialog so calls can
 * be chained.
 */
package com.valrirel.fangyan.act.dialog;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.valrirel.fangyan.R;

public class CheckableConfirmDialog extends ConfirmDialog {
    private CheckBox checkBox;

    public CheckableConfirmDialog(Context context, boolean cancelable) {
        super(context, cancelable);
        // The lookup runs after super(...) returns, so it finds the checkbox only if the layout
        // from getLayoutId is already in place by then.
        checkBox = (CheckBox) findViewById(R.id.dialog_checkbox);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_confirm_checkable;
    }

    /**
     * Sets the checkbox's own label; there is no separate message view in this subclass.
     */
    public CheckableConfirmDialog setMessageText(int resId) {
        checkBox.setText(resId);
        return this;
    }

    public CheckableConfirmDialog setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) {
        checkBox.setOnCheckedChangeListener(l);
        return this;
    }
}
