/*
 * Binds WaitAppointmentAnchor entries to RecyclerView rows that show a picture, a nickname and the
 * auth_desc text. Tapping a row opens UserDetailActivity with the entry's user_id. Each holder
 * remembers its last bound position and looks the entry up in mData at click time. setData
 * replaces the whole list and redraws every row.
 */
package com.valrirel.fangyan.act.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.WaitAppointmentAnchor;
import com.valrirel.fangyan.activity.me.UserDetailActivity;

import java.util.List;

public class IndexExpertAdapter extends RecyclerView.Adapter<IndexExpertAdapter.ViewHolder>{

    private Context mContext;
    private List<WaitAppointmentAnchor> mData;

    public IndexExpertAdapter(Context context, List<WaitAppointmentAnchor> data) {
        super();
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the RecyclerView assigns the row its own default layout
        // params when the row is attached.
        View contentView  = View.inflate(mContext,R.layout.index_expert_item,null);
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

    public void setData(List<WaitAppointmentAnchor> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private View mRootView;
        private ImageView mExpertImg;
        private TextView mExpertUserName;
        private TextView mExpertDesc;
        int pos;

        public ViewHolder(View itemView) {
            super(itemView);
            mRootView = itemView;
            mExpertImg = (ImageView) itemView.findViewById(R.id.iv_expert_img);
            mExpertDesc = (TextView) itemView.findViewById(R.id.tv_expert_desc);
            mExpertUserName = (TextView) itemView.findViewById(R.id.tv_expert_user_name);
        }

        public void setData(int position){
            this.pos = position;
            WaitAppointmentAnchor entry = mData.get(position);
            // Loads entry.img as a plain image, unlike IndexDateAdapter, which loads the avatar as
            // a circle.
            ImageLoaderProxy.getInstance().loadImage(mContext,entry.img,mExpertImg);
            mExpertUserName.setText(entry.nick);
            mExpertDesc.setText(entry.auth_desc);
            mRootView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Stale-position guard. With an empty list size()-1 is -1, so any pos returns early.
            if(mData.size()-1<pos){
                return;
            }
            Intent intent = new Intent(mContext, UserDetailActivity.class);
            intent.putExtra("user", mData.get(pos).user_id);
            mContext.startActivity(intent);
        }
    }
}
