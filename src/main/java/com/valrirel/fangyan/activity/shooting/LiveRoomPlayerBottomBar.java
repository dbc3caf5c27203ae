/*
 * Bottom bar of a live room player whose ViewSwitcher toggles between child 0 and the message
 * input at child 1. Tapping the comment button shows the input, focuses its text field and opens
 * the keyboard. The setters forward listeners to children looked up in onFinishInflate, so they
 * must run after inflation or the fields are still null.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.view.CustomRewardView;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.http.data.VideoData;

public class LiveRoomPlayerBottomBar extends LinearLayout implements
		View.OnClickListener {

	private static final String TAG = PlayerBottomBar.class.getSimpleName();
	private ViewSwitcher switcher;
	private MessageInput messageInput;
	private ImageView commentButton;
	private RewardIcon rewardIcon;
	private VideoData video;

	public LiveRoomPlayerBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LiveRoomPlayerBottomBar(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		switcher = (ViewSwitcher) findViewById(R.id.switcher);
		messageInput = (MessageInput) findViewById(R.id.message_input);
		commentButton = (ImageView) findViewById(R.id.comment);
		rewardIcon = (RewardIcon) findViewById(R.id.reward_icon);

		commentButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// When this check returns false the click ends before the input is opened.
		if (!FilterUtil.filterTouristsMode())
			return;

		// 评论按钮
		switchTo(switcher, 1);
		messageInput.getInputText().requestFocus();
		toggleKeyboard(true, messageInput.getInputText());
	}

	public void setVideo(VideoData video) {
		this.video = video;
		rewardIcon.setVideo(video);
		// Rewards are enabled only for a non-null video that isMine() reports as not the user's
		// own; a null video disables them.
		if (video != null && !video.isMine()) {
			rewardIcon.setEnabled(true);
		} else {
			rewardIcon.setEnabled(false);
		}
	}

	public void setMessageInputListener(MessageInput.MessageInputListener listener) {
		messageInput.setMessageInputListener(listener);
	}

	public void setRewardCallback(RewardIcon.RewardCallback listener) {
		rewardIcon.setRewardCallback(listener);
	}

	public void setCustomRewardView(CustomRewardView view) {
		rewardIcon.setCustomRewardView(view);
	}

	/**
	 * Index 1 holds the message input and index 0 the other view of the switcher.
	 */
	public void setInputVisible(boolean visible) {
		if (visible) {
			switchTo(switcher, 1);
		} else {
			switchTo(switcher, 0);
		}
	}

	/**
	 * 切换键盘
	 * 
	 * @param show
	 *            true 显示 false 不显示
	 * @param contentEt
	 *            输入框
	 */
	private void toggleKeyboard(boolean show, View contentEt) {
		Util.setKeyboardVisible(getContext(), show, contentEt);
	}

	/**
	 * 切换view
	 * 
	 * @param switcher
	 * @param index
	 * @return true 切换了 false 没有切换
	 */
	private boolean switchTo(ViewSwitcher switcher, int index) {
		// setDisplayedChild is called only when the index differs; the result tells the caller
		// whether it was.
		if (switcher.getDisplayedChild() != index) {
			switcher.setDisplayedChild(index);
			return true;
		}
		return false;
	}
}
