/*
 * Shows the signed-in user's own submission for one task in a single card, combining the server's
 * record with any local background upload. refreshHolderView starts a server query and registers
 * mCallback with BackendBridge. Each server response draws the first returned video and then runs
 * getLocalVideos, so an unfinished local upload is drawn over the server data. Upload-service
 * callbacks are moved to the UI thread and update the cached mUploadStatusList in place. The
 * action button pauses, resumes or retries through BackendBridge, and onDestory must be called to
 * unregister the callback and drop the listener.
 */
package com.valrirel.fangyan.act.holder;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.MultiTaskDetailActivity;
import com.valrirel.fangyan.act.TimeTools;
import com.valrirel.fangyan.act.model.MultiTaskVideoInfo;
import com.valrirel.fangyan.act.model.MultiTaskVideoListData;
import com.valrirel.fangyan.act.model.MultiTaskVideoListResult;
import com.valrirel.fangyan.act.view.roundedimageview.RoundedImageView;
import com.valrirel.fangyan.activity.me.UserDetailActivity;
import com.valrirel.fangyan.activity.shooting.NetworkMonitor;
import com.valrirel.fangyan.activity.shooting.TastConfirmDialogFragment;
import com.valrirel.fangyan.activity.shooting.TipsUpload;
import com.valrirel.fangyan.core.db.RecordFile;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.InfoHandleUtil;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.TaskServerApi;
import com.valrirel.fangyan.service.BackendBridge;
import com.valrirel.fangyan.service.IUploadCallback;
import com.valrirel.fangyan.service.upload.UploadStatus;
import com.valrirel.fangyan.service.upload.UploadTask;

import java.util.List;
import java.util.Map;

public class TaskUserUploadedHolder extends BaseHolder<List<MultiTaskVideoInfo>, View> {
    private static final String TAG = TaskUserUploadedHolder.class.getSimpleName();

    /**
     * Server-side video_status values used by setVodUploadInfo, onClick and taskLoadClick: "NEW"
     * is drawn as uploaded and awaiting review, "OK" enables playback plus reward, rank or praise
     * count, and "FAIL" offers a reshoot.
     */
    public final static String STATUS_VERIFYING = "NEW";
    public final static String STATUS_SUCCESS = "OK";
    public final static String STATUS_FAIL = "FAIL";

    private RoundedImageView mIvUserBigAvatar;
    private FrameLayout mFlUserAvatar;
    private ImageView mIvUserAvatar;
    private ImageView mIvXFlag;
    private TextView mTvNick;
    private ImageView mIvUserRank;
    private TextView mTvUserRankOther;
    private TextView mTvTaskTitle;
    private ImageView mIvTaskPraise;
    public TextView mTvUploadDescribe;
    private ImageView mIvUploadAction;
    private TextView mTvFinishedTime;

    /**
     * Local upload records for this task, filled by getLocalVideos and changed in place by
     * updateLocal and updateProgress; it stays null until the first server response arrives, so
     * upload callbacks received before then change nothing.
     */
    private List<UploadStatus> mUploadStatusList;
    /**
     * First of the user's videos from a server response; it is never cleared, so a later response
     * with an empty list keeps the old value and still reports alreadyUploaded.
     */
    private MultiTaskVideoInfo mRemoteVodData;
    /**
     * Local record drawn most recently; taskLoadClick acts on its state before it looks at
     * mRemoteVodData.
     */
    private UploadStatus mUploadStatus;
    private String mTask_id;
    /**
     * 1 means the task has ended, which shows reward and rank and refuses a reshoot; 0 allows a
     * reshoot.
     */
    private int mIsEnded;
    /**
     * Set by addRefreshUploadUICallback and cleared by onDestory, so every path null-checks it
     * before notifying.
     */
    private RefreshUploadUICallback mRefreshUploadUICallback;



    public TaskUserUploadedHolder(Context context, String task_id, int isEnded) {
        super(context);
        mTask_id = task_id;
        mIsEnded = isEnded;
    }

    @Override
    protected View initHolderView() {
        View convertView = View.inflate(mContext, R.layout.holder_user_uploaded, null);
        mIvUserBigAvatar = (RoundedImageView) convertView.findViewById(R.id.iv_user_big_avatar);
        mFlUserAvatar = (FrameLayout) convertView.findViewById(R.id.fl_user_avatar);
        mIvUserAvatar = (ImageView) convertView.findViewById(R.id.iv_user_avatar);
        mIvXFlag = (ImageView) convertView.findViewById(R.id.iv_x_flag);
        mTvNick = (TextView) convertView.findViewById(R.id.tv_nick);
        mIvUserRank = (ImageView) convertView.findViewById(R.id.iv_user_rank);
        mTvUserRankOther = (TextView) convertView.findViewById(R.id.tv_user_rank_other);
        mTvTaskTitle = (TextView) convertView.findViewById(R.id.tv_task_title);
        mIvTaskPraise = (ImageView) convertView.findViewById(R.id.iv_task_praise);
        mTvUploadDescribe = (TextView) convertView.findViewById(R.id.tv_upload_describe);
        mIvUploadAction = (ImageView) convertView.findViewById(R.id.iv_upload_action);
        mTvFinishedTime = (TextView) convertView.findViewById(R.id.tv_finished_time);

        // All six clickable views share onClick, which switches on the view id.
        mIvUserBigAvatar.setOnClickListener(this);
        mFlUserAvatar.setOnClickListener(this);
        mIvUserAvatar.setOnClickListener(this);
        mIvXFlag.setOnClickListener(this);
        mTvNick.setOnClickListener(this);
        mIvUploadAction.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void refreshHolderView(@Nullable List<MultiTaskVideoInfo> objects) {
        // The list argument is ignored; the card fetches its own data for mTask_id.
        initUpload();
    }

    private void initUpload() {
        // Page 1 with limit 2, yet only element 0 of myvideos is ever used; refreshData repeats
        // the query with limit 20.
        queryRemoteData(mContext, mTask_id, 1, 2);
        // 注册后台回调
        BackendBridge.getInstance().addCallback(mCallback);
    }

    private void queryRemoteData(Context context, String task_id, int page, int limit) {
        TaskServerApi.getMultiTaskVideoList(new OnRequestListener() {
            @Override
            public void onResponse(String s, int code, Object result, int request_code, RequestParams requestParams, Map<String, String> map) {
                // If the result has another type or ok is false, neither alreadyUploaded nor
                // notUploaded fires, but getLocalVideos still runs below.
                if (result != null && result instanceof MultiTaskVideoListResult) {
                    MultiTaskVideoListResult videoData = (MultiTaskVideoListResult) result;
                    if (videoData.ok && null != videoData) {
                        MultiTaskVideoListData videoListData = videoData.data;
                        if (null != videoListData) {
                            List<MultiTaskVideoInfo> myvideos = videoListData.myvideos;
                            if (null != myvideos && !myvideos.isEmpty()) {
                                mRemoteVodData = myvideos.get(0);
                            }
                            if (mRemoteVodData != null) {
                                if (mRefreshUploadUICallback != null) {
                                    mRefreshUploadUICallback.alreadyUploaded();
                                }
                                setVodUploadInfo(mRemoteVodData);
                            }else {
                                if (mRefreshUploadUICallback != null) {
                                    mRefreshUploadUICallback.notUploaded();
                                }
                            }
                        }
                    }
                }
                // Runs after every response, parsed or not, so a pending local upload replaces
                // whatever the server data drew.
                getLocalVideos();
            }
        }, context, task_id, page, limit);
    }

    private void setVodUploadInfo(MultiTaskVideoInfo vodInfo) {
        // The large image shows the video thumbnail (vimgurl), not an avatar.
        ImageLoaderProxy.getInstance().loadImage(mContext, vodInfo.vimgurl, mIvUserBigAvatar);
        ImageLoaderProxy.getInstance().loadCircleImage(mContext, vodInfo.avatar, mIvUserAvatar);
        mTvNick.setText(vodInfo.nick);
        InfoHandleUtil.judgeExpert(mIvXFlag, vodInfo.verify);

        mTvTaskTitle.setText(vodInfo.title);
        // Every optional view is reset first, so nothing left over from an earlier draw, such as a
        // local upload's action button, stays visible.
        mTvUploadDescribe.setVisibility(View.VISIBLE);
        mIvTaskPraise.setVisibility(View.GONE);
        mIvUploadAction.setVisibility(View.GONE);
        mTvFinishedTime.setVisibility(View.GONE);
        mIvUserRank.setVisibility(View.GONE);
        mTvUserRankOther.setVisibility(View.GONE);
        if (STATUS_VERIFYING.equals(vodInfo.video_status)) {
            mTvUploadDescribe.setText(R.string.task_vod_load_success);
            mTvUploadDescribe.setTextColor(Color.parseColor("#b2b2b2"));
        } else if (STATUS_SUCCESS.equals(vodInfo.video_status)) {
            if (mIsEnded == 1) {
                // The reward string is compared literally with "0.00"; only that exact text hides
                // the bonus line.
                if ("0.00".equals(vodInfo.reward)) {
                    mTvUploadDescribe.setVisibility(View.GONE);
                } else {
                    mTvUploadDescribe.setVisibility(View.VISIBLE);
                    mTvUploadDescribe.setText(mContext.getString(R.string.task_upload_bonus, vodInfo.reward));
                    mTvUploadDescribe.setTextColor(Color.parseColor("#ff9c31"));
                }

                // Ranks 1 to 3 get medal drawables; any other value, 0 included, is shown as plain
                // text.
                if (vodInfo.rank == 1) {
                    mIvUserRank.setVisibility(View.VISIBLE);
                    mTvUserRankOther.setVisibility(View.GONE);
                    mIvUserRank.setImageResource(R.drawable.ic_user_rank_first);
                } else if (vodInfo.rank == 2) {
                    mIvUserRank.setVisibility(View.VISIBLE);
                    mTvUserRankOther.setVisibility(View.GONE);
                    mIvUserRank.setImageResource(R.drawable.ic_user_rank_two);
                } else if (vodInfo.rank == 3) {
                    mIvUserRank.setVisibility(View.VISIBLE);
                    mTvUserRankOther.setVisibility(View.GONE);
                    mIvUserRank.setImageResource(R.drawable.ic_user_rank_three);
                } else {
                    mIvUserRank.setVisibility(View.GONE);
                    mTvUserRankOther.setVisibility(View.VISIBLE);
                    mTvUserRankOther.setText("" + vodInfo.rank);
                }
            } else {
                // While the task is still open, the praise icon and ok_cnt take the place of
                // reward and rank.
                mIvTaskPraise.setVisibility(View.VISIBLE);
                mTvUploadDescribe.setText("" + vodInfo.ok_cnt);
                mTvUploadDescribe.setTextColor(Color.parseColor("#999999"));
            }

            mTvFinishedTime.setVisibility(View.VISIBLE);
            // start_time is in seconds; multiplying by 1000L makes it long milliseconds, so a
            // value such as 1,500,000,000 does not overflow int.
            String timeTextDiffYear2 = TimeTools.getTimeTextDiffYear2(vodInfo.start_time * 1000L);
            mTvFinishedTime.setText(timeTextDiffYear2);
        } else if (STATUS_FAIL.equals(vodInfo.video_status)) {
            mTvUploadDescribe.setText(R.string.task_vod_task_err);
            mTvUploadDescribe.setTextColor(Color.parseColor("#ed344e"));
            mIvUploadAction.setVisibility(View.VISIBLE);
            mIvUploadAction.setImageResource(R.drawable.icon_task_upload_replay);
        }
    }


    /**
     * Binder stub from the upload service; calls may arrive off the main thread, so each is posted
     * to the UI thread, which requires mContext to be a MultiTaskDetailActivity or the cast throws
     * ClassCastException.
     */
    private IUploadCallback mCallback = new IUploadCallback.Stub() {
        @Override
        public void onProgressUpdate(final String video_id, final int total, final int uploaded) {
            ((MultiTaskDetailActivity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateProgress(video_id, total, uploaded);
                }
            });
        }

        @Override
        public void onStateChanged(final String video_id, final String vod_path, final String newState, final int errCode) {
            Log.v(TAG, "onStateChanged: " + video_id + " " + vod_path + " " + newState + " " + errCode);

            ((MultiTaskDetailActivity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // updateLocal matches only its first argument (video_id here) against vodName;
                    // vod_path and errCode are not used there.
                    updateLocal(video_id, vod_path, newState, errCode);
                }
            });
        }
    };

    /**
     * Draws each local record of the task whose status is not "done", one after another, so with
     * several unfinished uploads the last one in the list stays on screen and in mUploadStatus.
     * Returns whether any was found; the caller ignores the result.
     */
    private boolean getLocalVideos() {
        boolean found = false;
        mUploadStatusList = BackendBridge.getInstance().getStatusByTaskId(mTask_id, true);
        if (null != mUploadStatusList && !mUploadStatusList.isEmpty()) {
            for (UploadStatus status : mUploadStatusList) {
                if (!"done".equals(status.status)) {
                    if (mRefreshUploadUICallback != null) {
                        mRefreshUploadUICallback.alreadyUploaded();
                    }
                    uploadChangeState(status);
                    mUploadStatus = status;
                    Log.e(TAG, "getLocalVideos --- : " + status.toString());
                    found = true;
                }
            }
        }
        return found;
    }

    /**
     * Only the cached status whose vodName matches the passed id receives newState and is redrawn.
     * The loop breaks after the first match.
     */
    private void updateLocal(final String taskId, String video_id, String newState, int errCode) {
        if (mUploadStatusList != null && !mUploadStatusList.isEmpty()) {
            for (UploadStatus status : mUploadStatusList) {
                if (!status.vodName.equals(taskId)) {
                    continue;
                }
                // The cached record is changed in place, so later progress ticks and taskLoadClick
                // see the new state.
                status.status = newState;
                mUploadStatus = status;
                if (mRefreshUploadUICallback != null) {
                    mRefreshUploadUICallback.alreadyUploaded();
                }
                uploadChangeState(status);
                break;
            }
        }
    }

    /**
     * Local uploads show the signed-in account's avatar, nick and auth status from AppGlobalInfor,
     * with the record's own thumbnail and description.
     */
    public void uploadChangeState(UploadStatus status) {
        ImageLoaderProxy.getInstance().loadImage(mContext, status.vodImg, mIvUserBigAvatar);
        ImageLoaderProxy.getInstance().loadCircleImage(mContext, AppGlobalInfor.sUserAccount.avatar, mIvUserAvatar);
        mTvNick.setText(AppGlobalInfor.sUserAccount.nick);
        InfoHandleUtil.judgeExpert(mIvXFlag, AppGlobalInfor.getAuthStatu());
        mTvTaskTitle.setText(status.description);
        mTvUploadDescribe.setVisibility(View.VISIBLE);
        mIvTaskPraise.setVisibility(View.GONE);
        mIvUploadAction.setVisibility(View.GONE);
        mTvFinishedTime.setVisibility(View.GONE);
        mIvUserRank.setVisibility(View.GONE);
        mTvUserRankOther.setVisibility(View.GONE);
        if ("new".equals(status.status)) {
            mTvUploadDescribe.setText(R.string.task_vod_load_ready);
            mTvUploadDescribe.setTextColor(Color.parseColor("#b2b2b2"));
        } else if ("pause".equals(status.status)) {
            mTvUploadDescribe.setText(R.string.task_vod_load_pause);
            mTvUploadDescribe.setTextColor(Color.parseColor("#b2b2b2"));
            mIvUploadAction.setVisibility(View.VISIBLE);
            mIvUploadAction.setImageResource(R.drawable.icon_task_upload_continue);
        } else if ("upload".equals(status.status)) {
            // The progress is scaled by 100 and truncated by the int cast, so 0.456 becomes "45%".
            mTvUploadDescribe.setText(mContext.getString(R.string.task_vod_load_ing, (int) (status.calculateProgress() * 100.0f) + "%"));
            mTvUploadDescribe.setTextColor(Color.parseColor("#b2b2b2"));
            mIvUploadAction.setVisibility(View.VISIBLE);
            mIvUploadAction.setImageResource(R.drawable.icon_task_upload_pause);
        } else if ("error".equals(status.status)) {
            mTvUploadDescribe.setText(R.string.task_vod_load_err);
            mTvUploadDescribe.setTextColor(Color.parseColor("#ed344e"));
            mIvUploadAction.setVisibility(View.VISIBLE);
            mIvUploadAction.setImageResource(R.drawable.icon_task_upload_retry);
        } else if ("done".equals(status.status)) {
            mTvUploadDescribe.setText(R.string.task_vod_load_success);
            mTvUploadDescribe.setTextColor(Color.parseColor("#b2b2b2"));
            mIvUploadAction.setVisibility(View.GONE);
        }
    }

    /**
     * Matches the record by vodName and updates its sizes and the percentage text only; icons and
     * other views keep what uploadChangeState last drew.
     */
    public void updateProgress(String video_path, int total, int uploaded) {
        if (mUploadStatusList != null && !mUploadStatusList.isEmpty()) {
            for (UploadStatus status : mUploadStatusList) {
                if (status.vodName.equals(video_path)) {
                    status.size = total;
                    status.uploadSize = uploaded;
                    mUploadStatus = status;
                    if (mRefreshUploadUICallback != null) {
                        mRefreshUploadUICallback.alreadyUploaded();
                    }
                    mTvUploadDescribe.setText(mContext.getString(R.string.task_vod_load_ing, (int) (status.calculateProgress() * 100.0f) + "%"));
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_user_big_avatar:
                // Playback follows only the server status, even while a local upload is shown; a
                // null or empty status does nothing.
                if (mRemoteVodData != null) {
                    String video_status = mRemoteVodData.video_status;
                    if (!TextUtils.isEmpty(video_status)) {
                        MultiTaskDetailActivity taskActivity = (MultiTaskDetailActivity) mContext;
                        if (STATUS_VERIFYING.equals(video_status)) {
                            Toast.show(taskActivity, R.string.task_vod_toast_err);
                        } else if (STATUS_FAIL.equals(video_status)) {
                            Toast.show(taskActivity, R.string.task_vod_toast_err2);
                        } else if (STATUS_SUCCESS.equals(video_status)) {
                            CommonUtil.handleLunchPlayer(mContext, mRemoteVodData.toVideoData());
                        }
                    }
                }
                break;
            // The four avatar and name cases fall through, so all of them open the signed-in
            // user's own detail page.
            case R.id.fl_user_avatar:

            case R.id.iv_user_avatar:

            case R.id.iv_x_flag:

            case R.id.tv_nick:
                UserDetailActivity.start(mContext, AppGlobalInfor.sUserAccount.user_id);
                break;
            case R.id.iv_upload_action:
                taskLoadClick();
                break;
        }
    }

    /**
     * Local state comes first: "pause" and "error" restart, "upload" stops, and "new" or "done"
     * fall through to the server check. A server "FAIL" reshoots while the task is open and only
     * shows a toast once it has ended.
     */
    private void taskLoadClick() {
        if (mUploadStatus != null) {
            if ("pause".equals(mUploadStatus.status)) {
                prepareUpload(mUploadStatus);
                return;
            } else if ("upload".equals(mUploadStatus.status)) {
                stopUpload(mUploadStatus);
                return;
            } else if ("error".equals(mUploadStatus.status)) {
                prepareUpload(mUploadStatus);
                return;
            }
        }
        if (mRemoteVodData != null && STATUS_FAIL.equals(mRemoteVodData.video_status)) {
            MultiTaskDetailActivity taskActivity = (MultiTaskDetailActivity) mContext;
            if (mIsEnded == 0) {
                CommonUtil.lunchShooting(taskActivity, false, mTask_id, mRemoteVodData.title, 2);
            } else {
                Toast.show(taskActivity, R.string.task_detail_cancel_msg);
            }
        }
    }

    private void prepareUpload(UploadStatus status) {
        if (status != null) {
            // Off mobile data the upload starts at once. On mobile it starts only if the record's
            // uploadAlways is nonzero; otherwise the user is asked. If no record is found, nothing
            // happens.
            if (!NetworkMonitor.isMobile((MultiTaskDetailActivity) mContext)) {
                BackendBridge.getInstance().startTask(status.vodName);
            } else {
                RecordFile rf = BackendBridge.getInstance().getDetailByPath(status.vodName, true);
                if (rf != null) {
                    if (rf.uploadAlways != 0) {
                        BackendBridge.getInstance().startTask(status.vodName);
                    } else {
                        showUploadTips(rf);
                    }
                }
            }
        }
    }

    /**
     * The left button sets uploadAlways to false without saving it. The right button sets it to
     * true, saves it through updateFile and starts the upload by rf.path; the checkbox event is
     * ignored.
     */
    private void showUploadTips(final RecordFile rf) {
        MultiTaskDetailActivity activity = (MultiTaskDetailActivity) mContext;
        TipsUpload tips = new TipsUpload(new TastConfirmDialogFragment.ConfirmDialogCallBack() {
            @Override
            public void onLeftClick(View v) {
                rf.setUploadAlways(false);
            }

            @Override
            public void onRightClick(View v) {
                rf.setUploadAlways(true);
                BackendBridge.getInstance().updateFile(rf);
                BackendBridge.getInstance().startTask(rf.path);
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        },activity,rf);
        tips.show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * taskLoadClick calls this only in the "upload" state, so stopTask is the branch that runs
     * from there; pause or error restarts through prepareUpload.
     */
    private void stopUpload(UploadStatus status) {
        String s = status.status;
        if (UploadTask.isStateNew(s) || UploadTask.isStateUpload(s)) {
            BackendBridge.getInstance().stopTask(status.vodName);
        } else if (UploadTask.isStatePause(s) || UploadTask.isStateError(s)) {
            prepareUpload(status);
        } else if (UploadTask.isStateDone(s)) {
            Log.v(TAG, "upload done: " + status);
        }
    }

    /**
     * Repeats the server query with a larger limit without registering the callback again, and
     * still shows only the first video.
     */
    public void refreshData() {
        queryRemoteData(mContext, mTask_id, 1, 20);
    }

    /**
     * After this the holder no longer receives upload events or notifies its listener; call it
     * when the host screen is destroyed.
     */
    public void onDestory() {
        BackendBridge.getInstance().removeCallback(mCallback);
        this.mRefreshUploadUICallback = null;
    }

    public void addRefreshUploadUICallback(RefreshUploadUICallback callback){
        this.mRefreshUploadUICallback = callback;
    }

    /**
     * alreadyUploaded fires when there is a server video, an unfinished local upload, a state
     * change or a progress tick; notUploaded fires only when a parsed response holds no video and
     * none was cached before.
     */
    public interface RefreshUploadUICallback{
        void alreadyUploaded();
        void notUploaded();
    }

}
