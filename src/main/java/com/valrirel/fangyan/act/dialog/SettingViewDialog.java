/*
 * Confirm-style dialog with a title and up to two buttons, configured through setters that return
 * the dialog for chaining. Each instance holds a showID from its constructor and passes it to
 * DialogClickCallBack's leftClick or rightClick, so one callback shared by several dialogs can
 * branch on it. Any button tap dismisses the dialog, whether or not a callback is set. show and
 * dismiss print and swallow any exception instead of throwing.
 */
package com.valrirel.fangyan.act.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.valrirel.fangyan.R;

public class SettingViewDialog extends Dialog implements View.OnClickListener {

    protected TextView mTitle;
    protected Button mBtnLeft;
    protected Button mBtnRight;
    private DialogClickCallBack back;
    /**
     * Passed back unchanged to the callback on every button click.
     */
    private int showID;
    private Context mContext;

    public SettingViewDialog(Context context, boolean cancel, int showID) {
        // Delegates with resize false, so the soft keyboard is not requested.
        this(context, cancel, false,showID);
    }

    public SettingViewDialog(Context context, boolean cancel, boolean resize, int showID) {
        super(context, R.style.DialogConfirm);
        mContext = context;
        this.showID=showID;
        if (resize)// 显示软键盘
        {
            // Asks the window to show the soft keyboard once the dialog gains focus.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        setCancelable(cancel);
        setCanceledOnTouchOutside(cancel);
        // getLayoutId is overridable, but any replacement layout must still contain dialog_title,
        // dialog_btn_left and dialog_btn_right, because they are looked up right after.
        setContentView(getLayoutId());
        mTitle = (TextView) findViewById(R.id.dialog_title);
        mBtnLeft = (Button) findViewById(R.id.dialog_btn_left);
        mBtnRight = (Button) findViewById(R.id.dialog_btn_right);
        mBtnLeft.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);
    }

    protected int getLayoutId() {
        return R.layout.dialog_confirm;
    }

    public SettingViewDialog setTitleText(String title) {
        mTitle.setText(title);
        return this;
    }

    public SettingViewDialog setTitleText(int res) {
        mTitle.setText(res);
        return this;
    }

    public SettingViewDialog setButtonVisiable(boolean left, boolean right) {
        // GONE also removes the hidden button's space from the layout, not just its visibility.
        mBtnLeft.setVisibility(left ? View.VISIBLE : View.GONE);
        mBtnRight.setVisibility(right ? View.VISIBLE : View.GONE);
        return this;
    }

    public SettingViewDialog setButtonText(String titleLeft, String titleRight) {
        mBtnLeft.setText(titleLeft);
        mBtnRight.setText(titleRight);
        return this;
    }

    public SettingViewDialog setButtonText(int resLeft, int resRight) {
        mBtnLeft.setText(resLeft);
        mBtnRight.setText(resRight);
        return this;
    }

    public SettingViewDialog setButtonListener(
            DialogClickCallBack callBack) {
        back = callBack;
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Log.i("onClick>:",",onClick:"+(back!=null));
        if (back != null) {
            Log.i("onClick>:",",onClick:"+(back!=null)+",mBtnRight==v:"+(mBtnRight==v)+",showID:"+showID);
            // Matches by identity against the two button fields; a click from any other view
            // reaches no callback but still dismisses.
            if (mBtnRight == v)
                back.rightClick(showID);
            else  if (mBtnLeft == v)
                back.leftClick(showID);
        }
        dismiss();
    }

    @Override
    public void show() {
        try {
            // A failure while showing, such as the owning window already being gone, is printed
            // and ignored.
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static interface DialogClickCallBack {
        public void leftClick(int showID);

        public void rightClick(int showID);
    }
}
