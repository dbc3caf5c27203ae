/*
 * A live-stream bottom bar that switches between a button row and a message input inside a
 * ViewSwitcher. onFinishInflate looks up the children and wires the menu, voice and comment
 * buttons. The owner then supplies the video, listeners and reward callbacks through setters and
 * pushes play state, progress, watcher count and orientation. The menu toggle opens the animated
 * menu, while voice and comment clicks act only when FilterUtil.filterTouristsMode() returns true.
 * At completion, an open menu is closed only if playback ever reached STATE_PLAYING.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.dialog.AnimaMenuDialog;
import com.valrirel.fangyan.act.dialog.VoiceDialog;
import com.valrirel.fangyan.act.view.AbsVideoView;
import com.valrirel.fangyan.act.view.CustomRewardView;
import com.valrirel.fangyan.act.view.MikeView;
import com.valrirel.fangyan.act.view.VoiceToast;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.http.data.VideoData;
import com.valrirel.fangyan.service.msg.body.InGroupJoin;

/**
 * 播放器底部直播工具条
 */
public class PlayerBottomLiveBar extends RelativeLayout implements View.OnClickListener {

    /**
     * Child indexes in the switcher: 0 shows the button row and 1 the message input.
     */
    private static final int SWITCHER_BAR_INDEX = 0;
    private static final int SWITCHER_INPUT_INDEX = 1;

    private VideoData videoData;

    private ViewSwitcher switcher;                    // 输入框切换
    private MessageInput messageInput;

    private ImageView finishButton;                   // 退出按钮
    protected AnimaMenuDialog menuDialog;

    private ImageView menuToggle;
    private MikeView mikeView;                        // 按住话筒进行输入
    private ImageView commentButton;                  // 讨论按钮
    private RewardIcon rewardIcon;                            // 打赏按钮
    private ImageView praiseButton;                   // 赞按钮
    private VoiceDialog voiceDialog;
    private VoiceToast voiceToast;

    /**
     * Set on the first STATE_PLAYING and never cleared in this class.
     */
    boolean liveStarted = false;

    public PlayerBottomLiveBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerBottomLiveBar(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        switcher = (ViewSwitcher) findViewById(R.id.switcher);
        messageInput = (MessageInput) findViewById(R.id.message_input);
        finishButton = (ImageView) findViewById(R.id.finish);

        // Created during inflation, before any setter can run, so setCanChangeScreenOrientation
        // and applyOrientation can use it directly.
        menuDialog = new AnimaMenuDialog(getContext());

        menuToggle = (ImageView) findViewById(R.id.menu_toggle);

        mikeView = (MikeView) findViewById(R.id.menu_voice);
        commentButton = (ImageView) findViewById(R.id.comment);
        rewardIcon = (RewardIcon) findViewById(R.id.reward_icon);
        praiseButton = (ImageView) findViewById(R.id.praise);

        // Only these three go to onClick; praise and finish get the owner's listener in
        // setClickListener.
        menuToggle.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        mikeView.setOnClickListener(this);

        voiceDialog = new VoiceDialog(getContext());
        // The mic view reports to the voice dialog through its mike interface, and the dialog is
        // given the switcher.
        mikeView.setAboveBound(voiceDialog.getAboveBound());
        mikeView.setMikeInterface(voiceDialog);
        voiceDialog.setActionView(switcher);

        voiceToast = new VoiceToast(getContext());
        voiceToast.setText(getContext().getString(R.string.press_speak));
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.menu_toggle) {
            menuDialog.show();
        } else if (FilterUtil.filterTouristsMode()) {
            // 真正的那些让用户登录之后才能做的事
            if (v.getId() == R.id.menu_voice) {
                // A plain click on the mic only shows the press-to-speak toast.
                if (voiceToast != null)
                    voiceToast.show();
            } else {
                // The comment button shows the input, focuses its text field and opens the
                // keyboard.
                switchChild(switcher, SWITCHER_INPUT_INDEX);
                messageInput.getInputText().requestFocus();
                toggleKeyboard(true, messageInput.getInputText());
            }
        }
    }

    /**
     * 设置视频对象
     */
    public void setVideo(VideoData videoData) {
        this.videoData = videoData;
        rewardIcon.setVideo(videoData);
        messageInput.setVideoDdata(videoData);

        // A null video or the user's own video disables reward and praise; the video is still
        // passed to both children first, even when null.
        if (videoData == null || videoData.isMine()) {
            // 自己发表的视频/音频不能送礼和点赞
            rewardIcon.setEnabled(false);
            praiseButton.setEnabled(false);
        } else {
            rewardIcon.setEnabled(true);
            praiseButton.setEnabled(true);
        }
    }

    public void resetInput(boolean hideOpacity, boolean dontChange) {
        messageInput.resetInput(hideOpacity, dontChange);
    }

    public void setMessageInputListener(MessageInput.MessageInputListener l) {
        messageInput.setMessageInputListener(l);
        // The same listener receives both typed and voice barrage input.
        voiceDialog.setBarrListener(l);
    }

    public void setClickListener(OnClickListener l) {
        praiseButton.setOnClickListener(l);
        finishButton.setOnClickListener(l);
    }

    public void setMenuClickListener(AnimaMenuDialog.MenuClickListener l) {
        if (menuDialog != null) {
            menuDialog.setMenuClickListener(l);
        }
    }

    public void setRewardCallback(RewardIcon.RewardInfoCallback rewardCallback) {
        rewardIcon.setRewardCallback(rewardCallback);
    }

    public void setCustomRewardView(CustomRewardView crv) {
        rewardIcon.setCustomRewardView(crv);
    }

    /**
     * The reward icon gets every state; the switch only tracks start and the two end states.
     */
    public void setPlayState(int playState) {
        rewardIcon.setPlayState(playState);
        switch (playState) {
            case AbsVideoView.STATE_PLAYING: {
                liveStarted = true;
                break;
            }
            case AbsVideoView.STATE_COMPLETE:
                // The menu is closed at the end only if the stream ever played; the keyboard is
                // hidden in both end states either way.
                if (menuDialog != null && liveStarted) {
                    if (menuDialog.isShowing()) {
                        menuDialog.dismiss();
                    }
                }
                hideKeyboard();
                break;
            case AbsVideoView.STATE_COMPLETE_TIP:
                if (menuDialog != null && liveStarted) {
                    if (menuDialog.isShowing()) {
                        menuDialog.dismiss();
                    }
                }
                hideKeyboard();
                break;
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public void setHasPraised(boolean praised) {
        praiseButton.setSelected(praised);
    }

    public void showInput(boolean needInput) {
        if (needInput) {
            switchChild(switcher, SWITCHER_INPUT_INDEX);
        } else {
            switchChild(switcher, SWITCHER_BAR_INDEX);
        }
    }

    private void toggleKeyboard(boolean show, View target) {
        Util.setKeyboardVisible(getContext(), show, target);
    }

    /**
     * Returns whether the displayed child changed; asking for the child already shown does nothing
     * and returns false.
     */
    private boolean switchChild(ViewSwitcher switcher, int index) {
        boolean switched = true;
        if (switcher.getDisplayedChild() != index) {
            switcher.setDisplayedChild(index);
            switched = true;
        } else {
            switched = false;
        }
        return switched;
    }

    public void updateProgress(float progress, int duration) {
        rewardIcon.updateRewardState(progress, duration);
    }

    /**
     * 更新观看人数
     */
    public void updateWatcherCount(InGroupJoin inGroupJoin) {
        // A null join message is ignored.
        if (inGroupJoin != null)
            rewardIcon.setWatcherCount(inGroupJoin.total);
    }

    public void setCanChangeScreenOrientation(boolean canChange) {
        menuDialog.setRotateVisible(canChange);
    }

    public void applyOrientation(boolean portrait) {
        // Open dialogs close before the orientation changes. In landscape, the comment button is
        // removed from layout and the keyboard is hidden.
        if (voiceDialog.isShowing()) {
            voiceDialog.dismiss();
        }
        if (menuDialog.isShowing()) {
            menuDialog.dismiss();
        }
        mikeView.setPortrait(portrait);
        voiceDialog.setPortrait(portrait);
        menuDialog.setPortrait(portrait);
        commentButton.setVisibility(portrait ? VISIBLE : GONE);

        if (!portrait) {
            hideKeyboard();
        }
    }

}
