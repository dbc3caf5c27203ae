/*
 * Shows a full-screen dialog that offers two capture choices, live and record, and animates them
 * in and out. After a short delay, the hidden real buttons are revealed by the separate views
 * cp_iv_live and cp_iv_record, which fly out from the close button. Each of these views carries
 * its AnimationSet in its view tag, plus a YFAnticipateOvershootInterpolator. The interpolator
 * shapes the motion, starts the next view's animation, and reveals the real views when the flight
 * ends. Picking a choice launches shooting and dismisses at once; closing runs the reverse flight
 * and dismisses only after the record view lands, using the shared clickedClose flag.
 */
package com.valrirel.fangyan.act.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.util.CommonUtil;

public class ShootingModeChatDialog extends Dialog implements View.OnClickListener {

	ImageView iv_live;
	ImageView iv_record;
	ImageView iv_close;
	/**
	 * Optional task id; when it is null, onClick uses the shorter lunchShooting overload.
	 */
	private String mTaskId;

	/**
	 * Separate image views that are animated in place of iv_live and iv_record; each holds its
	 * pending AnimationSet in its view tag.
	 */
	ImageView cp_iv_live;
	ImageView cp_iv_record;
	
	TextView tv_live;
	TextView tv_record;
	private Handler mhandler = new Handler();
	/**
	 * Set by the first close tap; it blocks repeat close animations and tells the interpolator to
	 * dismiss once the reverse flight ends.
	 */
	boolean clickedClose = false;
	private Activity mActivity;

	public ShootingModeChatDialog(Activity context, boolean cancelAvailable) {
		super(context, R.style.DialogConfirm);
		mActivity = context;
		initView(cancelAvailable);
	}

	public ShootingModeChatDialog(Activity context, boolean cancelAvailable, String taskId) {
		super(context, R.style.DialogConfirm);
		initView(cancelAvailable);
		mActivity = context;
		mTaskId = taskId;
	}

	private void initView(boolean cancelAvailable) {
		setCancelable(cancelAvailable);
		setCanceledOnTouchOutside(cancelAvailable);
		setContentView(R.layout.dialog_shooting_chat_mode);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		iv_live = (ImageView) findViewById(R.id.iv_live);
		iv_live.setOnClickListener(this);
		iv_record = (ImageView) findViewById(R.id.iv_record);
		iv_record.setOnClickListener(this);

		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(this);
		
		cp_iv_live = (ImageView) findViewById(R.id.cp_iv_live);
		cp_iv_record = (ImageView) findViewById(R.id.cp_iv_record);

		tv_live = (TextView) findViewById(R.id.tv_live);
		tv_record = (TextView) findViewById(R.id.tv_record);

		findViewById(R.id.ly_closeAbove).setOnClickListener(this);
		findViewById(R.id.ly_closeBelow).setOnClickListener(this);

		// The real buttons and labels start hidden, and the interpolator shows them when the
		// flying views land. The 100 ms delay lets a layout pass run first, so showUpAnimation
		// reads laid-out positions.
		iv_live.setVisibility(View.INVISIBLE);
		iv_record.setVisibility(View.INVISIBLE);
		tv_live.setVisibility(View.INVISIBLE);
		tv_record.setVisibility(View.INVISIBLE);
		mhandler.postDelayed(new UPAniRun(), 100);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_live:
		case R.id.iv_record:
			// True for the live choice and false for record; the value is handed to lunchShooting.
			boolean iv_live = false;
			if (v.getId() == R.id.iv_live) {
				iv_live = true;
			}else{
				iv_live = false;
			}
			// With no task id the two-argument overload is used; otherwise the task id and an
			// empty string are passed as well.
			if(mTaskId == null){
				CommonUtil.lunchShooting(mActivity, iv_live);
			}else{
				CommonUtil.lunchShooting(mActivity, iv_live,mTaskId,"");
			}
			dismiss();
			break;
		case R.id.ly_closeAbove:
		case R.id.ly_closeBelow:
		case R.id.iv_close:
			// Any of the three close targets starts the reverse animation only once; later taps
			// are ignored, and the interpolator dismisses the dialog rather than this handler.
			if (!clickedClose) {
				clickedClose = true;
				mhandler.postDelayed(new DownAniRun(), 10);
			}
			break;
		default:
			break;
		}
	};

	public void showLog(String log) {
	}

	private class UPAniRun implements Runnable {

		@Override
		public void run() {
			showUpAnimation();
		}
	}

	private class DownAniRun implements Runnable {

		@Override
		public void run() {
			showDownAnimation();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back key events never reach the superclass, so Back does not cancel the dialog even when
		// it was built cancelable.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Pulses the close button, then sends each flying view from the close button's window position
	 * to its real button's. Both sets use the same timing: scale from 0.5 to 1, fade in, and
	 * translate, all over 750 ms. The live view starts first, and its interpolator starts the
	 * record view once progress passes 0.1. When each view lands, it is hidden and its real button
	 * and label are shown.
	 */
	public void showUpAnimation() {

		ScaleAnimation sadouAni = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		sadouAni.setDuration(400);
		iv_close.startAnimation(sadouAni);

		int[] livePoint = new int[2];
		iv_live.getLocationInWindow(livePoint);

		int[] recordPoint = new int[2];
		iv_record.getLocationInWindow(recordPoint);

		int[] midPoint = new int[2];
		iv_close.getLocationInWindow(midPoint);

		// Window coordinates from getLocationInWindow serve as ABSOLUTE from and to offsets,
		// moving from the close button's point to the target's point.
		TranslateAnimation goToLiveAccel = new TranslateAnimation(
				Animation.ABSOLUTE, midPoint[0], Animation.ABSOLUTE,
				livePoint[0], Animation.ABSOLUTE, midPoint[1],
				Animation.ABSOLUTE, livePoint[1]);

		TranslateAnimation goToRecordAccel = new TranslateAnimation(
				Animation.ABSOLUTE, midPoint[0], Animation.ABSOLUTE,
				recordPoint[0], Animation.ABSOLUTE, midPoint[1],
				Animation.ABSOLUTE, recordPoint[1]);

		Animation[] votateAnimations = new Animation[] { goToLiveAccel,
				goToRecordAccel };
		for (Animation votateAnimation : votateAnimations) {
			votateAnimation.setDuration(750);
		}

		AlphaAnimation asa = new AlphaAnimation(0, 1f);
		asa.setDuration(750);

		ScaleAnimation sa = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		sa.setDuration(750);

		// Passing true makes each set share its interpolator with its children, so the
		// interpolator set in startAnimation drives scale, alpha and translate together.
		AnimationSet liveAnimationSet = new AnimationSet(true);
		AnimationSet recordAnimationSet = new AnimationSet(true);

		liveAnimationSet.addAnimation(sa);
		liveAnimationSet.addAnimation(asa);
		liveAnimationSet.addAnimation(goToLiveAccel);
		// Each set gets its own scale and alpha instances so the two copies animate independently.
		ScaleAnimation recordSa = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		recordSa.setDuration(750);
		AlphaAnimation recordAsa = new AlphaAnimation(0, 1f);
		recordAsa.setDuration(750);
		recordAnimationSet.addAnimation(recordSa);
		recordAnimationSet.addAnimation(recordAsa);
		recordAnimationSet.addAnimation(goToRecordAccel);

		// The tags must be set before the interpolators start, because startAnimation reads the
		// animation back from the tag.
		cp_iv_live.setTag(liveAnimationSet);
		cp_iv_record.setTag(recordAnimationSet);
		// Chain order: shareIn animates cp_iv_live and then starts voteIn, which animates
		// cp_iv_record and has no successor.
		YFAnticipateOvershootInterpolator voteIn = new YFAnticipateOvershootInterpolator(
				cp_iv_record, new View[] { iv_record, tv_record }, null);
		YFAnticipateOvershootInterpolator shareIn = new YFAnticipateOvershootInterpolator(
				cp_iv_live, new View[] { iv_live, tv_live }, voteIn);
		shareIn.startAnimation();

	}

	/**
	 * Reverse flight: hides the real views, then sends each flying view from its button back to
	 * the close button, fading out in 250 ms within a 300 ms move. The live view goes first and
	 * starts the record view; neither reveals any views. Because clickedClose is set, the record
	 * view's final frame triggers dismiss.
	 */
	public void showDownAnimation() {
		iv_close.setVisibility(View.GONE);

		int[] livePoint = new int[2];
		iv_live.getLocationInWindow(livePoint);

		int[] recordPoint = new int[2];
		iv_record.getLocationInWindow(recordPoint);

		int[] midPoint = new int[2];
		iv_close.getLocationInWindow(midPoint);

		// 目标位置　ｘ起点-x终点　y起点-y终点
		TranslateAnimation goToLiveAccel = new TranslateAnimation(
				Animation.ABSOLUTE, livePoint[0], Animation.ABSOLUTE,
				midPoint[0], Animation.ABSOLUTE, livePoint[1],
				Animation.ABSOLUTE, midPoint[1]);
		TranslateAnimation goToRecordAccel = new TranslateAnimation(
				Animation.ABSOLUTE, recordPoint[0], Animation.ABSOLUTE,
				midPoint[0], Animation.ABSOLUTE, recordPoint[1],
				Animation.ABSOLUTE, midPoint[1]);

		Animation[] votateAnimations = new Animation[] { goToLiveAccel,
				goToRecordAccel };
		for (Animation votateAnimation : votateAnimations) {
			votateAnimation.setDuration(300);
		}
		AlphaAnimation asa = new AlphaAnimation(1f, 0f);
		asa.setDuration(250);

		AnimationSet liveAnimationSet = new AnimationSet(true);
		AnimationSet recordAnimationSet = new AnimationSet(true);

		liveAnimationSet.addAnimation(asa);
		liveAnimationSet.addAnimation(goToLiveAccel);
		AlphaAnimation recordAsa = new AlphaAnimation(1f, 0f);
		recordAsa.setDuration(250);
		recordAnimationSet.addAnimation(recordAsa);
		recordAnimationSet.addAnimation(goToRecordAccel);

		cp_iv_live.setTag(liveAnimationSet);
		cp_iv_record.setTag(recordAnimationSet);
		iv_live.setVisibility(View.INVISIBLE);
		iv_record.setVisibility(View.INVISIBLE);
		tv_live.setVisibility(View.INVISIBLE);
		tv_record.setVisibility(View.INVISIBLE);

		// Here shareIn drives cp_iv_record and has no successor, so its final frame is the dismiss
		// point.
		YFAnticipateOvershootInterpolator shareIn = new YFAnticipateOvershootInterpolator(
				cp_iv_record, null, null);

		YFAnticipateOvershootInterpolator voteIn = new YFAnticipateOvershootInterpolator(
				cp_iv_live, null, shareIn);
		voteIn.startAnimation();

		ScaleAnimation gidAni = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		gidAni.setDuration(300);
		iv_close.startAnimation(gidAni);

	}

	/**
	 * Anticipate-overshoot timing with tension 2 that also sequences the chain. Each instance
	 * animates one view and starts its successor at most once. On the final frame it swaps the
	 * animated view for the views in endShowView.
	 */
	public class YFAnticipateOvershootInterpolator implements Interpolator {

		private final float mTension;
		private View startView;
		boolean startNext = false;
		private YFAnticipateOvershootInterpolator nextAcep;
		private View[] endShowView;

		public YFAnticipateOvershootInterpolator(View sV, View[] eV,
				YFAnticipateOvershootInterpolator next) {
			mTension = 2.0f;
			startView = sV;
			endShowView = eV;
			nextAcep = next;
		}

		/**
		 * The view's tag must already hold an Animation; this instance becomes that animation's
		 * interpolator before the view is shown and started.
		 */
		public void startAnimation() {
			Animation anim = (Animation) startView.getTag();
			anim.setInterpolator(this);
			startView.setVisibility(View.VISIBLE);
			startView.startAnimation(anim);
		}

		@Override
		public float getInterpolation(float t) {
			// a(t, s) = t * t * ((s + 1) * t - s)
			// o(t, s) = t * t * ((s + 1) * t + s)
			// f(t) = 0.5 * a(t * 2, tension),when t < 0.5
			// f(t) = 0.5 * (o(t * 2 - 2, tension) + 2),
			// when t <= 1.0
			if (t != 0) {
				// startNext makes the successor start at most once, on the first frame past 0.1
				// progress.
				if (t > 0.1f && !startNext) {
					startNext = true;
					if (nextAcep != null) {
						nextAcep.startAnimation();
					}
				} else if (t == 1) {
					startView.setVisibility(View.GONE);
					if (endShowView != null && endShowView.length > 0) {
						for (View view : endShowView) {
							view.setVisibility(View.VISIBLE);
						}
					}
					if (startView.getId() == R.id.cp_iv_record) {
						if (clickedClose) {
							mhandler.post(new Runnable() {

								@Override
								public void run() {
									dismiss();
								}
							});
						}
					}
				}
			}
			// Worked values with tension 2: t=0.25 gives 0.5*easeInPart(0.5) = -0.0625, which
			// pulls back; t=0.5 gives 0.5; t=0.75 gives 0.5*(0.125+2) = 1.0625, which overshoots;
			// t=1 gives 1.
			return t < 0.5f ? 0.5f * easeInPart(t * 2.0f, mTension)
					: 0.5f * (easeOutPart(t * 2.0f - 2.0f, mTension) + 2.0f);
		}

		private float easeInPart(float t, float s) {
			return t * t * ((s + 1.0f) * t - s);
		}

		private float easeOutPart(float t, float s) {
			return t * t * ((s + 1.0f) * t + s);
		}
	}

	/**
	 * Same curve as YFAnticipateOvershootInterpolator, without the chaining side effects.
	 */
	private class DownAnimInterpolator implements Interpolator {

		private final float mTension;

		private DownAnimInterpolator() {
			mTension = 2.0f;
		}

		@Override
		public float getInterpolation(float t) {
			return t < 0.5f ? 0.5f * easeInPart(t * 2.0f, mTension)
					: 0.5f * (easeOutPart(t * 2.0f - 2.0f, mTension) + 2.0f);
		}

		private float easeInPart(float t, float s) {
			return t * t * ((s + 1.0f) * t - s);
		}

		private float easeOutPart(float t, float s) {
			return t * t * ((s + 1.0f) * t + s);
		}
	}
}
