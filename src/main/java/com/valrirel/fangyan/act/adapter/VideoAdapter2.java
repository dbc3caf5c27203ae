/*
 * Turns a flat list of CategoryVideo into display rows and binds each row to one recycled layout,
 * shown either as a single large card or as two small tiles side by side. buildRows runs in the
 * constructor and in setVideos, and getCount, getItem and getView all read the rows it produces.
 * Images load through the application's image loader. A shared attach-state listener cancels loads
 * when an image view detaches and reloads them from the URL kept in the view's tag when it
 * reattaches. Each ViewHolder is also the click listener for its row, and uses the position stored
 * at bind time to play a video, open a detail screen or open a user screen.
 */
package com.valrirel.fangyan.act.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.StringUtils;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.BaseActivity;
import com.valrirel.fangyan.act.VideoDetailActivity;
import com.valrirel.fangyan.act.model.CategoryVideo;
import com.valrirel.fangyan.act.model.JSPlugin;
import com.valrirel.fangyan.act.model.VideoDetailInfo;
import com.valrirel.fangyan.act.view.NoDataLoadingView;
import com.valrirel.fangyan.activity.me.UserDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The list view sees rows, not videos, so positions passed to the BaseAdapter methods are row
 * indexes.
 */
public class VideoAdapter2 extends BaseAdapter implements AdapterView.OnItemClickListener
{
    /**
     * Source list, held by reference; it must be non-null, because buildRows calls size() on it
     * straight away.
     */
    private List<CategoryVideo> videos;
    /**
     * Each inner list holds one or two videos, in source order; the whole structure is rebuilt
     * from videos rather than edited in place.
     */
    private List<List<CategoryVideo>> rows;
    private Context context;
    /**
     * Built from the context cast to BaseActivity, so the adapter can only be created with a
     * BaseActivity context.
     */
    private JSPlugin plugin;

    @Override
    public Object getItem(int position)
    {
        // Returns the whole row list, so callers get one or two CategoryVideo objects, never a
        // single video.
        return getRow(position);
    }

    // 每8个视频一组：第1、4个单独成一行，第2、5、7个与其后一个合成一行
    private void buildRows()
    {
        // Worked example with 10 videos: index 0 is alone, 1+2 pair, 3 is alone, 4+5 pair, 6+7
        // pair, 8 (the ninth, so mod 8 is 1) is alone, and 9 (the tenth, mod 8 is 2) has no
        // partner, which gives 6 rows. An empty list gives no rows.
        rows = new ArrayList<List<CategoryVideo>>();
        List<CategoryVideo> list = new ArrayList<CategoryVideo>();
        for (int i = 0; i < videos.size(); i++)
        {
            // Positions 3, 6 and 8 (mod 8 is 0) fall through both tests, because the pairing
            // branch has already consumed them.
            if ((i + 1) % 8 == 1 || (i + 1) % 8 == 4){
                list = new ArrayList<CategoryVideo>();
                list.add(videos.get(i));
                rows.add(list);
            } else if((i + 1) % 8 == 2 || (i + 1) % 8 == 5 || (i + 1) % 8 == 7){
                list = new ArrayList<CategoryVideo>();
                list.add(videos.get(i));
                // When a pairing position is the last video, the row keeps just one item, and
                // getView then draws it as a large card instead of a half-empty pair.
                if (i < videos.size() - 1){
                    list.add(videos.get(i+1));
                    // Advancing here stops the partner from being handled again on the next pass
                    // of the loop.
                    i++;
                }
                rows.add(list);
            }
        }
    }

    public VideoAdapter2(Context context, List<CategoryVideo> videos)
    {
        super();
        this.context = context;
        this.plugin = new JSPlugin((BaseActivity)context);
        this.videos = videos;
        // Rows are built before the first getCount call, so the list view never sees a null rows
        // field.
        buildRows();
    }

    public void setVideos(List<CategoryVideo> videos)
    {
        this.videos = videos;
        buildRows();
        // Runs after buildRows so that the list view, when it requeries, reads the new row count.
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // Row count, not video count: 10 videos give 6.
        return rows.size();
    }

    public List<CategoryVideo> getRow(int position)
    {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row index doubles as the id, so ids are not stable across setVideos calls.
        return position;
    }

    /**
     * RGB_565 uses 2 bytes per pixel with no alpha channel, half of ARGB_8888. Both option objects
     * are shared by every adapter instance.
     */
    private static final BitmapFactory.Options headDecodeOptions = new BitmapFactory.Options();
    private static final BitmapFactory.Options videoDecodeOptions = new BitmapFactory.Options();
    static
    {
        headDecodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        videoDecodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    /**
     * Avatar settings: one placeholder covers loading, an empty URL and failure, there is a 300 ms
     * delay before loading, images are cached in memory and on disk, and the 360-pixel corner
     * radius draws the avatar as a circle or pill.
     */
    private static final DisplayImageOptions headImageOptions = new DisplayImageOptions.Builder()
    .showImageOnLoading(R.drawable.video_item_head_img)
    .showImageForEmptyUri(R.drawable.video_item_head_img)
    .showImageOnFail(R.drawable.video_item_head_img)
    .delayBeforeLoading(300)
    .decodingOptions(headDecodeOptions)
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .displayer(new RoundedBitmapDisplayer(360))
    .build();

    /**
     * Thumbnail settings match the avatar ones but use the thumbnail placeholder and only a
     * 6-pixel corner radius.
     */
    private static final DisplayImageOptions videoImageOptions = new DisplayImageOptions.Builder()
    .showImageOnLoading(R.drawable.video_item_moren)
    .showImageForEmptyUri(R.drawable.video_item_moren)
    .showImageOnFail(R.drawable.video_item_moren)
    .delayBeforeLoading(300)
    .decodingOptions(videoDecodeOptions)
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .displayer(new RoundedBitmapDisplayer(6))
    .build();

    private static final DisplayImageOptions plainVideoImageOptions = new DisplayImageOptions.Builder()
    .showImageOnLoading(R.drawable.video_item_moren)
    .showImageForEmptyUri(R.drawable.video_item_moren)
    .showImageOnFail(R.drawable.video_item_moren)
    .delayBeforeLoading(300)
    .decodingOptions(videoDecodeOptions)
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .build();

    /**
     * A single static instance serves every image view in every row and tells them apart by view
     * id. Because reattaching reloads from the tag, getView must set each tag to the current URL,
     * and any tag on these views must be a String or null.
     */
    private static final View.OnAttachStateChangeListener attachStateListener = new View.OnAttachStateChangeListener()
    {

        @Override
        public void onViewDetachedFromWindow(View v)
        {
            // Image views with other ids, and views that are not ImageViews, are ignored.
            if (v instanceof ImageView){
                if (R.id.iv_head_img == v.getId()){
                    resetImage((ImageView)v, R.drawable.video_item_head_img);
                }else if (R.id.iv_video_img == v.getId()){
                    resetImage((ImageView)v, R.drawable.video_item_moren);
                }else if (R.id.iv_video_img1 == v.getId()){
                    resetImage((ImageView)v, R.drawable.video_item_moren);
                }else if (R.id.iv_video_img2 == v.getId()){
                    resetImage((ImageView)v, R.drawable.video_item_moren);
                }
            }
        }

        @Override
        public void onViewAttachedToWindow(View v)
        {
            // The image options chosen here must match those in getView, or a reattached view
            // would be drawn with different rounding.
            if (v instanceof ImageView){
                if (R.id.iv_head_img == v.getId()){
                    loadImage((ImageView)v, (String)v.getTag(), headImageOptions);
                }else if (R.id.iv_video_img == v.getId()){
                    loadImage((ImageView)v, (String)v.getTag(), videoImageOptions);
                }else if (R.id.iv_video_img1 == v.getId()){
                    loadImage((ImageView)v, (String)v.getTag(), videoImageOptions);
                }else if (R.id.iv_video_img2 == v.getId()){
                    loadImage((ImageView)v, (String)v.getTag(), videoImageOptions);
                }
            }
        }

    };

    private static void resetImage(ImageView view, int res){
        // The pending task is cancelled first so that a load finishing late cannot replace the
        // placeholder set on the next line.
        FangYanApplication.getImageLoader(view.getContext()).cancelDisplayTask(view);
        view.setImageResource(res);
    }

    private static void loadImage(ImageView view, String url, DisplayImageOptions options){
        // The loader returns at once and fills the view later, so a recycled view can briefly show
        // the previous image or the placeholder.
        FangYanApplication.getImageLoader(view.getContext()).displayImage(url, view, options);
    }


    /**
     * Set only when a view is first inflated for row 0; a recycled view later bound to row 0 does
     * not update it.
     */
    public NoDataLoadingView noDataLoading;

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;
        List<CategoryVideo> row = rows.get(position);
        if (null == convertView){
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the layout parameters on the layout's root element
            // are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.video_adapter, null);
            //视频主图
            viewHolder.videoImage = (ImageView) convertView.findViewById(R.id.iv_video_img);
            //操作按钮
            viewHolder.videoNameButton = (Button) convertView.findViewById(R.id.btn_video_name);
            //头像
            viewHolder.headImage = (ImageView) convertView.findViewById(R.id.iv_head_img);
            //用户名字
            viewHolder.userName = (TextView) convertView.findViewById(R.id.tv_user_name);
            //视频地点
            viewHolder.videoLocation = (TextView) convertView.findViewById(R.id.tv_video_loc);
            //点赞
            viewHolder.goodCount = (TextView) convertView.findViewById(R.id.tv_good_count);
            //现在看的人
            viewHolder.peopleCount = (TextView) convertView.findViewById(R.id.tv_people_count);
            //金额
            viewHolder.money = (TextView) convertView.findViewById(R.id.tv_money);
            //视频时长
            viewHolder.videoTime = (TextView) convertView.findViewById(R.id.tv_video_time);
            //正在直播
            viewHolder.liveIcon = (ImageView) convertView.findViewById(R.id.iv_live_ic);
            //正在人数
            viewHolder.peopleIcon = (ImageView) convertView.findViewById(R.id.iv_people_count);
            //无数据或是读取中
            viewHolder.noDataView = (NoDataLoadingView) convertView.findViewById(R.id.view_no_data_loading);

            viewHolder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.ry_video);
            
            viewHolder.videoImage1 = (ImageView) convertView.findViewById(R.id.iv_video_img1);
            viewHolder.videoNameButton1 = (Button) convertView.findViewById(R.id.btn_video_name1);
            viewHolder.liveIcon1 = (ImageView) convertView.findViewById(R.id.iv_live_ic1);
            viewHolder.smallLayout = (LinearLayout) convertView.findViewById(R.id.ry_small);
            viewHolder.videoTime1 = (TextView) convertView.findViewById(R.id.tv_video_time1);
            viewHolder.videoImageLayout1 = (RelativeLayout) convertView.findViewById(R.id.ry_video_img1);
            
            viewHolder.videoImage2 = (ImageView) convertView.findViewById(R.id.iv_video_img2);
            viewHolder.videoNameButton2 = (Button) convertView.findViewById(R.id.btn_video_name2);
            viewHolder.liveIcon2 = (ImageView) convertView.findViewById(R.id.iv_live_ic2);
            viewHolder.videoTime2 = (TextView) convertView.findViewById(R.id.tv_video_time2);
            viewHolder.videoImageLayout2 = (RelativeLayout) convertView.findViewById(R.id.ry_video_img2);
            
            
            // Exposes the no-data view of row 0 to the owner, which matches the single-row empty
            // case below.
            if (0 == position){
                noDataLoading = viewHolder.noDataView;
            }


            // Every clickable child shares the holder as its listener, so a click finds its row
            // only through viewHolder.position.
            viewHolder.videoImage.setOnClickListener(viewHolder);
            viewHolder.headImage.setOnClickListener(viewHolder);
            viewHolder.videoNameButton.setOnClickListener(viewHolder);
            viewHolder.videoLocation.setOnClickListener(viewHolder);
            viewHolder.userName.setOnClickListener(viewHolder);
            viewHolder.videoImage1.setOnClickListener(viewHolder);
            viewHolder.videoNameButton1.setOnClickListener(viewHolder);
            viewHolder.videoImage2.setOnClickListener(viewHolder);
            viewHolder.videoNameButton2.setOnClickListener(viewHolder);
            // The holder is stored as the row view's tag, so recycled views skip all the
            // findViewById calls.
            convertView.setTag(viewHolder);
            // Listeners are added only when a view is inflated, so a recycled view never collects
            // duplicate listeners.
            viewHolder.videoImage.addOnAttachStateChangeListener(attachStateListener);
            viewHolder.headImage.addOnAttachStateChangeListener(attachStateListener);
            viewHolder.videoImage1.addOnAttachStateChangeListener(attachStateListener);
            viewHolder.videoImage2.addOnAttachStateChangeListener(attachStateListener);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Refreshed on every bind, because a recycled view may have been showing a different row.
        viewHolder.position = position;
        CategoryVideo data = row.get(0);
        // Shows the no-data view only when the whole list is one row and that row's first video
        // has a null vid; for example, a single video with no vid shows the empty state instead of
        // a card.
        if (rows.size()==1 && data.vid==null){
            viewHolder.noDataView.setVisibility(View.VISIBLE);
            viewHolder.videoLayout.setVisibility(View.GONE);
            viewHolder.smallLayout.setVisibility(View.GONE);
        }else if(row.size() == 1){
            viewHolder.videoLayout.setVisibility(View.VISIBLE);
            viewHolder.smallLayout.setVisibility(View.GONE);
            viewHolder.noDataView.setVisibility(View.GONE);

            //设置tag
            viewHolder.videoImage.setTag(data.vimgurl);
            viewHolder.headImage.setTag(data.avatar);
            //主播头像
            loadImage(viewHolder.headImage, data.avatar, headImageOptions);
            //直播缩略图
            loadImage(viewHolder.videoImage, data.vimgurl, videoImageOptions);
            //直播描述
            viewHolder.videoNameButton.setText(data.desc);
            //直播昵称
            viewHolder.userName.setText(data.nick);
            //直播地点
            viewHolder.videoLocation.setText(StringUtils.isEmpty(data.addr)?"火星":data.addr);
            //直播赞数
            viewHolder.goodCount.setText(String.valueOf(data.okcnt));
            //直播金额
            viewHolder.money.setText(String.valueOf(data.reward));
            //视频时长
            viewHolder.videoTime.setText(VideoDetailInfo.createDurationStr(data.duration));
            // Both branches set the icon, its visibility and the count, so a recycled view never
            // keeps the previous row's live state.
            if (data.vtype == 0)
            {//直播  显示正在直播，显示直播观看人数。
                viewHolder.liveIcon.setVisibility(View.VISIBLE);
                viewHolder.peopleIcon.setImageResource(R.drawable.video_ic_people);
                viewHolder.peopleCount.setText(String.valueOf(data.livecnt));
            }else{
                viewHolder.liveIcon.setVisibility(View.GONE);
                viewHolder.peopleIcon.setImageResource(R.drawable.video_ic_see);
                viewHolder.peopleCount.setText(String.valueOf(data.cnt));
            }
            
            
        }else{
            // Any other row has exactly two items, because buildRows never makes a row longer than
            // two, so row.get(1) below is always in range.
            viewHolder.videoLayout.setVisibility(View.GONE);
            viewHolder.smallLayout.setVisibility(View.VISIBLE);
            viewHolder.noDataView.setVisibility(View.GONE);
            
            // The tag is set before loading so that a detach and reattach reloads this row's
            // thumbnail, not the last one shown.
            viewHolder.videoImage1.setTag(data.vimgurl);
            loadImage(viewHolder.videoImage1, data.vimgurl, videoImageOptions);
            //直播描述
            viewHolder.videoNameButton1.setText(data.desc);
            //视频时长
            viewHolder.videoTime1.setText(VideoDetailInfo.createDurationStr(data.duration));
            
            if (data.vtype == 0)
            {//直播  显示正在直播。
                viewHolder.liveIcon1.setVisibility(View.VISIBLE);
            }else{
                viewHolder.liveIcon1.setVisibility(View.GONE);
            }
            
            // The second tile follows the same steps as the first, with the item at index 1.
            CategoryVideo data2 = row.get(1);
            viewHolder.videoImage2.setTag(data2.vimgurl);
            loadImage(viewHolder.videoImage2, data2.vimgurl, videoImageOptions);
            //直播描述
            viewHolder.videoNameButton2.setText(data2.desc);
            //视频时长
            viewHolder.videoTime2.setText(VideoDetailInfo.createDurationStr(data2.duration));
            if (data2.vtype == 0)
            {//直播  显示正在直播。
                viewHolder.liveIcon2.setVisibility(View.VISIBLE);
            }else{
                viewHolder.liveIcon2.setVisibility(View.GONE);
            }
            
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {

    }

    /**
     * Caches the views of one row layout and handles clicks for them, through the enclosing
     * adapter's rows, plugin and context.
     */
    class ViewHolder implements View.OnClickListener
    {
        ImageView videoImage;
        Button videoNameButton;
        ImageView headImage;
        TextView userName;
        TextView videoLocation;
        TextView goodCount;
        TextView peopleCount;
        TextView money;
        TextView videoTime;
        ImageView liveIcon;
        ImageView peopleIcon;
        NoDataLoadingView noDataView;
        
        RelativeLayout videoLayout;
        
        RelativeLayout videoImageLayout1;
        ImageView videoImage1;
        Button videoNameButton1;
        ImageView liveIcon1;
        TextView videoTime1;
        RelativeLayout videoImageLayout2;
        ImageView videoImage2;
        Button videoNameButton2;
        ImageView liveIcon2;
        TextView videoTime2;
        LinearLayout smallLayout;
        /**
         * The row index this holder is bound to, written by getView on every bind.
         */
        int position;

        @Override
        public void onClick(View v)
        {
            // data starts as the first video; only the second-tile cases switch to the item at
            // index 1.
            List<CategoryVideo> row = rows.get(position);
            CategoryVideo data = row.get(0);
            switch (v.getId())
            {
            case R.id.iv_video_img:
                // Playback goes through the plugin, which receives the video's toVideoData result
                // serialized to JSON by the shared Jackson helper.
                plugin.playVideo(JacksonUtils.shareJacksonUtils().parseObj2Json(data.toVideoData()));
                break;
            case R.id.btn_video_name:
                Intent videoIntent = new Intent(context, VideoDetailActivity.class);
                // The whole CategoryVideo is passed under the key "data", which only compiles if
                // the class is Serializable or Parcelable.
                videoIntent.putExtra("data", data);
                context.startActivity(videoIntent);
                break;
            // The first small tile and the large card both show the row's first item, so they
            // behave the same.
            case R.id.iv_video_img1:
                plugin.playVideo(JacksonUtils.shareJacksonUtils().parseObj2Json(data.toVideoData()));
                break;
            case R.id.btn_video_name1:
                Intent videoIntent1 = new Intent(context, VideoDetailActivity.class);
                videoIntent1.putExtra("data", data);
                context.startActivity(videoIntent1);
                break;
            // Reassigning data here affects only this case, because the switch breaks right after
            // it.
            case R.id.iv_video_img2:
                data = row.get(1);
                plugin.playVideo(JacksonUtils.shareJacksonUtils().parseObj2Json(data.toVideoData()));
                break;
            case R.id.btn_video_name2:
                Intent videoIntent2 = new Intent(context, VideoDetailActivity.class);
                videoIntent2.putExtra("data", row.get(1));
                context.startActivity(videoIntent2);
                break;

            // These three views exist only on the large card, so the first item is the one shown
            // and its auther value is sent under the key "user".
            case R.id.iv_head_img:
            case R.id.tv_video_loc:
            case R.id.tv_user_name:
                Intent intent = new Intent(context, UserDetailActivity.class);
                intent.putExtra("user", data.auther);
                context.startActivity(intent);
                break;

            // Any other view id is ignored.
            default:
                break;
            }
        }
    }

}
