package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.util.AttributeSet;

import com.valrirel.fangyan.act.model.BarrListResult;
import com.valrirel.fangyan.act.model.VideoTaskInfo;
import com.valrirel.fangyan.service.msg.MessagePacket;
import com.valrirel.fangyan.service.msg.body.BarrBody;
import com.valrirel.fangyan.service.msg.body.RoomBody;

/**
 * Base page for the player detail overlay; subclasses override the hooks they need
 */
public abstract class PlayingDetailPage extends PlayPage {

    /**
     * No-op hooks by default; a subclass must implement only isTipShowing, setPlayState and
     * handleMessage.
     */
    public PlayingDetailPage(Context context) {
        super(context);
    }

    public PlayingDetailPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayingDetailPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Update state for playing progress
     *
     * @param isPlaying is video playback
     * @param currentProgress current value of playback progress
     * @param totalProgress total value of playback progress
     */
    void updatePlayProgress(boolean isPlaying, int currentProgress, int totalProgress) {
    }

    /**
     * Update state for load progress
     *
     * @param currentProgress current value of buffer progress
     * @param totalProgress total value of buffer progress
     */
    void setTimeProgress(int currentProgress, int totalProgress) {
    }

    void setTaskInfo(VideoTaskInfo taskInfo) {
    }

    /**
     * Update state for controls based on keyboard visibility
     */
    void setKeyboardState(boolean isShowKeyboard) {
    }

    /**
     * Update message list based on new message
     */
    void showRoomMessage(RoomBody message, boolean openIMAllowed) {
    }

    /**
     * No-op by default; full-screen and keyboard state arrive together in one call.
     */
    void setControlsState(boolean isFullScreen, boolean isShowKeyboard) {
    }

    /**
     * Check if tip is showing
     */
    abstract boolean isTipShowing();

    /**
     * Attach the hosting player activity
     */
    void setPlayerActivity(PlayerActivity playerActivity) {

    }

    /**
     * Resync the message list for the given mode
     */
    void setMessageMode(int messageMode) {

    }

    /**
     * Update state for play state
     */
    abstract void setPlayState(int playState);

    /**
     * Handle message notification
     */
    abstract boolean handleMessage(MessagePacket packet, BarrBody message);

    /**
     * Set state for title bar
     */
    public void setTitleBarShowOrHide(boolean isShow) {

    }

    /**
     * Load message list that can be used later on
     */
    void setBarrageList(BarrListResult barrages) {
    }

    /**
     * Change color used for heart image
     */
    void refreshHeartColor() {
    }

    /**
     * No-op by default; userClicked is forwarded as given, and this base class gives it no
     * meaning.
     */
    void setTitleBarState(boolean userClicked) {
    }

    /**
     * Update state for praise
     */
    void setPraised(boolean isPraised) {
    }

    /**
     * Set state for viewers number
     */
    void setViewerCount(String viewerNumber) {
    }

    /**
     * No-op by default; the VOD page overrides it with a network request whose result arrives
     * later in a callback.
     */
    protected void getFreeRedPacketCount() {
    }

    /**
     * Both arguments are in seconds; the VOD page multiplies each by 1000 before starting its
     * timer.
     */
    public void startCountdown(int time, long offsetSecond) {}

    /**
     * No-op by default; must tolerate being called when no countdown is running.
     */
    public void cancelCountdown() {}

    public void pausePlayback() {
    }

    public void onPlayCompleted() {
    }

    public void hideMessageInput() {
    }

    public void setCanChangeScreenOrientation(boolean enable) {
    }

    public void changeOrientationLayout(boolean horizontal) {
    }

    public void resetPlayer() {
    }

    /**
     * Called once the video data of the page has been loaded
     */
    void onDataLoaded() {
    }

    /**
     * The user moved the playback to progress (ms)
     */
    void onSeek(int progress) {
    }

    /**
     * The server refused the user's barrage: no-op by default
     */
    void onBarrageForbidden() {
    }
}
