/*
 * Lists the tasks the user has released, with LoadingPager handling the loading, empty, error and
 * success states. The anonymous pager hands its four hooks back to this activity. loadData fetches
 * a page from TaskServerApi and classifies the result, initSuccessView and initTitleView build the
 * views, and refreshSuccessUIComplete pushes the collected list into the holder. Pages pile up in
 * mReleaseList while mTaskIDs filters out repeats, and mPagerIndex moves on only when a page added
 * something new. The holder's refresh callbacks either restart from page 1 or load the next page.
 */
package com.valrirel.fangyan.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.holder.BaseHolder;
import com.valrirel.fangyan.act.holder.CommonTitleHolder;
import com.valrirel.fangyan.act.holder.RefreshBaseHolder;
import com.valrirel.fangyan.act.holder.ReleaseTaskListHolder;
import com.valrirel.fangyan.act.model.ReleaseTaskRecordInfo;
import com.valrirel.fangyan.act.model.ReleaseTaskRecordResult;
import com.valrirel.fangyan.act.view.LoadingPager;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.TaskServerApi;

import java.util.ArrayList;
import java.util.List;

public class ReleaseTaskRecordActivity extends BaseActivity implements BaseHolder.OnHolderClickListener,
                          RefreshBaseHolder.HolderRefreshListener {

    private LoadingPager mLoadingPager;
    private ReleaseTaskListHolder mHolder;
    private List<ReleaseTaskRecordInfo> mReleaseList;
    /**
     * Task ids already in mReleaseList, kept in step with it so that repeats across pages are
     * skipped.
     */
    private List<String> mTaskIDs;
    /**
     * Page to fetch, counted from 1; pull-down resets it and handleData advances it.
     */
    private int mPagerIndex = 1;
    private int mPagerSize = 20;
    /**
     * Set by the holder through showLoadmoreItem; it decides whether the "no more data" toast is
     * shown.
     */
    private boolean mShowLoadmoreItem =false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come first, because initData starts loading through mLoadingPager.
        initView();
        initData();
	}

	private void initView(){
	    mLoadingPager = new LoadingPager(this) {
            
            @Override
            public View initSuccessView() {
                return ReleaseTaskRecordActivity.this.initSuccessView();
            }
            
            @Override
            public LoadedResult loadData() {
                return ReleaseTaskRecordActivity.this.loadData();
            }

            @Override
            public View addTitleView() {
                return ReleaseTaskRecordActivity.this.initTitleView();
            }

            @Override
            public void refreshSuccessUIComplete() {
                ReleaseTaskRecordActivity.this.refreshSuccessUIComplete();
            }
        };
        setContentView(mLoadingPager);
        mLoadingPager.setSuccessViewBackground(R.color.white_gray);
        mLoadingPager.setNetTip(true);
        mLoadingPager.onActivityCreated();  
	}
	
	private void initData() {
	    // The lists are created before the first load because handleData writes to them.
	    mReleaseList = new ArrayList<ReleaseTaskRecordInfo>();
	    mTaskIDs = new ArrayList<String>();
        mLoadingPager.asynLoadData(true, true);
    }

	private View initTitleView() {
        CommonTitleHolder holder = new CommonTitleHolder(this);
        holder.setDataAndRefreshHolderView(getResources().getString(R.string.please_shooting));
        holder.setOnholderClickListener(this);
        return holder.mHolderView;
    }
	
	private LoadingPager.LoadedResult loadData(){
        // Returns its result directly instead of through a callback, with an empty second
        // argument; an Exception result means the pager shows its error state.
        Object result = TaskServerApi.getReleaseTaskRecords(this, "", mPagerIndex, mPagerSize);
        if (result instanceof Exception) {
            return LoadingPager.LoadedResult.ERROR;
        }
        ReleaseTaskRecordResult resultData = null;
        if (result instanceof ReleaseTaskRecordResult) {
            resultData = (ReleaseTaskRecordResult) result;
            if (!resultData.ok) {
                return LoadingPager.LoadedResult.ERROR;
            } else if ((resultData.data.tasks == null)
                    || (resultData.data.tasks.size() == 0)) {
                // No tasks: on page 1 the pager shows its empty state. On a later page the result
                // counts as success and the current list is kept, with a toast if the load-more
                // item is visible.
                if (mPagerIndex == 1) {
                    return LoadingPager.LoadedResult.EMPTY;
                } else if (mShowLoadmoreItem) {
                    runOnUiTip(R.string.nomoredata);
                }
                return LoadingPager.LoadedResult.SUCCESS;
            }
        }
        handleData(resultData.data.tasks);
        return LoadingPager.LoadedResult.SUCCESS;
    }
	
	private void handleData(List<ReleaseTaskRecordInfo> taskList){
	    // Page 1 replaces the list, so both collections are cleared together to keep them matched.
	    if (mPagerIndex == 1) {
            mReleaseList.clear();
            mTaskIDs.clear();
        }
	    boolean isLoadSuccess = false;
        for (ReleaseTaskRecordInfo temp : taskList) {
            // Example: page 1 gives tasks A and B, and page 2 gives B and C. Only C is added, and
            // mPagerIndex goes from 2 to 3. If page 2 gave only A and B, nothing would be added
            // and the index would stay at 2.
            if (!mTaskIDs.contains(temp.task_id)) {
                mReleaseList.add(temp);
                mTaskIDs.add(temp.task_id);
                isLoadSuccess = true;
            }
        }
        // The index advances only when something new arrived, so a page of nothing but repeats is
        // fetched again on the next pull-up.
        if (isLoadSuccess) {
            mPagerIndex++;
        } else if (mShowLoadmoreItem) {
            runOnUiTip(R.string.nomoredata);
        }
	}
	
	private View initSuccessView() {
        mHolder = new ReleaseTaskListHolder(this, this); 
        // Registers the holder for network change notices from the pager.
        mLoadingPager.addNetChangerObserver(mHolder);
        return mHolder.mHolderView; 
     }
	
	private void refreshSuccessUIComplete() {
	    // Hands the holder the whole collected list, not just the last page.
	    mHolder.setDataAndRefreshHolderView(mReleaseList);
	    mHolder.refreshComplete();
    }
	
	private void runOnUiTip(final int stringId) {
        // Posted to the main thread, so the toast works from whatever thread runs loadData.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.show(ReleaseTaskRecordActivity.this, stringId);
            }
        });
    }


	public static void startActivity(Context context) { 
        Intent intent = new Intent(context, ReleaseTaskRecordActivity.class);
        CommonUtil.startActivity(context, intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onPullDownToRefresh() {
        // Restart at page 1 so that handleData clears the old rows.
        mPagerIndex = 1;
        mLoadingPager.asynChangeData(true);
    }

    @Override
    public void onPullUpToRefresh() {
        // Keeps mPagerIndex, which handleData left pointing at the next page.
        mLoadingPager.asynChangeData(true);
    }

    @Override
    public void showLoadmoreItem(boolean show) {
        mShowLoadmoreItem=show;
    }
	
}
