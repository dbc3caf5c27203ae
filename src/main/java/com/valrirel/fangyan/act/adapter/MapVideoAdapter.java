/*
 * Binds a list of map video markers to rows of the dg_map_video_item layout for a list view.
 * getView inflates a row once, caches its child views in a ViewHolder kept as the view's tag, and
 * on every call rewrites each field from the marker's MapVideoModel, so a recycled row never shows
 * the previous item's data. setVideoPayStatus decides whether the slanted LeanTextView badge is
 * hidden, shows a payment label, or shows a lock image. The item list is held by reference and
 * read on each call.
 */
package com.valrirel.fangyan.act.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.map.MapVideoModel;
import com.valrirel.fangyan.act.view.LeanTextView;
import com.valrirel.fangyan.core.videoMap.LiveMarkerItem;

import java.util.List;

public class MapVideoAdapter extends BaseAdapter {
    private List<LiveMarkerItem> mItems;
    private Context mContext;
    /**
     * Keeps the caller's list without copying it, so changes the caller makes appear once the list
     * view is told to refresh.
     */
    public MapVideoAdapter(Context context, List<LiveMarkerItem> items) {
        mItems = items;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id changes when items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveMarkerItem item = (LiveMarkerItem) getItem(position);
        ViewHolder holder;
        // A null convertView means no recycled row is available: inflate the layout and look up
        // the children once, then reuse the holder through the tag on later bindings.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.dg_map_video_item, null);
            holder = new ViewHolder();
            holder.mVideoImg = (ImageView) convertView.findViewById(R.id.iv_video_img);
            holder.mImgVideoType = (ImageView) convertView.findViewById(R.id.img_video_type);
            holder.mTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.mPcnt = (TextView) convertView.findViewById(R.id.tv_pcnt);
            holder.mLcnt = (TextView) convertView.findViewById(R.id.tv_lcnt);
            holder.mMcnt = (TextView) convertView.findViewById(R.id.tv_mcnt);
            holder.mLean = (LeanTextView) convertView.findViewById(R.id.item_map_lean);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (item.getVideoType() == 0) {//直播
            holder.mImgVideoType.setImageResource(R.drawable.map_live_ic);
        }else {//回放
            holder.mImgVideoType.setImageResource(R.drawable.map_rec_ic);
        }

        // Called on every binding, and every branch inside sets the badge's visibility, so a
        // recycled row does not keep the previous item's badge.
        setVideoPayStatus(holder.mLean, item.getMapVideoModel());

        ImageLoaderProxy.getInstance().loadImage(mContext, item.getMapVideoModel().imgurl, holder.mVideoImg);
        holder.mTitle.setText(item.getMapVideoModel().title);
        // Appending to an empty string turns the count into text, which keeps setText from
        // treating a number as a string resource id.
        holder.mPcnt.setText(item.getMapVideoModel().okcnt + "");
        holder.mLcnt.setText(item.getMapVideoModel().cnt + "");
        // reward is a float, so it prints with a decimal part; for example 3 becomes "3.0".
        float mcnt = item.getMapVideoModel().reward;//所获收入
        holder.mMcnt.setText("" + mcnt);
        return convertView;
    }


    /**
     * Three cases: vtype 1 with a pay_status uses text mode keyed on pay_status.status; any other
     * vtype with need_passwd 1 uses image mode with a lock or unlock bitmap; everything else,
     * including vtype 1 with a null pay_status, hides the badge. Example: vtype 1, status 3,
     * amount 5 shows task_detail_kb formatted with 5, drawn in yellow6.
     */
    private void setVideoPayStatus(LeanTextView mLean, MapVideoModel videoData) {
        if(1 == videoData.vtype && videoData.pay_status!=null){
            String status = "";
            // Status 1 hides the badge; 2 and 4 show fixed green labels, 3 shows the formatted
            // amount in yellow6, and any other value shows an empty label.
            if(videoData.pay_status.status == 1){
                mLean.setVisibility(View.GONE);
            }else{
                mLean.setVisibility(View.VISIBLE);
                // text mode
                mLean.setMode(LeanTextView.MODE_TEXT);
                if(videoData.pay_status.status == 2){
                    status = "限免";
                    mLean.setDrawColor(mContext.getResources().getColor(R.color.green1));
                }else if(videoData.pay_status.status == 3){
                    status = mContext.getString(R.string.task_detail_kb,videoData.pay_status.amount);
                    mLean.setDrawColor(mContext.getResources().getColor(R.color.yellow6));
                }else if(videoData.pay_status.status == 4){
                    status = "已付费";
                    mLean.setDrawColor(mContext.getResources().getColor(R.color.green1));
                }
                mLean.setDrawText(status);
            }
        }else if(1 != videoData.vtype && videoData.need_passwd == 1){
            mLean.setVisibility(View.VISIBLE);
            // image mode
            mLean.setMode(LeanTextView.MODE_IMAGE);
            // lock_status 1 draws the lock bitmap in yellow6; any other value draws the unlock
            // bitmap in green1. Each call decodes the bitmap from resources again.
            if(videoData.lock_status == 1){
                mLean.setDrawColor(mContext.getResources().getColor(R.color.yellow6));
                mLean.setBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.lock));
            }else{
                mLean.setDrawColor(mContext.getResources().getColor(R.color.green1));
                mLean.setBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.unlock));
            }
        }else{
            mLean.setVisibility(View.GONE);
        }
    }

    class ViewHolder {
        ImageView mVideoImg, mImgVideoType;
        TextView mTitle;
        TextView mPcnt;//点赞数
        TextView mLcnt;//围观数
        TextView mMcnt;//所获收入(金额)
        LeanTextView mLean;
    }
}
