/*
 * Shows the DiscoverMapData list from the host activity's "datas" intent extra as ViewPager pages
 * of up to four rows each, with a LinePageIndicator tracking the current page. Each page gets its
 * own ListView and ListVideoViewAdpter over its slice of the shared videoList. A row shows a live
 * or a video info block depending on vtype; its play button opens NoTaskPlayerActivity and its
 * description button opens DiscoverVideoDetailActivity. Row images first show a default drawable
 * and are then requested through DiscoverApi, and two listeners decode the base64 responses and
 * post each bitmap to the view carried as the request's tag on the UI thread. The back button and
 * each page's close button finish the host activity.
 */
package com.valrirel.fangyan.activity.discover;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldevel.base.frame.PageFragment;
import com.weldevel.base.utils.BitmapUtils;
import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.shooting.NoTaskPlayerActivity;
import com.valrirel.fangyan.core.mapping.discover.DiscoverMapData;
import com.valrirel.fangyan.core.mapping.task.PlayInfor;
import com.valrirel.fangyan.http.DiscoverApi;
import com.valrirel.fangyan.setting.AppNetConfig;
import com.viewpagerindicator.LinePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 这几的视频包含同直播
 */
public class DiscoverMapVideoGroupFragment extends PageFragment {

    private final String logTag = DiscoverMapVideoGroupFragment.class.getSimpleName();

    private ViewPager pager;
    private Context context;
    private LinePageIndicator indicator;
    /**
     * Read once in onCreateView and shared by both adapters; the pager adapter slices it into
     * groups of four, so it must be set before the pager first asks for its count.
     */
    private List<DiscoverMapData> videoList;
    private VideoGroupPagerAdapter pagerAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Loaded before the adapter is attached, because setAdapter leads the pager to call
        // getCount, which reads videoList.
        videoList = getVideoList();

        final View v = inflater.inflate(R.layout.discover_map_group_video_fragment, null);

        pagerAdapter = new VideoGroupPagerAdapter();
        // Cached so openVideoDetail and the DiscoverApi calls can reach the activity from click
        // handlers and row-binding code.
        context = getActivity();

        pager = (ViewPager) v.findViewById(R.id.pager);

        pager.setAdapter(pagerAdapter);

        // Keeps up to two pages on each side of the current one built, so their rows and image
        // requests are not torn down and redone on every swipe.
        pager.setOffscreenPageLimit(2);

        indicator = (LinePageIndicator) v.findViewById(R.id.indicator);
        // Bound after setAdapter, since LinePageIndicator reads the pager's adapter when it is
        // attached.
        indicator.setViewPager(pager);

        Log.v(logTag,"onCreateView");

        // Ends the whole host activity, not just this fragment.
        Button b = (Button) v.findViewById(R.id.id_discover_map_video_group_back_bt);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        return v;

    }

    @Override
    public View onCreatePage(LayoutInflater inflater, ViewGroup container) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.task_schedule_fragment, null);
        super.onCreatePage(inflater,container);

        return v;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }


    @Override
    public String getPageTitle() {
        return "";
    }

    @Override
    public int getPageIcon() {
        return R.drawable.menu_item_discover;
    }

    @Override
    public void onIntoPage() {
        Log.v(logTag,"onIntoPage");
    }

    @Override
    public void onLeavePage() {
        Log.v(logTag,"onLeavePage");


    }

    @Override
    public void onDestroy() {
        Log.v(logTag,"onDestroy");
        super.onDestroy();
    }

    /**
     * Returns null when the host activity's intent carries no "datas" extra; getActivity() must be
     * non-null, so this only works while the fragment is attached.
     */
    private List<DiscoverMapData> getVideoList() {
        Intent i = getActivity().getIntent();
        return i.getParcelableArrayListExtra("datas");
    }


    /**
     * Splits videoList into pages of four; each page view is also its own key object, so
     * isViewFromObject is a plain identity check.
     */
    class VideoGroupPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            int page = videoList.size();
            // Ceiling division: 9 items give 9 / 4 = 2 with remainder 1, so 3 pages; 8 items give
            // exactly 2; an empty list gives 0 pages.
            return page % 4 == 0 ? page / 4 : page / 4 + 1;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(View container, int position) {


            // Each page is inflated fresh; nothing is reused between positions, and destroyItem
            // simply drops the view.
            View v = getLayoutInflater(null).inflate(R.layout.discover_map_group_video_page, null);

            final ImageButton imb = (ImageButton) v.findViewById(R.id.id_video_group_close);
            imb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    getActivity().finish();
                }
            });

            ListView lv = (ListView) v.findViewById(R.id.id_video_group_list_view);

            List<DiscoverMapData> datas = new ArrayList<DiscoverMapData>(4);

            // Page position covers indices position*4 to position*4+3; for position 2 with 9 items
            // only index 8 exists, so the size check drops the rest and the last page holds one
            // row.
            for (int i = position * 4; i < (position + 1) * 4; i++) {
                if (i < videoList.size()) {
                    datas.add(videoList.get(i));
                }
            }

            // A new row adapter per page over that page's own slice, so row positions run 0 to 3
            // within the page rather than indexing videoList.
            ListVideoViewAdpter adapter = new ListVideoViewAdpter(datas);
            lv.setAdapter(adapter);

            adapter.notifyDataSetChanged();
            ViewPager pager = (ViewPager) container;
            // The view must be added to the pager before it is returned as the page key;
            // destroyItem removes the same object.
            pager.addView(v);

            return v;

        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }


    /**
     * Binds one page's slice of at most four items to its ListView; positions here index that
     * slice.
     */
    class ListVideoViewAdpter extends BaseAdapter {


        private List<DiscoverMapData> videos;

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int position) {
            return videos.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // Derived from the item's hashCode, so stability and uniqueness depend on how
            // DiscoverMapData defines hashCode.
            return videos.get(position).hashCode();
        }

        public ListVideoViewAdpter(List<DiscoverMapData> videos) {
            this.videos = videos;
        }

        /**
         * Caches a row's child views in the row's tag so findViewById runs only when the row is
         * first inflated; position is rewritten on every bind.
         */
        public final class ViewHolder {

            public ViewGroup liveInfoLayout;//直播信息
            public ViewGroup videoInfoLayout;//视频信息

            public TextView payAccount;//交易数量
            public TextView videoPeopleAccount;//视频观看数量
            public TextView livePeopleAccount;//直播观看数量

            public ImageView portrait;//个人头像

            public Button descButton;//描述
            public ImageButton playButton;//播放

            public int position;

        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder h;

            if (convertView == null) {

                h = new ViewHolder();
                // Final alias so the click listeners, created once per row, can read the holder's
                // current position later.
                final ViewHolder holder = h;

                convertView = getLayoutInflater(null).inflate(R.layout.discover_map_video_group_list_view_item, null);

                h.liveInfoLayout = (ViewGroup) convertView.findViewById(R.id.id_live_infor_layout);
                h.videoInfoLayout = (ViewGroup) convertView.findViewById(R.id.id_video_infor_layout);

                h.payAccount = (TextView) convertView.findViewById(R.id.id_pay_account);
                h.videoPeopleAccount = (TextView) convertView.findViewById(R.id.id_video_people_account);
                h.livePeopleAccount = (TextView) convertView.findViewById(R.id.id_live_people_account);

                h.portrait = (ImageView) convertView.findViewById(R.id.id_portrait);

                h.descButton = (Button) convertView.findViewById(R.id.id_desc);

                h.playButton = (ImageButton) convertView.findViewById(R.id.id_play_btn);
                h.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads holder.position at click time, so a recycled row plays the item it
                        // currently shows rather than the one it was created for.
                        playVideo(videos.get(holder.position));
                    }
                });

                h.descButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openVideoDetail(videos.get(holder.position));
                    }
                });

                convertView.setTag(h);

            } else {
                h = (ViewHolder) convertView.getTag();
            }
            // Must be updated on every bind, recycled rows included, because the listeners above
            // were created only once.
            h.position = position;

            //设置内部信息
            DiscoverMapData vdata = videos.get(position);

            // vtype 0 shows the live block with okcnt as its viewer count and vtype 1 the video
            // block; any other value touches neither block, so a recycled row keeps the visibility
            // of its previous item.
            if (vdata.vtype == 0) {
                ViewGroup vg = h.liveInfoLayout;
                vg.setVisibility(View.VISIBLE);

                vg = h.videoInfoLayout;
                vg.setVisibility(View.INVISIBLE);

                TextView tv = h.livePeopleAccount;
                tv.setText(String.valueOf(vdata.okcnt));

            } else if (vdata.vtype == 1) {
                ViewGroup vg = h.videoInfoLayout;
                vg.setVisibility(View.VISIBLE);

                vg = h.liveInfoLayout;
                vg.setVisibility(View.INVISIBLE);

                TextView tv = h.videoPeopleAccount;
                tv.setText(String.valueOf(vdata.okcnt));
            }

            Button button = h.descButton;
            // Two tab characters are appended after the description text.
            button.setText(vdata.desc + "\t\t");

            ImageView portrait = h.portrait;

            // Defaults are set before the async loads start, so a recycled row does not keep the
            // previous item's images; a load replaces them only if a bitmap arrives.
            portrait.setImageResource(R.drawable.default_portrait_video_list);

            ImageButton playBt = h.playButton;
            playBt.setBackgroundResource(R.drawable.default_portrait_video_list);

            loadPortrait(vdata, portrait);
            loadCoverImage(vdata, playBt);

            return convertView;
        }


    }

    //播放视频
    private void playVideo(DiscoverMapData data) {

        // Copies the fields the player needs into a PlayInfor, which is serialized to JSON and
        // passed as the "video" string extra.
        PlayInfor infor = new PlayInfor();

        infor.auther = data.auther;
        infor.desc = data.desc;
        infor.okcnt = data.okcnt;
        infor.vid = data.vid;
        infor.vimgurl = data.vimgurl;
        infor.vtype = data.vtype;
        infor.vurl = data.vurl;

        //启动播放页面,正常播放
        String jsonString = JacksonUtils.shareJacksonUtils().parseObj2Json(infor);

        Intent intent = new Intent(getActivity(), NoTaskPlayerActivity.class);

        intent.putExtra("video", jsonString);

        getActivity().startActivity(intent);
    }

    //打开视频详情信息
    public void openVideoDetail(DiscoverMapData data) {
        // Appends the item id as a vid query parameter, e.g. vid 42 gives the detail base URL plus
        // "?vid=42"; the result goes to the detail activity as its "url" extra.
        String url = AppNetConfig.videoDetailPageUrl + "?vid=" + data.vid;

        Intent i = new Intent(context, DiscoverVideoDetailActivity.class);
        i.putExtra("url", url);

        context.startActivity(i);

    }


    /**
     * Starts an avatar request only when data and its avatar are non-null and the trimmed avatar
     * is non-empty; otherwise the default portrait set in getView stays. The listener expects the
     * target view back as the request's tag.
     */
    private void loadPortrait(DiscoverMapData data,ImageView bt){
        boolean isValid = true;

        if(data ==null || data.avatar ==null){
            isValid = false;
        }

        if(isValid && data.avatar.trim().length()==0){
            isValid = false;
        }

        if(isValid){
            DiscoverApi.getInstance(context).loadAvatarImage(portraitLoadListener,data,bt);
        }

    }

    /**
     * Skips items whose cover URL is null or blank, leaving the default background; unlike
     * loadPortrait it assumes data itself is non-null.
     */
    private void loadCoverImage(DiscoverMapData data,ImageButton bt){
        if(data.vimgurl ==null || data.vimgurl.trim().length() == 0){
            return ;
        }

        DiscoverApi.getInstance(context).loadButtonImage(coverLoadListener,data,bt);

    }


    /**
     * A null or non-String response yields a null bitmap, which applyCoverBitmap ignores, so a
     * failed load leaves the default background.
     */
    private OnRequestListener coverLoadListener = new OnRequestListener() {
        @Override
        public void onResponse(String url, int status, Object response, int errorCode, Request request, Map<String, String> headers) {

            Bitmap b = null;

            if(response!= null && response instanceof  String){
                b = BitmapUtils.base64String2Bitmap((String) response);
            }

            applyCoverBitmap(b,(ImageButton) request.getTag());
        }
    };

    /**
     * Same decode as the cover listener, but the result becomes the ImageView's image rather than
     * a background.
     */
    private OnRequestListener portraitLoadListener = new OnRequestListener() {
        @Override
        public void onResponse(String url, int status, Object response, int errorCode, Request request, Map<String, String> headers) {

            Bitmap b = null;

            if(response!= null && response instanceof  String){
                b = BitmapUtils.base64String2Bitmap((String) response);
            }

            applyPortraitBitmap(b,(ImageView) request.getTag());
        }
    };

    /**
     * Returns early when there is nothing to set or the fragment is detached; the view update is
     * posted so it runs on the UI thread whichever thread delivered the response.
     */
    private void applyCoverBitmap(final Bitmap bitmap,final ImageButton bt){
        if(bitmap == null || bt == null){
            return ;
        }

            Activity activity = getActivity();
            if(activity == null){
                return ;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Wrapped as a drawable because the cover becomes the button's background, not
                    // its image source.
                    BitmapDrawable bmdw = new BitmapDrawable(bitmap);
                    bt.setBackground(bmdw);

                }
            });
    }

    /**
     * Same guards as applyCoverBitmap; getActivity() is null once the fragment is detached, and
     * then the bitmap is dropped.
     */
    private void applyPortraitBitmap(final Bitmap bitmap,final ImageView img){
        if(bitmap == null || img == null){
            return ;
        }

        Activity activity = getActivity();
        if(activity == null){
            return ;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                img.setImageBitmap(bitmap);
            }
        });

    }
}
