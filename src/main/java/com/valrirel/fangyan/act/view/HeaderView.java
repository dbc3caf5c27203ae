/*
 * Drives the home-screen banner carousel and routes taps on it. showBanners stores the
 * IndexBannerResult and gives its list to the ConvenientBanner, using NetworkImageHolderView pages
 * and this object as the click listener. onItemClick looks up the tapped entry by page position in
 * that stored result and reports a stats event. It then opens a screen chosen by the entry's type
 * and finally reports the click to MainActivity. showBanners must run before any click, because
 * onItemClick reads bannerResult.
 */
package com.valrirel.fangyan.act.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.LiveRoomActivity;
import com.valrirel.fangyan.act.MainActivity;
import com.valrirel.fangyan.act.RoomActivity;
import com.valrirel.fangyan.act.model.IndexBanner;
import com.valrirel.fangyan.act.model.IndexBannerResult;
import com.valrirel.fangyan.activity.discover.CommonWebViewlActivity;
import com.valrirel.fangyan.activity.me.UserDetailActivity;
import com.valrirel.fangyan.activity.shooting.NoTaskPlayerActivity;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.http.StatsApi;
import com.valrirel.fangyan.http.data.VideoData;
import com.dravilix.mediaplayer.util.Log;

public class HeaderView implements OnItemClickListener {

	private final static String logTag = HeaderView.class.getSimpleName();

	/**
	 * Looked up lazily on the first showBanners call and reused on later calls.
	 */
	private ConvenientBanner convenientBanner;

	/**
	 * The latest result passed to showBanners; onItemClick indexes its data by page position, so
	 * it must match the pages currently shown.
	 */
	private IndexBannerResult bannerResult;

	private Activity activity;
	/**
	 * Resolved in the constructor, so the activity's content view must already be set when a
	 * HeaderView is built.
	 */
	private final RelativeLayout bannerContainer;
	/**
	 * Evaluates to 673 and is passed unchanged to adverClick on every click that reaches the end
	 * of onItemClick.
	 */
	private static int mainTabIndex = 1024 - 351;

	public HeaderView(Activity activity) {
		this.activity = activity;
		bannerContainer = (RelativeLayout) this.activity
				.findViewById(R.id.convenientBanner_container);
	}

	public void showBanners(final IndexBannerResult result) {
		this.bannerResult = result;
		if (this.convenientBanner == null) {
			this.convenientBanner = (ConvenientBanner) activity
					.findViewById(R.id.convenientBanner);
		}

		// A null list hides the container and stops here; an empty list also hides it but still
		// falls through to setPages with zero pages.
		if (this.bannerResult.data != null
				&& this.bannerResult.data.size() != 0) {
			bannerContainer.setVisibility(View.VISIBLE);
		} else {
			bannerContainer.setVisibility(View.GONE);
			if (this.bannerResult.data == null) {
				return;
			}
		}
		// A single page stops auto-turning, shows no indicator and disables looping; any other
		// count, including zero, gets the dot indicator, a 5000 ms auto-turn and looping.
		if (this.bannerResult.data.size() == 1) {
			convenientBanner.stopTurning();
			convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
				@Override
				public NetworkImageHolderView createHolder() {
					return new NetworkImageHolderView();
				}
			}, result.data).setOnItemClickListener(this).setCanLoop(false);
		} else {
			convenientBanner
					.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
						@Override
						public NetworkImageHolderView createHolder() {
							return new NetworkImageHolderView();
						}
					}, result.data)
					.setPageIndicator(new int[] { R.drawable.circle_nor_2,
							R.drawable.circle_fill_2 })
					.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
					.startTurning(5000L)
					.setOnItemClickListener(this).setCanLoop(true);
		}

	}

	@Override
	public void onItemClick(int position) {
		// Position comes straight from the banner, so it must be within the stored data list.
		IndexBanner banner = this.bannerResult.data.get(position);

		// Sent for every click, before the type check, so it is reported even when a later branch
		// returns early.
		StatsApi.getInstance(activity).reportEvent(null, banner.img, "1", null,
				null);

		// h5 类型
		if (banner.type != null && banner.type.equalsIgnoreCase("h5")) {
			// A blank value returns without navigating and also skips the adverClick report at the
			// end.
			if (banner.value == null || banner.value.trim().length() == 0) {
				return;
			}
			Intent intent = new Intent(activity, CommonWebViewlActivity.class);
			intent.putExtra("url", banner.value);
			intent.putExtra("tittle", banner.title);
			activity.startActivityForResult(intent, 100);

			// 视频类型
		} else if (banner.type != null && banner.type.equalsIgnoreCase("vid")) {
			if (banner.value == null || banner.value.trim().length() == 0) {
				return;
			}

			VideoData data = new VideoData();
			// For example "2:abc" gives vtype 2 and vid "abc"; a non-numeric prefix throws
			// NumberFormatException and a value with no colon throws
			// ArrayIndexOutOfBoundsException.
			String vs[] = banner.value.split(":");
			data.vtype = Integer.parseInt(vs[0]);
			data.vid = vs[1];
			Intent intent = new Intent(activity, NoTaskPlayerActivity.class);
			intent.putExtra("video", data.toString());
			CommonUtil.startActivity(activity, intent);

			// 地图类型
		} else if (banner.type != null && banner.type.equalsIgnoreCase("map")) {
			// This branch only logs and checks the value; no screen is opened, but a non-blank
			// value still reaches the final report.
			Log.v(logTag, "地图");
			if (banner.value == null || banner.value.trim().length() == 0) {
				return;
			}

			// 用户类型
		} else if (banner.type != null && banner.type.equalsIgnoreCase("uid")) {
			Log.v(logTag, "用户ID");
			if (banner.value == null || banner.value.trim().length() == 0) {
				return;
			}
			Intent intent = new Intent(activity, UserDetailActivity.class);
			intent.putExtra("user", banner.value);
			activity.startActivity(intent);

			// 分类类型
		} else if (banner.type != null
				&& banner.type.equalsIgnoreCase("playroom")) {
			Log.v(logTag, "分类ID");
			if (banner.value == null || banner.value.trim().length() == 0) {
				return;
			}
			// A non-numeric value throws NumberFormatException here. The value 679 opens
			// LiveRoomActivity with only the title and returns, which skips adverClick; any other
			// number is sent to RoomActivity as CATEGORY_ID.
			if (Integer.parseInt(banner.value) == 679) {
				Intent intent = new Intent(activity, LiveRoomActivity.class);
				intent.putExtra("TITLE_NAME", banner.title);
				activity.startActivity(intent);
				return;
			} else {
				Intent intent = new Intent(activity, RoomActivity.class);
				intent.putExtra("CATEGORY_ID", Integer.parseInt(banner.value));
				intent.putExtra("TITLE_NAME", banner.title);
				activity.startActivity(intent);
			}

			// 直播类型
		} else if (banner.type != null
				&& banner.type.equalsIgnoreCase("live")) {
			Log.v(logTag, "直播id");
			if (banner.value == null || banner.value.trim().length() == 0) {
				return;
			}

			VideoData data = new VideoData();
			String vs[] = banner.value.split(":");
			data.vtype = Integer.parseInt(vs[0]);
			data.vid = vs[1];
			Intent intent = new Intent(activity, NoTaskPlayerActivity.class);
			intent.putExtra("video", data.toString());
			CommonUtil.startActivity(activity, intent);
			// 活动类型
		} else if (banner.type != null && banner.type.equalsIgnoreCase("act")) {
			Log.v(logTag, "活动ID");
			if (banner.value == null || banner.value.trim().length() == 0) {
				return;
			}
			Intent intent = new Intent(activity, CommonWebViewlActivity.class);
			intent.putExtra("url", banner.value);
			intent.putExtra("tittle", banner.title);
			activity.startActivityForResult(intent, 100);
		}
		// A null or blank type is reported as "PrizeTask", while unknown types are reported as
		// given. The cast below requires the hosting activity to be a MainActivity.
		String reportType = banner.type;
		if (banner.type == null || banner.type.trim().length() == 0) {
			reportType = "PrizeTask";
		}
		((MainActivity) activity).adverClick(mainTabIndex, reportType);
	}
}
