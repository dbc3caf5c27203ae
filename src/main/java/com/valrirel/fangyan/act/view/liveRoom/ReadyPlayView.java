/*
 * Shows a ready prompt with a five-second countdown and hides itself when the countdown ends; the
 * view starts hidden. showOrHideView(true, ...) picks the label, makes the view visible and
 * restarts the countdown timer. Each tick writes the remaining whole seconds into the count text,
 * and the finish calls showOrHideView(false, ...) to hide the view.
 */
package com.valrirel.fangyan.act.view.liveRoom;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;

public class ReadyPlayView extends LinearLayout {

    private Context context;
    private View rootView;
    private ReadyCountDownTimer countDownTimer;
    private TextView countView, nameView;
    private ImageView finishImage;
    private Handler handler;

    public ReadyPlayView(Context context) {
        super(context);
        initView(context);
    }

    public ReadyPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ReadyPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        rootView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.ready_play_view, this);
        countView = (TextView) rootView.findViewById(R.id.tv_ready_count);
        nameView = (TextView) rootView.findViewById(R.id.tv_ready_name);
        finishImage = (ImageView) rootView.findViewById(R.id.finish);
        this.setVisibility(GONE);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * A null name selects the lr_read_live string; any other name selects the lr_read_open_live
     * string with the name filled in.
     */
    public void showOrHideView(boolean isShwo, String name) {
        Log.v("ReadyPlayView", "showOrHideView : " + isShwo);
        if (isShwo) {
            if (name == null) {
                nameView.setText(context.getString(R.string.lr_read_live, name));
            } else {
                nameView.setText(context.getString(R.string.lr_read_open_live, name));
            }
            this.setVisibility(VISIBLE);
            // Cancelling the old timer first keeps a repeated call from leaving two countdowns
            // writing the same text, and keeps the old one's finish from hiding the view early.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            countDownTimer = new ReadyCountDownTimer(5 * 1000, 1000);
            countDownTimer.start();
        } else {
            this.setVisibility(GONE);
        }
    }

    class ReadyCountDownTimer extends CountDownTimer {

        public ReadyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            showOrHideView(false, "");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates the remaining time, so 4990 ms left shows 4.
            countView.setText("" + millisUntilFinished / 1000);
        }
    }
}
