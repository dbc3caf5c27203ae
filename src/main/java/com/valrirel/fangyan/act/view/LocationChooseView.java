/*
 * Location-picker panel. After inflation it wires up the title, the current-location text and the
 * result list. onGetPoiResult, the search callback, installs the results as the adapter's data and
 * keeps a snapshot copy. Tapping a row shows that place, notifies the listener and refills the
 * list with every snapshot entry except the chosen one. onGetPoiResult must run before any click,
 * because poiItems is null until then.
 */
package com.valrirel.fangyan.act.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.service.loc.Location;

import java.util.ArrayList;
import java.util.List;

public class LocationChooseView extends LinearLayout implements
		AdapterView.OnItemClickListener, LocationView.PoiSearchCallback {

	private TextView currentLocationText;
	private ListView poiList;
	/**
	 * The same list object that backs the adapter; clicks edit it in place.
	 */
	private List<PoiInfo> poiItems;
	private List<PoiInfo> originalPois;

	private LocationChooseListener locationChooseListener;

	@SuppressLint("NewApi")
	public LocationChooseView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public LocationChooseView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public LocationChooseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LocationChooseView(Context context) {
		super(context);
	}

	/**
	 * The child views exist only after inflation, so setLocation called earlier would hit a null
	 * text view.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	private void initViews() {
		((TextView) findViewById(R.id.common_title_text))
				.setText(R.string.title_location);
		currentLocationText = (TextView) findViewById(R.id.location_current);
		poiList = (ListView) findViewById(R.id.location_list);
		poiList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// data is an alias of the adapter's list, so the clear, addAll and remove below change
		// what the adapter shows before notifyDataSetChanged.
		List<PoiInfo> data = poiItems;
		PoiInfo item = data.get(position);
		currentLocationText.setText(item.address + item.name);
		if (locationChooseListener != null) {
			locationChooseListener.onLocationChosen(item);
		}
		// show every result again except the chosen one
		data.clear();
		data.addAll(originalPois);
		// Removal uses equals and drops only the first match. With results A, B and C, picking B
		// leaves A and C; picking A next leaves B and C.
		data.remove(item);
		((PoiAdapter) poiList.getAdapter()).notifyDataSetChanged();
	}

	public void setLocation(Location loc) {
		currentLocationText.setText(loc.address);
	}

	@Override
	public void onGetPoiResult(List<PoiInfo> list) {
		if (list == null) {
			// A null result is treated as empty, so the adapter and later clicks still have a
			// list.
			list = new ArrayList<>(0);
		}
		// The snapshot is a separate copy, so the in-place edits made on click never touch it.
		originalPois = new ArrayList<>(list);
		poiItems = list;
		PoiAdapter adapter = new PoiAdapter(getContext(), list);
		poiList.setAdapter(adapter);
	}

	public void setLocationChooseListener(
			LocationChooseListener locationChooseListener) {
		this.locationChooseListener = locationChooseListener;
	}

	class PoiAdapter extends ArrayAdapter<PoiInfo> {
		public PoiAdapter(Context context, List<PoiInfo> data) {
			// The -1 resource ids are never used, because getView below does its own inflation.
			super(context, -1, -1, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.location_list_item, null);
			}
			// Binding happens through the tag; LocationItem.setTag fills its text fields from a
			// PoiInfo.
			convertView.setTag(getItem(position));
			return convertView;
		}
	}

	public interface LocationChooseListener {
		void onLocationChosen(PoiInfo info);
	}
}
