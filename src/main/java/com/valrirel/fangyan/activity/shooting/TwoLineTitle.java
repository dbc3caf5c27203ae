/*
 * A title bar that reveals a hidden first line. Tapping the down icon shows line one and the up
 * icon, fades the down icon out and schedules a collapse after 3000 ms. Tapping up, the timer or
 * hideNow collapses it again. The animating flag drops taps while a slide runs, and each slide
 * cancels any pending auto-hide.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.valrirel.fangyan.R;

public class TwoLineTitle extends RelativeLayout implements View.OnClickListener {

	private View lineOneView;
	private View downIcon;
	private View upIcon;
	private boolean animating;

	public TwoLineTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TwoLineTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TwoLineTitle(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		// The layout must contain all three ids, or setOnClickListener fails on null.
		lineOneView = findViewById(R.id.line_one);
		downIcon = findViewById(R.id.ic_down);
		upIcon = findViewById(R.id.ic_up);
		downIcon.setOnClickListener(this);
		upIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ic_up:
			slideUp();
			break;
		case R.id.ic_down:
			slideDown();
			// This runs even when slideDown ignored the tap, which restarts the 3000 ms timer.
			scheduleHide(3000);
		default:
			break;
		}
	}

	private void slideDown() {
		if (animating == false) {// ignore clicks while a slide animation is still running
			animating = true;
			// Cancelling here stops an earlier auto-hide from collapsing the bar mid-expand.
			handler.removeCallbacks(autoHideTask);
			setLineOneVisible(true);
			startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.pull_down));
			Animation anim_out = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
			anim_out.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// The flag clears when the down icon's fade-out ends. The icon was already
					// made INVISIBLE, so it stays hidden afterwards.
					animating = false;
				}
			});
			downIcon.setVisibility(View.INVISIBLE);
			downIcon.startAnimation(anim_out);
		}
	}

	private void slideUp() {
		if (animating == false) {// ignore clicks while a slide animation is still running
			animating = true;
			handler.removeCallbacks(autoHideTask);
			Animation anim_out = AnimationUtils.loadAnimation(getContext(), R.anim.push_up);
			anim_out.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// Line one and the up icon disappear only after the push-up ends, so they stay
					// visible while it plays.
					setLineOneVisible(false);
				}
			});
			startAnimation(anim_out);
			anim_out = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
			anim_out.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					downIcon.setVisibility(View.VISIBLE);
					// The down icon returns and taps are accepted again only once its fade-in
					// finishes.
					animating = false;
				}
			});
			downIcon.startAnimation(anim_out);
		}
	}

	/**
	 * If a slide is running when this fires, slideUp ignores it and nothing retries.
	 */
	private Runnable autoHideTask = new Runnable() {
		@Override
		public void run() {
			slideUp();
		}
	};
	private Handler handler = new Handler();

	private void scheduleHide(int delayMillis) {
		// A zero or negative delay collapses at once. slideUp itself cancels any pending task.
		if (delayMillis <= 0) {
			slideUp();
		} else {
			handler.removeCallbacks(autoHideTask);
			handler.postDelayed(autoHideTask, delayMillis);
		}
	}

	void hideNow() {
		scheduleHide(0);
	}

	/**
	 * GONE also removes the space the two views took in the layout.
	 */
	private void setLineOneVisible(boolean b) {
		if (b) {
			lineOneView.setVisibility(VISIBLE);
			upIcon.setVisibility(VISIBLE);
		} else {
			lineOneView.setVisibility(GONE);
			upIcon.setVisibility(GONE);
		}
	}
}
