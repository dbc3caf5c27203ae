/*
 * Home tab screen that loads banners, category labels, nearby videos and two appointment lists
 * through asynchronous API callbacks, and hands each result to HomePagerViewData. Callbacks post
 * messages to mHandler, which switches the screen between the loading view, the content and the
 * no-network panel. A WHAT_REFRESH_VIEW_AT_TIME message reposts itself every REFRESH_TIME
 * milliseconds to poll for new data; onPause removes it and onResume posts it again. BackendBridge
 * network callbacks set mIsNotNet, which decides whether requests are sent or the offline tip is
 * shown. Location callbacks keep the coordinates sent with the nearby-video request.
 */
package com.valrirel.fangyan.act.frag;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.NetworkStatus;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.bumptech.glide.Glide;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.MainActivity;
import com.valrirel.fangyan.act.ObservableScrollView;
import com.valrirel.fangyan.act.RoomActivity;
import com.valrirel.fangyan.act.SearchActivity;
import com.valrirel.fangyan.act.TaskAnchorListActivity;
import com.valrirel.fangyan.act.TaskExpertAnchorActivity;
import com.valrirel.fangyan.act.TaskListActivity;
import com.valrirel.fangyan.act.dialog.PleaseShootingDialog;
import com.valrirel.fangyan.act.dialog.ShootingModeChatDialog;
import com.valrirel.fangyan.act.model.CategoryResult;
import com.valrirel.fangyan.act.model.CategoryVideoResult;
import com.valrirel.fangyan.act.model.IndexBannerResult;
import com.valrirel.fangyan.act.model.WaitAppointmentAnchorResult;
import com.valrirel.fangyan.act.model.account.UserInforResult;
import com.valrirel.fangyan.act.view.GestureAleartDialog;
import com.valrirel.fangyan.act.view.HomePagerViewData;
import com.valrirel.fangyan.act.view.NoDataLoadingView;
import com.valrirel.fangyan.act.view.ptrrefresh.DisallowTouchEventFrameLayout;
import com.valrirel.fangyan.act.view.ptrrefresh.PtrDefaultHandler;
import com.valrirel.fangyan.act.view.ptrrefresh.PtrFrameLayout;
import com.valrirel.fangyan.act.view.ptrrefresh.PtrHandler;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.http.AccountApi;
import com.valrirel.fangyan.http.TaskServerApi;
import com.valrirel.fangyan.http.VideoApi;
import com.valrirel.fangyan.service.BackendBridge;
import com.valrirel.fangyan.service.loc.Location;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.Map;

public class HomePagerFragment extends BaseFragment implements View.OnClickListener,
        HomePagerViewData.IStub {
    /**
     * Posted by each successful banner, video or list response; its handler shows the content,
     * hides the loading view and closes the pull-to-refresh header.
     */
    private static final int HAS_DATA = 0X101;
    /**
     * Poll message: handling it first schedules the next one REFRESH_TIME later, then runs
     * refreshData, so the poll keeps itself going until removed.
     */
    private static final int WHAT_REFRESH_VIEW_AT_TIME = 0X102;
    /**
     * Posted when the network is lost, so that chenkNetTip runs when the handler processes the
     * message.
     */
    private static final int CHECK_NET = 0X103;
    private DisallowTouchEventFrameLayout mRefreshFrameLayout;
    private ObservableScrollView mScrollView;
    private FrameLayout mSearchBtnContainer;
    private FrameLayout mSearchBtn;
    private TextView mTipMoreChoiceness;
    private TextView mMoreChoiceness;
    private TextView mTipMoreDate;
    private TextView mMoreDate;
    private TextView mTipMoreExpert;
    private TextView mMoreExpert;
    protected BackendBridge mBridge;
    private mSystemCallback mMSystemCallback;
    private mLocationCallback mMLocationCallback;
    private RelativeLayout mNoNetwork;
    private ImageView mIvRemindNewTask;
    private Button mBtnRefresh;
    private TextView mCheckNet;
    private RelativeLayout mRyShooting;
    private TextView mTvHelpShooting;
    private TextView mTvPleaseShooting;
    private ImageView mGifImg;
    private NoDataLoadingView mViewNoDataLoading;
    /**
     * 刷新App的时间
     */
    private static int REFRESH_TIME = 20 * 1000;
    /**
     * Set only by mSystemCallback; while true, initIndexData and refreshData send no requests and
     * show the offline tip instead.
     */
    private boolean mIsNotNet = false;
    private HomePagerViewData mHomePagerViewData;
    private GestureAleartDialog mGestureAleartDialog;
    /**
     * Becomes true once BackendBridge.initGiftData returns true, after which
     * requestGiftDataOnBackground does nothing; a false result allows a retry on the next call.
     */
    private boolean mObtainGiftData = false;
    /**
     * Makes the search bar reveal animation run at most once per fragment instance.
     */
    private boolean mShowSearchBtn = false;
    /**
     * True from the start of a pull-to-refresh until the first HAS_DATA or an offline refresh,
     * which clears it and reveals the search bar, so the bar appears only after the user's first
     * pull.
     */
    private boolean mRefreshHandle = false;
    /**
     * True while the full no-network panel is shown because nothing has loaded; onResume and the
     * retry button then restart the whole first load instead of a single poll.
     */
    private boolean mShowRadar = false;
    /**
     * Read from preferences in initData, replaced by mLocationCallback, and sent with every
     * nearby-video request; 0 until a value exists.
     */
    private double mLongitude = 0;
    private double mLatitude = 0;
    /**
     * Loaded from the GESTUREALERT preference (default true); while true, reaching the bottom of
     * the scroll view shows the gesture dialog.
     */
    private boolean mGestureTip = false;
    /**
     * Holds a dp count until initData replaces it with the DeviceUtils.dp2px result; after that it
     * is the pixel distance the shooting panel slides.
     */
    private int mShootHeight = 20;
    /**
     * Same dp-to-pixel conversion in initData; the final height the search bar container grows to
     * in showSearchBtn.
     */
    private int mContainerHeight = 35;
    /**
     * Cached across onDestroyView so that a fragment coming back from the back stack keeps its
     * loaded views and data.
     */
    private View mContentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and kept; later calls return the same view without running the
        // init steps again, and only register the callbacks removed in onDestroyView again.
        // initEnv comes first so the network and location callbacks are registered before any
        // request is sent.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.home_pager_fargment, null);
            initEnv();
            initView();
            initData();
            initListener();
        } else {
            mBridge.addCallback(mMSystemCallback);
            mBridge.addCallback(mMLocationCallback);
        }
        return mContentView;
    }

    @Override
    public View findViewById(int id) {
        return mContentView.findViewById(id);
    }

    protected void initEnv() {
        // Shared bridge that delivers network and location events to the two callback objects
        // created below.
        mBridge = BackendBridge.getInstance();
        mMSystemCallback = new mSystemCallback();
        mMLocationCallback = new mLocationCallback();
        mBridge.addCallback(mMSystemCallback);
        mBridge.addCallback(mMLocationCallback);
    }

    private void initView() {
        mRyShooting = (RelativeLayout) mContentView.findViewById(R.id.ry_shooting);
        mGifImg = (ImageView) mContentView.findViewById(R.id.iv_shooting);

        // The static icon_moveeye bitmap is passed to onLoadStarted on the target Glide returns,
        // so mGifImg shows it while the animated moveeye drawable loads.
        Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.icon_moveeye);
        BitmapDrawable bd = new BitmapDrawable(bitmap);
        Glide.with(mActivity).load(R.drawable.moveeye).into(mGifImg).onLoadStarted(bd);

        mRefreshFrameLayout = (DisallowTouchEventFrameLayout) mContentView.findViewById(R.id.classic_refresh_framelayout);
        mScrollView = (ObservableScrollView) mContentView.findViewById(R.id.sv_index_scroll_container);

        // Content stays hidden until the first HAS_DATA message or chenkNetTip makes it visible.
        mRefreshFrameLayout.setVisibility(View.GONE);
        // 搜索
        mSearchBtnContainer = (FrameLayout) mContentView.findViewById(R.id.fl_search_btn_container);
        mSearchBtn = (FrameLayout) mContentView.findViewById(R.id.fl_search_btn);
        // 精选
        mTipMoreChoiceness = (TextView) mContentView.findViewById(R.id.tv_tip_more_choiceness);
        mMoreChoiceness = (TextView) mContentView.findViewById(R.id.tv_more_choiceness);
        // 约播
        mTipMoreDate = (TextView) mContentView.findViewById(R.id.tv_tip_more_date);
        mMoreDate = (TextView) mContentView.findViewById(R.id.tv_more_date);
        // 专家解说
        mTipMoreExpert = (TextView) mContentView.findViewById(R.id.tv_tip_more_expert);
        mMoreExpert = (TextView) mContentView.findViewById(R.id.tv_more_expert);
        mNoNetwork = (RelativeLayout) mContentView.findViewById(R.id.panel_no_network);

        // 断网提示
        mNoNetwork.setVisibility(View.GONE);
        mBtnRefresh = (Button) mContentView.findViewById(R.id.btn_refresh);
        mCheckNet = (TextView) mContentView.findViewById(R.id.tv_check_network);
        mCheckNet.setVisibility(View.GONE);
        mViewNoDataLoading = (NoDataLoadingView) mContentView.findViewById(R.id.view_no_data_loading);
        // The loading indicator stays until a response or an offline check changes the view mode.
        mViewNoDataLoading.showViewModel(NoDataLoadingView.MODEL_SHOW_LOADING);
        mTvHelpShooting = (TextView) mContentView.findViewById(R.id.tv_help_shooting);
        mTvPleaseShooting = (TextView) mContentView.findViewById(R.id.tv_please_shooting);
        // 新任务提示
        mIvRemindNewTask = (ImageView) mContentView.findViewById(R.id.iv_remind_new_task);
    }

    private void initData() {
        // The coordinates are stored as text by mLocationCallback (value + ""), so they are parsed
        // back here; the "0" default gives 0.0 before any location has arrived.
        mGestureTip = (boolean) ((MainActivity) mActivity).getSPData("GESTUREALERT", true);
        mLongitude = Double.parseDouble((String) ((MainActivity) mActivity).getSPData("LONGITUDE", "0"));
        mLatitude = Double.parseDouble((String) ((MainActivity) mActivity).getSPData("LATITUDE", "0"));

        mShootHeight = DeviceUtils.dp2px(mActivity, mShootHeight);
        mContainerHeight = DeviceUtils.dp2px(mActivity, mContainerHeight);

        // Reused if it already exists, so data already fed to it is not discarded.
        if (mHomePagerViewData == null) {
            mHomePagerViewData = new HomePagerViewData(mActivity, this);
        }
        initIndexData();

    }

    /**
     * Offline, only the tip is shown. Online, it starts the poll timer and fires five independent
     * requests plus the gift-data load; each response updates the screen on its own, in whatever
     * order they return.
     */
    private void initIndexData() {
        if (mIsNotNet) {
            chenkNetTip();
        } else {
            refreshViewAtTime();
            requestGetTaskCateFind();
            requestLabelButton();
            getCategoryVideos();
            requestTaskUsersList();
            requestTaskTalentList();
            requestGiftDataOnBackground();
        }
    }

    private void initListener() {
        mSearchBtn.setOnClickListener(this);
        mTipMoreChoiceness.setOnClickListener(this);
        mMoreChoiceness.setOnClickListener(this);
        mTipMoreDate.setOnClickListener(this);
        mMoreDate.setOnClickListener(this);
        mTipMoreExpert.setOnClickListener(this);
        mMoreExpert.setOnClickListener(this);
        mTvHelpShooting.setOnClickListener(this);
        mTvPleaseShooting.setOnClickListener(this);
        mGifImg.setOnClickListener(this);

        mScrollView.setScrollViewListener(new ObservableScrollView.OnBorderListener() {

            @Override
            public void onTop() {

            }

            @Override
            public void onBottom() {
                // The dialog appears only until the user has dismissed it once, because hiding it
                // saves GESTUREALERT as false.
                if (mGestureTip) {
                    // 拖到底步时弹出
                    if (mGestureAleartDialog == null) {
                        mGestureAleartDialog = new GestureAleartDialog(mActivity);
                        mGestureAleartDialog.setVisibleListener(new GestureAleartDialog.VisibleListener() {

                            @Override
                            public void show(boolean isShow) {
                                // The shooting panel is hidden while the dialog is visible;
                                // scrolling, locked when the dialog opens, is unlocked again when
                                // it closes.
                                mRyShooting.setVisibility(isShow ? View.GONE : View.VISIBLE);
                                if (!isShow) {
                                    mScrollView.setSlidably(true);
                                    ((MainActivity) mActivity).saveSPDate("GESTUREALERT", false);
                                    mGestureTip = false;
                                }
                            }
                        });
                    }

                    // onBottom can fire again while the dialog is still up, so it is only shown
                    // when not already showing.
                    if (!mGestureAleartDialog.isShowing()) {
                        mScrollView.setSlidably(false);
                        mGestureAleartDialog.show();
                    }

                }
            }
        });
        // On scroll state 1 the shooting panel fades out and slides down by mShootHeight pixels
        // over 300 ms; on state 0 it fades back and returns to its resting position. Any other
        // state leaves it as it is.
        mScrollView.setOnScrollListener(new ObservableScrollView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(ObservableScrollView scrollView, int scrollState) {
                //滑动的时候隐藏
                if (scrollState == 1) {
                    mRyShooting.animate().alpha(0).setDuration(300);
                    mRyShooting.animate().translationYBy(0).translationY(mShootHeight).setDuration(300);
                } else if (scrollState == 0) {
                    mRyShooting.animate().alpha(1).setDuration(300);
                    mRyShooting.animate().translationYBy(-mShootHeight).translationY(0).setDuration(300);
                }
            }
        });
        // A pull posts the poll message at once, which reschedules the timer and runs refreshData;
        // the header is closed later by HAS_DATA or by chenkNetTip.
        mRefreshFrameLayout.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                /**
                 * 先做刷新操作
                 */
                mRefreshHandle = true;
                mHandler.sendEmptyMessage(WHAT_REFRESH_VIEW_AT_TIME);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows the pull only when PtrDefaultHandler reports that the content can be
                // pulled down, so a scrolled list does not trigger a refresh.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // Retry: resets the screen to the loading state and repeats the first load. If the device
        // is still offline, initIndexData goes straight back to the offline tip.
        mBtnRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mShowRadar = false;
                mNoNetwork.setVisibility(View.GONE);
                mRefreshFrameLayout.setVisibility(View.GONE);
                mViewNoDataLoading.showViewModel(NoDataLoadingView.MODEL_SHOW_LOADING);
                initIndexData();
            }
        });

    }

    /**
     * Banner request. A missing, other-typed, not-ok or non-zero-code result goes to chenkNetTip.
     * While online that only shows the content area and closes the refresh header. While offline
     * it shows the tip or the panel.
     */
    private void requestGetTaskCateFind() {
        VideoApi.getIndexBanners(new OnRequestListener() {

            @Override
            public void onResponse(String url, int resultID, Object obj, int
                    paramsID, RequestParams params, Map<String, String> headers) {
                if (obj != null && obj instanceof IndexBannerResult) {
                    IndexBannerResult bannerData = (IndexBannerResult) obj;
                    // Both the ok flag and code 0 are required before the banners are used.
                    if (bannerData.ok && bannerData.code == 0) {
                        mHomePagerViewData.setBannerData(bannerData);
                        mHandler.sendEmptyMessage(HAS_DATA);
                    } else {
                        chenkNetTip();
                    }
                } else {
                    chenkNetTip();
                }
            }
        }, mActivity);
    }

    /**
     * Category labels never post HAS_DATA, so this response alone never dismisses the loading
     * view. An empty, null or failed result passes false and null to setLable.
     */
    private void requestLabelButton() {
        VideoApi.getCategories(new OnRequestListener() {

            @Override
            public void onResponse(String url, int resultID, Object obj, int
                    paramsID, RequestParams params, Map<String, String> headers) {
                if (obj != null && obj instanceof CategoryResult) {
                    CategoryResult labelData = (CategoryResult) obj;
                    if (labelData.data == null || labelData.data.size() == 0) {
                        mHomePagerViewData.setLable(false, null);
                    } else {
                        mHomePagerViewData.setLable(true, labelData);
                    }
                } else {
                    mHomePagerViewData.setLable(false, null);
                }
            }
        }, mActivity);

    }

    /**
     * Sent with the fixed arguments 1 and 6 and the current coordinates. It runs on the first load
     * and on every online poll.
     */
    private void getCategoryVideos() {
        VideoApi.getNearbyVideos(new OnRequestListener() {

            @Override
            public void onResponse(String url, int resultID, Object obj, int
                    paramsID, RequestParams params, Map<String, String> headers) {
                if (obj != null && obj instanceof CategoryVideoResult) {
                    CategoryVideoResult categoryVideoResult = (CategoryVideoResult) obj;
                    if (categoryVideoResult.ok) {
                        mHomePagerViewData.setChoicenessData(categoryVideoResult);
                        mHandler.sendEmptyMessage(HAS_DATA);
                    } else {
                        chenkNetTip();
                    }
                } else {
                    chenkNetTip();
                }
            }
        }, mActivity, 1, 6, mLongitude, mLatitude);
    }

    //获取约播用户列表
    private void requestTaskUsersList() {
        // Same endpoint as the talent list but with "user" and 20. A null or other-typed result is
        // ignored here without calling chenkNetTip, unlike the banner request.
        TaskServerApi.getWaitAppointmentAnchors(new OnRequestListener() {

            @Override
            public void onResponse(String url, int resultID, Object obj, int paramsID, RequestParams params, Map<String, String> headers) {
                if (obj != null && obj instanceof WaitAppointmentAnchorResult) {
                    WaitAppointmentAnchorResult taskList = (WaitAppointmentAnchorResult) obj;
                    if (taskList.ok) {
                        // Only the Users part of the response is used; the talent request reads
                        // the Talent part of its own response.
                        mHomePagerViewData.setTaskUserData(taskList.data.Users);
                        mHandler.sendEmptyMessage(HAS_DATA);
                    } else {
                        chenkNetTip();
                    }
                }
            }
        }, mActivity, 1, 20, "user");
    }

    //获取约播高玩列表
    private void requestTaskTalentList() {
        // Same endpoint with "talent" and 15; on success it posts HAS_DATA like the other list
        // requests.
        TaskServerApi.getWaitAppointmentAnchors(new OnRequestListener() {

            @Override
            public void onResponse(String url, int resultID, Object obj, int paramsID, RequestParams params, Map<String, String> headers) {
                if (obj != null && obj instanceof WaitAppointmentAnchorResult) {
                    WaitAppointmentAnchorResult taskList = (WaitAppointmentAnchorResult) obj;
                    if (taskList.ok) {
                        mHomePagerViewData.setTaskTalentData(taskList.data.Talent);
                        mHandler.sendEmptyMessage(HAS_DATA);
                    } else {
                        chenkNetTip();
                    }
                }
            }
        }, mActivity, 1, 15, "talent");
    }

    private void requestGiftDataOnBackground() {
        // Skipped once gift data has been obtained or while the network status is NETWORK_NULL.
        // Also called on each reconnect, so a failed load is tried again then.
        if (!mObtainGiftData && NetworkStatus.getNetworkStatus(mActivity)
                != NetworkStatus.NETWORK_NULL) {
            mObtainGiftData = BackendBridge.getInstance().initGiftData();
        }
    }

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * builds the fragment. Response callbacks touch the views only through these messages or
     * through chenkNetTip.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Any single successful response is enough to reveal the content, even if the
                // other requests have not returned yet.
                case HAS_DATA:
                    mRefreshFrameLayout.setVisibility(View.VISIBLE);
                    mShowRadar = false;
                    mNoNetwork.setVisibility(View.GONE);
                    mViewNoDataLoading.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
                    mRefreshFrameLayout.refreshComplete();
                    if (mRefreshHandle) {
                        mRefreshHandle = false;
                        showSearchBtn();
                    }
                    break;
                // Rescheduling happens before refreshData, so the next poll is queued even when
                // refreshData goes down its offline branch.
                case WHAT_REFRESH_VIEW_AT_TIME:
                    refreshViewAtTime();
                    refreshData();
                    break;
                case CHECK_NET:
                    chenkNetTip();
                    break;
            }

        }
    };

    /**
     * Counts online polls. With count starting at 0, calls 1 to 6 raise it to 6, and call 7
     * reloads everything, resets it to 0 and increments it to 1. Later full reloads come every
     * sixth call. With only the 20 s timer running, that is about 140 s after the first poll and
     * then every 120 s. Pulls and onResume polls count too.
     */
    int count = 0;

    /**
     * Offline, a poll only closes the refresh header and shows the tip. Online, nearby videos are
     * fetched on every call, while banners, labels and lists are fetched only on the counted full
     * reload, or the lists alone when HomePagerViewData has no task data yet.
     */
    private void refreshData() {
        if (mIsNotNet) {
            mRefreshFrameLayout.refreshComplete();
            chenkNetTip();
            if (mRefreshHandle) {
                mRefreshHandle = false;
                showSearchBtn();
            }
        } else {
            if (count >= 6) {
                requestGetTaskCateFind();
                requestLabelButton();
                requestTaskUsersList();
                requestTaskTalentList();
                count = 0;
            } else if (!mHomePagerViewData.hasTaskData()) {
                requestTaskUsersList();
                requestTaskTalentList();
            }
            ((MainActivity) mActivity).onResume();
            getCategoryVideos();
            count++;
        }
    }

    /**
     * Grows the container from 0 to mContainerHeight pixels over 300 ms by rewriting its
     * LayoutParams height on each frame. The parent must use LinearLayout.LayoutParams for the
     * cast. The button waits 200 px below until the height reaches its final value.
     */
    private void showSearchBtn() {
        if (!mShowSearchBtn) {
            mShowSearchBtn = true;
            mSearchBtnContainer.setVisibility(View.VISIBLE);
            mSearchBtn.setTranslationY(200);
            ValueAnimator searchBtnContainerAnim =
                    ValueAnimator.ofInt(0, mContainerHeight);
            searchBtnContainerAnim.setDuration(300);
            searchBtnContainerAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            searchBtnContainerAnim.start();
            searchBtnContainerAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animValue = (Integer) animation.getAnimatedValue();
                    LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) mSearchBtnContainer.getLayoutParams();
                    lp1.height = animValue;
                    mSearchBtnContainer.setLayoutParams(lp1);
                    doSearchBtnAnim(animValue);
                }
            });
        }
    }

    private void doSearchBtnAnim(int animValue) {
        // Only the update that carries the animator's end value starts the slide, so the button
        // moves up with an overshoot once the container is fully open.
        if (animValue == mContainerHeight) {
            ObjectAnimator searchButtonAnimator = ObjectAnimator.ofFloat(mSearchBtn, "translationY", 200, 0);
            searchButtonAnimator.setDuration(400);
            searchButtonAnimator.setInterpolator(new OvershootInterpolator());
            searchButtonAnimator.start();
        }
    }

    /**
     * 轮询刷新
     */
    private void refreshViewAtTime() {
        // Removing first keeps at most one pending poll. Without this, each pull, retry or first
        // load would start a separate 20 s chain.
        mHandler.removeMessages(WHAT_REFRESH_VIEW_AT_TIME);
        mHandler.sendEmptyMessageDelayed(WHAT_REFRESH_VIEW_AT_TIME,
                REFRESH_TIME);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Offline, resuming does nothing. If the full no-network panel was up, the whole first
        // load restarts. Otherwise a single poll runs after 1 s, and that poll schedules the next
        // ones.
        if (!mIsNotNet) {
            if (mShowRadar) {
                mShowRadar = false;
                mNoNetwork.setVisibility(View.GONE);
                mRefreshFrameLayout.setVisibility(View.GONE);
                mViewNoDataLoading.showViewModel(NoDataLoadingView.MODEL_SHOW_LOADING);
                initIndexData();
            } else {
                mHandler.sendEmptyMessageDelayed(
                        WHAT_REFRESH_VIEW_AT_TIME, 1000);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the poll chain while the fragment is not in the foreground.
        mHandler.removeMessages(WHAT_REFRESH_VIEW_AT_TIME);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removed here because onCreateView adds both callbacks again when the cached view is
        // reused.
        mBridge.removeCallback(mMSystemCallback);
        mBridge.removeCallback(mMLocationCallback);
    }

    /**
     * Offline with data already on screen, only the small check-network text appears. Offline with
     * nothing loaded, the full panel appears and mShowRadar is set. Online, the content shows and
     * all tips and loaders are hidden, so a failed response while online leaves the content as it
     * was.
     */
    private void chenkNetTip() {
        if (mIsNotNet) {
            if (mHomePagerViewData.indexHasData()) {
                mCheckNet.setVisibility(View.VISIBLE);
            } else {
                mShowRadar = true;
                mCheckNet.setVisibility(View.GONE);
                mViewNoDataLoading.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
                mRefreshFrameLayout.setVisibility(View.GONE);
                mNoNetwork.setVisibility(View.VISIBLE);
            }
        } else {
            mRefreshFrameLayout.setVisibility(View.VISIBLE);
            mRefreshFrameLayout.refreshComplete();
            mViewNoDataLoading.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
            mCheckNet.setVisibility(View.GONE);
            mShowRadar = false;
            mNoNetwork.setVisibility(View.GONE);
        }
    }

    private void requestUserInfor() {
        // Sent on each change from offline to online, with the device hardware id.
        AccountApi.getUserInfo(new OnRequestListener() {

            @Override
            public void onResponse(String url, int result, Object obj, int
                    paramsID, RequestParams params, Map<String, String> headers) {
                // Only a result code of 1 with a UserInforResult is handled; any other response is
                // ignored.
                if (result == 1 && obj != null &&
                        obj instanceof UserInforResult) {
                    UserInforResult userInfor = (UserInforResult) obj;
                    // 用户因删除，登出问题的处理
                    if (TextUtils.isEmpty(userInfor.data.mobile) && TextUtils
                            .isEmpty(userInfor.data.auth_id)) {
                        AppGlobalInfor.requestLogout(mActivity);
                    } else if (!FilterUtil.isLogin()) {
                        AppGlobalInfor.requestLogout(mActivity);
                    } else {
                        AppGlobalInfor.sUserAccount.copy(userInfor.data);
                        AppGlobalInfor.sUserAccount.save(mActivity);
                    }
                    ((MainActivity) mActivity).onResume();
                }
            }
        }, mActivity, DeviceUtils.getHardwareId(mActivity));
    }

    @Override
    public void onClick(View v) {
        // Each "tip" label and its matching "more" label lead to the same screen.
        switch (v.getId()) {
            case R.id.fl_search_btn:
                // 搜索
                SearchActivity.startActivity(mActivity);
                break;
            case R.id.tv_tip_more_choiceness:
            case R.id.tv_more_choiceness:
                // 更多精选
                Intent intent = new Intent(mActivity, RoomActivity.class);
                intent.putExtra("CATEGORY_ID", RoomActivity.CHOICENESSVIDEOID);
                intent.putExtra("TITLE_NAME", "精选");
                mActivity.startActivity(intent);

                break;
            case R.id.tv_tip_more_date:
            case R.id.tv_more_date:
                // 更多约播
                TaskAnchorListActivity.startActivity(mActivity, 2);
                break;
            case R.id.tv_tip_more_expert:
            case R.id.tv_more_expert:
                // 更多高玩
                TaskExpertAnchorActivity.startActivity(mActivity);
                break;
            case R.id.iv_shooting:
                // The three shooting actions run only when FilterUtil.filterTouristsMode() returns
                // true.
                if (FilterUtil.filterTouristsMode()) {
                    //拍摄
                    new ShootingModeChatDialog(mActivity, true).show();
                }
                break;
            case R.id.tv_help_shooting:
                if (FilterUtil.filterTouristsMode()) {
                    //帮我拍摄
                    TaskListActivity.startActivity(mActivity, TaskListActivity.TYPE_ALL_TASK_LIST);
                }
                break;
            case R.id.tv_please_shooting:
                if (FilterUtil.filterTouristsMode()) {
                    //请人拍摄
                    PleaseShootingDialog dialog = new PleaseShootingDialog();
                    dialog.show(mActivity.getSupportFragmentManager(), PleaseShootingDialog.FRAG_TAG);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The first branch stops polling and marks the device offline. The Wi-Fi branch and the
     * other-network branch do the same thing. They retry the gift data and hide the tip, and only
     * on an offline-to-online change they queue a poll after REFRESH_TIME and refresh the user
     * info. MainActivity.mHasNet is kept in step with mIsNotNet.
     */
    class mSystemCallback extends BackendBridge.SystemCallback {
        @Override
        protected void handleNetworkChanged(boolean isConnected, int networkType) {
            super.handleNetworkChanged(isConnected, networkType);
            NetworkStatus networkStatus = NetworkStatus.getNetworkStatus(mActivity);
            if (NetworkStatus.NETWORK_NULL.equals(networkStatus)) {
                mHandler.removeMessages(WHAT_REFRESH_VIEW_AT_TIME);
                // chenkNetTip runs when the message is handled, and reads mIsNotNet at that time,
                // not when the message is posted.
                mHandler.sendEmptyMessage(CHECK_NET);
                mIsNotNet = true;
                MainActivity.mHasNet = false;
            } else if (NetworkStatus.NETWORK_WIFI.equals(networkStatus)) {
                requestGiftDataOnBackground();
                mCheckNet.setVisibility(View.GONE);
                if (mIsNotNet) {
                    mHandler.sendEmptyMessageDelayed(WHAT_REFRESH_VIEW_AT_TIME, REFRESH_TIME);
                    requestUserInfor();
                    mIsNotNet = false;
                }
                MainActivity.mHasNet = true;
            } else {
                requestGiftDataOnBackground();
                mCheckNet.setVisibility(View.GONE);
                if (mIsNotNet) {
                    mHandler.sendEmptyMessageDelayed(WHAT_REFRESH_VIEW_AT_TIME, REFRESH_TIME);
                    requestUserInfor();
                    mIsNotNet = false;
                }
                MainActivity.mHasNet = true;
            }
        }
    }

    /**
     * Updates the coordinates used by the next nearby-video request and stores them as text for
     * initData on the next creation. The preferences are written only while the fragment still has
     * its activity.
     */
    class mLocationCallback extends BackendBridge.LocationCallback {
        @Override
        protected void handleLocationChanged(Location location) {
            super.handleLocationChanged(location);
            mLatitude = location.latitude;
            mLongitude = location.longitude;
            if (mActivity != null) {
                ((MainActivity) mActivity).saveSPDate("LATITUDE", mLatitude + "");
                ((MainActivity) mActivity).saveSPDate("LONGITUDE", mLongitude + "");
            }
        }
    }
}
