/*
 * Plays a live video inside the PlayerActivity screen and keeps it in step with the server and a
 * chat group. Startup prepares the player from the passed data, then after one second queries
 * praise state and loads fresh video info. A successful load swaps in the new data, marks
 * hasLiveInfo, joins the group and prepares playback again. Joining sends a group-join packet and
 * polls enterGroup with retries, and a 2015 error code leads through a password dialog back into
 * the same poll. Player state callbacks drive start and stop reports and the loading view, while
 * incoming group messages set the buffering flags that onBuffering reads.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.StringUtils;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.dialog.AnimaMenuDialog;
import com.valrirel.fangyan.act.dialog.ConfirmDialog;
import com.valrirel.fangyan.act.dialog.InputPSWDialog;
import com.valrirel.fangyan.act.dialog.MeSimpleDetailDialog;
import com.valrirel.fangyan.act.dialog.ReportDialog;
import com.valrirel.fangyan.act.dialog.UserSimpleDetailDialog;
import com.valrirel.fangyan.act.model.DanmuResult;
import com.valrirel.fangyan.act.model.IsPraisedData;
import com.valrirel.fangyan.act.model.PraiseResult;
import com.valrirel.fangyan.act.model.VideoInfoResult;
import com.valrirel.fangyan.act.model.account.BaseResult;
import com.valrirel.fangyan.act.model.redPacket.VideoStartResult;
import com.valrirel.fangyan.act.view.AbsVideoView;
import com.valrirel.fangyan.core.paymodel.CancelCheckFocusResult;
import com.valrirel.fangyan.core.paymodel.FocusReportResult;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.DanmuApi;
import com.valrirel.fangyan.http.UserInfoApi;
import com.valrirel.fangyan.http.VideoApi;
import com.valrirel.fangyan.http.data.GetVideoParam;
import com.valrirel.fangyan.http.data.GroupParam;
import com.valrirel.fangyan.http.data.PraiseParam;
import com.valrirel.fangyan.http.data.SendBarrParam;
import com.valrirel.fangyan.http.data.VideoData;
import com.valrirel.fangyan.service.msg.Constants;
import com.valrirel.fangyan.service.msg.MessagePacket;
import com.valrirel.fangyan.service.msg.body.BarrBody;
import com.valrirel.fangyan.service.msg.body.IOVideoComment;
import com.valrirel.fangyan.service.msg.body.IOVideoFloatComment;
import com.valrirel.fangyan.service.msg.body.InGiftReward;
import com.valrirel.fangyan.service.msg.body.InTaskIncome;
import com.valrirel.fangyan.service.msg.body.OutGroupJoin;
import com.valrirel.fangyan.service.msg.body.OutGroupLeave;
import com.valrirel.fangyan.service.msg.body.RoomBody;

import java.util.Map;

/**
 * Acts as listener for the menu dialog, message input, title-bar avatar and reward icon, so
 * several callbacks below are entered from those views rather than from the activity lifecycle.
 */
public class PlayerLiveActivity extends PlayerActivity implements AnimaMenuDialog.MenuClickListener,
        MessageInput.MessageInputListener, PlayerTitleLiveBar.OnAvatarClickListener, RewardIcon.RewardInfoCallback {

    /**
     * Guards the start and stop reports so each start report is paired with at most one stop
     * report; set by reportVideoStart and cleared by reportVideoStop.
     */
    protected boolean startReported = false;
    /**
     * Set when a TYPE_I_CLOSE_LIVE_MSG arrives; afterwards a buffering event that is not stalled
     * re-arms handler message 2 for three seconds instead of hiding the loading view.
     */
    private boolean pendingBufferTip = false;
    /**
     * Set by a TYPE_I_LIVE_PAUSE message and cleared by TYPE_I_LIVE_START, TYPE_I_CLOSE_LIVE_MSG
     * or resetBuffering; while set, buffering keeps the loading view shown.
     */
    private boolean bufferingStalled = false;
    /**
     * Lets onStart skip the playback refresh on the first start, when initSubclassViews already
     * prepared the video.
     */
    private boolean firstStart = true;
    /**
     * Passed to startVideo; it is 1 for the first report in this activity and set to 0 after, so
     * later reports after a stop carry 0.
     */
    protected int videoStartState = 1;

    /**
     * Becomes true in applyVideoInfo; joinLiveGroup does nothing until then.
     */
    protected boolean hasLiveInfo;
    private ConfirmDialog retryDialog;

    @Override
    public int getPlayerLayoutId() {
        return R.layout.player_live_dialog;
    }

    @Override
    public void initSubclassViews() {
        // autoPlay is true here, so the video starts only if isNetworkAllowed returns true;
        // checkNetworkAndPlay is not used at this point.
        prepareVideo(videoData, true);
        playPager.setVideoData(videoData);
        // The loading view is shown after one second only if nothing has loaded yet, and the
        // praise query and info load start from this delayed task.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (loadingView.isFirstLoading()) {
                    setViewVisible(loadingView, true);
                    loadingView.showLoading(true, -1);
                }

                queryDownloadProgress();
                loadLiveVideoInfo();
            }
        }, 1000);
    }

    /**
     * Does nothing once the view holds a URI, so calls after playback began are no-ops. Player
     * type 2 selects the ZEGO model, otherwise a non-empty URL selects IJK, and with neither it
     * returns without playing. The URL is read from the videoData field, which applyVideoInfo has
     * already set to the same object when called from loadLiveVideoInfo. Synchronized; it is
     * entered both from initSubclassViews and from a network callback.
     */
    private synchronized void prepareVideo(VideoData video, boolean autoPlay) {
        if (TextUtils.isEmpty(videoView.getUri())) {
            if (video.player_info != null && video.player_info.type == 2) {
                videoView.setVideoModel(AbsVideoView.VIDEO_MODEL_ZEGO);
            } else if (!StringUtils.isEmpty(videoData.getUrl())) {
                videoView.setVideoModel(AbsVideoView.VIDEO_MODEL_IJK);
            } else {
                return;
            }

            // With autoPlay false, checkNetworkAndPlay is used instead, which is the path taken
            // after fresh info arrives.
            if (autoPlay) {
                if (isNetworkAllowed()) {
                    playVideo();
                }
            } else {
                checkNetworkAndPlay();
            }
        }
    }

    /**
     * 查询是否已点赞
     */
    protected void queryDownloadProgress() {

        // For the viewer's own video no praise request is sent and the no_public message is shown
        // instead.
        if (videoData.isMine()) {
            showErrorMessage(R.string.no_public);
            return;
        }

        VideoApi.isVideoPraised(new OnRequestListener() {

            @Override
            public void onResponse(String url, int reason, Object data, int code, RequestParams postParams,
                    Map<String, String> header) {
                // Responses that arrive after playback stopped are ignored; any response other
                // than an IsPraisedData with result 1, including a failed request, passes false.
                if (!isPlaybackStopped()) {
                    if (data != null && data instanceof IsPraisedData && ((IsPraisedData) data).data.result == 1) {
                        setPortraitMode(true);
                    } else {
                        setPortraitMode(false);
                    }
                }
            }
        }, this, PraiseParam.create(videoData));
    }

    /**
     * 1.获取视频信息
     */
    private void loadLiveVideoInfo() {
        // Steps run in this order: load info, then apply it and join the group, then prepare
        // playback. Also called again from pollLiveStatus after a password is accepted.
        VideoApi.getVideoInfos(new OnRequestListener() {

            @Override
            public void onResponse(String url, int reason, Object ret, int code, RequestParams postParams,
                    Map<String, String> header) {

                if (ret != null && ret instanceof VideoInfoResult) {
                    VideoInfoResult result = (VideoInfoResult) ret;

                    VideoData vData = result == null ? null : result.data;

                    // vData is null when data is missing, giving the generic error; a non-null
                    // result with ok false or a nonzero code goes to handleVideoError, so for
                    // example code 2015 opens the password dialog.
                    if (!isPlaybackStopped()) {
                        if (vData == null) {
                            showErrorMessage(-1);
                        } else if (result.ok && result.code == 0) {
                            Log.e(TAG, "getLiveVideoInfo: " + vData.toString());
                            // gid is copied from vid before applying. applyVideoInfo must run
                            // before joinLiveGroup because it sets hasLiveInfo, without which the
                            // join is skipped.
                            vData.gid = vData.vid;
                            applyVideoInfo(vData);
                            joinLiveGroup();

                            prepareVideo(vData, false);
                        } else {
                            handleVideoError(result);
                        }
                    }
                } else if (!isPlaybackStopped()) {
                    showErrorMessage(-1);
                }
            }
        }, this, GetVideoParam.create(videoData));

    }

    /**
     * Replaces videoData only when the server returned a different object, carrying over vtype
     * from the old data. liveCnt is incremented, so 5 becomes 6, while a negative value such as -1
     * becomes 1.
     */
    private void applyVideoInfo(VideoData vData) {
        Log.v(TAG, "set video info: " + vData);
        hasLiveInfo = true;

        if (videoData != vData) {
            vData.vtype = videoData.vtype;

            if (vData.liveCnt >= 0) {
                vData.liveCnt++;
            } else {
                vData.liveCnt = 1;
            }

            videoData = vData;
        }

        // Runs after the swap so the focus check uses the new author field.
        checkFocusStatus();

        playPager.setVideoData(vData);
        detailPage.onDataLoaded();
    }

    protected void checkFocusStatus() {
        // Only queried when logged in, for another user's video with an author; the value passed
        // to setLiveMode is true only when ok and data equals 1.
        if (!videoData.isMine() && videoData.hasAuther() && FilterUtil.isLogin()) {
            UserInfoApi.cancelFocusRecheck(new OnRequestListener() {

                @Override
                public void onResponse(String url, int reason, Object data, int code, RequestParams postParams,
                        Map<String, String> header) {
                    if (data != null && data instanceof CancelCheckFocusResult) {
                        CancelCheckFocusResult result = (CancelCheckFocusResult) data;
                        final boolean focused = result.ok && result != null && result.data == 1;
                        setLiveMode(focused);
                    }
                }
            }, this, DeviceUtils.getHardwareId(this), videoData.auther);
        }
    }

    /**
     * Code 2015 opens the password dialog after half a second with the returned data; any other
     * code shows the server message, or err_no_video when it is empty, and finishes.
     */
    private void handleVideoError(VideoInfoResult result) {
        switch (result.code) {
            case 2015:
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // 显示输入密码
                        showPasswordDialog(result.data);
                    }
                }, 500);
                break;

            default:
                if (result.err != null && !TextUtils.isEmpty(result.err.msg)) {
                    showErrorAndFinish(result.err.msg);
                } else {
                    showErrorAndFinish(getString(R.string.err_no_video));
                }
                break;
        }
    }

    /**
     * Cannot be dismissed by an outside touch; cancelling finishes the activity, while a correct
     * password re-enters the group with it as the secret, which in turn reloads the video info.
     */
    private void showPasswordDialog(VideoData data) {
        InputPSWDialog dlg = new InputPSWDialog(this);
        dlg.setData(data);
        dlg.setPasswordListener(new InputPSWDialog.InputPSWListener() {

            @Override
            public void correctPassword(String pwd) {
                pollLiveStatus(pwd);
            }

            @Override
            public void cancel() {
                finish();
            }
        });
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Rejoins the group on every start, which only takes effect once info has loaded; later
        // starts also resume playback stopped in onStop.
        joinLiveGroup();

        if (firstStart) {
            firstStart = false;
        } else {
            refreshPlayback(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * @param active true 时重新播放，false 时停止播放
     */
    protected void refreshPlayback(boolean active) {
        // Does nothing when the video has no URL.
        if (!TextUtils.isEmpty(videoData.getUrl())) {
            if (active) {
                checkNetworkAndPlay();
            } else {
                videoView.stop();
            }
        }
    }

    protected void joinLiveGroup() {
        // Requires both loaded info and monitoring; it sends the join packet and then polls
        // enterGroup without a secret.
        if (hasLiveInfo && monitoring) {
            new OutGroupJoin(videoData.vid).send();

            pollLiveStatus("");
        }
    }

    /**
     * On failure it retries every two seconds while retryCount is below 3, checked when the
     * delayed task runs. Starting from 0, tasks at counts 0, 1 and 2 poll again, count 3 shows the
     * retry dialog, and count 4 or more does nothing. Success sets the count to 4 so no pending
     * retry continues.
     */
    protected void pollLiveStatus(final String secret) {
        VideoApi.enterGroup(new OnRequestListener() {

            @Override
            public void onResponse(String url, int reason, Object data, int code, RequestParams postParams,
                    Map<String, String> header) {
                boolean suc = false;
                if (data != null && data instanceof BaseResult) {
                    BaseResult result = (BaseResult) data;

                    if (result.ok) {
                        // 如果从加密实例中进来验证成功了，直接获取视频信息
                        if (!TextUtils.isEmpty(secret)) {
                            // A non-empty secret means the password dialog led here, so the video
                            // info is reloaded now that entry succeeded.
                            loadLiveVideoInfo();
                        }
                        suc = true;
                        retryCount = 4;
                    }
                }

                if (!suc) {
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (retryCount < 3) {
                                pollLiveStatus("");
                            } else if (retryCount == 3) {
                                showRetryDialog();
                            }
                            retryCount++;
                        }
                    }, 2000);
                }
            }
        }, this, videoData.vid, secret);
    }

    /**
     * Retry counter shared by pollLiveStatus and the retry dialog; see pollLiveStatus for the
     * values.
     */
    int retryCount = 0;

    private void showRetryDialog() {

        // Skipped once the completion tips are showing.
        if (completeShown) {
            return;
        }
        retryDialog = new ConfirmDialog(this, true);
        retryDialog.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_btn_right:
                        // Setting 3 allows one more poll: if it fails, the delayed task sees 3 and
                        // shows this dialog again. Other buttons have no case here.
                        retryCount = 3;
                        pollLiveStatus("");
                        break;
                }
            }
        });
        retryDialog.setButtonTextColor("#ff696969", "#ff333333");
        retryDialog.setTitleText(R.string.lr_to_obtain_danmu);
        retryDialog.setButtonText(R.string.lr_ignore, R.string.lr_retry);
        retryDialog.setCanceledOnTouchOutside(false);
        retryDialog.setCancelable(false);
        retryDialog.show();

    }

    @Override
    protected void dismissTips() {
        super.dismissTips();

        // The retry dialog is closed together with the other tips.
        if (retryDialog != null) {
            retryDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops playback while in the background; onStart replays it.
        refreshPlayback(false);
    }

    @Override
    protected void onDestroy() {
        // The stop report is sent before the player is released, then the group is left, all
        // before the base teardown.
        reportVideoStop();
        videoView.release();
        leaveLiveGroup();
        super.onDestroy();
    }

    /**
     * The leave packet is sent in every case, while the leaveGroup request is made only when
     * logged in and its result is just logged.
     */
    protected void leaveLiveGroup() {
        // 发送消息，离开该聊天室
        new OutGroupLeave(videoData.vid).send();

        if (FilterUtil.isLogin()) {
            VideoApi.leaveGroup(new OnRequestListener() {

                @Override
                public void onResponse(String url, int reason, Object data, int code, RequestParams postParams,
                        Map<String, String> header) {
                    Log.v(TAG, "@@@@@@@@ leave group result: " + data);
                }
            }, this, GroupParam.create(videoData));
        }
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onVisibilityChanged(boolean visibility, int width, int height) {
        detailPage.setKeyboardState(visibility);
        detailPage.postInvalidate();
    }

    @Override
    public void onBuffering(boolean buffering, int percent) {
        // A buffering start with bufferingStalled set shows the loading view and returns; with
        // pendingBufferTip set it pushes handler message 2 three seconds out and returns. Other
        // events that pass the outer check, including buffering end, hide the loading view and
        // clear the stalled flag.
        if (!completeShown || !isPlaybackStopped()) {

            if (buffering) {
                if (bufferingStalled) {
                    setViewVisible(loadingView, true);
                    loadingView.showLoading(true, -1);
                    return;
                }

                if (pendingBufferTip) {
                    handler.removeMessages(2);
                    handler.sendEmptyMessageDelayed(2, 3 * 1000);
                    return;
                }
            }

            resetBuffering();
        }
    }

    private void resetBuffering() {
        bufferingStalled = false;
        loadingView.hideLoading();
    }

    @Override
    public void onStateChanged(int state) {
        Log.v(TAG, "state changed: " + state);
        // The detail page gets every state before the cases below run.
        detailPage.setPlayState(state);

        switch (state) {
            // On error the loading view is hidden, the start report is closed and the pager
            // stopped; the message is shown only while playback is not stopped.
            case AbsVideoView.STATE_ERROR: // 播放错误
                setViewVisible(loadingView, false);
                resetBuffering();
                reportVideoStop();
                playPager.stop();

                if (!isPlaybackStopped()) {
                    showErrorMessage(R.string.err_play);
                }
                break;

            // A landscape video not shown at AUTO_FIT is switched to it and handler message 3 is
            // posted after 1.5 seconds; the pager starts in either case.
            case AbsVideoView.STATE_PREPARED:

                // 竖版视频与视频比例不一致的处理
                if (videoView.judgeVideoOrientation() == AbsVideoView.ORIENTATION_LANDSCAPE && videoView.getCurrRatio() != AbsVideoView.AUTO_FIT) {
                    videoView.changeRatio(AbsVideoView.AUTO_FIT);
                    handler.sendEmptyMessageDelayed(3, 1500);
                }

                playPager.start();

                break;

            case AbsVideoView.STATE_PLAYING:
                // Reports start only the first time after each stop, then hides loading and
                // cancels any pending message 2.
                reportVideoStart();

                loadingView.setNotFirstLoading();
                setViewVisible(loadingView, false);
                resetBuffering();
                handler.removeMessages(2);
                break;

            case AbsVideoView.STATE_COMPLETE: // 播放完成
                // Completion closes the start report before the completion tips appear.
                resetBuffering();
                reportVideoStop();
                showTipsComplete();
                break;
        }
    }

    /**
     * 3. 上报开始播放
     */
    protected void reportVideoStart() {
        // The startReported check makes repeated PLAYING states send one report. When a red packet
        // comes back, the countdown gets the total and the elapsed seconds, so total 60 and
        // remaining 45 start it at 15.
        if (!startReported) {
            startReported = true;

            VideoApi.startVideo(new OnRequestListener() {

                @Override
                public void onResponse(String url, int reason, Object data, int code, RequestParams postParams,
                        Map<String, String> header) {
                    if (data != null && data instanceof VideoStartResult) {
                        VideoStartResult result = (VideoStartResult) data;

                        if (result.ok && detailPage != null && result.data != null
                                && result.data.redpacket != null) {
                            detailPage.startCountdown(result.data.redpacket.total_seconds,
                                    result.data.redpacket.total_seconds - result.data.redpacket.remain_seconds);
                        }

                    }
                }
            }, this, videoStartState, 2, videoData.vid,
                    2);

            // Later starts in this activity report 0 instead of 1.
            videoStartState = 0;
        }
    }

    /**
     * 4. 上报停止播放
     */
    protected void reportVideoStop() {
        // Only sends when a start was reported, then clears the flag so the next PLAYING reports
        // again, and cancels the detail page countdown.
        if (startReported) {
            startReported = false;
            VideoApi.reportStop(new OnRequestListener() {

                @Override
                public void onResponse(String url, int reason, Object data, int code, RequestParams postParams,
                        Map<String, String> header) {

                }
            }, this);
            detailPage.cancelCountdown();
        }
    }

    @Override
    public void onPositionChanged(int position, int duration) {

    }

    /**
     * Both cancelling and dismissing a dialog that uses this listener finish the activity.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }

    @Override
    public void onRewardSent(String sn, double reward, InGiftReward irw) {

    }

    @Override
    public void onRewardError(int errorCode) {
        // Only 5001 is handled, by offering a recharge; other codes are ignored.
        if (errorCode == 5001) { // REWARD_NOT_ENOUGH
            showRechargeDialog(R.string.reward_blance_insufficient_title, R.string.reward_blance_insufficient_title2);
        }
    }

    @Override
    public void onSendMessage(final String message, final boolean isFloat) {
        // Nothing is sent unless filterTouristsMode passes. The float flag picks the float comment
        // body, and b is a final copy so the callback can show the same body after a successful
        // send.
        if (FilterUtil.filterTouristsMode()) {
            RoomBody body;
            if (isFloat) {
                body = IOVideoFloatComment.create(videoData.vid, -1, message);
            } else {
                body = IOVideoComment.create(videoData.vid, -1, message);
            }
            final RoomBody b = body;
            DanmuApi.sendBarr(new OnRequestListener() {
                @Override
                public void onResponse(String url, int reason, Object data, int code, RequestParams postParams,
                        Map<String, String> header) {
                    if (data != null && data instanceof DanmuResult) {
                        DanmuResult result = (DanmuResult) data;
                        // 3500 shows the server message and marks barrage forbidden when that
                        // message is non-empty, then passes false, true to the controls; 3003
                        // passes false, false and offers a recharge; ok passes true, true and
                        // shows the message locally; anything else passes false, true with a send
                        // error toast.
                        if (result != null && result.code == 3500) { // 禁止发布弹幕
                            String m = "";
                            if (result.err != null) {
                                m = result.err.msg;
                            }
                            if (m != null && m.length() > 0) {
                                Toast.show(PlayerLiveActivity.this, m);
                                detailPage.onBarrageForbidden();
                            }
                            detailPage.setControlsState(false, true);
                            return;
                        } else if (result.code == 3003) { // 余额不足
                            detailPage.setControlsState(false, false);
                            showRechargeDialog(R.string.float_blance_insufficient_title,
                                    R.string.float_blance_insufficient_title2);
                            return;
                        } else if (result.ok) { // 发送成功
                            detailPage.setControlsState(true, true);
                            detailPage.showRoomMessage(b, isFloat);
                        } else {
                            detailPage.setControlsState(false, true);
                            Toast.show(PlayerLiveActivity.this, R.string.float_send_error);
                        }
                    }
                }
            }, this, SendBarrParam.create(body));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish:
            case R.id.goback:
                Log.e(TAG, "handle finish~~~");
                onBackPressed();
                break;
            case R.id.praise: // 点赞
                praiseVideo();
                break;
            case R.id.focus:
                onFocusClick();
                break;
        }
    }

    protected void praiseVideo() {
        // The heart colour is refreshed before the request, without waiting for its result; on
        // success the detail page gets the returned total and setPortraitMode(true) runs, while a
        // failure is only logged.
        detailPage.refreshHeartColor();
        VideoApi.praiseVideo(new OnRequestListener() {

            @Override
            public void onResponse(String url, int reason, Object data, int code, RequestParams postParams,
                    Map<String, String> header) {

                if (data != null && data instanceof PraiseResult) {
                    PraiseResult pRet = (PraiseResult) data;

                    if (!pRet.ok) {
                        Log.w(TAG, "praise error: " + (pRet == null ? null : pRet.reason));
                    } else {
                        detailPage.setViewerCount(pRet.data.total);

                        // 自己操作成功
                        setPortraitMode(true);
                    }
                }
            }
        }, this, PraiseParam.create(videoData));
    }

    @Override
    public boolean onMenuClick(View v) {
        // Returns true for the four handled ids and false for any other view.
        boolean rst = false;
        switch (v.getId()) {
            case R.id.finish:
                onBackPressed();
                rst = true;
                break;
            case R.id.menu_rotate:
                if (orientationController != null) {
                    orientationController.toggleOrientation();
                }
                rst = true;
                break;
            case R.id.menu_share:
                // Videos that need a password cannot be shared; a tip is shown instead.
                if (videoData != null && videoData.isNeedPSW()) {
                    Toast.show(this, getString(R.string.encryption_live_share_tip));
                } else {
                    showMoreTips();
                }
                rst = true;
                break;
            case R.id.menu_report:
                // The report dialog is created once and reused for later reports.
                if (reportDialog == null) {
                    reportDialog = new ReportDialog(PlayerLiveActivity.this, videoData.vid);
                }
                reportDialog.show();
                rst = true;
                break;
        }

        return rst;
    }

    @Override
    public void onAvatarClick() {
        if (videoData.hasAuther()) {
            // The viewer's own avatar opens the self dialog; any other author opens the user
            // dialog, whose focus callback updates liveMode and the title bar directly.
            if (FilterUtil.isLogin() && AppGlobalInfor.sUserAccount.user_id != null
                    && AppGlobalInfor.sUserAccount.user_id.equals(videoData.auther)) {
                new MeSimpleDetailDialog(this).show();
            } else {
                UserSimpleDetailDialog dialog = new UserSimpleDetailDialog(this, videoData.auther, true, false);
                dialog.setIsCurrentAnchor(true);
                dialog.setFocusListener(new UserSimpleDetailDialog.FocusCallBack() {

                    @Override
                    public void isFocus(boolean isFocus) {
                        liveMode = isFocus;
                        detailPage.setTitleBarState(liveMode);
                    }
                });
                dialog.show();
            }
        }
    }

    @Override
    public void onFocusClick() {
        // Sends a focus report only when not yet focused, for another user's video with an author
        // and past the tourist check; success sets live mode and both outcomes show a toast.
        if (FilterUtil.filterTouristsMode() && !liveMode && !videoData.isMine() && videoData.hasAuther()) {
            UserInfoApi.reportFocus(new OnRequestListener() {

                @Override
                public void onResponse(String url, int reason, Object data, int code, RequestParams postParams,
                        Map<String, String> header) {
                    if (data != null && data instanceof FocusReportResult) {
                        FocusReportResult result = (FocusReportResult) data;
                        if (result.ok && result != null) {
                            setLiveMode(true);
                            Toast.show(PlayerLiveActivity.this, R.string.focus_suc);
                        } else {
                            Toast.show(PlayerLiveActivity.this, R.string.focus_fail);
                        }

                    }
                }
            }, this, DeviceUtils.getHardwareId(PlayerLiveActivity.this), videoData.auther);
        }
    }

    @Override
    public int getTipsCompleteLayoutId() {
        return R.layout.tips_complete_hot;
    }

    @Override
    protected boolean handleBarrMessage(MessagePacket mp, BarrBody body) {
        // Messages that fail the validity check for this video id are logged and reported as
        // unhandled.
        if (!body.isValid(videoData.getId())) {
            Log.w(TAG, "invalid message: " + body);
            return false;
        }

        switch (body.getMessageType()) {
            case Constants.TYPE_I_FREE_RP_COUNT:
            case Constants.TYPE_I_GLOBAL_SYS:
                detailPage.handleMessage(mp, body);
                return true;

            case Constants.TYPE_I_LIVE_PAUSE:
                // Marks the stream paused so the next buffering event keeps the loading view up.
                bufferingStalled = true;
                return true;

            case Constants.TYPE_I_CLOSE_LIVE_MSG:
                // Switches buffering events to the delayed tip path and restarts handler message 2
                // at five seconds.
                pendingBufferTip = true;
                bufferingStalled = false;
                // 重置为5s
                handler.removeMessages(2);
                handler.sendEmptyMessageDelayed(2, 5 * 1000);
                return true;

            case Constants.TYPE_I_LIVE_START:
                bufferingStalled = false;
                return true;
            case Constants.TYPE_I_TASK_INCOME:
                // The income field of the task-income body is passed to the prepare page.
                preparePage.changeIncome(((InTaskIncome) body).income);
                return true;

            default:
                // Any other type is delegated, and the detail page's answer tells whether it was
                // handled.
                return detailPage.handleMessage(mp, body);
        }
    }
}
