/*
 * Shows a pull-to-refresh list of videos for one category, which is taken from the launching
 * intent. Pages come from VideoApi, are merged into mVideos, and RoomAdapter displays them.
 * Requests start from the initial load, pull down, pull up, scroll prefetch, the retry button and
 * a timed reload. Every response ends either in dataComplete or in a DATE_NULL message to
 * mHandler, which also drives the no-network and empty views. mPageno and pagenum are shared state
 * that each path sets before calling getCategoryVideos, and a BackendBridge callback tracks
 * connectivity to tune page size, prefetch and the reload interval.
 */
package com.valrirel.fangyan.act;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.base.utils.NetworkStatus;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.adapter.RoomAdapter;
import com.valrirel.fangyan.act.model.CategoryVideo;
import com.valrirel.fangyan.act.model.CategoryVideoResult;
import com.valrirel.fangyan.act.view.NoDataLoadingView;
import com.valrirel.fangyan.act.view.ptrrefresh.PtrFrameLayout;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.core.util.SPUtils;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.VideoApi;
import com.valrirel.fangyan.service.BackendBridge;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RoomActivity extends BaseActivity {


    /**
     * First page number; a response for this page replaces the list instead of appending to it.
     */
    private final static int FIRST_DEF_PAGENO = 1;
    /**
     * Default rows per request; pull-up and prefetch reset pagenum to this, and next-page numbers
     * are counted in units of it.
     */
    private final static int DEF_PAGENUM = 8;
    /**
     * Rows per request while on Wi-Fi, set by the network callback.
     */
    private static final int WIFI_PAGENUM = 16;
    /**
     * 房间列表的category_id值
     */
    private static final int LIVE_CATEGORY_ID = 1;
    /**
     * Category whose empty result gets its own no-data view in DATE_NULL.
     */
    private static final int FOCUS_CATEGORY_ID = 676;
    /**
     * 当前category_id值
     */
    private static int mCategory_id;
    /**
     * Message codes handled by mHandler: CHECK_NET chooses between the no-network panel and the
     * check-network bubble, WHAT_REFRESH_VIEW_AT_TIME runs the timed reload, and DATE_NULL handles
     * a failed or empty response.
     */
    private static final int CHECK_NET = 3;
    private static final int WHAT_REFRESH_VIEW_AT_TIME = 258;
    private static final int DATE_NULL = 257;
    /**
     * All rows shown so far; replaced with a new list on page-one loads and handed to the adapter
     * after each merge.
     */
    private List<CategoryVideo> mVideos;
    /**
     * Latest parsed response, read by dataComplete right after it is stored.
     */
    private CategoryVideoResult mCategoryVideo;
    private RoomAdapter mRoomAdapter;
    private TextView mCheckNet;
    private RelativeLayout mNoNetwork;
    private NoDataLoadingView mView_no_data_loading;
    private PullToRefreshListView mplv_video_list;
    private ImageView mGoBack;
    private Button mCreateLive;
    private Button mBtnRefresh;
    /**
     * Coordinates for the nearby feed; zero means they have not yet been read from the stored
     * settings.
     */
    private double mLongitude = 0;
    private double mLatitude = 0;
    /**
     * 每页条数[wifi环境每次返回16条记录, 其他网络每次返回8条记录]
     */
    private int mPageno = FIRST_DEF_PAGENO;
    /**
     * Rows asked for in the next request; the timed reload may raise it to the current row count.
     */
    private int pagenum = DEF_PAGENUM;
    /**
     * Enables the scroll prefetch; it is set true only in the network callback's Wi-Fi branch.
     */
    private boolean isPrestrain = false;
    /**
     * Guards against overlapping load-more requests; cleared when a page is merged or when
     * DATE_NULL is handled.
     */
    private boolean mIsLoadMore;
    /**
     * Set only by pull-up, so DATE_NULL can tell a pull-up that found no more rows.
     */
    private boolean isPullUpToRefresh = false;
    private mSystemCallback mMSystemCallback;
    /**
     * Delay between timed reloads in ms: 10 s on Wi-Fi and 20 s on other networks. Being static,
     * one value is shared by every instance of this activity.
     */
    private static  int REFRESH_TIME = 10 * 1000;
    /**
     * True for 500 ms after a tap on the title or the hint, so a second tap inside that window
     * counts as a double tap.
     */
    private boolean mTwoClick = false;
    protected BackendBridge mBridge;
    //添加双击时回到顶
    private TextView mTitleName;
    /**
     * Set when the network callback reports no connection; it changes the empty, retry and refresh
     * behaviour.
     */
    private boolean isNotNet = false;
    /**
     * Category id for the nearby feed, which sends stored coordinates instead of a category
     * request.
     */
    public static final int CHOICENESSVIDEOID = -100;
    /**
     * Whether the double-tap hint may still be shown; stored in settings and cleared for good
     * after the first double tap.
     */
    private boolean isInitialization = true;
    private SPUtils mSpUtils;
    private RelativeLayout mDoubleClick;
    private ImageView mDoubleClickAnim;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_room);
        mVideos = new ArrayList<CategoryVideo>();
        mSpUtils = new SPUtils("setting", this);
        isInitialization = (boolean) mSpUtils.get("isInitialization", true);
        mPageno = FIRST_DEF_PAGENO;
        // initEnv must run before initView, which registers a callback on mBridge; initListener
        // needs the views that initView finds.
        initEnv();
        initView();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        initListener();
        // Schedules the first timed reload; it only takes effect for the live and nearby
        // categories.
        refreshViewAtTime();
    }

    protected void initEnv() {
        // 获取BackendBridge实例
        mBridge = BackendBridge.getInstance();

    }

    private void initView() {
        Intent intent = getIntent();
        // 分类id
        mCategory_id = intent.getIntExtra("CATEGORY_ID", LIVE_CATEGORY_ID);
        mTitleName = (TextView) findViewById(R.id.common_title_text);
        mTitleName.setText(intent.getStringExtra("TITLE_NAME"));
        mTitleName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap while mTwoClick is still set scrolls to the top; each tap re-arms
                // the flag and schedules its reset 500 ms later.
                if (mTwoClick) {
                    setListViewTop();
                }
                mTwoClick = true;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mTwoClick = false;
                    }
                }, 500);
            }
        });
        mDoubleClick = (RelativeLayout) findViewById(R.id.rl_double_click_hint);
        mDoubleClickAnim = (ImageView) findViewById(R.id.iv_doublie_click_anim);
        // 返回
        mGoBack = (ImageView) findViewById(R.id.common_title_back);
        // 创建直播
        mCreateLive = (Button) findViewById(R.id.btn_create_live);
        // Only the live category offers the create-live button.
        if (mCategory_id == LIVE_CATEGORY_ID) {
            mCreateLive.setVisibility(View.VISIBLE);
        } else {
            mCreateLive.setVisibility(View.GONE);
        }
        mplv_video_list = (PullToRefreshListView) findViewById(R.id.plv_video_list);
        mListView = mplv_video_list.getRefreshableView();
        // 可以上拉下拉刷新
        mplv_video_list.setMode(PullToRefreshBase.Mode.BOTH);
        mCheckNet = (TextView) findViewById(R.id.tv_check_network);
        mCheckNet.setVisibility(View.GONE);
        // 设置内容区域不可视
        mplv_video_list.setVisibility(View.GONE);
        mNoNetwork = (RelativeLayout) findViewById(R.id.panel_no_network);
        mNoNetwork.setVisibility(View.GONE);
        mBtnRefresh = (Button) findViewById(R.id.btn_refresh);
        mView_no_data_loading = (NoDataLoadingView) findViewById(R.id.view_no_data_loading);
        mView_no_data_loading.showViewModel(NoDataLoadingView.MODEL_SHOW_LOADING);
        // The initial request uses page 1 with the default 8 rows; the list stays hidden behind
        // the loading view until dataComplete shows it.
        getCategoryVideos(mCategory_id);
        mMSystemCallback = new mSystemCallback();
        // Network changes arrive through this callback; onDestroy removes it.
        mBridge.addCallback(mMSystemCallback);
    }

    private void initListener() {
        mGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭页面时取消定时刷新
                mHandler.removeMessages(WHAT_REFRESH_VIEW_AT_TIME);
                finish();
            }
        });
        mCreateLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shooting screen opens only when filterTouristsMode returns true.
                boolean canGo = FilterUtil.filterTouristsMode();
                if (canGo) {
                    CommonUtil.lunchShooting(RoomActivity.this, true);
                }
            }
        });
        // 当无数据加载，出现错误加载中等视图可以点击事件处理
        mView_no_data_loading.setNoDataRefreshListener(new NoDataLoadingView.NoDataRefresh() {
            @Override
            public void noDataRefresh(PtrFrameLayout frame) {
                refreshData();
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops near the top the hint is hidden; once the last visible row
                // is past 20 it is shown.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (mListView.getFirstVisiblePosition() < 3) {
                        showDoubleClickHint(true);
                    } else if (mListView.getLastVisiblePosition() > 20) {
                        showDoubleClickHint(false);
                    }
                }
                // The create-live button fades out while the list moves and fades back in when it
                // stops.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                        || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    mCreateLive.animate().alpha(0).setDuration(300);
                    // Prefetch on Wi-Fi: while scrolling, load the next page once the last visible
                    // row is within 8 rows of the end, or within 15 when the list has 20 rows or
                    // fewer. Example: with 40 rows it fires at position 32; with 16 rows the
                    // threshold is 1.
                    if (isPrestrain && mListView.getLastVisiblePosition() >= mListView.getCount()
                            - (mListView.getCount() > 20 ? 8 : 15)
                            && !mIsLoadMore) {
                        mIsLoadMore = true;
                        // Next pages are asked for in DEF_PAGENUM rows, so mPageno, counted in
                        // units of 8, stays in step.
                        pagenum = DEF_PAGENUM;
                        getCategoryVideos(mCategory_id);

                    }
                } else {
                    mCreateLive.animate().alpha(1).setDuration(300);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mplv_video_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull down restarts from page 1 through refreshData.
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Ignored while another load-more request is pending.
                if (!mIsLoadMore) {
                    mIsLoadMore = true;
                    isPullUpToRefresh = true;
                    pagenum = DEF_PAGENUM;
                    getCategoryVideos(mCategory_id);
                }
            }
        });
        mBtnRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 设置无网络视图不可视
                mNoNetwork.setVisibility(View.GONE);
                // Hides both panels before retrying; the result then shows the list or runs
                // DATE_NULL again.
                mView_no_data_loading.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
                getCategoryVideos(mCategory_id);
            }
        });
        mDoubleClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTwoClick) {
                    setListViewTop();
                }
                mTwoClick = true;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mTwoClick = false;
                    }
                }, 500);
            }
        });
    }

    /**
     * Scrolls to the top and stops the hint for good by storing isInitialization as false. When
     * the last visible row is past 5, the list first jumps to row 5 so the smooth scroll animates
     * only a few rows. smoothScrollToPosition needs API 8, so older devices jump straight to 0.
     */
    public void setListViewTop() {
        mDoubleClick.setVisibility(View.GONE);
        mSpUtils.put("isInitialization", false);
        isInitialization = false;
        if (mRoomAdapter != null && mRoomAdapter.getCount() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                if (mListView.getLastVisiblePosition() <= 5) {
                    mListView.smoothScrollToPosition(0);
                } else {
                    mListView.setSelection(5);
                    mListView.smoothScrollToPosition(0);
                }
            } else {
                mListView.setSelection(0);
            }
        }
    }

    /**
     * Passing true hides the hint, and false shows it and starts its frame animation. Does nothing
     * once isInitialization is false.
     */
    public void showDoubleClickHint(boolean isGone) {
        if (isInitialization) {
            if (!isGone) {
                mDoubleClick.setVisibility(View.VISIBLE);
                // The background is set first so that getBackground returns the frame animation
                // built from double_click_hint.
                mDoubleClickAnim.setBackgroundResource(R.drawable.double_click_hint);
                AnimationDrawable frameAnim = (AnimationDrawable) mDoubleClickAnim.getBackground();
                frameAnim.start();
            } else {
                mDoubleClick.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends one request with mPageno and pagenum as the caller left them. In both branches, a
     * CategoryVideoResult with ok set goes on to dataComplete, and any other response posts
     * DATE_NULL.
     */
    private void getCategoryVideos(int category_id) {
        if (category_id == CHOICENESSVIDEOID) {
            // Coordinates are stored in settings as strings with "0" as the default, and they are
            // read only while either value is still zero.
            if (mLongitude == 0 || mLatitude == 0) {
                String longitude = (String) mSpUtils.get("LONGITUDE", "0");
                String latitude = (String) mSpUtils.get("LATITUDE", "0");
                mLongitude = Double.parseDouble(longitude);
                mLatitude = Double.parseDouble(latitude);
            }
            VideoApi.getNearbyVideos(new OnRequestListener() {
                @Override
                public void onResponse(String result, int page, Object obj, int errcode, RequestParams params, Map<String, String> headers) {
                    if (obj != null && obj instanceof CategoryVideoResult) {
                        mCategoryVideo = (CategoryVideoResult) obj;
                        if (mCategoryVideo.ok) {
                            dataComplete();
                            return;
                        }
                    }
                    mHandler.sendEmptyMessage(DATE_NULL);
                }
            }, this, mPageno, pagenum, mLongitude, mLatitude);
        } else {
            VideoApi.getCategoryVideos(new OnRequestListener() {
                @Override
                public void onResponse(String result, int page, Object obj, int errcode, RequestParams params, Map<String, String> headers) {
                    if (obj != null && obj instanceof CategoryVideoResult) {
                        mCategoryVideo = (CategoryVideoResult) obj;
                        if (mCategoryVideo.ok) {
                            dataComplete();
                            return;
                        }
                    }
                    mHandler.sendEmptyMessage(DATE_NULL);
                }
            }, this, category_id, mPageno, pagenum);
        }
    }

    /**
     * Appends a successful page to mVideos. Incoming items whose vid is already listed are removed
     * first, so prefetch and timed reloads cannot duplicate rows. The emptiness check runs before
     * this removal. A page made only of repeats therefore still counts as loaded.
     */
    private void dataComplete() {
        // An empty or missing page posts DATE_NULL instead, which keeps the rows already shown.
        if (mCategoryVideo.data != null && mCategoryVideo.data.size() != 0) {
            // Page one starts a new list, so a refresh replaces the old rows rather than appending
            // to them.
            if (mPageno == FIRST_DEF_PAGENO) {
                mVideos = new ArrayList<CategoryVideo>();
            }
            Iterator<CategoryVideo> iterator = mCategoryVideo.data.iterator();
            while (iterator.hasNext()) {
                CategoryVideo next = iterator.next();
                // Each incoming row is compared by vid with every row held, so the cost grows with
                // rows held times page size.
                for (CategoryVideo video : mVideos) {
                    if (video.vid.equals(next.vid)) {
                        iterator.remove();
                        break;
                    }
                }
            }
            mVideos.addAll(mCategoryVideo.data);
            // 设置数据列表可视
            mplv_video_list.setVisibility(View.VISIBLE);
            mView_no_data_loading.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
            if (mPageno == FIRST_DEF_PAGENO) {
                // The adapter is created on the first successful load; later loads only swap its
                // list.
                if (mRoomAdapter == null) {
                    mRoomAdapter = new RoomAdapter(this, mVideos);
                    mListView.setAdapter(mRoomAdapter);
                } else {
                    mRoomAdapter.setList(mVideos);
                    mRoomAdapter.notifyDataSetChanged();
                }
            } else {
                // 更新数据给列表
                mRoomAdapter.setList(mVideos);
                mRoomAdapter.notifyDataSetChanged();
            }
            // The next page number follows the rows held, counted in pages of DEF_PAGENUM.
            mPageno = mVideos.size() / DEF_PAGENUM + 1;
            // 停止刷新
            mplv_video_list.onRefreshComplete();
            mView_no_data_loading.onRefreshComplete();
            // Releases the load-more guard so that scrolling or pull-up can request again.
            mIsLoadMore = false;
        } else {
            mHandler.sendEmptyMessage(DATE_NULL);
        }
    }

    /**
     * Created with the looper of the thread that constructs the activity, so messages are handled
     * on that thread together with the views they update.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHECK_NET:
                    // With nothing on screen, the full no-network panel replaces the content;
                    // otherwise only the check-network bubble appears above the existing rows.
                    if (mRoomAdapter == null || mRoomAdapter.isEmpty()) {
                        mView_no_data_loading.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
                        // 没有网络连接，显示无网络面板
                        mCheckNet.setVisibility(View.GONE);
                        mNoNetwork.setVisibility(View.VISIBLE);
                    } else {
                        // 当前有数据显示，直接显示刷新失败气泡
                        mNoNetwork.setVisibility(View.GONE);
                        mCheckNet.setVisibility(View.VISIBLE);
                    }
                    break;
                case WHAT_REFRESH_VIEW_AT_TIME:
                    mPageno = FIRST_DEF_PAGENO;
                    // Reloads everything at once: page 1 with a size equal to the current count,
                    // minimum 8. Example: 24 rows loaded means page 1 of 24. The list is replaced
                    // when page 1 arrives, so the dedupe compares against an empty list.
                    pagenum = mVideos.size() >= DEF_PAGENUM ? mVideos.size() : DEF_PAGENUM;
                    // The reload reschedules itself, so it repeats every REFRESH_TIME until
                    // onPause, the back button or a lost connection removes the message.
                    getCategoryVideos(mCategory_id);
                    refreshViewAtTime();
                    break;
                case DATE_NULL:
                    // With no rows, offline shows the no-network panel and online shows the
                    // no-data view for the live, focus or other category.
                    if (mVideos == null || mVideos.isEmpty()) {
                        mplv_video_list.setVisibility(View.GONE);
                        if (isNotNet) {
                            mView_no_data_loading.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
                            mNoNetwork.setVisibility(View.VISIBLE);
                        } else {
                            mNoNetwork.setVisibility(View.GONE);
                            if (LIVE_CATEGORY_ID == mCategory_id) {
                                mView_no_data_loading.showViewModel(NoDataLoadingView.MODEL_LIVE_SHOW_NO_DATA);
                            } else if (mCategory_id == FOCUS_CATEGORY_ID) {
                                mView_no_data_loading.showViewModel(NoDataLoadingView.MODEL_INDEX_FOCUS_NO_DATA);
                            } else {
                                mView_no_data_loading.showViewModel(NoDataLoadingView.MODEL_SHOW_NO_DATA);
                            }
                        }
                    } else {
                        // The page number is recomputed from the rows held, as in dataComplete.
                        mPageno = mVideos.size() / DEF_PAGENUM + 1;
                        // The no-more-data toast needs an online pull-up whose last visible
                        // position minus one equals the adapter count; a load-more while offline
                        // shows a network hint instead.
                        if (!isNotNet && mIsLoadMore && (isPullUpToRefresh && (mListView.getLastVisiblePosition() - 1) == mRoomAdapter.getCount())) {
                            Toast.show(RoomActivity.this, R.string.nomoredata);
                        } else if (mIsLoadMore && isNotNet) {
                            Toast.show(RoomActivity.this, getString(R.string.toast_check_net));
                        }
                    }
                    // 停止刷新
                    mplv_video_list.onRefreshComplete();
                    mView_no_data_loading.onRefreshComplete();
                    mIsLoadMore = false;
                    isPullUpToRefresh = false;
                    break;
            }
        }
    };

    /**
     * Cancels any pending reload before scheduling, so at most one is queued; only the live and
     * nearby categories reload on a timer.
     */
    private void refreshViewAtTime() {
        mHandler.removeMessages(WHAT_REFRESH_VIEW_AT_TIME);
        if (mCategory_id == LIVE_CATEGORY_ID || mCategory_id == CHOICENESSVIDEOID)
            mHandler.sendEmptyMessageDelayed(WHAT_REFRESH_VIEW_AT_TIME, REFRESH_TIME);
    }

    private void refreshData() {
        // Offline, the current list is kept so rows stay on screen; online, it is cleared so the
        // page-one response fills it anew.
        if (!isNotNet) {
            mVideos = new ArrayList<CategoryVideo>();
        }
        mPageno = FIRST_DEF_PAGENO;
        pagenum = DEF_PAGENUM;
        getCategoryVideos(mCategory_id);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen reloads the timed categories at once, and that message also
        // schedules the next reload.
        if (isNotNet) {
            mHandler.sendEmptyMessage(CHECK_NET);
        } else if (mCategory_id == LIVE_CATEGORY_ID || mCategory_id == CHOICENESSVIDEOID) {
            mHandler.sendEmptyMessage(WHAT_REFRESH_VIEW_AT_TIME);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 暂停定时刷新
        mHandler.removeMessages(WHAT_REFRESH_VIEW_AT_TIME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the addCallback in initView.
        mBridge.removeCallback(mMSystemCallback);
    }

    /**
     * Runs on each network change reported by BackendBridge and reads the current status itself
     * rather than using the arguments.
     */
    class mSystemCallback extends BackendBridge.SystemCallback {
        @Override
        protected void handleNetworkChanged(boolean connected, int networkType) {
            super.handleNetworkChanged(connected, networkType);
            NetworkStatus status = NetworkStatus.getNetworkStatus(RoomActivity.this);
            // No network: marks the screen offline, shows the network hint, stops timed reloads
            // and disables prefetch.
            if (NetworkStatus.NETWORK_NULL.equals(status)) {
                isNotNet = true;
                mHandler.sendEmptyMessage(CHECK_NET);
                mHandler.removeMessages(WHAT_REFRESH_VIEW_AT_TIME);
                isPrestrain = false;
            } else if (NetworkStatus.NETWORK_WIFI.equals(status)) {
                isNotNet = false;
                mCheckNet.setVisibility(View.GONE);
                pagenum = WIFI_PAGENUM;
                isPrestrain = true;
                REFRESH_TIME = 10 * 1000;
                refreshViewAtTime();
            } else {
                isNotNet = false;
                mCheckNet.setVisibility(View.GONE);
                pagenum = DEF_PAGENUM;
                REFRESH_TIME = 20 * 1000;
                isPrestrain = false;
                refreshViewAtTime();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly; onPause then cancels the timed reload.
        finish();
    }
}
