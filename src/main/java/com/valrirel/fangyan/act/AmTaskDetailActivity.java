/*
 * Shows the details of one task, named by an id from the launching intent, in one of three status
 * panels. AmTaskDetailControl fetches the details and passes the result to mCallback. mCallback
 * decides whether the logged-in user created the task and hands the result to setTaskInfoView,
 * which picks the panel from the status and that flag. A fetch runs on every onResume, on
 * pull-to-refresh of the loading view and from the no-network retry button. A BackendBridge system
 * callback is registered in initData and removed in onDestroy. It switches to the no-network panel
 * when connectivity is lost and sets isNoNet, so an empty result then does not cover that panel.
 */
package com.valrirel.fangyan.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.base.utils.NetworkStatus;
import com.weldevel.base.utils.StringUtils;
import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.AppointmentTaskDetailResult;
import com.valrirel.fangyan.act.view.NoDataLoadingView;
import com.valrirel.fangyan.act.view.ptrrefresh.PtrFrameLayout;
import com.valrirel.fangyan.act.view.roundedimageview.RoundedImageView;
import com.valrirel.fangyan.activity.me.UserDetailActivity;
import com.valrirel.fangyan.core.task.AmTaskDetailControl;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.InfoHandleUtil;
import com.valrirel.fangyan.http.data.VideoData;
import com.valrirel.fangyan.service.BackendBridge;

public class AmTaskDetailActivity extends BaseActivity implements
		View.OnClickListener, NoDataLoadingView.NoDataRefresh {

	public static final String EXTRA_TASKID = "EXTRA_TASKID";
	public static final String EXTRA_IS_PLEASE_MAN = "EXTRA_IS_PLEASE_MAN";

	private LinearLayout mLyTaskDetail;// 详情页
	private NoDataLoadingView mNoDataView;// 加载页面
	private TextView mTvTaskTitle;// 标题
	private ImageView mIvTaskHead;// 请主播的人的头像
	private TextView mTvSendName;// 请主播的人的昵称
	private TextView mTvKb;// 酷币
	private TextView mTvTime;// 时长
	private ImageView mIvTaskUv;// 请主播的人的v
	private LinearLayout mLyDetailStatus1;// 状态1：等待主播接受的界面
	private ImageView mIvStart;// 开始直播 。视频
	private TextView mTvTaskTime;// 任务时长
	private TextView mTvTaskPf;// 任务打赏
	private TextView mTvStartMsg;// 主播拒绝后重新邀约
	private LinearLayout mLyDetailStatus2;// 状态2:有主播接受任务。带视频状态
	private RoundedImageView mIvCover;// 视频封面
	private ImageView mIvLiveIc;// 直播图标
	private TextView mTvLiveTime;// 直播时间
	private ImageView mIvHead;// 主播头像
	private ImageView mIvUv;// 主播uv
	private TextView mTvName;// 主播名
	private TextView mTvDesc;// 视频标题
	private TextView mTvPf;// 打赏
	private LinearLayout mLyDetailStatus3;// 取消状态。完成状态。只显示文字
	private ImageView mIvAnchorHead;// 取消等状态中显示直播头像详情使用
	private TextView mTvAnchorName;// 取消等状态中显示直播姓名详情使用
	private ImageView mIvAnchorUv;// 取消等状态中显示直播Uv使用
	private TextView mTvTaskMsg;// 详情下方 活着完成或者取消后显示
	private TextView mTvTaskMsg2;// 详情下方2 左侧显示我主动申请任务
	private TextView mTvWaitMsg;// 详情下方2 右侧显示x分钟后自动退款
	private LinearLayout mLyWaitMsg;// 右侧背景框
	private RelativeLayout mRyAnchorHead;//主播头像框 
	private TextView mCommonTitleText;//标题
	private RelativeLayout mNoNetwork;//无网络页面
	private Button mBtnRefresh;//刷新按钮
	/**
	 * Written by mSystemCallback and read by mCallback. While it is true, a null result leaves the
	 * no-network panel in place.
	 */
	private boolean isNoNet = false; 		//用于判断是否在本页面显示断网
	private mSystemCallback mMSystemCallback;//系统类别（用于判断是否断网）
	protected BackendBridge mBridge;

	private AmTaskDetailControl mAmTaskDetailControl;
	private String mTaskId;
	/**
	 * Starts from the intent extra, but each non-null result overwrites it by comparing user ids.
	 */
	boolean mIsPleaseMan = false;// 是否是相同邀约人
	private AppointmentTaskDetailResult mTaskDetailResult;
	/**
	 * Status strings compared with common.status in setTaskInfoView.
	 */
	public static final String STATUS_DOING = "DOING";// 进行中
	public static final String STATUS_FINISH = "FINISH";// 已完成
	public static final String STATUS_FROZEN = "FROZEN";// "待接受
	public static final String STATUS_CACEL = "CANCEL";// 取消

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because initData uses views it looks up: the detail layout, the
		// loading view and the title.
		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.act_task_detail);
		findViewById(R.id.common_title_back).setOnClickListener(this);
		mLyTaskDetail = (LinearLayout) findViewById(R.id.ly_task_detail);
		mNoDataView = (NoDataLoadingView) findViewById(R.id.view_no_data_loading);

		mTvTaskTitle = (TextView) findViewById(R.id.tv_task_title);

		mIvTaskHead = (ImageView) findViewById(R.id.iv_task_head);
		mIvTaskHead.setOnClickListener(this);

		mTvSendName = (TextView) findViewById(R.id.tv_send_name);
		mTvSendName.setOnClickListener(this);

		mTvKb = (TextView) findViewById(R.id.tv_kb);
		mTvTime = (TextView) findViewById(R.id.tv_time);

		mIvTaskUv = (ImageView) findViewById(R.id.iv_task_uv);

		mLyDetailStatus1 = (LinearLayout) findViewById(R.id.ly_detail_status1);
		mIvStart = (ImageView) findViewById(R.id.iv_start);
		mIvStart.setOnClickListener(this);

		mTvTaskTime = (TextView) findViewById(R.id.tv_task_time);
		mTvTaskPf = (TextView) findViewById(R.id.tv_task_pf);
		mTvStartMsg = (TextView) findViewById(R.id.tv_start_msg);
		findViewById(R.id.ry_task_start).setOnClickListener(this);

		mLyDetailStatus2 = (LinearLayout) findViewById(R.id.ly_detail_status2);
		mIvCover = (RoundedImageView) findViewById(R.id.iv_cover);
		mIvCover.setOnClickListener(this);
		mIvLiveIc = (ImageView) findViewById(R.id.iv_live_ic);
		mTvLiveTime = (TextView) findViewById(R.id.tv_live_time);

		mIvHead = (ImageView) findViewById(R.id.iv_head);
		mIvHead.setOnClickListener(this);
		mIvUv = (ImageView) findViewById(R.id.iv_uv);
		mTvName = (TextView) findViewById(R.id.tv_name);
		mTvName.setOnClickListener(this);
		mTvDesc = (TextView) findViewById(R.id.tv_desc);
		mTvPf = (TextView) findViewById(R.id.tv_pf);

		mLyDetailStatus3 = (LinearLayout) findViewById(R.id.ly_detail_status3);
		mIvAnchorHead = (ImageView) findViewById(R.id.iv_anchor_head);
		mIvAnchorHead.setOnClickListener(this);
		mTvAnchorName = (TextView) findViewById(R.id.tv_anchor_name);
		mTvAnchorName.setOnClickListener(this);
		mIvAnchorUv = (ImageView) findViewById(R.id.iv_anchor_uv);
		mTvTaskMsg = (TextView) findViewById(R.id.tv_task_msg);
		mTvTaskMsg2 = (TextView) findViewById(R.id.tv_task_msg2);
		mTvWaitMsg = (TextView) findViewById(R.id.tv_wait_msg);
		mRyAnchorHead = (RelativeLayout) findViewById(R.id.ry_anchor_head);
		mLyWaitMsg = (LinearLayout) findViewById(R.id.ly_wait_msg);
		
		//无网络页面
		mCommonTitleText = (TextView)findViewById(R.id.common_title_text);
		mNoNetwork = (RelativeLayout)findViewById(R.id.panel_no_network);
		mNoNetwork.setVisibility(View.GONE);
		mBtnRefresh = (Button)findViewById(R.id.btn_refresh);
		mBtnRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mNoNetwork.setVisibility(View.GONE);
				// Hiding the panel and requesting again sends the outcome back through mCallback.
				mAmTaskDetailControl.requestTaskInfo(mTaskId);
			}
		});
	}

	private void initData() {
		mTaskId = getIntent().getStringExtra(EXTRA_TASKID);
		// Defaults to true when the caller supplied no extra.
		mIsPleaseMan = getIntent().getBooleanExtra(EXTRA_IS_PLEASE_MAN, true);
		mAmTaskDetailControl = new AmTaskDetailControl(this, mTaskId);
		// The callback is set before any request is made. The first request is issued in onResume,
		// which follows onCreate.
		mAmTaskDetailControl.setTaskInfoCallback(mCallback);

		// The detail stays hidden behind the loading state until the first result arrives.
		mLyTaskDetail.setVisibility(View.GONE);
		mNoDataView.setVisibility(View.VISIBLE);
		mNoDataView.setNoDataRefreshListener(this);
		mNoDataView.showViewModel(NoDataLoadingView.MODEL_SHOW_LOADING);
		
		mMSystemCallback = new mSystemCallback();
		mBridge = BackendBridge.getInstance();
		// Paired with removeCallback in onDestroy.
		mBridge.addCallback(mMSystemCallback);
		
		mCommonTitleText.setText("任务详情");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-fetches each time the screen returns to the foreground, so changes made elsewhere
		// show up.
		if (mAmTaskDetailControl != null) {
			mAmTaskDetailControl.requestTaskInfo(mTaskId);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBridge.removeCallback(mMSystemCallback);
	}

	/**
	 * Launch helper that fills both extras this activity reads in initData.
	 */
	public static void startActivity(Context context, String taskId,
			boolean isPleaseMan) {
		Intent t = new Intent(context, AmTaskDetailActivity.class);
		t.putExtra(EXTRA_TASKID, taskId);
		t.putExtra(EXTRA_IS_PLEASE_MAN, isPleaseMan);
		context.startActivity(t);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_task_head:
		case R.id.tv_send_name:// 请主播的人的详情
			// Nothing happens until a result has been received and stored by setTaskInfoView.
			if (mTaskDetailResult != null && mTaskDetailResult.data != null) {
				Intent intent = new Intent(this, UserDetailActivity.class);
				// Opens the profile of the task's creator (common.user_id).
				intent.putExtra("user", mTaskDetailResult.data.common.user_id);
				startActivity(intent);
			}
			break;
		case R.id.iv_head:
		case R.id.tv_name:
		case R.id.iv_anchor_head:
		case R.id.tv_anchor_name:// 接受我任务主播的详情
			if (mTaskDetailResult != null && mTaskDetailResult.data != null) {
				Intent intent = new Intent(this, UserDetailActivity.class);
				// Opens the profile of the anchor who received the task.
				intent.putExtra("user",
						mTaskDetailResult.data.anchor_info.anchor_id);
				startActivity(intent);
			}
			break;
		case R.id.common_title_back:// 返回
			finish();
			break;
		case R.id.iv_cover:// 观看
			if (mTaskDetailResult != null && mTaskDetailResult.data != null) {
				VideoData videoData = new VideoData();
				// Plays the task's video by vid, with vtype 0 and the anchor as author.
				videoData.vid = mTaskDetailResult.data.live_info.vid;
				videoData.vtype = 0;
				videoData.auther = mTaskDetailResult.data.anchor_info.anchor_id;
				CommonUtil.handleLunchPlayer(this, videoData);
			}
			break;
		case R.id.ry_task_start:// 重新邀约
		case R.id.iv_start:// 开始直播
			// Both the re-invite row and the start icon open shooting with this task id, an empty
			// string and mode 2.
			CommonUtil.lunchShooting(this, true, mTaskId, "",
					2);
			break;
		}
	}

	/**
	 * Every optional section is hidden first, so that after repeated refreshes only the chosen
	 * panel shows. The branches are tested in order and the first match wins. For example, a
	 * creator seeing "FROZEN" gets panel 3 with the anchor and a refund countdown, while a
	 * non-creator gets panel 1 with the start button. DOING and FINISH ignore the creator flag. An
	 * unknown status leaves only the common header.
	 */
	private void setTaskInfoView(AppointmentTaskDetailResult result) {
		this.mTaskDetailResult = result;
		mLyDetailStatus1.setVisibility(View.GONE);
		mLyDetailStatus2.setVisibility(View.GONE);
		mLyDetailStatus3.setVisibility(View.GONE);
		mTvTaskMsg2.setVisibility(View.GONE);
		mLyWaitMsg.setVisibility(View.GONE);
		// 公共部分
		mTvTaskTitle.setText(result.data.common.task_desc);
		mTvSendName.setText(result.data.common.nick);

		// 19.99酷币  / 直播88分钟
		mTvKb.setText(getString(R.string.task_detail_kb,
				result.data.common.total_price));

		// A task_type of "1" labels the duration as live and "2" as video-on-demand. Any other
		// type leaves mTvTime unchanged.
		if ("1".equals(result.data.common.task_type)) {
			mTvTime.setText("/" + getString(R.string.task_live)
					+ result.data.common.task_duration);
		} else if ("2".equals(result.data.common.task_type)) {
			mTvTime.setText("/" + getString(R.string.task_vod)
					+ result.data.common.task_duration);
		}

		ImageLoaderProxy.getInstance().loadCircleImage(getApplicationContext(),
				result.data.common.avatar, mIvTaskHead);

		// v显示
		InfoHandleUtil.judgeExpert(mIvTaskUv, result.data.common.verify);

		// step1:状态1：等待主播接受的界面,不是请主播的身份
		if (!mIsPleaseMan && STATUS_FROZEN.equals(result.data.common.status)) {
			// 显示样式
			mLyDetailStatus1.setVisibility(View.VISIBLE);
			// 任务时长
			mTvTaskTime.setText(getString(R.string.task_detail_msg1,
					result.data.common.task_duration));
			// 任务打赏
			mTvTaskPf.setText(getString(R.string.task_detail_msg2,
					result.data.common.total_price));
			// The 1000L literal makes the product a long even if expire_time is an int, so a value
			// like 1,700,000,000 does not overflow.
			String timeText = TimeTools
					.getTimeTextDiffYear2(result.data.expire_time * 1000L);
			mTvStartMsg.setText(getString(R.string.task_detail_wait, timeText));
		}
		// step1:我主动邀约 ,状态为待接受
		else if (mIsPleaseMan && STATUS_FROZEN.equals(result.data.common.status)) {
			// 显示样式
			mLyDetailStatus3.setVisibility(View.VISIBLE);

			// 只显示主播信息
			ImageLoaderProxy.getInstance().loadCircleImage(
					getApplicationContext(),
					result.data.anchor_info.anchor_avatar, mIvAnchorHead);

			// v显示
			InfoHandleUtil.judgeExpert(mIvAnchorUv,
					result.data.anchor_info.anchor_verify);

			mTvTaskMsg2.setVisibility(View.VISIBLE);
			mTvAnchorName.setText(result.data.anchor_info.anchor_nick);

			// 你有xx分钟后退款
			mTvTaskMsg.setText(getString(R.string.task_detail_return));
			mLyWaitMsg.setVisibility(View.VISIBLE);
			// Colors the refund countdown blue.
			mTvWaitMsg.setTextColor(Color.parseColor("#56a2f7"));

			String timeText = TimeTools
					.getTimeTextDiffYear2(result.data.expire_time * 1000L);
			String text = getString(R.string.task_detail_wait, timeText);
			// Pads the countdown with a space on each side inside its framed box.
			mTvWaitMsg.setText(" " + text + " ");
		}
		// 状态2(有主播接受)
		else if (STATUS_DOING.equals(result.data.common.status)) {
			// 显示样式
			mLyDetailStatus2.setVisibility(View.VISIBLE);
			// 图片
			ImageLoaderProxy.getInstance().loadImage(getApplicationContext(),
					result.data.live_info.vid_cover, mIvCover);

			// 主播头像
			ImageLoaderProxy.getInstance().loadCircleImage(
					getApplicationContext(),
					result.data.anchor_info.anchor_avatar, mIvHead);
			// 主播名
			mTvName.setText(result.data.anchor_info.anchor_nick);
			// 视频标题
			mTvDesc.setText(result.data.live_info.vid_title);
			// 打赏
			mTvPf.setText(result.data.live_info.income);
			// v显示
			InfoHandleUtil.judgeExpert(mIvUv,
					result.data.anchor_info.anchor_verify);
			// live_duration is parsed with Integer.valueOf, so a non-numeric string throws
			// NumberFormatException here.
			mTvLiveTime.setText(StringUtils.parseDuration3(Integer.valueOf(result.data.live_info.live_duration)));// 直播时长直接显示直播间的
		}
		// 状态2：别人取消了我主动的请求
		else if (!mIsPleaseMan && STATUS_CACEL.equals(result.data.common.status)) {
			// 显示样式
			mLyDetailStatus3.setVisibility(View.VISIBLE);

			// The cancelled view for a non-creator hides the anchor head and name and shows only
			// the message.
			mRyAnchorHead.setVisibility(View.GONE);
			mTvAnchorName.setVisibility(View.GONE);
			// 取消了邀请
			mTvTaskMsg.setText(getString(R.string.task_detail_cancel_msg2));
		}
		// 状态3：我取消了别人的请求
		else if (mIsPleaseMan && STATUS_CACEL.equals(result.data.common.status)) {
			// 显示样式
			mLyDetailStatus3.setVisibility(View.VISIBLE);

			// 只显示主播信息
			ImageLoaderProxy.getInstance().loadCircleImage(
					getApplicationContext(),
					result.data.anchor_info.anchor_avatar, mIvAnchorHead);
			InfoHandleUtil.judgeExpert(mIvAnchorUv,
					result.data.anchor_info.anchor_verify);
			mTvAnchorName.setText(result.data.anchor_info.anchor_nick);

			// 邀约已取消
			mTvTaskMsg.setText(getString(R.string.task_detail_cancel_msg));
		}
		// 状态4：完成
		else if (STATUS_FINISH.equals(result.data.common.status)) {
			// 显示样式
			mLyDetailStatus3.setVisibility(View.VISIBLE);

			mRyAnchorHead.setVisibility(View.GONE);
			mTvAnchorName.setVisibility(View.GONE);
			// 本次任务已完成
			mTvTaskMsg.setText(getString(R.string.task_detail_finish));
		}
	}

	@Override
	public void noDataRefresh(PtrFrameLayout frame) {
		// Pull-to-refresh on the loading view re-requests the same task. The answer arrives in
		// mCallback.
		mAmTaskDetailControl.requestTaskInfo(mTaskId);
	}

	private AmTaskDetailControl.ITaskInfoCallback mCallback = new AmTaskDetailControl.ITaskInfoCallback() {

		@Override
		public void changeTaskInfo(AppointmentTaskDetailResult result) {
			// Ends the refresh indicator whether or not data came back.
			mNoDataView.onRefreshComplete();
			if (result != null) {
				// The creator flag comes from comparing the logged-in account's user_id with the
				// task's creator. This overrides the value from the intent extra.
				mIsPleaseMan = AppGlobalInfor.sUserAccount.user_id
						.equals(result.data.common.user_id);
				mNoDataView.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);

				mLyTaskDetail.setVisibility(View.VISIBLE);
				
				mNoNetwork.setVisibility(View.GONE);
				setTaskInfoView(result);
			} else {
				// A null result shows the no-data state only while the no-network panel is not in
				// charge.
				if(!isNoNet){
					mNoDataView.showViewModel(NoDataLoadingView.MODEL_SHOW_NO_DATA);
					
					mLyTaskDetail.setVisibility(View.GONE);

					mNoNetwork.setVisibility(View.GONE);
				}
			}
		}
	};
	
	/**
	 * 系统监听类别，用于判断是否断网
	 *
	 */
	class mSystemCallback extends BackendBridge.SystemCallback {
		
		
		@Override
		protected void handleNetworkChanged(boolean available, int state) {
			super.handleNetworkChanged(available, state);
			// Re-queries the actual network status rather than relying on the available argument.
			NetworkStatus status = NetworkStatus
					.getNetworkStatus(AmTaskDetailActivity.this);
			if (NetworkStatus.NETWORK_NULL.equals(status)) {
				isNoNet = true;
				mNoDataView.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
				
				mLyTaskDetail.setVisibility(View.GONE);

				mNoNetwork.setVisibility(View.VISIBLE);
			}else{
				// Clearing the flag does not hide the no-network panel. The refresh button does
				// that and re-fetches.
				isNoNet = false;
			}
		}
	}
}
