/*
 * Feeds a HorizontalLoadRecyclerView with WaitAppointmentAnchor entries, each shown as a circular
 * avatar, a nickname and a verify mark set by InfoHandleUtil.judgeExpert. Each holder stores the
 * position it was bound to and opens UserDetailActivity with that entry's user_id when tapped.
 * Loading more does not append data: onLoadMore marks the NextView complete and opens
 * TaskAnchorListActivity.
 */
package com.valrirel.fangyan.act.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.TaskAnchorListActivity;
import com.valrirel.fangyan.act.model.WaitAppointmentAnchor;
import com.valrirel.fangyan.act.view.overscroll.HorizontalLoadRecyclerView;
import com.valrirel.fangyan.act.view.overscroll.NextView;
import com.valrirel.fangyan.activity.me.UserDetailActivity;
import com.valrirel.fangyan.core.util.InfoHandleUtil;

import java.util.List;

public class IndexDateAdapter extends HorizontalLoadRecyclerView.LoadRefreshAdapter<IndexDateAdapter.ViewHolder>{

    private List<WaitAppointmentAnchor> mData;
    private Activity mActivity;

    public IndexDateAdapter(Activity activity, List<WaitAppointmentAnchor> data) {
        super();
        this.mActivity = activity;
        this.mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView  = View.inflate(mActivity,R.layout.index_date_item,null);
        return new ViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onLoadMore(HorizontalLoadRecyclerView recyclerView, NextView next) {
        // The NextView is marked complete before navigating, because this adapter never appends
        // items in response to a load.
        next.setComplete();
        TaskAnchorListActivity.startActivity(mActivity,2);
    }

    /**
     * Keeps the caller's list reference instead of the old one and redraws every row. Later
     * changes to that list show only after another notify.
     */
    public void setData(List<WaitAppointmentAnchor> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private View mRootView;
        private ImageView mDateImg;
        private TextView mDateUserName;
        private View mVTag;
        int pos;

        public ViewHolder(View itemView) {
            super(itemView);
            mRootView = itemView;
            mDateImg = (ImageView) itemView.findViewById(R.id.iv_date_img);
            mVTag = itemView.findViewById(R.id.v_date_tag);
            mDateUserName = (TextView) itemView.findViewById(R.id.tv_date_user_name);
        }

        /**
         * Records the position for the click handler and sets all three views, so a recycled
         * holder carries nothing over from its earlier entry.
         */
        public void setData(int position){
            this.pos = position;
            WaitAppointmentAnchor entry = mData.get(position);
            ImageLoaderProxy.getInstance().loadCircleImage(mActivity,entry.avatar,mDateImg);
            mDateUserName.setText(entry.nick);
            InfoHandleUtil.judgeExpert(mVTag,entry.verify);
            mRootView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Ignores a click whose pos no longer exists. For example, if setData swapped in a
            // list of 2 entries before this row was rebound with pos 4, 1 < 4 and the click
            // returns early.
            if(mData.size()-1<pos){
                return;
            }
            Intent intent = new Intent(mActivity, UserDetailActivity.class);
            intent.putExtra("user", mData.get(pos).user_id);
            mActivity.startActivity(intent);
        }
    }
}
