/*
 * Binds a list of CategoryVideo items to list rows, showing the author avatar, an optional badge,
 * the nickname, the task description, a formatted time and a cover image. getView reuses row views
 * through a ViewHolder stored as the row tag. Each holder is also the click listener for its own
 * child views. The holder keeps the position it was last bound to, so a click on a recycled row
 * reads the item it currently shows. setPaySeenVideos swaps the list that later getView and
 * onClick calls read.
 */
package com.valrirel.fangyan.act.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.valrirel.fangyan.activity.me.UserDetailActivity;
import com.valrirel.fangyan.core.util.CommonUtil;

import java.util.List;

public class PaySeenVideoAdapter extends BaseAdapter {

    /**
     * Backing list. When it is null, getCount reports zero rows, but getItem, getView and onClick
     * index it directly.
     */
    private List<CategoryVideo> mPaySeenVideos;
    private Context mContext;
    /**
     * Value of vaccount that shows the iv_addV badge; any other value hides it.
     */
    private final static int V_ACCOUNT = 1;


    public PaySeenVideoAdapter(Context context, List<CategoryVideo> pay) {
        this.mContext = context;
        this.mPaySeenVideos = pay;
    }

    @Override
    public int getCount() {
        return mPaySeenVideos==null?0:mPaySeenVideos.size();
    }

    @Override
    public Object getItem(int position) {
        return mPaySeenVideos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflated with a null parent. Click listeners are attached once, in the ViewHolder
            // constructor, rather than on every bind.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.pay_seen_video_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Must be refreshed on every bind. A recycled row keeps its old holder, and onClick uses
        // this field to find the item, so skipping this line would open a different video.
        viewHolder.position = position;

        CategoryVideo video = mPaySeenVideos.get(position);
        // A null element leaves the row showing whatever a recycled view last showed.
        if (video != null) {
            ImageLoaderProxy.getInstance().loadImage(mContext,
                    video.avatar, R.drawable.video_item_head_img, viewHolder.iv_userHead);
            if (V_ACCOUNT == video.vaccount) {
                viewHolder.iv_addV.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_addV.setVisibility(View.GONE);
            }
            viewHolder.tv_nick.setText(video.nick);
            // Cleared explicitly when there is no task, so a recycled row does not keep a previous
            // title.
            if (video.video_task != null) {
                viewHolder.tv_title.setText(video.video_task.desc);
            } else {
                viewHolder.tv_title.setText("");
            }
            // create_time2 is parsed as a long and multiplied by 1000 before formatting, e.g.
            // "1500000000" becomes 1500000000000. A null or non-numeric string makes parseLong
            // throw NumberFormatException.
            viewHolder.tv_time.setText(TimeTools.getTimeTextDiffYear(Long.parseLong(video.create_time2)*1000));
           
            ImageLoaderProxy.getInstance().loadImage(mContext, 
                    video.vimgurl, viewHolder.iv_cover);
        }
        
        return convertView;
    }
    
    /**
     * Replaces the list reference only; rows change once the list view asks the adapter again, for
     * example after notifyDataSetChanged.
     */
    public void setPaySeenVideos(List<CategoryVideo> paySeenVideos) {
        this.mPaySeenVideos = paySeenVideos;
    }

    /**
     * Caches the row's child views and handles their clicks. As an inner class it reads
     * mPaySeenVideos and mContext of the enclosing adapter.
     */
    private class ViewHolder implements View.OnClickListener {

        public ViewHolder(View convertView) {
            iv_userHead = (ImageView) convertView.findViewById(R.id.iv_userHead);
            iv_addV = (ImageView) convertView.findViewById(R.id.iv_addV);
            tv_nick = (TextView) convertView.findViewById(R.id.tv_nick);
            tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            iv_play = (ImageView) convertView.findViewById(R.id.iv_play);
            iv_userHead.setOnClickListener(this);
            tv_nick.setOnClickListener(this);
            iv_cover.setOnClickListener(this);
            iv_play.setOnClickListener(this);
            tv_title.setOnClickListener(this);

        }

        ImageView iv_userHead;
        ImageView iv_addV;
        TextView tv_nick;
        TextView tv_title;
        TextView tv_time;
        ImageView iv_cover;
        ImageView iv_play;
        int position;

        @Override
        public void onClick(View v) {
            CategoryVideo video = mPaySeenVideos.get(position);
            if (video != null) {
                // The avatar and nickname open the author's profile. The title opens the task
                // detail when a task exists. The cover and play icon fall to default and start
                // playback with the item converted by toVideoData.
                switch (v.getId()) {
                    case R.id.iv_userHead:
                    case R.id.tv_nick:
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
                        CommonUtil.handleLunchPlayer(mContext, video.toVideoData());
                        break;
                }
            }
        }
    }
}
