/*
 * Builds the live-shooting overlay page. It caches its child views once they are inflated and
 * requests the user's income and the video's activity icon over HTTP. dispatchMessage turns
 * incoming message bodies into UI updates: most bodies are queued on a MsgProvider that feeds the
 * MessageBox, while gifts, red packets, praise, joins and leaves also update counters, animations
 * and the audience list. The task animation waits for both prepare() and setTaskInfo(), in either
 * order, through the started and taskInfoReady flags. Full-screen task and gift overlays are
 * inflated on demand, added on top, and removed in their end callbacks, so this code never
 * attaches a second copy of either while one is showing.
 */
package com.valrirel.fangyan.activity.shooting;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.StringUtils;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.dialog.MeSimpleDetailDialog;
import com.valrirel.fangyan.act.dialog.UserSimpleDetailDialog;
import com.valrirel.fangyan.act.model.VideoIsAct;
import com.valrirel.fangyan.act.model.VideoIsActResult;
import com.valrirel.fangyan.act.model.VideoTaskInfo;
import com.valrirel.fangyan.act.view.AnchorReceiveRPControl;
import com.valrirel.fangyan.act.view.EffectAnimLayout;
import com.valrirel.fangyan.act.view.FloatDanmuView;
import com.valrirel.fangyan.act.view.GiftShowManager;
import com.valrirel.fangyan.act.view.IncomeTextSwitcher;
import com.valrirel.fangyan.act.view.TaskAnimLayout;
import com.valrirel.fangyan.core.paymodel.UserInfoDataResult;
import com.valrirel.fangyan.core.util.SPUtils;
import com.valrirel.fangyan.http.OtherApi;
import com.valrirel.fangyan.http.UserInfoApi;
import com.valrirel.fangyan.http.data.VideoData;
import com.valrirel.fangyan.service.msg.Constants;
import com.valrirel.fangyan.service.msg.MessagePacket;
import com.valrirel.fangyan.service.msg.body.BarrBody;
import com.valrirel.fangyan.service.msg.body.IOVideoFloatComment;
import com.valrirel.fangyan.service.msg.body.InFreeRPCount;
import com.valrirel.fangyan.service.msg.body.InGiftReward;
import com.valrirel.fangyan.service.msg.body.InGroupJoin;
import com.valrirel.fangyan.service.msg.body.InGroupLeave;
import com.valrirel.fangyan.service.msg.body.InLivePause;
import com.valrirel.fangyan.service.msg.body.InLiveStart;
import com.valrirel.fangyan.service.msg.body.InNewRedPacket;
import com.valrirel.fangyan.service.msg.body.InOpenRpMsg;
import com.valrirel.fangyan.service.msg.body.InVideoPraise;

import java.util.Map;

/**
 * 上线界面
 */
public class ShootingDetailPage extends PlayPage implements
		View.OnClickListener, OnRequestListener {
	private static final String TAG = ShootingDetailPage.class.getSimpleName();

	/**
	 * Set by prepare(). It is one of the conditions showTaskAnim waits for.
	 */
	private boolean started = false;
	/**
	 * Set by setTaskInfo even when the info is null, so the task animation can start whichever of
	 * prepare() and setTaskInfo() runs last.
	 */
	private boolean taskInfoReady = false;
	private VideoTaskInfo taskInfo;
	/**
	 * Non-null only while a task animation overlay is attached. showGiftAnim checks it to skip big
	 * gift effects during a task animation.
	 */
	private TaskAnimLayout taskAnimLayout;

	// 礼物，表情动画
	private EffectAnimLayout effectAnimLayout;

	private GiftShowManager giftManager;
	private FloatDanmuView danmuView;
	/**
	 * Created blocked in init(). onFinishInflate then makes the MessageBox its consumer.
	 */
	private MsgProvider msgProvider;
	private SPUtils prefs;
	/**
	 * While non-null, dispatchTouchEvent sends every touch to this view, and onClick clears it
	 * when tip_i_known is clicked.
	 */
	private View tipView;

	// 一下view的初始化在onFinishInflate()中进行
	private MessageBox messageBox;
	private AnchorReceiveRPControl rpControl;
	private RedPacketIcon redPacketIcon;
	private View finishView, cameraView;
	View flashView;

	// 以下UI为上方显示控件
	private View bgView;
	private LinearLayout topContainer;
	private TextView peopleText;// 在观看人数
	private IncomeTextSwitcher incomeText;// 收益
	private TextView praiseText;// 点赞
	private TextView userIdText;// 用户ID
	private ImageView activityIcon;

	// 观看者列表
	private AudienceList audienceList;

	// 网络状态
	private ImageView netStateDot;
	private TextView netStateTip;

	private boolean firstIncome = true;// 是否是 第一次收益 更新--> 是 就不播放“收益”动画

	private ImageView addMoneyView;// 添加收益帧动画
	private AnimationDrawable animDrawable;
	/**
	 * Summed once from the frame durations when the drawable is first fetched. It is used as the
	 * delay before the animation view is hidden.
	 */
	private int animDuration;// 帧动画总时间
	/**
	 * Stops the frame animation from being restarted while it plays; income updates during that
	 * time still change the text.
	 */
	private boolean animRunning = false;// 帧动画 是否在播放

	public ShootingDetailPage(Context context) {
		super(context);
		init();
	}

	public ShootingDetailPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ShootingDetailPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ShootingDetailPage(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	/**
	 * Shared by every constructor. The provider starts blocked, and the "setting" prefs hold the
	 * shooting-tip flag.
	 */
	private void init() {
		msgProvider = new MsgProviderImpl();
		msgProvider.setBlocked(true);
		prefs = new SPUtils("setting", getContext());
	}

	/**
	 * 提示界面存在时拦截所有触屏事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the tip is up, touches go only to it and true is returned, so children below never
		// receive them. Any exception is printed and the event is reported as not handled.
		try {
			if (tipView != null) {
				tipView.dispatchTouchEvent(ev);
				return true;
			}
			return super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/*
	 * @see android.view.ViewGroup#onFinishInflate() This is called after your
	 * XML file has been inflated into a View but before it's added to its
	 * parent View. It's a convenient place to do things like cache View
	 * references so you don't have to search for them later (with
	 * findViewById).
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The background starts faded out with a zero-length animation. showGiftAnim fades it back
		// in.
		bgView = findViewById(R.id.shooting_detail_bg);
		fadeView(bgView, 0, View.INVISIBLE);

		// 网络状态
		netStateDot = (ImageView) findViewById(R.id.img_net_state_dot);
		netStateTip = (TextView) findViewById(R.id.tv_net_state_tip);

		topContainer = (LinearLayout) findViewById(R.id.ll_top_container);
		peopleText = (TextView) findViewById(R.id.video_people);
		incomeText = (IncomeTextSwitcher) findViewById(R.id.video_income);
		praiseText = (TextView) findViewById(R.id.video_praise);
		userIdText = (TextView) findViewById(R.id.tv_user_id);
		activityIcon = (ImageView) findViewById(R.id.iv_activityIcon);
		activityIcon.setOnClickListener(this);
		// Needs AppGlobalInfor.sUserAccount to be set before inflation, as does the user info
		// request below.
		userIdText.setText("放眼号:" + AppGlobalInfor.sUserAccount.user_id);

		audienceList = (AudienceList) findViewById(R.id.rlv_video_audience);

		// The context must be an Activity or this cast throws. It is passed to the danmu view as
		// an AnchorIM only when it implements that interface.
		Activity ac = (Activity) getContext();
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_gift_container);
		giftManager = new GiftShowManager(ac, frameLayout);

		danmuView = (FloatDanmuView) findViewById(R.id.shoot_float_danmu);
		danmuView.initDanmuView(ac, false, true);
		if (ac instanceof AnchorIM) {
			danmuView.addShowAnchorIm((AnchorIM) ac);
		}
		// 收红包提示
		rpControl = (AnchorReceiveRPControl) findViewById(R.id.rp_control);

		// 红包按钮
		redPacketIcon = (RedPacketIcon) findViewById(R.id.red_packet_icon);
		// 消息中心
		messageBox = (MessageBox) findViewById(R.id.message_box);
		messageBox.setOnClickCallback(clickCallback);
		// From here on, messages added to msgProvider reach the MessageBox.
		msgProvider.setConsumer(messageBox);
		finishView = findViewById(R.id.finish);
		flashView = findViewById(R.id.flash);
		cameraView = findViewById(R.id.camera);
		addMoneyView = (ImageView) findViewById(R.id.iv_addMoneyAnim);

		boolean hasOpened = (boolean) prefs.get("KEY_HIDE_SHOOTING_TIP",
				false);

		// The reply arrives in this page's onResponse, which shows the income.
		UserInfoApi.getUserInfoData(this, getContext(),
				AppGlobalInfor.sUserAccount.hw_id);

		// Starts the network indicator at quality 0.
		setLiveQuality(0);
	}

	/**
	 * Handles taps on message items. A null own id does nothing, another user's id opens their
	 * detail dialog with a chat action, and the own id opens the self detail dialog.
	 */
	private MessageItem.IOnClickCallback clickCallback = new MessageItem.IOnClickCallback() {

		@Override
		public void onClick(View v, final String producerChatId,
				final String producerId) {
			if (null == AppGlobalInfor.sUserAccount.user_id) {
				return;
			}
			if (!AppGlobalInfor.sUserAccount.user_id.equals(producerId)) {
				UserSimpleDetailDialog dialog = new UserSimpleDetailDialog(
						getContext(), producerId, false, true);
				dialog.setChatBack(new UserSimpleDetailDialog.AnchorChatBack() {
					@Override
					public void chat() {
						// 回到IM界面私信该用户。
						Context c = getContext();
						if (c instanceof AnchorIM) {
							((AnchorIM) c).onAnchorMessage(producerChatId,
									producerId);
						}
					}
				});
				dialog.setGroupID(videoData.vid);
				dialog.show();
			} else {
				new MeSimpleDetailDialog(getContext()).show();
			}
		}

		@Override
		public void onMailClick(View v, String producerChatId, String producerId) {
			// 回到IM界面私信该用户。
			Context c = getContext();
			if (c instanceof AnchorIM) {
				((AnchorIM) c).onAnchorMessage(producerChatId, producerId);
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Only the tip's confirm button is handled. It stores KEY_HIDE_SHOOTING_TIP as true, then
		// detaches the tip so touches flow normally again.
		switch (v.getId()) {
		case R.id.tip_i_known:
			if (tipView != null) {
				prefs.put("KEY_HIDE_SHOOTING_TIP", true);
				removeView(tipView);
				tipView = null;
			}
			break;
		default:
			break;
		}
	}

	@Override
	void prepare() {
		// Marks the page started and retries the task animation, which runs only if setTaskInfo
		// has already delivered info.
		super.prepare();
		started = true;
		showTaskAnim(taskInfo);
	}

	/**
	 * 获取任务申请信息的回调
	 */
	void setTaskInfo(VideoTaskInfo info) {
		taskInfo = info;
		taskInfoReady = true;
		showTaskAnim(taskInfo);
	}

	/**
	 * 显示任务动画
	 */
	void showTaskAnim(VideoTaskInfo info) {
		// All four conditions must hold, so an eta of zero or less shows nothing. If the overlay
		// already exists, startAnim is called on it again instead of adding a second one.
		if (taskInfo != null && info.eta > 0 && started && taskInfoReady) {
			if (taskAnimLayout == null) {
				Context context = getContext();
				LayoutInflater inflater = LayoutInflater.from(context);
				taskAnimLayout = (TaskAnimLayout) inflater.inflate(
						R.layout.player_task_anim, null);
				addView(taskAnimLayout);
				taskAnimLayout
						.setTaskAnimListener(new TaskAnimLayout.TaskAnimListener() {
							@Override
							public void animEnd() {
								// Dropping the reference lets the next call inflate a fresh
								// overlay and lets showGiftAnim run again.
								removeView(taskAnimLayout);
								taskAnimLayout = null;
							}
						});
			}
			taskAnimLayout.startAnim(info);
		}
	}

	/**
	 * 显示大的礼物动画
	 * 
	 * @param data
	 */
	private void showGiftAnim(InGiftReward data) {

		// Big gift effects are dropped, not queued, while a task animation is showing.
		if (taskAnimLayout != null)
			return;

		// The background fades in over 200 ms and fades out again in the end callback.
		fadeView(bgView, 200, View.VISIBLE);

		if (effectAnimLayout == null) {
			Context context = getContext();
			LayoutInflater inflater = LayoutInflater.from(context);
			effectAnimLayout = (EffectAnimLayout) inflater.inflate(
					R.layout.player_effect_anim, null);
			addView(effectAnimLayout);
			effectAnimLayout
					.setEffectAnimListener(new EffectAnimLayout.EffectAnimListener() {

						@Override
						public void animEnd() {
							removeView(effectAnimLayout);
							fadeView(bgView, 200, View.INVISIBLE);
							effectAnimLayout = null;
						}
					});

		}
		// Called on both new and existing overlays, so an effect that arrives during another one
		// is handed to the same layout.
		effectAnimLayout.setStartAnim(data);
	}

	/*
	 * @see com.weldevel.base.utils.http.OnRequestListener#onResponse(java.lang
	 * .String, int, java.lang.Object, int, com.weldevel.base.utils.http.RequestParams,
	 * java.util.Map)
	 */
	@Override
	public void onResponse(String tag, int isok, Object data, int rcode,
			RequestParams requestParams, Map<String, String> headers) {

		// Only a successful UserInfoDataResult is handled. A missing data or income object shows 0
		// instead of skipping the update.
		if (isok == 1 && data != null
				&& data instanceof UserInfoDataResult) {
			UserInfoDataResult rt = (UserInfoDataResult) data;
			if (rt != null) {
				double mCount = 0.00f;
				Log.i(TAG, "onResponse:");
				if (rt.data != null && rt.data.virtualcoin_income != null) {
					mCount = rt.data.virtualcoin_income.income;
				}
				updateIncome((float) mCount);
			}
		}
	}

	@Override
	void setVideoData(VideoData videoData) {

		// Passes the video id to the audience list and red packet icon, then asks whether the
		// video has an activity icon.
		super.setVideoData(videoData);
		audienceList.init(videoData.vid, false);
		redPacketIcon.setGroupId(videoData.vid);
		loadActivityIcon();
	}

	/**
	 * Returns false only for types not listed below, logging the packet type in hex. Live start
	 * and pause count as handled without changing the UI.
	 */
	boolean dispatchMessage(MessagePacket packet, BarrBody body) {
		boolean handled = true;
		float cost;
		switch (body.getMessageType()) {

		case Constants.TYPE_I_LIVE_START:
			InLiveStart liveStart = (InLiveStart) body;

			break;
		case Constants.TYPE_I_LIVE_PAUSE:
			InLivePause inLivePause = (InLivePause) body;

			break;
		case Constants.TYPE_I_VIDEO_SYS:
		case Constants.TYPE_I_RED_PACKET_OPENED:
		case Constants.TYPE_IO_VIDEO_COMMENT:
		case Constants.TYPE_I_GLOBAL_SYS:
			msgProvider.addMessage(body, false);

			break;

		case Constants.TYPE_I_GROUP_JOIN:
			msgProvider.addMessage(body, false);
			addAudienceJoin((InGroupJoin) body);
			break;
		case Constants.TYPE_I_GROUP_LEAVE:
			removeAudience((InGroupLeave) body);
			break;

		case Constants.TYPE_I_VIDEO_PRAISE:
			msgProvider.addMessage(body, false);
			updatePraise(((InVideoPraise) body).total);
			break;
		case Constants.TYPE_IO_VIDEO_FLOAT_COMMENT:
			msgProvider.addMessage(body, false);
			danmuView.addDanmu((IOVideoFloatComment) body);
			break;

		case Constants.TYPE_I_GIFT_REWARD:
			msgProvider.addMessage(body, false);
			if (giftManager != null) {
				InGiftReward data = (InGiftReward) body;
				// gift_type 3 takes the full-screen effect path; every other type is handed to
				// giftManager.
				if (data.gift_type == 3) {
					showGiftAnim(data);
				} else {
					giftManager.addGift((InGiftReward) body);
				}

			}
			// Income is updated even when giftManager is null. After the first update,
			// updateIncome also plays the money animation.
			updateIncome(((InGiftReward) body).auther_income_income);
			break;
		case Constants.TYPE_I_NEW_RED_PACKET:
			InNewRedPacket data = (InNewRedPacket) body;
			// fetch_type 1 shows a receive prompt and a gift built from the packet's sender
			// fields. Any other fetch type shows a chat message and refreshes the free packet
			// count instead.
			if (data.fetch_type == 1) {
				rpControl.addReceiveRPView(data, true);
				InGiftReward InGiftReward = new InGiftReward(data.avatar,
						data.uid, data.nick, data.title, 1, 1, -100, 0f, "");
				giftManager.addGift(InGiftReward);
			} else {
				// 显示红包消息
				msgProvider.addMessage(body, false);
				// 更新红包数量
				redPacketIcon.getFreeRedPacketCount();
			}
			break;
		case Constants.TYPE_I_FREE_RP_COUNT:
			if (body instanceof InFreeRPCount) {
				InFreeRPCount freeRpCount = (InFreeRPCount) body;
				if (freeRpCount.type != 1) { // type为1时不显示消息
					msgProvider.addMessage(body, false);
				}
				redPacketIcon.updateRewardStatus(freeRpCount.total,
						freeRpCount.total_seconds);
			}
			break;
		case Constants.TYPE_I_OPEN_RP_MSG:
			Log.i(TAG, "TYPE_I_OPEN_RP_MSG");
			cost = Float.valueOf(((InOpenRpMsg) body).auther_income_income);
			updateIncome(cost);

			break;
		default:
			handled = false;
			Log.w(TAG, "unknown message type: 0x"
					+ Integer.toHexString(packet.type));
		}

		return handled;
	}

	boolean isTipShown() {
		// ShootingPager uses this to route touches here while the tip is on screen.
		return tipView != null && tipView.isShown();
	}

	void setTopVisible(boolean visible) {
		// GONE rather than INVISIBLE, so the top bar and id text give up their layout space.
		topContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
		userIdText.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	MsgProvider getMsgProvider() {
		return msgProvider;
	}

	void setClickListener(View.OnClickListener listener) {
		// One listener serves finish, camera and flash. It must be set after inflation, because
		// these views are found in onFinishInflate.
		finishView.setOnClickListener(listener);
		cameraView.setOnClickListener(listener);
		flashView.setOnClickListener(listener);
	}

	public void setLiveQuality(int liveQuality) {
		// Values outside 0 to 3 are ignored. 0 and 1 hide the tip text; 2 and 3 show it with the
		// same dot color. The dot's drawable must be a GradientDrawable, since it is recolored in
		// place.
		if (liveQuality >= 0
				&& liveQuality <= 3) {

			GradientDrawable gradientDrawable = (GradientDrawable) netStateDot
					.getDrawable();
			switch (liveQuality) {
			case 0:
				gradientDrawable
						.setColor(-13768085);
				netStateTip.setVisibility(View.GONE);
				break;
			case 1:
				gradientDrawable
						.setColor(-25551);
				netStateTip.setVisibility(View.GONE);
				break;
			case 2:
				gradientDrawable.setColor(-378540);
				netStateTip.setVisibility(View.VISIBLE);
				break;
			case 3:
				// 暂不做网络清晰度差处理
				gradientDrawable.setColor(-378540);
				netStateTip.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	// ------------------------------------------------------
	// Private methods
	// ------------------------------------------------------

	private void addAudienceJoin(InGroupJoin data) {
		// The watcher count and people text are set from the total carried in the message, not
		// counted locally.
		audienceList.onGroupJoin(data);
		redPacketIcon.setWatcherCount(data.total);
		peopleText.setText(data.total + "");
	}

	private void removeAudience(InGroupLeave data) {
		audienceList.onGroupLeave(data);
		redPacketIcon.setWatcherCount(data.total);
		peopleText.setText(data.total + "");
	}

	private void updateIncome(float income) {
		// Below 10000 the amount is formatted directly. From 10000 up it is shown in units of ten
		// thousand, truncated to two decimals: 123456 / 100 = 1234.56, cast to 1234, / 100.0 =
		// 12.34, shown as 12.34万.
		if (income < 10000) {
			incomeText.setText("" + StringUtils.formartAmout(income) + " ");
		} else { // 以万为单位，保留2位小数
			incomeText.setText(""
					+ StringUtils.formartAmout((int) ((income + 0.0f) / 100) / 100.0)
					+ "万 ");
		}

		// Skipping the first call keeps the initial value from playing the money animation.
		if (firstIncome) {
			firstIncome = false;
		} else {
			// The view's background must be an AnimationDrawable. animDuration is summed only
			// here, so it is not added to twice.
			if (animDrawable == null) {
				animDrawable = (AnimationDrawable) addMoneyView
						.getBackground();

				int frames = animDrawable.getNumberOfFrames();
				for (int i = 0; i < frames; i++) {
					animDuration += animDrawable.getDuration(i);
				}
			}

			if (!animRunning) {
				animRunning = true;
				animDrawable.start();
				addMoneyView.setVisibility(View.VISIBLE);
				// After one full pass this hides the view, stops the drawable and allows the next
				// start.
				addMoneyView.postDelayed(new Runnable() {
					public void run() {
						animRunning = false;
						addMoneyView.setVisibility(View.GONE);
						animDrawable.stop();
					}
				}, animDuration);
			}
		}
	}

	private void updatePraise(int total) {
		praiseText.setText(total + "");
	}

	@Override
	protected void onDetachedFromWindow() {

		// Cancels a running gift effect when the page leaves the window.
		if (effectAnimLayout != null) {
			effectAnimLayout.cancel();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * The visibility argument only picks the fade direction and is never applied to the view. With
	 * fillAfter the end alpha stays applied, so a faded-out view stays in layout.
	 */
	private void fadeView(View v, int duration, int visibility) {
		AlphaAnimation alphaAnimation;
		if (visibility == View.VISIBLE) {
			alphaAnimation = new AlphaAnimation(0, 1);
		} else {
			alphaAnimation = new AlphaAnimation(1, 0);
		}
		alphaAnimation.setDuration(duration);
		alphaAnimation.setFillAfter(true);
		v.startAnimation(alphaAnimation);
	}

	/**
	 * vtype为0时查询视频的活动信息，有活动标志则显示活动图标
	 */
	private void loadActivityIcon() {
		// The icon is shown only when the response is ok and action_sign is non-blank; otherwise
		// it keeps its previous state. action_sign is passed to the image loader together with
		// icon_motion_act.
		if (videoData != null && videoData.vtype == 0) {
			OnRequestListener mOnRequestListener = new OnRequestListener() {

				public void onResponse(String tag, int isok, Object data,
						int rcode, RequestParams requestParams,
						Map<String, String> headers) {
					if (data != null && data instanceof VideoIsActResult) {
						VideoIsActResult videoIsActResult = (VideoIsActResult) data;
						if (videoIsActResult.ok) {
							VideoIsAct videoIsAct = videoIsActResult.data;
							if (videoIsAct != null && videoIsAct.activity != null) {
								if (videoIsAct.activity.action_sign != null
										&& videoIsAct.activity.action_sign
												.trim().length() > 0) {
									activityIcon.setVisibility(View.VISIBLE);
									ImageLoaderProxy.getInstance().loadImage(
											FangYanApplication.getContext(),
											videoIsAct.activity.action_sign,
											R.drawable.icon_motion_act,
											activityIcon);
								}
							}

						}

					}
				}
			};
			// The reply goes to the anonymous listener above, not to this page's onResponse.
			OtherApi.getVideoStatus(mOnRequestListener,
					FangYanApplication.getContext(), videoData.vid);
		}
	}
}
