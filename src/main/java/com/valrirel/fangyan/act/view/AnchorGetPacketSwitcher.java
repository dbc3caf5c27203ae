/*
 * Opens a queue of red packets one at a time inside a two-child switcher. show() posts
 * SHOW_RANDOM, and showRandom shows child 0, loops the frame animation and asks RedPacketApi to
 * open the packet at redIndex by its token. The response sets stopAni and getSucc, stores
 * openResult and posts SHOW_DETAIL. showDetail then shows child 1 with the amount or a failure
 * text, advances redIndex and relabels the button. A click posts SHOW_RANDOM again while hasNext
 * is true, and otherwise calls anchorListener.returnLive(). Every step runs through the handler,
 * so the steps are serialized on one looper.
 */
package com.valrirel.fangyan.act.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.dialog.GetRedPacketDialog;
import com.valrirel.fangyan.act.model.redPacket.OpenRedPacketResult;
import com.valrirel.fangyan.http.RedPacketApi;
import com.valrirel.fangyan.service.msg.body.InNewRedPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnchorGetPacketSwitcher extends ViewSwitcher implements View.OnClickListener {
    private static final String TAG = AnchorGetPacketSwitcher.class.getSimpleName();

    Context mContext;
    private ImageView random;
    private Button open;

    /**
     * Message codes that the handler routes to showRandom, showDetail and showAnimatioin.
     */
    private final int SHOW_RANDOM = 0x1111;
    private final int SHOW_DETAIL = 0x1112;
    private final int SHOW_ANIMATION = 0x1113;

    private TextView money;
    private TextView result;
    private ViewSwitcher  switcher_result;

    /**
     * Set in showDetail: hasNext decides what a click does, and getSucc decides between the amount
     * and the failure text.
     */
    boolean hasNext = false;
    boolean getSucc = false;

    /**
     * Fetched lazily from the random image; animationTime is the sum of its frame durations and is
     * the delay between loop restarts.
     */
    AnimationDrawable drawable;
    int animationTime;
    boolean stopAni = false;

    /**
     * Index into redPackets of the packet being opened; only showDetail advances it.
     */
    int redIndex = 0;
    OpenRedPacketResult openResult;

    GetRedPacketDialog.IRedPacketListener redPacketListener;
    IAnchorGetRPListener anchorListener;

    List<InNewRedPacket> redPackets;

    /**
     * True only from show() until the first packet response, which is then shown after a 1000 ms
     * delay instead of at once.
     */
    boolean firstGet = false;

    public AnchorGetPacketSwitcher(Context context) {
        super(context);
        this.mContext = context;
    }

    public AnchorGetPacketSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        random = (ImageView) findViewById(R.id.iv_radomMoney);
        money = (TextView) findViewById(R.id.tv_money);
        open = (Button) findViewById(R.id.btn_Open);
        result = (TextView) findViewById(R.id.tv_result);
        switcher_result = (ViewSwitcher) findViewById(R.id.switcher_result);

        open.setOnClickListener(this);


    }

    /**
     * Created without a Looper argument, so it uses the looper of the thread that constructs the
     * view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == SHOW_RANDOM) {
                showRandom();
            } else if (msg.what == SHOW_DETAIL) {
                showDetail();
            } else if (msg.what == SHOW_ANIMATION) {
                showAnimatioin();
            }
        }
    };

    private void showDetail() {
        // Removing pending SHOW_ANIMATION messages stops the self-reposting loop so it cannot
        // restart the animation after the result is shown.
        drawable.stop();
        handler.removeMessages(SHOW_ANIMATION);

        if (redPackets != null) {
            if (redIndex < redPackets.size()) {

                // 判断是否抢到
                if (getSucc) {
                    switcher_result.setDisplayedChild(0);
                    // openResult.data is read only when getSucc is true, and getSucc is set only
                    // after the response was an OpenRedPacketResult with ok set.
                    money.setText(openResult.data.money);
                    if (redPacketListener != null)
                        redPacketListener.onOpenSuccess(redIndex);
                } else {
                    switcher_result.setDisplayedChild(1);
                    result.setText(mContext.getString(R.string.open_failed));
                }

                // With 3 packets, showing index 2 moves redIndex to 3, which equals size, so the
                // button reads return_live and hasNext becomes false.
                redIndex++;
                if (redIndex < redPackets.size()) {
                    open.setText(mContext.getString(R.string.continue_open));
                    hasNext = true;
                } else {
                    open.setText(mContext.getString(R.string.return_live));
                    hasNext = false;
                }
                // Switches this outer switcher to its detail child; switcher_result picked the
                // amount or failure view above.
                setDisplayedChild(1);
            }
        }
    }

    private void showAnimatioin() {
        // Frame durations are summed once; for example frames of 100, 100 and 200 ms give
        // animationTime 400.
        if (drawable == null) {
            drawable = (AnimationDrawable) random.getDrawable();
            int count = drawable.getNumberOfFrames();
            animationTime = 0;
            for (int i = 0; i < count; i++) {
                animationTime += drawable.getDuration(i);
            }
        }

        // stop() comes before start() so each tick replays from the first frame; the loop reposts
        // itself every animationTime ms until stopAni is true.
        drawable.stop();
        if (!stopAni) {
            drawable.start();
            handler.sendEmptyMessageDelayed(SHOW_ANIMATION, animationTime);
        }

    }

    private void showRandom() {
        // Clears the flag the previous response set, so the animation loops again for this packet.
        stopAni = false;
        if (redPackets != null) {
            if (redIndex < redPackets.size()) {
                if (redPacketListener != null)
                    redPacketListener.onNext(redIndex);
                setDisplayedChild(0);
                showAnimatioin();
                getSucc = false;

                RedPacketApi.openRedPacket(new OnRequestListener() {
                    @Override
                    public void onResponse(String url, int statusCode, Object rps, int action,
                                           RequestParams p, Map<String, String> response_header) {
                        // The loop ends at its next tick, and showDetail also cancels any pending
                        // tick.
                        stopAni = true;
                        if (rps != null && rps instanceof OpenRedPacketResult) {
                            openResult = (OpenRedPacketResult) rps;
                            if (openResult.ok) {
                                getSucc = true;

                            }
                            // Only the first response is delayed by 1000 ms; later packets show
                            // their result at once.
                            if (firstGet) {
                                firstGet = false;
                                handler.sendEmptyMessageDelayed(SHOW_DETAIL, 1*1000);
                            } else {
                                handler.sendEmptyMessage(SHOW_DETAIL);
                            }
                        } else {
                            // A null response, or one of another type, counts as a failed grab.
                            getSucc = false;
                            handler.sendEmptyMessage(SHOW_DETAIL);
                        }
                    }
                }, mContext, redPackets.get(redIndex).token);


            }

        }

    }

    @Override
    public void onClick(View v) {
        // hasNext is false until the first showDetail, so a click before any result calls
        // returnLive.
        if (hasNext) {
            handler.sendEmptyMessage(SHOW_RANDOM);
        } else {
            if (anchorListener != null)
                anchorListener.returnLive();
        }
    }

    public void setRedPackets(List<InNewRedPacket> redPackets) {
        // Copies the items into a new list, so later changes to the caller's list do not reach
        // this view; a null argument throws on size().
        this.redPackets = new ArrayList<>();
        for (int i = 0, count = redPackets.size(); i < count; i++) {
            this.redPackets.add(redPackets.get(i));
        }

    }

    public void setRedListener(GetRedPacketDialog.IRedPacketListener l) {
        redPacketListener = l;
    }

    public void setAnchorListener(IAnchorGetRPListener anchorListener) {
        this.anchorListener = anchorListener;
    }

    /**
     * Entry point: firstGet makes the first result wait one second before it is shown.
     */
    public void show() {
        firstGet = true;
        handler.sendEmptyMessage(SHOW_RANDOM);
    }

    public interface IAnchorGetRPListener {
        void returnLive();
    }
}
