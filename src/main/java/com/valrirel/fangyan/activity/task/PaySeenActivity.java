/*
 * Shows a paged, pull-to-refresh list of videos fetched through VideoApi.getVideoPage. onCreate
 * builds the views and requests the first page. The pull gestures and the empty-state retry set
 * the shared page and pageSize fields and then call loadVideos, which reads those fields when it
 * builds the request. The response callback merges the results into the videos list. A message to
 * the handler then pushes that list into the adapter and switches the empty-state view.
 */
package com.valrirel.fangyan.activity.task;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.BaseActivity;
import com.valrirel.fangyan.act.adapter.PaySeenVideoAdapter;
import com.valrirel.fangyan.act.model.CategoryVideo;
import com.valrirel.fangyan.act.model.CategoryVideoResult;
import com.valrirel.fangyan.act.view.NoDataLoadingView;
import com.valrirel.fangyan.act.view.ptrrefresh.PtrFrameLayout;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.VideoApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 付费观看视频列表(全部视频)
 */
public class PaySeenActivity extends BaseActivity implements View.OnClickListener {

    private View titleBack;
    private TextView titleText;
    private PullToRefreshListView videoList;
    private NoDataLoadingView noDataView;

    private PaySeenVideoAdapter adapter;
    private Context context;

    /**
     * Backing list handed to the adapter. loadVideos adds an item only when contains
     * (CategoryVideo.equals) finds no match, so a reply repeating known items does not duplicate
     * rows.
     */
    private ArrayList<CategoryVideo> videos = new ArrayList<CategoryVideo>();
    /**
     * Request parameters, written by the refresh listeners and the retry callback just before each
     * loadVideos call.
     */
    private int page = FIRST_PAGE;
    private int pageSize = PAGE_SIZE;

    public static final int PAGE_SIZE = 20;
    public static final int FIRST_PAGE = 1;
    public static final int WHAT_LOAD_DONE = 4241;
    /**
     * Built during construction, so handleMessage runs on the activity's thread. loadVideos sends
     * WHAT_LOAD_DONE after every response, so the adapter and the empty state are updated whatever
     * the result.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_LOAD_DONE:
                    adapter.setPaySeenVideos(videos);
                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_seen_video);
        initViews();
        loadVideos(false, false);
    }

    private void initViews() {
        context = this;
        titleBack = findViewById(R.id.common_title_back);
        titleBack.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.common_title_text);
        titleText.setText(getString(R.string.task_pay_seen));
        videoList = (PullToRefreshListView) findViewById(R.id.fans_focus_list);
        videoList.setMode(PullToRefreshBase.Mode.BOTH);
        ListView listView = videoList.getRefreshableView();
        listView.setDividerHeight(0);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setVerticalScrollBarEnabled(false);
        listView.setHorizontalFadingEdgeEnabled(false);

        noDataView = (NoDataLoadingView) findViewById(R.id.noData);
        // The loading mode stays until the first WHAT_LOAD_DONE, when updateEmptyState picks the
        // no-data or hidden mode.
        noDataView.showViewModel(NoDataLoadingView.MODEL_SHOW_LOADING);
        noDataView.setNoDataRefreshListener(new NoDataLoadingView.NoDataRefresh() {

            @Override
            public void noDataRefresh(PtrFrameLayout view) {
                // Retry restarts from page 1 at the default size without the refreshed flag, so
                // any items already held are kept and new ones are appended.
                page = FIRST_PAGE;
                pageSize = PAGE_SIZE;
                loadVideos(false, false);
            }
        });

        adapter = new PaySeenVideoAdapter(context, videos);
        videoList.setAdapter(adapter);
        videoList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads everything shown in one request. With 40 items it asks for
                // page 1 with size 40, and the list is replaced only if the reply is non-empty.
                pageSize = videos.size();
                page = FIRST_PAGE;
                loadVideos(true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The next page comes from the item count by integer division. 40 items gives
                // 40/20+1 = 3. 45 items also gives page 3, and the items already held from that
                // page are skipped by the contains check.
                pageSize = PAGE_SIZE;
                page = videos.size() / pageSize + 1;
                loadVideos(false, true);
            }
        });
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

    public void loadVideos(final boolean refreshed, final boolean loadingMore) {
        VideoApi.getVideoPage(new OnRequestListener() {
            @Override
            public void onResponse(String url, int requestCode, Object result, int errorCode,
                    RequestParams params, Map<String, String> headers) {
                // Both refresh indicators are stopped first, so they end even when the result is
                // null or of another type.
                videoList.onRefreshComplete();
                noDataView.onRefreshComplete();
                if (result != null && result instanceof CategoryVideoResult) {
                    CategoryVideoResult videoInfo = (CategoryVideoResult) result;
                    if (videoInfo != null) {
                        List<CategoryVideo> videoList = videoInfo.data;
                        if (videoList != null) {
                            // 下拉刷新需要清空列表数据
                            if (videoList.size() > 0 && refreshed) {
                                videos.clear();
                            }
                            // gotNew records whether this reply added anything. On a load-more, a
                            // reply with only known items, or with none, leads to the no-more-data
                            // toast.
                            boolean gotNew = false;
                            for (int i = 0; i < videoList.size(); i++) {
                                CategoryVideo video = videoList.get(i);
                                if (!videos.contains(video)) {
                                    videos.add(video);
                                    gotNew = true;
                                }
                            }
                            if (!gotNew && loadingMore) {
                                // 加载更多
                                Toast.show(context, R.string.nomoredata);
                            }
                        }
                    }
                } else {
                    // A missing or unexpected result leaves the list unchanged and only gives the
                    // toast when loading more.
                    if (loadingMore) {
                        Toast.show(context, R.string.nomoredata);
                    }
                }
                handler.sendEmptyMessage(WHAT_LOAD_DONE);
            }
        }, this, page + "", pageSize + "");
    }

    /**
     * Reads the adapter count, so it must run after setPaySeenVideos. An empty list shows the
     * no-data mode; otherwise the view is hidden.
     */
    private void updateEmptyState() {
        if (adapter.getCount() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            noDataView.showViewModel(NoDataLoadingView.MODEL_SHOOTRECORD_NO_DATA);
        } else {
            noDataView.setVisibility(View.GONE);
            noDataView.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
        }
    }
}
