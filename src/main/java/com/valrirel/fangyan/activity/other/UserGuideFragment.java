/*
 * Four-page intro built from asset images, with a circle indicator under the pager. Each page is
 * inflated, filled through the app's ImageLoader and added to the pager, and its image is cleared
 * when the page is removed. A page-change listener watches for the user settling on the last page
 * after a drag that moved nothing, i.e. a swipe past the end. Then it opens PhoneCheckActivity and
 * calls the finish listener. If no finish listener is set, neither happens.
 */
package com.valrirel.fangyan.activity.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.account.PhoneCheckActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

public class UserGuideFragment extends Fragment {
	private ViewPager viewPager;
	private CirclePageIndicator indicator;
	private final String tag = UserGuideFragment.class.getSimpleName();
	private GuidePagerAdapter pagerAdapter;
	private Context context;
	/**
	 * The page count comes from this array's length, so adding an entry adds a page.
	 */
	private static final String[] GUIDE_URLS = {
								"assets://" + "guide0.png",
								"assets://" + "guide1.png",
								"assets://" + "guide2.png",
								"assets://" + "guide3.png",
			};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The application context is kept for building the intent in gotoPhoneCheck.
		context = getActivity().getApplicationContext();
		View view = inflater.inflate(R.layout.user_guide, null);
		pagerAdapter = new GuidePagerAdapter();
		viewPager = (ViewPager)view.findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);
		// The indicator takes over the pager's page-change callback in setViewPager and forwards
		// events, so the listener is set on the indicator rather than the pager.
		indicator.setOnPageChangeListener(pageChangeListener);
		Log.v(tag, "onCreateView");
		return view;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	class GuidePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return GUIDE_URLS.length ;
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page view serves as its own key object, as instantiateItem returns it.
			return arg0 == arg1;
		}
		@Override
		public Object instantiateItem(View container, int position) {
			Log.i(tag, "instantiateItem position:" + position);
			// Inflated without a parent and added to the pager by hand, then returned as the
			// page's key.
			View view = getLayoutInflater(null).inflate(R.layout.user_guide_item, null);
			ImageView mImgIV = (ImageView) view.findViewById(R.id.image_guide);
			ImageLoader imageLoader = FangYanApplication.getImageLoader(container.getContext());
			imageLoader.displayImage(GUIDE_URLS[position], mImgIV);
			((ViewPager)container).addView(view);
			return view;
		}
		@Override
		public void destroyItem(View container, int position, Object view) {
			// Clearing the drawable drops the page's bitmap reference before the view leaves the
			// pager.
			if(view instanceof View){
				((ImageView) ((View)view).findViewById(R.id.image_guide)).setImageDrawable(null);
			}
			((ViewPager)container).removeView((View) view);
		}
	
	}
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		int scrollOffset = 0;
		int currentPage = 0;
		@Override
		public void onPageSelected(int arg0) {
			currentPage = arg0;
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// Sums pixel offsets since the last state change. On the last page, dragging further
			// cannot move the pager, so the sum stays 0.
			scrollOffset+=arg2;
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			// idle on the last page without any scroll offset: the user swiped past the end
			if(currentPage == pagerAdapter.getCount()-1 && scrollOffset==0 && arg0 ==0 ){
				// Navigation also depends on the listener being set, because both calls sit inside
				// this check.
				if(finishListener!=null){
					gotoPhoneCheck();
					finishListener.onFinishGuide();
				}
			}
			// Resetting after every state change limits the sum to one gesture. For example, a
			// swipe from page 2 to 3 builds a positive sum, so landing on page 3 does not end the
			// guide.
			scrollOffset=0;
		}
	};
	OnFinishGuideListener finishListener;
	public void setOnFinishGuideListener(OnFinishGuideListener listener){
		this.finishListener =listener;
	}
	public static interface OnFinishGuideListener {
		public abstract void onFinishGuide();
	}
	/**
	 * Starting the activity through the fragment needs it to be attached to a host at that moment.
	 */
	private void gotoPhoneCheck(){
		Intent intent = new Intent(context,PhoneCheckActivity.class);
		startActivity(intent);
	}
	
}
