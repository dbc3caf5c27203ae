/*
 * Drives an on-demand video screen on top of PlayerActivity: it loads the video's details, praise
 * state and barrage list, plays the video, and asks for payment when the server answers code 2010.
 * Loading runs initSubclassViews, then loadDanmu, then requestVideoInfo, then applyVideoData, then
 * startPlayIfReady. Playback starts only when the fields windowFocused, controlsShown and
 * userPaused, plus the inherited monitoring and completeShown, all allow it. Player state changes
 * call reportVideoStart and reportVideoStop, which are paired by isVideoStarted. Sending a
 * comment, following, praising, rewards and menu actions each make their own request and update
 * detailPage or the screen mode when the reply comes back.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.StringUtils;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.dialog.AnimaMenuDialog;
import com.valrirel.fangyan.act.dialog.ConfirmDialog;
import com.valrirel.fangyan.act.dialog.MeSimpleDetailDialog;
import com.valrirel.fangyan.act.dialog.PayVodDialog;
import com.valrirel.fangyan.act.dialog.ReportDialog;
import com.valrirel.fangyan.act.dialog.UserSimpleDetailDialog;
import com.valrirel.fangyan.act.model.BarrListResult;
import com.valrirel.fangyan.act.model.DanmuResult;
import com.valrirel.fangyan.act.model.IsPraisedData;
import com.valrirel.fangyan.act.model.PraiseResult;
import com.valrirel.fangyan.act.model.VideoInfoResult;
import com.valrirel.fangyan.act.model.account.BaseResult;
import com.valrirel.fangyan.act.model.redPacket.VideoStartResult;
import com.valrirel.fangyan.act.view.AbsVideoView;
import com.valrirel.fangyan.activity.discover.CommonWebViewActivity;
import com.valrirel.fangyan.core.paymodel.CancelCheckFocusResult;
import com.valrirel.fangyan.core.paymodel.FocusReportResult;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.DanmuApi;
import com.valrirel.fangyan.http.UserInfoApi;
import com.valrirel.fangyan.http.VideoApi;
import com.valrirel.fangyan.http.data.GetBarrParam;
import com.valrirel.fangyan.http.data.GroupParam;
import com.valrirel.fangyan.http.data.PraiseParam;
import com.valrirel.fangyan.http.data.SendBarrParam;
import com.valrirel.fangyan.http.data.VideoData;
import com.valrirel.fangyan.service.msg.Constants;
import com.valrirel.fangyan.service.msg.MessagePacket;
import com.valrirel.fangyan.service.msg.body.BarrBody;
import com.valrirel.fangyan.service.msg.body.IOVideoComment;
import com.valrirel.fangyan.service.msg.body.InGiftReward;
import com.valrirel.fangyan.service.msg.body.RoomBody;
import com.valrirel.fangyan.setting.AppNetConfig;

import java.util.Map;

/**
 * 点播
 */
public class PlayerVodActivity extends PlayerActivity implements SeekBar.OnSeekBarChangeListener,
        AnimaMenuDialog.MenuClickListener, MessageInput.MessageInputListener,
        PlayerTitleVodBar.OnAvatarClickListener, RewardIcon.RewardInfoCallback {

    /**
     * Set only by applyVideoData; startPlayIfReady checks it before it runs the follow-up video
     * check.
     */
    protected boolean hasVideoInfo;
    /**
     * Follows the player state: true from PREPARING or PREPARED, false on IDLE, ERROR or COMPLETE.
     * togglePlay uses it to choose between pause/resume and a fresh playVideo().
     */
    protected boolean isPlaying = false;
    /**
     * Last value from onFocusChanged, and one of the conditions setPlaybackActive needs before it
     * starts playback.
     */
    private boolean windowFocused;
    /** 整个播放区是否显示 */
    protected boolean controlsShown = true;
    /** 是否已经上报点播开始 */
    protected boolean isVideoStarted = false;
    /** 用户是否点击了暂停按钮 */
    private boolean userPaused = false;
    /** 是否正在拖动进度条 */
    private boolean isSeeking = false;

    /** 点播会话ID */
    protected int playSeq = 1;

    /**
     * Gives the inherited player the layout this on-demand variant uses.
     */
    @Override
    public int getPlayerLayoutId() {
        return R.layout.player_vod_dialog;
    }

    /**
     * Decides how loading starts. A remote video queries its praise state, plays at once only if
     * it already has a URL and the network is allowed, then loads the barrage and details. A local
     * video skips every request: it applies its own data and plays.
     */
    @Override
    public void initSubclassViews() {
        if (!videoData.isLocal()) {
            playPager.setVideoData(videoData);
            // 查询是否已点赞
            queryDownloadProgress();

            // If the URL is empty or the network is not allowed, playback waits for
            // requestVideoInfo, which calls playVideo() once the video view still has no URI.
            if (!StringUtils.isEmpty(videoData.getUrl()) && isNetworkAllowed()) {
                playVideo();
            }
            loadDanmu();
        }
        else {
            // The same object is passed in, so applyVideoData only sets hasVideoInfo, checks
            // follow status and refreshes playPager, with no vtype copy and no liveCnt increment.
            applyVideoData(videoData);
            playVideo();
        }

    }

    /**
     * Despite its name, asks the server whether the video is praised. setPortraitMode gets true
     * only when the reply is IsPraisedData with data.result == 1. Any other reply, including null,
     * gives false.
     */
    protected void queryDownloadProgress() {
        // The reply is dropped if playback has already stopped, so a late answer does not touch a
        // closed screen.
        VideoApi.isVideoPraised(new OnRequestListener() {

            @Override
            public void onResponse(String msg, int responseCode, Object obj, int updateMode,
                    RequestParams request, Map<String, String> map) {
                // 异步接口容错性处理
                if (isPlaybackStopped()) {
                    return;
                }
                if (obj != null && obj instanceof IsPraisedData
                        && ((IsPraisedData) obj).data.result == 1) {
                    setPortraitMode(true);
                }
                else {
                    setPortraitMode(false);
                }
            }
        }, this, PraiseParam.create(videoData));
    }

    /**
     * 加载弹幕和详情
     */
    protected void loadDanmu() {
        // 加载弹幕
        DanmuApi.getBarrList(new OnRequestListener() {

            // The barrage list reaches detailPage only when the reply is a BarrListResult with ok
            // set. A failure is dropped without a message.
            @Override
            public void onResponse(String msg, int responseCode, Object obj, int updateMode,
                    RequestParams request, Map<String, String> map) {
                // 异步接口容错性处理
                if (isPlaybackStopped()) {
                    return;
                }
                if (obj != null && obj instanceof BarrListResult) {
                    BarrListResult result = (BarrListResult) obj;
                    if (result.ok) {
                        detailPage.setBarrageList(result);
                    }
                }
            }
        }, this, GetBarrParam.create(videoData));

        // 加载点播信息
        requestVideoInfo();
    }

    /** 获取点播信息 */
    private void requestVideoInfo() {
        // Fetches full video details for videoData.vid with an empty second argument. It runs on
        // first load and again after a successful payment.
        VideoApi.getVideoInfo(new OnRequestListener() {

            @Override
            public void onResponse(String msg, int responseCode, Object obj, int updateMode,
                    RequestParams request, Map<String, String> map) {
                if (obj != null && obj instanceof VideoInfoResult) {
                    VideoInfoResult result = (VideoInfoResult) obj;
                    VideoData vod = result == null ? null : result.data;

                    // The stopped check comes after the cast, so a late reply is dropped before it
                    // can show an error or start playback.
                    if (isPlaybackStopped()) {
                        return;
                    }
                    // Success needs both ok and code 0. Success with no data shows the generic
                    // error. Any other code goes to handleVideoError, where 2010 opens the pay
                    // dialog.
                    if (result.ok && result.code == 0) {
                        if (vod == null) {
                            showErrorMessage(-1);
                        }
                        else {
                            // The reply carries no separate group id, so vid is copied into gid
                            // before the data is applied.
                            vod.gid = vod.vid; // gid同vid
                            applyVideoData(vod);
                            startPlayIfReady();
                            // Starts playback only if nothing is loaded yet, which covers the case
                            // where initSubclassViews had no URL or the network was not allowed.
                            if (TextUtils.isEmpty(videoView.getUri())) {
                                playVideo();
                            }
                        }
                    }
                    else {
                        handleVideoError(result);
                    }
                }
                else {
                    if (!isPlaybackStopped()) {
                        showErrorMessage(-1);
                    }
                }
            }
        }, this, videoData.vid, "");
    }

    /**
     * Makes a newly fetched VideoData the current one. It keeps the old vtype, which the reply
     * does not carry, then refreshes follow state and the pager.
     */
    protected void applyVideoData(VideoData result) {
        Log.v(TAG, "set video info: " + result);
        hasVideoInfo = true;

        if (videoData != result) {
            result.vtype = videoData.vtype;
            // The count goes up by one for this viewer: liveCnt 10 becomes 11, and a negative
            // value such as -1 is reset to 1.
            if (result.liveCnt >= 0) {
                result.liveCnt++;
            }
            else {
                result.liveCnt = 1;
            }
            videoData = result;
        }
        checkFollowStatus(); // 检查关注状态
        playPager.setVideoData(result);
    }

    /**
     * Code 2010 means the video must be paid for, and the pay dialog opens after 500 ms. Every
     * other code shows the server's err.msg, or the no-video string when that is missing, and
     * closes the screen.
     */
    private void handleVideoError(VideoInfoResult result) {
        switch (result.code) {
            // 显示支付框
            case 2010:
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showPayDialog();
                    }
                }, 500);
                break;
            default:
                if (result.err != null && !TextUtils.isEmpty(result.err.msg)) {
                    showErrorAndFinish(result.err.msg);
                }
                else {
                    showErrorAndFinish(getString(R.string.err_no_video));
                }
                break;
        }
    }

    /** 显示支付框供观看视频 */
    private void showPayDialog() {
        // The price comes from pay_status.amount, so without pay_status the dialog cannot be built
        // and a generic error is shown instead.
        if (videoData == null || videoData.pay_status == null) {
            showErrorMessage(-1);
            return;
        }
        // Confirming sends the payment request. Cancelling closes the player, since the video
        // cannot be watched unpaid.
        PayVodDialog dialog = new PayVodDialog(this, false, false);
        dialog.setButtonListener(new PayVodDialog.OnButtonListener() {

            @Override
            public void enter() {
                PlayerVodActivity.this.requestPayVideo();
            }

            @Override
            public void cancel() {
                PlayerVodActivity.this.finish();
            }
        });
        dialog.setPayPrice(videoData.pay_status.amount);
        dialog.show();
    }

    /** 提交支付请求 */
    private void requestPayVideo() {
        // Code 0 fetches the video info again, which can now return playable data. Code 5102
        // (balance too low) opens the balance dialog. Any other failure shows err.msg or the
        // default string and finishes.
        VideoApi.payVideo(new OnRequestListener() {

            @Override
            public void onResponse(String msg, int responseCode, Object obj, int updateMode,
                    RequestParams request, Map<String, String> map) {

                if (obj == null || !(obj instanceof BaseResult)) {
                    return;
                }
                BaseResult result = (BaseResult) obj;
                if (result.code == 0) {
                    PlayerVodActivity.this.requestVideoInfo();
                }
                // 余额不足
                else if (result.code == 5102) {
                    PlayerVodActivity.this.showBalanceDialog(result.err.msg, result.err.desc);
                }
                else if (result.err != null && !TextUtils.isEmpty(result.err.msg)) {
                    PlayerVodActivity.this.showErrorAndFinish(result.err.msg);
                }
                else {
                    PlayerVodActivity.this.showErrorAndFinish(getString(R.string.err_no_video));
                }
            }
        }, this, videoData.vid);
    }

    /**
     * Null or empty title and detail fall back to the insufficient-balance strings. The right
     * button opens the recharge web page and reopens the pay dialog after 500 ms. Any other button
     * finishes the activity.
     */
    private void showBalanceDialog(String title, String titleDetail) {
        String titleTmp = TextUtils.isEmpty(title) ? getString(R.string.pay_err_balance_lack)
                : title;
        titleDetail = TextUtils.isEmpty(titleDetail) ? getString(R.string.reward_blance_insufficient_title2)
                : titleDetail;
        ConfirmDialog dialog = new ConfirmDialog(this, false);
        dialog.setTitleText(titleTmp);
        dialog.setTitle2Text(titleDetail);
        dialog.setButtonTextColor("#66000000", "#ff333333");
        dialog.setButtonText(R.string.cancel, R.string.task_pay_btn);
        dialog.setButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.dialog_btn_right:
                        CommonWebViewActivity.launch(PlayerVodActivity.this, "", AppNetConfig.RECHARGE_URL);
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                showPayDialog();
                            }
                        }, 500);
                        break;
                    default:
                        finish();
                }
            }
        });
        dialog.show();
    }

    /**
     * When the screen comes back, playback resumes if every condition allows it, the video check
     * runs again if info is loaded, and the yfnet task restarts only while a video is playing.
     */
    @Override
    protected void onStart() {
        super.onStart();
        setPlaybackActive(true);
        startPlayIfReady();
        if (isPlaying) {
            yfnetKit.startYfnetTask();
        }
    }

    // 检查是否已关注
    protected void checkFollowStatus() {
        // Runs the check only for someone else's video that has an author and only for a logged-in
        // user. The reply sets liveMode to true when data equals 1.
        if (!videoData.isMine() && videoData.hasAuther() && FilterUtil.isLogin()) {
            UserInfoApi.cancelFocusRecheck(new OnRequestListener() {

                @Override
                public void onResponse(String msg, int responseCode, Object obj, int updateMode,
                        RequestParams request, Map<String, String> map) {
                    if (obj != null && obj instanceof CancelCheckFocusResult) {
                        CancelCheckFocusResult result = (CancelCheckFocusResult) obj;
                        if (result.ok && result != null) {
                            setLiveMode(result.data == 1);
                        }
                    }
                }
            }, this, DeviceUtils.getHardwareId(this), videoData.auther);
        }
    }

    /**
     * Needs both loaded video info and the inherited monitoring flag. It is called from onStart
     * and after each successful info load, so whichever comes last triggers the check.
     */
    protected void startPlayIfReady() {
        if (hasVideoInfo && monitoring) {
            requestVideoCheck();
        }
    }

    /**
     * Repeats the info request for logged-in users as a check. Any BaseResult reply is accepted
     * without further action. A reply of another type shows the generic error, unless playback has
     * stopped.
     */
    protected void requestVideoCheck() {
        if (FilterUtil.isLogin()) {
            VideoApi.getVideoInfo(new OnRequestListener() {

                @Override
                public void onResponse(String msg, int responseCode, Object obj, int updateMode,
                        RequestParams request, Map<String, String> map) {
                    // 异步接口容错性处理
                    if (obj != null && obj instanceof BaseResult) {
                        return;
                    }
                    if (!isPlaybackStopped()) {
                        showErrorMessage(-1);
                    }
                }
            }, this, videoData.vid, "");
        }
    }

    /**
     * Pauses the yfnet task together with the activity. onStart restarts it only if isPlaying is
     * still true.
     */
    @Override
    protected void onStop() {
        super.onStop();
        yfnetKit.paseYfnetTask();
    }

    /**
     * Leaves the group, closes any open playback report and releases the player before the
     * superclass teardown.
     */
    @Override
    protected void onDestroy() {
        leaveGroup();
        reportVideoStop();
        videoView.release();
        super.onDestroy();
    }

    /**
     * 离开房间
     */
    protected void leaveGroup() {
        // Only logged-in users send a leave request. The reply is only logged.
        if (FilterUtil.isLogin()) {
            VideoApi.leaveGroup(new OnRequestListener() {
                @Override
                public void onResponse(String msg, int responseCode, Object obj, int updateMode,
                        RequestParams request, Map<String, String> map) {
                    Log.v(PlayerActivity.TAG, "@@@@@@@@ leave group result: " + obj);
                }
            }, this, GroupParam.create(videoData));
        }
    }

    /**
     * A user pause wins over focus changes: while userPaused is set, gaining focus does not resume
     * the video.
     */
    @Override
    public void onFocusChanged(boolean hasFocus) {
        windowFocused = hasFocus;
        if (!userPaused) {
            setPlaybackActive(hasFocus);
        }
    }

    /**
     * While shown is true the controls count as hidden and playback pauses. When it clears,
     * playback resumes, unless the user had paused it.
     */
    @Override
    public void onVisibilityChanged(boolean shown, int visibility, int menuVisiblity) {
        controlsShown = !shown;
        detailPage.setKeyboardState(shown);
        detailPage.postInvalidate();

        if (!userPaused) {
            setPlaybackActive(!shown);
        }
    }

    /**
     * Pausing has no conditions. Starting needs monitoring, window focus, visible controls, and no
     * completion tips on screen, so any one failing keeps the video paused.
     */
    protected void setPlaybackActive(boolean running) {
        if (running) {
            if (monitoring && windowFocused && controlsShown && !completeShown) {
                videoView.start();
            }
        }
        else {
            videoView.pause();
        }
    }

    /**
     * Does nothing once the completion tips are shown. If an error view is showing, the loading
     * indicator is hidden instead of updated, so it does not cover the error.
     */
    @Override
    public void onBuffering(boolean buffering, int percent) {
        if (completeShown) {
            return;
        }
        if (!loadingView.isErrorShown()) {
            setViewVisible(loadingView, buffering);
            loadingView.showLoading(buffering, percent);
        }
        else {
            loadingView.hideLoading();
        }
    }

    /**
     * State events are ignored after the completion tips appear. Otherwise they update detailPage
     * and decide start/stop reporting: PLAYING reports a start, while PAUSED, ERROR and COMPLETE
     * report a stop.
     */
    @Override
    public void onStateChanged(int state) {
        Log.v(TAG, "state changed: " + state);
        if (!completeShown) {
            detailPage.setPlayState(state);
            switch (state) {
                case AbsVideoView.STATE_ERROR:
                    isPlaying = false;
                    reportVideoStop();
                    playPager.stop();
                    // The error message is shown only if playback has not already been stopped.
                    if (!isPlaybackStopped()) {
                        showErrorMessage(R.string.err_play);
                    }
                    break;
                case AbsVideoView.STATE_COMPLETE:
                    isPlaying = false;
                    yfnetKit.paseYfnetTask();
                    reportVideoStop();
                    showTipsComplete();
                    break;
                case AbsVideoView.STATE_IDLE:
                    isPlaying = false;
                    break;
                case AbsVideoView.STATE_PREPARING:
                    isPlaying = true;
                    break;
                case AbsVideoView.STATE_PREPARED:
                    // A landscape video not yet at AUTO_FIT is switched to it, and message 3 is
                    // sent to the handler 1500 ms later.
                    if (videoView.judgeVideoOrientation() == AbsVideoView.ORIENTATION_LANDSCAPE
                            && videoView.getCurrRatio() != AbsVideoView.AUTO_FIT) {
                        videoView.changeRatio(AbsVideoView.AUTO_FIT);

                        handler.sendEmptyMessageDelayed(3, 1500);
                    }
                    isPlaying = true;
                    playPager.start();
                    break;
                case AbsVideoView.STATE_PLAYING:
                    reportVideoStart();
                    break;
                case AbsVideoView.STATE_PAUSED:
                    reportVideoStop();
                    break;
            }
        }
    }

    /**
     * Reports at most one start per play session, guarded by isVideoStarted. playSeq is 1 on the
     * first report and 0 after that, so later resumes send 0. If the reply has red-packet data,
     * the countdown starts with total and elapsed seconds: total 60 with 45 remaining gives
     * elapsed 15.
     */
    protected void reportVideoStart() {
        if (!isVideoStarted) {
            isVideoStarted = true;
            VideoApi.startVideo(new OnRequestListener() {

                @Override
                public void onResponse(String msg, int responseCode, Object obj, int updateMode,
                        RequestParams request, Map<String, String> map) {
                    if (obj != null && obj instanceof VideoStartResult) {
                        PlayerVodActivity.this.playSeq = 0;
                        VideoStartResult result = (VideoStartResult) obj;
                        if (result.ok && PlayerVodActivity.this.detailPage != null
                                && null != result.data && result.data.redpacket != null) {
                            PlayerVodActivity.this.detailPage.startCountdown(
                                    result.data.redpacket.total_seconds,
                                    result.data.redpacket.total_seconds
                                            - result.data.redpacket.remain_seconds);
                        }
                    }
                }
            }, this, playSeq, 1, videoData.vid, 2);
            // Set to 0 right away, not only in the reply, so a pause and resume before the reply
            // arrives still sends 0.
            playSeq = 0;
        }
    }

    /**
     * Only sends a stop if a start was reported, so repeated PAUSED, ERROR or destroy calls send
     * one stop. It also cancels the red-packet countdown and lets the next PLAYING event report
     * again.
     */
    protected void reportVideoStop() {
        if (isVideoStarted) {
            isVideoStarted = false;
            VideoApi.reportStop(new OnRequestListener() {

                @Override
                public void onResponse(String msg, int responseCode, Object obj, int updateMode,
                        RequestParams request, Map<String, String> map) {
                }
            }, this);
            detailPage.cancelCountdown();
        }
    }

    /**
     * isSeeking is passed along so the progress display can tell a drag in progress from normal
     * playback ticks.
     */
    @Override
    public void onPositionChanged(int current, int duration) {
        detailPage.updatePlayProgress(isSeeking, current, duration);
    }

    /**
     * Cancelling or dismissing a dialog that uses this activity as its listener closes the player.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }

    /**
     * A local reward becomes a gift message: the video id is copied into vid, group_id and gid,
     * wrapped in a TYPE_I_GIFT_REWARD packet with an empty string, and sent through
     * handleBarrMessage like a message from the server. A null gift is ignored.
     */
    @Override
    public void onRewardSent(String vid, double price, InGiftReward giftData) {
        if (giftData == null) {
            return;
        }
        giftData.vid = vid;
        giftData.group_id = vid;
        giftData.gid = vid;
        handleBarrMessage(new MessagePacket(Constants.TYPE_I_GIFT_REWARD, ""), giftData);
    }

    /**
     * Only code 5001 (balance too low) gets a response, the recharge dialog. Other codes are
     * ignored.
     */
    @Override
    public void onRewardError(int code) {
        if (code == 5001) {
            showRechargeDialog(R.string.reward_blance_insufficient_title,
                    R.string.reward_blance_insufficient_title2);
        }
    }

    /**
     * Does nothing unless filterTouristsMode() returns true. The comment is stamped with the
     * current playback position.
     */
    @Override
    public void onSendMessage(final String content, final boolean toScreen) {
        if (FilterUtil.filterTouristsMode()) {
            RoomBody barrBody = IOVideoComment.create(videoData.vid, videoView.getCurrentPosition(),
                    content);

            DanmuApi.sendBarr(new OnRequestListener() {

                @Override
                public void onResponse(String msg, int responseCode, Object obj, int updateMode,
                        RequestParams request, Map<String, String> map) {
                    // 将状态返回给弹幕输入栏
                    if (obj == null || !(obj instanceof DanmuResult)) {
                        return;
                    }
                    DanmuResult result = (DanmuResult) obj;
                    // Code 3003 means the balance is too low. Controls are set to (false, false)
                    // and the recharge dialog opens, and the message is not shown.
                    if (result != null && result.code == 3003) {
                        // 余额不足 重置发送状态，并展示充值弹窗。
                        detailPage.setControlsState(false, false);
                        showRechargeDialog(R.string.float_blance_insufficient_title,
                                R.string.float_blance_insufficient_title2);
                        return;
                    }
                    // On success the controls get (true, true) and the message is shown at once,
                    // with toScreen passed on. On failure they get (false, true) and a toast
                    // appears.
                    if (result.ok) {
                        detailPage.setControlsState(true, true);
                        detailPage.showRoomMessage(barrBody, toScreen);
                    }
                    else {
                        detailPage.setControlsState(false, true);
                        Toast.show(PlayerVodActivity.this, R.string.float_send_error);
                    }
                }
            }, this, SendBarrParam.create(barrBody));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goback:
            case R.id.finish:
                onBackPressed();
                break;
            case R.id.praise:
                praise();
                break;
            case R.id.play:
                togglePlay();
                break;
            case R.id.focus:
                onFocusClick();
                break;
        }
    }

    /**
     * Before playback has begun, or after it has ended, the button calls playVideo(). Otherwise it
     * toggles pause and records whether the user paused, which blocks the automatic resume in
     * onFocusChanged and onVisibilityChanged.
     */
    protected void togglePlay() {
        if (isPlaying) {
            if (videoView.isPaused()) {
                videoView.start();
                userPaused = false;
            }
            else {
                videoView.pause();
                userPaused = true;

            }
        }
        else {
            playVideo();
        }
    }

    /**
     * The heart colour changes before the request is sent. Only a successful reply updates the
     * count and passes true to setPortraitMode. A failure is only logged.
     */
    protected void praise() {
        detailPage.refreshHeartColor();
        VideoApi.praiseVideo(new OnRequestListener() {

            @Override
            public void onResponse(String msg, int responseCode, Object obj, int updateMode,
                    RequestParams request, Map<String, String> map) {
                if (obj != null && obj instanceof PraiseResult) {
                    PraiseResult result = (PraiseResult) obj;
                    if (!result.ok) {
                        Log.w(TAG, "praise error: " + (result == null ? null : result.reason));
                    }
                    else {
                        detailPage.setViewerCount(result.data.total);
                        setPortraitMode(true);
                    }
                }

            }
        }, this, PraiseParam.create(videoData));
    }

    /**
     * Returns false for ids it does not handle, so the caller can deal with them.
     */
    @Override
    public boolean onMenuClick(View v) {
        boolean handled = true;
        switch (v.getId()) {
            case R.id.finish:
                onBackPressed();
                break;
            case R.id.menu_rotate:
                if (orientationController != null) {
                    orientationController.toggleOrientation();
                }
                break;
            case R.id.menu_share:
                showMoreTips();
                break;
            case R.id.menu_report:
                // The report dialog is made once for the current vid and reused on later taps.
                if (reportDialog == null) {
                    reportDialog = new ReportDialog(this, videoData.vid);
                }
                reportDialog.show();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public void onAvatarClick() {
        // Videos without an author do nothing. The author's own video opens the self dialog. Other
        // authors open a user dialog whose follow callback updates liveMode.
        if (!videoData.hasAuther()) {
            return;
        }

        if (FilterUtil.isLogin() && AppGlobalInfor.sUserAccount.user_id != null
                && AppGlobalInfor.sUserAccount.user_id.equals(videoData.auther)) {
            new MeSimpleDetailDialog(this).show();
        }
        else {
            UserSimpleDetailDialog liveSimpleDialog = new UserSimpleDetailDialog(this,
                    videoData.auther, true, false);
            liveSimpleDialog.setIsCurrentAnchor(true);
            liveSimpleDialog.setFocusListener(new UserSimpleDetailDialog.FocusCallBack() {

                @Override
                public void isFocus(boolean isFocused) {
                    setLiveMode(isFocused);
                }
            });
            liveSimpleDialog.show();
        }
    }

    /**
     * Sends a follow request only when filterTouristsMode() passes, liveMode is false, and the
     * video is someone else's and has an author. Success sets liveMode and shows a success toast.
     * A failure shows the fail toast.
     */
    @Override
    public void onFocusClick() {
        if (!FilterUtil.filterTouristsMode()) {
            return;
        }
        // 未关注
        if (!liveMode && !videoData.isMine() && videoData.hasAuther()) {
            UserInfoApi.reportFocus(new OnRequestListener() {

                @Override
                public void onResponse(String msg, int responseCode, Object obj, int updateMode,
                        RequestParams request, Map<String, String> map) {
                    if (obj != null && obj instanceof FocusReportResult) {
                        FocusReportResult result = (FocusReportResult) obj;
                        if (result.ok && result != null) {
                            setLiveMode(true);
                            Toast.show(PlayerVodActivity.this, R.string.focus_suc);
                        }
                        else {
                            Toast.show(PlayerVodActivity.this, R.string.focus_fail);
                        }
                    }
                }
            }, this, AppGlobalInfor.sUserAccount.hw_id, videoData.auther);

        }
    }

    /**
     * The completion tips use the share layout.
     */
    @Override
    public int getTipsCompleteLayoutId() {
        return R.layout.tips_complete_share;
    }

    /**
     * Only drags by the user with a positive max seek the player. Progress updates made by code
     * are ignored.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser的作用在于取消程序自动拖动进度条带来的影响
        if (fromUser && seekBar.getMax() > 0) {
            videoView.seekTo(progress);
            detailPage.onSeek(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeeking = true;
    }

    /**
     * When dragging ends, message 1 goes to the handler 400 ms later.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isSeeking = false;

        handler.sendEmptyMessageDelayed(1, 400);
    }

    /**
     * Checks each message against the current video id and logs and drops mismatches. Only free
     * red-packet counts, gift rewards and global system messages reach detailPage. Everything else
     * returns false.
     */
    @Override
    protected boolean handleBarrMessage(MessagePacket packet, BarrBody body) {
        boolean handled = false;

        if (!body.isValid(videoData.getId())) {
            Log.w(TAG, "invalid message: " + body);
        }
        else {
            switch (body.getMessageType()) {
                case Constants.TYPE_I_FREE_RP_COUNT:
                case Constants.TYPE_I_GIFT_REWARD:
                case Constants.TYPE_I_GLOBAL_SYS:
                    detailPage.handleMessage(packet, body);
                    handled = true;
                    break;
            }
        }
        return handled;
    }

}
