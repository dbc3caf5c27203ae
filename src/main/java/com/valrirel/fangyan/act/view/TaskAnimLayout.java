/*
 * Plays a one-shot announcement of a scheduled task. startAnim loads the sender's round avatar and
 * a line naming the sender in blue, and starts a frame animation from a zip asset. After 2.2
 * seconds it fades the text container in while lifting it by mShootHeight. When the frame
 * animation reports its end state, onStateChanged fades the container out after a further 2
 * seconds and then calls the registered TaskAnimListener.
 */
package com.valrirel.fangyan.act.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.VideoTaskInfo;
import com.valrirel.fangyan.gl.gift.FrameAniView;
import com.valrirel.fangyan.gl.gift.StateChangeListener;
import com.valrirel.fangyan.gl.gift.ZipAniView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class TaskAnimLayout extends RelativeLayout implements StateChangeListener {

    public static final String COLOR_BLUE = "<font color='#4696ef'>";
    private ZipAniView mFrameAnim;
    private LinearLayout mLlContainer;
    private ImageView mAvatar;
    private TextView mDesc;
    /**
     * Given in dp here and replaced by its pixel value in onFinishInflate, so where dp2px scales
     * by 3 it becomes 60.
     */
    private int mShootHeight = 20;
    TaskAnimListener mTaskAnimListener;
    
    public TaskAnimLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TaskAnimLayout(Context context) {
        this(context, null);
    }

    public TaskAnimLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFrameAnim = (ZipAniView) findViewById(R.id.iv_task_frame_anim);
        mLlContainer = (LinearLayout) findViewById(R.id.ll_task_container);
        mAvatar = (ImageView) findViewById(R.id.iv_task_anim_avatar);
        mDesc = (TextView) findViewById(R.id.tv_task_anim_desc);
        mShootHeight = DeviceUtils.dp2px(getContext(), mShootHeight);
        // Registering this view for the frame animation's state changes is what later triggers the
        // fade-out in onStateChanged.
        mFrameAnim.setStateChangeListener(this);
    }

    public void startAnim(VideoTaskInfo videoTaskInfo) {

        ImageLoaderProxy.getInstance().loadCircleImage(getContext(), videoTaskInfo.senderAvatar,
                mAvatar);

        // The nickname is wrapped in COLOR_BLUE and a closing font tag and passed through
        // Html.fromHtml, so only the nickname is drawn blue.
        StringBuilder desc = new StringBuilder(256);
        desc.append("由 ").append(COLOR_BLUE).append(videoTaskInfo.senderNick).append("</font>")
                .append(" 预约发起");
        mDesc.setText(Html.fromHtml(desc.toString()));
        mFrameAnim.loadZipAnim("assets/animfile/taskanimfile.zip", 50);
        mFrameAnim.play();

        // Both animators take the set's 500 ms duration and 2200 ms delay, moving the container up
        // by mShootHeight pixels while it goes from transparent to opaque.
        ObjectAnimator containerFlyIn = ObjectAnimator.ofFloat(mLlContainer, "translationY", 0f, -mShootHeight);
        ObjectAnimator containerAlpha = ObjectAnimator.ofFloat(mLlContainer, "alpha", 0f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(containerFlyIn, containerAlpha);
        set.setDuration(500L);
        set.setStartDelay(2200L);
        set.start();
    }

    /**
     * Only the frame animation is stopped; container animators already started by startAnim keep
     * running.
     */
    public void cancel() {
        mFrameAnim.stop();
    }

    @Override
    public void onStateChanged(int before, int after) {
        if (after == FrameAniView.STATE_END) {
            
            // post runs the fade on this view's UI thread. The listener hears animEnd only after
            // the 1-second fade that starts 2 seconds after the frame animation ends, about 3
            // seconds in all.
            post(new Runnable() {
                @Override

                public void run() {// 动画结束动画
                    ObjectAnimator hideContainer = ObjectAnimator.ofFloat(mLlContainer, "alpha", 1f, 0f);
                    hideContainer.setDuration(1000L);
                    hideContainer.setStartDelay(2000L);
                    hideContainer.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if(mTaskAnimListener != null){
                                mTaskAnimListener.animEnd();
                            }
                        };
                    });
                    hideContainer.start();
                }
            });
        }
    }

    public void setTaskAnimListener(TaskAnimListener taskAnimListener) {
        mTaskAnimListener = taskAnimListener;
    }

    /**
     * Notified once the container has faded out after the frame animation ends.
     */
    public interface TaskAnimListener{
        void animEnd();
    }
}
