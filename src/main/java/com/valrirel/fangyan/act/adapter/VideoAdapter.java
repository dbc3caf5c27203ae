/*
 * Renders a list of category videos, each row showing cover, uploader, location, likes, reward,
 * duration, viewer count and a corner badge, and routes taps to a player or a user page. getView
 * inflates or reuses a row whose ViewHolder is also the click listener for five child views. It
 * stores the current position in the holder so a tap resolves the item bound right now. A list
 * holding a single item with a null vid acts as a placeholder and shows a no-data view instead of
 * the video layout. addList appends to the backing list and setList replaces it, and neither
 * notifies the view.
 */
package com.valrirel.fangyan.act.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.base.utils.StringUtils;
import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.CategoryVideo;
import com.valrirel.fangyan.act.model.VideoDetailInfo;
import com.valrirel.fangyan.act.view.LeanTextView;
import com.valrirel.fangyan.act.view.NoDataLoadingView;
import com.valrirel.fangyan.activity.me.UserDetailActivity;
import com.valrirel.fangyan.core.util.CommonUtil;

import java.util.List;

public class VideoAdapter extends BaseAdapter {
	private static final String TAG = "VideoAdapter";
	private Context mContext;
	private List<CategoryVideo> catetoryVideos;
	/**
	 * Set only when the row for position 0 is freshly inflated, which exposes that row's no-data
	 * view to outside code.
	 */
	public NoDataLoadingView mNoDataView;

	public VideoAdapter(Context mContext, List<CategoryVideo> catetoryVideos) {
		this.mContext = mContext;
		this.catetoryVideos = catetoryVideos;
	}

	/**
	 * With no list held yet, the given list is adopted by reference; otherwise its items are
	 * appended to the held one.
	 */
	public void addList(List<CategoryVideo> catetoryVideos) {
		if (this.catetoryVideos == null) {
			this.catetoryVideos = catetoryVideos;
		} else
			this.catetoryVideos.addAll(catetoryVideos);
	}

	/**
	 * Swaps the reference only; the caller must still call notifyDataSetChanged to redraw.
	 */
	public void setList(List<CategoryVideo> catetoryVideos) {
		this.catetoryVideos = catetoryVideos;
	}

	@Override
	public int getCount() {
		return catetoryVideos.size();
	}

	@Override
	public CategoryVideo getItem(int position) {
		return  catetoryVideos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int pos, View view, ViewGroup group) {
		final ViewHolder mHolder;
		final CategoryVideo categoryVideo = catetoryVideos.get(pos);

		if (view == null) {
			mHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.look_video_adapter, null);
			mHolder.miv_video_img = (ImageView) view.findViewById(R.id.iv_video_img);
			mHolder.item_v_account_search = (ImageView) view.findViewById(R.id.item_v_account_search);
			mHolder.mbtn_video_name = (TextView) view.findViewById(R.id.btn_video_name);
			mHolder.miv_head_img = (ImageView) view.findViewById(R.id.iv_head_img);
			mHolder.mtv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
			mHolder.mtv_video_loc = (TextView) view.findViewById(R.id.tv_video_loc);
			mHolder.mtv_good_count = (TextView) view.findViewById(R.id.tv_good_count);
			mHolder.mtv_money = (TextView) view.findViewById(R.id.tv_money);
			mHolder.videoTimeTv = (TextView) view.findViewById(R.id.tv_video_time);
			mHolder.miv_live_ic = (ImageView) view.findViewById(R.id.iv_live_ic);
			mHolder.mtv_people_count = (TextView) view.findViewById(R.id.tv_people_count);
			mHolder.mview_no_data_loading = (NoDataLoadingView) view.findViewById(R.id.view_no_data_loading);
			mHolder.mry_video = (RelativeLayout) view.findViewById(R.id.ry_video);
			mHolder.mLeanTextView = (LeanTextView) view.findViewById(R.id.lean_Text);

			// Only a row inflated for position 0 records its no-data view; a reused view bound to
			// position 0 leaves the field unchanged.
			if (pos == 0) {
				mNoDataView = mHolder.mview_no_data_loading;
			}
			// Listeners are attached once per inflated view. They depend on the pos field updated
			// on each bind, not on a captured position.
			mHolder.miv_video_img.setOnClickListener(mHolder);
			mHolder.miv_head_img.setOnClickListener(mHolder);
			mHolder.mbtn_video_name.setOnClickListener(mHolder);
			mHolder.mtv_video_loc.setOnClickListener(mHolder);
			mHolder.mtv_user_name.setOnClickListener(mHolder);

			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}

		// Rebinding a recycled view moves its click target to the new item.
		mHolder.pos = pos;

		// A one-element list whose item has no vid is treated as the empty-state placeholder.
		if (catetoryVideos.size() == 1 && categoryVideo.vid == null) {
			mHolder.mview_no_data_loading.setVisibility(View.VISIBLE);
			mHolder.mry_video.setVisibility(View.GONE);
		} else {
			mHolder.mry_video.setVisibility(View.VISIBLE);
			mHolder.mview_no_data_loading.setVisibility(View.GONE);
			//head
			ImageLoaderProxy.getInstance()
					.loadCircleImage(mContext, categoryVideo.avatar,
							R.drawable.video_item_head_img, mHolder.miv_head_img);
			//imgview
			ImageLoaderProxy.getInstance()
					.loadImage(mContext,
							categoryVideo.vimgurl, mHolder.miv_video_img);

			//video
			mHolder.mbtn_video_name.setText(categoryVideo.desc);

			//name
			mHolder.mtv_user_name.setText(categoryVideo.nick);

			//loc
			String videoLoc = StringUtils.isEmpty(categoryVideo.addr) ? "火星" : categoryVideo.addr;
			// An empty or missing addr falls back to a fixed placeholder string.
			mHolder.mtv_video_loc.setText(videoLoc);

			mHolder.mtv_good_count.setText(String.valueOf(categoryVideo.okcnt));
			//money
			mHolder.mtv_money.setText(categoryVideo.reward + "");
			// Duration formatting is delegated to VideoDetailInfo.createDurationStr.
			mHolder.videoTimeTv.setText(VideoDetailInfo.createDurationStr(categoryVideo.duration));
			//视频类型
			if (1 == categoryVideo.vtype) {
				mHolder.miv_live_ic.setVisibility(View.GONE);
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.video_ic_see);
				// setCompoundDrawables draws using the drawable's own bounds, so they are set to
				// its minimum size first, or the icon would not appear.
				drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
				mHolder.mtv_people_count.setCompoundDrawables(drawable, null, null, null);
				mHolder.mtv_people_count.setText(String.valueOf(categoryVideo.cnt));
			} else {
				mHolder.miv_live_ic.setVisibility(View.VISIBLE);
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.video_ic_people);
				drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
				mHolder.mtv_people_count.setCompoundDrawables(drawable, null, null, null);
				mHolder.mtv_people_count.setText(String.valueOf(categoryVideo.livecnt));
			}

			// Only vaccount 1 shows the verified badge, and both states are set explicitly because
			// the view may be recycled.
			if (1 == categoryVideo.vaccount) {
				mHolder.item_v_account_search.setVisibility(View.VISIBLE);
			} else{
				mHolder.item_v_account_search.setVisibility(View.GONE);
			}
		}

		// The badge logic runs for placeholder rows too. vtype 1 with pay_status uses text mode:
		// status 1 hides the badge, 2 and 4 show fixed text in green, 3 shows the amount formatted
		// by task_detail_kb in yellow. A vtype-1 item with null pay_status falls through to the
		// final branch and is hidden.
		if (1 == categoryVideo.vtype && categoryVideo.pay_status != null) {
			if (categoryVideo.pay_status.status == 1) {
				mHolder.mLeanTextView.setVisibility(View.GONE);
			} else {
				mHolder.mLeanTextView.setVisibility(View.VISIBLE);
				mHolder.mLeanTextView.setMode(LeanTextView.MODE_TEXT);
				// Status values other than 2, 3 and 4 leave this empty, so the badge shows no text
				// and keeps its current color.
				String mstr = "";
				if (categoryVideo.pay_status.status == 2) {
					mstr = "限免";
					mHolder.mLeanTextView.setDrawColor(mContext.getResources().getColor(R.color.green1));
				} else if (categoryVideo.pay_status.status == 3) {
					mstr = mContext.getString(R.string.task_detail_kb, categoryVideo.pay_status.amount);
					mHolder.mLeanTextView.setDrawColor(mContext.getResources().getColor(R.color.yellow6));
				} else if (categoryVideo.pay_status.status == 4) {
					mstr = "已付费";
					mHolder.mLeanTextView.setDrawColor(mContext.getResources().getColor(R.color.green1));
				}
				mHolder.mLeanTextView.setDrawText(mstr);
			}
		} else if (1 != categoryVideo.vtype && categoryVideo.need_passwd == 1) {
			mHolder.mLeanTextView.setVisibility(View.VISIBLE);
			mHolder.mLeanTextView.setMode(LeanTextView.MODE_IMAGE);
			if (categoryVideo.lock_status == 1) {
				mHolder.mLeanTextView.setDrawColor(mContext.getResources().getColor(R.color.yellow6));
				mHolder.mLeanTextView.setBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.lock));
			} else {
				mHolder.mLeanTextView.setDrawColor(mContext.getResources().getColor(R.color.green1));
				mHolder.mLeanTextView.setBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.unlock));
			}
		} else {
			// Hidden explicitly so a recycled row does not keep an earlier item's badge.
			mHolder.mLeanTextView.setVisibility(View.GONE);
		}
		return view;
	}

	class ViewHolder implements View.OnClickListener {
		//封面
		ImageView miv_video_img;
		ImageView item_v_account_search;
		//名字
		TextView mbtn_video_name;
		//头像
		ImageView miv_head_img;
		TextView mtv_user_name;
		//位置
		TextView mtv_video_loc;
		//点赞
		TextView mtv_good_count;
		//打赏
		TextView mtv_money;
		//视频时长
		TextView videoTimeTv;

		//现场图片标示
		ImageView miv_live_ic;
		//观看人数
		TextView mtv_people_count;
		//没有数据
		NoDataLoadingView mview_no_data_loading;

		RelativeLayout mry_video;
		//文字框
		LeanTextView mLeanTextView;

		int pos;

		@Override
		public void onClick(View v) {
			// Uses the position stored by the latest getView, so the tap acts on the item
			// currently shown in this row.
			CategoryVideo item = getItem(pos);
			switch (v.getId()) {
				case R.id.iv_video_img:
				case R.id.btn_video_name:
					CommonUtil.handleLunchPlayer(mContext, item);
					break;
				case R.id.iv_head_img:
				case R.id.tv_user_name:
				case R.id.tv_video_loc:
					Intent intent = new Intent(mContext, UserDetailActivity.class);
					// Unlike the search adapter, the extra here carries the video's auther field.
					intent.putExtra("user", item.auther);
					mContext.startActivity(intent);
					break;
			}

		}
	}

}
