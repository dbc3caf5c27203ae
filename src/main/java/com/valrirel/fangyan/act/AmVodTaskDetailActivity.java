/*
 * Shows the detail of one video task and lets the viewer act on it. The task id and a role flag
 * arrive in the launching Intent. An AmVodTaskDetailControl fetches the task and calls back into
 * changeView, which picks one of three panels from two inputs: whether the current account posted
 * the task, and the task's status string. The control also reports local upload state through
 * uploadChangeState and updateProgress, which redraw the upload panel with the user's own data. A
 * BackendBridge network callback swaps in a no-network panel, and it is unregistered once the
 * first result arrives.
 */
package com.valrirel.fangyan.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.NetworkStatus;
import com.weldevel.base.utils.StringUtils;
import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.AmVodTaskDetailResult;
import com.valrirel.fangyan.act.model.AmVodTaskVideoInfo;
import com.valrirel.fangyan.act.model.PayStatus;
import com.valrirel.fangyan.act.view.NoDataLoadingView;
import com.valrirel.fangyan.act.view.ptrrefresh.PtrFrameLayout;
import com.valrirel.fangyan.act.view.roundedimageview.RoundedImageView;
import com.valrirel.fangyan.activity.me.UserDetailActivity;
import com.valrirel.fangyan.core.task.AmVodTaskDetailControl;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.DateUtil;
import com.valrirel.fangyan.core.util.InfoHandleUtil;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.data.VideoData;
import com.valrirel.fangyan.service.BackendBridge;
import com.valrirel.fangyan.service.upload.UploadStatus;

/**
 * Acts as click listener, pull-to-refresh target and control callback at once, so every one of
 * these entry points reads and writes the same view fields and the cached mVodTaskDetailResult.
 */
public class AmVodTaskDetailActivity extends BaseActivity implements View.OnClickListener,
        NoDataLoadingView.NoDataRefresh, AmVodTaskDetailControl.IVodTaskCallback {
    /**
     * Log tag used by uploadChangeState.
     */
    private static final String TAG = "AmVodTaskDetailActivity";
    /**
     * Intent extra key for the task id that is passed to the control and to every re-request.
     */
    public static final String EXTRA_TASKID = "EXTRA_TASKID";
    /**
     * Intent extra key for the initial role flag. changeView overwrites that flag once task data
     * arrives.
     */
    public static final String EXTRA_IS_PLEASE_MAN = "EXTRA_IS_PLEASE_MAN";
    private NoDataLoadingView mNoDataView;
    protected BackendBridge mBridge;
    /**
     * Network-change listener registered on BackendBridge in initData. It is removed in changeView
     * and again in onDestroy.
     */
    private mSystemCallback mMSystemCallback;
    private TextView mTvTaskTitle;
    private ImageView mIvTaskHead;
    private TextView mTvSendName;
    private TextView mTvKb;
    private TextView mTvTime;
    private ImageView mIvTaskUv;

    private LinearLayout mLyDetailStatus3;
    private ImageView mIvAnchorHead;
    private TextView mTvAnchorName;
    private ImageView mIvAnchorUv;
    private TextView mTvTaskMsg;
    private TextView mTvTaskMsg2;
    private TextView mTvWaitMsg;
    private TextView mTvToBackMsg;
    private LinearLayout mLyWaitMsg;
    private RelativeLayout mRyAnchorHead;

    private LinearLayout mLyVodDetailStatus1;
    private RelativeLayout mRyVodHead;
    private ImageView mIvVodHead;
    private ImageView mIvVodV;
    private TextView mTvVodName;// 视频作者

    private TextView mTvVodDesc;// 视频描述
    private TextView mTvVodTime;// 视频时长
    private TextView mTvVodDate;// 上传日期
    private ImageView mIvTaskLoad;// 上传操作按钮
    private TextView mTvPCount;// 观看人数
    private TextView mTvVodMsg;// 视频发送状态信息
    private ImageView mIvAuthLine;// 认证作者信息
    private TextView mTvAuthName;
    private RoundedImageView mIvVodCover;// 视频封面

    private LinearLayout mLyVodDetailStatus2;
    private ImageView mIvStart;
    private TextView mTvTaskPf;
    private TextView mTvPfMsg;
    private TextView mTvVodStartTime;

    /**
     * Task status values compared with data.common.status. Together with mIsPleaseMan they decide
     * which panel setVodTaskInfo shows and what a cover click does.
     */
    public static final String STATUS_NEW = "NEW"; // 新任务
    public static final String STATUS_CONTINUE = "CONTINUE";
    public static final String STATUS_CACEL = "CANCEL";
    public static final String STATUS_DID = "DID";
    public static final String STATUS_FROZEN = "FROZEN";
    public static final String STATUS_EXPIRE = "EXPIRE";
    public static final String STATUS_UNFROZENERR = "UNFROZENERR";
    public static final String STATUS_DONE = "DONE";
    public static final String STATUS_DOING = "DOING";
    public static final String STATUS_FINISH = "FINISH";

    /**
     * Created in initData with this activity and the task id. Every call on it from onResume,
     * onClick and the refresh handlers depends on initData having run first.
     */
    private AmVodTaskDetailControl mVodTaskControl;

    /**
     * Read from the Intent. It is reused by both refresh paths and passed to the shooting screen.
     */
    private String mTaskId;
    private TextView mCommonTitleText;
    /**
     * Starts from the extra, defaulting to true, and is recomputed in changeView from whether the
     * logged-in user posted the task.
     */
    boolean mIsPleaseMan;// true 是求视频的人
    private LinearLayout mLyTaskDetail;
    private RelativeLayout mNoNetwork;
    private Button mBtnRefresh;
    /**
     * Set by the network callback. While it is true, a failed result does not replace the
     * no-network panel with the no-data view.
     */
    private boolean isNoNet = false;

    /**
     * Views must exist before initData runs, because initData sets the title text on a view that
     * initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * On every return to the screen, asks the control to refresh its local upload state, which may
     * come back through uploadChangeState.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mVodTaskControl.initUpload();// 更新状态
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Unregisters the network callback in case no result ever arrived to do it, then releases the
     * control.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBridge.removeCallback(mMSystemCallback);
        mVodTaskControl.onDestory();
    }

    /**
     * Looks up every view and wires click listeners. The detail layout starts hidden behind the
     * loading view until changeView or an upload callback reveals it.
     */
    private void initView() {
        setContentView(R.layout.act_vod_task_detail);
        mLyTaskDetail = (LinearLayout) findViewById(R.id.ly_task_detail);
        mNoDataView = (NoDataLoadingView) findViewById(R.id.view_no_data_loading);
        mNoDataView.setNoDataRefreshListener(this);
        mLyTaskDetail.setVisibility(View.GONE);
        mNoDataView.showViewModel(NoDataLoadingView.MODEL_SHOW_LOADING);

        findViewById(R.id.common_title_back).setOnClickListener(this);
        mTvTaskTitle = (TextView) findViewById(R.id.tv_task_title);
        mIvTaskHead = (ImageView) findViewById(R.id.iv_task_head);
        mIvTaskHead.setOnClickListener(this);

        mTvSendName = (TextView) findViewById(R.id.tv_send_name);
        mTvSendName.setOnClickListener(this);
        mTvKb = (TextView) findViewById(R.id.tv_kb);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mIvTaskUv = (ImageView) findViewById(R.id.iv_task_uv);

        mLyDetailStatus3 = (LinearLayout) findViewById(R.id.ly_detail_status3);
        mIvAnchorHead = (ImageView) findViewById(R.id.iv_anchor_head);
        mIvAnchorHead.setOnClickListener(this);
        mTvAnchorName = (TextView) findViewById(R.id.tv_anchor_name);// 主播名称/求视频的人
        mTvAnchorName.setOnClickListener(this);
        mIvAnchorUv = (ImageView) findViewById(R.id.iv_anchor_uv);// 主播认证Icon
        mTvTaskMsg = (TextView) findViewById(R.id.tv_task_msg);
        mTvTaskMsg2 = (TextView) findViewById(R.id.tv_task_msg2);
        mTvWaitMsg = (TextView) findViewById(R.id.tv_wait_msg);
        mRyAnchorHead = (RelativeLayout) findViewById(R.id.ry_anchor_head);
        mLyWaitMsg = (LinearLayout) findViewById(R.id.ly_wait_msg);
        mTvToBackMsg = (TextView) findViewById(R.id.tv_toback_msg);

        mLyVodDetailStatus1 = (LinearLayout) findViewById(R.id.ly_vod_detail_status1);
        mRyVodHead = (RelativeLayout) findViewById(R.id.ry_vod_head);
        mRyVodHead.setOnClickListener(this);
        mIvVodHead = (ImageView) findViewById(R.id.iv_vod_head);
        mIvVodV = (ImageView) findViewById(R.id.iv_vod_uv);
        mTvVodName = (TextView) findViewById(R.id.tv_vod_name);

        mTvAuthName = (TextView) findViewById(R.id.tv_auth_name);
        mIvVodCover = (RoundedImageView) findViewById(R.id.iv_vod_cover);
        mTvVodTime = (TextView) findViewById(R.id.tv_vod_time);
        mTvVodDesc = (TextView) findViewById(R.id.tv_vod_desc);
        mTvVodDate = (TextView) findViewById(R.id.tv_vod_date);
        mIvTaskLoad = (ImageView) findViewById(R.id.iv_task_load);
        mIvTaskLoad.setOnClickListener(this);
        mTvPCount = (TextView) findViewById(R.id.tv_p_count);
        mTvVodMsg = (TextView) findViewById(R.id.tv_vod_msg);
        mIvAuthLine = (ImageView) findViewById(R.id.iv_auth_line);
        findViewById(R.id.ry_cover).setOnClickListener(this);

        mLyVodDetailStatus2 = (LinearLayout) findViewById(R.id.ly_vod_detail_status2);
        mIvStart = (ImageView) findViewById(R.id.iv_start);
        mIvStart.setOnClickListener(this);
        mTvTaskPf = (TextView) findViewById(R.id.tv_task_pf);
        mTvPfMsg = (TextView) findViewById(R.id.tv_pf_msg);
        mTvVodStartTime = (TextView) findViewById(R.id.tv_vod_start_time);

        mNoNetwork = (RelativeLayout) findViewById(R.id.panel_no_network);
        // The no-network panel stays hidden until the network callback reports no connection.
        mNoNetwork.setVisibility(View.GONE);
        mBtnRefresh = (Button) findViewById(R.id.btn_refresh);
        // Retry from the no-network panel hides it and requests the task again. The reply comes
        // back through changeView.
        mBtnRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mNoNetwork.setVisibility(View.GONE);
                mVodTaskControl.requestVodTaskInfo(mTaskId);
            }
        });
        mCommonTitleText = (TextView) findViewById(R.id.common_title_text);
    }

    /**
     * Registers the network callback before the control exists, so an early connectivity change
     * can still switch to the no-network panel.
     */
    private void initData() {
        mTaskId = getIntent().getStringExtra(EXTRA_TASKID);
        // Defaults to true when the extra is absent. This matters only until changeView recomputes
        // it.
        mIsPleaseMan = getIntent().getBooleanExtra(EXTRA_IS_PLEASE_MAN, true);
        mMSystemCallback = new mSystemCallback();
        mBridge = BackendBridge.getInstance();
        mBridge.addCallback(mMSystemCallback);

        // The control reports back through the IVodTaskCallback methods below (changeView,
        // uploadChangeState, updateProgress).
        mVodTaskControl = new AmVodTaskDetailControl(this, mTaskId);
        mVodTaskControl.addVodTaskCallBack(this);

        mCommonTitleText.setText("任务详情");
    }

    /**
     * The last result passed to changeView. It is null before the first response, and it can also
     * hold a failed result, which is why click handlers check it and its data before use.
     */
    private AmVodTaskDetailResult mVodTaskDetailResult;

    /**
     * Dispatches on view id. Most branches open a user profile, and they return early when no
     * usable result is cached.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_back:
                finish();
                break;
            case R.id.iv_start:
                // The start-shooting button sits in the panel that only setVodTaskInfo makes
                // visible, and that method runs after a result has been stored.
                CommonUtil.lunchShooting(this, false, mTaskId, mVodTaskDetailResult.data.common.task_desc, 2);
                break;
            case R.id.iv_task_head:
            case R.id.tv_task_name:
            case R.id.tv_send_name:
                if (mVodTaskDetailResult == null || mVodTaskDetailResult.data == null)
                    return;
                Intent intent = new Intent(this, UserDetailActivity.class);
                intent.putExtra("user", mVodTaskDetailResult.data.common.user_id);
                startActivity(intent);
                break;
            case R.id.iv_anchor_head:
            case R.id.tv_anchor_name:
                if (mVodTaskDetailResult == null || mVodTaskDetailResult.data == null)
                    return;
                // Prefers the first anchor's user. When the anchor list is empty, it falls back to
                // the author of the first video, and does nothing if there is no video either.
                if (!mVodTaskDetailResult.data.anchor.isEmpty()) {
                    Intent intent1 = new Intent(this, UserDetailActivity.class);
                    intent1.putExtra("user", mVodTaskDetailResult.data.anchor.get(0).user_id);
                    startActivity(intent1);
                } else {
                    if (mVodTaskDetailResult == null || mVodTaskDetailResult.data == null
                            || mVodTaskDetailResult.data.video_info.isEmpty())
                        return;
                    Intent intent2 = new Intent(this, UserDetailActivity.class);
                    intent2.putExtra("user", mVodTaskDetailResult.data.video_info.get(0).user_id);
                    startActivity(intent2);
                }
                break;
            case R.id.ry_vod_head:
                if (mVodTaskDetailResult == null || mVodTaskDetailResult.data == null
                        || mVodTaskDetailResult.data.video_info.isEmpty())
                    return;
                Intent intent1 = new Intent(this, UserDetailActivity.class);
                intent1.putExtra("user", mVodTaskDetailResult.data.video_info.get(0).user_id);
                startActivity(intent1);
                break;
            case R.id.ry_cover:
                if (mVodTaskDetailResult == null || mVodTaskDetailResult.data == null
                        || mVodTaskDetailResult.data.video_info.isEmpty())
                    return;
                // A cover click plays the video only when the task is FINISH. DID and DOING show
                // one toast, CONTINUE and EXPIRE show another, and any other status does nothing.
                if (STATUS_FINISH.equals(mVodTaskDetailResult.data.common.status)) {
                    PayStatus payStatus = new PayStatus();
                    // paid_price must parse as a float. The amount is twice that value in Float's
                    // string form, so "1.5" becomes 3.0f and then "3.0".
                    payStatus.amount = "" + Float.parseFloat(mVodTaskDetailResult.data.common.paid_price) * 2;
                    AmVodTaskVideoInfo info = mVodTaskDetailResult.data.video_info.get(0);
                    VideoData videoData = new VideoData();
                    videoData.vid = info.vid;
                    videoData.vtype = 1;
                    videoData.auther = info.user_id;
                    videoData.addr = "";
                    videoData.desc = info.auth_desc;
                    // The audit time becomes a string by concatenation, and the address is left
                    // empty for the player.
                    videoData.time = "" + info.audit_time;
                    videoData.pay_status = payStatus;
                    CommonUtil.handleLunchPlayer(this, videoData);
                } else if (STATUS_DID.equals(mVodTaskDetailResult.data.common.status)) {
                    Toast.show(this, getString(R.string.task_vod_toast_err));
                } else if (STATUS_CONTINUE.equals(mVodTaskDetailResult.data.common.status)
                        || STATUS_EXPIRE.equals(mVodTaskDetailResult.data.common.status)) {
                    Toast.show(this, getString(R.string.task_vod_toast_err2));
                } else if (STATUS_DOING.equals(mVodTaskDetailResult.data.common.status)) {
                    Toast.show(this, getString(R.string.task_vod_toast_err));
                }
                break;
            case R.id.iv_task_load:
                taskLoadClick();
                break;
        }

    }

    /**
     * The load button acts on local upload state first. A paused or failed upload is handed back
     * to prepareUpload, and a running one is stopped.
     */
    private void taskLoadClick() {
        if (mVodTaskDetailResult != null) {
            // If there is no local upload, or its status is something else such as "new" or
            // "done", control falls through to the task-status check below.
            if (mVodTaskControl.getLocalUploadStatus() != null) {
                if ("pause".equals(mVodTaskControl.getLocalUploadStatus().status)) {
                    mVodTaskControl.prepareUpload(mVodTaskControl.getLocalUploadStatus());
                    return;
                } else if ("upload".equals(mVodTaskControl.getLocalUploadStatus().status)) {
                    // 暂停
                    mVodTaskControl.stopUpload(mVodTaskControl.getLocalUploadStatus());
                    return;
                } else if ("error".equals(mVodTaskControl.getLocalUploadStatus().status)) {
                    // 再次上传
                    mVodTaskControl.prepareUpload(mVodTaskControl.getLocalUploadStatus());
                    return;
                }
            }
            // A CONTINUE task with no actionable local upload reopens the shooting screen to
            // record again.
            if (STATUS_CONTINUE.equals(mVodTaskDetailResult.data.common.status)) {
                // 重新拍摄
                CommonUtil.lunchShooting(this, false, mTaskId, mVodTaskDetailResult.data.common.task_desc, 2);
            }

        }
    }

    /**
     * Receives local upload state from the control and redraws the upload panel from it.
     */
    @Override
    public void uploadChangeState(UploadStatus localData) {
        Log.e(TAG, "uploadChangeState  status --- : " + localData.toString());
        setVodLoaclUploadInfo(localData);
    }

    /** 拍视频, 视频上传展示数据 **/
    private void setVodLoaclUploadInfo(UploadStatus localData) {
        // Forces the upload panel visible, and the detail layout with it. This happens even when
        // no task result has loaded yet, so local upload state can appear before or instead of
        // server data.
        mLyVodDetailStatus2.setVisibility(View.GONE);
        mLyDetailStatus3.setVisibility(View.GONE);
        mLyVodDetailStatus1.setVisibility(View.VISIBLE);

        mNoNetwork.setVisibility(View.GONE);
        mLyTaskDetail.setVisibility(View.VISIBLE);
        mNoDataView.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
        // Author, avatar and expert badge come from the logged-in account, not from the task,
        // because the upload belongs to this user.
        ImageLoaderProxy.getInstance().loadCircleImage(getApplicationContext(),
                AppGlobalInfor.sUserAccount.avatar, mIvVodHead);
        mTvVodMsg.setTextColor(Color.parseColor("#b2b2b2"));
        mTvVodName.setText(AppGlobalInfor.sUserAccount.nick);
        InfoHandleUtil.judgeExpert(mIvVodV, AppGlobalInfor.getAuthStatu());
        ImageLoaderProxy.getInstance().loadImage(getApplicationContext(), localData.vodImg, mIvVodCover);

        mTvVodDesc.setText(localData.description);
        mTvVodTime.setText(StringUtils.parseDuration3(localData.vodTime));
        mIvTaskLoad.setVisibility(View.VISIBLE);

        // 上传状态文字描述
        if ("new".equals(localData.status)) { // new
            // The status strings are checked one by one. An unknown status keeps the defaults set
            // above: a visible load button and grey text.
            mTvVodMsg.setText(R.string.task_vod_load_ready);
            mIvTaskLoad.setVisibility(View.GONE);
        } else if ("pause".equals(localData.status)) { // pause
            mTvVodMsg.setText(R.string.task_vod_load_pause);
            mIvTaskLoad.setVisibility(View.VISIBLE);
            mIvTaskLoad.setImageResource(R.drawable.ic_task_uplod_start);
        } else if ("upload".equals(localData.status)) { // upload
            // The progress fraction is scaled and truncated to a whole percent, so 0.456 becomes
            // 45 and then "45%".
            mTvVodMsg.setText(getString(R.string.task_vod_load_ing,
                    (int) (localData.calculateProgress() * 100) + "%"));
            mIvTaskLoad.setVisibility(View.VISIBLE);
            mIvTaskLoad.setImageResource(R.drawable.ic_task_uplod_pause);
        } else if ("error".equals(localData.status)) { // error
            mTvVodMsg.setTextColor(Color.parseColor("#ed344e"));
            mTvVodMsg.setText(R.string.task_vod_load_err);
            mIvTaskLoad.setVisibility(View.VISIBLE);
            mIvTaskLoad.setImageResource(R.drawable.ic_task_uplod_reload);
        } else if ("done".equals(localData.status)) { // done
            mTvVodMsg.setText(R.string.task_vod_load_success);
            mIvTaskLoad.setVisibility(View.GONE);
        }
    }

    /**
     * The control supplies the progress as a ready-made string, so only the message text changes.
     * The load button icon is left as it is.
     */
    @Override
    public void updateProgress(String progress) {// 更新进度
        mTvVodMsg.setText(getString(R.string.task_vod_load_ing, progress));
    }

    /**
     * Stores the result first, even when it is null or failed, then ends any pull-to-refresh
     * animation before deciding what to show.
     */
    @Override
    public void changeView(AmVodTaskDetailResult result) {
        mVodTaskDetailResult = result;
        mNoDataView.onRefreshComplete();
        // On failure the no-data view is shown unless the network callback already showed the
        // no-network panel.
        if (result == null || !result.ok || result.data == null) {
            if (!isNoNet) {
                mNoDataView.showViewModel(NoDataLoadingView.MODEL_SHOW_NO_DATA);
                mLyTaskDetail.setVisibility(View.GONE);
                mNoNetwork.setVisibility(View.GONE);
            }
            // The network callback is removed after the first response on both paths. After that,
            // connectivity changes no longer swap in the no-network panel.
            mBridge.removeCallback(mMSystemCallback);
            return;

        }
        // Recomputes the role from the account, so the Intent flag only matters before data
        // arrives.
        mIsPleaseMan = AppGlobalInfor.sUserAccount.user_id.equals(result.data.common.user_id);
        mNoDataView.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
        mLyTaskDetail.setVisibility(View.VISIBLE);

        mNoNetwork.setVisibility(View.GONE);
        setVodTaskInfo(result);

        mBridge.removeCallback(mMSystemCallback);
    }

    /**
     * Hides all three panels and the optional message rows first, so each branch only turns on
     * what it needs.
     */
    private void setVodTaskInfo(AmVodTaskDetailResult result) {
        // Skips the view work when the activity is already closing.
        if (isFinishing()) {
            return;
        }
        mVodTaskDetailResult = result;

        mLyVodDetailStatus2.setVisibility(View.GONE);
        mLyVodDetailStatus1.setVisibility(View.GONE);

        mLyDetailStatus3.setVisibility(View.GONE);
        mTvTaskMsg2.setVisibility(View.GONE);
        mLyWaitMsg.setVisibility(View.GONE);

        // The header (title, poster, total price, poster badge) is filled the same way for every
        // status.
        mTvTaskTitle.setText(result.data.common.task_desc);
        mTvSendName.setText(result.data.common.nick);
        ImageLoaderProxy.getInstance().loadCircleImage(this, result.data.common.avatar, mIvTaskHead);
        mTvKb.setText(getString(R.string.task_detail_kb, result.data.common.total_price));
        InfoHandleUtil.judgeExpert(mIvTaskUv, result.data.common.verify);
        // Only task types "1" and "2" update the duration label. Any other value leaves its
        // previous text.
        if ("1".equals(result.data.common.task_type)) {
            mTvTime.setText("/" + getString(R.string.task_live) + result.data.common.task_duration); // 视频类型
                                                                                                     // 1:直播;
                                                                                                     // 2:点播
        } else if ("2".equals(result.data.common.task_type)) {
            mTvTime.setText("/" + getString(R.string.task_vod) + result.data.common.task_duration); // 视频类型
                                                                                                    // 1:直播;
                                                                                                    // 2:点播
        }

        // Someone other than the poster, on a FROZEN task, sees the shooting panel with the price,
        // total and deadline.
        if (!mIsPleaseMan && STATUS_FROZEN.equals(result.data.common.status)) {
            // 抢拍 待拍摄
            mLyVodDetailStatus2.setVisibility(View.VISIBLE);

            mTvPfMsg.setText(getString(R.string.task_vod_detail_msg3, result.data.common.paid_price));// 金额
            mTvTaskPf.setText(getString(R.string.task_detail_msg2, result.data.common.total_price));
            mTvVodStartTime
                    .setText(getString(R.string.task_detail_wait,
                            DateUtil.getStrForDate3(result.data.expire_time)));
        } else if (mIsPleaseMan
                && (STATUS_FROZEN.equals(result.data.common.status) || STATUS_DOING
                        .equals(result.data.common.status))) {
            // 指定 待拍摄(视频服务器 处理中) || 待上传
            mLyDetailStatus3.setVisibility(View.VISIBLE);

            // The anchor's avatar and badge are set only when an anchor exists, and the name falls
            // back to empty text.
            if (result.data.anchor.size() != 0) {
                ImageLoaderProxy.getInstance().loadCircleImage(this, result.data.anchor.get(0).avatar,
                        mIvAnchorHead);
                InfoHandleUtil.judgeExpert(mIvAnchorUv, result.data.anchor.get(0).verify);
            }
            mTvTaskMsg2.setVisibility(View.VISIBLE);

            mTvAnchorName.setTextColor(Color.parseColor("#333333"));
            mTvAnchorName.setText(result.data.anchor.isEmpty() ? "" : result.data.anchor.get(0).nick);
            mTvTaskMsg.setText(getString(R.string.task_detail_return));

            mLyWaitMsg.setVisibility(View.VISIBLE);
            mTvWaitMsg.setTextColor(Color.parseColor("#56a2f7"));
            mTvWaitMsg.setText(" "
                    + getString(R.string.task_detail_wait,
                            DateUtil.getStrForDate3(result.data.expire_time)) + " ");
            mTvToBackMsg.setText(getString(R.string.task_detail_wait2));
        } else if (mIsPleaseMan && STATUS_CONTINUE.equals(result.data.common.status)) {
            // 重传列表页
            mLyDetailStatus3.setVisibility(View.VISIBLE);

            // For CONTINUE the person row shows the first video's author rather than the anchor.
            if (!result.data.video_info.isEmpty()) {
                ImageLoaderProxy.getInstance().loadCircleImage(this, result.data.video_info.get(0).avatar,
                        mIvAnchorHead);
                InfoHandleUtil.judgeExpert(mIvAnchorUv, result.data.video_info.get(0).verify);
            }
            mTvTaskMsg2.setVisibility(View.VISIBLE);

            mTvAnchorName.setTextColor(Color.parseColor("#333333"));
            mTvAnchorName.setText(result.data.video_info.isEmpty() ? "" : result.data.video_info.get(0).nick);
            mTvTaskMsg.setText(getString(R.string.task_detail_return));

            mLyWaitMsg.setVisibility(View.VISIBLE);
            mTvWaitMsg.setTextColor(Color.parseColor("#56a2f7"));
            mTvWaitMsg.setText(" "
                    + getString(R.string.task_detail_wait,
                            DateUtil.getStrForDate3(result.data.expire_time)) + " ");
            mTvToBackMsg.setText(getString(R.string.task_detail_wait2));
        } else if (!mIsPleaseMan && STATUS_CACEL.equals(result.data.common.status)) {
            // 抢拍 任务取消
            mLyDetailStatus3.setVisibility(View.VISIBLE);

            // Someone other than the poster, on a cancelled task, sees only the cancel message,
            // with the person row hidden.
            mRyAnchorHead.setVisibility(View.GONE);
            mTvAnchorName.setVisibility(View.GONE);
            mTvTaskMsg.setText(getString(R.string.task_detail_cancel_msg));
        } else if (mIsPleaseMan && STATUS_CACEL.equals(result.data.common.status)) {
            // 指定，任务取消
            mLyDetailStatus3.setVisibility(View.VISIBLE);

            // The poster of a cancelled task still sees the assigned anchor, if there is one.
            if (!result.data.anchor.isEmpty()) {
                ImageLoaderProxy.getInstance().loadCircleImage(this, result.data.anchor.get(0).avatar,
                        mIvAnchorHead);
                InfoHandleUtil.judgeExpert(mIvAnchorUv, result.data.anchor.get(0).verify);
            }
            mTvAnchorName.setTextColor(Color.parseColor("#333333"));
            mTvAnchorName.setText(result.data.anchor.isEmpty() ? "" : result.data.anchor.get(0).nick);
            mTvTaskMsg.setText(getString(R.string.task_detail_cancel_msg));
        } else if (mIsPleaseMan && STATUS_EXPIRE.equals(result.data.common.status)) {
            // 过期
            mLyDetailStatus3.setVisibility(View.VISIBLE);

            // For an expired task the poster sees the first video's author and the same message
            // text as the cancel case.
            if (!result.data.video_info.isEmpty()) {
                ImageLoaderProxy.getInstance().loadCircleImage(this, result.data.video_info.get(0).avatar,
                        mIvAnchorHead);
                InfoHandleUtil.judgeExpert(mIvAnchorUv, result.data.video_info.get(0).verify);
            }
            mTvAnchorName.setTextColor(Color.parseColor("#333333"));
            mTvAnchorName.setText(result.data.video_info.isEmpty() ? "" : result.data.video_info.get(0).nick);
            mTvTaskMsg.setText(getString(R.string.task_detail_cancel_msg));
        } else {
            // 1.再次拖动列表:上传成功，上传失败，待上传, 拍摄状态ID(他人/)
            // 2.本地列表项：待上传，上传成功，上传失败
            setVodUploadInfo(result);
        }
    }

    /**
     * Reached for every role and status pair not handled above. With an empty video list and
     * non-null common data, no panel is made visible here and all three stay hidden.
     */
    private void setVodUploadInfo(AmVodTaskDetailResult result) {
        // Missing common data falls back to the no-data view.
        if (result.data.common == null) {
            mNoDataView.showViewModel(NoDataLoadingView.MODEL_SHOW_NO_DATA);

        } else if (result.data.video_info != null && !result.data.video_info.isEmpty()) {
            // The first entry of the video list supplies every field of the upload panel.
            mLyVodDetailStatus2.setVisibility(View.GONE);
            mLyDetailStatus3.setVisibility(View.GONE);
            mLyVodDetailStatus1.setVisibility(View.VISIBLE);

            AmVodTaskVideoInfo info = result.data.video_info.get(0);

            // 第一步：上传状态判断,并展示视频信息
            ImageLoaderProxy.getInstance().loadCircleImage(getApplicationContext(), info.avatar,
                    mIvVodHead);
            InfoHandleUtil.judgeExpert(mIvVodV, info.verify);
            // The certification line is shown only when the video has a non-empty description for
            // it.
            if (!TextUtils.isEmpty(info.auth_desc)) {// 认证信息
                mIvAuthLine.setVisibility(View.VISIBLE);
                mTvAuthName.setText(info.auth_desc);
            }
            mTvVodMsg.setTextColor(Color.parseColor("#b2b2b2"));
            mTvVodName.setText(info.nick);
            ImageLoaderProxy.getInstance().loadImage(getApplicationContext(), info.vimgurl, mIvVodCover);
            mTvVodDesc.setText(info.title);
            mTvVodTime.setText(StringUtils.parseDuration3(info.duration));
            mIvTaskLoad.setVisibility(View.VISIBLE);

            // The status decides the message and the load button. Only CONTINUE keeps the button,
            // as a reshoot action that taskLoadClick handles. Other statuses keep the grey default
            // with the button visible.
            if (STATUS_EXPIRE.equals(result.data.common.status)) {
                mTvVodMsg.setText(R.string.task_vod_task_err2); // 已过期
                mIvTaskLoad.setVisibility(View.GONE);
            } else if (STATUS_CONTINUE.equals(result.data.common.status)) {
                mTvVodMsg.setText(R.string.task_vod_task_err); // 任务失败
                mTvVodMsg.setTextColor(Color.parseColor("#ed344e"));
                mIvTaskLoad.setVisibility(View.VISIBLE);
                mIvTaskLoad.setImageResource(R.drawable.ic_task_uplod_reshoot);
            } else if (STATUS_DID.equals(result.data.common.status)) {
                mTvVodMsg.setText(R.string.task_vod_load_success);
                mIvTaskLoad.setVisibility(View.GONE);
            } else if (STATUS_FINISH.equals(result.data.common.status)) {
                mTvVodMsg.setText(R.string.task_vod_look_around);
                mIvTaskLoad.setVisibility(View.GONE);

                // Watch count and audit date are filled only for FINISH tasks.
                mTvPCount.setVisibility(View.VISIBLE);// 观看人数
                mTvPCount.setText("" + info.watched_population);
                mTvVodDate.setText(DateUtil.getDayInfo(info.audit_time, this));
            }
        }
    }

    /**
     * Pull-to-refresh on the no-data view re-requests the task, and changeView then ends the
     * refresh.
     */
    @Override
    public void noDataRefresh(PtrFrameLayout frame) {
        mVodTaskControl.requestVodTaskInfo(mTaskId);
    }

    /**
     * Ignores the flags passed in and reads the current network status itself.
     */
    class mSystemCallback extends BackendBridge.SystemCallback {
        @Override
        protected void handleNetworkChanged(boolean isOnline, int networkType) {
            super.handleNetworkChanged(isOnline, networkType);
            NetworkStatus status = NetworkStatus.getNetworkStatus(AmVodTaskDetailActivity.this);
            // With no network, the no-network panel replaces both the detail layout and the
            // loading or no-data view, and isNoNet keeps a later failed result from overriding it.
            if (NetworkStatus.NETWORK_NULL.equals(status)) {
                isNoNet = true;
                mNoDataView.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
                mLyTaskDetail.setVisibility(View.GONE);
                mNoNetwork.setVisibility(View.VISIBLE);
            } else {
                // Regaining a connection only clears the flag. The panel stays up until the retry
                // button or a new result hides it.
                isNoNet = false;
            }
        }

    }

    /**
     * Convenience launcher that packs the task id and role flag under the extra keys read in
     * initData.
     */
    public static void startActivity(final Context context, String task, boolean mIsPleaseMan) {
        Intent i = new Intent(context, AmVodTaskDetailActivity.class);
        i.putExtra(EXTRA_TASKID, task);
        i.putExtra(EXTRA_IS_PLEASE_MAN, mIsPleaseMan);
        context.startActivity(i);
    }
}
