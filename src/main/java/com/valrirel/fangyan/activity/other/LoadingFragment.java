/*
 * Splash screen with a countdown. If a welcome image URL is saved in the "setting" prefs and its
 * file in the image loader's disk cache decodes, that image becomes the background; otherwise the
 * background is hidden. A 4-second timer counts down in the text view and, on finishing, sends
 * message 1 to the Handler passed in the constructor. Meanwhile the startup info request runs, and
 * if its image URL differs from the saved one, the image is downloaded and its URL saved only on
 * success. The new image therefore appears on a later launch, not this one.
 */
package com.valrirel.fangyan.activity.other;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weldevel.base.frame.PageFragment;
import com.weldevel.base.utils.BitmapUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.account.StartUpResult;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.SPUtils;
import com.valrirel.fangyan.http.AccountApi;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.Map;

/**
 * 启动后的进入画面
 * @Description: com.valrirel.fangyan.activity.other.LoadingFragment
 */
public class LoadingFragment extends Fragment implements View.OnClickListener{
	private  final String tag = LoadingFragment.class.getSimpleName();
	private FrameLayout welcomeBg;
	private TextView skipText,countText;
	/**
	 * The host's Handler carries both the network result and the end-of-countdown message, so the
	 * constructor must be given a non-null one.
	 */
	private Handler handler ;
	private SPUtils spUtils;
	private String imgUrl;
	private PageFragment.OnFragmentLifeCycleListener lifeCycleListener;
	private LoadingCountDownTimer lcdt;
	public LoadingFragment(Handler h) {
		handler = h;
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(tag, "onCreateView");
		View v = inflater.inflate(R.layout.loading_fragment, null);
		spUtils = new SPUtils("setting",getActivity());
		welcomeBg = (FrameLayout) v.findViewById(R.id.fy_welcome_bg);
		countText = (TextView) v.findViewById(R.id.tv_count);
		if(skipText != null){
			skipText.setOnClickListener(this);
		}
		// With no stored URL the default is returned and the background is simply hidden.
		imgUrl = (String) spUtils.get("KEY_WELCOME_IMG_URL", "");
		if(!TextUtils.isEmpty(imgUrl)){
			DiskCache dc = FangYanApplication.getImageLoader(getActivity()).getDiskCache();
			File imageFile = dc.get(imgUrl);
			Bitmap bitmap = BitmapUtils.getBitmap(imageFile.getAbsolutePath());
			// A cache miss or an undecodable file yields no bitmap and hides the background rather
			// than leaving it blank.
			if(bitmap !=null){
			    welcomeBg.setVisibility(View.VISIBLE);
				welcomeBg.setBackground(new BitmapDrawable(bitmap));
			}else{
				welcomeBg.setVisibility(View.GONE);
			}
		}else{
			welcomeBg.setVisibility(View.GONE);
		}
		loadStartUpInfo();
		// Counts 4000 ms in 1000 ms steps, and onTick shows whole seconds left, e.g. 2998 ms /
		// 1000 = "2".
		lcdt = new LoadingCountDownTimer(4000, 1000);
		lcdt.start();
		return v;
	}
	/**
	 * The host is told once this fragment's view exists.
	 */
	public void setOnFragmentLifeCycleListener(PageFragment.OnFragmentLifeCycleListener listener) {
		lifeCycleListener = listener;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The listener is optional; when set it is called after the view exists.
		if (lifeCycleListener != null) {
			lifeCycleListener.onViewCreated(this);
		}
	}
	@Override
	public void onDestroyView() {
		if (lcdt != null) {
			// Cancelling stops onFinish from writing to a destroyed view or signalling the host
			// after the view is gone.
			lcdt.cancel();
		}
		super.onDestroyView();
	}
	private void loadStartUpInfo() {
		AccountApi.getStartUp(new OnRequestListener() {
			@Override
			public void onResponse(String requestUrl, int callStatus,
					final Object data, final int errno,
					final Request request, final Map<String, String> headers) {
				// The response is handled on the handler's thread before the image loader and
				// prefs are touched.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (data != null) {
							StartUpResult dataInfo = (StartUpResult) data;
							// Compared with the URL read in onCreateView, so a download happens
							// only when the server's image has changed.
							if(!imgUrl.equals(dataInfo.data.img)){
								DisplayImageOptions options = new DisplayImageOptions.Builder()
						        .cacheInMemory(true)
						        .cacheOnDisk(true)
						        .considerExifParams(true)
								.build();
								FangYanApplication.getImageLoader(getActivity()).loadImage(dataInfo.data.img, options, new ImageLoadingListener() {
									
									@Override
									public void onLoadingStarted(String arg0, View arg1) {
									}
									
									@Override
									public void onLoadingFailed(String arg0, View arg1,
											FailReason arg2) {
										
									}
									
									@Override
									public void onLoadingComplete(String arg0, View arg1,
											Bitmap arg2) {
										// Saving the URL only here means a failed or cancelled
										// load keeps the old URL, and the next launch tries again.
										spUtils.put("KEY_WELCOME_IMG_URL",arg0);
									}
									
									@Override
									public void onLoadingCancelled(String arg0, View arg1) {										
									}
								});
							}						
						}
					}
				});
			}

		}, getActivity());
		
	}
	
	class LoadingCountDownTimer extends CountDownTimer{
		public LoadingCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			countText.setText("0");
			// Posting defers the message to the handler's queue, so the host gets what = 1 after
			// "0" has been set on the countdown text.
			handler.post(new Runnable() {
				@Override
				public void run() {
					Log.v(tag, "LoadingEndRunnable End");
					handler.sendEmptyMessage(1);
				}
			});
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so the text drops by one about once per second.
			countText.setText(""+millisUntilFinished/1000);
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_skip:
			break;
		default:
			break;
		}
	}
	
}
