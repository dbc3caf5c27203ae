/*
 * Renders each GiftData of a reward panel into one of four exclusive panels chosen by gift_type: a
 * random red packet panel (-3), a paid red packet panel (-6), a coming-soon placeholder (-5), or
 * the normal gift item for every other value. The normal item takes its image from a local
 * drawable for -4 and from imgPath through the image loader otherwise, then shows the price and a
 * state badge. Holders are reused across rows, so each branch resets the visibility of the panels
 * it does not use.
 */
package com.valrirel.fangyan.act.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.LocalGiftData;
import com.valrirel.fangyan.act.model.RedPacketGiftData;
import com.valrirel.fangyan.service.GiftData;

import java.util.ArrayList;

public class RewardPanelItemAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<GiftData> mGiftDatas;

	public RewardPanelItemAdapter(Context context, ArrayList<GiftData> giftData) {
		mContext = context;
		mGiftDatas = giftData;
	}

	@Override
	public int getCount() {
		return mGiftDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mGiftDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GiftData giftData = mGiftDatas.get(position);

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.reward_item, null);
			viewHolder.giftItem = (RelativeLayout) convertView
					.findViewById(R.id.rl_gift_item);
			viewHolder.randomRP = (FrameLayout) convertView
					.findViewById(R.id.fl_random_red_packet);
			viewHolder.payRP = (FrameLayout) convertView
					.findViewById(R.id.pay_red_packet);
			viewHolder.RPIcon = (ImageView) convertView
					.findViewById(R.id.reward_red_packet);
			viewHolder.RPIconAmount = (TextView) convertView
					.findViewById(R.id.reward_count);

			viewHolder.comingSoon = (FrameLayout) convertView
					.findViewById(R.id.coming_soon);
			viewHolder.giftImg = (ImageView) convertView
					.findViewById(R.id.iv_gift_img);
			viewHolder.giftPrice = (TextView) convertView
					.findViewById(R.id.tv_price);
			viewHolder.giftType = (ImageView) convertView
					.findViewById(R.id.iv_gift_state);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// This reset comes first because only the -6 branch shows this panel. Without it, a row
		// recycled from a -6 item would keep the panel visible under another one.
		viewHolder.payRP.setVisibility(View.GONE);
		if (giftData.gift_type == -3) {
			viewHolder.giftItem.setVisibility(View.GONE);
			viewHolder.randomRP.setVisibility(View.VISIBLE);
			// The count and icon are applied only when the object really is a RedPacketGiftData.
			// Otherwise the recycled views keep the previous row's values.
			if(giftData instanceof RedPacketGiftData){
				viewHolder.RPIconAmount.setText(""+((RedPacketGiftData)giftData).count);
				viewHolder.RPIcon.setImageResource(((RedPacketGiftData)giftData).icon);
			}
			viewHolder.comingSoon.setVisibility(View.GONE);
		}else  if (giftData.gift_type == -6){
			viewHolder.giftItem.setVisibility(View.GONE);
			viewHolder.randomRP.setVisibility(View.GONE);
			viewHolder.comingSoon.setVisibility(View.GONE);
			viewHolder.payRP.setVisibility(View.VISIBLE);
		}else if (giftData.gift_type == -5) {
			viewHolder.giftItem.setVisibility(View.GONE);
			viewHolder.randomRP.setVisibility(View.GONE);
			viewHolder.comingSoon.setVisibility(View.VISIBLE);
		}else {
			if (giftData.gift_type == -4) {
				viewHolder.giftItem.setVisibility(View.VISIBLE);
				viewHolder.randomRP.setVisibility(View.GONE);
				viewHolder.comingSoon.setVisibility(View.GONE);
				// A -4 item that is not a LocalGiftData keeps whatever image the recycled view
				// already held.
				if(giftData instanceof LocalGiftData){
					viewHolder.giftImg.setImageResource(((LocalGiftData)giftData).resID);
				}
			} else {
				viewHolder.giftItem.setVisibility(View.VISIBLE);
				viewHolder.randomRP.setVisibility(View.GONE);
				viewHolder.comingSoon.setVisibility(View.GONE);
				ImageLoaderProxy.getInstance().loadImage(mContext,
						giftData.imgPath, viewHolder.giftImg);
			}
			// Price and badge are set only for normal gift items; the other branches hide
			// giftItem, so these views are not visible there.
			viewHolder.giftPrice.setText(giftData.gift_price);
			// Selection wins the badge: a selected gift of type 2 or -4 shows the checked
			// drawable, not the double-hit tip. Unselected types 2 and -4 show the tip, and all
			// other types hide the badge.
			if (giftData.selectState) {
				viewHolder.giftType.setImageResource(R.drawable.checked_draw);
				viewHolder.giftType.setVisibility(View.VISIBLE);
			} else if (giftData.gift_type == 2 || giftData.gift_type == -4) {
				viewHolder.giftType.setImageResource(R.drawable.double_hit_tip);
				viewHolder.giftType.setVisibility(View.VISIBLE);
			} else {
				viewHolder.giftType.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	class ViewHolder {
		public RelativeLayout giftItem;
		public ImageView giftImg;
		public TextView giftPrice;
		public ImageView giftType;
		public FrameLayout randomRP;
		public FrameLayout payRP;
		public ImageView RPIcon;
		public TextView RPIconAmount;
		public FrameLayout comingSoon;
	}

}
