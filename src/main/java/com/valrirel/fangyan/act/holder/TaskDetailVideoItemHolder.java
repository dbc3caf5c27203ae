/*
 * Binds one video submitted to a multi-task to a list row. The isEnded flag given at construction
 * chooses how the middle of the row looks. For an ended task the row shows the reward and a rank
 * badge; otherwise it shows a praise icon with the ok count. Taps on the avatar, badge or nick
 * open the uploader's detail screen. Taps on the thumbnail, rank, title or time launch the player
 * with mData converted through toVideoData.
 */
package com.valrirel.fangyan.act.holder;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.TimeTools;
import com.valrirel.fangyan.act.model.MultiTaskVideoInfo;
import com.valrirel.fangyan.act.view.roundedimageview.RoundedImageView;
import com.valrirel.fangyan.activity.me.UserDetailActivity;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.InfoHandleUtil;

public class TaskDetailVideoItemHolder extends
		BaseHolder<MultiTaskVideoInfo, View> {

	/**
	 * Fixed for the life of the holder, so a row never switches between the ended and the running
	 * layout.
	 */
	private int mIsEnded;
	private FrameLayout mFlUserAvatar;
	private ImageView mIvUserAvatar;
	private ImageView mIvXFlag;
	private TextView mTvNick;
	private ImageView mIvTaskPraise;
	private TextView mTvTaskBanus;
	private RoundedImageView mIvUserBigAvatar;
	private ImageView mIvOtherRank;
	private TextView mTvotheRank;
	private TextView mTvTaskTitle;
	private TextView mTvTaskTime;
	
	
	public TaskDetailVideoItemHolder(Context context,int isEnded) {
		super(context);
		this.mIsEnded  = isEnded;
	}

	@Override
	protected View initHolderView() {
		View v = View.inflate(mContext, R.layout.item_task_detail_video, null);
		
		mFlUserAvatar = (FrameLayout) v.findViewById(R.id.fl_user_avatar);
		mIvUserAvatar = (ImageView) v.findViewById(R.id.iv_user_avatar);
		mIvXFlag = (ImageView) v.findViewById(R.id.iv_x_flag);
		mTvNick = (TextView) v.findViewById(R.id.tv_nick);
		mIvTaskPraise = (ImageView) v.findViewById(R.id.iv_task_praise);
		mTvTaskBanus = (TextView) v.findViewById(R.id.tv_task_banus);
		mIvUserBigAvatar = (RoundedImageView) v.findViewById(R.id.iv_user_big_avatar);
		mIvOtherRank = (ImageView) v.findViewById(R.id.iv_other_rank);
		mTvotheRank = (TextView) v.findViewById(R.id.tv_other_rank);
		mTvTaskTitle = (TextView) v.findViewById(R.id.tv_task_title);
		mTvTaskTime = (TextView) v.findViewById(R.id.tv_task_time);

		
		// Nine views share this listener. onClick splits them by id into a profile group and a
		// playback group.
		mFlUserAvatar.setOnClickListener(this);
		mIvUserAvatar.setOnClickListener(this);
		mIvXFlag.setOnClickListener(this);
		mTvNick.setOnClickListener(this);
		mIvUserBigAvatar.setOnClickListener(this);
		mIvOtherRank.setOnClickListener(this);
		mTvotheRank.setOnClickListener(this);
		mTvTaskTitle.setOnClickListener(this);
		mTvTaskTime.setOnClickListener(this);
		return v;
	}

	@Override
	public void refreshHolderView(@Nullable MultiTaskVideoInfo data) {
		
		
		ImageLoaderProxy.getInstance().loadCircleImage(mContext,
				data.avatar, R.drawable.video_item_head_img,
				mIvUserAvatar);
		
		InfoHandleUtil.judgeExpert(mIvXFlag, data.verify);
		
		mTvNick.setText(data.nick);
		
		// Ended tasks show results. The praise icon is hidden, and the bonus text and the rank
		// views are set in every branch.
		if(mIsEnded == 1)
		{
			mIvTaskPraise.setVisibility(View.GONE);
			
			// Only the exact text "0.00" hides the bonus line. Any other text, including "0" or
			// "0.0", is shown as a reward.
			if("0.00".equals(data.reward))
			{
				mTvTaskBanus.setVisibility(View.GONE);
			}
			else
			{
				mTvTaskBanus.setVisibility(View.VISIBLE);
				mTvTaskBanus.setText(mContext.getString(R.string.task_upload_bonus, data.reward));
				mTvTaskBanus.setTextColor(Color.parseColor("#ff9c31"));
			}
			
			// Ranks 1 to 3 show a medal image and hide the text. Any other rank, including 0 or a
			// negative value, hides the image and shows the number as text, so rank 7 shows "7".
			if(data.rank == 1)
			{
				mIvOtherRank.setVisibility(View.VISIBLE);
				mTvotheRank.setVisibility(View.GONE);
				mIvOtherRank.setImageResource(R.drawable.ic_other_rank_first);
			}
			else if(data.rank == 2)
			{
				mIvOtherRank.setVisibility(View.VISIBLE);
				mTvotheRank.setVisibility(View.GONE);
				mIvOtherRank.setImageResource(R.drawable.ic_other_rank_two);
			}
			else if(data.rank == 3)
			{
				mIvOtherRank.setVisibility(View.VISIBLE);
				mTvotheRank.setVisibility(View.GONE);
				mIvOtherRank.setImageResource(R.drawable.ic_other_rank_three);
			}
			else
			{
				mIvOtherRank.setVisibility(View.GONE);
				mTvotheRank.setVisibility(View.VISIBLE);
				mTvotheRank.setText(data.rank+"");
				
			}
		}
		else
		{
			// Running tasks show the ok count in grey next to the praise icon, and both rank views
			// are hidden. The bonus text color is set in both branches because this TextView
			// serves both roles.
			mIvTaskPraise.setVisibility(View.VISIBLE);
			mTvTaskBanus.setVisibility(View.VISIBLE);
			mTvTaskBanus.setText(data.ok_cnt+"");
			mTvTaskBanus.setTextColor(Color.parseColor("#cccccc"));
			
			mIvOtherRank.setVisibility(View.GONE);
			mTvotheRank.setVisibility(View.GONE);
		}
		
		
		
		ImageLoaderProxy.getInstance().loadImage(mContext,
				data.vimgurl, mIvUserBigAvatar);
		
		mTvTaskTitle.setText(data.title);

		// start_time is in seconds and is converted to milliseconds with long arithmetic before
		// formatting.
		String createTime = TimeTools
				.getTimeTextDiffYear2(data.start_time*1000L);

		mTvTaskTime.setText(createTime);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.fl_user_avatar:
		case R.id.iv_user_avatar:
		case R.id.iv_x_flag:
		case R.id.tv_nick:
			UserDetailActivity.start(mContext, mData.user_id+"");
			break;
		case R.id.iv_user_big_avatar:
		case R.id.iv_other_rank:
		case R.id.tv_other_rank:
		case R.id.tv_task_title:
		case R.id.tv_task_time:
			// Every view in the playback group opens the same video, taken from the item last
			// bound.
			CommonUtil.handleLunchPlayer(mContext, mData.toVideoData());
			break;
		}
	}
}
