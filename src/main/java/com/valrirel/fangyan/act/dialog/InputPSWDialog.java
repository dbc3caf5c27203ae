/*
 * Full-screen dialog that shows a video's title, address and time over its preview and lets an
 * EnterPasswordView check the password. The password view reports back through this dialog. A
 * correct entry becomes a dismiss plus correctPassword, while the finish button and the password
 * view's cancel both go through cancel() and the listener's cancel. setData looks up the password
 * view, so it must run before setPasswordListener, which uses it.
 */
package com.valrirel.fangyan.act.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.view.MarqueueTextView;
import com.valrirel.fangyan.act.view.liveRoom.EnterPasswordView;
import com.valrirel.fangyan.http.data.VideoData;

/**
 *预览图上输入密码的dialog
 */
public class InputPSWDialog extends Dialog implements View.OnClickListener,EnterPasswordView.PasswordListener {
    InputPSWListener mListener;
    private EnterPasswordView mEnterPasswordView;
    public InputPSWDialog(Context context){
        super(context, R.style.DialogFullScreen2);
        initView();
    }
    public InputPSWDialog(Context context,int id){
        super(context, R.style.DialogFullScreen2);
        initView();
    }
    protected InputPSWDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }
    private void initView() {
        setContentView(R.layout.player_input_psw_dialog);
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        getWindow().setLayout(-1,-1);
    }

    public void setData(VideoData data){
        mEnterPasswordView= (EnterPasswordView) findViewById(R.id.enter_password_view);
        // The time field shows only the second element returned by getDateAndTime.
        mEnterPasswordView.showOrHideView(true, data.halou, data.vid);
        ((MarqueueTextView)findViewById(R.id.psw_title)).setText(data.desc);
        ((TextView)findViewById(R.id.psw_address)).setText(data.getAddress());
        ((TextView)findViewById(R.id.psw_time)).setText(data.getDateAndTime()[1]+" ");
        findViewById(R.id.psw_finish).setOnClickListener(this);
    }
    public void setPasswordListener(InputPSWListener listener){
        mListener=listener;
        mEnterPasswordView.setPasswordListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.psw_finish:
                cancel();
                break;
        }
    }

    public interface InputPSWListener{
        public void correctPassword(String password);
        public void cancel();
    }

    @Override
    public void cancelEnterPassword() {
        cancel();
    }

    @Override
    public void correctPSW(String password) {
        // Uses dismiss rather than cancel, so a correct password never also triggers the
        // listener's cancel.
        dismiss();
        if(mListener!=null){
            mListener.correctPassword(password);
        }
    }

    @Override
    public void cancel() {
        // Both the finish button and the password view's cancel land here, and the listener is
        // notified after the dialog closes.
        super.cancel();
        if(mListener!=null){
            mListener.cancel();
        }
    }

    public interface MenuClickListener {
        boolean onMenuClicked(View view);
    }
}
