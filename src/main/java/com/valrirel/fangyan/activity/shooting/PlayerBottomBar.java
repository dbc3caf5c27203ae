/*
 * A playback control bar that wires up its child views after inflation and lets a host attach
 * listeners for seeking, the play, finish and praise buttons, the pop-up menu, message input and
 * rewards. A ViewSwitcher toggles between the controls (child 0) and the message input (child 1),
 * and switchTo keeps the hide-keyboard view and progress panel in step with it. setVideo decides
 * which controls apply to the current video, updateProgress and setPlayState are fed by the
 * player, and the playing flag lets a completed video close the menu dialog.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.weldevel.base.utils.StringUtils;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.dialog.AnimaMenuDialog;
import com.valrirel.fangyan.act.view.AbsVideoView;
import com.valrirel.fangyan.act.view.CustomRewardView;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.http.data.VideoData;

public class PlayerBottomBar extends RelativeLayout implements
		View.OnClickListener {

	private static final String TAG = PlayerBottomBar.class.getSimpleName();
	private View progressPanel;
	private SeekBar progressBar;
	private TextView timeText;

	private ViewSwitcher switcher;

	private View hideKeyboardView;
	private MessageInput messageInput;
	private ImageView playButton;
	private ImageView finishButton;
	private ImageView menuToggle;
	private ImageView commentButton;
	private RewardIcon rewardIcon;
	private ImageView praiseButton;
	protected AnimaMenuDialog menuDialog;
	private VideoData video;
	boolean playing = false;

	public PlayerBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayerBottomBar(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Only the hide-keyboard, menu and comment views get this bar as their click listener;
		// praise, finish and play wait for setClickListener.
		progressPanel = findViewById(R.id.progress_panel);
		progressBar = (SeekBar) findViewById(R.id.progress);
		timeText = (TextView) findViewById(R.id.time);

		switcher = (ViewSwitcher) findViewById(R.id.switcher);

		hideKeyboardView = findViewById(R.id.hide_keyboard);
		messageInput = (MessageInput) findViewById(R.id.message_input);

		playButton = (ImageView) findViewById(R.id.play);
		finishButton = (ImageView) findViewById(R.id.finish);

		// Created here, so setMenuClickListener and setPlayState see null before inflation
		// finishes.
		menuDialog = new AnimaMenuDialog(getContext());
		menuToggle = (ImageView) findViewById(R.id.menu_toggle);
		commentButton = (ImageView) findViewById(R.id.comment);
		rewardIcon = (RewardIcon) findViewById(R.id.reward_icon);
		praiseButton = (ImageView) findViewById(R.id.praise);

		hideKeyboardView.setOnClickListener(this);
		menuToggle.setOnClickListener(this);
		commentButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The menu always opens; every other click is acted on only when
		// FilterUtil.filterTouristsMode() returns true.
		if (v.getId() == R.id.menu_toggle) {
			menuDialog.show();
		} else if (FilterUtil.filterTouristsMode()) {
			if (v.getId() == R.id.hide_keyboard) {
				InputMethodManager imm = (InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			} else {
				// Any click other than the menu or hide-keyboard view is the comment button: it
				// shows the input child, focuses its text field and raises the keyboard.
				switchTo(switcher, 1);
				messageInput.getInputText().requestFocus();
				showKeyboard(true, messageInput.getInputText());
			}
		}
	}

	public void setVideo(VideoData video) {
		this.video = video;
		rewardIcon.setVideo(video);
		// Reward and praise are enabled only for a non-null video that isMine() reports as not the
		// user's own.
		if (video != null && !video.isMine()) {
			rewardIcon.setEnabled(true);
			praiseButton.setEnabled(true);
		} else {
			rewardIcon.setEnabled(false);
			praiseButton.setEnabled(false);
		}

		// INVISIBLE keeps the progress panel's layout space while hiding it; a live or missing
		// video has no seekable position or play button.
		if (video == null || video.isLiving()) {
			progressPanel.setVisibility(View.INVISIBLE);
			playButton.setVisibility(View.GONE);
		} else {
			// When the input child is showing, the panel stays hidden; switchTo restores it on
			// return to child 0.
			if (switcher.getDisplayedChild() == 0) {
				progressPanel.setVisibility(View.VISIBLE);
			}
			playButton.setVisibility(View.VISIBLE);
		}
	}

	public void setMessageInputListener(MessageInput.MessageInputListener listener) {
		messageInput.setMessageInputListener(listener);
	}

	public void setSeekListener(SeekBar.OnSeekBarChangeListener listener) {
		progressBar.setOnSeekBarChangeListener(listener);
	}

	public void setClickListener(View.OnClickListener listener) {
		praiseButton.setOnClickListener(listener);
		finishButton.setOnClickListener(listener);
		playButton.setOnClickListener(listener);
	}

	public void setMenuClickListener(AnimaMenuDialog.MenuClickListener listener) {
		if (menuDialog != null)
			menuDialog.setMenuClickListener(listener);
	}

	public void setRewardCallback(RewardIcon.RewardCallback callback) {
		rewardIcon.setRewardCallback(callback);
	}

	public void setCustomRewardView(CustomRewardView view) {
		rewardIcon.setCustomRewardView(view);
	}

	public void updateProgress(boolean fromUser, int duration, int position) {
		// The max is reset on every update, so a duration that changes while playing is picked up.
		progressBar.setMax(duration);
		// During a user drag the bar's own position is left alone so the thumb is not pulled back
		// under the finger.
		if (!fromUser) {
			progressBar.setProgress(position);
		}

		// Recorded video shows time remaining, live shows time elapsed; both add 500 first, e.g.
		// duration 10000 and position 3000 pass 7500 for a recorded video.
		if (video != null && !video.isLiving())
			timeText.setText(StringUtils.parseDuration(duration - position + 500));
		else
			timeText.setText(StringUtils.parseDuration(position + 500));
	}

	public void setPlayState(int state) {
		switch (state) {
		case AbsVideoView.STATE_IDLE:
		case AbsVideoView.STATE_PAUSED:
			playButton.setImageResource(R.drawable.ic_play_2);
			break;
		case AbsVideoView.STATE_PLAYING:
			playButton.setImageResource(R.drawable.ic_pause_2);
			// Set here and cleared nowhere, so it records that playback has started at least once.
			playing = true;
			break;
		case AbsVideoView.STATE_COMPLETE:
			playButton.setImageResource(R.drawable.ic_play_2);
			// On completion the menu is dismissed only if the video reached the playing state
			// earlier.
			if (menuDialog != null) {
				if (playing) {
					menuDialog.dismiss();
				}

			}
			break;

		default:
			break;
		}
	}

	public void setHasPraised(boolean hasPraised) {
		praiseButton.setSelected(hasPraised);
	}

	public void setInputVisible(boolean vis) {
		if (vis) {
			switchTo(switcher, 1);
		} else {
			switchTo(switcher, 0);
		}
	}

	private void showKeyboard(boolean show, View target) {
		Util.setKeyboardVisible(getContext(), show, target);
	}

	/**
	 * Returns true only when the displayed child actually changed; the side views are updated only
	 * on a change.
	 */
	private boolean switchTo(ViewSwitcher switcher, int state) {
		if (switcher.getDisplayedChild() != state) {
			switcher.setDisplayedChild(state);

			hideKeyboardView
					.setVisibility(state == 1 ? View.VISIBLE : View.GONE);

			// The progress panel is shown or hidden only for a non-null recorded video, matching
			// setVideo, which keeps it hidden for live.
			if (video != null && !video.isLiving()) {
				progressPanel
						.setVisibility(state == 1 ? View.INVISIBLE : View.VISIBLE);
			}

			return true;
		} else {
			return false;
		}
	}

	public void playReward(float giftPrice, int giftNum) {
		rewardIcon.updateRewardState(giftPrice, giftNum);
	}
}
