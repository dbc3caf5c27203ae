/*
 * Arranges a flat list of CategoryVideo into feed rows, each holding either one video in a
 * full-width layout or two videos side by side. For each row it binds the images, texts, badges
 * and a pay or lock tip. buildVideosList computes the row grouping into cvList, which getCount,
 * getItemViewType, getView and the click handler all read; setList replaces the source list and
 * rebuilds the grouping. Each ViewHolder doubles as the click listener for its row's views and
 * stores the row position it was last bound to. A click therefore passes the currently shown video
 * to CommonUtil.handleLunchPlayer or opens its author's detail screen.
 */
package com.valrirel.fangyan.act.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevel.base.utils.StringUtils;
import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.CategoryVideo;
import com.valrirel.fangyan.act.model.TicketIncome;
import com.valrirel.fangyan.act.model.VideoDetailInfo;
import com.valrirel.fangyan.act.view.LeanTextView;
import com.valrirel.fangyan.activity.me.UserDetailActivity;
import com.valrirel.fangyan.core.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewHolder")
public class RoomAdapter extends BaseAdapter {

	/**
	 * SMALL_VIDEO_TYPE is the view type of two-video rows and NORMAL_VIDEO_TYPE that of one-video
	 * rows. The framework requires types in the range 0 to getViewTypeCount() - 1, which these two
	 * values fill.
	 */
	private static int SMALL_VIDEO_TYPE = 0;
	private static int NORMAL_VIDEO_TYPE = 1;

	private List<CategoryVideo> mCatetoryVideos;
	/**
	 * Rows derived from mCatetoryVideos; each inner list has one or two entries and is never
	 * empty.
	 */
	private List<List<CategoryVideo>> cvList;
	private Context mContext;

	public RoomAdapter(Context context, List<CategoryVideo> categoryvideo) {
		mCatetoryVideos = categoryvideo;
		mContext = context;
		buildVideosList();
	}

	/**
	 * Groups videos in a repeating cycle of eight. With r = (i + 2) % 8, remainders 1 and 4 start
	 * a single-video row, and remainders 2, 5 and 7 start a pair that also consumes the next
	 * index. Tracing from i = 0 gives pair 0-1, single 2, pair 3-4, pair 5-6, single 7, then pair
	 * 8-9 starts the cycle again, so eight videos become five rows. Remainders 0, 3 and 6 always
	 * fall on indices already consumed as the second of a pair, so no video is skipped.
	 */
	private void buildVideosList() {
		cvList = new ArrayList<List<CategoryVideo>>();
		for (int i = 0; i < mCatetoryVideos.size(); i++) {
			int inxType = (i + 2) % 8;
			if (inxType == 1 || inxType == 4) {// 独占
				List<CategoryVideo> cgList = new ArrayList<CategoryVideo>();
				cgList.add(mCatetoryVideos.get(i));
				cvList.add(cgList);
			} else if (inxType == 2 || inxType == 5 || inxType == 7) {// 两两组合
				List<CategoryVideo> cgList = new ArrayList<CategoryVideo>();
				cgList.add(mCatetoryVideos.get(i));
				// A pair started at the last video stays a one-entry list. With 4 videos the rows
				// are 0-1, 2, then 3 alone, and that last row renders as a single-video row.
				if (i < mCatetoryVideos.size() - 1) {
					// The pre-increment makes the loop's own i++ step past the video just paired.
					cgList.add(mCatetoryVideos.get(++i));
				}
				cvList.add(cgList);
			}
		}

	}

	@Override
	public int getCount() {
		return cvList.size();
	}

	@Override
	public List<CategoryVideo> getItem(int position) {
		return cvList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * The type follows the row size alone, so a two-entry row always gets the two-slot layout and
	 * getView can read index 1 without a bounds check.
	 */
	@Override
	public int getItemViewType(int position) {
		return cvList.get(position).size() == 1 ? NORMAL_VIDEO_TYPE
				: SMALL_VIDEO_TYPE;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		List<CategoryVideo> cvItem = getItem(pos);
		// The layout is chosen by view type. Because getViewTypeCount reports two types, the
		// framework only hands back a convertView of the same type, so the holder taken from its
		// tag has the fields the matching branch needs.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			if (getItemViewType(pos) == SMALL_VIDEO_TYPE) {
				convertView = View.inflate(mContext,
						R.layout.index_small_video_item, null);
				viewHolder.mSmall_Item = (LinearLayout) convertView
						.findViewById(R.id.item_ll_small_video);
				viewHolder.mLeftVideoImg = (ImageView) convertView
						.findViewById(R.id.item_iv_video_img_left);
				viewHolder.mLeftLabelImg = (ImageView) convertView
						.findViewById(R.id.item_iv_live_label_left);
				viewHolder.mLeftTimeText = (TextView) convertView
						.findViewById(R.id.item_tv_time_left);
				viewHolder.mLeftPortraitImg = (ImageView) convertView
						.findViewById(R.id.item_ava_small_portrait_left);
				viewHolder.mLeftVAccount = (ImageView) convertView
						.findViewById(R.id.item_v_account_left);
				viewHolder.mLeftDescribeText = (TextView) convertView
						.findViewById(R.id.item_tv_describe_left);
				viewHolder.mLeftLeanTip = (LeanTextView) convertView
						.findViewById(R.id.item_lean_Text_left);
				viewHolder.mRightVideoImg = (ImageView) convertView
						.findViewById(R.id.item_iv_video_img_right);
				viewHolder.mRightLabelImg = (ImageView) convertView
						.findViewById(R.id.item_iv_live_label_right);
				viewHolder.mRightTimeText = (TextView) convertView
						.findViewById(R.id.item_tv_time_right);
				viewHolder.mRightPortraitImg = (ImageView) convertView
						.findViewById(R.id.item_ava_small_portrait_right);
				viewHolder.mRightVAccount = (ImageView) convertView
						.findViewById(R.id.item_v_account_right);
				viewHolder.mRightDescribeText = (TextView) convertView
						.findViewById(R.id.item_tv_describe_right);
				viewHolder.mRightLeanTip = (LeanTextView) convertView
						.findViewById(R.id.item_lean_Text_right);
				// The holder itself is the listener, so the clicked view's id selects the action
				// and the holder's pos selects the row.
				viewHolder.mLeftVideoImg.setOnClickListener(viewHolder);
				viewHolder.mLeftPortraitImg.setOnClickListener(viewHolder);
				viewHolder.mLeftDescribeText.setOnClickListener(viewHolder);
				viewHolder.mRightVideoImg.setOnClickListener(viewHolder);
				viewHolder.mRightPortraitImg.setOnClickListener(viewHolder);
				viewHolder.mRightDescribeText.setOnClickListener(viewHolder);

			} else {
				convertView = View.inflate(mContext,
						R.layout.index_normal_video_item, null);
				viewHolder.mNormal_Item = (LinearLayout) convertView
						.findViewById(R.id.item_ll_normal_video);
				viewHolder.mNormalVideoImg = (ImageView) convertView
						.findViewById(R.id.item_iv_video_img_normal);
				viewHolder.mNormalLabelImg = (ImageView) convertView
						.findViewById(R.id.item_iv_live_label_normal);
				viewHolder.mNormalTimeText = (TextView) convertView
						.findViewById(R.id.item_tv_time_normal);
				viewHolder.mNormalPortraitImg = (ImageView) convertView
						.findViewById(R.id.item_ava_small_portrait_normal);
				viewHolder.mNormalVAccount = (ImageView) convertView
						.findViewById(R.id.item_v_account_normal);
				viewHolder.mNormalDescribeText = (TextView) convertView
						.findViewById(R.id.item_tv_describe_normal);
				viewHolder.mNormalNameText = (TextView) convertView
						.findViewById(R.id.item_tv_name_normal);
				viewHolder.mNormalDressText = (TextView) convertView
						.findViewById(R.id.item_tv_dress_normal);
				viewHolder.mNormalMoneyText = (TextView) convertView
						.findViewById(R.id.item_tv_money_normal);
				viewHolder.mNormalPeopleText = (TextView) convertView
						.findViewById(R.id.item_tv_people_normal);
				viewHolder.mNormalLikeText = (TextView) convertView
						.findViewById(R.id.item_tv_like_normal);
				viewHolder.mNormalLeanTip = (LeanTextView) convertView
						.findViewById(R.id.item_lean_Text_normal);
				viewHolder.mNormalVideoImg.setOnClickListener(viewHolder);
				viewHolder.mNormalPortraitImg.setOnClickListener(viewHolder);
				viewHolder.mNormalNameText.setOnClickListener(viewHolder);
				viewHolder.mNormalDressText.setOnClickListener(viewHolder);
				viewHolder.mNormalDescribeText.setOnClickListener(viewHolder);

			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Updated on every bind, recycled or not, so a click resolves against the row now
		// displayed rather than the one the view was created for.
		viewHolder.pos = pos;
		CategoryVideo cvInfo = cvItem.get(0);
		if (getItemViewType(pos) == SMALL_VIDEO_TYPE) {

			ImageLoaderProxy.getInstance().loadImage(mContext, cvInfo.vimgurl,
					viewHolder.mLeftVideoImg);
			ImageLoaderProxy.getInstance().loadCircleImage(mContext,
					cvInfo.avatar, R.drawable.video_item_head_img,
					viewHolder.mLeftPortraitImg);
			viewHolder.mLeftDescribeText.setText(cvInfo.desc);
			viewHolder.mLeftTimeText.setText(VideoDetailInfo
					.createDurationStr(cvInfo.duration));
			if (cvInfo.vtype == 0) {
				viewHolder.mLeftLabelImg.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mLeftLabelImg.setVisibility(View.GONE);
			}
			if (1 == cvInfo.vaccount) {
				viewHolder.mLeftVAccount.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mLeftVAccount.setVisibility(View.GONE);
			}
			setVideoPayStatus(viewHolder.mLeftLeanTip, cvInfo);
			cvInfo = cvItem.get(1);
			viewHolder.mRightDescribeText.setText(cvInfo.desc);
			viewHolder.mRightTimeText.setText(VideoDetailInfo
					.createDurationStr(cvInfo.duration));
			ImageLoaderProxy.getInstance().loadImage(mContext, cvInfo.vimgurl,
					viewHolder.mRightVideoImg);
			ImageLoaderProxy.getInstance().loadCircleImage(mContext,
					cvInfo.avatar, R.drawable.video_item_head_img,
					viewHolder.mRightPortraitImg);
			if (1 == cvInfo.vtype) {
				viewHolder.mRightLabelImg.setVisibility(View.GONE);
			} else {
				viewHolder.mRightLabelImg.setVisibility(View.VISIBLE);
			}

			if (1 == cvInfo.vaccount) {
				viewHolder.mRightVAccount.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mRightVAccount.setVisibility(View.GONE);
			}
			setVideoPayStatus(viewHolder.mRightLeanTip, cvInfo);
		} else {
			viewHolder.mNormalDescribeText.setText(cvInfo.desc);
			viewHolder.mNormalNameText.setText(cvInfo.nick);
			viewHolder.mNormalDressText
					.setText(StringUtils.isEmpty(cvInfo.addr) ? "火星"
							: cvInfo.addr);
			viewHolder.mNormalLikeText.setText(String.valueOf(cvInfo.okcnt));
			TicketIncome virtualcoin_income = cvInfo.virtualcoin_income;
			float incomeNum = 0;
			if (virtualcoin_income != null) {
				incomeNum = virtualcoin_income.income;
			}
			// Incomes above 10000 are divided by 100 twice (by 10000) and get the 万 suffix, so
			// 25000 hands 2.5 to the formatter. Smaller values print the float as is: 500 becomes
			// "500.0", and a missing income shows "0.0".
			if (incomeNum > 10000) {
				viewHolder.mNormalMoneyText
						.setText(StringUtils.formartAmout(incomeNum / 100
								/ 100) + "万");
			} else {
				viewHolder.mNormalMoneyText.setText(incomeNum + "");
			}
			viewHolder.mNormalTimeText.setText(VideoDetailInfo
					.createDurationStr(cvInfo.duration));
			ImageLoaderProxy.getInstance().loadImage(mContext, cvInfo.vimgurl,
					viewHolder.mNormalVideoImg);
			ImageLoaderProxy.getInstance().loadCircleImage(mContext,
					cvInfo.avatar, R.drawable.video_item_head_img,
					viewHolder.mNormalPortraitImg);
			if (1 == cvInfo.vaccount) {
				viewHolder.mNormalVAccount.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mNormalVAccount.setVisibility(View.GONE);
			}
			// vtype 1 hides the live label and shows cnt with the viewing icon. Any other vtype
			// shows the label with livecnt and the people icon.
			if (1 == cvInfo.vtype) {
				viewHolder.mNormalLabelImg.setVisibility(View.GONE);
				Drawable leftImg = mContext.getResources().getDrawable(
						R.drawable.video_ic_see);
				// The bounds must be set because setCompoundDrawables draws with the drawable's
				// own bounds, which stay empty until set.
				leftImg.setBounds(0, 0, leftImg.getMinimumWidth(),
						leftImg.getMinimumHeight());
				viewHolder.mNormalPeopleText.setCompoundDrawables(leftImg, null,
						null, null);
				viewHolder.mNormalPeopleText.setCompoundDrawables(leftImg, null,
						null, null);
				viewHolder.mNormalPeopleText.setText(String.valueOf(cvInfo.cnt));
			} else {
				viewHolder.mNormalLabelImg.setVisibility(View.VISIBLE);
				Drawable leftImg = mContext.getResources().getDrawable(
						R.drawable.video_ic_people);
				leftImg.setBounds(0, 0, leftImg.getMinimumWidth(),
						leftImg.getMinimumHeight());
				viewHolder.mNormalPeopleText.setCompoundDrawables(leftImg, null,
						null, null);
				viewHolder.mNormalPeopleText.setText(String
						.valueOf(cvInfo.livecnt));
			}
			setVideoPayStatus(viewHolder.mNormalLeanTip, cvInfo);
		}
		return convertView;
	}

	/**
	 * Chooses among three tip states. For vtype 1 with a pay_status, status 1 hides the tip and
	 * any other status shows a text tip: 2 is the free label in green, 3 the amount in yellow, 4
	 * the paid label in green. For other vtypes with need_passwd 1, an image tip shows a lock in
	 * yellow when lock_status is 1 and an unlock in green otherwise. Everything else hides the
	 * tip.
	 */
	private void setVideoPayStatus(LeanTextView textView, CategoryVideo cvInfo) {
		String text = "";
		if (1 == cvInfo.vtype && cvInfo.pay_status != null) {
			if (cvInfo.pay_status.status == 1) {// 视频可播放
				textView.setVisibility(View.GONE);
			} else {
				textView.setVisibility(View.VISIBLE);
				textView.setMode(LeanTextView.MODE_TEXT);
				if (cvInfo.pay_status.status == 2) {// 免费
					text = "限免";
					textView.setDrawColor(mContext.getResources().getColor(
							R.color.green1));
				} else if (cvInfo.pay_status.status == 3) {// 需付费
					text = mContext.getString(R.string.task_detail_kb,
							cvInfo.pay_status.amount);
					textView.setDrawColor(mContext.getResources().getColor(
							R.color.yellow6));
				} else if (cvInfo.pay_status.status == 4) {// 已付费可播放
					text = "已付费";
					textView.setDrawColor(mContext.getResources().getColor(
							R.color.green1));

				}

				// A status other than 2, 3 or 4 reaches this line with empty text and the draw
				// color left from the view's previous use.
				textView.setDrawText(text);
			}
		} else if (1 != cvInfo.vtype && cvInfo.need_passwd == 1) {
			textView.setVisibility(View.VISIBLE);
			textView.setMode(LeanTextView.MODE_IMAGE);
			if (cvInfo.lock_status == 1) {
				textView.setDrawColor(mContext.getResources().getColor(
						R.color.yellow6));
				textView.setBitmap(BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.lock));
			} else {
				textView.setDrawColor(mContext.getResources().getColor(
						R.color.green1));
				textView.setBitmap(BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.unlock));
			}

		} else {
			textView.setVisibility(View.GONE);
		}
	}

	/**
	 * cvList is rebuilt before notifyDataSetChanged so that getCount and the row grouping match
	 * the new source when the list redraws.
	 */
	public void setList(List<CategoryVideo> categoryVideos) {
		mCatetoryVideos = categoryVideos;
		buildVideosList();
		notifyDataSetChanged();
	}

	class ViewHolder implements View.OnClickListener {
		// 1.首行左侧
		public ImageView mLeftVideoImg;
		public ImageView mLeftLabelImg;
		public TextView mLeftTimeText;

		public ImageView mLeftPortraitImg;
		public ImageView mLeftVAccount;

		public TextView mLeftDescribeText;
		public LeanTextView mLeftLeanTip;
		// 1.首行右侧
		public ImageView mRightVideoImg;
		public ImageView mRightLabelImg;
		public TextView mRightTimeText;

		public ImageView mRightVAccount;
		public ImageView mRightPortraitImg;

		public TextView mRightDescribeText;
		public LeanTextView mRightLeanTip;
		public LinearLayout mSmall_Item;
		// 1.整行图像
		public LinearLayout mNormal_Item;
		public ImageView mNormalVideoImg;
		public ImageView mNormalLabelImg;
		public TextView mNormalTimeText;
		public ImageView mNormalVAccount;
		public ImageView mNormalPortraitImg;
		public TextView mNormalDescribeText;
		public TextView mNormalNameText;
		public TextView mNormalDressText;
		public TextView mNormalMoneyText;
		public TextView mNormalPeopleText;
		public TextView mNormalLikeText;
		public LeanTextView mNormalLeanTip;
		int pos;

		@Override
		public void onClick(View v) {

			// Ignores clicks whose stored position no longer exists, which happens if setList
			// shrinks cvList while an older row is still on screen.
			if (cvList.size() - 1 < pos) {
				return;
			}
			List<CategoryVideo> data = cvList.get(pos);
			CategoryVideo cv = data.get(0);
			switch (v.getId()) {
			case R.id.item_iv_video_img_left:// 左侧缩略图
			case R.id.item_tv_describe_left:// 左边描述
				CommonUtil.handleLunchPlayer(mContext, cv);
				break;
			case R.id.item_iv_video_img_right:// 右侧缩略图
			case R.id.item_tv_describe_right:// 右侧描述
				// Right-side views exist only in two-entry rows, so index 1 is present.
				CategoryVideo cv2 = data.get(1);
				CommonUtil.handleLunchPlayer(mContext, cv2);
				break;
			case R.id.item_iv_video_img_normal: // 常规视频缩略图
			case R.id.item_tv_describe_normal:// 常规视频描述
				CommonUtil.handleLunchPlayer(mContext, cv);
				break;
			case R.id.item_ava_small_portrait_left:// 左侧头像
			{
				// Opens the detail screen with the video's auther under the "user" extra. The
				// right avatar does the same with the second video, and the full-width row's
				// avatar, name and address do it with the first.
				Intent intentPersonal = new Intent(mContext,
						UserDetailActivity.class);
				intentPersonal.putExtra("user",
						cv.auther);
				mContext.startActivity(intentPersonal);
				break;
			}
			case R.id.item_ava_small_portrait_right:// 右侧头像
			{
				Intent intentPersonal = new Intent(mContext,
						UserDetailActivity.class);
				intentPersonal.putExtra("user",
						data.get(1).auther);
				mContext.startActivity(intentPersonal);
				break;
			}
			case R.id.item_ava_small_portrait_normal: // 常规视频人物头像
			case R.id.item_tv_name_normal:// 常规视频人物名字
			case R.id.item_tv_dress_normal:// 常规视频人物地址
			{
				Intent intentPersonal = new Intent(mContext,
						UserDetailActivity.class);
				intentPersonal.putExtra("user",
						cv.auther);
				mContext.startActivity(intentPersonal);
				break;
			}
			default:
				break;
			}
		}
	}
}
