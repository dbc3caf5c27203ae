/*
 * Shows CategoryLoc cells whose icons come from drawable resource ids, not network images, and
 * sends an icon tap to a screen chosen by comparing the id with LabelAdapter's constants. The
 * dispatch follows LabelAdapter's but differs in three ways. PAY_VIDEO_ID opens PayWatchActivity
 * without extras, LIVE_CATEGORY_ID is matched explicitly, and an id that matches no branch does
 * nothing. Cells are always wrap_content wide.
 */
package com.valrirel.fangyan.act.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.PrizeTaskActivity;
import com.valrirel.fangyan.act.RoomActivity;
import com.valrirel.fangyan.act.TaskListActivity;
import com.valrirel.fangyan.act.VideoMapActivity;
import com.valrirel.fangyan.act.model.CategoryLoc;
import com.valrirel.fangyan.activity.discover.CommonWebViewActivity;
import com.valrirel.fangyan.activity.task.PayWatchActivity;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.setting.AppNetConfig;

import java.util.List;

public class LabelLocAdapter extends RecyclerView.Adapter<LabelLocAdapter.MyViewHolder> {

    /**
     * Public list read on each bind and count; code that changes it must notify the adapter.
     */
    public List<CategoryLoc> mData;
    private Activity mActivity;
    public LabelLocAdapter(Activity activity,List<CategoryLoc>mData ){
        this.mData = mData;
        this.mActivity = activity;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = View.inflate(parent.getContext(), R.layout.item_label_icon, null);
        // Always wrap_content width; unlike LabelAdapter, this adapter has no fixed-width option.
        item.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new MyViewHolder(item);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.setDataAndRefreshUI(mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        private View rootView;
        private TextView mTvTitle;
        private ImageView mIvIcon;
        public MyViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            mIvIcon = (ImageView) rootView.findViewById(R.id.iv_item_icon);
            mTvTitle = (TextView) rootView.findViewById(R.id.tv_item_title);
        }

        public void setDataAndRefreshUI(final CategoryLoc category){
            refreshUI(category);
        }

        private void refreshUI(final CategoryLoc category){
            // img_res is a resource id, so the icon is set at once, with no placeholder, error
            // image or animation.
            mIvIcon.setImageResource(category.img_res);
            mTvTitle.setText(category.name);

            // The listener sits on the icon itself and is replaced on every bind, so a tap always
            // follows the category currently bound.
            mIvIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(category.id==LabelAdapter.FOCUS_CATEGORY_ID){
                        // When filterTouristsMode() returns false the tap has no effect.
                        if(FilterUtil.filterTouristsMode()){
                            Intent intent = new Intent(mActivity,RoomActivity.class);
                            intent.putExtra("CATEGORY_ID", category.id);
                            intent.putExtra("TITLE_NAME", category.name);
                            mActivity.startActivity(intent);
                        }
                    }else if(category.id==LabelAdapter.MAP_CATEGORY_ID){
                        VideoMapActivity.startActivity(mActivity);
                    }else if(category.id==LabelAdapter.PAY_VIDEO_ID){
                        // Started with no extras, so PayWatchActivity receives no CATEGORY_ID or
                        // TITLE_NAME from this path.
                        Intent intent = new Intent(mActivity,PayWatchActivity.class);
                        mActivity.startActivity(intent);
                    }else if(category.id==LabelAdapter.LIVE_CATEGORY_ID){
                        Intent intent = new Intent(mActivity,RoomActivity.class);
                        intent.putExtra("CATEGORY_ID", category.id);
                        intent.putExtra("TITLE_NAME", category.name);
                        mActivity.startActivity(intent);
                    }else if(category.id == LabelAdapter.MULTI_TASK_ID){
                        TaskListActivity.startActivity(mActivity,TaskListActivity.TYPE_MULTI_TASK_LIST);
                    }else if(category.id==LabelAdapter.RANKLIST_ID){
                        CommonWebViewActivity.launch(mActivity,category.name, AppNetConfig.rankListUrl);
                    }else if(category.id==LabelAdapter.YHB_ID){
                        CommonWebViewActivity.launch(mActivity,category.name, AppNetConfig.yhbUrl);
                    }else if(category.id ==LabelAdapter.PRIZE_ID){
                        PrizeTaskActivity.startActivity(mActivity);
                    }
                }
            });
        }
    }
}
