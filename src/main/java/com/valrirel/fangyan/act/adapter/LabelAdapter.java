/*
 * Shows Category entries as icon-and-title cells and sends a tap to a screen chosen by the
 * category's id. Each bind loads category.img through Glide with a fixed placeholder and error
 * drawable and sets the title. It also restarts a one-shot frame animation on the label background
 * when the icon is pressed, and installs a click listener on the label that dispatches on the id.
 * The id constants are public and LabelLocAdapter reads them too, so changing a value changes
 * routing in both adapters. Cell width is either the fixed pixel width given to the constructor or
 * wrap_content when -1 is given.
 */
package com.valrirel.fangyan.act.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.PrizeTaskActivity;
import com.valrirel.fangyan.act.RoomActivity;
import com.valrirel.fangyan.act.TaskListActivity;
import com.valrirel.fangyan.act.VideoMapActivity;
import com.valrirel.fangyan.act.model.Category;
import com.valrirel.fangyan.activity.discover.CommonWebViewActivity;
import com.valrirel.fangyan.activity.task.PayWatchActivity;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.setting.AppNetConfig;

import java.util.List;

public class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.MyViewHolder> {

    /**
     * Category ids matched by the click handler below; an id that none of its branches matches
     * opens RoomActivity. LIVE_CATEGORY_ID is checked only in LabelLocAdapter.
     */
    public static final int CHAT_ROOM_ID = 679;
    public static final int LIVE_CATEGORY_ID = 1;
    public static final int FOCUS_CATEGORY_ID = 676;
    public static final int MAP_CATEGORY_ID = 683;
    public static final int PAY_VIDEO_ID = 681;
    public static final int PRIZE_ID = 10;
    public static final int RANKLIST_ID = 660;
    public static final int YHB_ID = 662;
    public static final int TRADE_ID = 661;
    public static final int MULTI_TASK_ID = 700;

    /**
     * Public and read on every bind and count, so code that changes this list must notify the
     * adapter.
     */
    public  List<Category> mData;
    private Activity mActivity;
    /**
     * -1 means no fixed width; any other value, including 0, becomes the exact cell width in
     * pixels.
     */
    private int mWidth = -1;
    public LabelAdapter(Activity activity,List<Category>mData,int widthPx){
        this.mData = mData;
        this.mWidth = widthPx;
        this.mActivity = activity;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = View.inflate(parent.getContext(), R.layout.item_label_icon, null);
        if(-1 != mWidth){
            // Only the width and height matter here; RecyclerView builds its own layout params for
            // the row from them.
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            item.setLayoutParams(rp);
        }else{
            item.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return new MyViewHolder(item);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.setDataAndRefreshUI(mActivity,mData.get(position),position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        private View rootView;
        private TextView mTvTitle;
        private ImageView mIvIcon;
        private LinearLayout mLyLabel;
        private AnimationDrawable mAnim;
        public MyViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            mIvIcon = (ImageView) rootView.findViewById(R.id.iv_item_icon);
            mTvTitle = (TextView) rootView.findViewById(R.id.tv_item_title);

            mLyLabel = (LinearLayout) rootView.findViewById(R.id.ly_label);
            // The background is set once per holder and cast to AnimationDrawable, so label_bg_gif
            // must be an animation-list drawable or this cast throws. One-shot mode makes each
            // start play the frames once and stop on the last frame.
            mLyLabel.setBackgroundResource(R.drawable.label_bg_gif);
            mAnim = (AnimationDrawable) mLyLabel.getBackground();
            mAnim.setOneShot(true);
        }

        public void setDataAndRefreshUI(Context ctx, final Category category,int pos){
            refreshUI(ctx,category,pos);
        }

        /**
         * Runs on every bind and replaces every listener, so a recycled holder never keeps the
         * previous category's click target.
         */
        private void refreshUI(Context ctx,final Category category,int pos){
            DrawableRequestBuilder<String> builder = Glide.with(ctx)
                    .load(category.img)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            if (category.img.endsWith(".gif")){
                builder.placeholder(R.drawable.category_hot_icon)
                        .error(R.drawable.category_hot_icon)
                        .into(mIvIcon);
            }else {
                builder.placeholder(R.drawable.category_hot_icon)
                        .error(R.drawable.category_hot_icon)
                        .into(mIvIcon);
            }

            mTvTitle.setText(category.name);
            mIvIcon.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
            mIvIcon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Calling stop before start makes a repeated press replay from the first frame
                    // even if the animation is still running. Returning false leaves the touch
                    // unconsumed for other handlers.
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        mAnim.stop();
                        mAnim.start();
                    }
                    return false;
                }
            });

            mLyLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ids are checked in order and the first match wins. CHAT_ROOM_ID and
                    // TRADE_ID both show the same fixed toast. FOCUS_CATEGORY_ID opens
                    // RoomActivity only when FilterUtil.filterTouristsMode() returns true, and
                    // otherwise the tap does nothing.
                    if(category.id==CHAT_ROOM_ID){

                        Toast.show((Activity)mActivity,"功能已下线");

                    }else if(category.id==FOCUS_CATEGORY_ID){
                        if(FilterUtil.filterTouristsMode()){
                            Intent intent = new Intent(mActivity,RoomActivity.class);
                            intent.putExtra("CATEGORY_ID", category.id);
                            intent.putExtra("TITLE_NAME", category.name);
                            mActivity.startActivity(intent);
                        }
                    }else if(category.id==MAP_CATEGORY_ID){
                        VideoMapActivity.startActivity(mActivity);
                    }else if(category.id==PAY_VIDEO_ID){
                        Intent intent = new Intent(mActivity,PayWatchActivity.class);
                        intent.putExtra("TITLE_NAME", category.name);
                        intent.putExtra("CATEGORY_ID", category.id);
                        mActivity.startActivity(intent);
                    }else if(category.id==MULTI_TASK_ID){
                        TaskListActivity.startActivity(mActivity,TaskListActivity.TYPE_MULTI_TASK_LIST);
                    }else if(category.id==RANKLIST_ID){
                        // The ranking and YHB cells open web pages whose addresses come from
                        // AppNetConfig, titled with the category name.
                        CommonWebViewActivity.launch(mActivity,category.name, AppNetConfig.rankListUrl);
                    }else if(category.id==YHB_ID){
                        CommonWebViewActivity.launch(mActivity,category.name, AppNetConfig.yhbUrl);
                    }else if(category.id==TRADE_ID){
                        Toast.show((Activity)mActivity,"功能已下线");
                    }else if(category.id ==PRIZE_ID){
                        PrizeTaskActivity.startActivity(mActivity);
                    }else{
                        // Any id not matched above, including LIVE_CATEGORY_ID, goes to
                        // RoomActivity with CATEGORY_ID and TITLE_NAME extras.
                        Intent intent = new Intent(mActivity,RoomActivity.class);
                        intent.putExtra("CATEGORY_ID", category.id);
                        intent.putExtra("TITLE_NAME", category.name);
                        mActivity.startActivity(intent);
                    }

                }
            });
        }
    }
}
