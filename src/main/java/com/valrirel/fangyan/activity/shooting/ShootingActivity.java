/*
 * Base activity for shooting screens that builds a recorder, wires the camera surface and
 * controls, and runs the steps of a task or free shooting. onCreate creates the recorder from the
 * stored LIVEMODE setting and the task mode, inflates the camera surface that fits the recorder,
 * lets CameraController send focus and zoom to it, then opens the prepare step. The recorder
 * reports errors, time and recorded fragments back through IRecordMonitor, and fragments gather
 * into recordFile until submitRecord hands it to backendBridge and finishes. Live data stored by
 * setLiveData is reused when shooting starts, and location and barrage messages arrive through
 * BackendBridge callbacks registered between onStart and onStop.
 */
package com.valrirel.fangyan.activity.shooting;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.BaseActivity;
import com.valrirel.fangyan.act.ConversationActivity;
import com.valrirel.fangyan.act.dialog.ConfirmDialog;
import com.valrirel.fangyan.core.shooting.AbsRecorder;
import com.valrirel.fangyan.core.shooting.IRecordMonitor;
import com.valrirel.fangyan.core.shooting.RecorderFactory;
import com.valrirel.fangyan.core.shooting.dravilix.FYRecorder;
import com.valrirel.fangyan.core.util.PermissionUtils;
import com.valrirel.fangyan.core.util.RecorderUtil;
import com.valrirel.fangyan.core.db.RecordFile;
import com.valrirel.fangyan.core.util.SPUtils;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.Api;
import com.valrirel.fangyan.http.VideoApi;
import com.valrirel.fangyan.http.data.BaseData;
import com.valrirel.fangyan.http.data.ChangeLiveStatusParam;
import com.valrirel.fangyan.http.data.GetLiveUrlData;
import com.valrirel.fangyan.http.data.LiveData;
import com.valrirel.fangyan.http.imp.IData;
import com.valrirel.fangyan.http.imp.IDataCallback;
import com.valrirel.fangyan.service.BackendBridge;
import com.valrirel.fangyan.service.loc.Location;
import com.valrirel.fangyan.service.msg.MessagePacket;
import com.valrirel.fangyan.service.msg.body.BarrBody;
import com.valrirel.fangyan.service.msg.body.MsgBody;
import com.valrirel.fangyan.service.msg.body.OutGroupJoin;
import com.valrirel.fangyan.service.msg.body.OutGroupLeave;
import com.umeng.socialize.UMShareAPI;

public abstract class ShootingActivity extends BaseActivity
        implements CameraController.CameraCommander, IRecordMonitor, View.OnClickListener {

    protected static final String TAG = "RecorderActivity";

    protected final static int STATE_INITIAL = 0;

    protected final static int STATE_RECORDING = 1;

    protected final static int STATE_PAUSED = 2;

    /**
     * 错误状态
     */
    protected final static int STATE_ERROR = 3;

    /**
     * Starts at STATE_PAUSED, not STATE_INITIAL; only setState changes it, and the error dialogs
     * set STATE_ERROR.
     */
    private int state = STATE_PAUSED;

    /**
     * Keeps at most one error dialog open; resetRecordState and onLiveDataReceived clear it.
     */
    protected boolean errorDialogShowing;
    protected AbsRecorder recorder;
    protected ShootingFragment fragment;
    protected CameraController cameraController;
    protected SurfaceView surfaceView;

    protected Location location = new Location();
    protected BackendBridge backendBridge;
    /**
     * Replaced in initRecorder by the stored LIVEMODE setting.
     */
    protected int liveMode = 1;

    /**
     * Step of a task or free shooting: 0 prepare, 1 shooting, 2 stopped. recording is true while
     * the recorder runs.
     */
    protected int shootingState;
    protected boolean recording;
    /** The step shown by showFragment. */
    protected ShootingFragment currentFragment;
    protected Api apiClient;
    /** The recorded video of a task or free shooting. */
    protected RecordFile recordFile;

    protected TextView taskInfoView;
    protected View soundButton;
    protected View beautyButton;
    protected View flashButton;
    protected View modeView;
    protected View titleBar;
    protected View recordControls;
    protected View bottomLayout;
    protected View storyboardView;

    /**
     * Kept by setLiveData so startShooting() and restartLive can repeat a start with the same
     * data.
     */
    private boolean pendingLive;
    private GetLiveUrlData pendingLiveData;

    protected abstract int getLayoutId();

    /**
     * Mode the recorder is created in; by default the mode of the task.
     */
    protected int getRecorderType() {
        return getTaskMode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionUtils.hasRecorderPermission(this);
        // The recorder comes first: initViews hands it the surface and picks the layout by its
        // class, and resetRecordState resets its timer.
        initRecorder();
        initViews();
        resetRecordState();
        // Task and free shooting read their task and open on the prepare step of their mode.
        loadTask();
        showPrepare(getTaskMode() == AbsRecorder.MODE_LIVE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so no location or barrage message reaches a
        // stopped screen.
        backendBridge.addCallback(locationCallback);
        backendBridge.addCallback(packetCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The steps of task and free shooting (shown by showFragment) keep the camera open while
        // resumed; the live and vod screens resume it themselves. pause is guarded in the
        // recorder, so a second call does nothing.
        if (currentFragment != null) {
            recorder.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        recorder.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        backendBridge.removeCallback(locationCallback);
        backendBridge.removeCallback(packetCallback);
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG, "@@@@@@@@@@@@@@ onDestroy");
        // The recorder is released before the base class tears the activity down.
        recorder.release();
        UMShareAPI.get(this).release();
        super.onDestroy();

    }

    @Override
    public void finish() {
        super.finish();
        Log.saveLog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.requestPermissionResult(this, requestCode, grantResults);
    }

    @Override
    protected void showLogoutDialog(String message) {
        // Recording stops before the logout dialog shows.
        recorder.stopRecord();
        super.showLogoutDialog(message);
    }

    protected void initRecorder() {
        backendBridge = BackendBridge.getInstance();
        SPUtils spUtils = new SPUtils("setting", this);
        // The stored value picks the recorder's last argument: 2 stays 2, any other value such as
        // 0, 1 or 3 gives 1.
        liveMode = (Integer) spUtils.get("LIVEMODE", liveMode);
        recorder = (AbsRecorder) RecorderFactory.getRecorder(this, getRecorderType(),
                liveMode == 2 ? 2 : 1);
        recorder.setRecordMonitor(this);
        recorder.setVodDir(RecorderUtil.getRecordDirectory());
        apiClient = new Api(this);
    }

    protected void initViews() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 不锁屏
        setContentView(getLayoutId());

        FrameLayout container = (FrameLayout) findViewById(R.id.fl_surface_container);
        // FYRecorder gets the GL surface layout, every other recorder the plain one; both must
        // give R.id.surface as a SurfaceView.
        if (recorder instanceof FYRecorder) {
            container.addView(View.inflate(this, R.layout.shooting_camera_glsurface, null));
        } else {
            container.addView(View.inflate(this, R.layout.shooting_camera_surface, null));
        }
        surfaceView = (SurfaceView) findViewById(R.id.surface);
        recorder.setSurface(surfaceView);
        // The focus panel reports taps back through focusOnAreaWithFlag and focusOnArea.
        cameraController = (CameraController) findViewById(R.id.focus_panel);
        cameraController.setCameraSurface(surfaceView);
        cameraController.setCameraCommander(this);

        // The task and free shooting controls; layouts without them leave these null.
        taskInfoView = (TextView) findViewById(R.id.task_info);
        soundButton = findViewById(R.id.btn_sound);
        beautyButton = findViewById(R.id.btn_beauty);
        flashButton = findViewById(R.id.btn_flash);
        modeView = findViewById(R.id.mode_view);
        titleBar = findViewById(R.id.title_bar);
        recordControls = findViewById(R.id.record_controls);
        bottomLayout = findViewById(R.id.bottom_layout);
        storyboardView = findViewById(R.id.storyboard);
        // Only the controls this layout has get this activity as click listener.
        for (View v : new View[] {soundButton, beautyButton, flashButton, storyboardView}) {
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
        // updateFlashButton accepts null, so layouts without a flash button still work.
        updateFlashButton(flashButton);
    }

    @Override
    public void onError(int error, int type, int from, String msg) {
        Log.i(TAG, "### error: " + error + "  " + type + "  " + from + " " + msg);
        Log.saveLog();

        if (fragment != null) {
            // The current step is reset for every error source, before any dialog.
            fragment.reset();
        }

        // Only camera and system errors open a dialog; other sources are only logged.
        switch (from) {
            case AbsRecorder.ERR_CAMERA:
                showCameraError();
                break;

            case AbsRecorder.ERR_SYSTEM:
                showSystemError();
                break;

            default:
                break;
        }
    }

    @Override
    public void onStateChanged(int type, int state, int from, int when) {
    }

    /**
     * A recorded file: msg is its path and param its duration.
     */
    @Override
    public void onFragment(int type, int param, String msg) {
        // Created on the first fragment; showPrepareFragment and deleteVideo clear it, so the next
        // shooting starts a fresh file.
        if (recordFile == null) {
            recordFile = new RecordFile(false);
        }
        // onRecordFileReady runs after every fragment that is added while check() passes, not only
        // the first one.
        if (recordFile.addFragment(msg, param) && recordFile.check()) {
            onRecordFileReady(recordFile);
        }
    }

    @Override
    public void onTimeUpdate(int currentTime, int totalTime) {
        if (fragment != null) {
            fragment.updateTime(currentTime, totalTime);
        }
    }

    @Override
    public boolean focusOnAreaWithFlag(Rect rect, boolean isAuto) {
        Log.v(TAG, "focus rect: " + rect);
        // isAuto picks autoFocus, otherwise manualFocus on the same rect.
        return isAuto ? recorder.autoFocus(rect) : recorder.manualFocus(rect);
    }

    @Override
    public boolean focusOnArea(Rect rect) {
        Log.v(TAG, "zoom rect: " + rect);
        // The recorder zooms to the rect here; it does not focus.
        return recorder.manualZoom(rect);
    }

    protected void setState(int state) {
        this.state = state;
    }

    protected int getState() {
        return state;
    }

    protected void setViewVisible(boolean visible, View view) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void resetRecordState() {
        errorDialogShowing = false;
        recorder.resetTimer();
    }

    protected Location getLocation() {
        return location;
    }

    protected boolean onLiveDataReceived(LiveData liveData) {
        errorDialogShowing = false;
        return true;
    }

    protected void setSoftInputVisible(boolean visible, View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (visible) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected boolean supportsFlash() {
        return recorder.supportFlash();
    }

    protected boolean isFlashOn() {
        return recorder.isFlashOn();
    }

    protected void toggleFlash(View view) {
        boolean expect = !view.isSelected();
        if (recorder.setFlash(expect)) {
            view.setSelected(expect);
        }
    }

    protected void updateFlashButton(View cameraFlash) {
        if (cameraFlash != null) {
            setViewVisible(supportsFlash(), cameraFlash);
            cameraFlash.setSelected(isFlashOn());
        }
    }

    protected void switchCamera() {
        recorder.switchCamera();
    }

    /**
     * True only when the activity is not finishing and no error dialog is up; each refusal is
     * logged.
     */
    protected boolean canShowError() {
        if (isFinishing()) {
            Log.d(TAG, "activity is finishing, do not show error.");
        } else if (errorDialogShowing) {
            Log.d(TAG, "error dialog is showing, do not show another.");
        } else {
            return true;
        }
        return false;
    }

    protected void showCameraError() {
        if (canShowError()) {
            // The flag stays set, since the dialog's button finishes the activity, so later errors
            // open nothing more.
            errorDialogShowing = true;
            setState(STATE_ERROR);
            ConfirmDialog dlg = new ConfirmDialog(this, false)
                    .setTitleText(R.string.err_camera1)
                    .setTitle2Text(R.string.err_camera)
                    .setButtonVisible(false, true)
                    .setButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
            dlg.show();
        }
    }

    protected void showSystemError() {
        if (canShowError()) {
            errorDialogShowing = true;
            setState(STATE_ERROR);
            ConfirmDialog dlg = new ConfirmDialog(this, false)
                    .setTitleText(R.string.err_system)
                    .setButtonVisible(false, true)
                    .setButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
            dlg.show();
        }
    }

    @Override
    public void handleShutdownCommand() {
    }

    private BackendBridge.LocationCallback locationCallback = new BackendBridge.LocationCallback() {
        @Override
        protected void handleLocationChanged(Location location) {
            super.handleLocationChanged(location);
            // Values are copied into the existing object, so a Location returned earlier by
            // getLocation sees later updates.
            ShootingActivity.this.location.updateFrom(location);
        }
    };

    @Override
    public void updateLiveQuality(int degradeOrUpgrade) {

    }

    /*------------------------- task and free shooting steps -------------------------*/

    /**
     * Reads the task of the screen before the prepare step; none by default.
     */
    protected void loadTask() {
    }

    /**
     * 0 records a video, 1 goes live.
     */
    protected int getTaskMode() {
        return getDefaultRecorderMode();
    }

    protected int getDefaultRecorderMode() {
        return AbsRecorder.MODE_VOD;
    }

    /**
     * Id of the video being shot.
     */
    protected String getLiveId() {
        // Empty until setLiveData stores data.
        return pendingLiveData != null ? pendingLiveData.vid : "";
    }

    protected String getVid() {
        return getLiveId();
    }

    protected void showPrepare(boolean isLive) {
        showPrepareFragment(isLive);
    }

    /**
     * Back to the first step: nothing records.
     */
    protected void showPrepareFragment(boolean isLive) {
        // Step 0 also clears recording, and dropping recordFile makes the next fragment start a
        // new file.
        setShootingState(0);
        recordFile = null;
    }

    protected void setShootingState(int state) {
        shootingState = state;
        // Only step 1 counts as recording: setShootingState(2) leaves recording false.
        recording = state == 1;
    }

    protected void showFragment(ShootingFragment f) {
        // Calls while finishing are ignored.
        if (isFinishing()) {
            return;
        }
        // A non-null currentFragment makes onResume resume the recorder and lets packetCallback
        // forward barrage messages.
        currentFragment = f;
        // fragment receives the timer and the errors of the recorder.
        fragment = f;
        // commitAllowingStateLoss lets the replace run even after the activity state is saved.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.frame_shooting, f).commitAllowingStateLoss();
    }

    /**
     * Back from a stopped shooting to the controls of the prepare step.
     */
    protected void showControls() {
        showPrepare(getTaskMode() == AbsRecorder.MODE_LIVE);
    }

    protected void showView(boolean visible, View view) {
        setViewVisible(visible, view);
    }

    protected void toggleView(View view) {
        view.setSelected(!view.isSelected());
    }

    protected void updateFlash(View flashView) {
        updateFlashButton(flashView);
    }

    protected void updateFlashView(View flashView) {
        updateFlashButton(flashView);
    }

    protected void onInputFocusChanged(boolean hasFocus, View view) {
        setSoftInputVisible(hasFocus, view);
    }

    /**
     * The prepare step keeps the live data for startShooting().
     */
    protected void setLiveData(boolean isLive, GetLiveUrlData data) {
        pendingLive = isLive;
        pendingLiveData = data;
    }

    protected void startShooting() {
        startShooting(pendingLive, pendingLiveData);
    }

    protected void restartLive() {
        // Always live, with the last stored data.
        startShooting(true, pendingLiveData);
    }

    protected void startShooting(boolean isLive, GetLiveUrlData data) {
        // Stored first so a later startShooting() or restartLive repeats this call; the boolean
        // from onStreamReady is not used here.
        setLiveData(isLive, data);
        onStreamReady(isLive, data);
    }

    protected boolean onStreamReady(boolean isLive, GetLiveUrlData data) {
        return onLiveUrlReady(isLive, data);
    }

    /**
     * The recorder takes the mode of the step (and the live url). False when the screen is
     * leaving or the mode cannot be set.
     */
    protected boolean onLiveUrlReady(boolean isLive, GetLiveUrlData data) {
        if (isFinishing()) {
            return false;
        }
        int mode = isLive ? AbsRecorder.MODE_LIVE : AbsRecorder.MODE_VOD;
        // changeMode runs only when the mode differs: a MODE_VOD recorder asked for live calls
        // changeMode(MODE_LIVE), and if that fails no live url is set.
        if (recorder.getMode() != mode && !recorder.changeMode(mode)) {
            Log.w(TAG, "change mode failed: " + mode);
            return false;
        }
        // VOD, or live with null data, leaves setLiveInfo uncalled.
        if (isLive && data != null) {
            recorder.setLiveInfo(data.liveUrl);
        }
        return true;
    }

    /**
     * The recorder is ready but does not record.
     */
    protected void onReady() {
        recording = false;
    }

    protected void startRecording() {
        recording = true;
    }

    protected void pauseRecording() {
        // Stops the recorder like stopPreview, and also clears recording.
        recorder.stopRecord();
        recording = false;
    }

    protected void resumePreview() {
        recorder.resume();
    }

    protected void stopPreview() {
        recorder.stopRecord();
    }

    protected void onRecordStopped() {
        recording = false;
    }

    protected void onStopFailed() {
        showSystemError();
    }

    /**
     * stopShooting, stopRecord, endShooting and finishRecording all end in onRecordingStateChanged
     * and drop its result; stopRecord and endShooting take isLive from the recorder.
     */
    protected void stopShooting(boolean isLive, boolean success) {
        onRecordStateReady(isLive, success);
    }

    protected void stopRecord(boolean success) {
        onRecordStateReady(recorder.isLive(), success);
    }

    protected void endShooting(boolean save) {
        onRecordingStateChanged(recorder.isLive(), save);
    }

    protected void finishRecording() {
        endShooting(true);
    }

    protected void exitShooting() {
        finish();
    }

    protected boolean onRecordStateReady(boolean isLive, boolean recordSuccess) {
        return onRecordingStateChanged(isLive, recordSuccess);
    }

    /**
     * Only a running shooting can stop.
     */
    protected boolean onRecordingStateChanged(boolean isLive, boolean endRecord) {
        // For example shootingState 2, or a finishing activity, gives false.
        return !isFinishing() && shootingState == 1;
    }

    protected void onRecordFileReady(RecordFile file) {
        onRecordFile(file);
    }

    protected void onRecordFile(RecordFile file) {
        Log.v(TAG, "record file: " + file);
        recordFile = file;
    }

    protected String getVideoPath() {
        // Empty when nothing has been recorded.
        return recordFile != null ? recordFile.playUrl : "";
    }

    protected void deleteVideo(String path) {
        // The file is deleted and recordFile cleared, so submitRecord refuses until new fragments
        // arrive.
        RecorderUtil.deleteRecordFile(path, false);
        recordFile = null;
    }

    protected void restart(boolean isLive) {
        showPrepare(isLive);
    }

    /**
     * The recorded video is kept: it goes to the upload queue and the screen closes.
     */
    protected void confirmVideo() {
        submitRecord();
    }

    protected void shareVod(String title, String tag, Location loc) {
        if (recordFile != null) {
            recordFile.setDescAndTag(title, tag);
            // Coordinates are added only for a non-null location that reports itself valid; with
            // no recordFile both steps are skipped and submitRecord shows the error toast.
            if (loc != null && loc.isValid()) {
                recordFile.setLatLgt(loc.latitude, loc.longitude, loc.region);
            }
        }
        submitRecord();
    }

    private void submitRecord() {
        // A missing file or one failing check() shows a toast and keeps the screen open.
        if (recordFile == null || !recordFile.check()) {
            Toast.show(this, R.string.err_null_file);
            return;
        }
        // User info is set before the file is queued, and the screen finishes right after
        // addNewTask.
        recordFile.initUserInfo();
        backendBridge.addNewTask(recordFile);
        finish();
    }

    /**
     * The server is told the state of the video: 1 started, 2 ended, 3 error.
     */
    protected void updateVideoState(String vid, int state) {
        apiClient.changeLiveStatus(ChangeLiveStatusParam.create(vid, state), new IDataCallback() {
            @Override
            public void onReceiveData(IData data) {
                // A failure is only logged; the reason is added when a response came back but was
                // not ok.
                if (data == null || !((BaseData) data).ok) {
                    Log.w(TAG, "change live status failed: "
                            + (data != null ? ((BaseData) data).reason : ""));
                }
            }
        });
    }

    protected void reportVideoState(String vid, int state) {
        updateVideoState(vid, state);
    }

    /**
     * A paused live stops its group, a running one resumes it.
     */
    protected void updateLiveStatus(boolean living, String vid) {
        if (living) {
            VideoApi.resumeGroup(null, this, vid);
        } else {
            VideoApi.stopGroup(null, this, vid);
        }
    }

    /**
     * Joins or leaves the message group of the live.
     */
    protected void setLiveSession(boolean join, String vid) {
        if (join) {
            new OutGroupJoin(vid).send();
        } else {
            new OutGroupLeave(vid).send();
        }
    }

    /**
     * The anchor talks to a viewer (nick, uid) in a conversation.
     */
    protected void sendAnchorMessage(String nick, String uid) {
        ConversationActivity.startActivity(this, nick, uid);
    }

    protected Api getLiveRequest() {
        return apiClient;
    }

    @Override
    public void onClick(View v) {
        if (v == flashButton) {
            // The button's selection follows only when recorder.setFlash returns true, so a
            // refused switch leaves it as it was.
            toggleFlash(v);
        } else if (v == soundButton) {
            // selected: the sound is off
            toggleView(v);
            // pauseAudio gets the new selection: an unselected button becomes selected and calls
            // pauseAudio(true).
            recorder.pauseAudio(v.isSelected());
        } else if (v == beautyButton || v == storyboardView) {
            toggleView(v);
        }
    }

    /**
     * A barrage message of the video being shot; by default the current step handles it.
     */
    public boolean onPacketReceived(MessagePacket packet, BarrBody body) {
        // False when no step is shown.
        return currentFragment != null && currentFragment.handleMessage2(packet, body);
    }

    private BackendBridge.MessageCallback packetCallback = new BackendBridge.MessageCallback() {
        @Override
        public boolean handleMessageReceived(MessagePacket pkt, MsgBody body) {
            // Only valid BarrBody messages for getVid() pass, and only while a step is shown;
            // everything else returns false.
            if (currentFragment == null || !(body instanceof BarrBody)
                    || !((BarrBody) body).isValid(getVid())) {
                return false;
            }
            return onPacketReceived(pkt, (BarrBody) body);
        }
    };
}
