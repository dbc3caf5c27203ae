/*
 * Shows one row of a trade list as one of three panels chosen by `type`. Type 2 is a priced video
 * with a countdown and a buy button, type 1 is an ad panel unless a stored flag hides it, and type
 * 3 is a sell-to panel. While the row is attached, a handler message (1004) re-posts itself every
 * 200 ms and reads the scroll view's offset, so the thumbnail loads only while the row is near the
 * screen. One inner `CountDownTimer` class drives both the trade countdown and an 11 second ad
 * countdown, and the `playing` flag decides which role it takes. Buying can pass through a confirm
 * dialog and then `TradeApi`. Any `BaseResult` response is stored in `rlt` and handled as handler
 * message 1.
 */
package com.valrirel.fangyan.act.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.BaseActivity;
import com.valrirel.fangyan.act.CopyrightActivity;
import com.valrirel.fangyan.act.VideoDetailActivity;
import com.valrirel.fangyan.act.model.TradeList;
import com.valrirel.fangyan.activity.pay.PayActivity;
import com.valrirel.fangyan.activity.pay.PayBindActivity;
import com.valrirel.fangyan.activity.shooting.NoTaskPlayerActivity;
import com.valrirel.fangyan.activity.shooting.TastConfirmDialogFragment;
import com.valrirel.fangyan.act.model.account.BaseResult;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.core.util.SPUtils;
import com.valrirel.fangyan.core.util.ScreenUtils;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.TradeApi;
import com.valrirel.fangyan.http.data.VideoData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Map;

public class TradeViewItem extends LinearLayout implements OnClickListener,
		OnRequestListener {

	private PullToRefreshScrollView mScrollView;
	private BaseActivity activity;
	private View rootView;
	private RelativeLayout adLayout;
	private RelativeLayout videoLayout;
	private RelativeLayout sellToLayout;

	private ImageButton playButton;
	private TextView videoNameText;
	private TextView endTimeText;
	private TextView priceText;
	private Button payButton;
	private ImageView videoPhoto;
	
	private LinearLayout saveLayout;
	private TextView hideAdTimeText;
	private Button saveButton; 
	
	private TradeList trade;
	/**
	 * Panel selector read in `bindData` and `onAttachedToWindow`: 1 is the ad, 2 is the trade
	 * video, 3 is sell-to; any other value leaves the inflated layout visibility unchanged.
	 */
	private int type;
	
	private Handler pHandler;
	/**
	 * Last response, written in `onResponse` and read when message 1 is handled.
	 */
	private BaseResult rlt;
	private TradeApi tradeApi;
	TastConfirmDialogFragment confirmDialog;
	private SPUtils settings;
	
	/**
	 * The ad countdown, created by `startAdCountdown` and cancelled by the save button.
	 */
	AdCountDownTimer adTimer;
	/**
	 * The trade countdown, cancelled and cleared on detach and rebuilt on attach from the
	 * remaining `count_down_time`.
	 */
	private AdCountDownTimer tradeTimer;
	/**
	 * Set by the play button and cleared by save; makes timer ticks update the ad text instead of
	 * the trade time, and makes `onFinish` hide the row.
	 */
	private boolean playing = false;
	/**
	 * Written by `updateVisibility`; trade ticks update the end-time text only while this is true.
	 */
	private boolean visibleOnScreen = false;
	
	public TradeViewItem(Context context) {
		super(context);
		this.init(context);
	}

	public TradeViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public TradeViewItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}
	
	public TradeViewItem(BaseActivity baseActivity, TradeList trade, int type,
			Handler handler, PullToRefreshScrollView scrollView) {
		// Runs `init` first, so every view exists before `bindData` fills it; only this
		// constructor calls `bindData`.
		this(baseActivity);
		this.activity = baseActivity;
		this.trade = trade;
		this.type = type;
		this.mScrollView = scrollView;
		this.pHandler = handler;
		this.bindData();
	}

	private static final DisplayImageOptions imageOptions;
	private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	static {
		// RGB_565 decodes with no alpha at two bytes per pixel instead of four.
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		// Shows the same placeholder while loading, for an empty URL and on failure, waits 300 ms
		// before loading, caches in memory and on disk, and rounds the corners by 5 px.
		imageOptions = new DisplayImageOptions.Builder()

		.showImageOnLoading(R.drawable.video_item_moren)
				.showImageForEmptyUri(R.drawable.video_item_moren)
				.showImageOnFail(R.drawable.video_item_moren)
				.delayBeforeLoading(300).decodingOptions(decodeOptions)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(5)).build();
	}

	private void init(Context context) {
		this.rootView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.trade_item, this);
		adLayout = (RelativeLayout)rootView.findViewById(R.id.ry_ad);
		playButton = (ImageButton)rootView.findViewById(R.id.imgbtn_play);
		playButton.setOnClickListener(this);
		videoLayout = (RelativeLayout)rootView.findViewById(R.id.rl_video);
		videoNameText = (TextView)rootView.findViewById(R.id.tv_video_name);
		videoNameText.setOnClickListener(this);
		endTimeText = (TextView)rootView.findViewById(R.id.tv_end_time);
		priceText = (TextView)rootView.findViewById(R.id.tv_price);
		payButton = (Button)rootView.findViewById(R.id.btn_pay);
		payButton.setOnClickListener(this);
		videoPhoto = (ImageView)rootView.findViewById(R.id.iv_video_photo);
		videoPhoto.setOnClickListener(this);
		sellToLayout = (RelativeLayout)rootView.findViewById(R.id.ry_sell_to);
		sellToLayout.setOnClickListener(this);
		saveLayout = (LinearLayout)findViewById(R.id.ly_save);
		hideAdTimeText = (TextView)findViewById(R.id.tv_hide_ad_time);
		saveButton = (Button)findViewById(R.id.btn_save);
		saveButton.setOnClickListener(this);
		// Starts the visibility poll; each handling of 1004 posts the next one.
		messageHandler.sendEmptyMessageDelayed(1004, 200);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The init message may still be pending; the check keeps two polling loops from running at
		// once after a re-attach.
		if(!messageHandler.hasMessages(1004)) {
			messageHandler.sendEmptyMessageDelayed(1004, 200);
		}
		// Resumes the countdown after a detach, because ticks decrement `trade.count_down_time`;
		// for example, 90 seconds left at detach gives a new 90000 ms timer.
		if(tradeTimer == null && 2 == type && trade != null) {
			tradeTimer = new AdCountDownTimer(trade.count_down_time*1000L, 1000);
			tradeTimer.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Ends the polling loop, which otherwise re-posts itself forever.
		messageHandler.removeMessages(1004);
		if(tradeTimer != null) {
			tradeTimer.cancel();
			tradeTimer = null;
		}
		super.onDetachedFromWindow();
	}
	
	public void startAdCountdown() {
		// Does nothing unless the play button was tapped first; the timer then shows remaining
		// seconds on `hideAdTimeText`.
		if(playing) {
			saveLayout.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.GONE);
			adTimer  = new AdCountDownTimer(11000L, 1000);
			adTimer.start();
		}
	}
	
	public void updateVisibility(int scrollY) {
		int screenHeight = ScreenUtils.getScreenHeight(activity);
		// `getY` is the row's top within its parent. With height 300, scrollY 1000 and screen
		// height 1920, the row counts as visible when 700 < y < 2920, so rows partly in view still
		// load.
		if(getY()>(scrollY-getHeight()) && getY()<(screenHeight+scrollY)) {
			loadImage();
			visibleOnScreen  = true;
		} else {
			hideImage();
			visibleOnScreen  = false;
		}
	}
	
	/**
	 * Stops any pending load and puts back the default thumbnail for off-screen rows.
	 */
	private void hideImage() {
		FangYanApplication.getImageLoader(videoPhoto.getContext()).cancelDisplayTask(videoPhoto);
		videoPhoto.setImageResource(R.drawable.ic_discover_map_video_default_thumnail);
	}
	
	private void loadImage() {
		// Called on every poll while visible; the memory cache set in `imageOptions` serves repeat
		// calls.
		FangYanApplication.getImageLoader(activity).displayImage(trade.vimgurl, videoPhoto, imageOptions);
	}
	
	private void bindData() {
		// These are created only here, yet clicks, the confirm dialog and timer callbacks use
		// them.
		settings = new SPUtils("setting", activity);
		tradeApi = new TradeApi(activity);
		if(2 == type) {
			if(trade != null) {
				FangYanApplication.getImageLoader(activity).displayImage(trade.vimgurl, videoPhoto, imageOptions);
				videoNameText.setText(trade.desc);
				priceText.setText("¥"+trade.current_price);
				// The price shows red when `like_income` is at least the price, and green
				// otherwise; for example, 12.5 − 10 = 2.5 ≥ 0 gives red. A price that
				// `Double.valueOf` cannot parse throws `NumberFormatException`.
				if(trade.like_income-Double.valueOf(trade.current_price) >= 0) {
					payButton.setBackgroundResource(R.drawable.trade_red_select);
					payButton.setTextColor(Color.parseColor("#ff3f3f"));
					priceText.setTextColor(Color.parseColor("#ff3f3f"));
				} else {		
					payButton.setBackgroundResource(R.drawable.trade_green_select);
					payButton.setTextColor(Color.parseColor("#1b9d1e"));
					priceText.setTextColor(Color.parseColor("#1b9d1e"));
				}
				endTimeText.setText(activity.getString(R.string.trade_end_time, formatDuration(trade.count_down_time)));
				// Runs for `count_down_time` seconds, ticking once a second.
				tradeTimer = new AdCountDownTimer(trade.count_down_time*1000L, 1000);
				tradeTimer.start();
			}
			showOnlyLayout(videoLayout);
		} else if(1 == type) {
			// Set to true by the ad timer's `onFinish`, so once hidden the ad stays hidden on
			// later binds.
			Boolean hidden = (Boolean) settings.get("KEY_HIDE_TRADE_AD", false);
			if(!hidden) {
				showOnlyLayout(adLayout);
			} else {
				this.showOnlyLayout(null);
			}
		} else if(3 == type) {
			showOnlyLayout(sellToLayout);
		}
		// Runs for every type; the answer arrives through `onResponse`, which does not tell
		// requests apart.
		checkTrade();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Serves as both the trade and the ad countdown; each callback checks `playing` to pick its
	 * role.
	 */
	class AdCountDownTimer extends CountDownTimer {
		public AdCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Ends the ad: hides the whole row and stores the hide flag. A trade countdown
			// finishing while `playing` is false changes nothing.
			if(playing) {
				setVisibility(View.GONE);
				settings.put("KEY_HIDE_TRADE_AD", true);
			}
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			if(!playing) {
				// Writes back into the shared `TradeList`, so a rebuilt timer resumes from the
				// decremented value.
				trade.count_down_time-=1;
				if(visibleOnScreen) {
					endTimeText.setText(activity.getString(R.string.trade_end_time, formatDuration(trade.count_down_time)));
				}
			} else {
				// Shows whole seconds left on the ad timer.
				hideAdTimeText.setText(activity.getString(R.string.trade_delete_ad, millisUntilFinished/1000));
			}
		}
	}

	/**
	 * Hides all three panels and then shows the given one; `null` leaves all three hidden.
	 */
	private void showOnlyLayout(View view) {
		videoLayout.setVisibility(View.GONE);
		adLayout.setVisibility(View.GONE);
		sellToLayout.setVisibility(View.GONE);
		if(view!=null) view.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.imgbtn_play:
			// `startAdCountdown` acts only once this flag is set.
			playing = true;
			Intent cIntent = new Intent(activity, NoTaskPlayerActivity.class);
			cIntent.putExtra("video",
					buildDemoVideoData());
			// Plays the fixed sample video built by `buildDemoVideoData`.
			CommonUtil.startActivity(activity, cIntent);
			break;
		case R.id.btn_save:
			// Cancelling keeps `onFinish` from hiding the row and storing the hide flag after the
			// user chose save.
			if(adTimer!=null) {
				adTimer.cancel();
			}
			saveLayout.setVisibility(View.GONE);
			playButton.setVisibility(View.VISIBLE);
			playing = false;
			break;
		case R.id.ry_sell_to:
			if (FilterUtil.filterTouristsMode()) {
				Intent copyRightIntent = new Intent(activity,
						CopyrightActivity.class);
				CommonUtil.startActivity(activity, copyRightIntent);
			}
			break;
		case R.id.iv_video_photo:
			Intent playerIntent = new Intent(activity, NoTaskPlayerActivity.class);
			playerIntent.putExtra("video", buildVideoData());
			CommonUtil.startActivity(activity, playerIntent);
			break;
		case R.id.tv_video_name:
			Intent intent = new Intent(activity, VideoDetailActivity.class);
			intent.putExtra("data", trade.vid);
			CommonUtil.startActivity(activity, intent);
			break;
		case R.id.btn_pay:
			// The confirm step is reached only when both checks return true; `isGoToBind` gets a
			// prompt string to use.
			if (FilterUtil.filterTouristsMode()) {
				if (FilterUtil.isGoToBind(activity,
						activity.getString(R.string.goto_bind_buy))) {
					showPayConfirm(trade.current_price);
				}
			}
			break;
		}
	}
	
	private void buyTrade() {
		// `this` is the listener, so the purchase result comes back through `onResponse`.
		tradeApi.loadTradeDetail(this, trade.trade_id);
	}
	
	private void checkTrade() {
		tradeApi.loadTradeVideos(this, trade.trade_id);
	}
	
	private void showPayConfirm(String price) {
		// Puts the price into the confirm text template.
		String back = String.format(activity.getResources().getString(R.string.diacover_confirm_pay), price);
		Boolean isRem = (Boolean) settings.get("KEY_PAYREM", false);
		// When the stored "do not remind" choice is true, the purchase starts with no dialog; the
		// dialog's checkbox writes that choice.
		if (isRem) {
			buyTrade();
		} else {
			confirmDialog = new TastConfirmDialogFragment(
					new TastConfirmDialogFragment.ConfirmDialogCallBack() {

						@Override
						public void onRightClick(View v) {
							buyTrade();
						}

						@Override
						public void onLeftClick(View v) {

						}

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							settings.put("KEY_PAYREM", isChecked);
						}
					}, back, activity.getString(R.string.dialog_do_not_remind));

			confirmDialog.show(activity.getSupportFragmentManager(), "");
		}
	}
	
	/**
	 * Minutes and seconds with no zero padding; for example, 125 gives 125/60 = 2 and 125%60 = 5,
	 * shown as 2'5''.
	 */
	private String formatDuration(int count_down_time) {
		return count_down_time/60 + "'" + count_down_time%60 + "''";
	}
	
	/**
	 * Created with the no-argument constructor, so it handles messages on the looper of the thread
	 * that built the view; the network callback passes work here through `sendEmptyMessage`.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case 1:
				if(rlt.ok) {
					// On success the parent handler gets message 3.
					pHandler.sendEmptyMessage(3);
				} else {
					// Each known failure reason gets its own toast or screen; reasons not listed
					// here are ignored.
					if("ERR.BALANCE_NOT_ENOUGH".equals(rlt.reason)) {
						Intent intent = new Intent(activity,
								PayActivity.class);
						intent.putExtra("ERR_MES", rlt.reason);
						intent.putExtra("ACTION_AMOUNT", trade.current_price);
						intent.putExtra("ACTION_ISLACK", "ERR.BALANCE_NOT_ENOUGH");
						// Opens top-up with request code 1, passing the reason and the price as
						// the amount.
						CommonUtil.startActivityForResult(activity, intent, 1);
					} else if("ERR.ORDER_NOT_EXIST".equals(rlt.reason)) {
						Toast.show(activity, activity.getString(R.string.trade_err_ORDER_NOT_EXIST));
					} else if("ERR.ALREADY_SOLD".equals(rlt.reason)) {
						Toast.show(activity, activity.getString(R.string.trade_err_ALREADY_SOLD));
					} else if("NEW".equals(rlt.reason)) {
						Toast.show(activity, activity.getString(R.string.trade_err_NEW));
					} else if("ERR.CANT_BE_SELF".equals(rlt.reason)) {
						Toast.show(activity, activity.getString(R.string.trade_err_CANT_BE_SELF));
					} else if("NOT_VERIFY".equals(rlt.reason)) {
						Toast.show(activity, activity.getString(R.string.trade_err_NOT_VERIFY));
						Intent intent = new Intent(activity, PayBindActivity.class);
						CommonUtil.startActivity(activity, intent);
					} else if("FAILED".equals(rlt.reason)) {
						Toast.show(activity, activity.getString(R.string.trade_err_FAILED));
						Intent intent = new Intent(activity, PayBindActivity.class);
						CommonUtil.startActivity(activity, intent);
					} else if("HANG".equals(rlt.reason)) {
						Toast.show(activity, activity.getString(R.string.trade_err_hand));
					}
				}
				break;
			case 1004:
				// poll the scroll position so the thumbnail loads only while on screen
				updateVisibility(((ScrollView)mScrollView.getRefreshableView()).getScrollY());
				// Schedules the next poll in 200 ms; only `onDetachedFromWindow` stops the chain.
				messageHandler.sendEmptyMessageDelayed(1004, 200);
				break;
			}
		}
	};

	@Override
	public void onResponse(String url, int statusCode, Object response,
			int len, Request request, Map<String, String> headers) {
		// Null or non-`BaseResult` responses are ignored, and the status code is not checked.
		if(response!=null && (response instanceof BaseResult)) {
			rlt = (BaseResult) response;
			messageHandler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Passed as the player's "video" extra in the string form `VideoData.toString` gives.
	 */
	private String buildVideoData() {
		VideoData data = new VideoData();
		data.vid = trade.vid;
		data.vtype = trade.vtype;
		data.auther = trade.auther;
		return data.toString();
	}

	// fixed sample video played from the ad item
	private String buildDemoVideoData() {
		VideoData data = new VideoData();
		data.vid = "1443440878541843";
		data.vtype = 1;
		data.auther = "101724";
		return data.toString();
	}

}
