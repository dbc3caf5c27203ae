/*
 * Bottom control bar of a video player, wired up in onFinishInflate once its XML children exist.
 * It holds a progress panel with a seek bar and time text, a ViewSwitcher that flips to a message
 * input, and buttons for play, finish, menu, voice, comment, reward and praise. The host feeds it
 * playback data through setPlayState, updateProgress and setBufferProgress, and supplies listeners
 * through the setters. Menu, voice and comment taps are handled here, while play, finish and
 * praise taps go to the host. Most setters dereference fields filled in onFinishInflate, so they
 * must be called after inflation.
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
import com.valrirel.fangyan.act.dialog.VoiceDialog;
import com.valrirel.fangyan.act.view.AbsVideoView;
import com.valrirel.fangyan.act.view.CustomRewardView;
import com.valrirel.fangyan.act.view.MikeView;
import com.valrirel.fangyan.act.view.VoiceToast;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.http.data.VideoData;

public class PlayerBottomVodBar extends RelativeLayout implements
		View.OnClickListener {

	private View progressPanel;
	private SeekBar progressBar;
	private TextView timeText;

	private ViewSwitcher switcher;
	private MessageInput messageInput;

	private ImageView playButton;
	private ImageView finishButton;
	
	private ImageView menuToggle;
	private MikeView voiceMike;								//话筒
	private ImageView commentButton;						//评论
	private RewardIcon rewardIcon;							//赞赏
	protected AnimaMenuDialog menuDialog;
	private ImageView praiseButton;
	private VoiceDialog voiceDialog;						//录音、弹幕
	private VoiceToast voiceToast;

	/**
	 * Child indexes in switcher; PAGE_INPUT is the page a comment tap opens before focusing the
	 * message input.
	 */
	private static final int PAGE_VIDEO = 0;
	private static final int PAGE_INPUT = 1;
	/**
	 * Set true by STATE_PLAYING; the completion states close the menu only once this is set.
	 */
	boolean playing = false;


	public PlayerBottomVodBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayerBottomVodBar(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		progressPanel = findViewById(R.id.progress_panel);
		progressBar = (SeekBar) findViewById(R.id.progress);
		timeText = (TextView) findViewById(R.id.time);
		switcher = (ViewSwitcher) findViewById(R.id.switcher);
		messageInput = (MessageInput) findViewById(R.id.message_input);

		playButton = (ImageView) findViewById(R.id.play);
		finishButton = (ImageView) findViewById(R.id.finish);

		// menuDialog is created here rather than in a constructor, so it is null until inflation
		// finishes; setMenuClickListener checks for that.
		menuDialog = new AnimaMenuDialog(getContext());
		menuToggle = (ImageView) findViewById(R.id.menu_toggle);
		voiceMike = (MikeView) findViewById(R.id.menu_voice);
		commentButton = (ImageView) findViewById(R.id.comment);
		rewardIcon = (RewardIcon) findViewById(R.id.reward_icon);
		praiseButton = (ImageView) findViewById(R.id.praise);
		
		menuToggle.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		voiceMike.setOnClickListener(this);
		
		// voiceDialog must exist before voiceMike is wired, because the mike takes its above bound
		// and uses the dialog as its mike interface.
		voiceDialog = new VoiceDialog(getContext());
		voiceMike.setAboveBound(voiceDialog.getAboveBound());
		voiceMike.setMikeInterface(voiceDialog);
		
		voiceDialog.setActionView(switcher);
		
		voiceToast = new VoiceToast(getContext());
		voiceToast.setText(getContext().getString(R.string.press_speak));
	}

	@Override
	public void onClick(View v) {
		// The menu toggle works for every user; every other tap must first pass
		// FilterUtil.filterTouristsMode() and is dropped when that returns false.
		if(v.getId() == R.id.menu_toggle){
			menuDialog.show();
			return;
		}
		
		if (!FilterUtil.filterTouristsMode()) {
			return;
		}
		
		if(v.getId() == R.id.menu_voice){
			if(voiceToast != null)
				voiceToast.show();
			return;
		}

		// Only the comment button gets here, since this listener is registered only on the toggle,
		// mike and comment views. The tap flips to the input page, focuses the text field and
		// raises the soft keyboard.
		switchPage(switcher, PAGE_INPUT);
		messageInput.getInputText().requestFocus();
		toggleSoftInput(true, messageInput.getInputText());
	}

	public void setVideo(VideoData vd) {
		rewardIcon.setVideo(vd);
		messageInput.setVideoDdata(vd);
		// A null video, or one whose isMine() is true, disables reward and praise; rewardIcon
		// still receives the null first.
		if(vd == null || vd.isMine()){
			rewardIcon.setEnabled(false);
			praiseButton.setEnabled(false);
		}else{
			rewardIcon.setEnabled(true);
			praiseButton.setEnabled(true);
		}
		messageInput.hideDanmuButton();
	}

	public void setInputFocusable(boolean focusable, boolean andShow) {
		messageInput.resetInput(focusable, andShow);
	}

	public void setMessageInputListener(MessageInput.MessageInputListener listener) {
		messageInput.setMessageInputListener(listener);
		// The same listener also receives voiceDialog's events through setBarrListener.
		voiceDialog.setBarrListener(listener);		
	}

	public void setSeekListener(SeekBar.OnSeekBarChangeListener listener) {
		progressBar.setOnSeekBarChangeListener(listener);
	}

	/**
	 * Play, finish and praise taps go to the host's listener instead of this class's onClick.
	 */
	public void setClickListener(View.OnClickListener listener) {
		praiseButton.setOnClickListener(listener);
		finishButton.setOnClickListener(listener);
		playButton.setOnClickListener(listener);
	}
	 
	public void setMenuClickListener(AnimaMenuDialog.MenuClickListener listener) {
		if (menuDialog != null) {
			menuDialog.setMenuClickListener(listener);
		}
	}
	
	public void setRewardCallback(RewardIcon.RewardInfoCallback callback){
		rewardIcon.setRewardCallback(callback);
	}
	
	public void setCustomRewardView(CustomRewardView rewardView){
		rewardIcon.setCustomRewardView(rewardView);
	}

	/**
	 * Despite the names, progress becomes the seek bar's maximum and secondary its position. A
	 * drag by the user leaves the thumb alone, so it is not pulled back while the user is
	 * dragging.
	 */
	public void updateProgress(boolean byUser, int progress, int secondary) {
		progressBar.setMax(progress);
		if (!byUser) {
			progressBar.setProgress(secondary);
		}

		// The time text gets the maximum minus the position, plus 500. For example, progress 10000
		// and secondary 3200 pass 7300 to parseDuration.
		int mms = progress - secondary + 500;
		timeText.setText(StringUtils.parseDuration(mms));
	}

	public void setBufferProgress(int buffer, int maxtime) {
		// A zero maxtime returns early and avoids a float division by zero, which would give an
		// infinite or NaN ratio.
		if (maxtime == 0)
			return;
		// The buffer is scaled to the seek bar range: buffer 30, maxtime 60 and max 10000 give a
		// secondary progress of 5000.
		int secondary = (int) ((float) buffer / maxtime * progressBar.getMax());
		progressBar.setSecondaryProgress(secondary);
	}

	public void setPlayState(int state) {

		// rewardIcon receives every state, including those the switch ignores.
		rewardIcon.setPlayState(state);
		switch (state) {
		case AbsVideoView.STATE_PLAYING:
			playButton.setImageResource(R.drawable.ic_pause_2);
			playing = true;
			break;
		case AbsVideoView.STATE_COMPLETE:
			playButton.setImageResource(R.drawable.ic_play_2);
			// On completion the menu is closed only if it is showing and playing has been set; the
			// keyboard is hidden either way.
			if (null != menuDialog && playing && menuDialog.isShowing()) {
				menuDialog.dismiss();
			}
			hideInputMethod();
			break;
		// Does the same cleanup as STATE_COMPLETE but leaves the play icon unchanged.
		case AbsVideoView.STATE_COMPLETE_TIP:
			if (null != menuDialog && playing && menuDialog.isShowing()) {
				menuDialog.dismiss();
			}
			hideInputMethod();
			break;
		case AbsVideoView.STATE_IDLE:
		case AbsVideoView.STATE_PAUSED:
			playButton.setImageResource(R.drawable.ic_play_2);
			break;
		default:
			break;
		}
	}
	
	private void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Uses this bar's window token, so it only has an effect while the bar is attached to
			// a window; a null manager is skipped.
			imm.hideSoftInputFromWindow(getWindowToken(), 0); 
		}
	}

	public void setHasPraised(boolean isPraised) {
		praiseButton.setSelected(isPraised);
	}

	public void setInputPageShown(boolean shown) {
		if (shown) {
			switchPage(switcher, PAGE_INPUT);
		} else {
			switchPage(switcher, PAGE_VIDEO);
		}
	}

	private void toggleSoftInput(boolean stateVisible, View input) {
		Util.setKeyboardVisible(getContext(), stateVisible, input);
	}

	// Shows the given page; the progress panel is hidden while the input page is shown.
	private boolean switchPage(ViewSwitcher switcher, int page) {

		boolean change = false;
		// Returns true only when the displayed page actually changes; asking for the current page
		// leaves the progress panel's visibility untouched.
		if (switcher.getDisplayedChild() != page) {
			switcher.setDisplayedChild(page);
			progressPanel.setVisibility(page == PAGE_INPUT?View.INVISIBLE:View.VISIBLE);
			change = true;
		}

		return change;
	}
	
	public void setRewardProgress(float playtime,  int videoDuration){
		rewardIcon.updateRewardState(playtime, videoDuration);
	}
	
	/**
	 * 是否允许切换屏幕方向
	 * @param orientation
	 */
	public void setCanChangeScreenOrientation(boolean orientation) {
		menuDialog.setRotateVisible(orientation);
	}
	
	/**
	 * 应用横竖屏布局变更
	 * @param isPortrait
	 */
	public void applyOrientation(boolean isPortrait) {
		// Open dialogs are closed before their portrait flag changes, so they next open with the
		// new setting.
		if (voiceDialog.isShowing()) {
			voiceDialog.dismiss();
		}
		if (menuDialog.isShowing()) {
			menuDialog.dismiss();
		}
		voiceMike.setPortrait(isPortrait);
		voiceDialog.setPortrait(isPortrait);
		menuDialog.setPortrait(isPortrait);
		// In landscape the comment button is removed from layout and the keyboard is closed.
		commentButton.setVisibility(isPortrait?View.VISIBLE:View.GONE);
		
		if (!isPortrait) {
			hideInputMethod();
		}
	}
	
}
