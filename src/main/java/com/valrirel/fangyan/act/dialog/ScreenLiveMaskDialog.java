/*
 * Dialog with stop-live and return-home buttons. Each button notifies the optional callback and
 * then dismisses the dialog.
 */
package com.valrirel.fangyan.act.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.valrirel.fangyan.R;

public class ScreenLiveMaskDialog extends Dialog implements View.OnClickListener {
    public  interface IMaskCallback{
        public void onStopLive();
        public void onReturnHome();
    }
    IMaskCallback callback;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_stopLive:
                // The callback may be null; dismiss runs either way.
                if (callback!=null)
                    callback.onStopLive();
                dismiss();
                break;
            case R.id.ib_returnHome:
                if (callback!=null)
                    callback.onReturnHome();
                dismiss();
                break;
        }

    }

    public ScreenLiveMaskDialog(Context context, IMaskCallback callback) {
        super(context);
        this.callback = callback;
    }
}
