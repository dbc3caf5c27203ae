/*
 * Runs the recorded-video shooting screen. The recorder delivers finished clips to onFragment,
 * which appends them to a RecordFile, and prepareUpload later hands that file to BackendBridge for
 * upload. The screens are three cached fragments (record, preview, share) swapped by
 * switchFragment, with fragment and currentFragmentIndex tracking the one on top. The state is
 * previewState (1) while recording, 2 after stopRecording and 0 when reset; back handling,
 * focusing and onPause all branch on it. A SpaceChecker runs only while recording. A pending
 * action lets the maximum-time stop open the preview once the last clip arrives.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.PersonalVideoActivity;
import com.valrirel.fangyan.act.dialog.ConfirmDialog;
import com.valrirel.fangyan.core.db.RecordFile;
import com.valrirel.fangyan.core.db.RecordFragment;
import com.valrirel.fangyan.core.shooting.AbsRecorder;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.FileUtil;
import com.valrirel.fangyan.core.util.PhoneUtils;
import com.valrirel.fangyan.core.util.RecorderUtil;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.TaskServerApi;
import com.valrirel.fangyan.http.data.LiveData;
import com.valrirel.fangyan.service.BackendBridge;
import com.valrirel.fangyan.service.loc.Location;

import java.util.ArrayList;

/**
 * Recorded video activity
 */
public class VodActivity extends ShootingActivity implements SpaceChecker.SpaceCheckCallback {

    protected static final String logTag = "ShootingVodActivity";

    protected SpaceChecker spaceChecker;
    protected RecordFile recordFile;
    protected TipsUpload tipsUpload;
    protected boolean stoppedForSpace;
    /**
     * Slots 0 to 2 hold the record, preview and share fragments. A slot is null until its fragment
     * is first shown, and again after switchFragment removes it when going backwards.
     */
    public ShootingFragment[] fragments = new ShootingFragment[3];
    private int currentFragmentIndex = -1;
    /**
     * Action to run when the next clip arrives, with -1 meaning none; volatile so that a write is
     * visible across threads.
     */
    private volatile int pendingAction = -1;


    /**
     * Set by onLiveDataReceived while a recording runs; previewState - 1 (0) is the idle state
     * used on reset.
     */
    public static final int previewState = 1;
  
    @Override
    protected void onResume() {
        super.onResume();
        recorder.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a pause that is not finishing is handled. A recording in progress is stopped, the
        // record fragment is stopped and the recorder released; then the recorder is paused.
        if (!isFinishing()) {
            if (getState() == previewState) {
                stopRecording();
                if (fragments[0] != null) {
                    ((VodRecordFragment) fragments[0]).stopRecording();
                }
                recorder.release();
            }
            recorder.pause();
        }
    }

    @Override
    protected void initRecorder() {
        super.initRecorder();
        recordFile = new RecordFile(true);
    }

    @Override
    public void onFragment(int tag, int time, String srcFilePath) {
        Log.i(logTag, "### new fragment: " + tag + "  " + time + "  " + srcFilePath);
        // A clip delivered while finishing is deleted at once instead of being kept in the record
        // file.
        if (isFinishing()) {
            Log.d(logTag, "activity is finishing, delete record file: " + srcFilePath);
            RecorderUtil.deleteRecordFile(srcFilePath, false);
        } else {
            recordFile.addFragment(srcFilePath, time);
            // If onTimeUpdate hit the maximum time, previewState is pending here and the preview
            // opens now that the last clip is in the file. The action is then cleared so it runs
            // only once.
            switch (pendingAction) {
                case previewState:
                    showPreview();
                    break;
                default:
                    break;
            }
            pendingAction = -1;
        }
    }

    private int elapsedTime;
    private int durationValue;

    @Override
    public void onTimeUpdate(int elapsed, int duration) {
        super.onTimeUpdate(elapsed, duration);
        // Kept for onLiveDataReceived, which refuses to start again past the maximum, and for the
        // minimum-length check in stopIfShort.
        this.elapsedTime = elapsed;
        this.durationValue = duration;
        if (RecorderUtil.checkMaxVodTime(elapsed)) {
            Toast.show(VodActivity.this, R.string.tip_max_vod_time);
            if (fragments[0] != null) {
                ((VodRecordFragment) fragments[0]).stopRecording();
            }
            // The action is set before stopping, so the clip produced by the stop triggers the
            // preview in onFragment.
            pendingAction = previewState;
            stopRecording();
        }
    }

    @Override
    public void onLowSpace(long availableSize) {
        Log.w(logTag, "space Low: " + availableSize);
        // On critical space, stoppedForSpace makes stopIfShort stop regardless of clip length;
        // otherwise only a warning with the remaining size is shown.
        if (SpaceChecker.isCriticallySpace(availableSize)) {
            stoppedForSpace = true;
            stopIfShort();
            Toast.show(this, R.string.err_no_space2);
        } else {
            Toast.show(this, String.format(getString(R.string.err_no_space),
                    FileUtil.parseFileSize(availableSize)));
        }
    }

    @Override
    public boolean focusOnAreaWithFlag(Rect area, boolean autoFocus) {
        // Focusing is allowed only before recording (state 0) and while recording (state 1), not
        // after the recording stops.
        if (getState() == previewState || getState() == 0) {
            return super.focusOnAreaWithFlag(area, autoFocus);
        }
        return false;
    }

    @Override
    public boolean focusOnArea(Rect area) {
        if (getState() == previewState || getState() == 0) {
            return recorder.manualZoom(area);
        }
        return false;
    }

    protected RecordFile getRecordFile() {
        return recordFile;
    }

    protected ArrayList<RecordFragment> getFragmentList() {
        return recordFile.getFragments();
    }

    protected boolean deleteLastFragment() {
        // Removing the only clip goes through deleteAllFragments, which resets the timer, and
        // returns true. Otherwise the timer is reduced by the removed clip's duration, and the
        // result is whether its file was deleted, or false if no clip was removed.
        if (recordFile.getFragments().size() == 1) {
            deleteAllFragments();
        } else {
            RecordFragment removed = recordFile.removeLastFragment();
            if (removed == null) {
                return false;
            }
            recorder.decTimer(removed.duration);
            Log.d(logTag, "delete last record fragment: " + removed.path);
            return RecorderUtil.deleteRecordFile(removed.path, false);
        }
        return true;
    }

    protected void deleteAllFragments() {
        Log.d(logTag, "delete all record fragment");
        ArrayList<RecordFragment> circulation = recordFile.getFragments();
        // The record file is cleared and the timer reset before the files are deleted one by one;
        // a failed delete is not reported.
        recordFile.clearFragments();
        recorder.resetTimer();
        for (RecordFragment fragment : circulation) {
            Log.d(logTag, "delete record fragment: " + fragment.path);
            RecorderUtil.deleteRecordFile(fragment.path, false);
        }
    }

    /**
     * 准备上传
     *
     * @param title   视频标题
     * @param posterPath 视频封面路径绝对路径
     * @param tag     视频标签，选填
     */
    protected void prepareUpload(String title, String posterPath, String tag,Location location) {
        RecordFile mRecordFile = this.recordFile;
        if (mRecordFile == null || !mRecordFile.check()) {
            Log.e(logTag, "record file is not exist: " + mRecordFile);
            Toast.show(this, R.string.err_null_file);
            return;
        }

        // Either value alone is enough to store both, so a null title or tag is passed through as
        // it is.
        if (title != null || tag != null) {
            mRecordFile.setDescAndTag(title, tag);
        }

        if (location != null && location.isValid()) {
            mRecordFile.setLatLgt(location.latitude, location.longitude, location.region);
        }

        if (!TextUtils.isEmpty(posterPath)) {
        	mRecordFile.setThumbnail(posterPath);
        }
        Log.v(logTag, "prepare upload record file: " + mRecordFile);

        setSoftInputVisible(false, surfaceView);

        // On a mobile network, the user chooses through TipsUpload, which is built once and
        // reused. On any other network, the file is marked to upload always and submitted at once.
        if (NetworkMonitor.isMobile(this)) {
            if (tipsUpload == null) {
                tipsUpload = createTipsUpload();
            }
            tipsUpload.show(getSupportFragmentManager(), "");
        } else {
            mRecordFile.setUploadAlways(true);
            submitRecord(mRecordFile);
        }
    }

    protected void submitRecord(RecordFile file) {
        file.initUserInfo();
        // The activity finishes right after queuing the file. It then either reports the task
        // finished to the server (task mode with type 2) or opens the personal video list.
        BackendBridge.getInstance().addNewTask(file);
        finish();

        if (this instanceof TaskVodActivity && ((TaskVodActivity) this).getTaskType() == 2) {
            TaskServerApi.finishTask(null, this, ((TaskVodActivity) this).getShootingTaskId());
        } else {
            CommonUtil.startActivity(this, new Intent(this, PersonalVideoActivity.class));
        }
    }

    private TipsUpload createTipsUpload() {
        TipsUpload tips = new TipsUpload(new TastConfirmDialogFragment.ConfirmDialogCallBack() {
            @Override
            public void onRightClick(View v) {
                // Both buttons submit the file; they differ only in the upload-always flag stored
                // on it.
                recordFile.setUploadAlways(true);
                submitRecord(recordFile);
            }

            @Override
            public void onLeftClick(View v) {
                recordFile.setUploadAlways(false);
                submitRecord(recordFile);
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        }, this, recordFile);

        tips.setDialogCancelable(false);
        return tips;
    }

    @Override
    public void onBackPressed() {
        // Leaves at once when idle or with no clips, but never while recording. State 0 finishes,
        // state 2 finishes only with an empty clip list, and state 1 falls through to the fragment
        // handling.
        if ((getState() == 0 || getFragmentList().size() == 0) && getState() != 1) {
            finish();
            return;
        }

        ShootingFragment currentFragment = fragment;
        // A share fragment that consumes back returns to the preview and restarts its playback;
        // otherwise the general confirm dialog is shown.
        if (currentFragment instanceof VodShareFragment) {
            if (currentFragment.onBackPressed()) {
                switchFragment(createFragment(1), 1);
                ((VodPreviewFragment) fragments[1]).restartPlayback();
                return;
            }
        } else if (currentFragment instanceof VodPreviewFragment) {
            // In the preview, a consumed back asks to discard with the preview text. An unconsumed
            // one shows the camera surface again and returns to the record fragment.
            if (currentFragment.onBackPressed()) {
                showBackConfirm(true);
            } else {
                setViewVisible(true, surfaceView);
                switchFragment(createFragment(0), 0);
            }
            return;
        }
        showBackConfirm(false);
    }

    protected void showBackConfirm(boolean preview) {
        ConfirmDialog dialog = new ConfirmDialog(this, true).setTitleText(
                preview ? R.string.back_tip : R.string.back_tip2
        );
        dialog.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the right button discards: a running recording is stopped, the state goes
                // to 0, all clips are deleted and the activity finishes.
                if (view.getId() == R.id.dialog_btn_right) {
                    if (getState() == 1) {
                        stoppedForSpace = true;
                        stopRecording();
                    }
                    stoppedForSpace = false;
                    setState(previewState - 1);
                    deleteAllFragments();
                    finish();
                }
            }
        });
        dialog.show();
    }

    @Override
    protected int getRecorderType() {
        return AbsRecorder.MODE_VOD;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.shooting_vod_activity;
    }

    @Override
    protected void resetRecordState() {
        super.resetRecordState();
        // Resets to a fresh record screen: clips are deleted, the state goes to 0, and every
        // cached fragment is removed in one transaction so none survives into the next attempt.
        if (fragments[0] != null) {
            ((VodRecordFragment) fragments[0]).resetState();
        }
        stoppedForSpace = false;
        setState(previewState - 1);
        setViewVisible(true, surfaceView);
        deleteAllFragments();

        PhoneUtils.openGps(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null) {
                transaction.remove(fragments[i]);
                fragments[i] = null;
            }
        }
        transaction.commitAllowingStateLoss();
        // With the index at -1, switchFragment only adds the new record fragment and has nothing
        // to hide or remove.
        currentFragmentIndex = -1;

        switchFragment(createFragment(0), 0);
    }

    @Override
    protected boolean onLiveDataReceived(LiveData data) {

        // This is the start trigger, reached with null data from the prepare screen. It refuses
        // when the maximum time is already reached or space is critically low, and returns whether
        // recording began.
        if (RecorderUtil.checkMaxVodTime(elapsedTime)) {
            Toast.show(VodActivity.this, R.string.tip_max_vod_time);
            return false;
        }

        long space = SpaceChecker.getAvailableSpace(RecorderUtil.getRecordRootDir());
        if (SpaceChecker.isCriticallySpace(space)) {
            stoppedForSpace = true;
            Toast.show(this, R.string.err_no_space2);
            return false;
        }

        stoppedForSpace = false;
        int oldState = getState();
        // The recording state is set before startRecord and restored to the previous value if the
        // start fails.
        setState(previewState);
        if (recorder.startRecord()) {
            startSpaceCheck();
            return true;
        }
        setState(oldState);
        return false;
    }

    protected boolean stopIfShort() {

        // Stops when the activity is not resumed, when space ran out, or when checkMinVodTime
        // rejects durationValue; otherwise recording continues and false is returned.
        if (!mActivityResumed || stoppedForSpace || !RecorderUtil.checkMinVodTime(durationValue)) {
            return stopRecording();
        }
        return false;
    }

    protected boolean stopRecording() {
        // Space checks stop first; the state becomes 2 and the result is always true.
        stopSpaceCheck();
        recorder.stopRecord();
        setState(2);
        return true;
    }

    private void startSpaceCheck() {
        if (spaceChecker == null) {
            spaceChecker = new SpaceChecker(this, RecorderUtil.getRecordRootDir());
        }
        spaceChecker.start();
    }

    private void stopSpaceCheck() {
        if (spaceChecker != null) {
            spaceChecker.stop();
        }
    }

    public boolean isTaskMode() {
        return this instanceof TaskVodActivity && ((TaskVodActivity) this).getTaskType() == 2;
    }

    public void showPreview() {
        switchFragment(createFragment(1), 1);
        setViewVisible(false, surfaceView);
    }

    void showShare() {
        switchFragment(createFragment(2), 2);
        setViewVisible(false, surfaceView);
    }

    /**
     * @param index 0: record fragment, 1: preview fragment, 2: share fragment
     */
    private ShootingFragment createFragment(int index) {
        ShootingFragment fragment;
        // Cached fragments are reused. A new share fragment gets the task name when the activity
        // is a TaskActivity, and an empty name otherwise.
        if (fragments[index] == null) {
            switch (index) {
                case 0:
                    fragment = new VodRecordFragment();
                    break;
                case 1:
                    fragment = new VodPreviewFragment();
                    break;
                case 2:
                    String taskName = "";
                    if (this instanceof TaskActivity) {
                        taskName = ((TaskActivity) this).getTaskName();
                    }
                    fragment = new VodShareFragment(taskName);
                    break;
                default:
                    fragment = null;
                    break;
            }
        } else {
            fragment = fragments[index];
        }
        return fragment;
    }

    private void switchFragment(ShootingFragment fragment, int index) {
        // Nothing changes while finishing, so no transaction runs on a closing activity.
        if (!isFinishing()) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            if (fragments[index] == null) {
                fragments[index] = fragment;
                transaction.add(R.id.frame_shooting, fragment);
            }
            // Going forward hides the current fragment so it can be shown again; going back
            // removes it and clears its slot so it is rebuilt next time. For example, record to
            // preview hides record, and preview back to record removes preview. The same index, or
            // a first call at -1, only adds if needed and updates the fields.
            if (index > currentFragmentIndex && currentFragmentIndex != -1) {
                transaction.show(fragments[index]);
                transaction.hide(fragments[currentFragmentIndex]);
            } else if (index < currentFragmentIndex) {
                transaction.show(fragments[index]);
                transaction.remove(fragments[currentFragmentIndex]);
                fragments[currentFragmentIndex] = null;
            }
            currentFragmentIndex = index;
            this.fragment = fragment;

            transaction.commitAllowingStateLoss();
        }
    }
}
