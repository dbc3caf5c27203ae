/*
 * Runs a splash screen with a three-second countdown and an optional welcome image, and prefetches
 * the image for the next launch. The image URL, click type and click data are kept in the
 * "setting" preferences. On launch it shows the image saved last time from the image loader's disk
 * cache and asks the startup endpoint for new values. The response stores the new type and data
 * and downloads a new image to disk only. When the countdown ends, the finish listener gets true.
 * A qualifying click cancels the countdown, calls the listener with false and opens a prize task.
 */
package com.valrirel.fangyan.act.frag;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weldevel.base.utils.BitmapUtils;
import com.weldevel.base.utils.StringUtils;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.PrizeTaskDetailsActivity;
import com.valrirel.fangyan.act.model.account.StartUpResult;
import com.valrirel.fangyan.core.player.AdClickCount;
import com.valrirel.fangyan.core.util.SPUtils;
import com.valrirel.fangyan.http.AccountApi;
import com.valrirel.fangyan.http.StatsApi;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.Map;

public class LoadingFragment extends BaseFragment implements View.OnClickListener, OnRequestListener, ImageLoadingListener {

	private final String TAG = LoadingFragment.class.getSimpleName();

	private TextView countText;
	private FrameLayout welcomeBg;

	private SPUtils settings;
	private String welcomeImgUrl;
	private String welcomeTypeUrl;
	private String welcomeDataUrl;
	private OnFinshListener finishListener;
	/**
	 * The bitmap now on screen, owned by this fragment; showWelcomeImage recycles it when it is
	 * replaced.
	 */
	private Bitmap welcomeBitmap = null;
	private CountdownTimerTask countdownTimer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.loading_fragment, container, false);
		welcomeBg = (FrameLayout) view.findViewById(R.id.fy_welcome_bg);
		welcomeBg.setOnClickListener(this);
		view.findViewById(R.id.fy_default_bg).setOnClickListener(this);
		countText = (TextView) view.findViewById(R.id.tv_count);

		settings = new SPUtils("setting", getActivity());
		// Runs for 3000 ms with ticks every 1000 ms; onTick shows the whole seconds left, rounded
		// down, so 2500 ms left shows "2".
		countdownTimer = new CountdownTimerTask(3000, 1000);
		countdownTimer.start();

		// Posted so that the disk read and the startup request run after onCreateView has returned
		// the view.
		container.post(new Runnable() {
			@Override
			public void run() {
				// Kept in a field because isImageCached compares the new startup image against it
				// to avoid a second download.
				welcomeImgUrl = (String) settings.get("KEY_WELCOME_IMG_URL", "");
				if (!TextUtils.isEmpty(welcomeImgUrl)) {
					DiskCache diskCache = FangYanApplication.getImageLoader(getActivity()).getDiskCache();
					File bitmapFile = diskCache.get(welcomeImgUrl);
					Bitmap bitmap = BitmapUtils.getBitmap(bitmapFile.getAbsolutePath());
					showWelcomeImage(bitmap);
				} else {
					welcomeBg.setVisibility(View.GONE);
				}
				requestStartup();
			}
		});
		// These values come from the previous startup response; onResponse only writes the new
		// ones to preferences, so clicks in this session use the old pair.
		welcomeTypeUrl = (String) settings.get("KEY_WELCOME_TYPE_URL", "");
		welcomeDataUrl = (String) settings.get("KEY_WELCOME_DATA_URL", "");
		// Logs the startup view with "0"; the click path reports the same pair with "1".
		StatsApi.getInstance(getActivity()).reportEvent(null, welcomeDataUrl, welcomeTypeUrl, "0", "StartupLog");
		return view;
	}

	@Override
	public void onDestroyView() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		// Passing null recycles the held bitmap and hides the welcome background.
		showWelcomeImage(null);
		super.onDestroyView();
	}

	private void showWelcomeImage(Bitmap bitmap) {
		// The background is cleared before recycling so the view never draws a drawable that holds
		// a recycled bitmap.
		welcomeBg.setBackground(null);
		if (welcomeBitmap != null) {
			welcomeBitmap.recycle();
			welcomeBitmap = null;
		}
		welcomeBitmap = bitmap;
		if (bitmap != null) {
			welcomeBg.setVisibility(View.VISIBLE);
			welcomeBg.setBackground(new BitmapDrawable(bitmap));
		} else {
			welcomeBg.setVisibility(View.GONE);
		}		
	}

	public void setFinishListener(OnFinshListener finishListener) {
		this.finishListener = finishListener;
	}

	private void requestStartup() {
		AccountApi.startUp(this, getActivity());
	}

	@Override
	public void onResponse(String requestUrl, int state, Object result, int pageCount, Request request,
			Map<String, String> headerMap) {
		// Only state 1 with a StartUpResult is handled; any other response leaves the stored
		// values as they are.
		if (state == 1 && result != null && result instanceof StartUpResult) {
			StartUpResult startUpResult = (StartUpResult) result;
			settings.put("KEY_WELCOME_TYPE_URL", startUpResult.data.type);
			settings.put("KEY_WELCOME_DATA_URL", startUpResult.data.data);
			boolean cached = isImageCached(startUpResult.data.img);
			if (!cached) {
				// Memory caching is off and disk caching on, because the image is shown only on a
				// later launch, read from the disk cache.
				DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
						.build();
				FangYanApplication.getImageLoader(getActivity()).loadImage(startUpResult.data.img, options, this);
			}
		}

	}

	private boolean isImageCached(String uri) {
		// True only when the stored URL equals the new one and its disk-cache file still exists.
		return ((welcomeImgUrl != null && welcomeImgUrl.equals(uri)) && FangYanApplication.getImageLoader(getActivity()).getDiskCache().get(welcomeImgUrl)
				.exists());
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// The URL is stored only after a successful load, so the next launch reads a file that is
		// known to exist; the decoded bitmap is not shown, so it is recycled.
		settings.put("KEY_WELCOME_IMG_URL", imageUri);
		loadedImage.recycle();
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

	/**
	 * isTimeOut is true when the countdown ends and false when the user clicks through to a task.
	 */
	public static interface OnFinshListener {
		public abstract void onFinished(boolean isTimeOut);
	}

	class CountdownTimerTask extends CountDownTimer {

		public CountdownTimerTask(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			countText.setText("0");
			if (finishListener != null) {
				finishListener.onFinished(true);
			}
		}

		@Override
		public void onTick(long t) {
			countText.setText((t / 1000) + "");

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fy_default_bg:
		case R.id.fy_welcome_bg: {
			// Acts only for type "task" with numeric data, because the data is parsed with
			// Integer.valueOf as the task id.
			if ("task".equals(welcomeTypeUrl) && StringUtils.isNumber(welcomeDataUrl)) {
				// Cancelled first so the countdown cannot also report a timeout after the click.
				if (countdownTimer != null) {
					countdownTimer.cancel();
				}
				if (finishListener != null) {
					finishListener.onFinished(false);
				}
				PrizeTaskDetailsActivity.startActivity(hostActivity, Integer.valueOf(welcomeDataUrl));
				AdClickCount.welcomeClick(getActivity());
				StatsApi.getInstance(getActivity()).reportEvent(null, welcomeDataUrl, welcomeTypeUrl, "1", "StartupLog");
			}
			break;
		}
		}
	}

}
