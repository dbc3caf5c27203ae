/*
 * Shows a paged, pull-to-refresh video list for one category, narrowed by category, rank and sort
 * filters picked in a drop-down PayCategoryView. The launching intent may supply the category id
 * and the title. onCreate builds the views and loads the first page. Pull gestures, the
 * empty-state retry and a filter selection each set the shared page, pageSize and filter fields,
 * then call loadVideos, which sends all of them through VideoApi.getFilteredCategoryVideos. The
 * response is merged into the videos list, and a handler message then refreshes the adapter and
 * the empty-state view.
 */
package com.valrirel.fangyan.activity.task;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.BaseActivity;
import com.valrirel.fangyan.act.adapter.PayWatchVideoAdapter;
import com.valrirel.fangyan.act.model.CategoryVideo;
import com.valrirel.fangyan.act.model.CategoryVideoResult;
import com.valrirel.fangyan.act.view.NoDataLoadingView;
import com.valrirel.fangyan.act.view.PayCategoryView;
import com.valrirel.fangyan.act.view.ptrrefresh.PtrFrameLayout;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.VideoApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 付费观看视频列表（分类列表）
 */
public class PayWatchActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = PayWatchActivity.class.getSimpleName();

    public static final int PAGE_SIZE = 20;
    public static final int FIRST_PAGE = 1;
    private int page = FIRST_PAGE;
    private int pageSize = PAGE_SIZE;
    /**
     * Category sent with every request; initViews replaces it when the intent carries a
     * "CATEGORY_ID" extra.
     */
    private int categoryId = 681;
    public static final int WHAT_LOAD_DONE = 8337;

    /**
     * view 元素
     */
    private View titleBack;
    private TextView titleText;
    private PullToRefreshListView listView;
    private NoDataLoadingView noDataView;

    /**
     * tab 元素
     */
    private LinearLayout cateTab, rankTab;
    private TextView cateNameText, rankNameText;
    private ImageView cateIcon, rankIcon;

    private PayCategoryView cateView;

    private PayWatchVideoAdapter adapter;
    private Context context;

    private ArrayList<CategoryVideo> videos = new ArrayList<CategoryVideo>();

    /**
     * Filter values sent with each request. They start at these defaults, and all three are
     * replaced whenever either filter board reports a selection.
     */
    private String cateId = "1", rankId = "", sortId = "1";
    /**
     * Runs on the thread that built the activity. It copies videos into the adapter and then
     * chooses the empty-state mode; loadVideos sends WHAT_LOAD_DONE after every response.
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

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initViews() {
        context = this;
        try {
            // getIntExtra returns the current default when the extra is absent. An exception is
            // caught and printed, so categoryId keeps its default.
            categoryId = getIntent().getIntExtra("CATEGORY_ID", categoryId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String titleName = getIntent().getStringExtra("TITLE_NAME");
        titleBack = findViewById(R.id.common_title_back);
        titleBack.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.common_title_text);
        // A missing "TITLE_NAME" extra falls back to the string resource.
        titleName = titleName == null ? getString(R.string.task_pay_watch) : titleName;
        titleText.setText(titleName);
        listView = (PullToRefreshListView) findViewById(R.id.fans_focus_list);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setBackgroundColor(this.getResources().getColor(R.color.white_gray3));
        noDataView = (NoDataLoadingView) findViewById(R.id.noData);
        noDataView.showViewModel(NoDataLoadingView.MODEL_SHOW_LOADING);
        noDataView.setNoDataRefreshListener(new NoDataLoadingView.NoDataRefresh() {
            @Override
            public void noDataRefresh(PtrFrameLayout view) {
                // Retry restarts from page 1 at the default size without the refreshed flag, so
                // any items already held are kept.
                page = FIRST_PAGE;
                pageSize = PAGE_SIZE;
                loadVideos(false, false);
            }
        });

        adapter = new PayWatchVideoAdapter(this, videos);
        listView.setAdapter(adapter);

        ListView listView1 = listView.getRefreshableView();
        listView1.setDividerHeight(0);
        listView1.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView1.setVerticalScrollBarEnabled(false);
        listView1.setHorizontalFadingEdgeEnabled(false);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads all shown items in one request. With 40 items it asks for page
                // 1 with size 40.
                pageSize = videos.size();
                page = FIRST_PAGE;
                loadVideos(true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageSize = PAGE_SIZE;
                // Integer division gives the next page. 40 items gives page 3, and so do 45 items;
                // in that case, items already held from page 3 are skipped by the contains check.
                page = videos.size() / pageSize + 1;
                loadVideos(false, true);
            }
        });
        cateTab = (LinearLayout) findViewById(R.id.ly_cate_tab);
        cateTab.setOnClickListener(this);
        rankTab = (LinearLayout) findViewById(R.id.ly_rank_tab);
        rankTab.setOnClickListener(this);

        cateNameText = (TextView) findViewById(R.id.tv_cate_name);
        rankNameText = (TextView) findViewById(R.id.tv_rank_name);
        cateIcon = (ImageView) findViewById(R.id.iv_cate_ic);
        rankIcon = (ImageView) findViewById(R.id.iv_rank_ic);
        cateView = (PayCategoryView) findViewById(R.id.pv_cate);
        // Both callbacks route to selectFilter. The last argument says which tab to highlight: 1
        // for category, 2 for rank.
        cateView.setICateSelectedCallback(new PayCategoryView.ICateSelectedCallback() {
            @Override
            public void onCateSelected(String cate, String sort, String rank, String name) {

                selectFilter(cate, sort, rank, name, 1);
            }

            @Override
            public void onRankSelected(String cate, String sort, String rank, String name) {

                selectFilter(cate, sort, rank, name, 2);
            }
        });
        // The board starts hidden and opens only through a tab click handled in onClick.
        cateView.setVisibility(View.GONE);
    }

    /**
     * Closes the board and resets both tabs to grey with the closed icon. It then stores all three
     * filter values from the callback, whichever board sent them, and highlights only the chosen
     * tab. For example, a rank pick passes boardIndex 2: rankNameText shows the name in the accent
     * colour, while the category tab keeps its earlier label in grey.
     */
    private void selectFilter(String cate, String sort, String rank, String name, int boardIndex) {

        cateView.setVisibility(View.GONE);
        cateNameText.setTextColor(Color.parseColor("#666666"));
        rankNameText.setTextColor(Color.parseColor("#666666"));
        cateIcon.setImageResource(R.drawable.ic_cate_open_close);
        rankIcon.setImageResource(R.drawable.ic_cate_open_close);
        sortId = sort;
        cateId = cate;
        rankId = rank;
        if (2 == boardIndex) {

            rankNameText.setText(name);
            rankNameText.setTextColor(Color.parseColor("#562af7"));
            rankIcon.setImageResource(R.drawable.ic_cate_open);
        } else {

            cateNameText.setText(name);
            cateNameText.setTextColor(Color.parseColor("#562af7"));
            cateIcon.setImageResource(R.drawable.ic_cate_open);
        }
        // Because refreshed is true, the old list is cleared when the response arrives. Page and
        // pageSize are reset so the first page of the new filter is fetched.
        page = FIRST_PAGE;
        pageSize = PAGE_SIZE;
        loadVideos(true, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_cate_tab:
                // Opens the one shared board in category or rank mode; selectFilter hides it again
                // once a choice is made.
                cateView.showView(PayCategoryView.SHOW_MOEDL_CATE);
                break;
            case R.id.ly_rank_tab:
                cateView.showView(PayCategoryView.SHOW_MOEDL_RANK);
                break;
            case R.id.common_title_back:
                finish();
                break;
            default:
                break;
        }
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

    /**
     * Every request carries categoryId and the three filter strings with the page values, so a
     * filter change sent with refreshed set replaces the list with matches for the new filter.
     */
    public void loadVideos(final boolean refreshed, final boolean loadingMore) {

        VideoApi.getFilteredCategoryVideos(new OnRequestListener() {
            @Override
            public void onResponse(String url, int requestCode, Object result, int errorCode,
                    RequestParams params, Map<String, String> headers) {
                listView.onRefreshComplete();
                noDataView.onRefreshComplete();
                // The list is cleared as soon as a refreshed response arrives, before its content
                // is checked. Any items in the reply are then added to the emptied list.
                if (refreshed) {
                    videos.clear();
                }
                if (result != null && result instanceof CategoryVideoResult) {
                    CategoryVideoResult videoInfo = (CategoryVideoResult) result;
                    List<CategoryVideo> videoList = videoInfo.data;
                    if (videoList != null) {
                        int listSize = videoList.size();
                        boolean gotNew = false;
                        // Adds only items that contains (by equals) does not find. gotNew stays
                        // false when a load-more reply is empty or holds only items already shown,
                        // which produces the no-more-data toast.
                        for (int i = 0; i < listSize; i++) {
                            CategoryVideo video = videoList.get(i);
                            if (!videos.contains(video)) {
                                videos.add(video);
                                gotNew = true;
                            }
                        }
                        if (!gotNew && loadingMore) {
                            Toast.show(context, R.string.nomoredata);
                        }
                    }
                } else {
                    // A missing or unexpected result adds nothing and gives the toast only when
                    // loading more.
                    if (loadingMore) {
                        Toast.show(context, R.string.nomoredata);
                    }
                }
                // Sent whatever the outcome, so the loading mode set in initViews is always
                // replaced.
                handler.sendEmptyMessage(WHAT_LOAD_DONE);
            }
        }, this, categoryId, page, pageSize, cateId, rankId, sortId);
    }

}
