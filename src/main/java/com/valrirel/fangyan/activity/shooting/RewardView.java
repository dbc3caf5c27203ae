/*
 * A reward animation view: a handler message makes the coin and gift images fade out, then a coin
 * label appears and shrinks while sliding upward. The three child views are found in
 * onFinishInflate, so the animations need inflation first.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.util.ScreenUtils;

public class RewardView extends FrameLayout {
	private ImageView coinImage;
	private ImageView tvImage;
	private TextView coinText;

	public RewardView(Context context) {
		super(context);
	}

	public RewardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RewardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@SuppressLint("NewApi")
	public RewardView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		coinImage = (ImageView) findViewById(R.id.iv_given_coin);
		tvImage = (ImageView) findViewById(R.id.iv_given_tv);
		coinText = (TextView) findViewById(R.id.tv_coin);
	}

	private void fadeOutGift() {
		// A 300 ms fade shared by both images; when it ends they are hidden and the coin label is
		// shown.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(300);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				coinImage.setVisibility(View.GONE);
				tvImage.setVisibility(View.GONE);
				showCoinText();
			}
		});
		coinImage.startAnimation(alphaAnimation);
		tvImage.startAnimation(alphaAnimation);
	}

	private void showCoinText() {
		coinText.setVisibility(View.VISIBLE);
		// Always shows the fixed text "0.1".
		playCoinAnimation(getContext(), "0.1");
	}

	@SuppressWarnings("unused")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A message with what set to 2 starts the fade; other messages are ignored.
			case 2:
				fadeOutGift();
				break;

			default:
				break;
			}
		}
	};

	public void playCoinAnimation(Context context, String str) {
		int myWidth = ScreenUtils.getScreenWidth(context);
		AnimationSet set = new AnimationSet(false);
		// Shrinks the label from full size to nothing over one second and keeps it at that end
		// state.
		Animation animation = new ScaleAnimation(1, 0, 1, 0,
				Animation.RELATIVE_TO_PARENT, 0.05f, -1,
				0);
		animation.setDuration(1000);
		animation.setFillAfter(true);

		// Moves the label up by a quarter of the screen width, e.g. 270 pixels on a
		// 1080-pixel-wide screen.
		Animation animation2 = new TranslateAnimation(0, 0, 0, -myWidth / 4);
		animation2.setDuration(1000);

		set.addAnimation(animation);
		// The set keeps its final state, so the label stays shrunk and moved until another
		// animation or visibility change.
		set.setFillAfter(true);
		set.addAnimation(animation2);
		coinText.setText(str);
		coinText.startAnimation(set);
	}
}
