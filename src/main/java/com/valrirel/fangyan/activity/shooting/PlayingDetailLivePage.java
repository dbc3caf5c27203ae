/*
 * Runs the overlay of a live video page: it finds the title bar, bottom bar, message box, hearts,
 * floating danmu, gift area and reward panel after inflation, then feeds them from playback
 * states, server message packets, IM messages and HTTP replies. handleMessage routes each packet
 * type to the message list, the bars, the gift manager or a full-screen effect. A free red packet
 * count starts a five-step countdown that drives the bottom bar's progress. Once playback reaches
 * the playing state, a repeating timer adds a colored floating heart about every half second until
 * completion or detach. setPlayerActivity has to be called before gift packets arrive, since it
 * creates the gift manager and sets up the danmu view.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.dialog.MeSimpleDetailDialog;
import com.valrirel.fangyan.act.dialog.UserSimpleDetailDialog;
import com.valrirel.fangyan.act.model.PraiseDataInfoResult;
import com.valrirel.fangyan.act.model.UserInfo;
import com.valrirel.fangyan.act.model.VideoAct;
import com.valrirel.fangyan.act.model.VideoIsAct;
import com.valrirel.fangyan.act.model.VideoIsActResult;
import com.valrirel.fangyan.act.model.VideoTaskInfo;
import com.valrirel.fangyan.act.model.redPacket.MyFreeRPResult;
import com.valrirel.fangyan.act.model.redPacket.UserInfoResult;
import com.valrirel.fangyan.act.view.AbsVideoView;
import com.valrirel.fangyan.act.view.CustomRewardView;
import com.valrirel.fangyan.act.view.EffectAnimLayout;
import com.valrirel.fangyan.act.view.FloatDanmuView;
import com.valrirel.fangyan.act.view.GiftShowManager;
import com.valrirel.fangyan.act.view.RewardPanelDialog;
import com.valrirel.fangyan.act.view.TaskAnimLayout;
import com.valrirel.fangyan.activity.discover.CommonWebViewActivity;
import com.valrirel.fangyan.core.message.IMMessage;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.core.util.SPUtils;
import com.valrirel.fangyan.heartview.HeartLayout;
import com.valrirel.fangyan.heartview.SwitchColor;
import com.valrirel.fangyan.http.OtherApi;
import com.valrirel.fangyan.http.RedPacketApi;
import com.valrirel.fangyan.http.UserInfoApi;
import com.valrirel.fangyan.http.VideoApi;
import com.valrirel.fangyan.http.data.VideoData;
import com.valrirel.fangyan.service.msg.Constants;
import com.valrirel.fangyan.service.msg.MessagePacket;
import com.valrirel.fangyan.service.msg.body.BarrBody;
import com.valrirel.fangyan.service.msg.body.IOVideoFloatComment;
import com.valrirel.fangyan.service.msg.body.InFreeRPCount;
import com.valrirel.fangyan.service.msg.body.InGiftReward;
import com.valrirel.fangyan.service.msg.body.InGroupJoin;
import com.valrirel.fangyan.service.msg.body.InGroupLeave;
import com.valrirel.fangyan.service.msg.body.InImMessage;
import com.valrirel.fangyan.service.msg.body.InNewRedPacket;
import com.valrirel.fangyan.service.msg.body.InOpenRpMsg;
import com.valrirel.fangyan.service.msg.body.InVideoPraise;
import com.valrirel.fangyan.service.msg.body.RoomBody;
import com.valrirel.fangyan.setting.AppNetConfig;

import io.rong.imlib.model.Message;

import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class PlayingDetailLivePage extends PlayingDetailPage implements
		View.OnClickListener, View.OnTouchListener, RewardPanelDialog.RewardPanelListener {
	private static final String logTag = PlayingDetailLivePage.class
			.getSimpleName();
	/**
	 * Set by setPlayerActivity; the dialogs, web pages and requests started from this page use it
	 * as their context.
	 */
	protected PlayerActivity playerActivity;
	protected GestureDetectorCompat gestureDetector;
	protected MsgProvider msgProvider;
	protected SPUtils spUtils;
	protected PlayerTitleLiveBar titleBar;
	protected PlayerBottomLiveBar bottomBar;
	protected MessageBox messageBox;
	protected HeartLayout heartLayout;
	public CustomRewardView rewardView;

	private GiftShowManager giftShowManager;

	/**
	 * At most one countdown runs at a time: startCountdown cancels the previous one before
	 * creating a new one, and cancelCountdown cancels it and clears the field.
	 */
	CountDownHelper countDownHelper;
	/** 背景视图 */
	private View backgroundView;
	/**
	 * While non-null, dispatchTouchEvent sends every touch to this view only; the tip button and
	 * playback completion remove it and set it back to null.
	 */
	private View tipView;
	private RelativeLayout contentLayout;
	private ImageView activityIconView;
	private VideoTaskInfo taskInfo;
	private TaskAnimLayout taskAnimLayout;
	private EffectAnimLayout effectAnimLayout;
	// 随机色
	private Random random = new Random();
	// 点赞定时器
	private Timer timer;
	/**
	 * Guards against starting a second heart timer; only startPraiseAnim sets it, and cancelling
	 * the timer leaves it true.
	 */
	private boolean timerStarted = false;
	private VideoAct activityInfo;
	/** 动画标题栏是否现实 */
	private boolean titleBarShown = true;
	/**
	 * Task animation needs both flags, so whichever of onDataLoaded and setTaskInfo is called
	 * second triggers it.
	 */
	private boolean dataLoaded = false;
	private boolean taskInfoLoaded = false;
	// 控屏、全屏、以及飘屏控制
	private boolean danmuEnabled = true;
	private FloatDanmuView danmuView;
	private FrameLayout giftContainer;

	public PlayingDetailLivePage(Context context) {
		super(context);
		init();
	}

	public PlayingDetailLivePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PlayingDetailLivePage(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Shared by all three constructors; the tap detector only closes the keyboard, and the
	 * preferences are read under the "setting" name.
	 */
	private void init() {
		gestureDetector = new GestureDetectorCompat(getContext(),
				new TapListener());
		msgProvider = new MsgProviderImpl();
		spUtils = new SPUtils("setting", getContext());
	}

	/**
	 * While a tip view exists, touches go only to it and the rest of the page gets none; any
	 * exception from dispatching is printed and reported as not handled.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean dispatchSuccess = true;
		try {
			if (tipView != null) {
				tipView.dispatchTouchEvent(ev);
			} else
				dispatchSuccess = super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
			dispatchSuccess = false;
		}
		return dispatchSuccess;
	}

	/**
	 * Handles taps on names in the message box: tapping the logged-in user's own id opens the
	 * own-profile dialog, any other id opens the other-user dialog.
	 */
	MessageItem.IOnClickCallback clickCallback = new MessageItem.IOnClickCallback() {
		@Override
		public void onClick(View message, String nickName, String userId) {
			// A null, empty or whitespace-only id has no profile to show, so the tap is ignored.
			if (TextUtils.isEmpty(userId) || userId.trim().length() == 0) {
				return;
			}

			if (FilterUtil.isLogin()
					&& AppGlobalInfor.sUserAccount.user_id != null
					&& AppGlobalInfor.sUserAccount.user_id.equals(userId)) {
				// 如果点击我自己
				MeSimpleDetailDialog meSimpleDetailDialog = new MeSimpleDetailDialog(
						playerActivity);
				meSimpleDetailDialog.show();
			} else {
				UserSimpleDetailDialog userSimpleDetailDialog = new
						UserSimpleDetailDialog(playerActivity,userId,true,false);
				userSimpleDetailDialog.show();

			}
		}

		// Opens a private chat with the tapped user by nick and id.
		@Override
		public void onMailClick(View message, String nickName, String userId) {
				IMMessage.getInstance(playerActivity).openIMActivity2(
						nickName, userId);
		}
	};

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		backgroundView = findViewById(R.id.playing_detail_bg);
		// A zero duration with fill-after hides the background at once; it fades back in only for
		// gift effects.
		animateAlpha(backgroundView, 0, View.INVISIBLE);
		titleBar = (PlayerTitleLiveBar) findViewById(R.id.player_title_bar);
		giftContainer = (FrameLayout) findViewById(R.id.fl_gift_container);
		danmuView = (FloatDanmuView) findViewById(R.id.live_float_danmu);
		messageBox = (MessageBox) findViewById(R.id.message_box);
		messageBox.setOnTouchListener(this);
		messageBox.setOnClickCallback(clickCallback);
		// Messages added through msgProvider are shown by the message box from here on.
		msgProvider.setConsumer(messageBox);
		heartLayout = (HeartLayout) findViewById(R.id.heart_fly);

		bottomBar = (PlayerBottomLiveBar) findViewById(R.id.player_bottom_bar);

		boolean hideTip = (Boolean) spUtils
				.get("KEY_HIDE_PLAYER_TIP", false);

		contentLayout = (RelativeLayout) findViewById(R.id.fy_content);
		contentLayout.setOnClickListener(this);
		activityIconView = (ImageView) findViewById(R.id.iv_activityIcon);
		activityIconView = (ImageView) findViewById(R.id.iv_activityIcon);
		activityIconView.setOnClickListener(this);

		rewardView = (CustomRewardView) findViewById(R.id.customReward_view);
		// The bottom bar and this page both hold the reward view, and this page receives its panel
		// open and close events.
		bottomBar.setCustomRewardView(rewardView);
		rewardView.setRewardPanelListener(this);
	}

	/**
	 * Tapping the content area hides the keyboard; the tip button stores the preference and
	 * removes the tip; the activity icon opens a web page.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fy_content:
			hideKeyboard(this);
			break;
		// The preference is saved only when a tip view is present, so a second tap does nothing.
		case R.id.tip_i_known:
			if (tipView != null) {
				spUtils.put("KEY_HIDE_PLAYER_TIP", true);
				removeView(tipView);
				tipView = null;
			}
			break;
		case R.id.iv_activityIcon:
			// Only an activity whose action_type is "url" with a non-empty action_uri opens
			// anything; other activities ignore the tap.
			if (activityInfo != null) {
				if ("url".equals(activityInfo.action_type)
						&& !TextUtils.isEmpty(activityInfo.action_uri)) {
					CommonWebViewActivity.launch(playerActivity,
							activityInfo.title, activityInfo.action_uri);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Uses the given view's window token, so the view must be attached for the keyboard to close.
	 */
	private void hideKeyboard(View currentFocus) {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
	}

	/**
	 * Turns a countdown into five equal steps of bottom-bar progress, each step a fifth of the
	 * total duration.
	 */
	class CountDownHelper extends CountDownTimer {
		private long duration;
		/** 偏移毫秒数 */
		private long offset;

		/**
		 * 
		 * @param millisInFuture
		 *            毫秒数
		 * @param countDownInterval
		 *            间隔时间
		 * @param offset
		 *            偏移毫秒数
		 */
		public CountDownHelper(long millisInFuture, long countDownInterval,
				long offset) {
			super(millisInFuture, countDownInterval);
			this.duration = millisInFuture;
			this.offset = offset;
		}

		/**
		 * Resets the progress to zero with the -1 count argument, the same argument onTick passes.
		 */
		@Override
		public void onFinish() {// 结束
			bottomBar.updateProgress(0.0f, -1);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Example: a 50 s countdown with no offset gives steps of 10000 ms; at 45000 ms left,
			// 45000/10000 = 4 and index = 5-4-1 = 0 (progress 0.0); at 35000 ms, index 1 (0.2); at
			// 5000 ms, index 4 (0.8).
			long singleLen = duration / 5;
			int index = 5 - ((int) ((millisUntilFinished - offset) / singleLen))
					- 1;
			bottomBar.updateProgress((float) index / 5, -1);

		}
	}

	/**
	 * Returning false lets the message box still handle the touch itself; the detector only
	 * watches for a confirmed single tap.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return false;
	}

	/**
	 * The super call comes first; the bars then take the same data, and loadActivityIcon reads the
	 * inherited videoData field.
	 */
	@Override
	void setVideoData(VideoData data) {
		super.setVideoData(data);
		msgProvider.setBlocked(true);
		rewardView.setVideoIsLive(true);
		titleBar.setVideo(data);
		bottomBar.setVideo(data);
		this.loadActivityIcon();
	}

	@Override
	public void onHide() {
		super.onHide();
		setFoundHeart(false);
	}

	@Override
	public void onShow() {
		super.onShow();
		setFoundHeart(true);
	}

	/**
	 * Hides the message box, hearts, bottom bar and, in portrait, danmu while the reward panel is
	 * open, and blocks heart finding until it closes.
	 */
	@Override
	public void showOrHideRewardPanelListener(boolean isShow) {
		if (isShow) {
			messageBox.setVisibility(View.GONE);
			heartLayout.setVisibility(View.GONE);
			bottomBar.setVisibility(GONE);
			if (danmuEnabled) {
				danmuView.setVisibility(View.GONE);
			}
		} else {
			messageBox.setVisibility(View.VISIBLE);
			heartLayout.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(VISIBLE);
			if (danmuEnabled) {
				danmuView.setVisibility(View.VISIBLE);
			}
		}
		setFoundHeart(!isShow);
	}

	private void setFoundHeart(boolean canFound) {
		heartLayout.setCanFound(canFound);
	}

	/**
	 * Marks the page data as loaded and retries the task animation, which may be waiting only on
	 * this flag.
	 */
	@Override
	void onDataLoaded() {
		super.onDataLoaded();
		dataLoaded = true;
		showTaskAnim(taskInfo);
	}

	/**
	 * The info may be null; the flag still turns true so that showTaskAnim only fails on the null
	 * check.
	 */
	@Override
	void setTaskInfo(VideoTaskInfo info) {
		this.taskInfo = info;
		taskInfoLoaded = true;
		showTaskAnim(taskInfo);
	}

	/**
	 * Plays only for a logged-in user with task info whose eta is above zero, after both loads
	 * have finished; a layout still on screen is reused instead of being inflated again.
	 */
	private void showTaskAnim(VideoTaskInfo info) {
		if (FilterUtil.isLogin() && taskInfo != null && info.eta > 0
				&& dataLoaded && taskInfoLoaded) {
			if (taskAnimLayout == null) {
				taskAnimLayout = (TaskAnimLayout) LayoutInflater.from(
						getContext()).inflate(R.layout.player_task_anim, null);
				// The layout removes itself when its animation ends and clears the field, so a
				// later call inflates a fresh one.
				addView(taskAnimLayout);
				taskAnimLayout
						.setTaskAnimListener(new TaskAnimLayout.TaskAnimListener() {

							@Override
							public void animEnd() {
								removeView(taskAnimLayout);
								taskAnimLayout = null;
							}
						});

			}

			taskAnimLayout.startAnim(info);
		}
	}

	/**
	 * Returns true for each type listed here, even if nothing is shown, and false for any other
	 * type so the caller can handle it.
	 */
	@Override
	public boolean handleMessage(MessagePacket packet, BarrBody body) {
		boolean isHandled = true;
		switch (body.getMessageType()) {

		case Constants.TYPE_I_VIDEO_SYS:
			msgProvider.addMessage(body, false);
			break;
		case Constants.TYPE_I_GROUP_JOIN:
			msgProvider.addMessage(body, false);
			titleBar.onGroupJoin((InGroupJoin) body);
			bottomBar.updateWatcherCount((InGroupJoin) body);
			break;
		// Leave events only update the title bar; unlike joins, they add no line to the message
		// list.
		case Constants.TYPE_I_GROUP_LEAVE:
			titleBar.onGroupLeave((InGroupLeave) body);
			break;
		case Constants.TYPE_I_VIDEO_PRAISE:// 点赞的数量变化
			msgProvider.addMessage(body, false);
			titleBar.setPraiseCount(((InVideoPraise) body).total);
			break;
		// These two types count as handled but change nothing on this page.
		case Constants.TYPE_I_GET_REWARD:
		case Constants.TYPE_I_SEND_RP_ANCHOR:
			break;
		// A red packet whose fetch_type is 1 is shown as a one-item entry in the gift area; any
		// other red packet goes to the message list.
		case Constants.TYPE_I_NEW_RED_PACKET:
			InNewRedPacket red = (InNewRedPacket) body;
			if (red.fetch_type == 1) {
				InGiftReward gift = new InGiftReward(red.avatar, red.uid,
						red.nick, red.title, 1, 1,
						-100, 0.0f, "");
				giftShowManager.addGift(gift);
			} else {
				msgProvider.addMessage(body, false);
			}
			break;
		// Restarts the progress from zero with the new total, then starts a countdown of
		// total_seconds with no offset; packets of type 1 are not added to the message list.
		case Constants.TYPE_I_FREE_RP_COUNT:// 红包计时
			if (body instanceof InFreeRPCount) {
				InFreeRPCount count = (InFreeRPCount) body;
				if (count.type != 1) {
					msgProvider.addMessage(body, false);
				}
				bottomBar.updateProgress(0.0f, count.total);
				startCountdown(count.total_seconds, 0);
			}
			break;
		case Constants.TYPE_I_RED_PACKET_OPENED:
			msgProvider.addMessage(body, false);
			break;

		// Each gift is listed as a message; gifts of gift_type 3 play the full-screen effect, all
		// others go to the gift area, and neither happens before setPlayerActivity has created the
		// manager.
		case Constants.TYPE_I_GIFT_REWARD:
			msgProvider.addMessage(body, false);
			if (giftShowManager != null) {
				InGiftReward gift = (InGiftReward) body;
				if (gift.gift_type == 3) {
					showEffectAnim(gift);
				} else {
					giftShowManager.addGift(gift);
				}
			}
			// The author income in the title bar is updated whether or not the gift was displayed.
			titleBar.setIncome(((InGiftReward) body).auther_income_income);
			break;
		case Constants.TYPE_IO_VIDEO_COMMENT:
			msgProvider.addMessage(body, false);
			break;
		case Constants.TYPE_I_GLOBAL_SYS:
			msgProvider.addMessage(body, false);
			break;
		
		case Constants.TYPE_I_OPEN_RP_MSG:// 报酬
			titleBar.setIncome(Float
					.valueOf(((InOpenRpMsg) body).auther_income_income).floatValue());
			break;
		// Float comments appear both in the message list and as floating danmu.
		case Constants.TYPE_IO_VIDEO_FLOAT_COMMENT:
			msgProvider.addMessage(body, false);
			danmuView.addDanmu((IOVideoFloatComment) body);
			break;
		default:
			isHandled = false;
			break;
		}
		return isHandled;
	}

	/**
	 * Skipped while a task animation is on screen; otherwise it fades the background in over 200
	 * ms and reuses one effect layout, which removes itself and fades the background out when it
	 * ends.
	 */
	private void showEffectAnim(InGiftReward gift) {
		if (taskAnimLayout == null) {
			animateAlpha(backgroundView, 200, View.VISIBLE);
			if (effectAnimLayout == null) {
				effectAnimLayout = (EffectAnimLayout) LayoutInflater.from(
						getContext()).inflate(R.layout.player_effect_anim, null);
				addView(effectAnimLayout);
				effectAnimLayout
						.setEffectAnimListener(new EffectAnimLayout.EffectAnimListener() {

							@Override
							public void animEnd() {
								removeView(effectAnimLayout);
								animateAlpha(backgroundView, 200,
										View.INVISIBLE);
								effectAnimLayout = null;
							}
						});

			}
			effectAnimLayout.setStartAnim(gift);
		}
	}

	/** 背景慢慢现实和隐藏 */
	private void animateAlpha(View layout, int duration, int state) {
		AlphaAnimation alphaAnimation = null;
		if (state == View.VISIBLE) {
			alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		} else {
			alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		}

		alphaAnimation.setDuration(duration);
		// Fill-after keeps the final alpha once the animation ends; the view's visibility itself
		// never changes, so a faded-out view stays at alpha 0 but visible.
		alphaAnimation.setFillAfter(true);
		layout.startAnimation(alphaAnimation);
	}

	/**
	 * Sets up the danmu view and the gift manager with the activity; the listeners of the bars are
	 * set only when the activity is a PlayerLiveActivity.
	 */
	@Override
	void setPlayerActivity(PlayerActivity player) {
		this.playerActivity = player;
		danmuView.initDanmuView(playerActivity, true, true);
		giftShowManager = new GiftShowManager(playerActivity, giftContainer);
		if (player instanceof PlayerLiveActivity) {
			titleBar.setOnAvatarClickListener((PlayerLiveActivity) player);
			bottomBar.setMessageInputListener((PlayerLiveActivity) player);
			bottomBar.setClickListener((PlayerLiveActivity) player);
			bottomBar.setRewardCallback((PlayerLiveActivity) player);
			bottomBar.setMenuClickListener((PlayerLiveActivity) player);
		}
	}

	/**
	 * The bottom bar gets every state; error, complete and playing also close the keyboard, and
	 * the switch has no default branch.
	 */
	@Override
	void setPlayState(int playState) {
		bottomBar.setPlayState(playState);

		// 播放回调
		switch (playState) {
		case AbsVideoView.STATE_ERROR:
			setSoftInputVisible(false, messageBox);
			break;
		case AbsVideoView.STATE_COMPLETE:
			setSoftInputVisible(false, messageBox);

			// The timer field is only set once timerStarted is true, so the flag guards the
			// cancel.
			if (timerStarted) {
				timer.cancel();
			}
			if (tipView != null) {
				removeView(tipView);
				tipView = null;
			}

			break;

		case AbsVideoView.STATE_PLAYING:// 点赞
			loadPraiseInfo();
			setSoftInputVisible(false, messageBox);
			break;
		// Resets the message provider when a new URI is set, before playback of the new stream.
		case AbsVideoView.STATE_SET_URI:
			msgProvider.reset(true);
			break;
		}
	}

	/**
	 * 获取点赞效果图片
	 */
	private void loadPraiseInfo() {
		// The heart timer starts on most replies: with the image URL on success, without an image
		// on an error code or empty URL, and on a network error string.
		VideoApi.getPraiseDataInfo(new OnRequestListener() {
			@Override
			public void onResponse(String data, int arg1, Object obj,
					int requestType, RequestParams arg4,
					Map<String, String> arg5) {
				if (obj instanceof PraiseDataInfoResult) {
					PraiseDataInfoResult result = (PraiseDataInfoResult) obj;
					if (result != null && result.code == 0 && result.ok) {
						if (!TextUtils.isEmpty(result.data.prasie_url))
							startPraiseAnim(true, result.data.prasie_url);
						else {
							startPraiseAnim(false, "");
						}
					} else if (result != null && result.code == 2008) {
						startPraiseAnim(false, "");
					} else {
						startPraiseAnim(false, "");
					}
				}
				// A reply with no parsed object starts hearts only when its text equals the
				// network error constant.
				if (!TextUtils.isEmpty(data)) {
					if (obj == null && data.equalsIgnoreCase(AppNetConfig.NETWORK_ERROR)) {
						startPraiseAnim(false, "");
					}
				}
			}

		}, playerActivity);

	}

	/**
	 * 开启点赞动画
	 */
	private void startPraiseAnim(boolean loadPraiseUrl, String url) {
		// An unusable image is only logged; the heart timer still starts below.
		if (loadPraiseUrl) {
			if (!heartLayout.loadHeartImage(url)) {
				Log.i(logTag, "点赞数据无法使用!!!!!!");
			} 
		} 

		// 随机升用方式BEGIN
		if (!timerStarted) {
			// Later calls only reload the image, since the timer is started once.
			timerStarted = true;
			timer = new Timer();
			// First heart after 500 ms, then at a fixed period chosen once between 500 and 999 ms.
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on a timer thread, so the heart is posted to run on the UI
					// thread of heartLayout.
					heartLayout.post(new Runnable() {
						@Override
						public void run() {
							// Hue is 0 to 359, saturation 0.4 to 0.7 and value 0.8 to 1.0, giving
							// bright mid-saturated colors.
							heartLayout.addHeart(SwitchColor.hsvToColor(random
									.nextInt(360), random.nextFloat() * 0.3f
									+ 0.4f, random.nextFloat() * 0.2f + 0.8f));
						}
					});
				}
			}, 500, 500 + random.nextInt(500));
		}
		// 随机升用方式 END
	}

	/**
	 * The reward view always gets the keyboard state; the bottom input and the title bar only
	 * change while the title bar is allowed to be shown.
	 */
	@Override
	void setKeyboardState(boolean visible) {
		rewardView.setKeyboardState(visible);
		if (titleBarShown) {
			bottomBar.showInput(visible);
			titleBar.setVisibility(visible ? View.GONE : View.VISIBLE);
		}
	}

	/** 是否隐藏动画标题栏 */
	@Override
	public void setTitleBarShowOrHide(boolean shown) {
		titleBarShown = shown;
		titleBar.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	/**
	 * When bool is true the body is cast to a float comment and shown as danmu; either way it is
	 * added to the message list with the true flag.
	 */
	@Override
	void showRoomMessage(RoomBody roomMsgBody, boolean bool) {
		setSoftInputVisible(false, messageBox);
		if (bool) {
			danmuView.addDanmu((IOVideoFloatComment) roomMsgBody);
		}
		msgProvider.addMessage(roomMsgBody, true);
	}

	@Override
	void setControlsState(boolean enableInput, boolean priseEnabled) {
		bottomBar.resetInput(enableInput, priseEnabled);
	}

	@Override
	public void resetPlayer() {
		setSoftInputVisible(false, messageBox);
	}

	/**
	 * Adds one heart with a random color using the same ranges as the timer.
	 */
	@Override
	void refreshHeartColor() {
		heartLayout.addHeart(SwitchColor.hsvToColor(random
				.nextInt(360), random.nextFloat() * 0.3f
				+ 0.4f, random.nextFloat() * 0.2f + 0.8f));
	}

	@Override
	void setTitleBarState(boolean enabled) {
		titleBar.setBarState(enabled);
	}

	@Override
	void setPraised(boolean praised) {
		bottomBar.setHasPraised(praised);
	}

	/**
	 * An empty string leaves the count unchanged; non-numeric text makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	@Override
	void setViewerCount(String viewCount) {
		if (!TextUtils.isEmpty(viewCount)) {
			titleBar.setPraiseCount(Integer.parseInt(viewCount));
		}
	}

	/**
	 * A tip that exists but is not on screen counts as not showing.
	 */
	@Override
	boolean isTipShowing() {
		return tipView != null && tipView.isShown();
	}

	private void setViewVisible(View view, boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	private void setSoftInputVisible(boolean visible, View view) {
		Util.setKeyboardVisible(getContext(), visible, view);
	}

	/**
	 * Only a parsed, ok result updates the bottom bar's count, with progress reset to zero; any
	 * other reply is ignored.
	 */
	@Override
	protected void getFreeRedPacketCount() {
		RedPacketApi.getMyFreeRedPackets(new OnRequestListener() {
			@Override
			public void onResponse(String data, int arg1, Object obj,
					int requestType, RequestParams arg4,
					Map<String, String> arg5) {
				if (obj != null && obj instanceof MyFreeRPResult) {
					MyFreeRPResult result = (MyFreeRPResult) obj;
					if (result != null && result.ok) {
						bottomBar.updateProgress(0.0f, result.data.count);
					}
				}
			}
		}, playerActivity,2);
	}

	/**
	 * Seconds are turned into milliseconds and the tick is one second; any running countdown is
	 * cancelled first so two never update the progress.
	 */
	@Override
	public void startCountdown(int sumTime, long offsetSeconds) {
		Log.e(logTag, "startTimeCount time: " + sumTime);
		// 剩余 offsetSeconds 秒
		if (countDownHelper == null) {
			countDownHelper = new CountDownHelper(sumTime * 1000, 1000,
					offsetSeconds * 1000);
			countDownHelper.start();
		} else {
			countDownHelper.cancel();
			countDownHelper = null;
			countDownHelper = new CountDownHelper(sumTime * 1000, 1000,
					offsetSeconds * 1000);
			countDownHelper.start();
		}

	}

	@Override
	public void cancelCountdown() {
		if (countDownHelper != null) {
			countDownHelper.cancel();
			countDownHelper = null;
		}
	}

	/**
	 * Starts listening for IM messages; onPlayCompleted removes the same listener instance.
	 */
	@Override
	public void pausePlayback() {
		IMMessage.getInstance(this.getContext()).addMessageListener(
				imReceiveListener);
	}

	@Override
	public void onPlayCompleted() {
		IMMessage.getInstance(this.getContext()).removeMessageListener(
				imReceiveListener);
	}

	/**
	 * Turns each incoming IM message into a line in the message list naming its sender.
	 */
	IMMessage.OnIMReceiveMessageListener imReceiveListener = new IMMessage.OnIMReceiveMessageListener() {

		@Override
		public boolean onReceived(Message message, int conversationType) {
			// Messages from these two sender ids are skipped; for any other sender the nick is
			// fetched first.
			if (!"10000".equals(message.getSenderUserId())
					&& !"100".equals(message.getSenderUserId())) {
				loadUserAndNotify(message.getSenderUserId());
			}
			return false;
		}

		@Override
		public boolean onUnreadCount(int conversationType) {
			return false;
		}

		@Override
		public boolean onSend(Message arg0) {
			return false;
		}
	};

	/**
	 * The line is added only after a parsed, ok reply with user data; a failed lookup adds
	 * nothing.
	 */
	private void loadUserAndNotify(final String receiveId) {
		UserInfoApi.getUserInfo(new OnRequestListener() {
			@Override
			public void onResponse(String data, int arg1, Object obj,
					int requestType, RequestParams arg4,
					Map<String, String> arg5) {
				if (obj != null && obj instanceof UserInfoResult) {
					UserInfoResult result = (UserInfoResult) obj;
					if (result.ok && result != null) {
						UserInfo info = result.data;
						if (info != null) {
							sendInMessage(receiveId, info.nick, "");
						}
					}
				}
			}
		}, getContext(), receiveId);
	}

	/**
	 * Builds the message with the given id, content and nick, and adds it to the message list
	 * without the true flag.
	 */
	private void sendInMessage(String user_id, String nick, String content) {
		InImMessage inMessageBody = InImMessage.creatInImMessage(user_id,
				content, nick);
		msgProvider.addMessage(inMessageBody, false);
	}

	/**
	 * Stops the heart timer and any effect animation so they no longer post to a view that has
	 * left the window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		if (timerStarted) {
			timer.cancel();
		}
		if (effectAnimLayout != null) {
			effectAnimLayout.cancel();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * A confirmed single tap, which excludes the first tap of a double tap, closes the keyboard.
	 */
	final class TapListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			setSoftInputVisible(false, messageBox);
			return true;
		}
	}

	/**
	 * Only videos whose vtype is 0 ask the server for an activity; the icon is shown only when a
	 * reply names one.
	 */
	private void loadActivityIcon() {
		if (videoData == null || videoData.vtype != 0) {
			return;
		}
		OtherApi.getVideoStatus(new OnRequestListener() {

			@Override
			public void onResponse(String data, int arg1, Object obj,
					int requestType, RequestParams arg4,
					Map<String, String> arg5) {

				if (obj != null && obj instanceof VideoIsActResult) {
					VideoIsActResult result = (VideoIsActResult) obj;
					if (result != null && result.ok) {
						VideoIsAct activity = result.data;
						// A null or blank action_sign leaves the icon hidden and activityInfo
						// unset, so icon taps do nothing.
						if (activity != null && activity.activity != null
								&& activity.activity.action_sign != null
								&& activity.activity.action_sign.trim().length() > 0) {
							activityInfo = activity.activity;
							activityIconView.setVisibility(View.VISIBLE);
							ImageLoaderProxy.getInstance().loadImage(
									FangYanApplication.getContext(),
									activity.activity.action_sign,
									R.drawable.icon_motion_act,
									activityIconView);
						}
					}
				}

			}
		}, FangYanApplication.getContext(), videoData.vid);
	}

	@Override
	public void hideMessageInput() {
		Util.setKeyboardVisible(getContext(), false, messageBox);
	}

	@Override
	public void setCanChangeScreenOrientation(boolean canChangeScreenOrientation) {
		danmuView.setCanChangeScreenOrientation(canChangeScreenOrientation);
		bottomBar.setCanChangeScreenOrientation(canChangeScreenOrientation);
	}

	/**
	 * Portrait and landscape use different margins for the gift area and the message box; the bars
	 * and reward view update their own layouts.
	 */
	@Override
	public void changeOrientationLayout(boolean isPortrait) {
		danmuEnabled = isPortrait;
		rewardView.changeScreenOrientation(isPortrait);
		RelativeLayout.LayoutParams giftParams = (android.widget.RelativeLayout.LayoutParams) giftContainer
				.getLayoutParams();
		// Example: in portrait the gift area sits 220 dp above the bottom and the message box has
		// 8 dp on the left and 64 dp on the right; in landscape these become 34 dp, 310 dp and 21
		// dp.
		giftParams.bottomMargin = DeviceUtils.dp2px(getContext(),
				isPortrait ? 220 : 34);
		giftContainer.setLayoutParams(giftParams);
		RelativeLayout.LayoutParams boxParams = (android.widget.RelativeLayout.LayoutParams) messageBox
				.getLayoutParams();
		boxParams.leftMargin = DeviceUtils.dp2px(getContext(), isPortrait ? 8
				: 310);
		boxParams.rightMargin = DeviceUtils.dp2px(getContext(), isPortrait ? 64
				: 21);
		messageBox.setLayoutParams(boxParams);
		titleBar.changeOrientation(isPortrait);
		bottomBar.applyOrientation(isPortrait);
		messageBox.scrollToBottomDelayed();
	}
}
