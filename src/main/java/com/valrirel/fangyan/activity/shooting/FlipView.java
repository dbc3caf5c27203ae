/*
 * Plays a 400 ms animation on a tap, and when it ends switches which of its first two children is
 * visible. After inflation the first child is the front and the second the back. The animating
 * flag blocks taps while an animation runs, and showingBack is toggled at each end.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.valrirel.fangyan.widget.FlipAnimator;

public class FlipView extends FrameLayout implements View.OnClickListener,
		Animation.AnimationListener {

	private static final String TAG = FlipView.class.getSimpleName();
	private boolean animating;
	private boolean showingBack;
	private Handler handler = new Handler();
	
	private View frontView;
	private View backView;

	public FlipView(Context context) {
		super(context);
	}

	public FlipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("NewApi")
	public FlipView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Either may be null when the layout has fewer than two children, which is why
		// onAnimationEnd checks both.
		frontView = getChildAt(0);
		backView = getChildAt(1);
	}
	
	@Override
	public void onClick(View view) {
		if (animating) {
			return;
		}
		// The handler is released on the first tap and never recreated, so later taps skip this
		// block.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		// Passed to FlipAnimator with an accelerating interpolator and a 400 ms duration. The face
		// swap waits for onAnimationEnd.
		FlipAnimator matrix = new FlipAnimator(0f, 360f, 0, false);
		matrix.setAnimationListener(this);
		matrix.setInterpolator(new AccelerateInterpolator());
		matrix.setDuration(400);
		startAnimation(matrix);
	}

	@Override
	public void onAnimationStart(Animation animation) {
		animating = true;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Faces are set from showingBack before it is toggled. Starting from false, the first end
		// shows the front and hides the back, and the second end shows the back.
		if (!showingBack) {
			if (frontView != null) {
				frontView.setVisibility(View.VISIBLE);
			}
			if (backView != null) {
				backView.setVisibility(View.INVISIBLE);
			}
		} else {
			if (frontView != null) {
				frontView.setVisibility(View.INVISIBLE);
			}
			if (backView != null) {
				backView.setVisibility(View.VISIBLE);
			}
		}
		showingBack = !showingBack;
		animating = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
