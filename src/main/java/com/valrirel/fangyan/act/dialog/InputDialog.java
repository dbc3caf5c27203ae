/*
 * Single-line text input dialog built on ConfirmDialog's layout and buttons. It caps the title at
 * 18 characters and blocks the right button while the trimmed text is empty.
 */
package com.valrirel.fangyan.act.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.shooting.MyInputFilter;
import com.valrirel.fangyan.core.util.Toast;

public class InputDialog extends ConfirmDialog {

    public InputDialog(Context context, boolean cancel) {
        super(context, cancel, true);
        MyInputFilter.install(mTitle);
        mTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Over 18 characters, for example after a paste that makes 20, it warns and keeps
                // the first 18 with the cursor at the end. The setText call re-enters this method
                // with length 18, which passes.
                if (s.length() > 18) {
                    Toast.show(getContext(), "标题不能超过18个字");
                    CharSequence sub = s.subSequence(0, 18);
                    mTitle.setText(sub);
                    ((EditText) mTitle).setSelection(18);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_input;
    }

    @Override
    public void onClick(View v) {
        // A blank or whitespace-only title swallows the right-button click, so the dialog stays
        // open and ConfirmDialog never sees it.
        if (v.getId() == R.id.dialog_btn_right && getTitleText().length() == 0) {
            return;
        }
        super.onClick(v);
    }

    @Override
    public void show() {
        super.show();
        mTitle.requestFocus();
    }

    public String getTitleText() {
        return mTitle.getText().toString().trim();
    }
}
