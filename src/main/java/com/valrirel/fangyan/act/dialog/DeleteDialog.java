/*
 * A small cancelable dialog with a single delete button; tapping it closes the dialog and then
 * calls the registered callback's confirmDelete.
 */
package com.valrirel.fangyan.act.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.valrirel.fangyan.R;

public class DeleteDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private DeleteDialogCallBack mCallBack;

    public DeleteDialog(Context context) {
        super(context, R.style.DialogConfirm);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        this.mContext = context;
        setContentView(R.layout.im_delete_dialog);

        getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        findViewById(R.id.btn_delete).setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the callback runs. With no callback the tap only closes it.
        // Back or an outside tap closes it without calling confirmDelete.
        dismiss();
        if (mCallBack != null) {
            mCallBack.confirmDelete();
        }
    }

    public void setCallBack(DeleteDialogCallBack callBack) {
        this.mCallBack = callBack;
    }

    public interface DeleteDialogCallBack {
        public void confirmDelete();
    }
}
