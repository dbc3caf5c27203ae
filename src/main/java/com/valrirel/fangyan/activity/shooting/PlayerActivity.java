/*
 * Runs a video player screen. onCreate parses the video passed as the "video" intent extra, builds
 * the video and loading views and a PlayerDialog whose PlayPager holds the prepare, detail and
 * pure pages, then by default checks the network and starts playback. Position and state changes
 * go to the detail page, and buffering goes to the loading view. Barrage messages from
 * BackendBridge arrive only between onStart and onStop. One Handler runs the delayed work: resume,
 * orientation setup, page refresh and download polling. Once errorOccurred is set or the activity
 * is finishing, playback, network checks and polling all stop, and dismissing or cancelling the
 * dialog finishes the activity.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.NetworkStatus;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.BaseActivity;
import com.valrirel.fangyan.act.dialog.CheckPhoneDialog;
import com.valrirel.fangyan.act.dialog.ConfirmDialog;
import com.valrirel.fangyan.act.dialog.ReportDialog;
import com.valrirel.fangyan.act.model.JSPlugin;
import com.valrirel.fangyan.act.view.AbsVideoView;
import com.valrirel.fangyan.act.view.RotateTipDialog;
import com.valrirel.fangyan.act.view.rewardpanel.GlobalOnItemClickManager;
import com.valrirel.fangyan.activity.discover.CommonWebViewActivity;
import com.valrirel.fangyan.core.util.SPUtils;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.Api;
import com.valrirel.fangyan.http.StatisticsApi;
import com.valrirel.fangyan.http.data.VideoData;
import com.valrirel.fangyan.http.data.VideoParser;
import com.valrirel.fangyan.service.BackendBridge;
import com.valrirel.fangyan.service.msg.MessagePacket;
import com.valrirel.fangyan.service.msg.body.BarrBody;
import com.valrirel.fangyan.service.msg.body.MsgBody;
import com.valrirel.fangyan.setting.AppNetConfig;
import com.umeng.socialize.UMShareAPI;
import com.dravilix.net.TaskInfo;
import com.dravilix.net.YfnetKitWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 播放界面 抽象类
 */
public abstract class PlayerActivity extends BaseActivity implements DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener, View.OnClickListener, AbsVideoView.VideoMonitor, ImeUtil.ImeMonitor,
        PlayerDialog.WindowFocusListener {

    protected static final String TAG = PlayerActivity.class.getSimpleName();
    /**
     * Handler message codes, each handled in the handler's switch below; MSG_CHECK_DOWNLOAD
     * reschedules itself every 2000 ms while a download is unfinished.
     */
    protected static final int MSG_PLAY_VIDEO = 1;
    protected static final int MSG_SHOW_TIPS_COMPLETE = 2;
    protected static final int MSG_INIT_ORIENTATION = 3;
    protected static final int MSG_REFRESH_VIEWS = 4;
    protected static final int MSG_CHECK_DOWNLOAD = 5;
    /**
     * Delay before the network dialogs appear and before the pages are refreshed after a
     * configuration change.
     */
    protected static final int DEFAULT_DELAY_MS = 500;
    /**
     * Set once by showTipsComplete; after that, state and buffering callbacks are ignored and
     * playVideo returns at once, so a finished video is not restarted.
     */
    protected boolean completeShown = false;

    protected boolean liveMode;                          // 是否直播
    /**
     * True while a network confirmation dialog is up; checkNetworkAndPlay returns early meanwhile,
     * so a second dialog is not stacked on the first.
     */
    protected boolean dialogShowing = false;
    /**
     * Set on the first network check; every later call to checkNetworkAndPlay skips the check and
     * plays directly.
     */
    protected boolean checkingNetwork = false;
    /**
     * Set in onStart and cleared in onStop; when it is false, playVideo pauses or stops the video
     * right after setting its URI.
     */
    protected boolean monitoring;                        // 是否在页面
    protected boolean portrait;

    protected BackendBridge backendBridge;
    protected SPUtils settings;
    protected VideoData videoData;

    protected VideoView videoView;
    protected LoadingView loadingView;
    protected PlayerDialog playerDialog;
    protected PlayPager playPager;

    protected PlayPreparePage preparePage;
    protected PlayingDetailPage detailPage;
    protected PlayingPurePage purePage;

    protected YfnetKitWrapper yfnetKit;
    protected ScreenOrientationController orientationController;
    protected ImeUtil imeUtil;

    protected ReportDialog reportDialog;
    protected TipsMore moreTips;
    protected TipsComplete completeTips;
    protected ConfirmDialog confirmDialog;
    protected CheckPhoneDialog checkPhoneDialog;

    /**
     * A JS call queued from elsewhere and run by finish() when both plugin and method are
     * non-null; finish clears all three, so each queued call runs at most once.
     */
    public static JSPlugin pendingJsPlugin;
    public static String pendingJsMethod;
    public static String pendingJsArgs;

    /**
     * Set by setError and showErrorAndFinish; isPlaybackStopped reads it to block any further
     * playback.
     */
    protected boolean errorOccurred = false;

    protected Api api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run first: initViews reads videoData.isLiving() for the phone-check
        // dialog, and the dialog layout depends on it.
        initData();
        initViews();
        initSubclassViews();
    }

    /**
     * By default playback starts once the network is checked.
     */
    protected void initSubclassViews() {
        checkNetworkAndPlay();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The callback is registered here and removed in onStop, so barrage messages reach the
        // pages only while the screen is visible.
        monitoring = true;
        Log.e(TAG, "Add a message to monitor");
        backendBridge.addCallback(messageCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-armed on each resume; onDestroy cancels it.
        checkPhoneDialog.prepareAutoShow();
        playPager.showCurrentPage();
        detailPage.setTitleBarShowOrHide(true);

        detailPage.getFreeRedPacketCount();
    }

    /**
     * Layout of the player dialog; by default the live or the on-demand one, as the video is.
     */
    protected int getPlayerLayoutId() {
        return videoData.isLiving() ? R.layout.player_live_dialog : R.layout.player_vod_dialog;
    }

    protected int getTipsCompleteLayoutId() {
        return R.layout.tips_complete_hot;
    }

    /**
     * The dialog over the video, holding the pages.
     */
    protected PlayerDialog createDialog() {
        return new PlayerDialog(this, getPlayerLayoutId());
    }

    @Override
    protected void onPause() {
        super.onPause();
        playPager.hideCurrentPage();

        detailPage.setTitleBarShowOrHide(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        monitoring = false;
        Log.e(TAG, "Cancel messages to monitor");
        backendBridge.removeCallback(messageCallback);
    }

    @Override
    protected void onDestroy() {
        // releaseResources and dismissDialogs use objects built in initViews; pending handler
        // messages and posts are then dropped so none runs on a destroyed activity.
        GlobalOnItemClickManager.getInstance().reset();
        releaseResources();
        dismissDialogs();
        handler.removeCallbacksAndMessages(null);
        checkPhoneDialog.cancelAutoShow();
        UMShareAPI.get(this).release();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // The pending JS call runs after super.finish(), and the three statics are cleared whether
        // or not it ran, so a partly set request (for example, a null method) is discarded.
        super.finish();
        if (pendingJsPlugin != null && pendingJsMethod != null) {
            pendingJsPlugin.callJsMethod(pendingJsMethod, pendingJsArgs);
        }
        pendingJsPlugin = null;
        pendingJsMethod = null;
        pendingJsArgs = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The pages are laid out again for the new orientation; the controller exists only after
        // MSG_INIT_ORIENTATION has run.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // land
            if (orientationController != null) {
                orientationController.setLandscape(false);
            }
            preparePage.adjustBottomMargin(false);
            detailPage.changeOrientationLayout(false);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // port
            if (orientationController != null) {
                orientationController.setLandscape(true);
            }
            preparePage.adjustBottomMargin(true);
            detailPage.changeOrientationLayout(true);
        }

        // A full invalidate of all three pages is posted 500 ms later through MSG_REFRESH_VIEWS.
        handler.sendEmptyMessageDelayed(MSG_REFRESH_VIEWS, DEFAULT_DELAY_MS);
    }

    VideoData getVideoData() {
        return videoData;
    }

    protected void initData() {
        backendBridge = BackendBridge.getInstance();
        settings = new SPUtils("setting", this);
        // The video arrives as a string extra; a null parse result is replaced by an empty
        // VideoData, so videoData is never null afterwards.
        String videoStr = getIntent().getStringExtra("video");
        Log.i(TAG, "video: " + videoStr);
        videoData = new VideoParser().parse(videoStr);
        if (videoData == null) {
            videoData = new VideoData();
        }
        yfnetKit = new YfnetKitWrapper();
        api = new Api(this);
        //设置如果看视频则不黑屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A play event for the video's vid is reported as soon as the data is parsed, before any
        // playback starts.
        StatisticsApi.reportVideoPlay(null, this, "0", "1", videoData.vid);

    }

    protected void initViews() {
        setContentView(R.layout.player_activity);
        loadingView = (LoadingView) findViewById(R.id.loading);
        videoView = (VideoView) findViewById(R.id.video);
        videoView.changeRatio(AbsVideoView.SURFACE_FILL_ALL);
        // needAutoShow is passed whether the video is live.
        checkPhoneDialog = CheckPhoneDialog.getInstance(this).needAutoShow(videoData.isLiving());
        videoView.setMonitor(this);
        // createDialog is a hook for subclasses. Both dismiss and cancel of this dialog finish the
        // activity.
        playerDialog = createDialog();
        playerDialog.setWindowFocusListener(this);
        playerDialog.setOnDismissListener(this);
        playerDialog.setOnCancelListener(this);
        playerDialog.showDelayed(200);

        // The pages are taken from the dialog's pager, so the dialog must exist before any page
        // field is read.
        playPager = (PlayPager) playerDialog.findViewById(R.id.player_pager);
        preparePage = playPager.preparePage;
        detailPage = playPager.detailPage;
        // Orientation changes stay disabled in the detail page until MSG_INIT_ORIENTATION creates
        // the orientation controller.
        detailPage.setCanChangeScreenOrientation(false);
        detailPage.pausePlayback();

        purePage = playPager.purePage;

        preparePage.setItemClickListener(this);
        purePage.setItemClickListener(this);
        detailPage.setPlayerActivity(this);

        // Watches the keyboard inside the dialog's window; onVisibilityChanged passes its state to
        // the detail page.
        imeUtil = new ImeUtil(playerDialog.getWindow());
        imeUtil.addMonitor(this);
    }

    protected void releaseResources() {
        // Undoes the monitor registration made in initViews.
        imeUtil.removeMonitor(this);
        imeUtil.release();
        detailPage.cancelCountdown();
        detailPage.onPlayCompleted();
    }

    protected void dismissDialogs() {
        if (reportDialog != null) {
            reportDialog.dismiss();
        }

        if (playerDialog != null) {
            playerDialog.dismiss();
        }

        // The controller is created only by MSG_INIT_ORIENTATION, so it may still be null here.
        if (orientationController != null) {
            orientationController.release();
        }
    }

    /**
     * 是否竖屏
     */
    protected void setPortraitMode(boolean portrait) {
        this.portrait = portrait;
        detailPage.setPraised(portrait);

    }

    /**
     * 是否直播
     */
    protected void setLiveMode(boolean liveMode) {
        this.liveMode = liveMode;
        // The change also reaches the title bar and, if already created, the completion tips'
        // follow button.
        detailPage.setTitleBarState(liveMode);
        if (completeTips != null) {
            completeTips.updateFocusButton(liveMode);
        }
    }

    /**
     * A barrage message of this video; by default handled as onReceiveMessage.
     */
    boolean handleBarrMessage(MessagePacket packet, BarrBody body) {
        return onReceiveMessage(packet, body);
    }

    /**
     * By default the message goes to the detail page.
     */
    public boolean onReceiveMessage(MessagePacket packet, BarrBody body) {
        return detailPage.handleMessage(packet, body);
    }

    /**
     * An error found before the views exist (e.g. no valid video): playback never starts.
     */
    protected void setError(int error) {
        Log.w(TAG, "player error: " + error);
        errorOccurred = true;
    }

    /**
     * Milliseconds the controls stay shown.
     */
    protected int getHideDelay() {
        return 5000;
    }

    /**
     * Shows the controls (the detail page's title bar) for getHideDelay(), or hides them.
     */
    protected void showControls(boolean show) {
        // Any pending hide is cancelled first, so each show restarts the 5000 ms timer instead of
        // stacking timers; a hide call also cancels the pending hide.
        handler.removeCallbacks(hideControls);
        detailPage.setTitleBarShowOrHide(show);
        if (show) {
            handler.postDelayed(hideControls, getHideDelay());
        }
    }

    /**
     * Posted by showControls and removed there before each repost.
     */
    private final Runnable hideControls = new Runnable() {
        @Override
        public void run() {
            detailPage.setTitleBarShowOrHide(false);
        }
    };

    @Override
    public void onClick(View v) {
        // The result is ignored here; subclasses can call handleClick themselves and handle the
        // ids it returns false for.
        handleClick(v);
    }

    /**
     * True when the click was handled here: back and finish leave the player.
     */
    public boolean handleClick(View v) {
        switch (v.getId()) {
            case R.id.goback:
            case R.id.finish:
                onBackPressed();
                return true;
        }
        return false;
    }

    @Override
    public void onPositionChanged(int current, int duration) {
        detailPage.updatePlayProgress(false, current, duration);
    }

    @Override
    public void onStateChanged(int state) {
        // -1 is an error and 7 the end of playback; after the end nothing more is shown.
        if (completeShown) {
            return;
        }
        // The state reaches the detail page first. An error stops the pager and shows err_play,
        // which finishes the activity after 2000 ms; completion shows the tips.
        detailPage.setPlayState(state);
        if (state == AbsVideoView.STATE_ERROR) {
            playPager.stop();
            showErrorMessage(R.string.err_play);
        } else if (state == AbsVideoView.STATE_COMPLETE) {
            showTipsComplete();
        }
    }

    @Override
    public void onBuffering(boolean buffering, int percent) {
        if (completeShown) {
            return;
        }
        // When buffering ends, the loading view turns INVISIBLE rather than GONE.
        setViewVisible(loadingView, buffering);
        loadingView.showLoading(buffering, percent);
    }

    @Override
    public void onVisibilityChanged(boolean visible, int oldH, int newH) {
        detailPage.setKeyboardState(visible);
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        // A paused on-demand video resumes with the focus; live streams keep running.
        if (hasFocus) {
            // MSG_PLAY_VIDEO restarts the video only if it is paused.
            handler.sendEmptyMessage(MSG_PLAY_VIDEO);
        } else if (!videoData.isLiving()) {
            videoView.pause();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    /**
     * Dismissing the dialog, including from dismissDialogs in onDestroy, finishes the activity.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }

    void showMoreTips() {
        // Created once and reused; the share data is refreshed on every show.
        if (moreTips == null) {
            moreTips = new TipsMore(this, LayoutInflater.from(this).inflate(
                    R.layout.tips_more, null));
        }
        moreTips.updateShareData(videoData);
        moreTips.showAtCenter(playerDialog.getWindow().getDecorView());
    }

    protected void showTipsComplete() {
        // Guarded so it runs once. Loading and the other popups are hidden first, then the
        // completion tips show over the dialog, and the detail page gets STATE_COMPLETE_TIP.
        if(!completeShown) {
            completeShown = true;
            setViewVisible(loadingView, false);
            dismissTips();

            if (completeTips == null) {
                completeTips = new TipsComplete(this, LayoutInflater.from(this).inflate(
                        getTipsCompleteLayoutId(), null));
            }
            completeTips.setVideoData2(videoData);
            completeTips.updateFocusButton(liveMode);
            completeTips.showAtCenter(playerDialog.getWindow().getDecorView());
            detailPage.setPlayState(AbsVideoView.STATE_COMPLETE_TIP);
        }
    }

    protected void showRechargeDialog(int title,int title2){
        // Built on the first call only, so its texts come from that call; later calls reshow the
        // same dialog.
        if(confirmDialog==null){
            confirmDialog = new ConfirmDialog(this, true)
                    .setTitleText(title)
                    .setTitle2Text(title2)
                    .setButtonText("取消","充值")
                    .setButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the right button opens the recharge page in a web view.
                            if (R.id.dialog_btn_right == v.getId()) {
                                CommonWebViewActivity.launch(PlayerActivity.this, "", AppNetConfig.RECHARGE_URL);
                            }
                        }
                    });
        }
        confirmDialog.show();
    }

    protected void dismissTips() {
        // Closes each popup that may be open, so none covers the completion tips.
        if (reportDialog != null && reportDialog.isShowing()) {
            reportDialog.dismiss();
        }
        if (moreTips != null && moreTips.isShowing()) {
            moreTips.dismiss();
        }
        if (checkPhoneDialog != null) {
            checkPhoneDialog.dismiss();
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }

    protected void checkNetworkAndPlay() {
        // Nothing happens after an error, while finishing, or while a network dialog is up.
        if (isPlaybackStopped() || dialogShowing) {
            return;
        }
        // After the first check, later calls play directly without asking again.
        if (checkingNetwork) {
            playVideo();
        } else {
            checkingNetwork = true;

            NetworkStatus nws = NetworkStatus.getNetworkStatus(this);
            // With no network, a non-cancellable dialog appears after 500 ms, and either button
            // finishes the activity.
            if (NetworkStatus.NETWORK_NULL.equals(nws)) {
                new TastConfirmDialogFragment(
                        new TastConfirmDialogFragment.ConfirmDialogCallBack() {

                            @Override
                            public void onRightClick(View v) {
                                dialogShowing = false;
                                finish();
                            }

                            @Override
                            public void onLeftClick(View v) {
                                dialogShowing = false;
                                finish();
                            }

                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            }
                        }, getString(R.string.toast_check_net), true).
                        setDialogCancelable(false).
                        showDelayed(getSupportFragmentManager(), DEFAULT_DELAY_MS);
                dialogShowing = true;
            } else {
                // KEY_SGNET is the do-not-remind flag. KEY_NOT_WIFI_TIP holds the yyyy-MM-dd date
                // of the last mobile-data prompt.
                boolean notNotifyMore = (Boolean) settings.get("KEY_SGNET", false);
                String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                String lastTip = (String) settings.get("KEY_NOT_WIFI_TIP", "");

                // The prompt shows only off Wi-Fi, without the do-not-remind flag, and at most
                // once per day. For example, after one prompt lastTip equals today, so a second
                // video the same day plays at once.
                if (!NetworkStatus.NETWORK_WIFI.equals(nws) && !notNotifyMore && !today.equals(lastTip)) {
                    new TastConfirmDialogFragment(
                            new TastConfirmDialogFragment.ConfirmDialogCallBack() {

                                @Override
                                public void onRightClick(View v) {
                                    dialogShowing = false;
                                    playVideo();
                                }

                                @Override
                                public void onLeftClick(View v) {
                                    dialogShowing = false;
                                    finish();
                                }

                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // The checkbox writes KEY_SGNET immediately, so it is stored
                                    // even if the user then cancels.
                                    settings.put("KEY_SGNET", isChecked);
                                }
                            }, getString(R.string.dialog_not_wifi_player), getString(R.string.dialog_cancel),
                            getString(R.string.dialog_go_on), getString(R.string.dialog_do_not_remind)).
                            setDialogCancelable(false).
                            showDelayed(getSupportFragmentManager(), DEFAULT_DELAY_MS);
                    // The date is stored when the dialog is shown rather than when it is answered,
                    // so either answer uses up today's prompt.
                    settings.put("KEY_NOT_WIFI_TIP", today);
                    dialogShowing = true;
                } else {
                    playVideo();
                }
            }
        }

    }

    protected void playVideo() {
        // Playback never restarts after an error, while finishing, or once the completion tips are
        // up.
        if (isPlaybackStopped() || completeShown) {
            return;
        }

        // The pager is stopped before a new source is set.
        playPager.stop();
        // A player_info of type 2 goes to the video view as it is; every other video plays from a
        // URL.
        if (videoData.player_info != null && videoData.player_info.type == 2) {
            videoView.setVideoDataAndPlay(videoData.player_info);
        } else {
            if (!videoData.isLiving()) {
                // On-demand videos go through a yfnet task. When it returns a non-empty local URL,
                // playback uses that URL and download polling starts after 2000 ms.
                String localUrl = yfnetKit.createYfnetTask(videoData.getUrl().toString());
                if (!TextUtils.isEmpty(localUrl)) {
                    handler.sendEmptyMessageDelayed(MSG_CHECK_DOWNLOAD, 2000);
                    videoData.setUrl(localUrl);
                }
            }
            Log.v(TAG,"@@@@@@@ play url: "+ videoData.getUrl());
            videoView.setVideoUriDelayed(Uri.parse(videoData.getUrl()), 200);
            // If the activity is not visible, it waits 200 ms on this thread, then stops a live
            // stream or pauses an on-demand one.
            if (!monitoring) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(videoData.isLiving()) {
                    videoView.stop();
                } else {
                    videoView.pause();
                }
            }
        }
    }

    /**
     * True on Wi-Fi, or on any other connection when KEY_SGNET is set, and false with no network;
     * unlike checkNetworkAndPlay, it ignores the once-a-day date.
     */
    protected boolean isNetworkAllowed() {
        NetworkStatus nws = NetworkStatus.getNetworkStatus(this);
        boolean allowed = false;
        if (!NetworkStatus.NETWORK_NULL.equals(nws)) {
            boolean notNotifyMore = (Boolean) settings.get("KEY_SGNET", false);
            if (NetworkStatus.NETWORK_WIFI.equals(nws)
                    || notNotifyMore) {
                allowed = true;
            }
        }
        return allowed;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so its
     * messages run on that thread.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PLAY_VIDEO:
                    if (videoView.isPaused()) {
                        videoView.start();
                    }
                    break;
                case MSG_INIT_ORIENTATION: {
                    // The rotate tip shows only while the stored flag is true (the default), and
                    // the flag is cleared before showing.
                    boolean clicked = (Boolean) settings.get("ROTATESCREENTIP", true);
                    if (clicked) {
                        settings.put("ROTATESCREENTIP", false);
                        new RotateTipDialog(PlayerActivity.this).show();
                    }
                    // The controller is created once; later messages only repeat the tip check.
                    if (orientationController != null) {
                        break;
                    }
                    orientationController = new ScreenOrientationController(PlayerActivity.this);
                    orientationController.startOrientationSensor();
                    // Orientation changes are allowed in the detail page only once the sensor is
                    // running.
                    detailPage.setCanChangeScreenOrientation(true);
                    break;
                }
                case MSG_REFRESH_VIEWS: {
                    preparePage.invalidate();
                    detailPage.invalidate();
                    purePage.invalidate();
                    break;
                }
                case MSG_SHOW_TIPS_COMPLETE: {
                    // Only for vtype 0: the completion tips show and the video view is then
                    // released.
                    if(videoData.vtype == 0) {
                        showTipsComplete();
                        videoView.release();
                    }
                    break;
                }
                case MSG_CHECK_DOWNLOAD: {
                    queryDownloadProgress();
                    break;
                }
            }
        }

    };

    /**
     * Sends the task's downloaded and total lengths, cast to int, to the detail page and repeats
     * every 2000 ms until downloadlen reaches filelen or playback stops. For example, 3000000 of
     * 10000000 schedules another check, while 10000000 of 10000000 ends polling.
     */
    private void queryDownloadProgress() {
        TaskInfo taskInfo = yfnetKit.queryTaskInfo();
        detailPage.setTimeProgress((int)taskInfo.downloadlen, (int)taskInfo.filelen);
        if(taskInfo.downloadlen < taskInfo.filelen && !isPlaybackStopped()) {
            handler.sendEmptyMessageDelayed(MSG_CHECK_DOWNLOAD, 2000);
        }
    }

    /**
     * Registered in onStart and removed in onStop.
     */
    protected BackendBridge.MessageCallback messageCallback = new BackendBridge.MessageCallback() {

        @Override
        public boolean handleMessageFailed(int type, MessagePacket packet, MsgBody body) {
            return super.handleMessageFailed(type, packet, body);
        }

        @Override
        public boolean handleMessageReceived(MessagePacket packet, MsgBody body) {
            boolean handled = false;
            // Only a BarrBody valid for this video's id reaches handleBarrMessage; anything else
            // is logged and reported as unhandled.
            if (!(body instanceof BarrBody)) {
                Log.w(TAG, "no message data");
            } else {
                if (!((BarrBody) body).isValid(videoData.getId())) {
                    Log.w(TAG, "invalid message: " + body);
                } else {
                    Log.v(TAG, "received: type=" + packet.type + " body=" + body);
                    handled = handleBarrMessage(packet, (BarrBody) body);
                }
            }
            return handled;
        }
    };

    protected void showErrorMessage(int errorId) {
        String error = null;
        // A positive id is a string resource, and zero or a negative id falls back to
        // err_no_video. Nothing shows once playback has stopped, so a second error does not toast
        // again.
        if (errorId > 0) {
            error = getString(errorId);
        } else {
            error = getString(R.string.err_no_video);
        }
        if(!isPlaybackStopped())
            showErrorAndFinish(error);
    }

    protected void showErrorAndFinish(String error) {
        // The error flag is set before the 2000 ms delayed finish, so playback and polling stop at
        // once while the toast stays up until the screen closes.
        errorOccurred = true;
        if (videoView != null) {
            videoView.stop();
        }
        setViewVisible(loadingView, false);
        Toast.show(this, error);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    protected void setViewVisible(View view, boolean visible) {
        // Hidden views stay INVISIBLE and keep their layout space.
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    protected boolean isPlaybackStopped() {
        // The one stop test that playback, the network check, polling and error display all share.
        return errorOccurred || isFinishing();
    }
}
