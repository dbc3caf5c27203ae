/*
 * Backs a list of CategoryVideo entries. getView inflates a new row or reuses one, caches the
 * row's child views in a ViewHolder stored as the row's tag, and then fills the image, avatar,
 * description, badge and LeanTextView tip from the entry at that position. The holder is also the
 * click listener for the row's image, cover, badge, avatar and mark view. It remembers the
 * position it was last bound to, so a click looks up the entry in the shared mData list at click
 * time. mData is read directly, so changes to that list appear only after the owner notifies the
 * adapter.
 */
package com.valrirel.fangyan.act.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.CategoryVideo;
import com.valrirel.fangyan.act.view.LeanTextView;
import com.valrirel.fangyan.act.view.roundedimageview.RoundedImageView;
import com.valrirel.fangyan.activity.me.UserDetailActivity;
import com.valrirel.fangyan.core.util.CommonUtil;

import java.util.List;

public class IndexChoicenessAdapter extends BaseAdapter {

    private List<CategoryVideo> mData;
    private Context mContext;


    private static final int V_ACCOUNT = 1;
    private int mCornes = 7;

    public IndexChoicenessAdapter(Context ctx,List<CategoryVideo> mData) {
        super();
        this.mContext = ctx;
        this.mData = mData;
        // Replaces the starting value of 7 with what DeviceUtils.dp2px returns for it, so after
        // construction the field no longer holds 7.
        this.mCornes = DeviceUtils.dp2px(mContext,mCornes);
    }

    @Override
    public int getCount() {
        // Reads the size live on every call, so mData must be non-null from construction onward.
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids follow list order and do not stay attached to an
        // entry when mData is reordered.
        return position;
    }

    @Override
    public View getView(int pos, View contentView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // A null contentView means there is no recycled row, so the layout is inflated and each
        // child lookup runs once and is cached in the tag. On reuse the cached holder is fetched
        // instead, and every view below is set again because a recycled row still shows the
        // previous entry's state.
        if (contentView == null) {
            mViewHolder = new ViewHolder();
            contentView = View.inflate(mContext, R.layout.index_choiceness_item, null);
            mViewHolder.mChoicenessImg = (RoundedImageView) contentView.findViewById(R.id.iv_choiceness_img);
            mViewHolder.mChoicenessImgCover = contentView.findViewById(R.id.iv_choiceness_img_cover);
            mViewHolder.mChoicenessUserName = (TextView) contentView.findViewById(R.id.tv_choiceness_user_name);
            mViewHolder.mChoicessTag = (ImageView) contentView.findViewById(R.id.iv_choiceness_tag);
            mViewHolder.mChoicessAvatar = (ImageView) contentView.findViewById(R.id.iv_choiceness_avatar);
            mViewHolder.mVTag = contentView.findViewById(R.id.v_choiceness_tag);
            mViewHolder.mLeanTip = (LeanTextView) contentView.findViewById(R.id.lean_Text);
            contentView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) contentView.getTag();
        }
        // Updated on every bind so the holder's click handler reads the entry now shown in this
        // row, not the one the row held when it was first inflated.
        mViewHolder.pos = pos;
        CategoryVideo mCategoryVideo = mData.get(pos);
        mViewHolder.mChoicenessUserName.setText(mCategoryVideo.desc);


        ImageLoaderProxy.getInstance().loadImage(mContext, mCategoryVideo.vimgurl, mViewHolder.mChoicenessImg);
        ImageLoaderProxy.getInstance().loadCircleImage(mContext, mCategoryVideo.avatar, R.drawable.video_item_head_img, mViewHolder.mChoicessAvatar);

        // Any vtype other than 1, including 0, gets the second badge drawable.
        if (1 == mCategoryVideo.vtype) {
            mViewHolder.mChoicessTag.setImageResource(R.drawable.choiceness_rec_tag_item);
        } else {
            mViewHolder.mChoicessTag.setImageResource(R.drawable.choiceness_live_tag_item);
        }

        if (V_ACCOUNT == mCategoryVideo.vaccount) {
            mViewHolder.mVTag.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.mVTag.setVisibility(View.GONE);
        }

        // Three exclusive cases decide the tip. A non-zero vtype with a pay_status shows a text
        // tip unless the status is 1. A vtype of 0 with need_passwd 1 shows a lock or unlock
        // image. Everything else hides the tip. Each branch sets visibility explicitly because the
        // row may be recycled.
        if(mCategoryVideo.vtype!=0&&mCategoryVideo.pay_status !=null){
            if(mCategoryVideo.pay_status.status == 1){
                mViewHolder.mLeanTip.setVisibility(View.GONE);
            }else{
                mViewHolder.mLeanTip.setVisibility(View.VISIBLE);

                mViewHolder.mLeanTip.setMode(LeanTextView.MODE_TEXT);
                // For a status other than 2, 3 or 4 the tip stays visible with empty text and
                // keeps whatever draw color the recycled view last had.
                String tip = "";
                if(mCategoryVideo.pay_status.status == 2){
                    tip ="限免";
                    mViewHolder.mLeanTip.setDrawColor(mContext.getResources().getColor(R.color.green1));
                }else if(mCategoryVideo.pay_status.status == 3){
                    // Formats the task_detail_kb string resource with pay_status.amount as its
                    // argument.
                    tip =mContext.getString(R.string.task_detail_kb,mCategoryVideo.pay_status.amount);
                    mViewHolder.mLeanTip.setDrawColor(mContext.getResources().getColor(R.color.yellow6));
                }else if(mCategoryVideo.pay_status.status == 4){
                    tip ="已付费";
                    mViewHolder.mLeanTip.setDrawColor(mContext.getResources().getColor(R.color.green1));
                }
                mViewHolder.mLeanTip.setDrawText(tip);
            }
        }else if(mCategoryVideo.vtype==0&&mCategoryVideo.need_passwd == 1){
            mViewHolder.mLeanTip.setVisibility(View.VISIBLE);
            mViewHolder.mLeanTip.setMode(LeanTextView.MODE_IMAGE);
            // A lock_status of 1 draws the lock bitmap on yellow6, and any other value draws the
            // unlock bitmap on green1. The bitmap is decoded from resources on each bind.
            if(mCategoryVideo.lock_status == 1){
                mViewHolder.mLeanTip.setDrawColor(mContext.getResources().getColor(R.color.yellow6));
                mViewHolder.mLeanTip.setBitmap(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.lock));
            }else{
                mViewHolder.mLeanTip.setDrawColor(mContext.getResources().getColor(R.color.green1));
                mViewHolder.mLeanTip.setBitmap(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.unlock));
            }
        } else{
            mViewHolder.mLeanTip.setVisibility(View.GONE);
        }
        // Listeners are attached again on every bind. Because the holder is the listener and pos
        // was just updated, each click maps to the current entry.
        mViewHolder.mChoicenessImg.setOnClickListener(mViewHolder);
        mViewHolder.mChoicenessImgCover.setOnClickListener(mViewHolder);
        mViewHolder.mChoicessTag.setOnClickListener(mViewHolder);
        mViewHolder.mChoicessAvatar.setOnClickListener(mViewHolder);
        mViewHolder.mVTag.setOnClickListener(mViewHolder);

        return contentView;
    }


    public class ViewHolder implements View.OnClickListener{

        RoundedImageView mChoicenessImg;
        TextView mChoicenessUserName;
        ImageView mChoicessTag;
        ImageView mChoicessAvatar;
        View mVTag;
        View mChoicenessImgCover;
        LeanTextView mLeanTip;

        int pos;

        @Override
        public void onClick(View v) {
            // Guards against a stale pos after mData shrank. With 3 entries, size()-1 is 2, so a
            // holder still bound to position 3 returns without acting.
            if(mData.size()-1<pos){
                return;
            }
            CategoryVideo mCategoryVideo = mData.get(pos);
            // The image and cover start playback through CommonUtil.handleLunchPlayer. The badge,
            // avatar and mark view open UserDetailActivity with the entry's auther under the
            // "user" extra. Any other id matches no case and does nothing.
            switch (v.getId()){
                case R.id.iv_choiceness_img:
                case R.id.iv_choiceness_img_cover:
                    CommonUtil.handleLunchPlayer(mContext,mCategoryVideo);
                    break;
                case R.id.iv_choiceness_tag:
                case R.id.iv_choiceness_avatar:
                case R.id.v_choiceness_tag:
                    Intent intent = new Intent(mContext, UserDetailActivity.class);
                    intent.putExtra("user", mCategoryVideo.auther);
                    mContext.startActivity(intent);
                    break;
            }
        }
    }
}
