/*
 * Shows the detail screen of one multi-user task, from fetching its data to deciding which panes
 * are visible. The LoadingPager calls back into loadData, which fetches the task description and
 * then the first page of its video lists into fields. It then calls initSuccessView, which builds
 * one holder per pane from those fields and sets the first visibility state. After that, the
 * video-list and upload holders report changes through hasVideoList, alreadyUploaded and
 * notUploaded, which toggle the same FrameLayouts and divider.
 */
package com.valrirel.fangyan.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.holder.BaseHolder;
import com.valrirel.fangyan.act.holder.CommonTitleHolder;
import com.valrirel.fangyan.act.holder.RecordReplyTaskHolder;
import com.valrirel.fangyan.act.holder.TaskDescribeHolder;
import com.valrirel.fangyan.act.holder.TaskDetailVideoListHolder;
import com.valrirel.fangyan.act.holder.TaskUserUploadedHolder;
import com.valrirel.fangyan.act.holder.WaitingReplyHolder;
import com.valrirel.fangyan.act.model.MultiTaskDescribeData;
import com.valrirel.fangyan.act.model.MultiTaskDetailResult;
import com.valrirel.fangyan.act.model.MultiTaskVideoInfo;
import com.valrirel.fangyan.act.model.MultiTaskVideoListData;
import com.valrirel.fangyan.act.model.MultiTaskVideoListResult;
import com.valrirel.fangyan.act.view.LoadingPager;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.http.TaskServerApi;

import java.util.List;

public class MultiTaskDetailActivity extends BaseActivity implements
        BaseHolder.OnHolderClickListener,TaskDetailVideoListHolder.RefreshVideosUICallback,TaskUserUploadedHolder.RefreshUploadUICallback {

    public static final String TASK_ID = "task_id";

    private static final String TAG = MultiTaskDetailActivity.class.getSimpleName();

    private LoadingPager mLoadingPager;

    private TaskDescribeHolder mTaskDescribeHolder;

    private TaskUserUploadedHolder mTaskUserUploadedHolder;

    private FrameLayout mFlTaskUseruploaded;

    private FrameLayout mFlRecordReply;

    private ImageView mIvDivide;

    private String mTask_id;

    private String mDesc;

    private String mUser_id;

    private FrameLayout mFlWaitReply;

    /** 视频列表当前页 */
    private int mListPage = 1;

    /** 视频列表每页展示多少视频 */
    private int mListPageSize = 20;

    private MultiTaskDescribeData mTaskDescribeData;

    private List<MultiTaskVideoInfo> mVideosList;

    /**
     * Set only by hasVideoList and never cleared, so once any holder has reported a video list,
     * notUploaded keeps the waiting pane hidden.
     */
    private boolean mHasVideoList;

    private List<MultiTaskVideoInfo> mMyVideos;

    /**
     * Copied from the task description; in this class only the value 0 lets the record-reply pane
     * be shown.
     */
    private int mIsEnded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The holder exists only after initSuccessView has run, so an onResume before the first
        // successful load skips the refresh.
        if (mTaskUserUploadedHolder != null) {
        	mTaskUserUploadedHolder.refreshData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLoadingPager.onActivityDestroyed();
        if (mTaskUserUploadedHolder != null) {
        	mTaskUserUploadedHolder.onDestory();
        }
    }

    /**
     * @说明: 初始化布局
     */
    private void initView() {
        // The id arrives under TASK_ID, which the static startActivity helper puts into the
        // intent.
        mTask_id = getIntent().getStringExtra(TASK_ID);
        mUser_id = AppGlobalInfor.sUserAccount.user_id;

        // Each LoadingPager hook forwards to the private method of the same name here, so the
        // pager drives the title, the loading and the success view.
        mLoadingPager = new LoadingPager(MultiTaskDetailActivity.this) {

            @Override
            public View addTitleView() {
                return MultiTaskDetailActivity.this.initTitleView();
            }

            @Override
            public LoadingPager.LoadedResult loadData() {
                return MultiTaskDetailActivity.this.loadData();
            }

            @Override
            public View initSuccessView() {
                return MultiTaskDetailActivity.this.initSuccessView();
            }
        };
        setContentView(mLoadingPager);
        mLoadingPager.setSuccessViewBackground(R.color.white_gray);
        mLoadingPager.setNetTip(true);
        mLoadingPager.onActivityCreated();
    }

    /**
     * @说明: 初始化标题栏
     */
    private View initTitleView() {
        CommonTitleHolder titleHolder = new CommonTitleHolder(this);
        String title = getResources().getString(R.string.task_detail);
        titleHolder.setDataAndRefreshHolderView(title);
        titleHolder.setOnholderClickListener(this);
        return titleHolder.mHolderView;
    }

    /**
     * @说明: 加载数据
     */
    private LoadingPager.LoadedResult loadData() {
        // Any Exception result is mapped to ERROR, a MultiTaskDetailResult with ok false to EMPTY,
        // and any other object, including null, to ERROR.
        Object obj = TaskServerApi.getMultiTaskDetail(this, mTask_id);
        LoadingPager.LoadedResult loadingResult;
        if (obj instanceof Exception) {
            loadingResult = LoadingPager.LoadedResult.ERROR;
        } else if (obj instanceof MultiTaskDetailResult) {
            MultiTaskDetailResult result = (MultiTaskDetailResult) obj;
            if (result != null && result.ok) {
                mTaskDescribeData = result.data;
                mIsEnded = mTaskDescribeData.is_ended;
                mDesc = mTaskDescribeData.desc;
                // The video query runs inside loadData before SUCCESS is returned, so mVideosList
                // and mMyVideos are filled before initSuccessView reads them. A failed query does
                // not change the result; the lists just stay as they were (null at first).
                queryVideoListData(this,mTask_id, mListPage, mListPageSize);
                loadingResult = LoadingPager.LoadedResult.SUCCESS;
            } else {
                loadingResult = LoadingPager.LoadedResult.EMPTY;
            }
        } else {
            loadingResult = LoadingPager.LoadedResult.ERROR;
        }
        return loadingResult;
    }

    private void queryVideoListData(Context context,String taskId, int page, int memberPageSize) {
        // Always asks for page mListPage with mListPageSize items, which is page 1 and 20 videos
        // as the fields stand.
        Object obj = TaskServerApi.fetchMultiTaskVideosBackground(context,taskId, page, memberPageSize);
        if ((obj!=null) &&(obj instanceof MultiTaskVideoListResult)){
        	 MultiTaskVideoListResult multiTaskVideoListResult = (MultiTaskVideoListResult) obj;
    		 if (multiTaskVideoListResult.ok && multiTaskVideoListResult != null){
    			 MultiTaskVideoListData data = multiTaskVideoListResult.data;
    			 if (data != null) {
    				 mVideosList = data.videos;
    				 mMyVideos =  data.myvideos;
    			 }
    		 }
        }
    }

    /**
     * @说明: 初始化加载成功UI
     */
    private View initSuccessView() {
        // Reads mTaskDescribeData, mVideosList, mMyVideos and mIsEnded, so it must run only after
        // loadData has returned SUCCESS. mTaskDescribeData is dereferenced again below.
        View view = View.inflate(this, R.layout.activity_multi_task_detail, null);
        View headerView = view.findViewById(R.id.ll_task_detail);
        FrameLayout frameDescribe  = (FrameLayout) view.findViewById(R.id.fl_task_label);
        mFlTaskUseruploaded = (FrameLayout) view.findViewById(R.id.fl_task_user_uploaded);
        FrameLayout frameVideoList = (FrameLayout) view.findViewById(R.id.fl_video_list);
        mFlWaitReply = (FrameLayout) view.findViewById(R.id.fl_wait_reply);
        mFlRecordReply = (FrameLayout) view.findViewById(R.id.fl_record_reply);
        mIvDivide = (ImageView) view.findViewById(R.id.iv_divide); 
        mTaskDescribeHolder = new TaskDescribeHolder(this);
        mTaskDescribeHolder.setDataAndRefreshHolderView(mTaskDescribeData);
        frameDescribe.addView(mTaskDescribeHolder.mHolderView);

        TaskDetailVideoListHolder taskDetailVideoListHolder = new TaskDetailVideoListHolder(this,mTask_id, mIsEnded);
        taskDetailVideoListHolder.setDataAndRefreshHolderView(mVideosList);
        taskDetailVideoListHolder.addRefreshVideosUICallback(this); 
        frameVideoList.addView(taskDetailVideoListHolder.mHolderView);

        ( (ViewGroup) headerView.getParent() ).removeView(headerView);
        RelativeLayout.LayoutParams headerViewLP = (RelativeLayout.LayoutParams) headerView
                .getLayoutParams();
        headerView.setLayoutParams(new AbsListView.LayoutParams(headerViewLP.width,
                headerViewLP.height));
        // Adding the header to the holder's list makes the description and other panes scroll
        // together with the videos.
        ListView listView = taskDetailVideoListHolder.mHolderView.getRefreshableView();
        listView.addHeaderView(headerView);

        mTaskUserUploadedHolder =  new TaskUserUploadedHolder(this,mTask_id, mIsEnded);
        mTaskUserUploadedHolder.setDataAndRefreshHolderView(mMyVideos);
        mTaskUserUploadedHolder.addRefreshUploadUICallback(this);
        mFlTaskUseruploaded.addView(mTaskUserUploadedHolder.mHolderView);

       RecordReplyTaskHolder replyTaskHolder = new RecordReplyTaskHolder(this, mIsEnded, mDesc);
       replyTaskHolder.setDataAndRefreshHolderView(mTask_id);
       mFlRecordReply.addView(replyTaskHolder.mHolderView);

      WaitingReplyHolder waitingReplyHolder = new WaitingReplyHolder(this);
	  waitingReplyHolder.setDataAndRefreshHolderView(mIsEnded);
	  mFlWaitReply.addView(waitingReplyHolder.mHolderView);

		
       // The sender of the task gets neither the upload pane nor the reply pane. For any other
       // user with at least one own video, the upload pane shows and the reply pane is hidden.
       // With no own videos and mIsEnded 0, the reply pane is shown. With no own videos and any
       // other mIsEnded, both panes keep the visibility set in the layout.
       if (mUser_id.equals(String.valueOf(mTaskDescribeData.sender_id))){
		         mFlTaskUseruploaded.setVisibility(View.GONE);
		         mFlRecordReply.setVisibility(View.GONE);
		   }else {
				if (mMyVideos != null && !mMyVideos.isEmpty()){
					mFlTaskUseruploaded.setVisibility(View.VISIBLE);
					mFlRecordReply.setVisibility(View.GONE);
				}else {
					if (mIsEnded==0){
						mFlRecordReply.setVisibility(View.VISIBLE);
					}
				}
		 }
      
        // The waiting pane is shown only when both the task's video list and the user's own list
        // are null or empty.
        if ((mVideosList == null || mVideosList.isEmpty())&&(mMyVideos == null || mMyVideos.isEmpty())) {
            mFlWaitReply.setVisibility(View.VISIBLE);
        } else {
            mFlWaitReply.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * @说明:数据初始化 存放拿到数据后的业务操作
     */
    private void initData() {
        mLoadingPager.asynLoadData(true, true);
    }

    /**
     * activity中各个点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_back:
                finish();
                break;
        }
    }

    public static void startActivity(Context context,String taskId) {
        Intent intent = new Intent(context, MultiTaskDetailActivity.class);
        intent.putExtra(TASK_ID, taskId);
        CommonUtil.startActivity(context, intent);
    }

	@Override
	public void alreadyUploaded() {
		// Called when the user's upload exists: the upload pane and divider are shown, and the
		// waiting and reply panes are hidden.
		mFlTaskUseruploaded.setVisibility(View.VISIBLE);
		mFlWaitReply.setVisibility(View.GONE);
		mFlRecordReply.setVisibility(View.GONE);
		mIvDivide.setVisibility(View.VISIBLE);
	}

	@Override
	public void notUploaded() {
		mFlTaskUseruploaded.setVisibility(View.GONE); 
		mIvDivide.setVisibility(View.GONE);
		// The waiting pane reappears only if the initial list was empty and hasVideoList has never
		// fired. The reply pane comes back only for a non-sender on a task with mIsEnded 0.
		if ((mVideosList == null || mVideosList.isEmpty()) && !mHasVideoList) {
            mFlWaitReply.setVisibility(View.VISIBLE);
        } else {
            mFlWaitReply.setVisibility(View.GONE);
        }
		if (!mUser_id.equals(String.valueOf(mTaskDescribeData.sender_id))){
			if (mIsEnded==0){
				mFlRecordReply.setVisibility(View.VISIBLE);
			}
		 }
	}

	@Override
	public void hasVideoList() {
           // The divider follows the upload pane, so it is visible only when both the uploads and
           // the list are present.
           mHasVideoList = true;
           mFlWaitReply.setVisibility(View.GONE);
           if (mFlTaskUseruploaded.getVisibility() == View.VISIBLE){
        	   mIvDivide.setVisibility(View.VISIBLE); 
           }else{
        	   mIvDivide.setVisibility(View.GONE);
           }
	}
}
