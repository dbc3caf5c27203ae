/*
 * Concrete overlay for on-demand video playback: it stacks a title bar, a message box, a bottom
 * bar, a flying-heart layer, a gift banner area and a reward view over the player. After
 * inflation, setPlayerActivity wires the bars to the host activity and creates the gift queue.
 * From then on, handleMessage sorts incoming packets by type into the message provider (which
 * feeds the message box), the title bar's praise count, the gift queue or the reward countdown.
 * setPlayState starts or stops the shared heart Timer and hides the keyboard. A tip view, while
 * set, takes every touch.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.dialog.MeSimpleDetailDialog;
import com.valrirel.fangyan.act.dialog.UserSimpleDetailDialog;
import com.valrirel.fangyan.act.model.BarrListResult;
import com.valrirel.fangyan.act.model.redPacket.MyFreeRPResult;
import com.valrirel.fangyan.act.view.AbsVideoView;
import com.valrirel.fangyan.act.view.CustomRewardView;
import com.valrirel.fangyan.act.view.EffectAnimLayout;
import com.valrirel.fangyan.act.view.GiftShowManager;
import com.valrirel.fangyan.act.view.RewardPanelDialog;
import com.valrirel.fangyan.core.message.IMMessage;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.core.util.SPUtils;
import com.valrirel.fangyan.heartview.HeartLayout;
import com.valrirel.fangyan.heartview.SwitchColor;
import com.valrirel.fangyan.http.RedPacketApi;
import com.valrirel.fangyan.http.data.VideoData;
import com.valrirel.fangyan.service.msg.Constants;
import com.valrirel.fangyan.service.msg.MessagePacket;
import com.valrirel.fangyan.service.msg.body.BarrBody;
import com.valrirel.fangyan.service.msg.body.IOVideoComment;
import com.valrirel.fangyan.service.msg.body.InFreeRPCount;
import com.valrirel.fangyan.service.msg.body.InGiftReward;
import com.valrirel.fangyan.service.msg.body.InNewRedPacket;
import com.valrirel.fangyan.service.msg.body.InVideoPraise;
import com.valrirel.fangyan.service.msg.body.RoomBody;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class PlayingDetailVodPage extends PlayingDetailPage implements View.OnClickListener, View.OnTouchListener, RewardPanelDialog.RewardPanelListener {
	
    /**
     * Log tag; startCountdown logs under it.
     */
    private static final String TAG = PlayingDetailVodPage.class.getSimpleName();

	/**
	 * Shared by the heart timer and refreshHeartColor to pick random heart colours and the timer
	 * period.
	 */
	private Random random = new Random();
	/**
	 * A single Timer per page. Once cancelled, a java.util.Timer cannot be scheduled again.
	 */
	private Timer timer = new Timer();
	private View bgView;
	private View tipView;
	private EffectAnimLayout effectAnimLayout;
	
	private FrameLayout giftContainer;

	protected PlayerTitleVodBar titleBar;
	protected MessageBox messageBox;
	protected PlayerBottomVodBar bottomBar;
	protected HeartLayout heartLayout;
	private RelativeLayout contentLayout;
	public CustomRewardView customRewardView;

	protected GestureDetectorCompat gestureDetector;
	/**
	 * Stays true after the first schedule, even after cancel, so startHeartTimer schedules at most
	 * once per page instance.
	 */
	private boolean timerScheduled = false;
	private GiftShowManager giftShowManager;

	protected PlayerActivity playerActivity;

    protected MsgProvider msgProvider;
    protected SPUtils spUtils;
    VodCountdownTimer countdownTimer;
	
	/**
	 * Set only by setTitleBarShowOrHide. setKeyboardState reads it to decide whether the bars
	 * react to the keyboard.
	 */
	private boolean titleBarShown = false;
	
	/**
	 * Click handler given to the message box for the user names and mail icons in message rows.
	 */
	MessageItem.IOnClickCallback messageClickCallback = new MessageItem.IOnClickCallback() {
		
		@Override
		public void onMailClick(View v, String userNick, String userId) {
			IMMessage.getInstance(playerActivity).openIMActivity2(userNick, userId);
		}
		
		@Override
		public void onClick(View v, String userNick, String userId) {
			// Blank or null ids are ignored. The logged-in user's own id opens the self dialog;
			// any other id opens the other-user dialog.
			if(userId != null && userId.trim().length() != 0) {
				if (FilterUtil.isLogin() && AppGlobalInfor.sUserAccount.user_id != null && AppGlobalInfor.sUserAccount.user_id.equals(userId)) {
					new MeSimpleDetailDialog(playerActivity).show();
				} else {
					new UserSimpleDetailDialog(playerActivity, userId, true, false).show();
				}
			}
		}
	};

	public PlayingDetailVodPage(Context context) {
		super(context);
		initComponents();
	}

	public PlayingDetailVodPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initComponents();
	}

	public PlayingDetailVodPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initComponents();
	}

	/**
	 * Runs in every constructor, before onFinishInflate, which already needs msgProvider and
	 * spUtils.
	 */
	private void initComponents() {
		gestureDetector = new GestureDetectorCompat(getContext(), new TapGestureListener());
        msgProvider = new MsgProviderImpl();
        spUtils = new SPUtils("setting", getContext());
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// While a tip view is set, every touch goes only to the tip and none reach the page's
		// children. Any exception during dispatch is printed and the event is reported as
		// unhandled.
		try {
			if (tipView != null) {
				tipView.dispatchTouchEvent(event);
				return true;
			} else {
				return super.dispatchTouchEvent(event);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// A zero-duration fade leaves the background transparent straight away. showGiftEffect
		// later fades it in and out.
		bgView = findViewById(R.id.playing_detail_bg);
		animateAlpha(bgView, 0, View.INVISIBLE);
		titleBar = (PlayerTitleVodBar) findViewById(R.id.player_title_bar);
		giftContainer = (FrameLayout) findViewById(R.id.fl_gift_container);
		messageBox = (MessageBox) findViewById(R.id.message_box);
		// Touches on the message box pass through onTouch into the tap detector.
		messageBox.setOnTouchListener(this);
		messageBox.setOnClickCallback(messageClickCallback);
        // The message box becomes the consumer of every message added to msgProvider.
        msgProvider.setConsumer(messageBox);
		heartLayout = (HeartLayout) findViewById(R.id.heart_fly);
		bottomBar = (PlayerBottomVodBar) findViewById(R.id.player_bottom_bar);

        ((Boolean) spUtils.get("KEY_HIDE_PLAYER_TIP", false)).booleanValue();
		
		// Tapping the empty content area only hides the soft keyboard; see onClick.
		contentLayout = (RelativeLayout) findViewById(R.id.fy_content);
		contentLayout.setOnClickListener(this);

        customRewardView = (CustomRewardView) findViewById(R.id.customReward_view);
        // The bottom bar and this page both hold the reward view. The page listens for the reward
        // panel so it can hide the other controls while the panel is open.
        bottomBar.setCustomRewardView(customRewardView);
        customRewardView.setRewardPanelListener(this);
	}

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fy_content:
				hideSoftKeyboard(this);
				break;
			// Confirming the tip saves KEY_HIDE_PLAYER_TIP and removes the tip. Clearing tipView
			// ends the touch redirect in dispatchTouchEvent.
			case R.id.tip_i_known:
				if (tipView != null) {
                    spUtils.put("KEY_HIDE_PLAYER_TIP", true);
					removeView(tipView);
					tipView = null;
				}
				break;
			default:
				break;
		}
	}
	
	private void hideSoftKeyboard(View view){
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * A confirmed single tap (not part of a double tap) on the message box hides the keyboard.
	 */
	final class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			setMessageBoxVisible(false, messageBox);
			return true;
		}
	}

	@Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Returning false lets the message box keep handling the same event itself, for example
        // scrolling.
        return false;
    }

	@Override
	void setVideoData(VideoData videoData) {
		super.setVideoData(videoData);
        // A new video unblocks the message provider.
        msgProvider.setBlocked(false);

        customRewardView.setVideoIsLive(false);
        titleBar.setVideo(videoData);
        bottomBar.setVideo(videoData);

        // For a local video, hearts stop and their layer becomes invisible. Because timerScheduled
        // stays true, hearts do not restart on later play states.
        if (videoData.isLocal()) {
            if (timerScheduled) {
                timer.cancel();
                setViewVisible(heartLayout, false);
            }
        }
	}

    @Override
    public void onHide() {
        super.onHide();
        // Hidden pages stop the heart layout from finding hearts; onShow turns it back on.
        setFoundHeart(false);
    }

    @Override
	public void onShow() {
		super.onShow();
        setFoundHeart(true);
	}

	@Override
	public void showOrHideRewardPanelListener(boolean isShow) {
        // While the reward panel is open, the message box, hearts and bottom bar are gone and
        // heart finding is off. Closing the panel restores all four.
        if (isShow) {
            messageBox.setVisibility(GONE);
            heartLayout.setVisibility(GONE);
            bottomBar.setVisibility(GONE);
        } else {
            messageBox.setVisibility(VISIBLE);
            heartLayout.setVisibility(VISIBLE);
            bottomBar.setVisibility(VISIBLE);
        }
        setFoundHeart(isShow ? false : true);
	}

	private void setFoundHeart(boolean canFound) {
	    heartLayout.setCanFound(canFound);
    }

	@Override
	public boolean handleMessage(MessagePacket packet, BarrBody message) {
		// Returns true for every listed type, even those that only add a message or do nothing.
		// Unknown types return false so the caller can handle them.
		boolean handled = true;

		switch (message.getMessageType()) {

		case Constants.TYPE_I_VIDEO_SYS:
		{
            msgProvider.addMessage(message, false);
			break;
		}
			
		case Constants.TYPE_I_VIDEO_PRAISE:
		{
			msgProvider.addMessage(message, false);

			InVideoPraise msg = (InVideoPraise)message;
			// The praise packet carries a running total, so the title bar count is replaced rather
			// than incremented.
			titleBar.setPraiseCount(msg.total);
			break;
		}
			
		// Reward packets are consumed with no visible effect.
		case Constants.TYPE_I_GET_REWARD:
		{
			break;
		}

		case Constants.TYPE_I_NEW_RED_PACKET:
		{
			InNewRedPacket msgRedPacket = (InNewRedPacket) message;
			// A red packet with fetch_type 1 is shown as a gift banner built from the packet's
			// sender and title. Other fetch types go into the message list. The banner path uses
			// giftShowManager, which exists only after setPlayerActivity.
			if (msgRedPacket.fetch_type == 1) {
				InGiftReward gift = new InGiftReward(
						msgRedPacket.avatar,
						msgRedPacket.uid,
						msgRedPacket.nick,
						msgRedPacket.title,
						1,
						1,
						-100,
						0.0F,
						"");
				giftShowManager.addGift(gift);
			} else {
				msgProvider.addMessage(message, false);
			}
			break;
		}
			
		case Constants.TYPE_I_FREE_RP_COUNT:
		{
			// Free-red-packet counts reset the bottom bar's reward progress to 0 with the new
			// total and restart the countdown from total_seconds with no offset. The packet
			// appears in the message list only when its type is not 1.
			if (message instanceof InFreeRPCount) {
				InFreeRPCount msgFreeRPCount = (InFreeRPCount) message;
				if (msgFreeRPCount.type != 1) {
                    msgProvider.addMessage(message, false);
				}

				bottomBar.setRewardProgress(0, msgFreeRPCount.total);
				startCountdown(msgFreeRPCount.total_seconds, 0);
			}
			break;
		}

		case Constants.TYPE_I_RED_PACKET_OPENED:
		{
            msgProvider.addMessage(message, false);
			break;
		}
		
		case Constants.TYPE_I_GIFT_REWARD:
		{
            msgProvider.addMessage(message, false);
			// Every gift reward appears in the message list. The banner or effect needs
			// giftShowManager, so it is skipped before setPlayerActivity. gift_type 3 plays the
			// full-screen effect; all other types queue a banner.
			if (giftShowManager != null) {
				InGiftReward gift = (InGiftReward) message;
				if (gift.gift_type == 3) {
					showGiftEffect(gift);
				} else {
					giftShowManager.addGift(gift);
				}
			}
			break;
		}
	
		case Constants.TYPE_IO_VIDEO_COMMENT:
		{
            msgProvider.addMessage(message, false);
			break;
		}
		
		case Constants.TYPE_I_GLOBAL_SYS:
		{
            msgProvider.addMessage(message, false);
			break;
		}
		
		default:
		{
			handled = false;
			break;
		}
			
		} // switch

		return handled;
	}

	/**
	 * The dimmed background fades in over 200 ms. The effect layout is inflated and added only
	 * when none exists. A gift that arrives mid-animation reuses the current layout through
	 * setStartAnim.
	 */
	private void showGiftEffect(InGiftReward gift) {
		animateAlpha(bgView, 200, View.VISIBLE);
		if(effectAnimLayout == null) {
			effectAnimLayout = (EffectAnimLayout) LayoutInflater.from(getContext()).inflate(R.layout.player_effect_anim, null);
			this.addView(effectAnimLayout);
			effectAnimLayout.setEffectAnimListener(new EffectAnimLayout.EffectAnimListener() {
				@Override
				public void animEnd() {
					// At the end, the layout is removed, the background fades out and the
					// reference is cleared, so the next effect inflates a fresh layout.
					PlayingDetailVodPage.this.removeView(effectAnimLayout);
					animateAlpha(bgView, 200, View.INVISIBLE);
					effectAnimLayout = null;
				}
			});
		}
		effectAnimLayout.setStartAnim(gift);
	}

	/**
	 * Only the drawn alpha changes, and fillAfter keeps the final alpha. viewState picks the fade
	 * direction and never changes the view's visibility property.
	 */
	private  void animateAlpha(View v, int duration, int viewState) {
		AlphaAnimation aa;
		if (viewState == View.VISIBLE) {
			aa = new AlphaAnimation(0.0f, 1.0f);
		} else {
			aa = new AlphaAnimation(1.0f, 0.0f);
		}
		aa.setDuration(duration);
		aa.setFillAfter(true);
		v.startAnimation(aa);
	}

	/**
	 * Must run after onFinishInflate, since it uses giftContainer, titleBar and bottomBar. Each
	 * call builds a new gift manager. Listener wiring happens only when the host is a
	 * PlayerVodActivity.
	 */
	@Override
	void setPlayerActivity(PlayerActivity playerActivity) {
		this.playerActivity = playerActivity;

		giftShowManager = new GiftShowManager(this.playerActivity, giftContainer);

		if (playerActivity instanceof PlayerVodActivity) {
			titleBar.setOnAvatarClickListener((PlayerVodActivity) playerActivity);
			bottomBar.setSeekListener((PlayerVodActivity) playerActivity);
			bottomBar.setMessageInputListener((PlayerVodActivity) playerActivity);
			bottomBar.setClickListener((PlayerVodActivity) playerActivity);
			bottomBar.setRewardCallback((PlayerVodActivity) playerActivity);
			bottomBar.setMenuClickListener((PlayerVodActivity) playerActivity);
		}
	}
	
	@Override
	void setMessageMode(int messageMode) {
        msgProvider.resync(messageMode);
	}

    @Override
    void updatePlayProgress(boolean isPlaying, int currentProgress, int totalProgress) {
        // The message provider gets the playback position before the bottom bar redraws its
        // progress.
        msgProvider.setPosition(currentProgress);
        bottomBar.updateProgress(isPlaying, currentProgress, totalProgress);
    }

	@Override
	void setTimeProgress(int currentProgress, int totalProgress) {
		bottomBar.setBufferProgress(currentProgress, totalProgress);
	}

	@Override
	void setPlayState(int playState) {
        bottomBar.setPlayState(playState);

        switch (playState) {
            case AbsVideoView.STATE_ERROR: {
                setMessageBoxVisible(false, messageBox);
                break;
            }
            case AbsVideoView.STATE_PLAYING: {
                startHeartTimer();
                setMessageBoxVisible(false, messageBox);
                break;
            }
            case AbsVideoView.STATE_COMPLETE: {
                setMessageBoxVisible(false, messageBox);
                if (timerScheduled)
                    timer.cancel();
                if (tipView != null) {
                    removeView(tipView);
                    tipView = null;
                }
                break;
            }
            case AbsVideoView.STATE_SET_URI: {
                msgProvider.reset(true);
                break;
            }
            default:
                break;
        }
	}

	/**
	 * The first heart comes after 500 ms. The period is drawn once, between 500 and 999 ms.
	 * TimerTask runs on the timer's thread, so each heart is posted to the heart layout's thread.
	 */
	private void startHeartTimer() {
		if (!timerScheduled) {
			timerScheduled = true;
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
                    heartLayout.post(new Runnable() {

                        @Override
                        public void run() {
                            // Hue 0–359, saturation in [0.4, 0.7) and value in [0.8, 1.0). For
                            // example, nextInt gives 120 and the floats give 0.5 and 0.5, which
                            // yields hue 120, saturation 0.55, value 0.9.
                            heartLayout.addHeart(SwitchColor.hsvToColor(random
                                    .nextInt(360), random.nextFloat() * 0.3f + 0.4f,random.nextFloat()*0.2f+0.8f));

                        }
                    });

				}
			}, 500, random.nextInt(500) + 500);
		}
	}

	@Override
	void setKeyboardState(boolean isShowKeyboard) {
        // The reward view always learns the keyboard state. The title and bottom bars react only
        // while the title bar is meant to be shown: keyboard up hides the title bar.
        customRewardView.setKeyboardState(isShowKeyboard);
		if(titleBarShown) {
            bottomBar.setInputPageShown(isShowKeyboard);
            titleBar.setVisibility(isShowKeyboard ? View.GONE : View.VISIBLE);
		}
	}
	
	@Override
	public void setTitleBarShowOrHide(boolean isShow) {
		// Remembered for setKeyboardState.
		titleBarShown = isShow;
		titleBar.setVisibility(isShow ? VISIBLE : GONE);
	}

	@Override
	void showRoomMessage(RoomBody message, boolean openIMAllowed) {
        // The keyboard is hidden before a room message is added with the flag set to true.
        setMessageBoxVisible(false, messageBox);
        msgProvider.addMessage(message, true);
	}
	
	@Override
	void setControlsState(boolean isFullScreen, boolean isShowKeyboard) {
		bottomBar.setInputFocusable(isFullScreen, isShowKeyboard);
	}
	
	@Override
	void setBarrageList(BarrListResult barrages) {
        // IOVideoComment entries are copied one by one into a BarrBody list and handed over as one
        // batch.
        List<BarrBody> messages = new ArrayList<BarrBody>();
        for (IOVideoComment comment: barrages.data)
            messages.add(comment);
        msgProvider.addMessages(messages);
	}
	
	@Override
	void refreshHeartColor() {
		// Adds one heart with the same random colour ranges as the heart timer.
		heartLayout.addHeart(SwitchColor.hsvToColor(random.nextInt(360), random.nextFloat() * 0.3f + 0.4f,random.nextFloat()*0.2f+0.8f));
	}
	
	@Override
	void setTitleBarState(boolean userClicked) {
		titleBar.updateFocusState(userClicked);
	}
	
	@Override
	void setPraised(boolean isPraised) {
		bottomBar.setHasPraised(isPraised);
	}

	@Override
	void setViewerCount(String viewerNumber) {
		// Empty or null strings are skipped. Integer.parseInt throws NumberFormatException for
		// non-numeric text. The number is shown through titleBar.setPraiseCount.
		if (!TextUtils.isEmpty(viewerNumber))
			titleBar.setPraiseCount(Integer.parseInt(viewerNumber));
	}
	
	@Override
	boolean isTipShowing() {
		// True only when a tip exists and it and its ancestors are visible.
		return tipView != null && tipView.isShown();
	}
	
	private void setViewVisible(View v, boolean isVisible) {
		if (isVisible)
			v.setVisibility(View.VISIBLE);
		else
			v.setVisibility(View.INVISIBLE);
	}

	/**
	 * The visible flag and the view are passed to Util.setKeyboardVisible. Every caller here
	 * passes false.
	 */
	private void setMessageBoxVisible(boolean visible, View messageBox){
		Util.setKeyboardVisible(getContext(), visible, messageBox);
	}
	
	@Override
	protected void getFreeRedPacketCount() {
		// The request runs asynchronously with request code 2. Only a successful MyFreeRPResult
		// with data resets reward progress to 0 with the returned count. Failed or other responses
		// change nothing.
		RedPacketApi.getMyFreeRedPackets(new OnRequestListener() {
			
			@Override
			public void onResponse(String url, int statusCode, Object response, int requestCode,
					RequestParams requestParams, Map<String, String> responseHeader) {
				if (response != null && response instanceof MyFreeRPResult) {
					MyFreeRPResult result = (MyFreeRPResult) response;
					if (result.ok && result.data != null) {
						bottomBar.setRewardProgress(0, result.data.count);
					}
				}
			}
		}, playerActivity, 2);
	}

    @Override
    public void startCountdown(int time, long offsetSecond) {
        // Logged at error level for every call.
        Log.e(TAG, "startTimeCount time: " + time);

        // Seconds become milliseconds. Any running countdown is cancelled first so only one timer
        // drives the reward progress.
        if (countdownTimer == null) {
            countdownTimer = new VodCountdownTimer(time * 1000, 1000, offsetSecond * 1000);
            countdownTimer.start();
        } else {
            countdownTimer.cancel();
            countdownTimer = null;
            countdownTimer = new VodCountdownTimer(time * 1000, 1000, offsetSecond * 1000);
            countdownTimer.start();
        }
    }

    @Override
    public void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Splits the duration into five equal slices and reports progress in fifths as each slice
     * passes.
     */
    class VodCountdownTimer extends CountDownTimer {
        private long durationMs;
        private long offsetMs;

        public VodCountdownTimer(long millisInFuture, long countDownInterval, long offsetMs) {
            super(millisInFuture, countDownInterval);
            durationMs = millisInFuture;
            this.offsetMs = offsetMs;
        }

        @Override
        public void onFinish() {
            // At the end, progress goes back to 0.
            bottomBar.setRewardProgress(0, -1);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Example: time 100 s, offset 0. durationMs is 100000 and a slice is 20000. A tick at
            // 99000 ms gives 4 slices left and progress 0. A tick at 79000 gives 1/5. A tick at
            // 19000 gives 4/5. An offset subtracts time first, so progress starts further on.
            long timeCount = millisUntilFinished - offsetMs;
            long firstTime = durationMs / 5;
            int timeLength = (int) (timeCount / firstTime);
            int progressId = 5 - timeLength - 1;
            bottomBar.setRewardProgress(progressId / 5.0F, -1);
        }
    }

	@Override
    protected void onDetachedFromWindow() {
        // Stops the heart timer and any running gift effect when the page leaves the window, so
        // neither touches detached views.
        if (timerScheduled) {
            timer.cancel();
        }

        if(effectAnimLayout != null) {
            effectAnimLayout.cancel();
        }
        super.onDetachedFromWindow();
    }
    
    @Override
	public void hideMessageInput() {
		Util.setKeyboardVisible(getContext(), false, messageBox);
	}

    @Override
    public void setCanChangeScreenOrientation(boolean enable) {
        bottomBar.setCanChangeScreenOrientation(enable);
    }

    /**
     * Landscape: gift area bottom margin 220 dp, message box margins 8 dp left and 64 dp right.
     * Portrait: 34 dp, 310 dp and 21 dp. The bottom bar is relaid afterwards.
     */
    @Override
    public void changeOrientationLayout(boolean horizontal) {
        customRewardView.changeScreenOrientation(horizontal);

        RelativeLayout.LayoutParams giftParams = (RelativeLayout.LayoutParams) giftContainer.getLayoutParams();
        giftParams.bottomMargin = DeviceUtils.dp2px(getContext(), horizontal ? 220 : 34);
        giftContainer.setLayoutParams(giftParams);

        RelativeLayout.LayoutParams messageParams = (RelativeLayout.LayoutParams) messageBox.getLayoutParams();
        messageParams.leftMargin = DeviceUtils.dp2px(getContext(), horizontal ? 8 : 310);
        messageParams.rightMargin = DeviceUtils.dp2px(getContext(), horizontal ? 64 : 21);
        messageBox.setLayoutParams(messageParams);

        bottomBar.applyOrientation(horizontal);
        // Keeps the newest message visible after the margins change.
        messageBox.scrollToBottomDelayed();
    }
}
