/*
 * Drives the in-app no-task shooting screen for both live and VOD modes. shootingState is set to 0
 * while preparing, 1 while recording and 2 once paused or ended, and each stage swaps in its own
 * fragment. Server-side state is reported as 1 when recording starts, 2 on a live pause and 3 when
 * recording stops. Reports go out only once a GetLiveUrlData is held, because its vid identifies
 * the video.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Intent;
import android.view.View;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.core.db.RecordFile;
import com.valrirel.fangyan.core.shooting.AbsRecorder;
import com.valrirel.fangyan.http.data.GetLiveUrlData;

/**
 * <p>
 * 应用内无任务直播页
 * </p>
 **/
public class NoTaskShootingActivity extends ShootingActivity {
    private static final String TAG = NoTaskShootingActivity.class
            .getSimpleName();
    private GetLiveUrlData liveUrlData;
    public String vid = "";

    @Override
    public void onBackPressed() {
        // While preparing, only a prepare-live fragment gets a chance to consume back. In later
        // stages the share fragment gets it first, and otherwise back exits when not recording or
        // ends the shooting when recording.
        if (shootingState == 0) {
            // 处于启动直播界面
            if (!(currentFragment instanceof NoTaskPrepareLiveFragment)
                    || !currentFragment.handleBackPressed()) {
                finish();
            }
        } else {
            // 分享界面
            if (!(currentFragment instanceof NoTaskShareVodFragment)
                    || !currentFragment.handleBackPressed()) {
                // 在录制界面或预览界面
                if (!recording) {
                    exitShooting();
                } else {
                    endShooting(false);
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return com.valrirel.fangyan.R.layout.shooting_no_task_activity;
    }

    @Override
    protected String getVid() {
        return liveUrlData == null ? "" : liveUrlData.vid;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /** 获取默认的录制模式 */
    @Override
    protected int getDefaultRecorderMode() {
        // A missing intent or extra gives VOD, and any value other than VOD or live is logged and
        // replaced by VOD.
        Intent intent = getIntent();
        int mode = AbsRecorder.MODE_VOD;
        if (intent != null) {
            mode = intent.getIntExtra("shooting_mode", AbsRecorder.MODE_VOD);
            // check
            if (mode != AbsRecorder.MODE_VOD && mode != AbsRecorder.MODE_LIVE) {
                Log.e(TAG, "invalid shooting mode: " + mode);
                mode = AbsRecorder.MODE_VOD;// default
            }
        }
        Log.v(TAG, "getDefaultRecorderMode: " + mode);
        return mode;
    }

    /** 准备直播页或者视频 */
    @Override
    protected void showPrepareFragment(boolean isLive) {
        super.showPrepareFragment(isLive);
        // state
        setShootingState(0);
        // view
        setViewVisible(!isLive, modeView);
        setViewVisible(true, titleBar);
        setViewVisible(false, recordControls);
        // fragment
        if (isLive) {
            showFragment(new NoTaskPrepareLiveFragment());
        } else {
            showFragment(new NoTaskPrepareVodFragment());
        }
    }

    /** 准备完毕，开始录制(或录制失败)回调函数 */
    @Override
    protected boolean onStreamReady(boolean isLive, GetLiveUrlData data) {
        // Returns the parent's result and does nothing more on failure.
        boolean success = super.onStreamReady(isLive, data);
        if (success) {
            if (data != null) {
                recorder.setLiveInfo(data.liveUrl);
            }
            // state
            setShootingState(1);
            // liveUrlData must be stored before reportState below, or the start report would have
            // no vid and be skipped.
            this.liveUrlData = data;
            // 报告服务端状态
            if (recorder.startRecord()) {
                reportState(1);
                startRecording();
            } else {
                // If the recorder fails to start, the stopped path runs instead, which reports
                // state 3.
                onRecordStopped();
            }
            // view
            setViewVisible(false, modeView);
            setViewVisible(false, recordControls);

            if (isLive) {
                if (data != null) {
                    updateLiveStatus(true, data.vid);
                }
                // On a restart the live fragment is already shown, so only its pause panel is
                // hidden; the early return skips showing a fragment and the bottomLayout update.
                if (currentFragment instanceof NoTaskRecordLiveFragment) {
                    ((NoTaskRecordLiveFragment) currentFragment)
                            .hidePausePanel();
                    return true;
                }
                showFragment(new NoTaskRecordLiveFragment());
            } else {
                showFragment(new NoTaskRecordVodFragment());
            }
            // The bottom layout is hidden in VOD mode and shown in live mode.
            if (recorder.getMode() == AbsRecorder.MODE_VOD) {
                bottomLayout.setVisibility(View.GONE);
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }
        return success;
    }

    public void finishShooting() {
        finishRecording();
    }

    /** 暂停或结束录制回调函数 */
    @Override
    protected boolean onRecordingStateChanged(boolean notPaused,
            boolean endRecord) {
        // Returns the parent's result; on success recording is paused and state 2 is set in every
        // case, with the server told only for live recordings.
        boolean success = super.onRecordingStateChanged(notPaused, endRecord);
        if (success) {
            pauseRecording();
            // 报告服务端状态
            if (recorder.isLive()) {
                reportState(2);
            }
            // state
            setShootingState(2);
            // view
            if (notPaused) {
                // notPaused true marks the live status as off for the current vid and keeps the
                // current fragment.
                if (liveUrlData != null) {
                    updateLiveStatus(false, liveUrlData.vid);
                }
            } else {
                setViewVisible(false, modeView);
                setViewVisible(false, titleBar);
                if (endRecord) {
                    // The storyboard view is toggled off if selected before the preview fragment
                    // replaces the recording one.
                    if (storyboardView.isSelected()) {
                        toggleView(storyboardView);
                    }
                    showFragment(new NoTaskPreviewVodFragment());
                }
            }
        }
        return success;
    }

    @Override
    protected void onRecordFileReady(RecordFile file) {
        // User info is attached to the file before the parent handles it.
        file.initUserInfo();
        super.onRecordFileReady(file);

        Util.onVideoRecorded(this);
    }

    /** 录制停止回调函数 */
    @Override
    protected void onRecordStopped() {
        super.onRecordStopped();
        reportState(3);
    }

    /** fragments */
    void showShareFragment() {
        setViewVisible(false, modeView);
        setViewVisible(true, titleBar);
        setViewVisible(false, recordControls);
        showFragment(new NoTaskShareVodFragment());
    }

    /** 报告服务端应用內无任务直播页状态 */
    private void reportState(int state) {
        // Without live URL data, e.g. when onStreamReady got null data, nothing is reported.
        if (liveUrlData != null) {
            reportVideoState(liveUrlData.vid, state);
        }
    }
}
