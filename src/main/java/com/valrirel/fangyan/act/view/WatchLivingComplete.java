/*
 * Builds the screen a viewer sees when a live stream ends: how many red packets they grabbed, the
 * anchor's profile with a follow button, and up to three recommended videos. After inflation,
 * onFinishInflate binds the child views. setVideoData then starts several independent requests
 * whose callbacks each fill their own part of the layout, so it must run after inflation.
 * isFocused is shared by the follow-check callback, the follow and unfollow requests and the click
 * handler. Hot-video taps and the return button close the hosting activity.
 */
package com.valrirel.fangyan.act.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.BaseActivity;
import com.valrirel.fangyan.act.dialog.ConfirmDialog;
import com.valrirel.fangyan.act.model.CategoryVideo;
import com.valrirel.fangyan.act.model.CategoryVideoResult;
import com.valrirel.fangyan.act.model.UserInfo;
import com.valrirel.fangyan.act.model.WatchLivingRPAmountResult;
import com.valrirel.fangyan.act.model.redPacket.UserInfoResult;
import com.valrirel.fangyan.core.paymodel.CancelCheckFocusResult;
import com.valrirel.fangyan.core.paymodel.FocusReportResult;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.core.util.InfoHandleUtil;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.RedPacketApi;
import com.valrirel.fangyan.http.UserInfoApi;
import com.valrirel.fangyan.http.VideoApi;
import com.valrirel.fangyan.http.data.VideoData;

import java.util.List;
import java.util.Map;

/**
 * Needs a layout holding every id looked up in onFinishInflate, and a Context that is a
 * BaseActivity, because finish() casts it.
 */
public class WatchLivingComplete extends FrameLayout implements View.OnClickListener{
	private Context mContext;
	private VideoData mVideoData;
	private TextView tvGetRedPackets;
	private ImageView ivAnchorHead;
	private ImageView ivAddV;
	private TextView tvAnchorNick;
	private TextView tvFocusAnchor;
	private Button btnFocusAnchor;
	private View hotLayout;
	private View firstLayout;
	private View secondLayout;
	private View thirdLayout;
	private ImageView firstHot,secondHot,thirdHot;
	private ImageView firstIcon,secondIcon,thirdIcon;
	private View line_between_liveEnd_anchor;
	private View line_between_anchor_hot;
	private Button btnReturn;
	
	/**
	 * Set only through setFocusState; onClick reads it so that no follow request is sent for an
	 * anchor already followed.
	 */
	private boolean isFocused ;

	/**
	 * Each constructor keeps the context so the network calls, resources and activity cast can use
	 * it later.
	 */
	public WatchLivingComplete(Context context) {
		super(context);
		this.mContext = context;
	}

	public WatchLivingComplete(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public WatchLivingComplete(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		// Every lookup below assumes the id exists; a missing id returns null and fails at the
		// first setter or listener call.
		super.onFinishInflate();
		tvGetRedPackets = (TextView) findViewById(R.id.tv_getRedPacketAmount);
		ivAnchorHead = (ImageView) findViewById(R.id.iv_anchorHead);
		ivAddV = (ImageView) findViewById(R.id.iv_addV);
		tvAnchorNick = (TextView) findViewById(R.id.tv_anchorNick);
		tvFocusAnchor = (TextView) findViewById(R.id.tv_focusAnchor);
		tvFocusAnchor.setOnClickListener(this);
		btnFocusAnchor = (Button) findViewById(R.id.btn_focusAnchor);
		btnFocusAnchor.setOnClickListener(this);
		hotLayout = findViewById(R.id.hotLayout);
		firstLayout = findViewById(R.id.view_firstHot);
		secondLayout = findViewById(R.id.view_secondHot);
		thirdLayout = findViewById(R.id.view_thirdHot);
		firstHot = (ImageView) findViewById(R.id.iv_firstHot);
		secondHot = (ImageView) findViewById(R.id.iv_secondHot);
		thirdHot = (ImageView) findViewById(R.id.iv_thirdHot);
		firstIcon = (ImageView) findViewById(R.id.iv_firstIcon);
		secondIcon = (ImageView) findViewById(R.id.iv_secondIcon);
		thirdIcon = (ImageView) findViewById(R.id.iv_thirdIcon);
		line_between_liveEnd_anchor = findViewById(R.id.line_between_end_anchor);
		// Starts hidden. Later it is made VISIBLE when the hot list is empty and INVISIBLE when
		// the red-packet count is zero or the response is not usable. Its final state depends on
		// which of those responses arrives last.
		line_between_liveEnd_anchor.setVisibility(GONE);
		line_between_anchor_hot = findViewById(R.id.line_between_anchor_hot);
		btnReturn = (Button) findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(this);
	}
	
	/**
	 * videoData must be non-null, since gid and auther are read at once. The requests are not
	 * chained, and their callbacks may arrive in any order.
	 */
	public void setVideoData(VideoData videoData) {
		mVideoData = videoData;
		// The count is looked up by the video's gid and handled by getRPSRequestListener.
		RedPacketApi.getWatchLivingRedPacketAmount(getRPSRequestListener, mContext, mVideoData.gid);
		// Check whether the current device already follows the anchor
		UserInfoApi.cancelFocusRecheck(new OnRequestListener() {
			
			@Override
			public void onResponse(String url, int status, Object r, int errCode,
					RequestParams params, Map<String, String> headers) {
				if (r != null && r instanceof CancelCheckFocusResult) {
					CancelCheckFocusResult cancelCheckFocusResult = (CancelCheckFocusResult) r;
					if (cancelCheckFocusResult.ok && cancelCheckFocusResult != null) {
						// Only a data value of exactly 1 counts as followed; any other value shows
						// the follow button.
						setFocusState(cancelCheckFocusResult.data == 1);
					}
				}
			}
		}, mContext, DeviceUtils.getHardwareId(mContext), mVideoData.auther);
		// The anchor is identified by the video's auther field, which is used both as the profile
		// account and as the follow target.
		queryUserInfo(mVideoData.auther);
		queryThreeHot();
	}

	/**
	 * The followed branch makes the button unclickable and shows it as plain text. The unfollowed
	 * branch changes only its look. Taps on either follow view are still filtered by isFocused in
	 * onClick.
	 */
	private void setFocusState(final boolean focused) {
		isFocused = focused;
		if (isFocused) {
			btnFocusAnchor.setClickable(false);
			btnFocusAnchor.setTextColor(mContext.getResources().getColor(R.color.white));
			btnFocusAnchor.setText(R.string.focus_disable);
			btnFocusAnchor.setBackgroundColor(Color.TRANSPARENT);
		} else {
			btnFocusAnchor.setTextColor(mContext.getResources().getColor(R.color.black_100));
			btnFocusAnchor.setText("");
			btnFocusAnchor.setBackgroundResource(R.drawable.btn_livingend_focus);
		}
	}
	
	/**
	 * A response that is not a UserInfoResult, not ok, or has null data is ignored, so the anchor
	 * views keep their layout defaults.
	 */
	private void queryUserInfo(String account){
		UserInfoApi.getUserInfo(new OnRequestListener() {
			
			@Override
			public void onResponse(String url, int status, Object r, int errCode,
					RequestParams params, Map<String, String> headers) {
				if (r != null && r instanceof UserInfoResult) {
					UserInfoResult infoResult = (UserInfoResult) r;
					if (infoResult.ok && infoResult != null) {
						UserInfo userInfo = infoResult.data;
						if (userInfo!=null) {
							setAnchor(userInfo);
						}
					}
				}
			}
		}, mContext, account);
	}
	
	/**
	 * Glide is bound to the application context and delivers into a SimpleTarget, so ivAnchorHead
	 * gets a drawable only when onResourceReady fires.
	 */
	private void setAnchor(final UserInfo user) {
		if (user != null) {
			Glide.with(mContext.getApplicationContext())
			.load(user.avatar)
			.crossFade()
			.placeholder(R.drawable.default_portrait)
			.error(R.drawable.default_portrait)
			.into(new SimpleTarget<GlideDrawable>(){

				@Override
				public void onResourceReady(
						GlideDrawable resource,
						GlideAnimation<? super GlideDrawable> glideAnimation) {
					ivAnchorHead.setImageDrawable(resource);
				}
			});
			InfoHandleUtil.judgeExpert(ivAddV, user.auth_status);
			tvAnchorNick.setText(user.nick);
		}
	}
	
	/**
	 * Keeps the most recent list received, and is replaced on every response.
	 */
	private List<CategoryVideo> mCategories;
	// Loads up to three hot videos to recommend after the live ends
	private void queryThreeHot(){
		VideoApi.getCategoryVideos(new OnRequestListener() {
			
			@Override
			public void onResponse(String url, int status, Object r, int errCode,
					RequestParams params, Map<String, String> headers) {
				if (r != null && r instanceof CategoryVideoResult) {
					CategoryVideoResult result = (CategoryVideoResult) r;
					// A null data field is passed on, so setHotVideo hides the whole
					// recommendation area.
					if (result != null) {
						mCategories = result.data;
						setHotVideo(mCategories);
					}
				}
			}
		}, mContext, 1, 1, 3);
	}
	
	/**
	 * Shows one slot per video, up to three. For example, five videos show all three slots and
	 * bind items 0 to 2, and items 3 and 4 are ignored. A null or empty list hides the section.
	 */
	private void setHotVideo(List<CategoryVideo> categoryVideos){
		if (categoryVideos == null || categoryVideos.size() == 0) {
			setLayoutBySize(0);
		} else {
			int videoSize = categoryVideos.size();
			setLayoutBySize(videoSize);
			if(videoSize == 0){
				return;
			}
			if(videoSize == 1){
				setPositionHot(0, categoryVideos.get(0));
			} else if (videoSize == 2) {
				setPositionHot(0, categoryVideos.get(0));
				setPositionHot(1, categoryVideos.get(1));
			} else if (videoSize >= 3) {
				setPositionHot(0, categoryVideos.get(0));
				setPositionHot(1, categoryVideos.get(1));
				setPositionHot(2, categoryVideos.get(2));
			}
		}
	}
	
	/**
	 * Position 0, 1 or 2 maps to the first, second or third thumbnail; any other value does
	 * nothing. Each tap launches the player for the captured video and then closes the current
	 * activity.
	 */
	private void setPositionHot(int position, final CategoryVideo categoryVideo) {
		if (position == 0) {
			ImageLoaderProxy.getInstance().loadImage(
					mContext.getApplicationContext(),
					categoryVideo.vimgurl,
					R.drawable.video_item_moren345, firstHot);
			firstHot.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonUtil.handleLunchPlayer(mContext,
							categoryVideo.toVideoData());
					finish();
				}
			});
		} else if (position == 1) {
			ImageLoaderProxy.getInstance().loadImage(
					FangYanApplication.getContext(),
					categoryVideo.vimgurl,
					R.drawable.video_item_moren345, secondHot);
			secondHot.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonUtil.handleLunchPlayer(mContext,
							categoryVideo.toVideoData());
					finish();
				}
			});
		} else if (position == 2) {
			ImageLoaderProxy.getInstance().loadImage(
					mContext.getApplicationContext(),
					categoryVideo.vimgurl,
					R.drawable.video_item_moren345, thirdHot);
			thirdHot.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonUtil.handleLunchPlayer(mContext,
							categoryVideo.toVideoData());
					finish();
				}
			});
		}
	}
	
	/**
	 * Each count sets the visibility of all three slots, so a smaller list after a larger one
	 * leaves no stale slots. For example, 2 shows the first two slots and hides the third. Zero
	 * hides the section and its top separator. A non-zero count does not change
	 * line_between_anchor_hot.
	 */
	private void setLayoutBySize(int hotSize){
		if (hotSize  == 0) {
			line_between_anchor_hot.setVisibility(GONE);
			hotLayout.setVisibility(GONE);
			line_between_liveEnd_anchor.setVisibility(VISIBLE);
		} else {
			hotLayout.setVisibility(VISIBLE);
			if (hotSize == 1) {
				firstLayout.setVisibility(VISIBLE);
				firstHot.setVisibility(VISIBLE);
				firstIcon.setVisibility(VISIBLE);
				secondHot.setVisibility(GONE);
				secondIcon.setVisibility(GONE);
				secondLayout.setVisibility(GONE);
				thirdHot.setVisibility(GONE);
				thirdIcon.setVisibility(GONE);
				thirdLayout.setVisibility(GONE);
			} else if (hotSize == 2) {
				firstLayout.setVisibility(VISIBLE);
				firstHot.setVisibility(VISIBLE);
				firstIcon.setVisibility(VISIBLE);
				secondLayout.setVisibility(VISIBLE);
				secondHot.setVisibility(VISIBLE);
				secondIcon.setVisibility(VISIBLE);
				thirdLayout.setVisibility(GONE);
				thirdHot.setVisibility(GONE);
				thirdIcon.setVisibility(GONE);
			} else if (hotSize >= 3) {
				firstLayout.setVisibility(VISIBLE);
				secondLayout.setVisibility(VISIBLE);
				thirdLayout.setVisibility(VISIBLE);
				firstHot.setVisibility(VISIBLE);
				secondHot.setVisibility(VISIBLE);
				thirdHot.setVisibility(VISIBLE);
				firstIcon.setVisibility(VISIBLE);
				secondIcon.setVisibility(VISIBLE);
				thirdIcon.setVisibility(VISIBLE);
			}
		}
	}


	/**
	 * The follow text and the follow button share one branch, so a tap on either has the same
	 * effect. Return closes the activity.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_focusAnchor:
		case R.id.btn_focusAnchor:
			// A follow request is considered only while not followed and when
			// FilterUtil.filterTouristsMode() returns true.
			if (!isFocused && FilterUtil.filterTouristsMode()) {
				// This assumes AppGlobalInfor.sUserAccount is non-null. If the logged-in user id
				// equals the video's author, the app shows a "cannot follow yourself" toast and
				// sends no request.
				if (AppGlobalInfor.sUserAccount.user_id != null
						&& AppGlobalInfor.sUserAccount.user_id
								.equals(mVideoData.auther)) {
					Toast.show(mContext, "不能关注自己!");
					return;
				}
				focusAnchor();
			}
			break;
		case R.id.btn_return:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The cast throws ClassCastException if the view was created with a context that is not a
	 * BaseActivity.
	 */
	private void finish(){
		((BaseActivity)mContext).finish();
	}
	
	 /**
	  * Asks for confirmation first. Only the dialog's right button sends the unfollow request, and
	  * any other button just runs the listener without a request.
	  */
	 private void cancelFocus() {
         ConfirmDialog dialog = new ConfirmDialog(mContext,true);
         dialog.setTitleText(R.string.sure_to_cancel_focus)
       .setButtonListener(new View.OnClickListener() {
                   public void onClick(View view) {
                       final int id = view.getId();
                       // The follow text stays disabled until a CancelCheckFocusResult arrives,
                       // and is enabled again before ok is checked.
                       if (id == R.id.dialog_btn_right) {
                           tvFocusAnchor.setEnabled(false);
                           UserInfoApi.cancelFocus(new OnRequestListener() {
                               public void onResponse(String url, int status, Object r,
                                       int errCode, RequestParams params, Map<String, String> headers) {
                                   if (r != null && r instanceof CancelCheckFocusResult) {
                                       tvFocusAnchor.setEnabled(true);
                                       CancelCheckFocusResult result = (CancelCheckFocusResult) r;
                                       if (result .ok && result != null) {
                                           // On success, the button returns to its unfollowed look
                                           // and isFocused becomes false, so the next tap can
                                           // follow again.
                                           setFocusState(false);
                                       } else {
                                    	   Toast.show(mContext, R.string.cancel_focus_fail);
                                       }
                                   }
                               }
                           }, mContext, DeviceUtils.getHardwareId(mContext),
                              mVideoData.auther);
                       }
                   }
       });
     dialog.show();
}
	
	/**
	 * Disables the follow text and button until any response arrives, so repeated taps do not send
	 * duplicate requests.
	 */
	private void focusAnchor() {
		tvFocusAnchor.setEnabled(false);
		btnFocusAnchor.setEnabled(false);
        UserInfoApi.reportFocus(new OnRequestListener() {
            public void onResponse(String url, int status, Object r,
                    int errCode, RequestParams params, Map<String, String> headers) {
            	// Re-enabled before the type check, so a null or unexpected response still frees
            	// the text and button.
            	tvFocusAnchor.setEnabled(true);
            	btnFocusAnchor.setEnabled(true);
                if (r != null && r instanceof FocusReportResult) {
                	FocusReportResult result = (FocusReportResult) r;
                    if (result.ok && result != null) {
                        // Setting the followed state makes the button unclickable, and isFocused
                        // blocks further requests from either view.
                        setFocusState(true);
                        Toast.show(mContext, R.string.focus_suc);
                    } else {
                        Toast.show(mContext, R.string.focus_fail);
                        // Logs the whole response object with an empty tag, to help diagnose the
                        // failure.
                        Log.e("", "r:" +r);
                    }
                }
            }
        }, mContext, DeviceUtils.getHardwareId(mContext),
                mVideoData.auther);
}

	/**
	 * These wrap the count in an HTML font tag so that Html.fromHtml shows the number in yellow.
	 */
	private final String YELLOW = "<font color='#ffe44d'>";
	private final String FONT_END = "</font>";
	
	// Shows how many red packets were grabbed while watching, or hides the line when none
	private OnRequestListener getRPSRequestListener = new OnRequestListener() {

        // Any response that is null, of another type, not ok, carries no data, or has a count of
        // zero or less hides both the text and the separator.
        public void onResponse(String url, int status, Object r,
                int errCode, RequestParams params, Map<String, String> headers) {
            if (r != null && r instanceof WatchLivingRPAmountResult) {
            	WatchLivingRPAmountResult rsResult = (WatchLivingRPAmountResult) r;
                if (rsResult != null
                        && rsResult.ok 
                        && rsResult.data != null) {
                	final int rsNum = rsResult.data.num;
                	// With num 3, the builder makes "抢到<font color='#ffe44d'>3</font>个红包", and the
                	// 3 is shown in yellow.
                	if (rsNum >0) {
                		StringBuilder builder = new StringBuilder(256);
                		builder.append("抢到").append(YELLOW).append(rsNum)
                		.append(FONT_END).append("个红包");
                		tvGetRedPackets.setText(Html.fromHtml(builder.toString()));
					} else {
                		 // INVISIBLE keeps the space these views take, so the anchor row below
                		 // does not move up.
                		 tvGetRedPackets.setVisibility(View.INVISIBLE);
                		 line_between_liveEnd_anchor.setVisibility(View.INVISIBLE);
					} 
                } else {
                	tvGetRedPackets.setVisibility(View.INVISIBLE);
					line_between_liveEnd_anchor.setVisibility(View.INVISIBLE);
				}
            } else {
            	// Reached for null or unexpected response types, so the text is never left showing
            	// its layout default.
            	tvGetRedPackets.setVisibility(View.INVISIBLE);
				line_between_liveEnd_anchor.setVisibility(View.INVISIBLE);
			}
        }
    };
}
