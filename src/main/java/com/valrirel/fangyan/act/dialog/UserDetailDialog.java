/*
 * Full-screen dialog that shows a user's details. It hands the user id, the device UUID and
 * itself, as the controller's stub, to UserDetailController. show loads and displays only for a
 * non-empty user id. A click on the background closes the dialog, while clicks on the inner panel
 * and the avatar do not.
 */
package com.valrirel.fangyan.act.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.weldevel.base.utils.DeviceUuidFactory;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.me.UserDetailController;

public class UserDetailDialog extends Dialog implements View.OnClickListener, UserDetailController.IStub {
    private UserDetailController controller;
    private TextView idCardView;
    /**
     * Fixed at construction; with a null or empty id, show does nothing.
     */
    private boolean hasUserId;

    public UserDetailDialog(Context context, String userId) {
        super(context, R.style.Theme_UMDialog);

        setContentView(R.layout.dialog_user_detail);

        findViewById(R.id.dialog_user_detail_root).setOnClickListener(this);
        findViewById(R.id.dialog_user_detail_root_inner).setOnClickListener(this);
        findViewById(R.id.act_user_detail_iv_head).setOnClickListener(this);
        idCardView = (TextView) findViewById(R.id.tv_idcard);
        // A null id is shown as "ID:null" by string concatenation.
        idCardView.setText("ID:" + userId);

        setCanceledOnTouchOutside(true);
        initWindow();

        DeviceUuidFactory uuidFactory = new DeviceUuidFactory(context);
        String deviceId = uuidFactory.getDeviceUuid();
        // The controller gets mode 0 and routes its clicks back to this dialog's onClick.
        controller = new UserDetailController(userId, deviceId, this);
        controller.setContext(context);
        controller.setMode(0);
        controller.setClickListener(this);

        hasUserId = !TextUtils.isEmpty(userId);
    }


    /**
     * Sizes the window to the full display in pixels, so the root view covers the screen and a tap
     * on it works like a tap outside.
     */
    private void initWindow() {
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        DisplayMetrics d = new DisplayMetrics();
        this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(d);
        lp.width = d.widthPixels;
        lp.height = d.heightPixels;
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {

        // Loading starts before the dialog appears, and neither happens without a user id.
        if (hasUserId) {
            controller.load();
            super.show();
        }
    }

    @Override
    public void onClick(View v) {
        // The inner panel and the avatar keep the dialog open. The root, and any other view whose
        // clicks reach this method, close it.
        if (v.getId() != R.id.dialog_user_detail_root_inner && v.getId() != R.id.act_user_detail_iv_head) {
            dismiss();
        }
    }
}
