/*
 * A frame overlay that shows either a loading tip, with an animated top icon and text, or an error
 * container with its own animation. The tip has two looks, chosen by firstLoading. The
 * first-loading look restores the tip's original min size and padding, captured in
 * onFinishInflate, with no background and the anim_loading icon. The later look uses fixed dp
 * sizes, a boxed background and anim_loading_2. currentIcon records which animation is installed,
 * so repeated calls restart it instead of replacing it.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevel.base.utils.DeviceUtils;
import com.valrirel.fangyan.R;

public class LoadingView extends FrameLayout {
	
	private TextView tipText;
	
	/**
	 * Picks the tip style in showLoading. It starts true and is cleared by setNotFirstLoading or
	 * by a non-animated first-loading call; restartLoading sets it again.
	 */
	private boolean firstLoading = true;
	/**
	 * Resource id of the compound drawable currently on tipText, 0 until one is installed.
	 */
	private int currentIcon;
	private LinearLayout errorContainer;
	private ImageView loadingImage;
	/**
	 * Top compound drawable of tipText; loadingAnimation is the separate drawable of loadingImage
	 * inside the error container.
	 */
	private AnimationDrawable animation;
	private AnimationDrawable loadingAnimation;
	/**
	 * Original tip metrics, kept so updateAnimation can undo the sizes that applyOtherStyle sets.
	 */
	private int tipMinHeight;
	private int tipMinWidth;
	private int tipPaddingLeft;
	private int tipPaddingTop;
	private int tipPaddingRight;
	private int tipPaddingBottom;

	public LoadingView(Context context) {
		super(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("NewApi")
	public LoadingView(Context context, AttributeSet attrs, int defStyleAttr,
					   int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Requires the inflated layout to contain these three ids; the metrics are read before any
		// style call changes them.
		tipText = (TextView) findViewById(R.id.tv_load_anim);
		errorContainer = (LinearLayout) findViewById(R.id.ll_err_container);
		loadingImage = (ImageView) findViewById(R.id.iv_loading);
		tipMinHeight = tipText.getMinHeight();
		tipMinWidth = tipText.getMinWidth();
		tipPaddingLeft = tipText.getPaddingLeft();
		tipPaddingTop = tipText.getPaddingTop();
		tipPaddingRight = tipText.getPaddingRight();
		tipPaddingBottom = tipText.getPaddingBottom();
	}
	
	public boolean isFirstLoading() {
		return firstLoading;
	}
	
	public void setNotFirstLoading() {
		firstLoading = false;
	}
	
	public void restartLoading() {
		// Acts only after the first-loading phase has ended: it switches back to the first style
		// and starts its animation without touching the visibility or the text.
		if (!firstLoading) {
			firstLoading = true;
			updateAnimation(true);
		}
	}
	
	/**
	 * Example: on a first load with percent 45 the tip reads the tip_first_loading string followed
	 * by ": 45%". With percent -1 no number is shown.
	 */
	public void showLoading(boolean animate, int percent) {
		tipText.setVisibility(VISIBLE);
		errorContainer.setVisibility(GONE);
		tipText.setText(buildTip(getContext(), firstLoading, percent));
		if (firstLoading) {
			updateAnimation(animate);
		} else {
			applyOtherStyle(animate);
		}
	}
	
	private void updateAnimation(boolean animate) {
		// Clears the boxed background, min size and padding that applyOtherStyle may have set.
		tipText.setBackgroundResource(0);
		tipText.setMinHeight(tipMinHeight);
		tipText.setMinWidth(tipMinWidth);
		tipText.setPadding(tipPaddingLeft, tipPaddingTop, tipPaddingRight, tipPaddingBottom);
		if (animate) {
			if (currentIcon != R.drawable.anim_loading) {
				if (animation != null) {
					animation.stop();
				}
				tipText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.anim_loading, 0, 0);
				Drawable[] drawables = tipText.getCompoundDrawables();
				// Index 1 is the top slot, matching the position set just above; the cast needs
				// the resource to be an animation drawable.
				animation = (AnimationDrawable) drawables[1];
				animation.start();
				currentIcon = R.drawable.anim_loading;
			} else {
				// animation cannot be null here, because currentIcon only equals this id after the
				// branch above has installed and stored it.
				animation.start();
			}
		} else {
			if (animation != null) {
				animation.stop();
			}
			// A non-animated first load also ends the first-loading phase, so the next showLoading
			// uses the boxed style.
			firstLoading = false;
		}
	}
	
	private void applyOtherStyle(boolean animate) {
		// Box of at least 140 by 97 dp with 13/15/13/12 dp padding, converted to pixels for the
		// current screen.
		tipText.setMinHeight(DeviceUtils.dp2px(getContext(), 97));
		tipText.setMinWidth(DeviceUtils.dp2px(getContext(), 140));
		tipText.setPadding(
				DeviceUtils.dp2px(getContext(), 13), 
				DeviceUtils.dp2px(getContext(), 15), 
				DeviceUtils.dp2px(getContext(), 13), 
				DeviceUtils.dp2px(getContext(), 12));
		tipText.setBackgroundResource(R.drawable.other_loading_bg);
		if (animate) {
			if (currentIcon != R.drawable.anim_loading_2) {
				if (animation != null) {
					animation.stop();
				}
				tipText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.anim_loading_2, 0, 0);
				Drawable[] drawables = tipText.getCompoundDrawables();
				animation = (AnimationDrawable) drawables[1];
				animation.start();
				currentIcon = R.drawable.anim_loading_2;
			} else {
				animation.start();
			}
		} else {
			if (animation != null) {
				animation.stop();
			}
		}
	}
	
	/**
	 * The separator differs by style: ": " for the first load and a space otherwise, so percent 80
	 * gives "…: 80%" or "… 80%".
	 */
	public static final CharSequence buildTip(Context context, boolean first, int percent) {
		StringBuilder sb = new StringBuilder(64);
		if (first) {
			sb.append(context.getString(R.string.tip_first_loading));
			if (isValidProgress(percent)) {
				sb.append(": ").append(percent).append("%");
			}
		} else {
			sb.append(context.getString(R.string.tip_other_loading));
			if (isValidProgress(percent)) {
				sb.append(" ").append(percent).append("%");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Inclusive range of 0 to 100; a value outside it means no number is shown.
	 */
	public static final boolean isValidProgress(int percent) {
		return percent >= 0 && percent <= 100;
	}

	public boolean isErrorShown() {
		return errorContainer.getVisibility() == VISIBLE;
	}

	/**
	 * Makes the whole view visible, swaps the tip for the error container and starts
	 * loadingImage's animation, which is fetched once and then reused.
	 */
	public void showError() {
		setVisibility(VISIBLE);
		tipText.setVisibility(GONE);
		errorContainer.setVisibility(VISIBLE);
		if (loadingAnimation == null) {
			loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
		}
		loadingAnimation.start();
	}

	public void hideLoading() {
		// Stops only the error-container animation before hiding the whole view.
		if (loadingAnimation != null) {
			loadingAnimation.stop();
		}
		errorContainer.setVisibility(GONE);
		setVisibility(GONE);
	}
}
