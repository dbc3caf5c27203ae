/*
 * Plays a full-screen gift effect for each incoming reward, one at a time, and shows the sender's
 * avatar and text in an overlay while it runs. setStartAnim either starts an animation or queues
 * the reward, with the current user's own rewards in a separate list. Each effect comes from the
 * reward's gift folder: a zip if one exists, otherwise a run of png frames. When either frame view
 * reports its end, onStateChanged fades the overlay out and, 500 ms later, checkNext starts the
 * next queued reward. checkNext tells the listener once both queues are empty.
 */
package com.valrirel.fangyan.act.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.gl.gift.FrameAniView;
import com.valrirel.fangyan.gl.gift.PngAniView;
import com.valrirel.fangyan.gl.gift.StateChangeListener;
import com.valrirel.fangyan.gl.gift.ZipAniView;
import com.valrirel.fangyan.service.BackendBridge;
import com.valrirel.fangyan.service.GiftData;
import com.valrirel.fangyan.service.msg.body.InGiftReward;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class EffectAnimLayout extends RelativeLayout implements
        StateChangeListener {

    /**
     * Holds the avatar and description. It fades in when an effect starts and fades out when the
     * effect ends.
     */
    private LinearLayout mEffectContainer;
    private ZipAniView mZipFrameAnim;
    private PngAniView mPngFrameAnim;
    private ImageView mEffectHead;
    private TextView mEffectDesc;
    /**
     * Rewards from other users that arrived while an effect was running. checkNext drains this
     * list only after mMyGiftDatas is empty.
     */
    private List<InGiftReward> mGiftDatas = new ArrayList<InGiftReward>();
    /**
     * The current user's own rewards that arrived while busy. checkNext drains this list first, so
     * these play ahead of other users' rewards.
     */
    private List<InGiftReward> mMyGiftDatas = new ArrayList<InGiftReward>();
    /**
     * Gift id to backend gift data. Only gifts with gift_type 3 are stored, so any other gift id
     * takes the not-found path in setStartAnim.
     */
    private HashMap<Integer, GiftData> mBackendGiftData = new HashMap<Integer, GiftData>();
    /**
     * True from the moment setStartAnim starts an effect until checkNext or cancel clears it.
     * While true, new rewards are queued instead of played.
     */
    private boolean mIsWorking = false;
    EffectAnimListener mEffectAnimListener;

    public interface EffectAnimListener {
        public void animEnd();
    }

    public EffectAnimLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fills the gift map at construction. setStartAnim refills it only when a reward names an
        // unknown gift id.
        getGiftData();
    }

    public EffectAnimLayout(Context context) {
        this(context, null);
    }

    public EffectAnimLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

  

    /**
     * Reads the backend's usable gifts and adds type 3 entries to the map. Entries already present
     * are overwritten, not removed, and a null list leaves the map unchanged.
     */
    private void getGiftData() {
        List<GiftData> usableGiftData = BackendBridge.getInstance()
                .getUsableGiftData();
        if (usableGiftData != null) {
            for (GiftData giftData : usableGiftData) {
                if (giftData.gift_type == 3) {
                    mBackendGiftData.put(giftData.gift_id, giftData);
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mZipFrameAnim = (ZipAniView) findViewById(R.id.gl_effect_frame_zipanim);
        mPngFrameAnim = (PngAniView) findViewById(R.id.gl_effect_frame_pnganim);
        mEffectContainer = (LinearLayout) findViewById(R.id.ll_effect_desc_container);
        mEffectHead = (ImageView) findViewById(R.id.iv_effect_head);
        mEffectDesc = (TextView) findViewById(R.id.tv_effect_desc);
        // A zero-length fade with fill-after hides the overlay at once. The view stays laid out
        // and only becomes transparent.
        startViewAnim(mEffectContainer, 0, View.INVISIBLE);
        mPngFrameAnim.setStateChangeListener(this);
        mZipFrameAnim.setStateChangeListener(this);
    }

    /**
     * Plays the reward now if idle, otherwise queues it by sender. Must run on the UI thread,
     * because it touches views and is also reached from checkNext, which runs from a posted
     * runnable.
     */
    public void setStartAnim(InGiftReward reward) {
        if (mIsWorking) {
            // The sender match ignores case. AppGlobalInfor.sUserAccount must be set, and
            // reward.uid must not be null.
            if (reward.uid.equalsIgnoreCase(AppGlobalInfor.sUserAccount.user_id)) {
                mMyGiftDatas.add(reward);
            } else {
                mGiftDatas.add(reward);
            }
        } else {
            mIsWorking = true;
            // An unknown gift id refreshes the map for later rewards, but this reward is dropped.
            // The next queued reward is tried instead.
            if (!mBackendGiftData.containsKey(reward.gift_id)) {
                mIsWorking = false;
                getGiftData();
                checkNext();
            } else {
                GiftData giftData = mBackendGiftData.get(reward.gift_id);
                // quenceFolder is read as a directory path. listFiles returns null if it is not a
                // readable directory, which falls through to the png check.
                File[] files = new File(giftData.quenceFolder)
                        .listFiles(new MyFilter(".zip"));
                if (files != null && files.length > 0) {
                    // Only the first zip entry that listFiles returns is used. The same 50 is
                    // passed to both frame views.
                    mZipFrameAnim.setSource(files[0].getAbsolutePath(), 50);
                    mZipFrameAnim.start();

                } else {
                    files = new File(giftData.quenceFolder)
                            .listFiles(new MyFilter(".png"));
                    if (files != null && files.length > 0) {
                        // sort files
                        List<File> images = new ArrayList<File>();
                        for (File f : files) {
                            images.add(f);
                        }
                        // Sorts by plain string comparison of names. For example, "f10.png" comes
                        // before "f2.png", so frame names must be zero-padded to play in numeric
                        // order.
                        Collections.sort(images, new Comparator<File>() {
                            @Override
                            public int compare(File lhs, File rhs) {
                                return lhs.getName().compareTo(rhs.getName());
                            }
                        });
                        mPngFrameAnim.setSource(images, 50);
                        mPngFrameAnim.start();
                    } else {
                        // Neither a zip nor png frames exist: this reward is dropped and the
                        // next queued reward, if any, is tried.
                        checkNext();
                        return;
                    }
                }
                // The overlay text and avatar are set only after a frame animation has started.
                // The no-frames path returns before reaching them.
                mEffectDesc.setText(reward.nick + " " + reward.describe);
                ImageLoaderProxy.getInstance().loadCircleImage(getContext(),
                        reward.avatar, mEffectHead);
                startViewAnim(mEffectContainer, 300, View.VISIBLE);

            }
        }

    }

    /**
     * Drops all queued rewards and stops both frame views. A checkNext already posted by
     * onStateChanged can still run after this.
     */
    public void cancel() {
        mGiftDatas.clear();
        mMyGiftDatas.clear();
        mIsWorking = false;
        mZipFrameAnim.stop();
        mPngFrameAnim.stop();
    }

    /**
     * Clears the busy flag before recursing into setStartAnim, so the dequeued reward is played,
     * not re-queued. With both lists empty, the listener's animEnd is called.
     */
    private void checkNext() {
        mIsWorking = false;
        if (mMyGiftDatas.size() != 0) {
            setStartAnim(mMyGiftDatas.remove(0));
        } else if (mGiftDatas.size() != 0) {
            setStartAnim(mGiftDatas.remove(0));
        } else {
            if (mEffectAnimListener != null) {
                mEffectAnimListener.animEnd();
            }
        }
    }

    @Override
    public void onStateChanged(int before, int after) {
        // Only the transition into STATE_END matters; every other state change is ignored.
        if (after == FrameAniView.STATE_END) {
            // post and postDelayed run these steps on this view's UI message queue, whatever
            // thread reported the state change.
            post(new Runnable() {

                @Override
                public void run() {
                    startViewAnim(mEffectContainer, 300, View.INVISIBLE);

                }
            });
            // The 500 ms gap lets the 300 ms fade-out finish before the next reward's overlay
            // fades in.
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    checkNext();
                }
            }, 500);

        }
    }

    public void setEffectAnimListener(EffectAnimListener effectAnimListener) {
        this.mEffectAnimListener = effectAnimListener;
    }

    static class MyFilter implements FilenameFilter {
        private String type;

        public MyFilter(String type) {
            this.type = type;
        }

        /**
         * A plain suffix match that is case-sensitive, so ".PNG" or ".ZIP" files are not picked
         * up.
         */
        public boolean accept(File dir, String name) {
            return name.endsWith(type);
        }
    }

    /**
     * Fades to fully opaque for VISIBLE and to fully transparent for any other value. Fill-after
     * keeps the final alpha, and the view's visibility flag never changes.
     */
    private void startViewAnim(View v, int time, int visibility) {
        AlphaAnimation alpha;
        if (visibility == View.VISIBLE) {
            alpha = new AlphaAnimation(0.0f, 1.0f);
        } else {
            alpha = new AlphaAnimation(1.0f, 0.0f);
        }
        alpha.setDuration(time);
        alpha.setFillAfter(true);
        v.startAnimation(alpha);
    }
}
