/*
 * Shows a paged, swipeable card list of anchors fetched from the task server, with the selected
 * card's nick, desc, verify state and auth_desc shown below the pager. onCreate binds views, then
 * registers a network callback, shows the loading state and requests the first page. Each
 * non-empty response is appended to mAnchors, handed to the pager adapter and advances page.
 * Swiping to the third card from the end of the loaded list prefetches the next page, guarded by
 * isLoading. Until the first non-empty page arrives, network-loss events swap the loading view for
 * a no-network panel with a retry button.
 */
package com.valrirel.fangyan.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.base.utils.NetworkStatus;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.WaitAppointmentAnchor;
import com.valrirel.fangyan.act.model.WaitAppointmentAnchorResult;
import com.valrirel.fangyan.act.view.NoDataLoadingView;
import com.valrirel.fangyan.act.view.ptrrefresh.PtrFrameLayout;
import com.valrirel.fangyan.act.view.scalepager.CustPagerTransformer;
import com.valrirel.fangyan.act.view.scalepager.ScaleFragmentStatePagerAdapter;
import com.valrirel.fangyan.core.util.InfoHandleUtil;
import com.valrirel.fangyan.http.TaskServerApi;
import com.valrirel.fangyan.service.BackendBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 已入驻达人
 */
public class TaskExpertAnchorActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager mViewPager;
    private ScaleFragmentStatePagerAdapter mCardAdapter;
    private RelativeLayout mNoNetwork;
    private Button mBtnRefresh;
    /**
     * Next page to request; starts at 1 and only setData advances it, after a non-empty response,
     * so retries ask for the same page again.
     */
    private int page = 1;
    /**
     * Compared with page in setData: the no-data view is shown only while nothing has been loaded
     * yet.
     */
    private int firstPage = 1;
    private int pageSize = 10;
    /**
     * Set by the network callback while no anchors are loaded; keeps setData from replacing the
     * no-network panel with the no-data view.
     */
    private boolean isNoNet = false;
    /**
     * True from the moment a request is sent until its response arrives; notifyBackgroundChange
     * checks it so a prefetch is not sent twice.
     */
    private boolean isLoading = false;
    private TextView mTvName;
    private ImageView mIvV;
    private TextView mTvContent;
    private TextView mTvDesc;
    private RelativeLayout mRyContent;
    /**
     * Starts at -1 so the first onPageSelected, even for position 0, is handled.
     */
    private int mLastPos = -1;
    /**
     * All anchors received so far, in arrival order; notifyBackgroundChange and changeViewData
     * read it by pager position.
     */
    private List<WaitAppointmentAnchor> mAnchors = new ArrayList<>();
    private NoDataLoadingView mViewNoDataLoading;
    /**
     * Anchor type argument sent with every page request.
     */
    private static final String ANCHOR_TYPE = "talent";
    private TextView mCommonTitleText;
    private mSystemCallback mMSystemCallback;
    protected BackendBridge mBridge;

    public static void startActivity(Context activity) {
        Intent intent = new Intent(activity, TaskExpertAnchorActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.act_task_expert_anchor);
        findViewById(R.id.common_title_back).setOnClickListener(this);
        mTvName = (TextView)findViewById(R.id.tv_name);
        mIvV = (ImageView)findViewById(R.id.iv_v);
        mTvContent = (TextView)findViewById(R.id.tv_content);
        mTvDesc = (TextView)findViewById(R.id.tv_desc);
        mRyContent = (RelativeLayout) findViewById(R.id.ry_content);
        mViewNoDataLoading = (NoDataLoadingView) findViewById(R.id.view_no_data_loading);
        mViewNoDataLoading.setNoDataRefreshListener(new NoDataLoadingView.NoDataRefresh() {
            @Override
            public void noDataRefresh(PtrFrameLayout ptrFrameLayout) {
                // Both the empty-state pull-refresh and the retry button re-request the current
                // page value, which is still 1 if nothing has loaded.
                requestAnchors(page);
            }
        });

        mNoNetwork = (RelativeLayout) findViewById(R.id.panel_no_network);
        mNoNetwork.setVisibility(View.GONE);
        mBtnRefresh = (Button) findViewById(R.id.btn_refresh);
        mBtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAnchors(page);
            }
        });
        mViewPager = (ViewPager)findViewById(R.id.view_pager);
        mCommonTitleText = (TextView) findViewById(R.id.common_title_text);
    }

    private void initData() {
        mMSystemCallback = new mSystemCallback();
        mBridge = BackendBridge.getInstance();
        // The callback is registered before the first request so a network loss reported while it
        // is pending can show the no-network panel.
        mBridge.addCallback(mMSystemCallback);
        mViewNoDataLoading.showViewModel(NoDataLoadingView.MODEL_SHOW_LOADING);
        requestAnchors(page);
        mCommonTitleText.setText("已入驻达人");
    }

    /**
     * The parameter shadows the field page; callers pass the field, and the field itself is only
     * advanced in setData.
     */
    private void requestAnchors(int page ) {
        isLoading = true;
        TaskServerApi.getWaitAppointmentAnchors(new OnRequestListener() {
            @Override
            public void onResponse(String 
                url, int resultCode, Object data, int flag, RequestParams params, 
                Map<String, String> 
                headers) {
                
                // Cleared before setData so the next prefetch can go out; the no-data view's
                // refresh is completed even when the response carries no usable result.
                isLoading = false;
                mViewNoDataLoading.onRefreshComplete();
                if (data != null && data instanceof WaitAppointmentAnchorResult ) {
                    WaitAppointmentAnchorResult result = (WaitAppointmentAnchorResult)data;
                    setData(result);
                }
            }
        }, this, page, pageSize, ANCHOR_TYPE);
    }

    private void setData(WaitAppointmentAnchorResult mAnchorResult) {
        if(mAnchorResult != null
                && mAnchorResult.data != null
                && mAnchorResult.data.Talent != null
                && !mAnchorResult.data.Talent.isEmpty()) {
            mAnchors.addAll(mAnchorResult.data.Talent);
            // On the first non-empty page the transformer, adapter and page listener are set up
            // once, and the first anchor's details are shown directly because the listener is only
            // attached afterwards.
            if(mCardAdapter == null) {
                mViewPager.setPageTransformer(false, new CustPagerTransformer(this));
                mCardAdapter = new ScaleFragmentStatePagerAdapter(getSupportFragmentManager());
                mViewPager.setAdapter(mCardAdapter);
                mCardAdapter.initList(mAnchorResult.data.Talent);
                changeViewData(0);
                mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        notifyBackgroundChange(position);
                    }
                });
            } else {
                // Later pages are handed to the adapter as just the new batch, while mAnchors
                // keeps the whole list.
                mCardAdapter.setList(mAnchorResult.data.Talent);
            }
            page++;
            mNoNetwork.setVisibility(View.GONE);
            mViewNoDataLoading.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
            mRyContent.setVisibility(View.VISIBLE);
            // After the first successful load the network callback is removed, so later
            // connectivity changes no longer touch the layout.
            mBridge.removeCallback(mMSystemCallback);
        } else {
            // An empty or missing result only changes the screen on the first page; on later pages
            // it is ignored and page is not advanced.
            if(page == firstPage
                    && !isNoNet) {
                mNoNetwork.setVisibility(View.GONE);
                mViewNoDataLoading.showViewModel(NoDataLoadingView.MODEL_SHOW_NO_DATA);
            }
        }
    }

    private void notifyBackgroundChange(int position) {
        // Re-selecting the same position does nothing. With a 10-anchor first page, selecting
        // index 7 (10 - 3) requests page 2 unless a request is already running.
        if(mLastPos != position) {
            mLastPos = position;
            if(!mAnchors.isEmpty()) {
                if(mLastPos == mAnchors.size() - 3
                        && !isLoading) {
                    requestAnchors(page);
                }
                changeViewData(mLastPos);
            }
        }
    }

    private void changeViewData(int position) {
        // Positions beyond the loaded anchors are ignored; an empty desc shows the
        // personal-signature hint string instead.
        if(position < mAnchors.size()) {
            WaitAppointmentAnchor mAnchor = mAnchors.get(position);
            mTvName.setText(mAnchor.nick);
            if(mAnchor.desc.isEmpty()) {
                mTvContent.setText(getString(R.string.personal_sign_hint));
            } else {
                mTvContent.setText(mAnchor.desc);
            }
            InfoHandleUtil.judgeExpert(mIvV , mAnchor.verify);
            mTvDesc.setText(mAnchor.auth_desc);
        }
    }

    class mSystemCallback extends BackendBridge.SystemCallback{
        @Override
        protected void handleNetworkChanged(boolean connected, int mNetworkType) {
            super.handleNetworkChanged(connected, mNetworkType);
            NetworkStatus networkStatus = NetworkStatus.getNetworkStatus(TaskExpertAnchorActivity.this);
            // Only reacts while no anchor has loaded; on NETWORK_NULL it hides the loading view
            // and the content and shows the no-network panel, while any other status clears
            // isNoNet.
            if(mAnchors.isEmpty()) {
                if (NetworkStatus.NETWORK_NULL.equals(networkStatus)) {// 无网络
                    isNoNet = true;
                    mViewNoDataLoading.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
                    mRyContent.setVisibility(View.GONE);
                    mNoNetwork.setVisibility(View.VISIBLE);
                } else {
                    isNoNet = false;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        // Removing again here covers the case where no page ever loaded successfully and setData
        // never removed the callback.
        mBridge.removeCallback(mMSystemCallback);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.common_title_back:
                finish();
                break;
        }
    }
}
