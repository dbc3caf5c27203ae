/*
 * Fills each list row with one ViewerModel: a circular avatar, the nickname, the money amount
 * formatted through a string resource, and an optional marker image. Rows are recycled through a
 * holder stored as the view's tag. Because of that, each bind must set every field and the
 * marker's visibility explicitly.
 */
package com.valrirel.fangyan.act.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.redPacket.ViewerModel;

import java.util.List;

public class RPReceivedAdapter extends BaseAdapter {
	private Context mContext;
	private List<ViewerModel> mViewer;
	/**
	 * The constructor always overwrites this default, so the marker rule is fixed for the
	 * adapter's lifetime. Passing false hides the marker on every row, whatever each item's lucky
	 * flag says.
	 */
	private boolean isShowLucy = true;
	public RPReceivedAdapter(Context context, List<ViewerModel> viewer,boolean isShowLucy) {
		mViewer = viewer;
		mContext= context;
		this.isShowLucy = isShowLucy;
	}
	@Override
	public int getCount() {
		return mViewer.size();
	}

	@Override
	public Object getItem(int position) {
		return mViewer.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewerModel data = mViewer.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_rp_received, null);
			holder.miv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.mtv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.mtv_award = (TextView) convertView.findViewById(R.id.tv_award);
			holder.miv_rp_first = (ImageView) convertView.findViewById(R.id.iv_rp_first);
			// Keeping the holder in the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mtv_award.setText(mContext.getString(R.string.ticket_format,data.money));
		holder.mtv_name.setText(data.nick);
		ImageLoaderProxy.getInstance().loadCircleImage(mContext, data.avatar,R.drawable.default_portrait, holder.miv_head);
		
		// Both branches are needed. A recycled row may still show the marker from an earlier item,
		// so a row that fails the test (lucky other than 1, or marker disabled) must hide it
		// explicitly.
		if(data.lucky == 1 &&this.isShowLucy == true) {
			holder.miv_rp_first.setVisibility(View.VISIBLE);
		}else {
			holder.miv_rp_first.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	class ViewHolder {
		ImageView miv_head;
		TextView mtv_name;
		TextView mtv_award;
		ImageView miv_rp_first;
	}
}
