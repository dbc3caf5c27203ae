/*
 * A FrameLayout that stores what a reward pop-up works with: the container to show it in, the
 * InGetReward last received and a RewardGetListener, each passed in through its own setter. Every
 * constructor keeps the Context for later use.
 */
package com.valrirel.fangyan.act.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valrirel.fangyan.service.msg.body.InGetReward;

public class PlatformRewardView extends FrameLayout {
    public RewardGetListener rewardGetListener;
    private Context context;

    private ViewGroup screenView;//弹出的容器
    private InGetReward reward;//当前获取到的红包

    private int rewardState = -1;
    private boolean rewardShown = false;

    public PlatformRewardView(Context context) {
        super(context);
        this.context = context;
    }

    public PlatformRewardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PlatformRewardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void setScreenView(ViewGroup view) {
        this.screenView = view;
    }


    /**
     * reward must not be null: its toString is called for the log before it is stored, so a null
     * throws NullPointerException and the previous reward stays.
     */
    public void setGetReward(InGetReward reward) {
        logMessage("InGetReward:" + reward.toString());
        this.reward = reward;
    }

    public void setRewardGetListener(RewardGetListener rewardGetListener){
        this.rewardGetListener = rewardGetListener;
    }

    private void logMessage(String msg){
        Log.i("showLog",msg);
    }

    /**
     * Uses setBackground on API 16 and later and the deprecated setBackgroundDrawable below that;
     * it takes a Drawable, so it overloads rather than overrides the framework's int-based
     * setBackgroundResource.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressWarnings("deprecation")
    private void setBackgroundResource(Drawable background){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            this.setBackground(background);
        }else{
            this.setBackgroundDrawable(background);
        }
    }

    public interface RewardGetListener{
    }


}
