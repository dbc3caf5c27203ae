/*
 * Shows a reward button over a video, with a badge for the count of free red packets and a
 * background image that steps with a percentage, and sends rewards chosen in a separate
 * CustomRewardView. Layout inflation binds the three child views. setCustomRewardView hands the
 * panel requestCallback and fetches the badge count, and a click opens the panel for the video
 * given to setVideo. The panel's reward requests go through sendReward to GiftApi.sendGift.
 * GiftResponseListener then notifies the registered callbacks on success, or adjusts the panel and
 * shows a toast on failure, using the panel, video and callback fields set from outside.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.RewardResult;
import com.valrirel.fangyan.act.model.redPacket.MyFreeRPResult;
import com.valrirel.fangyan.act.view.AbsVideoView;
import com.valrirel.fangyan.act.view.CustomRewardView;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.GiftApi;
import com.valrirel.fangyan.http.RedPacketApi;
import com.valrirel.fangyan.http.data.VideoData;
import com.valrirel.fangyan.service.msg.body.InGiftReward;

import java.util.Map;

@SuppressLint("HandlerLeak")
public class RewardIcon extends FrameLayout implements View.OnClickListener {

	private TextView rewardCount;
	private ImageView rewardButton;
	private ImageView rewardBg;
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that created
	 * this view; only the success branch of GiftResponseListener uses it.
	 */
	private Handler handler = new Handler();
	private CustomRewardView rewardView;
	private VideoData video;
	private RewardInfoCallback rewardCallback;
	private RewardCallback rewardListener;

	@SuppressLint("NewApi")
	public RewardIcon(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public RewardIcon(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public RewardIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RewardIcon(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout must hold reward_btn, reward_count and reward_bg, since setEnabled,
		// updateRewardState and the red packet response use these fields directly.
		rewardButton = (ImageView) findViewById(R.id.reward_btn);
		rewardButton.setOnClickListener(this);
		rewardCount = (TextView) findViewById(R.id.reward_count);
		rewardBg = (ImageView) findViewById(R.id.reward_bg);
	}

	@Override
	public void onClick(View v) {
		// The panel opens only when setVideo has supplied a video and
		// FilterUtil.filterTouristsMode() returns true; otherwise the click does nothing.
		if (video != null && FilterUtil.filterTouristsMode()) {
			showRewardView(video.gid, video.vid);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		rewardButton.setEnabled(enabled);
		// The background image is hidden while disabled, but the image chosen by updateRewardState
		// is kept and shows again on enable.
		rewardBg.setVisibility(enabled ? View.VISIBLE : View.GONE);
	};

	public void setVideo(VideoData video) {
		this.video = video;
	}

	public void setCustomRewardView(CustomRewardView rewardView) {
		this.rewardView = rewardView;
		// Registering requestCallback before the first fetch lets the panel route later reward and
		// free red packet requests back to sendReward and getFreeRedPacketCount.
		this.rewardView.setRequestCallBack(this.requestCallback);
		getFreeRedPacketCount();
	}

	public void setRewardCallback(RewardInfoCallback callback) {
		this.rewardCallback = callback;
	}

	/**
	 * Passes gid, vid and the live flag of the current video to the panel, then shows it; nothing
	 * happens before setCustomRewardView has run.
	 */
	private void showRewardView(String gid, String vid) {
		if (rewardView != null) {
			rewardView.setGroupInfo(gid, vid);
			rewardView.setVideoIsLive(video.isLiving());
			rewardView.showOrHideView(true);
		}
	}

	public void setPlayState(int state) {
		// Only the two completion states hide the panel; every other state leaves it as it is.
		switch (state) {
		case AbsVideoView.STATE_COMPLETE:
		case AbsVideoView.STATE_COMPLETE_TIP:
			rewardView.showOrHideView(false);
			break;

		default:
			break;
		}
	}

	/**
	 * Given to the panel in setCustomRewardView; each method forwards straight to this view.
	 */
	RequestCallBack requestCallback = new RequestCallBack() {
		@Override
		public void onRewardRequested(String gid, String tid, String producerId,
				String token, String favor, String gift_id, int gift_count,
				String gift_desc, String tip_text) {
			sendReward(gid, tid, producerId, token, favor, gift_id, gift_count,
					gift_desc, tip_text);
		}

		@Override
		public void onFreeRedPacketRequested() {
			getFreeRedPacketCount();
		}
	};

	private void sendReward(String gid, String tid, String producerId,
			String token, String favor, String gift_id, int gift_count,
			String gift_desc, String tip_text) {
		float pay = 0;
		try {
			// A tid that fails to parse leaves pay at 0: " 9.9 " gives 9.9, "abc" gives 0.
			pay = Float.parseFloat(tid.trim());
		} catch (Exception e) {
		}
		int type = Integer.parseInt(favor);

		// 类型-4按类型2处理
		if (type == -4) {
			type = 2;
		}

		// Built before the request so the listener can pass it to onRewardSent; the sender's
		// avatar and nick come from the global account.
		final InGiftReward gift = new InGiftReward(
				AppGlobalInfor.sUserAccount.avatar, producerId,
				AppGlobalInfor.sUserAccount.nick, gift_desc, gift_count, type,
				Integer.parseInt(gift_id), pay, tip_text);

		// Each request gets its own listener holding its gid, pay and gift, so overlapping
		// requests report their own values.
		OnRequestListener callback = new GiftResponseListener(gid, pay, gift);
		GiftApi.sendGift(getContext(), callback, producerId, gid, token, favor,
				gift_id, gift_count);
	}

	/**
	 * Handles the response of one reward request: a missing or non-RewardResult response only
	 * re-enables hitting on the panel with false as its second flag.
	 */
	final class GiftResponseListener implements OnRequestListener {
		final String gid;
		final float pay;
		final InGiftReward gift;

		GiftResponseListener(String gid, float pay, InGiftReward gift) {
			this.gid = gid;
			this.pay = pay;
			this.gift = gift;
		}

		@Override
		public void onResponse(String url, int type, Object obj, int what,
				RequestParams params, Map<String, String> headers) {
			if (obj == null || !(obj instanceof RewardResult)) {
				rewardView.setHitAble(true, false);
				return;
			}

			final RewardResult result = (RewardResult) obj;
			if (result.ok) {
				// On success both listeners and the panel update run through the handler;
				// rewardCallback also gets the built gift, rewardListener only gid and pay.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (rewardCallback != null)
							rewardCallback.onRewardSent(gid, pay, gift);
						if (rewardListener != null)
							rewardListener.onReward(gid, pay);

						if (rewardView != null)
							rewardView.setHitAble(true, true);
					}
				});
			} else {
				if (gift == null) {
					if (result.code == 5001) {
						if (rewardCallback != null)
							rewardCallback.onRewardError(result.code);
					} else {
						Toast.show(RewardIcon.this, R.string.reward_error);
					}
				} else {
					// Every failed reward first re-enables the panel with false before the
					// code-specific handling below.
					if (rewardView != null)
						rewardView.setHitAble(true, false);

					switch (result.code) {
					// This code also stops the panel's hit count and goes to rewardCallback
					// instead of a toast.
					case 5001:
						rewardView.stopHitCount();
						if (rewardCallback != null)
							rewardCallback.onRewardError(result.code);
						break;
					case 5003:
						// Gift ids 1000 and 1002 stay in the panel while any other id is removed;
						// the sold-out toast shows either way.
						if (gift.gift_id == 1000
								|| gift.gift_id == 1002) {
							Toast.show(RewardIcon.this, R.string.reward_gift_sold_out);
						} else {
							rewardView.removeGift(gift.gift_id);
							Toast.show(RewardIcon.this,R.string.reward_gift_sold_out);
						}
						break;
					case 5002:
						// Ids other than 1000 and 1002 are removed with the disable toast; those
						// two only get the sold-out toast.
						if (gift.gift_id != 1000
								&& gift.gift_id != 1002) {
							rewardView.removeGift(gift.gift_id);
							Toast.show(RewardIcon.this,
									R.string.reward_gift_disable);
						} else {
							Toast.show(RewardIcon.this,
									R.string.reward_gift_sold_out);
						}
						break;
					default:
						// Unlisted codes show the generic error toast unless gift_type is 2 or -4.
						if (gift.gift_type != 2
								&& gift.gift_type != -4) {
							Toast.show(RewardIcon.this, R.string.reward_error);
						}
						break;
					}
				}
			}
		}
	}

	public static interface RewardInfoCallback {
		/**
		 * 通知成功打赏
		 */
		void onRewardSent(String gid, double pay, InGiftReward gift);

		/**
		 * 打赏错误
		 */
		void onRewardError(int errorType);
	}

	/**
	 * Told the gift id and the amount of each reward sent.
	 */
	public static interface RewardCallback {
		/**
		 * Receives the gid given to sendReward and the parsed pay, after a successful response.
		 */
		void onReward(String gift, double total);
	}

	/**
	 * Overload picked by argument type: this one sets rewardListener, the other sets
	 * rewardCallback, and both can be set at once.
	 */
	public void setRewardCallback(RewardCallback callback) {
		this.rewardListener = callback;
	}

	public static interface RequestCallBack {
		void onRewardRequested(String gid, String tid, String producerId,
				String token, String favor, String gift_id, int gift_count,
				String gift_desc, String tip_text);

		void onFreeRedPacketRequested();
	}

	/**
	 * Fetches the user's free red packets and writes the count to the badge, hiding it at 0; a
	 * missing, non-MyFreeRPResult or not-ok response leaves the badge as it was.
	 */
	private void getFreeRedPacketCount() {
		RedPacketApi.getMyFreeRedPackets(new OnRequestListener() {
			@Override
			public void onResponse(String url, int type, Object obj, int what,
					RequestParams params, Map<String, String> headers) {
				if (obj != null && obj instanceof MyFreeRPResult) {
					MyFreeRPResult result = (MyFreeRPResult) obj;
					if (result.ok) {
						rewardCount.setText(result.data.count + "");

						if (result.data.count == 0) {
							rewardCount.setVisibility(View.GONE);
						} else {
							rewardCount.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}, getContext(), 2);
	}

	public void updateRewardState(float percent, int count) {
		// -1 keeps the current text and visibility; 0 hides the badge, a positive count shows it,
		// and any other negative sets the text without changing visibility.
		if (count != -1) {
			rewardCount.setText(count + "");
		}

		if (count == 0) {
			rewardCount.setVisibility(View.GONE);
		} else if (count > 0) {
			rewardCount.setVisibility(View.VISIBLE);
		}

		// 0.15 picks the 20 image, 0.5 the 60, 0.95 the 80, and 1.0 or more the 100; 0 or below
		// clears the image, and NaN matches no branch and keeps the current one.
		if (percent <= 0) {
			rewardBg.setImageResource(0);
		} else if (percent <= 0.2f) {
			rewardBg.setImageResource(R.drawable.ic_reward_bg_20);
		} else if (percent <= 0.4f) {
			rewardBg.setImageResource(R.drawable.ic_reward_bg_40);
		} else if (percent <= 0.6f) {
			rewardBg.setImageResource(R.drawable.ic_reward_bg_60);
		} else if (percent < 1) {
			rewardBg.setImageResource(R.drawable.ic_reward_bg_80);
		} else if (percent >= 1) {
			rewardBg.setImageResource(R.drawable.ic_reward_bg_100);
		}
	}

	public void setWatcherCount(int watcherCount) {
		// Forwards to the panel, so setCustomRewardView must have run first.
		rewardView.setWatcherCount(watcherCount);
	}
}
