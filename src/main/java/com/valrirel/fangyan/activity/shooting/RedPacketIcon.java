/*
 * Red-packet button for the player. It shows the user's free red-packet count and a background
 * image that fills in five steps as a countdown runs. The count is fetched from the server on
 * construction and again after the send dialog closes. Tapping opens a send dialog using the group
 * id and watcher count set beforehand. updateRewardStatus resets the count, clears the background
 * and restarts the countdown.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.dialog.SendRedPacketDialog;
import com.valrirel.fangyan.act.model.redPacket.MyFreeRPResult;
import com.valrirel.fangyan.http.RedPacketApi;

import java.util.Map;

public class RedPacketIcon extends FrameLayout implements DialogInterface.OnDismissListener, View.OnClickListener {

    private ImageView rewardButton;
    private TextView rewardCount;
    private ImageView rewardBg;
    /**
     * Kept so a second tap while the dialog is showing opens no new one.
     */
    private SendRedPacketDialog sendDialog;
    private RewardCountdownTimer countdownTimer;

    /**
     * Both values must be set before a tap, since onClick passes them into the dialog.
     */
    private String groupId;
    private int watcherCount;

    public RedPacketIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public RedPacketIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RedPacketIcon(Context context) {
        super(context);
        init(context);
    }

    /**
     * Starts the asynchronous count request as soon as the view is constructed.
     */
    private void init(Context context) {
        getFreeRedPacketCount();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        rewardButton = (ImageView) findViewById(R.id.reward_btn);
        rewardButton.setOnClickListener(this);
        rewardCount = (TextView) findViewById(R.id.reward_count);
        rewardBg = (ImageView) findViewById(R.id.reward_bg);
    }

    @Override
    public void onClick(View v) {
        // A new dialog is built only when none exists or the last one is closed. Its dismissal
        // refreshes the count through onDismiss.
        if (sendDialog == null || !sendDialog.isShowing()) {
            sendDialog = new SendRedPacketDialog(getContext(), true);
            sendDialog.setGroupId(groupId);
            sendDialog.show(watcherCount);
            sendDialog.setOnDismissListener(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        getFreeRedPacketCount();
    }

    /**
     * Sets the count, clears the background and restarts the countdown from the start with no
     * elapsed time.
     */
    public void updateRewardStatus(int measureCount, int timeCount) {
        setCountText(measureCount);
        updateRewardIcon(0);
        startRewardCountdown(timeCount, 0);
    }

    /**
     * 显示红包数 为-1时不清空显示文字
     *
     * @param result
     */
    private void setCountText(int result) {
        // -1 leaves the text and visibility as they were. 0 writes "0" and hides the count.
        // Positive values show it. Other negative values change only the text.
        if (result != -1)
            rewardCount.setText(result + "");
        if (result == 0) {
            rewardCount.setVisibility(GONE);
        } else if (result > 0) {
            rewardCount.setVisibility(VISIBLE);
        }
    }

    private void updateRewardIcon(float progress) {
        // Zero or less clears the background image. The image then steps through five drawables as
        // progress crosses 0.2, 0.4, 0.6 and 1.
        if (progress <= 0) {
            rewardBg.setImageResource(0);
        } else if (progress <= 0.2) {
            rewardBg.setImageResource(R.drawable.gift20);
        } else if (progress <= 0.4) {
            rewardBg.setImageResource(R.drawable.gift40);
        } else if (progress <= 0.6) {
            rewardBg.setImageResource(R.drawable.gift60);
        } else if (progress < 1) {
            rewardBg.setImageResource(R.drawable.gift80);
        } else if (progress >= 1.0) {
            rewardBg.setImageResource(R.drawable.gift100);
        }
    }

    public void setWatcherCount(int count) {
        watcherCount = count;
    }

    /**
     * 倒计时时间
     *
     * @param time      总时间
     * @param startTime 第一个时间段已过的时间
     */
    public void startRewardCountdown(int time, int startTime) {
        // Seconds become milliseconds. An existing countdown is cancelled before the new one
        // starts, so only one timer updates the icon.
        if (countdownTimer == null) {
            countdownTimer = new RewardCountdownTimer(
                    time * 1000, 1000, startTime*1000);
            countdownTimer.start();
        } else {
            countdownTimer.cancel();
            countdownTimer = null;
            countdownTimer = new RewardCountdownTimer(
                    time * 1000, 1000, startTime*1000);
            countdownTimer.start();
        }
    }

    class RewardCountdownTimer extends CountDownTimer {
        private long durationMs;
        private long offsetMs;

        public RewardCountdownTimer(long millisInFuture, long countDownInterval, long offset) {
            super(millisInFuture, countDownInterval);
            durationMs = millisInFuture;
            offsetMs = offset;
        }

        /**
         * On finish the count text is kept and the background is cleared.
         */
        @Override
        public void onFinish() {
            setCountText(-1);
            updateRewardIcon(0);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Same five-slice arithmetic as the player's countdown. For example, time 50 s gives
            // 10 s slices: a tick at 49000 ms yields progressId 0, and a tick at 9000 ms yields 4,
            // that is 0.8. startTime pushes progress forward by that many seconds.
            long timeCount = millisUntilFinished - offsetMs;
            long firstTime = durationMs / 5;
            int timeLength = (int) (timeCount / firstTime);
            int progressId = 5 - timeLength - 1;
            updateRewardIcon(progressId / 5.0F);
        }
    }

    public void getFreeRedPacketCount() {
        // Asynchronous, request code 1. Only a successful MyFreeRPResult with data updates the
        // count text. Other responses leave it unchanged.
        RedPacketApi.getMyFreeRedPackets(new OnRequestListener() {

            @Override
            public void onResponse(String url, int statusCode, Object response, int requestCode,
                                   RequestParams requestParams, Map<String, String> responseHeader) {
                if (response != null && response instanceof MyFreeRPResult) {
                    MyFreeRPResult result = (MyFreeRPResult) response;
                    if (result.ok && result.data != null) {
                        setCountText(result.data.count);
                    }
                }
            }
        }, getContext(), 1);
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
