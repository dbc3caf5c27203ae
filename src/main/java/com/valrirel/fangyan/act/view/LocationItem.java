/*
 * List row that shows a place's name and address, filled in through setTag rather than a separate
 * bind method.
 */
package com.valrirel.fangyan.act.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.valrirel.fangyan.R;

public class LocationItem extends LinearLayout {

	private TextView nameText, addressText;

	@SuppressLint("NewApi")
	public LocationItem(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public LocationItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public LocationItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LocationItem(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// These fields are set only after inflation, so a PoiInfo tag set before that would hit
		// null text views.
		this.nameText = (TextView) findViewById(R.id.location_text_1);
		this.addressText = (TextView) findViewById(R.id.location_text_2);
	}

	@Override
	public void setTag(Object tag) {
		super.setTag(tag);
		// Tags that are not a PoiInfo are still stored, but the texts stay unchanged.
		if (tag instanceof PoiInfo) {
			PoiInfo info = (PoiInfo) tag;
			this.nameText.setText(info.name);
			this.addressText.setText(info.address);
		}
	}
}
