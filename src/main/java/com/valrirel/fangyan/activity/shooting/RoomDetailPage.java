/*
 * Renders the main live-room screen and keeps it in step with the room: the streamer's nick,
 * avatar and running income, chat and system messages, reward animations and floating hearts.
 * Calls arrive in order: init sets up the message provider, onFinishInflate looks up the child
 * views and hands the message box to the provider, and setRoomActivity, setRoomData and
 * setRewardView then wire in the activity and the data. handleRoomEvent and setPlayerState follow
 * the player: they start and stop a Timer that posts hearts to the UI thread, and they block or
 * unblock the provider. Touches go only to the tip overlay, title bar, reward frame and bottom
 * bar; anything else is reported unconsumed.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.StringUtils;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.view.AbsVideoView;
import com.valrirel.fangyan.act.model.liveRoom.LiveRoomData;
import com.valrirel.fangyan.act.model.liveRoom.LiveRoomUser;
import com.valrirel.fangyan.act.view.AvatarView;
import com.valrirel.fangyan.act.view.CustomRewardView;
import com.valrirel.fangyan.act.view.PlatformRewardView;
import com.valrirel.fangyan.core.util.SPUtils;
import com.valrirel.fangyan.heartview.HeartLayout;
import com.valrirel.fangyan.heartview.SwitchColor;
import com.valrirel.fangyan.service.msg.Constants;
import com.valrirel.fangyan.service.msg.MessagePacket;
import com.valrirel.fangyan.service.msg.body.BarrBody;
import com.valrirel.fangyan.service.msg.body.IOVideoComment;
import com.valrirel.fangyan.service.msg.body.InVideoReward;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class RoomDetailPage extends RoomPage implements View.OnClickListener {

    private static final String tag = RoomDetailPage.class.getSimpleName();

    /** 播放器activity */
    protected LiveRoomActivity activity;

    /** 设置 */
    protected SPUtils spUtils;

    /** 用户头像 */
    protected AvatarView avatarView;

    /** user nick */
    protected TextView nickView;

    /** 收入 */
    protected TextView incomeView;

    /** 闪光灯 */
    protected View flashButton;

    /** camera button */
    protected View cameraButton;

    /** finish button */
    protected View finishButton;

    /** 标题栏 */
    protected View titleBar;

    /** 底部附加栏 */
    protected LiveRoomPlayerBottomBar bottomBar;

    /** 消息盒子 */
    protected MessageBox messageBox;

    /** 飞心动画布局 */
    protected HeartLayout heartLayout;

    /** 快速关注 */
    protected FastFocusView fastFocusView;

    /** 礼物动画布局 */
    protected CustomRewardView rewardView;

    /** 礼物提示 */
    protected FrameLayout rewardFrame;

    /** 收到礼物的提示框 */
    protected PlatformRewardView platformRewardView;

    /** 消息提供者 */
    protected MsgProvider msgProvider;

    /** 随机生成器 */
    private Random random = new Random();

    /** 定时器，用于添加心 */
    private Timer timer = new Timer();

    /**
     * Tip overlay. While it is non-null it takes every touch in dispatchTouchEvent, and a click or
     * STATE_COMPLETE removes it.
     */
    private View tipView;

    /**
     * Guards the heart timer so repeated STATE_PLAYING events schedule only one repeating task,
     * and STATE_COMPLETE cancels only a running one.
     */
    private boolean heartTimerStarted = false;

    public RoomDetailPage(Context context) {
        super(context);
        init();
    }

    public RoomDetailPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoomDetailPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RoomDetailPage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Runs from every constructor, so msgProvider exists before onFinishInflate hands it the
     * message box. The provider starts unblocked, and the "setting" preferences serve the tip
     * flag.
     */
    private void init() {
        msgProvider = new MsgProviderImpl();
        msgProvider.setBlocked(false);
        spUtils = new SPUtils("setting", getContext());
    }

    /**
     * The tip overlay, when present, takes the whole touch. Otherwise the title bar, reward frame
     * and bottom bar get the event in that order, and the first one that consumes it wins. False,
     * including after any exception, lets RoomPager treat an ACTION_UP as a plain click.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            // 引导页
            if (tipView != null) {
                tipView.dispatchTouchEvent(event);
                return true;
            }

            // 标题栏
            if (dispatchToView(event, titleBar))
                return true;

            // 礼物
            if (dispatchToView(event, rewardFrame))
                return true;

            // 底部栏
            if (dispatchToView(event, bottomBar))
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies the event and shifts it from this page's coordinates into the child's, so the
     * original keeps its coordinates for the next child. For example, x=300 with scrollX 0 and a
     * child left of 100 reaches the child as x=200. The copy is recycled in finally even if
     * dispatch throws.
     */
    private boolean dispatchToView(MotionEvent event, View v) {
        event = MotionEvent.obtain(event);
        event.offsetLocation(getScrollX() - v.getLeft(), getScrollY() - v.getTop());
        try {
            return v.dispatchTouchEvent(event);
        } finally {
            event.recycle();
        }
    }

    /**
     * Must finish before setRoomActivity, setRoomData or setRewardView, since those dereference
     * the views found here. Flash and camera visibility are set once from liverMode as it stands
     * at inflation, and income starts at a formatted 0.0.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        messageBox = (MessageBox)findViewById(R.id.message_box);
        msgProvider.setConsumer(messageBox);
        avatarView = (AvatarView)findViewById(R.id.avatar);
        nickView = (TextView)findViewById(R.id.nick);
        incomeView = (TextView)findViewById(R.id.income);
        flashButton = findViewById(R.id.flash);
        cameraButton = findViewById(R.id.camera);
        titleBar = findViewById(R.id.title_bar);
        bottomBar = (LiveRoomPlayerBottomBar)findViewById(R.id.player_bottom_bar);
        heartLayout = (HeartLayout)findViewById(R.id.heart_fly);
        fastFocusView = (FastFocusView)findViewById(R.id.ly_fast_focus_on);
        finishButton = findViewById(R.id.finish);
        boolean hide = (Boolean)spUtils.get("KEY_HIDE_PLAYER_TIP", false);
        heartLayout.setVisibility(View.GONE);
        setVisibleFlag(flashButton, liverMode);
        setVisibleFlag(cameraButton, liverMode);
        incomeView.setText(StringUtils.formartAmout(0.0));

        rewardFrame = (FrameLayout)findViewById(R.id.frame_getWard);
        platformRewardView = (PlatformRewardView)findViewById(R.id.layout_getReward);
        platformRewardView.setScreenView(this);
        platformRewardView.setVisibility(View.GONE);
    }

    /**
     * Dismisses the tip overlay and records KEY_HIDE_PLAYER_TIP as true in the settings.
     */
    @Override
    public void onClick(View v) {
        if (tipView != null) {
            spUtils.put("KEY_HIDE_PLAYER_TIP", true);
            removeView(tipView);
            tipView = null;
        }
    }

    @Override
    boolean changeMode(boolean liver) {
        return super.changeMode(liver);
    }

    /**
     * super sets roomData first, so setReward's check against roomData.vid is made with data.vid
     * and the initial income is applied. Nick, avatar and income are only updated when the room
     * has a liver user.
     */
    @Override
    void setRoomData(LiveRoomData data) {
        super.setRoomData(data);
        bottomBar.setVideo(data.getVideo());
        LiveRoomUser liverUser = data.getRoomLiver();
        if (liverUser != null) {
            nickView.setText(liverUser.nick);
            avatarView.setAvatar(liverUser.avatar);
            setReward(data.vid, data.reward);
        }
    }

    /**
     * Routes the focus, avatar, flash, camera and finish clicks, the message input, the reward
     * callbacks and the reward-get listener to the activity, and keeps the platform reward view
     * hidden.
     */
    void setRoomActivity(LiveRoomActivity activity) {
        this.activity = activity;
        fastFocusView.findViewById(R.id.btn_focus_on).setOnClickListener(activity);
        avatarView.setOnClickListener(activity);
        flashButton.setOnClickListener(activity);
        cameraButton.setOnClickListener(activity);
        finishButton.setOnClickListener(activity);
        bottomBar.setMessageInputListener(activity);
        bottomBar.setRewardCallback(activity);
        platformRewardView.setRewardGetListener(activity);
        platformRewardView.setVisibility(View.GONE);
    }

    /** rewardView attached detailPage. */
    void setRewardView(CustomRewardView view) {
        rewardView = view;
        bottomBar.setCustomRewardView(view);

        if (roomData != null) {
            rewardView.setGroupInfo(roomData.groupId, roomData.vid);
        }
    }

    /**
     * Messages stay blocked in every player state except STATE_PLAYING.
     */
    void setPlayerState(boolean declaredChange, int context, int state) {
        msgProvider.setBlocked(state != AbsVideoView.STATE_PLAYING);
    }

    // 根据房间事件切换消息框和飞心动画
    void handleRoomEvent(int event) {
        switch (event) {
            case AbsVideoView.STATE_ERROR:
                setViewAnimVisible(false, messageBox);
                break;

            case AbsVideoView.STATE_PLAYING:
                if (heartLayout != null && !heartTimerStarted) {
                    heartTimerStarted = true;
                    timer.cancel();
                    timer = new Timer();
                    timer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            heartLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Random heart color: hue 0–359, saturation 0.4–0.7, value
                                    // 0.8–1.0.
                                    heartLayout.addHeart(SwitchColor.hsvToColor(random.nextInt(360), random.nextFloat() * 0.3f + 0.4f, random.nextFloat() * 0.2f + 0.8f
                                    ));
                                }
                            });
                        }
                    }, 500, 500 + random.nextInt(500));
                }
                setViewAnimVisible(false, messageBox);
                break;

            // Stops the heart timer and drops any tip overlay when playback completes.
            case AbsVideoView.STATE_COMPLETE:
                setViewAnimVisible(false, messageBox);
                if (heartLayout != null && heartTimerStarted) {
                    heartTimerStarted = false;
                    timer.cancel();
                }
                if (tipView != null) {
                    removeView(tipView);
                    tipView = null;
                }
                break;
        }
    }

    void setBottomBarVisible(boolean visible) {
        bottomBar.setInputVisible(visible);
    }

    /**
     * Opens the message box if it is not visible, then queues the comment with the flag set to
     * true, unlike handleMessage, which passes false.
     */
    void onVideoComment(IOVideoComment message) {
        setViewAnimVisible(false, messageBox);
        if (messageBox.getVisibility() != View.VISIBLE) {
            setMessageBoxOpen(true);
        }
        msgProvider.addMessage(message, true);
    }

    /**
     * 处理消息，并返回是否为已知的消息类型
     *
     * @param message
     *            消息内容
     */
    boolean handleMessage(MessagePacket packet, BarrBody message) {
        switch (message.getMessageType()) {
            case Constants.TYPE_I_VIDEO_PRAISE:
                msgProvider.addMessage(message, false);
                return true;
            case Constants.TYPE_I_VIDEO_REWARD:
                InVideoReward reward = (InVideoReward)message;
                boolean added = reward.isMine();
                msgProvider.addMessage(message, false);
                if (rewardView != null) {
                    Log.v(tag, "message doRewardAnim: " + reward.amount);
                    rewardView.showReward(reward.amount, message.avatar, message.nick, message.uid);
                }
                return true;
            case Constants.TYPE_I_GET_REWARD:

                return true;
            case Constants.TYPE_IO_VIDEO_COMMENT:
                msgProvider.addMessage(message, false);
                return true;

            case Constants.TYPE_I_ROOM_SYS:
            case Constants.TYPE_I_ROOM_JOIN:
            case Constants.TYPE_I_ROOM_LEAVE:
            case Constants.TYPE_I_ROOM_LIVER_CHANGE:
            case Constants.TYPE_I_ROOM_MASTER_CHANGE:
            case Constants.TYPE_I_ROOM_CLOSE:
            case Constants.TYPE_I_ROOM_LIVER_CHANGE_ERR:
            case Constants.TYPE_I_ROOM_LIVER_PREPARE:
            case Constants.TYPE_I_ROOM_LIVER_CHANGE_FINISH:
            case Constants.TYPE_I_ROOM_LIVER_EXIT:
                msgProvider.addMessage(message, false);
                return true;

            case Constants.TYPE_I_GLOBAL_SYS:
                msgProvider.addMessage(message, false);
                return true;

        }

        Log.w(tag, "unknown message type: 0x" + Integer.toHexString(packet.type));
        return false;
    }

    /**
     * Adds a single heart in the same color range as the timer, without waiting for a tick.
     */
    void addHeart() {
        if (heartLayout != null) {
            heartLayout.addHeart(SwitchColor.hsvToColor(random.nextInt(360), random.nextFloat() * 0.3f + 0.4f, random.nextFloat() * 0.2f + 0.8f
            ));
        }
    }

    void setFastFocusVisible(boolean visible) {
        setVisibleFlag(fastFocusView, visible);
    }

    void clearReward() {

    }

    /**
     * Adds to the stored income and shows the sum. Calls for another vid, before any room data, or
     * with a negative amount are ignored. For example, 10.5 plus 2 shows 12.5 in the formatted
     * amount.
     */
    void addReward(String vid, double reward) {
        if (roomData == null || !StringUtils.equalsString(roomData.vid, vid) || reward < 0)
            return;

        roomData.reward += reward;
        incomeView.setText(StringUtils.formartAmout(roomData.reward));
    }

    /**
     * Replaces the stored income instead of adding to it, under the same vid and negative-amount
     * checks as addReward.
     */
    void setReward(String vid, double reward) {
        if (roomData == null || !StringUtils.equalsString(roomData.vid, vid) || reward < 0)
            return;
        roomData.reward = reward;
        incomeView.setText(StringUtils.formartAmout(reward));
    }

    /**
     * INVISIBLE keeps the box's layout space while it is hidden.
     */
    void setMessageBoxOpen(boolean open) {
        messageBox.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * True only when the overlay exists and it and every ancestor are visible. RoomPager uses this
     * to send touches here.
     */
    boolean isTipShown() {
        return tipView != null && tipView.isShown();
    }

    /**
     * Hides with INVISIBLE rather than GONE, so the surrounding layout does not shift.
     */
    private void setVisibleFlag(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void setViewAnimVisible(boolean enter, View view) {
        Util.setViewAnimVisible(getContext(), enter, view);
    }

    /**
     * Cancels the heart timer so no more posts reach heartLayout after the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        timer.cancel();
        super.onDetachedFromWindow();
    }
}
