/*
 * Shows one `CategoryVideo` as a list row: a round avatar and a thumbnail loaded through the
 * shared image loader, text fields for name, author, place, counts, reward and duration, and a
 * live or view-count icon chosen by `vtype`. Taps open the video detail, open the author's page,
 * or play through `JSPlugin`. All binding happens in `initViews`, and only when the `(Context,
 * CategoryVideo)` constructor has set `video`. The attribute constructors set only the click
 * listeners and leave `video` and `jsPlugin` null.
 */
package com.valrirel.fangyan.act.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.StringUtils;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.BaseActivity;
import com.valrirel.fangyan.act.VideoDetailActivity;
import com.valrirel.fangyan.act.model.CategoryVideo;
import com.valrirel.fangyan.act.model.JSPlugin;
import com.valrirel.fangyan.act.model.VideoDetailInfo;
import com.valrirel.fangyan.activity.me.UserDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class VideoItemView extends LinearLayout implements OnClickListener {

	private Context context;

	private View rootView;
	Button videoNameButton;
	TextView userNameText;
	TextView locationText;
	TextView goodCountText;
	TextView peopleCountText;
	TextView moneyText;
	TextView videoTimeText;
	ImageView videoImage;
	ImageView liveIcon;
	ImageView headImage;
	ImageView peopleCountIcon;

	private JSPlugin jsPlugin;
	private CategoryVideo video;

	/**
	 * Avatar options use a corner radius of 360 px, which turns square avatars up to 720 px wide
	 * into circles.
	 */
	private static final DisplayImageOptions headImageOptions;
	private static final BitmapFactory.Options headDecodeOptions = new BitmapFactory.Options();
	private static final DisplayImageOptions videoImageOptions;
	private static final BitmapFactory.Options videoDecodeOptions = new BitmapFactory.Options();
	static {
		headDecodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		videoDecodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

		headImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.video_item_head_img)
				.showImageForEmptyUri(R.drawable.video_item_head_img)
				.showImageOnFail(R.drawable.video_item_head_img)
				.delayBeforeLoading(300).decodingOptions(headDecodeOptions)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(360)).build();

		// Thumbnail options have no displayer, so the bitmap is shown without rounding.
		videoImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.video_item_moren)
				.showImageForEmptyUri(R.drawable.video_item_moren)
				.showImageOnFail(R.drawable.video_item_moren)
				.delayBeforeLoading(300).decodingOptions(videoDecodeOptions)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	private static void loadImage(ImageView view, String url,
			DisplayImageOptions imageOption) {
		FangYanApplication.getImageLoader(view.getContext()).displayImage(url,
				view, imageOption);
	}

	/**
	 * The row for one video; the context must be a BaseActivity, which jsPlugin plays through.
	 */
	public VideoItemView(Context context, CategoryVideo video) {
		super(context);
		this.video = video;
		jsPlugin = new JSPlugin((BaseActivity) context);
		initViews(context);
	}

	public VideoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public VideoItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		initViews(context);
	}

	private void initViews(Context ct) {
		// Kept for starting activities in `onClick`.
		context = ct;
		rootView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.look_video_adapter, this);
		videoImage = (ImageView) rootView.findViewById(R.id.iv_video_img);
		videoNameButton = (Button) rootView.findViewById(R.id.btn_video_name);
		headImage = ((ImageView) rootView.findViewById(R.id.iv_head_img));
		userNameText = (TextView) rootView.findViewById(R.id.tv_user_name);
		locationText = (TextView) rootView.findViewById(R.id.tv_video_loc);
		goodCountText = (TextView) rootView.findViewById(R.id.tv_good_count);
		peopleCountText = (TextView) rootView.findViewById(R.id.tv_people_count);
		moneyText = (TextView) rootView.findViewById(R.id.tv_money);
		videoTimeText = (TextView) rootView.findViewById(R.id.tv_video_time);
		liveIcon = (ImageView) rootView.findViewById(R.id.iv_live_ic);
		peopleCountIcon = (ImageView) rootView.findViewById(R.id.iv_people_count);
		
		videoImage.setOnClickListener(this);
		headImage.setOnClickListener(this);
		videoNameButton.setOnClickListener(this);
		locationText.setOnClickListener(this);
		userNameText.setOnClickListener(this);

		// Reached with `video` null from the attribute constructors, so only the listeners are
		// set.
		if (video == null) {
			return;
		}
		videoImage.setTag(video.vimgurl);
		headImage.setTag(video.avatar);
		loadImage(headImage, video.avatar, headImageOptions);
		loadImage(videoImage, video.vimgurl, videoImageOptions);

		videoNameButton.setText(video.desc);
		userNameText.setText(video.nick);
		// An empty address falls back to a fixed placeholder place name.
		locationText.setText(StringUtils.isEmpty(video.addr) ? "火星" : video.addr);
		goodCountText.setText(String.valueOf(video.okcnt));
		peopleCountText.setText(String.valueOf(video.cnt));
		moneyText.setText(String.valueOf(video.reward));
		videoTimeText.setText(VideoDetailInfo.createDurationStr(video.duration));
		// `vtype` 0 shows the live badge with the people icon; any other value hides the badge and
		// uses the view icon.
		if(video.vtype == 0) {
			liveIcon.setVisibility(View.VISIBLE);
			peopleCountIcon.setImageResource(R.drawable.video_ic_people);
		} else {
			liveIcon.setVisibility(View.GONE);
			peopleCountIcon.setImageResource(R.drawable.video_ic_see);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_video_name:
			Intent intent = new Intent(context, VideoDetailActivity.class);
			// Sends the whole `CategoryVideo` as "data", while the author-page taps send only
			// `auther`.
			intent.putExtra("data", video);
			context.startActivity(intent);
			break;
		case R.id.iv_head_img:
		// The avatar, the name and the location all open the same author page.
		case R.id.tv_user_name:
		case R.id.tv_video_loc:
			Intent userIntent = new Intent(context, UserDetailActivity.class);
			userIntent.putExtra("user", video.auther);
			context.startActivity(userIntent);
			break;
		case R.id.iv_video_img:
			// Converts the row to `VideoData`, serializes it to JSON and hands it to the plugin
			// for playback.
			jsPlugin.playVideo(JacksonUtils.shareJacksonUtils().parseObj2Json(video.toVideoData()));
			break;
		}
	}
}
