/*
 * Renders the header of a multi-task detail screen from a MultiTaskDescribeData: the sender's
 * avatar, badge and nick, the bonus amount, the task type, the description and either an ended
 * notice or a close time. initHolderView inflates the layout, caches the views and registers this
 * holder as click listener on two groups of widgets. onClick routes by view id: the sender widgets
 * open the sender's user detail screen, and the bonus widgets show a BonusLabelDialog.
 * refreshHolderView reads from the inherited mData, not from its parameter, and changes nothing
 * while mData is null.
 */
package com.valrirel.fangyan.act.holder;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.TimeTools;
import com.valrirel.fangyan.act.dialog.BonusLabelDialog;
import com.valrirel.fangyan.act.model.MultiTaskDescribeData;
import com.valrirel.fangyan.activity.me.UserDetailActivity;
import com.valrirel.fangyan.core.util.InfoHandleUtil;

public class TaskDescribeHolder extends BaseHolder<MultiTaskDescribeData, View> {

	
	/**
	 * Public, unlike the other views, so code outside this class can reach the close-time text
	 * directly.
	 */
	public TextView mTvCloseTime;
	private FrameLayout mFlUserAvatar;
	private ImageView mIvUserAvatar;
	private ImageView mIvXFlag;
	private TextView mTvNick;
	private TextView mTvBonus;
	private TextView mIvBonusMoney;
	private ImageView mIvBonus;
	private LinearLayout mLlBonus;
	private ImageView mIvTaskType;
	private TextView mTvTaskType;
	private TextView mTvTaskLabel;
	

	public TaskDescribeHolder(Context context) {
		super(context);
	}

	@Override
	protected View initHolderView() {
		View view = View.inflate(mContext, R.layout.holder_task_describe, null);
		
		
		mFlUserAvatar = (FrameLayout) view.findViewById(R.id.fl_user_avatar);
		mIvUserAvatar = (ImageView) view.findViewById(R.id.iv_user_avatar);
		mIvXFlag = (ImageView) view.findViewById(R.id.iv_x_flag);
		mTvNick = (TextView) view.findViewById(R.id.tv_nick);
		mLlBonus = (LinearLayout) view.findViewById(R.id.rl_bonus);
		mTvBonus = (TextView) view.findViewById(R.id.tv_bonus);
		mIvBonusMoney = (TextView) view.findViewById(R.id.iv_bonus_money);
		mIvBonus = (ImageView) view.findViewById(R.id.iv_bonus);
		mIvTaskType = (ImageView) view.findViewById(R.id.iv_task_type);
		mTvTaskType = (TextView) view.findViewById(R.id.tv_task_type);
		mTvCloseTime = (TextView) view.findViewById(R.id.tv_close_time);
		mTvTaskLabel = (TextView) view.findViewById(R.id.tv_task_label);
		
		// Eight views share this holder as listener, and onClick tells them apart by id, so a new
		// clickable view needs both a listener here and a case in the switch.
		mFlUserAvatar.setOnClickListener(this);
		mIvUserAvatar.setOnClickListener(this);
		mIvXFlag.setOnClickListener(this);
		mTvNick.setOnClickListener(this);
		mLlBonus.setOnClickListener(this);
		mTvBonus.setOnClickListener(this);
		mIvBonusMoney.setOnClickListener(this);
		mIvBonus.setOnClickListener(this);
		return view;
	}

	@Override
	public void refreshHolderView(MultiTaskDescribeData data) {
		
		if(mData != null)
		{
			ImageLoaderProxy.getInstance().loadCircleImage(
					mContext,
					mData.sender_avatar,
					R.drawable.video_item_head_img,
					mIvUserAvatar);
			
			InfoHandleUtil.judgeExpert(
					mIvXFlag,
					mData.sender_verify);
			
			mTvNick.setText(mData.sender_nick);
			
			// The price arrives as text, is parsed to a double and then cast to int, which drops
			// the fraction: "12.80" gives 12.8, then 12. Null or non-numeric text makes
			// parseDouble throw.
			double dPrice = Double.parseDouble(mData.price);
			int price = (int)dPrice;
			mIvBonusMoney.setText(mContext.getString(R.string.task_detail_kb,price+""));
			
			InfoHandleUtil.setTaskType(mIvTaskType, mTvTaskType,mData.type);
			
			
			mTvTaskLabel.setText(mData.desc);
			
			
			// Only the value 1 counts as ended; any other value shows the close time.
			if(mData.is_ended == 1)
			{
				mTvCloseTime.setText(R.string.task_ended);
			}
			else
			{
				// expire_time is in seconds and is turned into milliseconds; the long literal
				// keeps the product out of int range, since 1,500,000,000 × 1000 would overflow an
				// int.
				String createTime = TimeTools
						.getTimeTextDiffYear3(mData.expire_time*1000L);
				mTvCloseTime.setText(mContext.getString(R.string.task_close_time,createTime));
			}
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.fl_user_avatar:
		case R.id.iv_user_avatar:
		case R.id.iv_x_flag:
		case R.id.tv_nick:
			// The numeric sender_id is turned into a String for the start call.
			UserDetailActivity.start(mContext, mData.sender_id+"");
			break;
		case R.id.rl_bonus:
		case R.id.tv_bonus:
		case R.id.iv_bonus_money:
		case R.id.iv_bonus:
			new BonusLabelDialog(mContext).show();
			break;
		}
	}
}
