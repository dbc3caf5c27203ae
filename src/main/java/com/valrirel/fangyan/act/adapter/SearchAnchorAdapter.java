/*
 * Binds search-result anchors to list rows and opens a user's detail screen when a row is tapped.
 * The adapter serves both as the ListView's data source and as its item-click listener. getView
 * inflates or reuses a row through a ViewHolder kept in the view's tag, then fills avatar, name,
 * fan count, id and badge from one SearchAnchor. addList grows the backing list in place, so the
 * caller has to call notifyDataSetChanged afterwards.
 */
package com.valrirel.fangyan.act.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.SearchAnchor;
import com.valrirel.fangyan.activity.me.UserDetailActivity;
import com.valrirel.fangyan.core.util.InfoHandleUtil;

import java.util.List;

public class SearchAnchorAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
	private static final String TAG = "SearchAnchorAdapter";
	private Context mContext;
	/**
	 * Held by reference: the constructor and addList store the caller's list, and appends change
	 * that same object.
	 */
	private List<SearchAnchor> mAnchors;
	
	public SearchAnchorAdapter(Context context, List<SearchAnchor> anchors){
		this.mContext = context;
		this.mAnchors = anchors;
	}
	
	@Override
	public int getCount() {
		return mAnchors.size();
	}

	@Override
	public Object getItem(int position) {
		return mAnchors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Read before the row is created or reused so that both branches bind the same item.
		SearchAnchor mSearchAnchor = (SearchAnchor) getItem(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_anchor_item, null);
			viewHolder.mtv_head = (ImageView) convertView.findViewById(R.id.tv_head);
			viewHolder.mtv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.mtv_fans = (TextView) convertView.findViewById(R.id.tv_fans);
			viewHolder.mtv_id = (TextView) convertView.findViewById(R.id.tv_id);
			viewHolder.item_v_account = (ImageView) convertView.findViewById(R.id.item_v_account_search);
			// The holder goes into the tag so that later binds of this recycled view skip the
			// findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		
		ImageLoaderProxy.getInstance()
		.loadCircleImage(mContext, mSearchAnchor.avatar,
				R.drawable.video_item_head_img, viewHolder.mtv_head);
		viewHolder.mtv_name.setText(mSearchAnchor.content);
		// Visibility is set on both branches because a recycled row may carry the state of an
		// earlier anchor; for example fans 120 shows "120", while fans 0 hides the field.
		if (mSearchAnchor.fans == 0) {
			viewHolder.mtv_fans.setVisibility(View.GONE);
		} else {
			viewHolder.mtv_fans.setVisibility(View.VISIBLE);
			viewHolder.mtv_fans.setText(""+mSearchAnchor.fans);
		}
		viewHolder.mtv_id.setText(mSearchAnchor.user_id);
		// The badge view and auth_status go to InfoHandleUtil.judgeExpert, which decides how the
		// badge is shown.
		InfoHandleUtil.judgeExpert(viewHolder.item_v_account, mSearchAnchor.auth_status);
		
		return convertView;
	}
	
	/**
	 * When no list is held yet, the given list itself is adopted; otherwise its items are appended
	 * to the held list. No change notification is sent.
	 */
	public void addList(List<SearchAnchor> mAnchors){
		if (this.mAnchors == null) {
			this.mAnchors = mAnchors;
		} else 
			this.mAnchors.addAll(mAnchors);
	}
	
	class ViewHolder {
		ImageView mtv_head;
		TextView mtv_name;
		TextView mtv_fans;
		TextView mtv_id;
		ImageView item_v_account;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(mContext, UserDetailActivity.class);
		// Subtracts one from the list position, so row position 1 maps to mAnchors index 0, and
		// the anchor's user_id is passed under the "user" extra.
		intent.putExtra("user", mAnchors.get(position -1).user_id);
		mContext.startActivity(intent);
	}

}
