package com.valrirel.fangyan.act.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valrirel.fangyan.act.holder.BaseHolder;
import com.valrirel.fangyan.act.holder.TaskDetailVideoItemHolder;
import com.valrirel.fangyan.act.model.MultiTaskVideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The uploaded videos of a multi-task detail, one TaskDetailVideoItemHolder row each. Whether the
 * task has ended is passed on to every row.
 */
public class MultiTaskDetailVideoListAdapter extends BaseAdapter {

	private Context mContext;
	private List<MultiTaskVideoInfo> mData;
	private int mIsEnded;

	public MultiTaskDetailVideoListAdapter(Context context, List<MultiTaskVideoInfo> data, int isEnded) {
		mContext = context;
		mData = data != null ? data : new ArrayList<MultiTaskVideoInfo>();
		mIsEnded = isEnded;
	}

	public void setData(List<MultiTaskVideoInfo> data) {
		mData = data != null ? data : new ArrayList<MultiTaskVideoInfo>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseHolder holder;
		// a recycled row carries its holder as its tag
		if (convertView == null) {
			holder = new TaskDetailVideoItemHolder(mContext, mIsEnded);
		} else {
			holder = (BaseHolder) convertView.getTag();
		}
		holder.setDataAndRefreshHolderView(mData.get(position));
		return holder.mHolderView;
	}
}
