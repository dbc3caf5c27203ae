/*
 * Variant of the anchor red packet notice that uses its own layout and a single long slide instead
 * of the out-and-back sequence. slideOut moves the receive panel from slideOffset to slideDistance
 * over 5500 ms, then fadeOut fades the whole view and reports to callbackHandler. The notice is
 * filled from an InNewRedPacket or, failing that, an InSendRpAnchor. dismiss is a no-op here, so
 * the animation cannot be cut short through it.
 */
package com.valrirel.fangyan.act.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.util.DensityUtil;
import com.valrirel.fangyan.service.msg.body.InNewRedPacket;
import com.valrirel.fangyan.service.msg.body.InSendRpAnchor;

/**
 * The fields below hide the parent's private fields of the same names, so the methods of this
 * class read and write these copies, not the parent's.
 */
public class AnchorReceiveRPView2 extends AnchorReceiveRPView implements View.OnClickListener {

    private Context context;

    private View rootView;

    private LinearLayout rpHeadLayout;
    private LinearLayout rpLayout;
    private LinearLayout receiveLayout;

    private ImageView headImage;
    private TextView nameText;
    private TextView contentText;

    private boolean opened = false;

    /**
     * When true, an empty message 2 is sent to callbackHandler as the slide ends, before the
     * fade-out's message 1.
     */
    private boolean notifyOnEnd;
    private InNewRedPacket redPacket;
    private InSendRpAnchor sendRp;
    private Handler callbackHandler;

    /**
     * Negative start x of the slide in pixels, set from DensityUtil.dip2px(context, 210), so the
     * panel begins left of its layout position.
     */
    private int slideOffset;

    public AnchorReceiveRPView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AnchorReceiveRPView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The parent's single-argument constructor is used, which does not inflate anything, so only
     * this class's init builds the content.
     */
    public AnchorReceiveRPView2(Context context, InNewRedPacket redPacket, Handler callbackHandler, boolean notifyOnEnd) {
        super(context);
        this.redPacket = redPacket;
        this.callbackHandler = callbackHandler;
        this.notifyOnEnd = notifyOnEnd;
        init(context);
    }

    /**
     * Inflates view_anchor_receive_rp2 and binds the payload; if neither payload is set, the text
     * and image keep whatever the layout defines.
     */
    private void init(Context context) {
        // Sets the inherited slideDistance, so the slide end is DensityUtil.dip2px(context, 600)
        // pixels.
        this.slideDistance = DensityUtil.dip2px(context, 600);
        this.slideOffset = -DensityUtil.dip2px(context, 210);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.view_anchor_receive_rp2, this);

        rpHeadLayout = (LinearLayout) rootView.findViewById(R.id.ly_rp_head);
        rpLayout = (LinearLayout) rootView.findViewById(R.id.ly_rp);
        rpLayout.setOnClickListener(this);
        receiveLayout = (LinearLayout) rootView.findViewById(R.id.ly_receive);

        headImage = (ImageView) rootView.findViewById(R.id.iv_head);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        contentText = (TextView) rootView.findViewById(R.id.tv_content);

        // The new red packet avatar uses the parent's rounded headImageOptions; the sendRp avatar
        // uses the loader's default options.
        if (redPacket != null) {
            FangYanApplication.getImageLoader(context).displayImage(redPacket.avatar, headImage, headImageOptions);
            nameText.setText(redPacket.nick);
            contentText.setText(redPacket.title);
        } else if (sendRp != null) {
            FangYanApplication.getImageLoader(context).displayImage(sendRp.avatar, headImage);
            nameText.setText(sendRp.nick);
            contentText.setText(sendRp.title);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Overridden with an empty body, so calling dismiss neither stops the slide nor hides the
     * view.
     */
    @Override
    public void dismiss() {
    }

    @Override
    public boolean isOpened() {
        return opened;
    }

    /**
     * Single slide from slideOffset to slideDistance followed by the fade: 5500 ms slide, 100 ms
     * delay and 300 ms fade, so the view is gone and reported about 5900 ms after this call.
     */
    @Override
    public void slideOut() {
        TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, slideOffset, Animation.ABSOLUTE, slideDistance, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        // fillAfter keeps the panel at slideDistance after the slide, so it does not jump back
        // while the fade runs.
        ta.setDuration(5500);
        ta.setStartOffset(0);
        ta.setFillAfter(true);
        ta.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fade starts before the optional message 2, so that message reaches
                // callbackHandler before message 1.
                fadeOut();
                if (notifyOnEnd) {
                    callbackHandler.sendEmptyMessage(2);
                }
            }
        });
        receiveLayout.startAnimation(ta);
    }

    /**
     * Private, so it does not override the parent's fadeOut; it fades this whole view from 1 to 0
     * over 300 ms after a 100 ms delay.
     */
    private void fadeOut() {
        AlphaAnimation aa = new AlphaAnimation(1.0f, 0);
        aa.setDuration(300);
        aa.setStartOffset(100);
        aa.setFillAfter(true);
        aa.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
                // Passes this view as obj so the receiver can identify and remove the finished
                // notice.
                callbackHandler.sendMessage(callbackHandler.obtainMessage(1, AnchorReceiveRPView2.this));
                opened = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.startAnimation(aa);
    }

    private Handler handler2 = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    slideOut();
                    break;
                case 2:
                    slideIn();
                    break;
            }
        }

        ;
    };
}
