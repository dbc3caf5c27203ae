/*
 * Bottom-anchored gift panel for one group and video, where the user picks a gift from a paged
 * panel and sends it, or uses special items to send a free or a paid red packet. The constructor
 * inflates the layout, registers the dialog with GlobalOnItemClickManager and starts loading
 * red-packet titles. show() builds the RewardPanelController once and requests the coin balance
 * and the free red-packet count; their replies fill the balance text and set mRBSendabel.
 * setCurrentGiftData selects an item or acts on it, and the send button passes the selection to
 * DoubleHitListener or to RewardIcon.RequestCallBack, so setGroupInfo and setRequestCallBack
 * belong before any send.
 */
package com.valrirel.fangyan.act.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.StringUtils;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.dialog.SendRedPacketDialog;
import com.valrirel.fangyan.act.model.CoinOutResult;
import com.valrirel.fangyan.act.model.redPacket.MyFreeRPResult;
import com.valrirel.fangyan.act.model.redPacket.RPRandTitleResult;
import com.valrirel.fangyan.act.model.redPacket.SendRedPacketResult;
import com.valrirel.fangyan.act.view.rewardpanel.GlobalOnItemClickManager;
import com.valrirel.fangyan.act.view.rewardpanel.RewardPanelController;
import com.valrirel.fangyan.act.view.rewardpanel.RewardPanelIndicatorView;
import com.valrirel.fangyan.activity.discover.CommonWebViewActivity;
import com.valrirel.fangyan.activity.shooting.RewardIcon;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.OtherApi;
import com.valrirel.fangyan.http.RedPacketApi;
import com.valrirel.fangyan.service.GiftData;
import com.valrirel.fangyan.setting.AppNetConfig;

import java.util.Map;

public class RewardPanelDialog extends Dialog implements
        View.OnClickListener, OnRequestListener {

    private LinearLayout mRewardBG;
    private ViewPager mRewardPager;
    private RewardPanelIndicatorView mIndicator;
    private Button mSendReward;
    private TextView mRewardBalance;
    private GiftData mGiftData;
    /**
     * Fallback titles for random red packets, kept until the server returns a non-empty list.
     */
    private String[] randomTitle = {"主播，我看好你哦"};
    private String mVideoId;
    private String mGroupId;
    private float title_amount;
    private RewardPanelController mRewardPanelController;
    private SendRedPacketDialog mMDialog;
    /**
     * True while the last free red-packet count was non-zero; sendRandomRed is reached only when
     * it is set.
     */
    private boolean mRBSendabel = false;
    /**
     * Handed to the paid red-packet dialog; stays 0 until setWatcherCount receives a non-negative
     * value.
     */
    private int mWatcherCount;

    private DoubleHitListener mDoubleHitListener;
    private RewardPanelListener mRewardPanelListener;
    private RewardIcon.RequestCallBack mRequestCallBack;

    public void setRequestCallBack(RewardIcon.RequestCallBack callBack) {
        this.mRequestCallBack = callBack;
    }

    public RewardPanelDialog(Context context) {
        this(context, R.style.DownToUpDialogStyle);
    }

    public RewardPanelDialog(Context context, int theme) {
        super(context, theme);
        getWindow().setGravity(Gravity.BOTTOM);
        setContentView(R.layout.reward_panel_dialog);
        initView();
        initData();
        getRandomTitle();
    }

    private void initView() {
        mRewardBG = (LinearLayout) findViewById(R.id.ll_reward_bg);
        mRewardPager = (ViewPager) findViewById(R.id.reward_panel);
        mIndicator = (RewardPanelIndicatorView) findViewById(R.id.ll_point_group);

        mRewardBalance = (TextView) findViewById(R.id.tv_reward_balance);
        mRewardBalance.setOnClickListener(this);
        mSendReward = (Button) findViewById(R.id.iv_send_reward);
        mSendReward.setSelected(false);
        mSendReward.setOnClickListener(this);
        mMDialog = new SendRedPacketDialog(getContext(), true, true);
    }

    private void initData() {
        GlobalOnItemClickManager.getInstance().attachPanel(this);
    }

    /**
     * Returns true only when v becomes the new selection. Type -3 sends a random free red packet
     * if any remain and shows a toast otherwise, and type -6 opens the paid dialog; neither one
     * changes the selection. Picking the gift that is already selected clears it: choosing gift_id
     * 7 twice leaves mGiftData null and the button unselected, and returns false.
     */
    public boolean setCurrentGiftData(GiftData v) {
        if (v.gift_type == -3) {
            if (mRBSendabel) {
                sendRandomRed();
            } else {
                Toast.show(getContext(), R.string.no_send_redpacket);
            }
        } else if (v.gift_type == -6) {
            sendPayRedpacket();
        } else if (mGiftData != null && mGiftData.gift_id == v.gift_id) {
            mSendReward.setSelected(false);
            mGiftData = null;
        } else {
            mSendReward.setSelected(true);
            mGiftData = v;
            return true;
        }
        return false;
    }

    /**
     * The request is asynchronous, so a random red packet sent before the reply arrives uses the
     * fallback title.
     */
    private void getRandomTitle() {
        RedPacketApi.getRedPacketRandTitle(new OnRequestListener() {
            @Override
            public void onResponse(String method, int statu, Object obj, int msg,
                                   RequestParams p1, Map<String, String> p2) {
                if (obj != null) {
                    if (obj instanceof RPRandTitleResult) {
                        RPRandTitleResult result = (RPRandTitleResult) obj;
                        // A non-empty title array replaces the whole array, and the response
                        // status is not checked.
                        if (result.data != null && result.data.length > 0) {
                            randomTitle = result.data;
                        }
                    }
                }
            }
        }, getContext());
    }

    public void setGroupInfo(String groupId, String videoId) {
        mVideoId = videoId;
        mGroupId = groupId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reward_balance:
                CommonWebViewActivity.launch(getContext(), "", AppNetConfig.balanceUrl);
                dismiss();
                break;
            case R.id.iv_send_reward:
                if (mGiftData == null) {
                    Toast.show(getContext(), R.string.do_not_choose_gifts);
                    return;
                }

                // Types 2 and -4 are not sent here; the listener gets the price and shows a
                // double-hit button instead, while every other type is sent once. The panel closes
                // either way, and mGiftData keeps the selection for a later doReward.
                if (mGiftData.gift_type == 2 || mGiftData.gift_type == -4) {
                    //触发双击点亮
                    if (mDoubleHitListener != null) {
                        mDoubleHitListener.showDoubleHitButton(mGiftData.gift_price);
                    }
                } else {
                    doReward(mGiftData.gift_price, 1);
                }
                dismiss();
                break;

        }
    }

    //礼物面板是否显示
    public interface RewardPanelListener {
        void showOrHideRewardPanelListener(boolean isShow);
    }

    public void setRewardPanelListener(RewardPanelListener l) {
        this.mRewardPanelListener = l;
    }

    public void setDoubleHitListener(DoubleHitListener l) {
        this.mDoubleHitListener = l;
    }

    public interface DoubleHitListener {
        void showDoubleHitButton(String price);
    }

    /**
     * The manager may no longer hold this panel, so it is attached again when checkPanel is false.
     * The controller is built before the requests go out, so the free-count reply can hand its
     * count to it in setRedPacket.
     */
    public void show(boolean isPortrait) {
        if (!GlobalOnItemClickManager.getInstance().checkPanel()) {
            GlobalOnItemClickManager.getInstance().attachPanel(this);
        }
        setPanel(isPortrait);
        getBalance();
        getFreeRedPacketCount();
        if (mRewardPanelListener != null) {
            mRewardPanelListener.showOrHideRewardPanelListener(true);
        }
        super.show();
    }

    /**
     * Only the first call creates the controller, so isPortrait matters only then; later
     * orientation changes go through changeScreenOrientation.
     */
    public void setPanel(boolean isPortrait) {
        if (mRewardPanelController == null) {
            mRewardPanelController = new RewardPanelController(getContext(), isPortrait, mRewardPager, mIndicator);
        }
    }

    /**
     * Also clears the selection; it needs the controller, so call it only after show or setPanel.
     */
    public void removeGift(int giftId) {
        mSendReward.setSelected(false);
        mGiftData = null;
        mRewardPanelController.removeGift(giftId);
    }

    @Override
    public void dismiss() {
        if (mRewardPanelListener != null) {
            mRewardPanelListener.showOrHideRewardPanelListener(false);
        }
        super.dismiss();
    }

    private void getBalance() {
        OtherApi.getCoinOut(this, getContext());
    }

    @Override
    public void onResponse(String method, int statu, Object obj, int msg,
                           RequestParams p1, Map<String, String> p2) {
        // This dialog listens only to getCoinOut; a reply changes the text only with status 1 and
        // a CoinOutResult.
        if (statu == 1 && obj != null) {
            if (obj instanceof CoinOutResult) {
                title_amount = ((CoinOutResult) obj).data.balance;
                mRewardBalance.setText(StringUtils.formartAmout(title_amount));
            }
        }
    }

    private void getFreeRedPacketCount() {
        RedPacketApi.getMyFreeRedPackets(new OnRequestListener() {
            @Override
            public void onResponse(String method, int statu, Object obj,
                                   int msg, RequestParams p1, Map<String, String> p2) {
                if (obj != null) {
                    if (obj instanceof MyFreeRPResult) {
                        MyFreeRPResult r = (MyFreeRPResult) obj;
                        // The count is applied only when the result reports ok; the request status
                        // is not checked.
                        if (r.ok) {
                            setRedPacket(r.data.count);
                        }
                    }
                }
            }

        }, getContext(), 2);

    }

    public void doReward(String reward_amount, int num) {
        // Does nothing without a selection. It reads mGiftData, so a call made after the panel
        // closes still sends the gift chosen last; type and id go as strings into the isAuth and
        // isPublic slots, and desc and name into sender and receiver.
        if (mGiftData != null)
            requestReward(mVideoId, reward_amount, AppGlobalInfor.sUserAccount.user_id,
                    mGroupId, mGiftData.gift_type + "", mGiftData.gift_id + "", num,
                    mGiftData.gift_desc, mGiftData.gift_name);
    }

    private void requestReward(String videoId, String
            reward_amount, String hostId, String groupId, String
                                       isAuth, String isPublic, int giftCount, String sender, String receiver) {
        // No request is made here; the callback given to setRequestCallBack carries out the
        // reward.
        mRequestCallBack.onRewardRequested(videoId, reward_amount, hostId, groupId, isAuth, isPublic, giftCount, sender, receiver);
    }

    public void sendRandomRed() {
        // Sends only when FilterUtil.isGoToBind returns true, and the panel stays open otherwise.
        // Math.random() lies in [0, 1), so with three titles a draw of 0.7 gives 2.1, which
        // truncates to index 2, and the index never reaches the length.
        if (FilterUtil.isGoToBind(getContext(), getContext().getString(R.string.goto_bind_for_send_rp))) {
            sendRedPacket(randomTitle[(int) (Math.random() * randomTitle.length)]);
            dismiss();
        }
    }

    public void sendPayRedpacket() {
        // The paid dialog gets the current group and watcher count before it opens, and this panel
        // closes behind it.
        mMDialog.setGroupId(mGroupId);
        mMDialog.show(mWatcherCount);
        dismiss();
    }

    /**
     * @param title 红包标题
     */
    private void sendRedPacket(String title) {
        RedPacketApi.sendRedPacket(new OnRequestListener() {
            @Override
            public void onResponse(String method, int statu, Object obj, int msg,
                                   RequestParams p1, Map<String, String> p2) {
                if (obj != null) {
                    if (obj instanceof SendRedPacketResult) {
                        SendRedPacketResult result = (SendRedPacketResult) obj;
                        // On success the callback is told that a free red packet went out; on
                        // failure the server's reason is shown as a toast.
                        if (result.ok) {
                            mRequestCallBack.onFreeRedPacketRequested();
                        } else {
                            Toast.show(getContext(), result.reason);
                        }
                    }
                }
            }

        }, getContext(), 1, "0", title, "1", mGroupId);
    }

    public void setRedPacket(int count) {
        // Any non-zero count, negative ones included, enables random red packets; the controller
        // gets the count only once show or setPanel has built it.
        if (count == 0) {
            mRBSendabel = false;
        } else {
            mRBSendabel = true;
        }
        if (mRewardPanelController != null) {
            mRewardPanelController.setRedPacketAmount(count);
        }
    }

    public void setWatcherCount(int count) {
        // A negative count is ignored, and the previous value stays.
        if (count >= 0) {
            this.mWatcherCount = count;
        }
    }

    public void changeScreenOrientation(boolean isPortrait) {
        if (isShowing()) {
            dismiss();
        }
        // In both orientations the pager is 40 dp shorter than the background (250 and 210 dp, or
        // 150 and 110 dp). The casts depend on the parents given in reward_panel_dialog.
        ViewGroup.MarginLayoutParams bgParam = (ViewGroup.MarginLayoutParams) mRewardBG.getLayoutParams();
        bgParam.height = DeviceUtils.dp2px(getContext(), isPortrait ? 250 : 150);
        mRewardBG.setLayoutParams(bgParam);

        FrameLayout.LayoutParams pagreParam = (FrameLayout.LayoutParams) mRewardPager.getLayoutParams();
        pagreParam.height = DeviceUtils.dp2px(getContext(), isPortrait ? 210 : 110);
        mRewardPager.setLayoutParams(pagreParam);
        mMDialog.changeScreenOrientatin(isPortrait);
        if (mRewardPanelController != null) {
            mRewardPanelController.changeScreenOrientation(isPortrait);
        }
    }
}
