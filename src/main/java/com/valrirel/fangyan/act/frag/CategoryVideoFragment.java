/*
 * Shows a category's videos in a pull-to-refresh list, with an optional header banner of ads. The
 * pages come from the network or from a disk cache. initView chooses cache or network for the
 * first page and also asks for ads. Both sources go through showVideos, which drops videos already
 * listed, appends the rest and advances page. videoList, page and pageSize are shared by loads,
 * refreshes and messageHandler, which turns numbered messages into list and empty-state changes.
 * For category 1, a reload of everything shown is scheduled ten seconds out on view creation, on
 * resume and after each reply while resumed, and cancelled on pause.
 */
package com.valrirel.fangyan.act.frag;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.cache.FileDiskCache;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.player.AdClickCount;
import com.valrirel.fangyan.act.MainActivity;
import com.valrirel.fangyan.act.PrizeTaskDetailsActivity;
import com.valrirel.fangyan.act.adapter.VideoAdapter2;
import com.valrirel.fangyan.act.model.CateTaskAd;
import com.valrirel.fangyan.act.model.CateTaskAdResult;
import com.valrirel.fangyan.act.model.CategoryVideo;
import com.valrirel.fangyan.act.model.CategoryVideoResult;
import com.valrirel.fangyan.act.view.NoDataLoadingView;
import com.valrirel.fangyan.act.view.ptrrefresh.PtrFrameLayout;
import com.valrirel.fangyan.act.view.pullableview.GeneralPullToRefreshLayout;
import com.valrirel.fangyan.activity.discover.CommonWebViewlActivity;
import com.valrirel.fangyan.activity.shooting.NoTaskPlayerActivity;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.http.LookVideoApi;
import com.valrirel.fangyan.http.StatsApi;
import com.valrirel.fangyan.http.data.VideoData;
import com.valrirel.fangyan.setting.AppNetConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CategoryVideoFragment extends BaseFragment {
    private View rootView;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private NoDataLoadingView loadingView;

    private VideoAdapter2 videoAdapter;
    private CategoryVideoResult videoResult;
    private FileDiskCache diskCache;
    /**
     * Every video shown so far, in display order; refreshes replace it with a new list instead of
     * clearing it, so the adapter is handed the current list again through setVideos.
     */
    private List<CategoryVideo> videoList;

    /**
     * Next page to request, starting at 1; showVideos advances it only after a reply that brought
     * data, and together with pageSize and categoryId it forms the cache key.
     */
    private int page = 1;
    /**
     * Page length: 8 normally, but the periodic reload widens it to cover every video already
     * listed.
     */
    private int pageSize = 8;
    /**
     * Set once a banner header has been built; from then on, empty or failed loads keep the list
     * visible so the header stays on screen instead of the empty-state view.
     */
    private boolean headerShown = false;
    /**
     * Receives message 261 when a banner of type cate is clicked; it is set through
     * setCallbackHandler and must be set before such a click.
     */
    private Handler callbackHandler;
    private int categoryId;

    // banner
    private ViewPager bannerPager;
    private CirclePageIndicator bannerIndicator;
    private BannerAdapter bannerAdapter;
    CateTaskAdResult adResult;
    private boolean requestDone = true;

    public CategoryVideoFragment() {
    }

    /**
     * The id goes into the arguments Bundle, so onCreate reads it the same way after the framework
     * recreates the fragment with the empty constructor.
     */
    public CategoryVideoFragment(int categoryId) {
        super();
        Bundle args = new Bundle();
        args.putInt("categoryId", categoryId);
        setArguments(args);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so the list, the adapter and the
        // loaded pages survive, and initView with its first load runs only once per instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.category_video_fragment, null);
            diskCache = FileDiskCache.getInstance();
            videoList = new ArrayList<>();
            page = 1;
            initView();
        }
        // Runs even when the old view is reused, to re-arm the periodic reload for category 1.
        scheduleRefresh();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryId = getArguments().getInt("categoryId");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the periodic reload while the fragment is not in front; onResume schedules it
        // again.
        messageHandler.removeMessages(259);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        pullListView = (PullToRefreshListView) rootView.findViewById(R.id.plv_video_list);
        listView = pullListView.getRefreshableView();

        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Only this second mode takes effect: BOTH lets a pull down restart from page 1 and a pull
        // up fetch the next page.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e("CategoryVideoFragment", "onPullDownToRefresh");
                refresh();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e("CategoryVideoFragment", "onPullUpToRefresh");
                // Undoes a wider page size left by the periodic reload (message 259), so the next
                // page is requested with 8 items.
                pageSize = 8;
                loadVideos(categoryId);
            }
        });
        pullListView.setVisibility(View.GONE);

        loadingView = (NoDataLoadingView) rootView.findViewById(R.id.view_no_data_loading);
        loadingView.setNoDataRefreshListener(new NoDataLoadingView.NoDataRefresh() {
            @Override
            public void noDataRefresh(PtrFrameLayout pullToRefreshLayout) {
                Log.e("CategoryVideoFragment", "OnRefreshListener ------------ -- ");
                refresh();
            }
        });
        // The loading state stays until a reply, the cache or a message replaces it.
        loadingView.showViewModel(NoDataLoadingView.MODEL_SHOW_LOADING);
        // A cache that has not timed out serves the first page without a request; categories 1 and
        // 676 are never written to the cache, so they always load from the network.
        if (diskCache.isFileCacheTimeOut(AppNetConfig.CACHE_CATEGORY_VIDEO, cacheKey()) || 1 ==categoryId || 676 == categoryId) {
            loadVideos(categoryId);
        } else {
            loadCachedVideos();
        }
        // Ads load independently of the videos, and their reply arrives as message 4.
        loadAds();
    }

    /**
     * Starts over from page 1 with a new empty list and the default page size, and reloads the
     * banner as well; used by pull down and by the empty-state view's retry.
     */
    private void refresh() {
        videoList = new ArrayList<>();
        page = 1;
        pageSize = 8;
        loadVideos(categoryId);
        loadAds();
    }

    /**
     * Requests page number page of cateId with pageSize items. The reply updates the list, writes
     * the cache or falls back to it, and re-arms the periodic reload.
     */
    private void loadVideos(int cateId) {
        LookVideoApi.getInstance(activity).getCategoryVideos(new
                OnRequestListener() {
                    @Override
                    public void onResponse(String requestDataStr, int requestCode, Object extraInfo,
                                           int expandCode, Request request,
                                           Map<String, String> responseHeadMap) {
                        requestDone = true;
                        // Re-arms the ten-second reload only while resumed, so a reply arriving
                        // after onPause does not restart it.
                        if (isResumed()) {
                            scheduleRefresh();
                        }
                        if (extraInfo != null && (extraInfo instanceof CategoryVideoResult)) {
                            videoResult = (CategoryVideoResult) extraInfo;
                            // A successful reply goes to showVideos even when it is empty;
                            // showVideos then posts 256 for the empty-state view.
                            if (videoResult.ok) {
                                showVideos();
                                if (videoResult.data != null && !videoResult.data.isEmpty()) {
                                    // Data is written only for categories other than 1 and 676,
                                    // keyed by cacheKey(). What is stored is the value under
                                    // result in the response map, which loadCachedVideos later
                                    // reads back as a CategoryVideoResult.
                                    if (1 != categoryId && 676 != categoryId) {
                                        // cache
                                        if (page == 1) {
                                            diskCache.saveFile(AppNetConfig.CACHE_CATEGORY_VIDEO, cacheKey(),
                                                    responseHeadMap.get("result"), true);
                                        } else {
                                            diskCache.saveFile(AppNetConfig.CACHE_CATEGORY_VIDEO, cacheKey(),
                                                    responseHeadMap.get("result"));
                                        }
                                    }
                                }

                            } else {
                                // A failed reply falls back to the cache only for the first page;
                                // later pages just end the pull-up.
                                if (page == 1) {
                                    loadCachedVideos();
                                }
                                // Message 258 ends the refresh indicators without changing the
                                // list.
                                messageHandler.sendEmptyMessage(258);
                            }
                        } else {
                            // With no parsed result, the cache is tried for whatever page is
                            // current.
                            loadCachedVideos();
                            messageHandler.sendEmptyMessage(258);
                        }
                    }
                }, cateId, page, pageSize);
    }

    /**
     * Merges videoResult into the list and shows it. Incoming videos whose vid is already listed
     * are first removed from videoResult.data: with a and b listed and a reply of b and c, only c
     * is appended. page advances whenever the reply had data, even if every item was a duplicate.
     */
    private void showVideos() {
        if (videoResult.data == null || videoResult.data.isEmpty()) {
            messageHandler.sendEmptyMessage(256);
        } else {
            List<CategoryVideo> dupList = new ArrayList<>();
            for (CategoryVideo v : videoResult.data) {
                for (CategoryVideo vv : videoList) {
                    if (vv.vid.equals(v.vid)) {
                        dupList.add(v);
                        break;
                    }
                }
            }
            for (CategoryVideo dup : dupList) {
                videoResult.data.remove(dup);
            }
            videoList.addAll(videoResult.data);
            pullListView.setVisibility(View.VISIBLE);
            loadingView.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
            // The adapter is created on first need; after that it is handed the current list,
            // which refresh or the reload may have replaced.
            if (page == 1) {
                if (videoAdapter == null) {
                    videoAdapter = new VideoAdapter2(activity, videoList);
                    listView.setAdapter(videoAdapter);
                } else {
                    videoAdapter.setVideos(videoList);
                    videoAdapter.notifyDataSetChanged();
                }
            } else {
                videoAdapter.setVideos(videoList);
                videoAdapter.notifyDataSetChanged();
            }
            // The adapter handles item clicks itself, so the listener is set again whenever the
            // adapter may have changed.
            listView.setOnItemClickListener(videoAdapter);
            page ++;
        }
        // Both pull indicators and the empty-state view's own refresh are ended on every path,
        // data or not.
        pullListView.onRefreshComplete();
        loadingView.onRefreshComplete();
        pullListView.onRefreshComplete();
    }

    @Override
    public void onResume() {
        super.onResume();
        scheduleRefresh();
        // For category 676 without a login, each resume empties the list and installs a new empty
        // adapter. MODEL_FOCUS_SHOW_NO_DATA is then shown unless a banner header has to stay
        // visible.
        if (!FilterUtil.isLogin() && categoryId == 676) {
            videoList = new ArrayList<>();
            videoAdapter = new VideoAdapter2(activity, new ArrayList<CategoryVideo>());
            listView.setAdapter(videoAdapter);
            if (headerShown) {
                pullListView.setVisibility(View.VISIBLE);
                loadingView.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
            } else {
                loadingView.showViewModel(NoDataLoadingView.MODEL_FOCUS_SHOW_NO_DATA);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Concatenates the three numbers as text: pageSize 8, page 1 and category 12 give 8112.
     */
    private String cacheKey() {
        return "" + pageSize + page + categoryId;
    }

    /**
     * Shows the cached reply for the current key if there is one; with nothing cached, only the
     * first page reports no data (256), so a missing later page changes nothing here.
     */
    private void loadCachedVideos() {
        Object obj = diskCache.getDiskCache2Obj(CategoryVideoResult.class, AppNetConfig.CACHE_CATEGORY_VIDEO, cacheKey());
        if (obj != null) {
            videoResult = (CategoryVideoResult)obj;
            showVideos();
        } else if (page == 1) {
            messageHandler.sendEmptyMessage(256);
        }
    }

    /**
     * Turns numbered messages into UI changes on the Looper of the thread that created the
     * fragment: 4 means ads arrived, 256 no videos, 258 a load that ended without new data, and
     * 259 the periodic reload.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 4:
                    // The list may still be hidden behind the loading or empty state, and the new
                    // header needs it visible.
                    if (pullListView.getVisibility() == View.GONE) {
                        pullListView.setVisibility(View.VISIBLE);
                        loadingView.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
                    }
                    pullListView.onRefreshComplete();
                    loadingView.onRefreshComplete();
                    showAds();
                    break;

                case 256:
                    // The empty state is chosen only when nothing is listed. Category 1 has its
                    // own mode, category 676 without a login is also reset to an empty adapter,
                    // and the others get the plain no-data mode.
                    if (videoList.isEmpty()) {
                        pullListView.setVisibility(View.GONE);
                        if (1 == categoryId) {
                            loadingView.showViewModel(NoDataLoadingView.MODEL_LIVE_SHOW_NO_DATA);
                        } else if (!FilterUtil.isLogin() && categoryId ==
                                676) {
                            videoList = new ArrayList<>();
                            videoAdapter = new VideoAdapter2(activity, new ArrayList<CategoryVideo>());
                            listView.setAdapter(videoAdapter);
                            loadingView.showViewModel(NoDataLoadingView.MODEL_FOCUS_SHOW_NO_DATA);
                        } else {
                            loadingView.showViewModel(NoDataLoadingView.MODEL_SHOW_NO_DATA);
                        }
                    }
                    // A banner header overrides the empty state, so the ads stay visible.
                    if (headerShown) {
                        pullListView.setVisibility(View.VISIBLE);
                        loadingView.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
                    }
                    pullListView.onRefreshComplete();
                    loadingView.onRefreshComplete();
                    pullListView.onRefreshComplete();
                    break;

                case 258:
                    if (headerShown) {
                        pullListView.setVisibility(View.VISIBLE);
                        loadingView.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
                    }
                    pullListView.onRefreshComplete();
                    loadingView.onRefreshComplete();
                    pullListView.onRefreshComplete();
                    break;

                case 259:
                    // Reloads everything shown as one first page: with 20 videos listed the
                    // request is page 1 of 20, and with 5 listed it is page 1 of 8. The list is
                    // replaced before the request, so the reply is not dropped as duplicates.
                    page = 1;
                    pageSize = (videoList.size() >= 8) ? videoList.size() : 8;
                    videoList = new ArrayList<CategoryVideo>();
                    loadVideos(categoryId);
                    break;
            }
        }
    };

    private void scheduleRefresh() {
        // Removing any pending reload first keeps at most one scheduled, however many callers
        // re-arm it.
        messageHandler.removeMessages(259);
        if (categoryId == 1) {
            messageHandler.sendEmptyMessageDelayed(259, 10000);
        }
    }
    //--------------------------  banner -----------------------------------  //
    class BannerAdapter extends PagerAdapter {
        private final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        /**
         * The same placeholder shows while loading, for an empty URI and on failure; loading waits
         * 300 ms, results are cached in memory and on disk, and corners are rounded with radius 6.
         */
        private final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.video_item_moren)
                    .showImageForEmptyUri(R.drawable.video_item_moren)
                    .showImageOnFail(R.drawable.video_item_moren)
                    .delayBeforeLoading(300)
                    .decodingOptions(decodeOptions)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .displayer(new RoundedBitmapDisplayer(6))
                    .build();
        /**
         * The list from the ads reply, held as given; getCount follows its size.
         */
        private List<CateTaskAd> ads;
        public BannerAdapter(List<CateTaskAd> ads) {
            this.ads = ads;
        }
        @Override
        public int getCount() {
            return ads.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Inflates one banner page and reports an impression (code 0) each time the page is built.
         * Pages the pager destroys and builds again are reported again.
         */
        @Override
        public Object instantiateItem(View container, final int position) {
            Log.i("", "instantiateItem position:" + position);
            final  CateTaskAd ad = ads.get(position);
            View view = LayoutInflater.from(activity).inflate(R.layout.task_ad_item, null);

            Button tv = (Button) view.findViewById(R.id.btn_title);
            tv.setText(ad.title);

            ImageView iv = (ImageView) view.findViewById(R.id.iv_ad_photo);
            // stats log
            StatsApi.getInstance(CategoryVideoFragment.this.activity).reportEvent(null, ad.aid, ad.type,"0","BannerLog");

            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // stats log report
                    StatsApi.getInstance(CategoryVideoFragment.this.activity).reportEvent(null, ad.aid, ad.type,"1","BannerLog");

                    // After the click report (code 1), the ad opens by type: url in the web view
                    // activity with request code 100, video in the player, cate as message 261 to
                    // callbackHandler, task as prize task details. Any other type opens nothing
                    // but is still counted.
                    if (ad.type != null && ad.type.equals("url")) {
                        Intent intent = new Intent(CategoryVideoFragment.this.activity, CommonWebViewlActivity.class);
                        intent.putExtra("url", ad.url);
                        intent.putExtra("tittle", ad.title);
                        startActivityForResult(intent, 100);
                    } else if (ad.type != null && ad.type.equals("video")) {
                        VideoData data = new VideoData();
                        data.vid =  ad.vid;
                        data.vtype =  ad.vtype;
                        Intent intent = new Intent(CategoryVideoFragment.this.activity, NoTaskPlayerActivity.class);
                        // The player receives the video as the string form of a VideoData holding
                        // only vid and vtype.
                        intent.putExtra("video", data.toString());
                        CommonUtil.startActivity(CategoryVideoFragment.this.activity, intent);
                    } else if (ad.type != null && ad.type.equals("cate")) {
                        Message msg = new Message();
                        msg.what = 261;
                        Bundle b = new Bundle();
                        // A cate banner carries the target category id in its vid field.
                        b.putString("cate_id", ad.vid);
                        msg.setData(b);
                        callbackHandler.sendMessage(msg);
                    } else if (ad.type != null && ad.type.equals("task")) {
                        PrizeTaskDetailsActivity.startActivity(activity, Integer.valueOf(ad.id));
                    }

                    // Clicks are counted under the ad type, or under PrizeTask when the type is
                    // null or blank.
                    String aType = ((ad.type != null && ad.type.trim().length() != 0)? ad.type : "PrizeTask");
                    AdClickCount.categoryAdClick(activity, CategoryVideoFragment.this.categoryId, aType);
                }
            });
            FangYanApplication.getImageLoader(CategoryVideoFragment.this.activity).displayImage(ad.recomd_img, iv, displayOptions);
            ((ViewPager) container).addView(view);
            return view;
        }

        /**
         * Clears the image before removing the page, and recycles a bitmap only if one was stored
         * in the image view's tag.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            if (object instanceof View) {
                ImageView imageView = (ImageView)((View)object).findViewById(R.id.iv_ad_photo);
                imageView.setImageBitmap(null);
                Bitmap bmp= (Bitmap)imageView.getTag();
                if (bmp != null) {
                    bmp.recycle();
                    imageView.setTag(null);
                }
            }
            ((ViewPager) container).removeView((View) object);
        }
    }

    /**
     * Requests the banner ads for this category. Only a successful, non-empty reply is kept in
     * adResult and posts message 4, so a failed or empty reply leaves any current banner as it is.
     */
    private void loadAds() {
        LookVideoApi.getInstance(activity).getCateTaskAd(new OnRequestListener() {
                @Override
                public void onResponse(String requestDataStr, int requestCode, Object extraInfo, int expandCode, Request request, Map<String, String> responseHeadMap) {
                    if (extraInfo != null && (extraInfo instanceof CateTaskAdResult)) {
                        adResult = (CateTaskAdResult) extraInfo;
                        if (adResult.ok) {
                            if (adResult.data != null && !adResult.data.isEmpty()) {
                                messageHandler.sendEmptyMessage(4);
                            }
                        }
                    }
                }
            }, "" + categoryId);
    }

    /**
     * Marks the header as shown and builds the banner from adResult.data. The list adapter is
     * created here if no video page has arrived yet. The inflated layout is added to the list as a
     * header only on the first call.
     */
    private void showAds() {
        headerShown = true;
        LayoutInflater lf = LayoutInflater.from(getActivity());
        View lay = lf.inflate(R.layout.task_advertisement_view, null);

        if (videoAdapter == null) {
            videoAdapter = new VideoAdapter2(activity, videoList);
            listView.setAdapter(videoAdapter);
        }

        if (bannerAdapter == null) {
            bannerAdapter = new BannerAdapter(adResult.data);
            bannerPager = (ViewPager) lay.findViewById(R.id.pager);
            bannerIndicator = (CirclePageIndicator) lay.findViewById(R.id.indicator);

            bannerPager.setAdapter(bannerAdapter);
            bannerIndicator.setViewPager(bannerPager);

            listView.addHeaderView(lay);
            videoAdapter.notifyDataSetChanged();
        }
        else {
            bannerAdapter = new BannerAdapter(adResult.data);
            bannerPager = (ViewPager) lay.findViewById(R.id.pager);
            bannerIndicator = (CirclePageIndicator) lay.findViewById(R.id.indicator);

            bannerPager.setAdapter(bannerAdapter);
            bannerIndicator.setViewPager(bannerPager);
        }
    }

    //--------------------------  banner -----------------------------------  //

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of the url banner (request code 100) that carry data are passed on to
        // MenuVideoFragment.instance.
        if (100 == requestCode && data != null) {
            MenuVideoFragment.instance.handleIntent(data);
        }
    }

    /**
     * Must be set before a cate banner can be clicked, since the click posts to this handler
     * directly.
     */
    public void setCallbackHandler(Handler callbackHandler) {
        this.callbackHandler = callbackHandler;
    }
}
