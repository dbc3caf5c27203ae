/*
 * Shows a list of prize tasks, each row filled from one PrizeTaskList entry, and opens the task's
 * detail screen when a row is tapped. getView inflates prize_task_item once per recycled row and
 * caches the child views in a ViewHolder kept as the tag. The entry's status string selects the
 * colour scheme and whether the in-progress button or the ended panel is visible. The adapter also
 * serves as the list's item click listener, turning list positions into list indexes by skipping
 * one header row.
 */
package com.valrirel.fangyan.act.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.PrizeTaskDetailsActivity;
import com.valrirel.fangyan.act.model.PrizeTaskList;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

public class MyPrizeTaskAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {

	private Context mContext;

	private List<PrizeTaskList> mPrizeTaskList;

	private static final String STATUS_ING = "ing";

	private static final String STATUS_END = "end";

	/**
	 * Stores the caller's list itself, so addList appends to that same list and the caller sees
	 * the new entries.
	 */
	public MyPrizeTaskAdapter(Context context,
			List<PrizeTaskList> mPrizeTaskList) {
		super();
		this.mContext = context;
		this.mPrizeTaskList = mPrizeTaskList;
	}

	/**
	 * Appends in order and refreshes the list; an empty list adds nothing but still triggers a
	 * refresh, and a null list makes addAll throw.
	 */
	public void addList(List<PrizeTaskList> list) {
		this.mPrizeTaskList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPrizeTaskList.size();
	}

	@Override
	public Object getItem(int index) {
		return mPrizeTaskList.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PrizeTaskList mPrizeTaskInfo = (PrizeTaskList) getItem(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater mInflater = LayoutInflater.from(this.mContext);
			convertView = mInflater.inflate(R.layout.prize_task_item, null);
			viewHolder.mtv_task_name = (TextView) convertView
					.findViewById(R.id.tv_task_name);
			viewHolder.mtv_task_content = (TextView) convertView
					.findViewById(R.id.tv_task_content);
			viewHolder.mtv_money = (TextView) convertView
					.findViewById(R.id.tv_money);
			viewHolder.mtv_day = (TextView) convertView
					.findViewById(R.id.tv_day);
			viewHolder.mtv_people_count = (TextView) convertView
					.findViewById(R.id.tv_people_count);
			viewHolder.miv_task_photo = (ImageView) convertView
					.findViewById(R.id.iv_task_photo);
			viewHolder.miv_new = (ImageView) convertView
					.findViewById(R.id.iv_new);
			viewHolder.mbtn_doing = (Button) convertView
					.findViewById(R.id.btn_doing);
			viewHolder.mly_end = (LinearLayout) convertView
					.findViewById(R.id.ly_end);

			viewHolder.mry_ad_view = (RelativeLayout) convertView
					.findViewById(R.id.ry_ad_view);
			viewHolder.mlinearLayout1 = (LinearLayout) convertView
					.findViewById(R.id.linearLayout1);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A null entry leaves the row's views as they were, so a recycled row keeps showing its
		// previous task.
		if (mPrizeTaskInfo != null) {
			viewHolder.mtv_task_name.setText(mPrizeTaskInfo.title);

			viewHolder.mtv_task_content.setText(mPrizeTaskInfo.abst);

			viewHolder.mtv_money.setText(mPrizeTaskInfo.money);

			viewHolder.mtv_day.setText(mPrizeTaskInfo.left_days);

			viewHolder.mtv_people_count.setText(mPrizeTaskInfo.acc_curr);

			// "ing" shows the in-progress button and orange figures; "end" shows the ended panel
			// and grey figures. Any other status, including null, sets neither; calling equals on
			// the constant lets a null status simply match nothing.
			if (STATUS_ING.equals(mPrizeTaskInfo.status)) {
				viewHolder.mbtn_doing.setVisibility(View.VISIBLE);
				viewHolder.mly_end.setVisibility(View.GONE);
				viewHolder.mtv_money.setTextColor(Color.parseColor("#fc6f12"));
				viewHolder.mtv_day.setTextColor(Color.parseColor("#fc6f12"));
				viewHolder.mtv_people_count.setTextColor(Color
						.parseColor("#fc6f12"));
			} else if (STATUS_END.equals(mPrizeTaskInfo.status)) {
				viewHolder.mbtn_doing.setVisibility(View.GONE);
				viewHolder.mly_end.setVisibility(View.VISIBLE);
				viewHolder.mtv_money.setTextColor(Color.parseColor("#b2b2b2"));
				viewHolder.mtv_day.setTextColor(Color.parseColor("#b2b2b2"));
				viewHolder.mtv_people_count.setTextColor(Color
						.parseColor("#b2b2b2"));
			}
			// Visibility is set in both branches because the row may be recycled from an item with
			// a different is_new value.
			if (mPrizeTaskInfo.is_new) {
				viewHolder.miv_new.setVisibility(View.VISIBLE);
			} else {
				viewHolder.miv_new.setVisibility(View.GONE);
			}
			ImageLoaderProxy.getInstance().loadImage(mContext,
					mPrizeTaskInfo.logo, viewHolder.miv_task_photo);
		}

		return convertView;
	}

	class ViewHolder {
		TextView mtv_task_name;
		TextView mtv_task_content;
		TextView mtv_money;
		TextView mtv_day;
		TextView mtv_people_count;
		ImageView miv_new;
		ImageView miv_task_photo;
		Button mbtn_doing;
		LinearLayout mly_end;

		RelativeLayout mry_ad_view;
		LinearLayout mlinearLayout1;

		ViewPager mPager;
		CirclePageIndicator mIndicator;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// list positions are offset by one header row
		position = position - 1;

		// Example: with one header, a tap on list position 3 opens the task at index 2. A tap on
		// the header itself gives -1, which List.get rejects with an exception.
		PrizeTaskDetailsActivity
				.startActivity(mContext, mPrizeTaskList.get(position).id);

	}

}
