/*
 * Pages through a list of prepared views: each view is added to the container when instantiated,
 * removed when destroyed, and serves as its own key object.
 */
package com.valrirel.fangyan.act.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	private List<View> views;

	public ViewPagerAdapter() {
	}

	public ViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		// The no-argument constructor leaves `views` null, which counts as zero pages.
		if (views != null && views.size() > 0) {
			return views.size();
		} else {
			return 0;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		// `POSITION_NONE` makes `notifyDataSetChanged` rebuild every page rather than keep
		// existing ones.
		return PagerAdapter.POSITION_NONE;
	}
}
