/*
 * Joins a video task's server detail with the local upload status of its recorded files.
 * initUpload gets the BackendBridge, requests the detail and registers an upload callback. When
 * the response arrives, changeView gets the detail, and the task's local statuses are loaded so
 * each unfinished one is reported. Upload events are reposted to the UI thread, matched by file
 * path against that list and forwarded as state or percent text. prepareUpload and stopUpload
 * start or pause uploads, asking for confirmation on mobile networks. onDestory unregisters
 * everything, and initUpload must come before the other calls because it sets mBridge.
 */
package com.valrirel.fangyan.core.task;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.act.BaseActivity;
import com.valrirel.fangyan.act.model.AmVodTaskDetailResult;
import com.valrirel.fangyan.activity.shooting.NetworkMonitor;
import com.valrirel.fangyan.activity.shooting.TastConfirmDialogFragment;
import com.valrirel.fangyan.activity.shooting.TipsUpload;
import com.valrirel.fangyan.core.db.RecordFile;
import com.valrirel.fangyan.http.TaskServerApi;
import com.valrirel.fangyan.service.BackendBridge;
import com.valrirel.fangyan.service.IUploadCallback;
import com.valrirel.fangyan.service.upload.UploadStatus;
import com.valrirel.fangyan.service.upload.UploadTask;

import java.util.List;
import java.util.Map;

public class AmVodTaskDetailControl {
    private static final String TAG = "AmVodTaskDetailControl";
    private Activity mContext;
    private BackendBridge mBridge;
    private String mTaskId;
    private List<UploadStatus> mUploadStatusList;
    private IVodTaskCallback mVodTaskCallback;
    private UploadStatus mUploadStatus;
    //请求情况 1： 开始   2：暂停   3：失败   4：无录制文件状态
    public int loadType = 0;
    public static final int LOAD_STARI = 1;
    public static final int LOAD_PAUSE = 2;
    public static final int LOAD_FAILD = 3;
    public static final int LOAD_NED_RESHOOT = 4;
    /**
     * Last detail received by requestVodTaskInfo. It keeps its old value when a response is null
     * or of another type.
     */
    public AmVodTaskDetailResult mVodTaskDetailResult; // 结果！！

    public AmVodTaskDetailControl(Activity context, String shootId) {
        this.mContext = context;
        this.mTaskId = shootId;
    }

    /**
     * The detail request is sent before the upload callback is registered.
     */
    public void initUpload() {
        mBridge = BackendBridge.getInstance();
        requestVodTaskInfo(mTaskId);
        mBridge.addCallback(mCallback);
    }

    public void addVodTaskCallBack(IVodTaskCallback vodTaskCallback) {
        this.mVodTaskCallback = vodTaskCallback;
    }

    /**
     * Clearing mContext makes upload events that arrive afterwards return early instead of posting
     * to the UI thread.
     */
    public void onDestory() {
        mVodTaskCallback = null;
        mBridge.removeCallback(mCallback);
        mContext = null;
    }


    /**
     * Events are reposted with runOnUiThread, so the status list and the view callback are only
     * touched on the UI thread.
     */
    private IUploadCallback mCallback = new IUploadCallback.Stub() {

        @Override
        public void onStateChanged(final String path, final String vid, final String state, final int error) {
            Log.v(TAG, "onStateChanged: " + path + " " + vid + " " + state + " " + error);
            final Activity context = mContext;
            if (context == null) {
                return;
            }
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateLocal(path, vid, state, error);
                }
            });
        }

        @Override
        public void onProgressUpdate(final String path, final int total, final int uploaded) {
            final Activity context = mContext;
            if (context == null) {
                return;
            }
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateProgress(path, total, uploaded);
                }
            });
        }
    };

    private void updateLocal(String path, String vid, String state, int error) {
        // Nothing happens until getLocalVideos has loaded the list. Matching compares vodName with
        // the event path, and only the first match is updated.
        if (mUploadStatusList == null || mUploadStatusList.isEmpty()) {
            return;
        }

        for (UploadStatus uploadStatus : mUploadStatusList) {
            if (uploadStatus.vodName.equals(path)) {
                uploadStatus.status = state;
                mUploadStatus = uploadStatus;
                if (null != mVodTaskCallback) {
                    mVodTaskCallback.uploadChangeState(mUploadStatus);
                }
                break;
            }
        }

    }

    private void updateProgress(String path, int total, int uploaded) {
        if (mUploadStatusList == null || mUploadStatusList.isEmpty()) {
            return;
        }
        for (UploadStatus uploadStatus : mUploadStatusList) {
            if (uploadStatus.vodName.equals(path)) {
                uploadStatus.size = total;
                uploadStatus.uploadSize = uploaded;
                mUploadStatus = uploadStatus;
                if (null != mVodTaskCallback) {
                    // The fraction is scaled and truncated, so 0.456 becomes "45%".
                    mVodTaskCallback.updateProgress((int) (uploadStatus.calculateProgress() * 100f) + "%");
                }
                break;
            }
        }
    }

    public void prepareUpload(UploadStatus uploadStatus) {
        if (uploadStatus == null) {
            return;
        }
        // On a non-mobile network the upload starts at once. On mobile it starts only if the
        // stored file has uploadAlways set; otherwise a confirmation dialog is shown. If no record
        // is found, nothing happens.
        BaseActivity activity = (BaseActivity) mContext;
        BackendBridge bridge = mBridge;
        if (!NetworkMonitor.isMobile(activity)) {
            bridge.startTask(uploadStatus.vodName);
        } else {
            // 在移动网络下，提示
            RecordFile rf = bridge.getDetailByPath(uploadStatus.vodName, true);
            if (rf != null) {
                if (0 != rf.uploadAlways) {
                    bridge.startTask(uploadStatus.vodName);
                } else {
                    showUploadTips(rf);
                }
            }
        }
    }

    private void showUploadTips(final RecordFile rf) {
        BaseActivity activity = (BaseActivity) mContext;
        TipsUpload dialog = new TipsUpload(new TastConfirmDialogFragment.ConfirmDialogCallBack() {

            @Override
            public void onRightClick(View v) {

                // 更新数据库
                rf.setUploadAlways(true);
                // Confirming persists uploadAlways through updateFile before starting, so later
                // mobile uploads of this file skip the dialog.
                mBridge.updateFile(rf);

                mBridge.startTask(rf.path);
            }

            @Override
            public void onLeftClick(View v) {
                // Declining changes only the in-memory record and starts nothing.
                rf.setUploadAlways(false);
            }

            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {

            }
        }, activity, rf);

        dialog.show(activity.getSupportFragmentManager(), TAG);
    }

    public void stopUpload(UploadStatus uploadStatus) {
        // Works as a toggle. New or uploading tasks are stopped, paused or failed ones go through
        // prepareUpload again, and done ones are only logged.
        final String state = uploadStatus.status;
        if (UploadTask.isStateNew(state) || UploadTask.isStateUpload(state)) {
            mBridge.stopTask(uploadStatus.vodName);
        } else if (UploadTask.isStatePause(state) || UploadTask.isStateError(state)) {
            prepareUpload(uploadStatus);
        } else if (UploadTask.isStateDone(state)) {
            Log.v(TAG, "upload done: " + uploadStatus);
        }
    }

    private boolean getLocalVideos() {
        boolean hasLocal = false;
        // Reloads the task's statuses from the bridge and reports each whose status is not "done",
        // leaving mUploadStatus at the last of them. The caller has already checked
        // mVodTaskCallback for null.
        mUploadStatusList = mBridge.getStatusByTaskId(mTaskId, true);
        if (mUploadStatusList != null && !mUploadStatusList.isEmpty()) {
            for (UploadStatus uploadStatus : mUploadStatusList) {
                if (!"done".equals(uploadStatus.status)) {
                    mVodTaskCallback.uploadChangeState(uploadStatus);
                    mUploadStatus = uploadStatus;
                    hasLocal = true;
                    Log.e(TAG, "getLocalVideos --- : " + uploadStatus.toString());
                }
            }
        }
        return hasLocal;
    }

    /**
     * The status last touched by an upload event or by getLocalVideos; null before either has run.
     */
    public UploadStatus getLocalUploadStatus() {
        return mUploadStatus;
    }

    public void requestVodTaskInfo(String taskId) {
        TaskServerApi.getAmVodTaskDetail(new OnRequestListener() {
            @Override
            public void onResponse(String s, int i, Object response, int i1, RequestParams requestParams, Map<String, String> map) {
                // With no callback registered, the whole response is ignored, including the local
                // video load. Otherwise the local videos load after changeView, even when the
                // response is null.
                if (null != mVodTaskCallback) {
                    if (null == response) {
                        mVodTaskCallback.changeView(null);
                    } else if (response instanceof AmVodTaskDetailResult) {
                        mVodTaskDetailResult = (AmVodTaskDetailResult) response;
                        mVodTaskCallback.changeView(mVodTaskDetailResult);
                    }
                    getLocalVideos();
                }
            }
        }, mContext, taskId);
    }


    /**
     * Implemented by the view. changeView gets the detail or null, uploadChangeState gets a status
     * after its state changes, and updateProgress gets text such as "45%".
     */
    public interface IVodTaskCallback {
        void changeView(AmVodTaskDetailResult tuchubaoTaskDetailResult);

        void uploadChangeState(UploadStatus uploadStatus);

        void updateProgress(String percent);
    }
}
