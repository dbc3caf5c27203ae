/*
 * Shows a five-tab money menu as a ViewPager with a page indicator. Each page is a view object
 * held in a shared pages list. Positions 0, 3 and 4 are WebPages that load configured URLs through
 * a "JSPlugin" script bridge. Position 1 is a PrizeTaskFragment view and position 2 is a
 * TradeView. The same pages list feeds TabPagerAdapter and the fragment's lifecycle hooks, which
 * reset web pages when shown and clear them on destroy. A BackendBridge callback, added in
 * onCreateView and removed in onDestroyView, shows a no-network tip and updates
 * MainActivity.mHasNet.
 */
package com.valrirel.fangyan.act.frag;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldevel.base.utils.NetworkStatus;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.BaseActivity;
import com.valrirel.fangyan.act.MainActivity;
import com.valrirel.fangyan.act.VideoDetailActivity;
import com.valrirel.fangyan.act.model.JSPlugin;
import com.valrirel.fangyan.act.model.MoneyTab;
import com.valrirel.fangyan.act.view.TradeView;
import com.valrirel.fangyan.act.view.WebPage;
import com.valrirel.fangyan.service.BackendBridge;
import com.valrirel.fangyan.setting.AppNetConfig;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MenuMoneyFragment extends BaseFragment implements ViewPager.OnPageChangeListener{
	private static final String TAG = MenuMoneyFragment.class.getSimpleName();
	
	private ViewPager viewPager;
	private PageIndicator indicator;
	public TradeView tradeView;
	public PrizeTaskFragment prizeTaskFragment;
	private List<Object> pages;
	private View rootView;
	protected BackendBridge backendBridge;
	private NetworkCallback networkCallback;
	private TextView networkTipView;

	/**
	 * Tab order matters: createPagerAdapter picks the page kind by index, so the empty URLs at 1
	 * and 2 belong to the native task and trade views.
	 */
	private static final ArrayList<MoneyTab> tabs = new ArrayList<>(5);
	static {
		tabs.add(new MoneyTab(R.string.money_tab_rank, AppNetConfig.rankPageUrl, "JSPlugin"));
		tabs.add(new MoneyTab(R.string.money_tab_task, "", ""));
		tabs.add(new MoneyTab(R.string.money_tab_deal, "", ""));
		tabs.add(new MoneyTab(R.string.money_tab_subord, AppNetConfig.subordinatePageUrl, "JSPlugin"));
		tabs.add(new MoneyTab(R.string.money_tab_vod, AppNetConfig.priceUrl, "JSPlugin"));
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.main_fragment_money, null);
		initBridge();
		initNetworkListener();
		return rootView;
	}

	protected void initBridge() {
		backendBridge = BackendBridge.getInstance();
	}

	private void initNetworkListener() {
		networkTipView = (TextView) rootView.findViewById(R.id.tv_check_network);
		networkCallback = new NetworkCallback();
		backendBridge.addCallback(networkCallback);
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		viewPager = (ViewPager) view.findViewById(R.id.pager);
		indicator = (PageIndicator) view.findViewById(R.id.indicator);

		viewPager.addOnPageChangeListener(this);
		viewPager.setAdapter(createPagerAdapter());
		indicator.setViewPager(viewPager, 0);
	}
	@Override public void onResume() {
		super.onResume();
		// Relies on onViewCreated having built pages; only the visible page is reset when it is a
		// WebPage.
		if (pages.get(viewPager.getCurrentItem()) instanceof WebPage) {
			((WebPage) pages.get(viewPager.getCurrentItem())).resetWebView();
		}
		// The static purchase flag triggers a single trade refresh and is reset to 0 so later
		// resumes do not refresh again.
		if (VideoDetailActivity.purchaseFlag == 1) {
			tradeView.refresh();
			VideoDetailActivity.purchaseFlag = 0;
		}
		tradeView.startAd();
	}

	@Override public void onDestroy() {
		super.onDestroy();
		List<Object> list = pages;
		// Clears every WebPage and then empties the list shared with the adapter.
		for (int j = list.size() - 1; j >= 0; j--) {
			if (pages.get(j) instanceof WebPage) {
				((WebPage) list.get(j)).clearWebView();
			}
		}
		list.clear();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}
	
	@Override
	public void onPageSelected(int index) {
		if (pages.get(index) instanceof WebPage) {
			((WebPage) pages.get(index)).resetWebView();
		}
	}

	private PagerAdapter createPagerAdapter() {
		BaseActivity activity = hostActivity;
		List<Object> tmpPages = new ArrayList<Object>(4);
		for (int i=0;i<tabs.size();i++) {
			// The task and trade views are reused across adapter rebuilds; they are detached from
			// any old parent first, because Android refuses to add a view that already has a
			// parent.
			if (1 == i) {
				if(prizeTaskFragment == null){
					prizeTaskFragment = new PrizeTaskFragment(hostActivity);
				} else if (prizeTaskFragment.getParent() != null) {
					((ViewGroup) prizeTaskFragment.getParent()).removeView(prizeTaskFragment);
				}
				tmpPages.add(prizeTaskFragment);
			} else if (2 == i) {
				if(tradeView == null){
					tradeView = new TradeView(hostActivity);
				} else if (tradeView.getParent() != null) {
					((ViewGroup) tradeView.getParent()).removeView(tradeView);
				}
				tmpPages.add(tradeView);
			} else {
				MoneyTab tab = tabs.get(i);
				WebPage newinstance = new WebPage(activity);
				// Binds a JSPlugin tied to this page's WebView under the tab's plugin name before
				// the URL is set.
				newinstance.callScript(tab.jsPluginName, new JSPlugin(activity, newinstance.getWebView()));
				newinstance.setLoadUrl(tab.url);
				tmpPages.add(newinstance);
			}
		}
		// Web pages of an earlier build are cleared before the list is replaced, since new WebPage
		// objects are made each time.
		if (pages != null) {
			for (Object page : pages) {
				if (page instanceof WebPage) {
					((WebPage) page).clearWebView();
				}
			}
		}
		// keep reference to apply updates
		pages = tmpPages;
		// The adapter gets the same list object, so the fragment and the adapter see the same
		// pages.
		return new TabPagerAdapter(activity, tmpPages);
	}
	
	
	@Override public void onDestroyView() {
		super.onDestroyView();
		backendBridge.removeCallback(networkCallback);
	}

	static final class TabPagerAdapter extends PagerAdapter {
		private final Context context;
		private final List<Object> pages;
		

		public TabPagerAdapter(Context context, List<Object> tmpPages) {
			this.context = context;
			this.pages = tmpPages;
			
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the title lookup inside the five-entry tab table for any position.
			MoneyTab tab = tabs.get(position % tabs.size());
			return context.getString(tab.titleRes);
		}
		

		@Override
		public int getCount() {
			// Returns the page count, or 0 when the list is null or empty.
			if( (pages != null) && (pages.size() > 0) ) {
				return pages.size();
			}
			else {
				return 0;
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the views themselves, so a plain identity check matches them.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object output) {
			// Only detaches the view; the page stays in the list so instantiateItem can add it
			// again later.
			container.removeView((View) output);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the stored view for this position and returns it as the key object that
			// isViewFromObject compares.
			if (pages.get(position) instanceof WebPage) {
				container.addView((WebPage) pages.get(position));
			} else if (pages.get(position) instanceof PrizeTaskFragment){
				container.addView((PrizeTaskFragment) pages.get(position));
			}  else if (pages.get(position) instanceof TradeView){
				container.addView((TradeView) pages.get(position));
			}
			return pages.get(position);
		}
		
	}

	class NetworkCallback extends BackendBridge.SystemCallback {
		@Override protected void handleNetworkChanged(boolean newStatus, int oldStatus) {
			super.handleNetworkChanged(newStatus, oldStatus);
			// Reads the current status instead of using newStatus; only NETWORK_NULL shows the
			// tip, and Wi-Fi and every other type both hide it and set mHasNet to true.
			NetworkStatus networkStatus = NetworkStatus.getNetworkStatus(hostActivity);
			if (NetworkStatus.NETWORK_NULL.equals(networkStatus)) {
				networkTipView.setVisibility(View.VISIBLE);
				MainActivity.mHasNet = false;
			} else if (NetworkStatus.NETWORK_WIFI.equals(networkStatus)) {
				networkTipView.setVisibility(View.GONE);
				MainActivity.mHasNet = true;
			} else {
				networkTipView.setVisibility(View.GONE);
				MainActivity.mHasNet = true;
			}

		}
	}

}
