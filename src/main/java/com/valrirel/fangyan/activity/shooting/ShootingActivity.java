package com.valrirel.fangyan.activity.shooting;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.BaseActivity;
import com.valrirel.fangyan.act.dialog.ConfirmDialog;
import com.valrirel.fangyan.core.shooting.AbsRecorder;
import com.valrirel.fangyan.core.shooting.IRecordMonitor;
import com.valrirel.fangyan.core.shooting.RecorderFactory;
import com.valrirel.fangyan.core.shooting.dravilix.FYRecorder;
import com.valrirel.fangyan.core.util.PermissionUtils;
import com.valrirel.fangyan.core.util.RecorderUtil;
import com.valrirel.fangyan.core.util.SPUtils;
import com.valrirel.fangyan.http.data.LiveData;
import com.valrirel.fangyan.service.BackendBridge;
import com.valrirel.fangyan.service.loc.Location;
import com.umeng.socialize.UMShareAPI;

/**
 * Base for recording screens. Subclasses supply the layout and the recorder type, and onCreate
 * builds the recorder before the views.
 */
public abstract class ShootingActivity extends BaseActivity
        implements CameraController.CameraCommander, IRecordMonitor {

    protected static final String TAG = "RecorderActivity";

    protected final static int STATE_INITIAL = 0;

    protected final static int STATE_RECORDING = 1;

    protected final static int STATE_PAUSED = 2;

    /**
     * 错误状态
     */
    protected final static int STATE_ERROR = 3;

    /**
     * Starts as STATE_PAUSED, not STATE_INITIAL. Only setState changes it.
     */
    private int state = STATE_PAUSED;

    protected boolean errorDialogShowing;
    protected AbsRecorder recorder;
    protected ShootingFragment fragment;
    protected CameraController cameraController;
    protected SurfaceView surfaceView;

    protected Location location = new Location();
    protected BackendBridge backendBridge;
    protected int liveMode = 1;

    protected abstract int getLayoutId();

    protected abstract int getRecorderType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned value is not used, so setup continues whether or not permission is already
        // granted.
        PermissionUtils.hasRecorderPermission(this);
        // Must run first: initViews picks the surface layout by recorder class and hands the
        // surface to the recorder, resetRecordState uses the recorder, and onStart needs
        // backendBridge.
        initRecorder();
        initViews();
        resetRecordState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Location updates are received only between onStart and onStop.
        backendBridge.addCallback(locationCallback);
    }

    @Override
    protected void onStop() {
        super.onStop();
        backendBridge.removeCallback(locationCallback);
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG, "@@@@@@@@@@@@@@ onDestroy");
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
        // Recording stops before the logout dialog appears.
        recorder.stopRecord();
        super.showLogoutDialog(message);
    }

    protected void initRecorder() {
        backendBridge = BackendBridge.getInstance();
        SPUtils spUtils = new SPUtils("setting", this);
        // Any stored mode other than 2 creates the recorder in mode 1.
        liveMode = (Integer) spUtils.get("LIVEMODE", liveMode);
        recorder = (AbsRecorder) RecorderFactory.getRecorder(this, getRecorderType(),
                liveMode == 2 ? 2 : 1);
        recorder.setRecordMonitor(this);
        recorder.setVodDir(RecorderUtil.getRecordDirectory());
    }

    protected void initViews() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 不锁屏
        setContentView(getLayoutId());

        FrameLayout container = (FrameLayout) findViewById(R.id.fl_surface_container);
        // FYRecorder gets the GL surface layout. Both layouts must provide R.id.surface, which is
        // looked up next.
        if (recorder instanceof FYRecorder) {
            container.addView(View.inflate(this, R.layout.shooting_camera_glsurface, null));
        } else {
            container.addView(View.inflate(this, R.layout.shooting_camera_surface, null));
        }
        surfaceView = (SurfaceView) findViewById(R.id.surface);
        recorder.setSurface(surfaceView);
        cameraController = (CameraController) findViewById(R.id.focus_panel);
        cameraController.setCameraSurface(surfaceView);
        cameraController.setCameraCommander(this);
    }

    @Override
    public void onError(int error, int type, int from, String msg) {
        Log.i(TAG, "### error: " + error + "  " + type + "  " + from + " " + msg);
        Log.saveLog();

        // The fragment is reset on every error. Only sources 1 and 3 show a dialog, and the rest
        // are only logged.
        if (fragment != null) {
            fragment.reset();
        }

        switch (from) {
            case 1:
                showCameraError();
                break;

            case 3:
                showSystemError();
                break;

            default:
                break;
        }
    }

    @Override
    public void onStateChanged(int type, int state, int from, int when) {
    }

    @Override
    public void onFragment(int type, int param, String msg) {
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
        return isAuto ? recorder.autoFocus(rect) : recorder.manualFocus(rect);
    }

    @Override
    public boolean focusOnArea(Rect rect) {
        Log.v(TAG, "zoom rect: " + rect);
        // Routes to manualZoom, not to focusing.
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
        // The button's selected state flips only when the recorder accepts the flash change.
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
     * Allows at most one error dialog at a time. errorDialogShowing is cleared again only by
     * resetRecordState or onLiveDataReceived.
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
            // Set before the dialog is built, so repeated errors do not stack dialogs. Its only
            // button finishes the activity.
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
            // The location field object is updated in place rather than replaced, so the object
            // returned by getLocation stays current.
            ShootingActivity.this.location.updateFrom(location);
        }
    };

    @Override
    public void updateLiveQuality(int degradeOrUpgrade) {

    }
}
