/*
 * Shows live comments as bubbles that slide across the view in two lanes, bottom and top. Each
 * lane holds at most one bubble at a time. addDanmu queues a comment and sends CHECK_FOUND_DANMU
 * to the handler, which takes a free lane, inflates and adds the bubble, then sends
 * START_DANMU_ANIM to slide it fully across the screen. When the slide ends, the lane is freed,
 * the bubble is removed, and another check runs, so the queue keeps draining until it is empty or
 * the host activity is finishing. Tapping a bubble's text opens a profile dialog for its sender.
 */
package com.valrirel.fangyan.act.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.dialog.MeSimpleDetailDialog;
import com.valrirel.fangyan.act.dialog.UserSimpleDetailDialog;
import com.valrirel.fangyan.activity.shooting.AnchorIM;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.core.util.ScreenUtils;
import com.valrirel.fangyan.service.msg.body.IOVideoFloatComment;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * View中运用的是公用队列
 * 
 */
public class FloatDanmuView extends FrameLayout {

	private Context mContext;

	private int mTopMargin;

	private int mBottomMargin;

	/**
	 * Array from ScreenUtils.getScreenWidthAndHeight. Index 1 is used when rotation is allowed and
	 * index 0 otherwise, both for the start position and for the travel distance.
	 */
	private int[] mScreenWidth;

	// 是否允许横竖切换
	private boolean mCanRotate = false;

	// 是否在运行
	private boolean mIsWorking = false;

	// 是否消毁
	private boolean mIsDestory = false;

	private boolean mIsAudience = true;

	private boolean mNeedIM = true;

	// 用于保存弹幕的容器
	private LinkedBlockingQueue<IOVideoFloatComment> mDanmuContainer;

	private static final int CHECK_FOUND_DANMU = 1;

	// 弹幕item所占的行数的状态
	private enum DanmuItemState {
		/**
		 * AVAILABLE means the lane can take a new bubble. DISABLED means a bubble is sliding
		 * through it.
		 */
		AVAILABLE, DISABLED
	};

	// 弹幕的两种位置
	private enum DanmuPosition {
		TOP, BOTTOM
	}

	// 动画执行的方向
	public enum XCDirection {
		FROM_RIGHT_TO_LEFT, FORM_LEFT_TO_RIGHT
	}

	// 动画action
	public enum XCAction {
		SHOW, HIDE
	}

	// 弹幕显示的层数
	private DanmuItemState mTopItemState = DanmuItemState.AVAILABLE;

	private DanmuItemState mBottomItemState = DanmuItemState.AVAILABLE;

	// 弹幕动画的方向
	private XCDirection mDirection = XCDirection.FROM_RIGHT_TO_LEFT;

	private static final int START_DANMU_ANIM = 2;

	private AnchorIM mAnchorIM;

	private Activity mActivity;

	public FloatDanmuView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FloatDanmuView(Context context) {
		this(context, null);
	}

	/**
	 * All lane state changes and view additions go through this handler on the thread that created
	 * it. This serializes the checks against the animation-end callbacks.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CHECK_FOUND_DANMU:
				synchronized (this) {
					if (mDanmuContainer.size() == 0) {
						return;
					}
					// The bottom lane is tried first, so a single comment always goes to the
					// bottom lane, and the top lane is used only while the bottom is busy.
					if (mBottomItemState == DanmuItemState.AVAILABLE) {
						mBottomItemState = DanmuItemState.DISABLED;
						IOVideoFloatComment xcDanmuData = mDanmuContainer
								.poll();
						createDanmu(DanmuPosition.BOTTOM, xcDanmuData);
					} else if (mTopItemState == DanmuItemState.AVAILABLE) {
						mTopItemState = DanmuItemState.DISABLED;
						IOVideoFloatComment xcDanmuData = mDanmuContainer
								.poll();
						createDanmu(DanmuPosition.TOP, xcDanmuData);
					}
				}
				break;
			case START_DANMU_ANIM:
				final View danmu = (View) msg.obj;
				ObjectAnimator o;
				if (mDirection == XCDirection.FROM_RIGHT_TO_LEFT) {
					// Slides from the laid-out position by the bubble width plus the screen value.
					// For example, with width 200 and a screen value of 1080, it moves 0 to -1280
					// over 7000 ms, or 9000 ms when rotation is allowed. An unlaid-out bubble has
					// width 0, so it travels only the screen value.
					o = ObjectAnimator.ofFloat(danmu, "translationX",
							0,
							-(danmu.getWidth() + (mCanRotate ? mScreenWidth[1]
									: mScreenWidth[0])));
				} else {
					o = ObjectAnimator.ofFloat(danmu, "translationX",
							0, danmu.getWidth() + (mCanRotate ? mScreenWidth[1]
									: mScreenWidth[0]));
				}
				o.setDuration(mCanRotate ? 9000 : 7000);
				o.setInterpolator(new LinearInterpolator());
				o.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// The lane is found from the tag that createDanmu set. Freeing it before
						// the next check lets that check place a waiting comment straight into it.
						if (((DanmuPosition) (danmu.getTag())) == DanmuPosition.TOP) {
							mTopItemState = DanmuItemState.AVAILABLE;
						} else {
							mBottomItemState = DanmuItemState.AVAILABLE;
						}
						FloatDanmuView.this.removeView(danmu);
						if (!(mIsDestory)) {
							mHandler.sendEmptyMessage(CHECK_FOUND_DANMU);
							super.onAnimationEnd(animation);
						}
					}
				});
				o.start();
				break;
			}
			super.handleMessage(msg);
		};
	};

	public static final String COLOR_YELLOW = "<font color='#ffe44d'>";

	public FloatDanmuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}

	// 初始化
	private void init() {
		mScreenWidth = getScreenWidth();
		// Converts dp to pixels with rounding. At density 2.0, the top lane gets 8.4×2+0.5 = 17.3,
		// giving 17 px, and the bottom lane gets 41.6×2+0.5 = 83.7, giving 83 px.
		mTopMargin = (int) (8.4f * getContext().getResources()
				.getDisplayMetrics().density + 0.5f);
		mBottomMargin = (int) (41.6f * getContext().getResources()
				.getDisplayMetrics().density + 0.5f);
		mDanmuContainer = new LinkedBlockingQueue<IOVideoFloatComment>();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View danmuView = getChildAt(i);
			FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) danmuView
					.getLayoutParams();
			// A spec of 0 is UNSPECIFIED, so each bubble measures at its natural size, whatever
			// size the parent gives it.
			danmuView.measure(0, 0);
			if (mDirection == XCDirection.FORM_LEFT_TO_RIGHT) {
				danmuView.layout(-danmuView.getMeasuredWidth(),
						layoutParams.topMargin, 0, layoutParams.topMargin
								+ danmuView.getMeasuredHeight());
			} else {
				danmuView
						.layout(mCanRotate ? mScreenWidth[1] : mScreenWidth[0],
								layoutParams.topMargin,
								(mCanRotate ? mScreenWidth[1]
										: mScreenWidth[0])
										+ danmuView.getMeasuredWidth(),

								layoutParams.topMargin
										+ danmuView.getMeasuredHeight());
			}
		}
	}

	public void setDirection(XCDirection direction) {
		this.mDirection = direction;
	}

	public void setCanChangeScreenOrientation(boolean flag) {
		this.mCanRotate = flag;
	}

	// 添加一个聊天内容
	public void addDanmu(IOVideoFloatComment data) {
		try {
			mDanmuContainer.put(data);
			mHandler.sendEmptyMessage(CHECK_FOUND_DANMU);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The tag records the lane for the animation-end callback. The slide starts on a later handler
	 * message, after the view has been added.
	 */
	private void createDanmu(DanmuPosition position, IOVideoFloatComment data) {
		View danmu = createDanmuView(data, position);
		addView(danmu);
		danmu.setTag(position);
		Message msg = Message.obtain();
		msg.obj = danmu;
		msg.what = START_DANMU_ANIM;
		mHandler.sendMessage(msg);
	}

	private View createDanmuView(final IOVideoFloatComment data,
			DanmuPosition position) {
		int top = position == DanmuPosition.TOP ? mTopMargin : mBottomMargin;
		final LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = top;
		View danmu = View.inflate(mContext, R.layout.float_danmu_item, null);
		danmu.setLayoutParams(params);
		ImageView portrait = (ImageView) danmu.findViewById(R.id.img_avatar);
		TextView username = (TextView) danmu
				.findViewById(R.id.tv_user_content);
		// Builds a yellow nick, a colon and a space, then the comment. Both parts are HTML-escaped
		// first, so a nick "a<b" shows as text, and a null field is shown as "null".
		StringBuilder sb = new StringBuilder(256);
		sb.append(COLOR_YELLOW);
		sb.append(TextUtils.htmlEncode(String.valueOf(data.nick)) + ":");
		sb.append(" ");
		sb.append("</font>");
		sb.append(TextUtils.htmlEncode(String.valueOf(data.comment)));
		sb.append(" ");
		username.setText(Html.fromHtml(sb.toString()));
		// Without an activity, the image loads with the view's context. With a finishing activity,
		// no image loads, and the view is marked destroyed so the queue stops after the current
		// bubbles.
		if (mActivity == null) {
			ImageLoaderProxy.getInstance().loadCircleImage(mContext,
					data.avatar, R.drawable.default_portrait, portrait);
		} else if (!mActivity.isFinishing()) {
			ImageLoaderProxy.getInstance().loadCircleImage(mActivity,
					data.avatar, R.drawable.default_portrait, portrait);
		} else {
			mIsDestory = true;
		}
		username.setClickable(true);
		if (mNeedIM) {
			username.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					// Tapping your own bubble opens your own profile dialog, but only when logged
					// in. Any other case opens the sender's dialog, whose two flags are the
					// audience flag and its inverse.
					if (AppGlobalInfor.sUserAccount.user_id != null
							&& AppGlobalInfor.sUserAccount.user_id
									.equals(data.uid) && FilterUtil.isLogin()) {
						new MeSimpleDetailDialog(mContext).show();
					} else {
						UserSimpleDetailDialog dialog = new UserSimpleDetailDialog(
								mContext, data.uid, mIsAudience, !mIsAudience);
						dialog.setChatBack(new UserSimpleDetailDialog.AnchorChatBack() {

							@Override
							public void chat() {
								// The chat action does nothing until addShowAnchorIm has supplied
								// a handler.
								if (mAnchorIM != null) {
									mAnchorIM.onAnchorMessage(data.nick,data.uid);
								}
							}
						});
						dialog.setGroupID(data.gid);
						dialog.show();
					}
				}
			});
		}
		return danmu;
	}

	public void addShowAnchorIm(AnchorIM anchorIM) {
		this.mAnchorIM = anchorIM;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * Set before comments arrive. mNeedIM is read only when a bubble is created, so changing it
	 * later affects new bubbles only.
	 */
	public void initDanmuView(Activity activity, boolean isAudience,
			boolean needIM) {
		this.mActivity = activity;
		mIsAudience = isAudience;
		this.mNeedIM = needIM;
	}

	/**
	 * Fades the whole view in over 1000 ms. mIsWorking flips at once, not when the fade ends.
	 */
	public void start() {
		switchAnimation(XCAction.SHOW);
		this.mIsWorking = true;
	}

	public void hide() {
		switchAnimation(XCAction.HIDE);
		this.mIsWorking = false;
	}

	public boolean isWorking() {
		return mIsWorking;
	}

	/**
	 * Fades the whole view over 1000 ms. When the fade ends, HIDE sets GONE and SHOW sets VISIBLE.
	 */
	private void switchAnimation(final XCAction action) {
		AlphaAnimation an;
		if (action == XCAction.HIDE) {
			an = new AlphaAnimation(1, 0);
			an.setDuration(1000);
		} else {
			an = new AlphaAnimation(0, 1);
			an.setDuration(1000);
		}
		this.startAnimation(an);
		an.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (action == XCAction.HIDE) {
					setVisibility(View.GONE);
				} else {
					setVisibility(View.VISIBLE);
				}
			}
		});
	}

	// 获取屏幕尺寸
	private int[] getScreenWidth() {
		return ScreenUtils.getScreenWidthAndHeight(this.getContext());
	}

}
