/*
 * Binds paid-video entries to list rows, showing the author avatar and badge, the task category,
 * title and watch count, a payment-status tag, the cover, the duration and a formatted time.
 * getView reuses rows through a ViewHolder kept in the row tag. The holder records the bound
 * position and, as click listener of several child views, uses it to open the author profile, the
 * task detail or the player. The tag's visibility, text and color are chosen from
 * pay_status.status. setPaySeenVideos swaps the list that later getView and onClick calls read.
 */
package com.valrirel.fangyan.act.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.AmVodTaskDetailActivity;
import com.valrirel.fangyan.act.TimeTools;
import com.valrirel.fangyan.act.model.CategoryVideo;
import com.valrirel.fangyan.act.model.VideoDetailInfo;
import com.valrirel.fangyan.act.view.LeanTextView;
import com.valrirel.fangyan.activity.me.UserDetailActivity;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.Toast;

import java.util.List;

public class PayWatchVideoAdapter extends BaseAdapter {

    /**
     * Backing list. getCount reports zero when it is null, but every other access indexes it
     * directly.
     */
    private List<CategoryVideo> mPayWatchVideos;
    private Context mContext;
    /**
     * vaccount value that makes the iv_addV badge visible.
     */
    private final static int V_ACCOUNT = 1;

    public PayWatchVideoAdapter(Context context, List<CategoryVideo> watch) {
        this.mContext = context;
        this.mPayWatchVideos = watch;
    }

    @Override
    public int getCount() {
        return mPayWatchVideos==null?0:mPayWatchVideos.size();
    }

    @Override
    public Object getItem(int position) {
        return mPayWatchVideos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.
                    from(mContext).inflate(R.layout.pay_watch_video_item, null);
            viewHolder = new ViewHolder(convertView);
            // The avatar and nickname already got this same holder as listener in its constructor.
            // The cover gets its listener only here, and its clicks fall to the default branch of
            // onClick.
            viewHolder.iv_userHead.setOnClickListener(viewHolder);
            viewHolder.tv_nick.setOnClickListener(viewHolder);
            viewHolder.iv_cover.setOnClickListener(viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Updated on every bind because onClick resolves the item through this field. A recycled
        // row's holder still holds the position it showed before.
        viewHolder.position = position;
        CategoryVideo video = mPayWatchVideos.get(position);
        if (video != null) {
            viewHolder.tv_nick.setText(video.nick);

            ImageLoaderProxy.getInstance().loadImage(mContext,
                    video.avatar, R.drawable.video_item_head_img, viewHolder.iv_userHead);
            if (V_ACCOUNT == video.vaccount) {
                viewHolder.iv_addV.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_addV.setVisibility(View.GONE);
            }

            // Without a task, only the title is cleared; tv_category, view_spec and tv_watchCount
            // keep whatever a recycled row showed.
            if (video.video_task != null) {
                // The category strip is shown only for a non-empty auth_desc. TextUtils.isEmpty
                // treats null and an empty string alike.
                if (!TextUtils.isEmpty(video.video_task.auth_desc)) {
                    viewHolder.view_spec.setVisibility(View.VISIBLE);
                    viewHolder.tv_category.setText(video.video_task.auth_desc);
                } else {
                    viewHolder.view_spec.setVisibility(View.GONE);
                    viewHolder.tv_category.setText("");
                }
                viewHolder.tv_title.setText(video.video_task.desc);
                // Concatenating with "" yields a String, so setText treats the value as text. An
                // int passed directly would be read as a string resource id.
                viewHolder.tv_watchCount.setText(video.video_task.watch_population+"");
            } else {
                viewHolder.tv_title.setText("");
            }
            // A null pay_status leaves the tag exactly as the recycled row had it.
            if (video.pay_status != null) {
                String text = "";
                // Status 1 hides the tag. Statuses 2 and 4 show a fixed label in green1, and 3
                // shows the amount in yellow6. Any other value shows the tag with empty text and
                // whatever color it last had.
                if (video.pay_status.status == 1) {
                    viewHolder.lean_Text.setVisibility(View.GONE);
                } else {
                    viewHolder.lean_Text.setVisibility(View.VISIBLE);
                    if (video.pay_status.status == 2) {
                        text = "限免";
                        viewHolder.lean_Text.setDrawColor(mContext.getResources().getColor(R.color.green1));
                    } else if (video.pay_status.status == 3) {
                        String amount = video.pay_status.amount;
                        // Only the part before the first dot is shown, e.g. amount "12.50" yields
                        // "12" and "8" stays "8". A null amount makes indexOf throw.
                        int index = amount.indexOf(".");
                        String show_amount = amount;
                        if (index != -1) {
                            show_amount = amount.substring(0, index);
                        }
                        // task_detail_kb is a format string that receives the trimmed amount as
                        // its argument.
                        text = mContext.getString(R.string.task_detail_kb, show_amount);
                        viewHolder.lean_Text.setDrawColor(mContext.getResources().getColor(R.color.yellow6));
                    } else if (video.pay_status.status == 4) {
                        text = "已付费";
                        viewHolder.lean_Text.setDrawColor(mContext.getResources().getColor(R.color.green1));
                    }
                    viewHolder.lean_Text.setDrawText(text);
                }
            }
            
            ImageLoaderProxy.getInstance().loadImage(mContext, 
                    video.vimgurl, viewHolder.iv_cover);
            // createDurationStr turns the duration field into the shown text. create_time2 below
            // is parsed and multiplied by 1000, e.g. "1500000000" becomes 1500000000000, and a
            // null or non-numeric value makes parseLong throw.
            viewHolder.tv_duration.setText(VideoDetailInfo.createDurationStr(video.duration));
            viewHolder.tv_time.setText(TimeTools.getTimeTextDiffYear(
                    Long.parseLong(video.create_time2)*1000));
        }

        return convertView;
    }
    
    /**
     * Swaps the backing list reference only; rows refresh when the list view next queries the
     * adapter.
     */
    public void setPaySeenVideos(List<CategoryVideo> paySeenVideos) {
        this.mPayWatchVideos = paySeenVideos;
    }

    /**
     * Caches the row's child views and handles clicks on them, reading the adapter's list and
     * context.
     */
    private class ViewHolder implements View.OnClickListener {

        /** 用户昵称 **/
        TextView tv_nick;
        /** 版权详情 **/
        TextView tv_category;
        /** 观看次数 **/
        TextView tv_watchCount;
        /** 付费或其它状态 **/
        LeanTextView lean_Text;
        /** 视频时长 **/
        TextView tv_duration;
        /** 任务名 **/
        TextView tv_title;
        /** 上传时间 **/
        TextView tv_time;
        /** 视频封面 **/
        ImageView iv_cover;
        /** 用户头像 **/
        ImageView iv_userHead;
        /** 用户是否认证 **/
        ImageView iv_addV;

        /**
         * Strip shown beside the category text only when the task has a non-empty auth_desc.
         */
        View view_spec;
        int position;

        public ViewHolder(View convertView) {
            tv_nick = (TextView) convertView.findViewById(R.id.tv_nick);
            iv_userHead = (ImageView) convertView.findViewById(R.id.iv_userHead);
            iv_addV = (ImageView) convertView.findViewById(R.id.iv_addV);
            tv_category = (TextView) convertView.findViewById(R.id.tv_category);
            iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            lean_Text = (LeanTextView) convertView.findViewById(R.id.lean_Text);
            tv_duration = (TextView) convertView.findViewById(R.id.tv_duration);
            tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            tv_watchCount = (TextView) convertView.findViewById(R.id.tv_watchCount);
            tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            view_spec = convertView.findViewById(R.id.view_spec);
            tv_nick.setOnClickListener(this);
            iv_userHead.setOnClickListener(this);
            tv_title.setOnClickListener(this);
            // layout_below has no case of its own in onClick. Together with the cover, it falls to
            // the default branch and starts playback.
            convertView.findViewById(R.id.layout_below).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            CategoryVideo video = mPayWatchVideos.get(position);
            // A null element shows an error toast and returns without opening any screen.
            if (video == null) {
                Toast.show(mContext, "错误的数据!");
                return;
            }
            switch (v.getId()) {
                case R.id.tv_nick:
                case R.id.iv_userHead:
                    Intent i = new Intent(mContext, UserDetailActivity.class);
                    i.putExtra("user", video.auther);
                    mContext.startActivity(i);
                    break;
                case R.id.tv_title:
                    if (video.video_task != null) {
                        AmVodTaskDetailActivity.
                                startActivity(mContext, video.video_task.task_id, true);
                    }
                    break;
                default:
                    // The CategoryVideo itself is passed to handleLunchPlayer here, without a
                    // toVideoData conversion.
                    CommonUtil.handleLunchPlayer(mContext,video);
                    break;
            }
        }
    }
}
