/*
 * Shows a paged, pull-to-refresh list of live rooms for one category, with a pager of ads as the
 * list header once ads arrive. Network callbacks store their result in a field and post a message
 * code to the fragment's Handler, and all view changes happen in handleMessage. Two
 * self-rescheduling messages reload the rooms and the can-start state every 10 seconds while the
 * fragment is resumed; onPause removes both. The rooms list is shared state: appendRooms replaces
 * it for page 1 and extends it for later pages, dropping rows whose rid is already held, and the
 * next page number is derived from its size.
 */
package com.valrirel.fangyan.act.frag;

import android.annotation.SuppressLint;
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
import com.valrirel.fangyan.act.LiveRoomPrepareActivity;
import com.valrirel.fangyan.act.MainActivity;
import com.valrirel.fangyan.act.adapter.LiveRoomAdapter;
import com.valrirel.fangyan.act.model.CanStartResult;
import com.valrirel.fangyan.act.model.CateTaskAd;
import com.valrirel.fangyan.act.model.CateTaskAdResult;
import com.valrirel.fangyan.act.model.liveRoom.LiveRoomList;
import com.valrirel.fangyan.act.model.liveRoom.LiveRoomListResult;
import com.valrirel.fangyan.act.view.NoDataLoadingView;
import com.valrirel.fangyan.act.view.ptrrefresh.PtrFrameLayout;
import com.valrirel.fangyan.act.view.pullableview.GeneralPullToRefreshLayout;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.http.LiveRoomApi;
import com.valrirel.fangyan.http.LookVideoApi;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CategoryLiveRoomFragment extends BaseFragment {

    private static final String TAG = CategoryLiveRoomFragment.class.getSimpleName();

    private PullToRefreshListView pullToRefreshList;


    private ListView contentListView;
    /** 数据为空或出错加载提示view */
    private NoDataLoadingView loadingView;
    private View rootView;
    private FileDiskCache diskCache;
    private List<LiveRoomList> rooms;
    /**当前数据第几页*/
    private int page = 1;
    /**每页获取数据数量*/
    private int pageSize = 10;
    private LiveRoomListResult roomListResult;
    private LiveRoomApi liveRoomApi;
    private LiveRoomAdapter adapter;
    private ViewPager adPager;
    private CirclePageIndicator adIndicator;

    /**
     * Delays in milliseconds: retryIntervalMs between can-start checks, refreshIntervalMs between
     * timed room reloads.
     */
    private final int retryIntervalMs = 10000;
    private final int refreshIntervalMs = 10000;
    CateTaskAdResult adResult;

    /**
     * Category used by the no-argument constructor; the int constructor replaces it before any
     * request is sent.
     */
    private int categoryId = 679;

    CanStartResult canStartResult;

    public CategoryLiveRoomFragment() {

    }

    @SuppressLint("ValidFragment")
    public CategoryLiveRoomFragment(int categoryId) {
        this.categoryId = categoryId;
    }


    private AdPagerAdapter adPagerAdapter;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view re-creation, so views, the room list and the first room and
        // ad loads are set up only once. The timers and the can-start load below run on every
        // call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.category_liveroom_fragment, null);
            diskCache = FileDiskCache.getInstance();
            rooms = new ArrayList<LiveRoomList>();

            page = 1;
            liveRoomApi = new LiveRoomApi(getActivity());
            initViews();
        }
        scheduleRoomRefresh();
        // One can-start load runs at once, then again every retryIntervalMs through the scheduled
        // message.
        loadCanStart();
        scheduleCanStartCheck();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The room refresh and the can-start check stop while paused; onResume restarts both.
        handler.removeMessages(WHAT_REFRESH_VIEW_AT_TIME);
        handler.removeMessages(WHAT_SCHEDULE_CAN_START_CHECK);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        pullToRefreshList = (PullToRefreshListView) rootView.findViewById(R.id.plv_video_list);
        contentListView = pullToRefreshList.getRefreshableView();
        pullToRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e(TAG, "onPullUpToRefresh");
                CategoryLiveRoomFragment.this.refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e(TAG, "onPullUpToRefresh");
                // Pull-up requests the page that appendRooms computed from the rows held, with the
                // size set back to 10 in case a timed reload enlarged it.
                pageSize = 10;
                loadRooms(categoryId);
            }
        });

        // The list stays hidden behind the loading view until rooms or ads arrive and one of the
        // handlers makes it visible.
        pullToRefreshList.setVisibility(View.GONE);
        loadingView = (NoDataLoadingView) rootView.findViewById(R.id.view_no_data_loading);
        loadingView.setNoDataRefreshListener(new NoDataLoadingView.NoDataRefresh() {
            @Override
            public void noDataRefresh(PtrFrameLayout layout) {
                Log.e(TAG, "OnRefreshListener ------------ -- ");
                CategoryLiveRoomFragment.this.refresh();
            }
        });
        loadingView.showViewModel(NoDataLoadingView.MODEL_SHOW_LOADING);


        loadRooms(categoryId);
        loadAds();
    }

    /**
     * Resets paging to the first page. The rooms held stay until page 1 arrives with rows
     * (appendRooms then starts a fresh list), so a failed or empty answer keeps them shown.
     */
    private void refresh() {
        page = 1;
        pageSize = 10;
        loadRooms(categoryId);
        loadAds();

    }

    private void loadRooms(int category) {
        liveRoomApi.getLiveRoomList(new OnRequestListener() {
            @Override
            public void onResponse(String url, int errorCode, Object obj, int index, Request request, Map<String, String> responseHeaders) {
                // A null or unexpected object, or a result with ok false, goes to WHAT_SHOW_VIEW,
                // which keeps the rooms already held. A good result is left in roomListResult for
                // appendRooms to read on the handler's thread.
                if (obj != null && obj instanceof LiveRoomListResult) {
                    roomListResult = (LiveRoomListResult) obj;
                    if (roomListResult.ok) {

                        handler.sendEmptyMessage(WHAT_APPEND_ROOM);
                    } else {
                        handler.sendEmptyMessage(WHAT_SHOW_VIEW);
                    }
                } else {
                    handler.sendEmptyMessage(WHAT_SHOW_VIEW);
                }
            }
        }, page + "", pageSize + "", category);
    }




    @Override
    public void onResume() {
        super.onResume();
        scheduleRoomRefresh();
        scheduleCanStartCheck();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Message codes for the handler. Each is distinct, so removeMessages for one code never
     * cancels another kind of message.
     */
    private final int WHAT_SHOW_VIEW = 256;
    private final int WHAT_APPEND_ROOM = 257;
    private final int WHAT_SHOW_AD_VIEW = 0x04;
    private final int WHAT_REFRESH_VIEW_AT_TIME = 0x103;
    private final int WHAT_SCHEDULE_CAN_START_CHECK = 0x104;
    private final int WHAT_UPDATE_CAN_START= 0x116;
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            boolean hasAD = false;
            super.handleMessage(msg);

            switch (msg.what) {
                case WHAT_UPDATE_CAN_START:
                    if(adapter != null) {
                        adapter.setCanStartResult(canStartResult);
                    }
                    break;
                case WHAT_APPEND_ROOM:
                    appendRooms();
                    break;
                case WHAT_SHOW_VIEW:

                    // A list header exists only after showAdHeader has run, so hasAD means ads are
                    // on screen. With ads shown, an empty room list keeps the list visible instead
                    // of showing the no-data view.
                    hasAD = contentListView.getHeaderViewsCount() != 0;
                    log("hasAD:" + hasAD);
                    if (!rooms.isEmpty()) {
                        // The next page is recomputed from the rows held, in pages of 10. Example:
                        // 23 rooms gives 23 / 10 + 1 = 3.
                        page = rooms.size() / 10 + 1;
                    } else if (!hasAD) {


                        pullToRefreshList.setVisibility(View.GONE);
                        loadingView.showViewModel(NoDataLoadingView.MODEL_SHOW_NO_DATA);
                    }
                    // Rebinding the held rooms covers a failed timed reload, which left page at 1
                    // and pageSize enlarged; the list shown is unchanged.
                    if (adapter != null) {
                        adapter.updateRooms(rooms);
                        adapter.notifyDataSetChanged();
                    }
                    pullToRefreshList.onRefreshComplete();
                    loadingView.onRefreshComplete();

                    break;
                case WHAT_SHOW_AD_VIEW:
                    if (pullToRefreshList.getVisibility() == View.GONE) {
                        pullToRefreshList.setVisibility(View.VISIBLE);
                        loadingView.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
                    }
                    pullToRefreshList.onRefreshComplete();
                    loadingView.onRefreshComplete();
                    showAdHeader();
                    break;
                case WHAT_REFRESH_VIEW_AT_TIME:
                    log("WHAT_REFRESH_VIEW_AT_TIME:" + categoryId);
                    page = 1;
                    // The timed reload starts over at page 1, with a page size of at least the
                    // rows already shown, so one request replaces them when it arrives. Example:
                    // 23 rooms shown gives pageSize 23; 4 rooms shown gives pageSize 10.
                    pageSize = rooms.size() < 10 ? 10 : rooms.size();
                    loadRooms(categoryId);
                    // Rescheduling inside the handler makes the reload repeat every
                    // refreshIntervalMs until onPause removes the pending message.
                    scheduleRoomRefresh();
                    break;
                case WHAT_SCHEDULE_CAN_START_CHECK:
                    loadCanStart();
                    scheduleCanStartCheck();
                    break;

            }
        }
    };

    public void log(String msg) {
        android.util.Log.i("showLog", msg);
    }

    private void appendRooms() {
        // A missing or empty data list is handled like a failed load, through WHAT_SHOW_VIEW.
        if (roomListResult.data != null && !roomListResult.data.isEmpty()) {
            // A page 1 answer replaces the rooms held, so the duplicate check below compares
            // against an empty list and keeps every row.
            if (page == 1) {
                rooms = new ArrayList<LiveRoomList>();
            }
            List<LiveRoomList> temp = new ArrayList<>();
            // Collects incoming rows whose rid matches a held row. They are removed in a second
            // loop so the response list isn't changed while it is being iterated. This drops rows
            // already shown when a page is fetched again after a partial one.
            for (LiveRoomList room :
                    roomListResult.data) {
                for (LiveRoomList rr : rooms) {
                    if (rr.rid == room.rid) {
                        temp.add(room);
                        break;
                    }
                }
            }
            for (LiveRoomList room :
                    temp) {
                roomListResult.data.remove(room);
            }
            rooms.addAll(roomListResult.data);
            pullToRefreshList.setVisibility(View.VISIBLE);
            loadingView.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);

            // Page 1 creates the adapter unless showAdHeader already made one. Later pages rely on
            // the adapter made when page 1 first delivered rows, since page only rises above 1
            // once rooms is non-empty.
            if (page == 1) {
                if (adapter == null) {
                    adapter = new LiveRoomAdapter(activity, rooms);
                    contentListView.setAdapter(adapter);
                } else {
                    adapter.updateRooms(rooms);
                    adapter.notifyDataSetChanged();
                }
            } else {

                adapter.updateRooms(rooms);
                adapter.notifyDataSetChanged();
            }
            contentListView.setOnItemClickListener(adapter);
            // The next page follows the rows held, counted in pages of 10.
            page = rooms.size() / 10 + 1;
        } else {
            // With no rows, WHAT_SHOW_VIEW decides between keeping the current list and showing
            // the no-data view.
            handler.sendEmptyMessage(WHAT_SHOW_VIEW);
        }
        pullToRefreshList.onRefreshComplete();
        loadingView.onRefreshComplete();
    }

    private void scheduleRoomRefresh() {
        // Removing first keeps at most one reload pending, since both onCreateView and onResume
        // call this. The same holds for the can-start check below.
        handler.removeMessages(WHAT_REFRESH_VIEW_AT_TIME);
        handler.sendEmptyMessageDelayed(WHAT_REFRESH_VIEW_AT_TIME, refreshIntervalMs);
    }

    private void scheduleCanStartCheck() {
        handler.removeMessages(WHAT_SCHEDULE_CAN_START_CHECK);
        handler.sendEmptyMessageDelayed(WHAT_SCHEDULE_CAN_START_CHECK, retryIntervalMs);
    }

    private void loadCanStart() {
        liveRoomApi.getCanStart(new OnRequestListener() {
            @Override
            public void onResponse(String url, int errorCode, Object obj, int index, Request request, Map<String, String> responseHeaders) {
                // Failed or unexpected responses are ignored, so the last canStartResult stays
                // with the adapter.
                if (obj != null && obj instanceof CanStartResult) {
                    canStartResult = (CanStartResult) obj;
                    handler.sendEmptyMessage(WHAT_UPDATE_CAN_START);
                }
            }
        });
    }

    private void loadAds() {
       LookVideoApi.getInstance(activity).getCateTaskAd(new OnRequestListener() {
           @Override
           public void onResponse(String url, int errorCode, Object obj, int index, Request request, Map<String, String> responseHeaders) {
               // The header is shown or replaced only for an ok, non-empty result. Any other
               // answer changes nothing, so a header already shown stays as it was.
               if(obj!=null&&obj instanceof CateTaskAdResult){
                   adResult = (CateTaskAdResult) obj;
                   if(adResult.ok&&adResult.data!=null&&!adResult.data.isEmpty()){
                       handler.sendEmptyMessage(WHAT_SHOW_AD_VIEW);
                   }
               }
           }
       },categoryId+"");
    }

    class AdPagerAdapter extends PagerAdapter {

        private List<CateTaskAd> ads;

        public AdPagerAdapter(List<CateTaskAd> ads) {
            this.ads = ads;
        }

        private final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        /**
         * Uses one placeholder image while loading, for an empty address and on failure. Loading
         * starts after a 300 ms delay, images are cached in memory and on disk, and they are drawn
         * with rounded corners of radius 6.
         */
        private final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.video_item_moren) // resource
                // or
                // drawable
                .showImageForEmptyUri(R.drawable.video_item_moren).showImageOnFail(R.drawable.video_item_moren).delayBeforeLoading(300).decodingOptions(decodeOptions).cacheInMemory(true)
                .cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6))
                .build();

        @Override
        public int getCount() {
            return ads.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            Log.i("", "instantiateItem position:" + position);
            final CateTaskAd obj = ads.get(position);
            View view = LayoutInflater.from(activity).inflate(R.layout.task_ad_item, null);
            Button btn = (Button) view.findViewById(R.id.btn_title);
            btn.setText(obj.title);
            ImageView photo = (ImageView) view.findViewById(R.id.iv_ad_photo);
            photo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                        // A tap does something only when filterTouristsMode returns true: it opens
                        // the prepare screen and counts the click with the ad's type.
                        if (FilterUtil.filterTouristsMode()) {
                            Intent intent = new Intent(getActivity(), LiveRoomPrepareActivity.class);
                            getActivity().startActivity(intent);
                            String type = obj.type;
                            // A blank ad type is reported as "createLiveRoom".
                            if (type == null || type.trim().length() == 0) type = "createLiveRoom";
                            AdClickCount.categoryAdClick(activity, categoryId, type);
                        }
                }
            });
            FangYanApplication.getImageLoader(activity).displayImage(obj.recomd_img, photo, displayOptions);

            ((ViewPager) container).addView(view);
            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Clears the page's image. If the image view's tag holds a Bitmap, that bitmap is
            // recycled and the tag cleared before the page is removed from the pager.
            if (object instanceof View) {
                View view = (View) object;
                ImageView iv = (ImageView) view.findViewById(R.id.iv_ad_photo);
                iv.setImageBitmap(null);
                Bitmap bmp = (Bitmap) iv.getTag();
                if (bmp != null) {
                    bmp.recycle();
                    iv.setTag(null);
                }
            }
            ((ViewPager) container).removeView((View) object);
        }
    }

    private void showAdHeader() {
        View advertisementView = LayoutInflater.from(getActivity()).inflate(R.layout.task_advertisement_view, null);

        // Creates the room adapter if no rooms have arrived yet, so the list has an adapter when
        // the header is added and the list is shown.
        if (adapter == null) {
            adapter = new LiveRoomAdapter(activity, rooms);
            contentListView.setAdapter(adapter);
        }
        // A non-null adPagerAdapter marks that a header was already added. Only the first ad
        // result adds the inflated layout to the list as a header.
        if (adPagerAdapter == null) {
            adPagerAdapter = new AdPagerAdapter(adResult.data);
            adPager = (ViewPager) advertisementView.findViewById(R.id.pager);
            adIndicator = (CirclePageIndicator) advertisementView.findViewById(R.id.indicator);
            adPager.setAdapter(adPagerAdapter);
            adIndicator.setViewPager(adPager);
            contentListView.addHeaderView(advertisementView);
            adapter.notifyDataSetChanged();
        } else {
            adPagerAdapter = new AdPagerAdapter(adResult.data);
            adPager = (ViewPager) advertisementView.findViewById(R.id.pager);
            adIndicator = (CirclePageIndicator) advertisementView.findViewById(R.id.indicator);
            adPager.setAdapter(adPagerAdapter);
            adIndicator.setViewPager(adPager);
        }


    }

}
