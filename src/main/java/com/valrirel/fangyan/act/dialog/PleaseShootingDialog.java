/*
 * Full-screen DialogFragment menu that offers a single-task shoot, the task web page, or the page
 * of released tasks. Each of these three actions first calls FilterUtil.filterTouristsMode() and
 * starts its screen only when that returns true. The dialog is dismissed after the tap either way.
 * The back key is consumed, so the dialog closes only through the close icon, the outer area, or
 * one of the actions.
 */
package com.valrirel.fangyan.act.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.ReleaseTaskRecordActivity;
import com.valrirel.fangyan.act.TaskAnchorListActivity;
import com.valrirel.fangyan.activity.discover.CommonWebViewActivity;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.setting.AppNetConfig;

public class PleaseShootingDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Holds the simple class name, for use as this fragment's tag.
     */
    public static final String FRAG_TAG = PleaseShootingDialog.class.getSimpleName();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogConfirm);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_please_shooting);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        // With a transparent background stretched to full screen, the outer layout
        // rl_please_shooting_outside covers the whole display and can catch taps around the
        // content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for BACK consumes it, so back never closes the dialog; every
                // other key is left unhandled.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        initView(dialog);
        return dialog;
    }

    private void initView(Dialog dialog) {
        dialog.findViewById(R.id.iv_please_shooting_close).setOnClickListener(this);
        dialog.findViewById(R.id.tv_single_task).setOnClickListener(this);
        dialog.findViewById(R.id.tv_multi_task).setOnClickListener(this);
        dialog.findViewById(R.id.iv_please_shooting_record).setOnClickListener(this);
        // The surrounding container is registered as well, so a tap outside the content lands in
        // onClick and closes the dialog.
        dialog.findViewById(R.id.rl_please_shooting_outside).setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_single_task:
                // 跳转到单次任务就拍
                if (FilterUtil.filterTouristsMode()) {
                    TaskAnchorListActivity.startActivity(getActivity(), 1);
                }
                // Dismisses even when the filter returned false and nothing was started.
                dismiss();
                break;
            case R.id.tv_multi_task:
                // 打开任务网页
                if (FilterUtil.filterTouristsMode()) {
                    // Passes an empty title along with the configured task URL.
                    CommonWebViewActivity.launch(getActivity(), "", AppNetConfig.taskUrl);
                }
                dismiss();
                break;
            case R.id.iv_please_shooting_record:
                // 跳转到发布的任务管理页面
                if (FilterUtil.filterTouristsMode()) {
                    ReleaseTaskRecordActivity.startActivity(getActivity());
                }

                dismiss();
                break;
            case R.id.iv_please_shooting_close:
            // The close icon and the outer area share the same branch, which only dismisses.
            case R.id.rl_please_shooting_outside:
                dismiss();
                break;

        }
    }
}
