/*
 * Lays out a feed of videos as list rows of two kinds: a small row with two videos side by side
 * and a normal row with one larger video. buildRows groups the flat video list into rows, and
 * getItemViewType picks the layout from each row's size. getView then binds thumbnails, avatars,
 * text and badges through a view holder. The same holder is the click listener for its row's
 * views; a tap plays a video through JSPlugin or opens the author's detail screen. setVideos
 * replaces the list and rebuilds the rows before the list is told to redraw.
 */
package com.valrirel.fangyan.act.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.StringUtils;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.BaseActivity;
import com.valrirel.fangyan.act.model.CategoryVideo;
import com.valrirel.fangyan.act.model.JSPlugin;
import com.valrirel.fangyan.act.model.VideoDetailInfo;
import com.valrirel.fangyan.act.view.transformations.CropCircleTransformation;
import com.valrirel.fangyan.activity.me.UserDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class IndexVideoAdapter extends BaseAdapter {
    /**
     * Used to inflate layouts, load images and start activities; it must be a BaseActivity, since
     * the constructor casts it for JSPlugin.
     */
    private Context context;
    /**
     * These two values are the view type ids returned by getItemViewType; they must stay between 0
     * and getViewTypeCount() - 1.
     */
    private static int TYPE_SMALL = 0;
    private static int TYPE_NORMAL = 1;
    /**
     * The flat list as given; binding reads only rows.
     */
    private List<CategoryVideo> videos;
    /**
     * Each inner list holds one video for a normal row or one or two for a small row; buildRows
     * rebuilds it from videos.
     */
    private List<List<CategoryVideo>> rows;
    /**
     * Plays a video for the hosting activity when a thumbnail or description is tapped.
     */
    private JSPlugin jsPlugin;


    public IndexVideoAdapter(Context context, List<CategoryVideo> videos) {
        this.videos = videos;
        this.context = context;
        jsPlugin = new JSPlugin((BaseActivity) context);
        // rows must exist before the first getCount call, so it is built here.
        buildRows();

    }

    // groups videos into rows of one (normal) or two (small) items
    private void buildRows() {
        rows = new ArrayList<List<CategoryVideo>>();
        List<CategoryVideo> smallRow = new ArrayList<CategoryVideo>();
        for (int i = 0; i < videos.size(); i++) {
            // Shifting by 2 and taking mod 8 gives a repeating cycle of eight videos in five rows:
            // two, one, two, two, one. Example: indices 0 and 1 form a pair (group 2), 2 stands
            // alone (group 4), 3 and 4 pair (group 5), 5 and 6 pair (group 7), 7 stands alone
            // (group 1), and 8 starts the next cycle with group 2 again.
            int group = (i + 2) % 8;
            // Groups 1 and 4 become single-video rows.
            if (group == 1 || group == 4) {
                List<CategoryVideo> row = new ArrayList<CategoryVideo>();
                row.add(videos.get(i));
                rows.add(row);
            } else if (group == 2 || group == 5 || group == 7) {
                List<CategoryVideo> row = new ArrayList<CategoryVideo>();
                row.add(videos.get(i));

                // At the end of the list a pair may get only one video, so the row has size 1 and
                // is shown as a normal row. With four videos the rows are [0,1], [2] and [3].
                if (i < videos.size() - 1) {
                    // The pre-increment consumes the second video, so the loop's i++ moves past
                    // it.
                    row.add(videos.get(++i));
                }
                rows.add(row);
            }
        }
    }

    @Override
    public Object getItem(int position) {
        // An item is a whole row, not a single video.
        return getRow(position);
    }

    @Override
    public int getCount() {
        // The list shows rows, so the count is the number of rows, not of videos.
        return rows.size();
    }

    public List<CategoryVideo> getRow(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // With two types the list hands back only a recycled view of the same type as the row, so
        // the holder in its tag always matches the layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        List<CategoryVideo> row = rows.get(position);
        // The type follows row size alone: one video gives TYPE_NORMAL and two give TYPE_SMALL, so
        // the short last pair from buildRows counts as normal.
        if (row.size() == 1) {
            type = TYPE_NORMAL;
        } else {
            type = TYPE_SMALL;
        }
        return type;

    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        List<CategoryVideo> row = rows.get(position);
        ViewHolder viewHolder = null;
        // A view is inflated only when the list has none to recycle; otherwise the holder stored
        // in the tag is reused and only the data is rebound.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            View itemLayout = null;
            if (getItemViewType(position) == TYPE_SMALL) {
                itemLayout = View.inflate(context, R.layout.index_small_video_item, null);

                // 左边视频布局
                viewHolder.smallLayout = (LinearLayout) itemLayout.findViewById(R.id.item_ll_small_video);
                viewHolder.leftVideoImg = (ImageView) itemLayout
                        .findViewById(R.id.item_iv_video_img_left);
                viewHolder.leftLiveLabel = (ImageView) itemLayout
                        .findViewById(R.id.item_iv_live_label_left);
                viewHolder.leftTime = (TextView) itemLayout.findViewById(R.id.item_tv_time_left);
                viewHolder.leftAvatar = (ImageView) itemLayout
                        .findViewById(R.id.item_ava_small_portrait_left);
                viewHolder.leftVerified = (ImageView) itemLayout
                        .findViewById(R.id.item_v_account_left);
                viewHolder.leftDesc = (TextView) itemLayout
                        .findViewById(R.id.item_tv_describe_left);


                // 右边视频布局
                viewHolder.rightVideoImg = (ImageView) itemLayout
                        .findViewById(R.id.item_iv_video_img_right);
                viewHolder.rightLiveLabel = (ImageView) itemLayout
                        .findViewById(R.id.item_iv_live_label_right);
                viewHolder.rightTime = (TextView) itemLayout.findViewById(R.id.item_tv_time_right);
                viewHolder.rightAvatar = (ImageView) itemLayout
                        .findViewById(R.id.item_ava_small_portrait_right);
                viewHolder.rightVerified = (ImageView) itemLayout
                        .findViewById(R.id.item_v_account_right);
                viewHolder.rightDesc = (TextView) itemLayout
                        .findViewById(R.id.item_tv_describe_right);

                // The holder itself handles the clicks, so the handler finds the row through the
                // holder's current position.
                viewHolder.leftVideoImg.setOnClickListener(viewHolder);
                viewHolder.leftAvatar.setOnClickListener(viewHolder);
                viewHolder.leftDesc.setOnClickListener(viewHolder);
                viewHolder.rightVideoImg.setOnClickListener(viewHolder);
                viewHolder.rightAvatar.setOnClickListener(viewHolder);
                viewHolder.rightDesc.setOnClickListener(viewHolder);

            } else {
                itemLayout = View.inflate(context, R.layout.index_normal_video_item, null);

                viewHolder.normalLayout = (LinearLayout) itemLayout
                        .findViewById(R.id.item_ll_normal_video);
                viewHolder.normalVideoImg = (ImageView) itemLayout
                        .findViewById(R.id.item_iv_video_img_normal);
                viewHolder.normalLiveLabel = (ImageView) itemLayout
                        .findViewById(R.id.item_iv_live_label_normal);
                viewHolder.normalTime = (TextView) itemLayout.findViewById(R.id.item_tv_time_normal);
                viewHolder.normalAvatar = (ImageView) itemLayout
                        .findViewById(R.id.item_ava_small_portrait_normal);
                viewHolder.normalVerified = (ImageView) itemLayout
                        .findViewById(R.id.item_v_account_normal);
                viewHolder.normalDesc = (TextView) itemLayout
                        .findViewById(R.id.item_tv_describe_normal);

                viewHolder.normalName = (TextView) itemLayout.findViewById(R.id.item_tv_name_normal);
                viewHolder.normalDress = (TextView) itemLayout
                        .findViewById(R.id.item_tv_dress_normal);
                viewHolder.normalMoney = (TextView) itemLayout
                        .findViewById(R.id.item_tv_money_normal);
                viewHolder.normalPeople = (TextView) itemLayout
                        .findViewById(R.id.item_tv_people_normal);
                viewHolder.normalLike = (TextView) itemLayout.findViewById(R.id.item_tv_like_normal);

                // Normal rows also open the author's screen from the name and addr text.
                viewHolder.normalVideoImg.setOnClickListener(viewHolder);
                viewHolder.normalAvatar.setOnClickListener(viewHolder);
                viewHolder.normalName.setOnClickListener(viewHolder);
                viewHolder.normalDress.setOnClickListener(viewHolder);
                viewHolder.normalDesc.setOnClickListener(viewHolder);

            }
            convertView = itemLayout;
            itemLayout.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Refreshed on each bind, since a recycled view may now show another row and clicks must
        // act on the row shown.
        viewHolder.position = position;

        // The first video fills the left side of a small row or the whole normal row.
        CategoryVideo video = row.get(0);
        if (getItemViewType(position) == TYPE_SMALL) {
            DrawableTypeRequest<String> glideStr = Glide.with(context).load(video.vimgurl);
            if (video.vimgurl.endsWith(".gif")) {
                glideStr.diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(viewHolder.leftVideoImg);
            } else {
                glideStr.diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(viewHolder.leftVideoImg);
            }
            // Avatars are cropped to a circle and show the default head image while loading and on
            // error; DiskCacheStrategy.ALL caches both the source and the transformed image.
            Glide.with(context).load(video.avatar)
                    .bitmapTransform(new Transformation[]{new CropCircleTransformation(context)})
                    .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.video_item_head_img)
                    .error(R.drawable.video_item_head_img).crossFade().into(viewHolder.leftAvatar);
            viewHolder.leftDesc.setText(video.desc);
            viewHolder.leftTime.setText(VideoDetailInfo.createDurationStr(video.duration));
            // vtype 0 shows the live label with no left padding on the time; any other value hides
            // the label and pads the time by 20 pixels.
            if (video.vtype == 0) {
                viewHolder.leftLiveLabel.setVisibility(View.VISIBLE);
                viewHolder.leftTime.setPadding(0, 0, 0, 0);
            } else {
                viewHolder.leftLiveLabel.setVisibility(View.GONE);
                viewHolder.leftTime.setPadding(20, 0, 0, 0);
            }
            // Only a vaccount of 1 shows the verified badge.
            if (1 == video.vaccount) {
                viewHolder.leftVerified.setVisibility(View.VISIBLE);
            } else {
                viewHolder.leftVerified.setVisibility(View.GONE);
            }

            // Small rows always hold two videos here, since rows have one or two videos and
            // getItemViewType gives TYPE_SMALL only when the size is not 1.
            video = row.get(1);
            viewHolder.rightDesc.setText(video.desc);
            viewHolder.rightTime.setText(VideoDetailInfo.createDurationStr(video.duration));
            glideStr = Glide.with(context).load(video.vimgurl);
            if (video.vimgurl.endsWith(".gif")) {
                glideStr.diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(viewHolder.rightVideoImg);
            } else {
                glideStr.diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(viewHolder.rightVideoImg);
            }
            Glide.with(context).load(video.avatar)
                    .bitmapTransform(new Transformation[]{new CropCircleTransformation(context)})
                    .placeholder(R.drawable.video_item_head_img).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.video_item_head_img).crossFade().into(viewHolder.rightAvatar);
            if (video.vtype == 0) {
                viewHolder.rightLiveLabel.setVisibility(View.VISIBLE);
                viewHolder.rightTime.setPadding(0, 0, 0, 0);
            } else {
                viewHolder.rightLiveLabel.setVisibility(View.GONE);
                viewHolder.rightTime.setPadding(20, 0, 0, 0);
            }
            if (1 == video.vaccount) {
                viewHolder.rightVerified.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rightVerified.setVisibility(View.GONE);
            }

        } else {
            viewHolder.normalDesc.setText(video.desc);
            viewHolder.normalName.setText(video.nick);
            viewHolder.normalDress
                    .setText(StringUtils.isEmpty(video.addr) ? "火星" : video.addr);
            viewHolder.normalLike.setText(String.valueOf(video.okcnt));
            // reward is turned into text by string concatenation.
            viewHolder.normalMoney.setText(video.reward + "");
            viewHolder.normalTime.setText(VideoDetailInfo.createDurationStr(video.duration));
            DrawableTypeRequest<String> glideStr = Glide.with(context).load(video.vimgurl);
            if (video.vimgurl.endsWith(".gif")) {
                glideStr.diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(viewHolder.normalVideoImg);
            } else {
                glideStr.diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(viewHolder.normalVideoImg);
            }
            Glide.with(context).load(video.avatar)
                    .bitmapTransform(new Transformation[]{new CropCircleTransformation(context)})
                    .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.video_item_head_img)
                    .error(R.drawable.video_item_head_img).crossFade().into(viewHolder.normalAvatar);
            if (1 == video.vaccount) {
                viewHolder.normalVerified.setVisibility(View.VISIBLE);
            } else {
                viewHolder.normalVerified.setVisibility(View.GONE);
            }
            // vtype 0 shows the live label and the people icon with livecnt; other values show the
            // see icon with cnt.
            if (video.vtype == 0) {
                viewHolder.normalLiveLabel.setVisibility(View.VISIBLE);
                viewHolder.normalTime.setPadding(0, 0, 0, 0);
                Drawable drawable = context.getResources().getDrawable(R.drawable.video_ic_people);
                // setCompoundDrawables draws a drawable only when its bounds are set, so they are
                // set to the drawable's minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                viewHolder.normalPeople.setCompoundDrawables(drawable, null, null, null);
                viewHolder.normalPeople.setText(String.valueOf(video.livecnt));
            } else {
                viewHolder.normalLiveLabel.setVisibility(View.GONE);
                viewHolder.normalTime.setPadding(20, 0, 0, 0);
                Drawable drawable = context.getResources().getDrawable(R.drawable.video_ic_see);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                viewHolder.normalPeople.setCompoundDrawables(drawable, null, null, null);
                viewHolder.normalPeople.setCompoundDrawables(drawable, null, null, null);
                viewHolder.normalPeople.setText(String.valueOf(video.cnt));
            }
        }

        return convertView;
    }

    public void setVideos(List<CategoryVideo> videos) {
        this.videos = videos;
        // Rows are rebuilt before notifyDataSetChanged, so the list reads the new count and rows
        // when it redraws.
        buildRows();
        notifyDataSetChanged();
    }

    /**
     * Each inflated row view keeps one in its tag; only the fields for the layout it was made for
     * are set, and the others stay null.
     */
    class ViewHolder implements View.OnClickListener {

        /**
         * Row index of the last bind; onClick reads rows through it.
         */
        int position;
        // 小布局
        public LinearLayout smallLayout;
        public ImageView leftVideoImg;
        public ImageView leftLiveLabel;
        public TextView leftTime;
        public ImageView leftAvatar;
        public ImageView leftVerified;
        public TextView leftDesc;

        public ImageView rightVideoImg;
        public ImageView rightLiveLabel;
        public TextView rightTime;
        public ImageView rightAvatar;
        public ImageView rightVerified;
        public TextView rightDesc;

        // 大布局
        public LinearLayout normalLayout;
        public ImageView normalVideoImg;
        public ImageView normalLiveLabel;
        public TextView normalTime;
        public ImageView normalAvatar;
        public ImageView normalVerified;
        public TextView normalDesc;

        public TextView normalName;
        public TextView normalDress;
        public TextView normalMoney;
        public TextView normalPeople;
        public TextView normalLike;

        @Override
        public void onClick(View v) {
            // Reads rows at click time, so after setVideos a click acts on the rebuilt row at that
            // index.
            List<CategoryVideo> row = rows.get(this.position);
            CategoryVideo category = row.get(0);

            switch (v.getId()) {
                // The left thumbnail and description both play the row's first video, converted to
                // JSON for the plugin.
                case R.id.item_iv_video_img_left:// 左上播放图标
                case R.id.item_tv_describe_left:// 左下视频描述
                    jsPlugin.playVideo(JacksonUtils.shareJacksonUtils().parseObj2Json(category.toVideoData()));
                    break;
                // The left avatar opens the author's detail screen, passing the author under the
                // "user" extra.
                case R.id.item_ava_small_portrait_left:
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    intent.putExtra("user", category.auther);
                    context.startActivity(intent);
                    break;
                // Right-side views act on the row's second video.
                case R.id.item_iv_video_img_right:// 右上播放图标
                case R.id.item_tv_describe_right:// 右下视频描述
                    jsPlugin.playVideo(JacksonUtils.shareJacksonUtils()
                            .parseObj2Json(row.get(1).toVideoData()));
                    break;
                case R.id.item_ava_small_portrait_right:
                    intent = new Intent(context, UserDetailActivity.class);
                    intent.putExtra("user", row.get(1).auther);
                    context.startActivity(intent);
                    break;
                case R.id.item_iv_video_img_normal:// 大布局播放图标
                case R.id.item_tv_describe_normal:// 大布局视频描述
                    jsPlugin.playVideo(JacksonUtils.shareJacksonUtils().parseObj2Json(category.toVideoData()));
                    break;
                // The avatar, name and addr views on a normal row all open the author's detail
                // screen.
                case R.id.item_ava_small_portrait_normal:
                case R.id.item_tv_name_normal:
                case R.id.item_tv_dress_normal:
                    intent = new Intent(context, UserDetailActivity.class);
                    intent.putExtra("user", category.auther);
                    context.startActivity(intent);
                    break;
            }
        }
    }


}
