/*
 * A title bar for the player that shows the author, counts, date and praise or income for one
 * video, and for live video a horizontal, paged list of audience members. setVideo fills the views
 * and starts the first audience load; scrolling near the end fetches the next page, while join and
 * leave events update the viewer count and either reload page 1 to prepend newcomers or drop the
 * leaving viewer. Audience loads share canLoadMore, page, pageSize, lastAudienceCount and
 * previousSize, and each response merges into the audiences list that the adapter reads directly.
 * Views are looked up in onFinishInflate, so each setter null-checks them.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.StringUtils;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.adapter.AudienceAdapter;
import com.valrirel.fangyan.act.model.VideoAudience;
import com.valrirel.fangyan.act.model.VideoAudienceResult;
import com.valrirel.fangyan.act.view.transformations.CropCircleTransformation;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.http.LookVideoApi;
import com.valrirel.fangyan.http.data.VideoData;
import com.valrirel.fangyan.service.msg.body.InGroupJoin;
import com.valrirel.fangyan.service.msg.body.InGroupLeave;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PlayerTitleBar extends LinearLayout {
	private final static String TAG = PlayerTitleBar.class.getSimpleName();
	private VideoData video;
	private VideoAudienceResult audienceResult;
	/**
	 * Cleared while a further page is in flight and set again by each response path, so scrolling
	 * cannot stack duplicate page requests.
	 */
	private boolean canLoadMore = true;
	private int defaultPageSize = 15;
	/**
	 * A page is requested once the last visible item comes within this many of the list end.
	 */
	private int prefetchThreshold = 7;
	private int pageSize = defaultPageSize;
	private int page = 1;
	private LinearLayout typeContainer;
	private View flipView;
	private ImageView typeIcon;
	private TextView peopleText;
	private ImageView focusButton;
	private ImageView avatarView;
	private ImageView audienceAvatarIcon;
	private TextView titleText;
	private TextView cityText;
	private TextView timeText;
	private TextView dateText;
	private TextView praiseText;
	private TextView incomeText;
	private RelativeLayout infoLayout;
	private FrameLayout praiseInfo;
	private TextView topPraiseText;
	private TextView bottomUserIdText;
	private TextView topUserIdText;
	private RecyclerView audienceList;
	private List<VideoAudience> audiences;
	private AudienceAdapter audienceAdapter;

	public PlayerTitleBar(Context context) {
		super(context);
	}

	public PlayerTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayerTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@SuppressLint("NewApi")
	public PlayerTitleBar(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		flipView = findViewById(R.id.video_flip_view);
		infoLayout = (RelativeLayout) findViewById(R.id.video_infos);
		praiseInfo = (FrameLayout) findViewById(R.id.record_praise_info);
		typeIcon = (ImageView) findViewById(R.id.tv_video_type);
		peopleText = (TextView) findViewById(R.id.tv_video_people);
		focusButton = (ImageView) findViewById(R.id.tv_video_focus);
		avatarView = (ImageView) findViewById(R.id.video_avatar);
		audienceAvatarIcon = (ImageView) findViewById(R.id.iv_v_audience);
		audienceList = (RecyclerView) findViewById(R.id.rlv_video_audience);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(),
				LinearLayoutManager.HORIZONTAL, false);
		audienceList.setLayoutManager(mLayoutManager);
		audiences = new ArrayList<VideoAudience>();
		titleText = (TextView) findViewById(R.id.video_title);
		cityText = (TextView) findViewById(R.id.video_city);
		timeText = (TextView) findViewById(R.id.video_time);
		dateText = (TextView) findViewById(R.id.video_date);
		topPraiseText = (TextView) findViewById(R.id.video_top_praise);
		praiseText = (TextView) findViewById(R.id.video_praise);
		incomeText = (TextView) findViewById(R.id.video_income);
		bottomUserIdText = (TextView) findViewById(R.id.tv_user_id_bottom);
		topUserIdText = (TextView) findViewById(R.id.tv_user_id_top);
		typeContainer = (LinearLayout) findViewById(R.id.ll_video_type_container);
		setupListeners();
	}

	private void setupListeners() {
		audienceList.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (canLoadMore) {
					// With 15 entries the fetch fires once the last visible position exceeds 8.
					if (((LinearLayoutManager) audienceList.getLayoutManager())
							.findLastVisibleItemPosition() > audiences.size() - prefetchThreshold) {
						pageSize = defaultPageSize;
						// Next page from the current size, e.g. 30 entries gives (30 + 15) / 15 =
						// 3, and 20 entries gives 35 / 15 = 2.
						page = (audiences.size() + defaultPageSize) / defaultPageSize;
						loadAudience(page, pageSize, false, false);
					}
				}
			}
		});
		audienceList.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent e) {
				switch (e.getAction()) {
				case MotionEvent.ACTION_MOVE:
					isTouching = true;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					isTouching = false;
					break;
				}
				// Every event asks the parent not to intercept, so its own scrolling does not take
				// the horizontal swipe; returning false lets the RecyclerView still handle the
				// touch.
				getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	}

	/**
	 * Before setVideo, isLiveVideo is true, so a focused state hides the button; for recorded
	 * video it shows the recorded icon disabled instead.
	 */
	void updateFocusButton(boolean focused) {
		if (focused) {
			if (isLiveVideo) {
				focusButton.setVisibility(View.GONE);
			} else {
				focusButton.setImageResource(R.drawable.ic_vtype_detail_recorded);
				focusButton.setEnabled(false);
			}
		} else {
			focusButton.setEnabled(true);
			focusButton.setImageResource(R.drawable.video_focus_select);
			focusButton.setVisibility(View.VISIBLE);
		}
	}

	private boolean isLiveVideo = true;

	/**
	 * The video must not be null, since its fields are read at once; vtype 0 marks live video
	 * throughout this class.
	 */
	public void setVideo(VideoData video) {
		this.video = video;
		isLiveVideo = (this.video.vtype == 0);
		if (focusButton != null) {
			// The button is disabled when the author id equals the signed-in user's id.
			if (video.auther.equals(AppGlobalInfor.sInfor.userId)) {
				focusButton.setImageResource(R.drawable.ic_vtype_detail_recorded);
				focusButton.setEnabled(false);
			}
		}
		if (audienceAvatarIcon != null) {
			// Both branches give the same result: the icon is visible exactly when auther_vaccount
			// is 1, whatever vaccount is.
			if (video.vaccount == 1) {
				if (video.auther_vaccount == 1) {
					audienceAvatarIcon.setVisibility(View.VISIBLE);
				} else {
					audienceAvatarIcon.setVisibility(View.GONE);
				}
			} else {
				if (video.auther_vaccount == 1) {
					audienceAvatarIcon.setVisibility(View.VISIBLE);
				} else {
					audienceAvatarIcon.setVisibility(View.GONE);
				}
			}
		}
		if (titleText != null) {
			titleText.setText(this.video.desc);
			titleText.setCompoundDrawablesWithIntrinsicBounds(
					Util.iconForType(this.video.vtype, this.video.vurl), 0, 0, 0);
		}

		if (typeIcon != null) {
			typeIcon.setVisibility(this.video.vtype == 0 ? View.VISIBLE
					: View.GONE);
		}

		if (cityText != null)
			cityText.setText(video.getCity());
		loadAvatar(video.auther_avatar);

		// Index 0 is shown as the date and index 1 as the time.
		String[] time = video.getDateAndTime();
		if (dateText != null) {
			dateText.setText(time[0]);
		}
		if (timeText != null)
			timeText.setText(time[1]);
		if (praiseText != null)
			praiseText.setText(video.okCnt + "  ");
		if (topPraiseText != null)
			topPraiseText.setText(video.okCnt + "");

		// Recorded video swaps the info layout for the praise panel, shows the author id at the
		// top and hides the type container; live video puts the id at the bottom.
		if (!isLiveVideo) {
			praiseInfo.setVisibility(View.VISIBLE);
			infoLayout.setVisibility(View.GONE);
		}
		if (incomeText != null)
			incomeText.setText(StringUtils
					.formartAmout(video.auther_income) + " ");
		if (peopleText != null)
			peopleText.setText((video.liveCnt) + "人");
		if (isLiveVideo) {
			if (bottomUserIdText != null) {
				bottomUserIdText.setText("放眼号: " + video.auther);
			}
		} else {
			if (topUserIdText != null) {
				topUserIdText.setVisibility(View.VISIBLE);
				topUserIdText.setText("放眼号: " + video.auther);
			}
			if (typeContainer != null) {
				typeContainer.setVisibility(View.GONE);
			}
		}
		// Uses the current page and pageSize fields, which start at 1 and 15.
		loadAudience(page, pageSize, false, false);
	}

	private void loadAudience(final int page, final int pageSize,
			final boolean hasNew, final boolean loadMore) {
		// Audience requests are made only for live video; for recorded video this does nothing.
		if (isLiveVideo) {
			// A further page (not a join refresh) blocks scroll-triggered loads until a response
			// arrives.
			if (!hasNew && page != 1) {// 当有新的观众加入时，也可以加载化
				canLoadMore = false;
			}
			LookVideoApi.getVideoAudience(new OnRequestListener() {

				@Override
				public void onResponse(String path, int method, Object data,
						int responseCode, Request req,
						Map<String, String> headers) {
					if (data != null && (data instanceof VideoAudienceResult)) {
						audienceResult = (VideoAudienceResult) data;
						if (audienceResult.code == 0) {
							handleAudienceResult(page, pageSize, hasNew,
									loadMore);
						} else {
							Log.i(TAG, "audience_error");
							canLoadMore = true;
						}
					} else {
						// A response without a result object hides the list only if an adapter
						// exists and holds no items.
						if (audienceAdapter != null
								&& (audienceAdapter.getItemCount() == 0))
							audienceList.setVisibility(View.GONE);
						canLoadMore = true;
						Log.i(TAG, "result_null");
					}
				}

			}, getContext(), AppGlobalInfor.sUserAccount.hw_id, video.vid,
					page, pageSize);
		}
	}

	/**
	 * Reads the result stored in audienceResult by the response that just arrived.
	 */
	private void handleAudienceResult(final int page, final int pageSize,
			final boolean hasNew, final boolean loadMore) {
		if (audienceResult.data == null
				|| audienceResult.data.size() == 0) {
			// An empty result hides the list only when fewer than two viewers are counted.
			if (video.liveCnt < 2)
				audienceList.setVisibility(View.GONE);
			canLoadMore = true;
		} else {
			audienceList.setVisibility(View.VISIBLE);
			// Existing entries with a uid in the new batch are dropped first, so each viewer
			// appears once, at the new batch's position.
			List<VideoAudience> audienceTemp = removeExisting(audienceResult.data);
			// Join refreshes put the newcomers at the front; page loads append them.
			if (hasNew) {
				audiences.addAll(0, audienceTemp);
			} else {
				audiences.addAll(audienceTemp);
			}

			// The first non-empty result creates the adapter over the shared audiences list, so
			// later changes need only a notify.
			if (audienceAdapter == null) {
				audienceAdapter = new AudienceAdapter(getContext(), audiences, true, video.vid);
				audienceList.setAdapter(audienceAdapter);
			} else {

				// A jump of more than 16 entries refreshes the adapter directly, and isSmallChange
				// still records the new size.
				if (isSmallChange(audiences)) {
					if (hasNew) {
						audienceAdapter.notifyDataSetChanged();
					} else {
						// An unchanged size after a page load means every fetched entry was
						// already listed, so the next page is tried once; loadMore true stops that
						// retry from chaining.
						if (lastAudienceCount == audiences.size()) {
							if (!loadMore) {
								loadAudience(page + 1, pageSize, false, true);
							}
						} else {
							audienceAdapter.notifyDataSetChanged();
						}
						lastAudienceCount = audiences.size();
					}
				} else {
					audienceAdapter.notifyDataSetChanged();
				}
			}
			canLoadMore = true;
		}
	}

	/**
	 * Removes from the current list each entry whose uid matches one in the new batch and returns
	 * the batch unchanged; uid must be non-null.
	 */
	private List<VideoAudience> removeExisting(List<VideoAudience> audiencesNew) {
		Iterator<VideoAudience> iter = audiences.iterator();
		while (iter.hasNext()) {
			VideoAudience data = iter.next();
			for (VideoAudience data2 : audiencesNew) {
				if (data2.uid.equals(data.uid)) {
					iter.remove();
					break;
				}
			}
		}
		return audiencesNew;
	}

	/**
	 * Size of the list after the last page load, compared to spot pages that added nothing.
	 */
	int lastAudienceCount;
	/**
	 * Size seen by the last isSmallChange call.
	 */
	int previousSize;

	/**
	 * Any change of 16 or fewer counts as small, e.g. growing from 15 to 30 gives a delta of 15.
	 */
	private boolean isSmallChange(List<VideoAudience> audiences) {
		int delta = Math.abs(audiences.size() - previousSize);
		if (delta > defaultPageSize + 1) {
			previousSize = audiences.size();
			return false;
		} else {
			previousSize = audiences.size();
			return true;
		}
	}

	public void onGroupJoin(InGroupJoin join) {
		// A negative total is ignored; otherwise page 1 is reloaded as a join refresh so the
		// newcomers are prepended.
		if (video != null && join.total >= 0) {
			video.liveCnt = join.total;
			if (peopleText != null)
				peopleText.setText(join.total + "人");
			loadAudience(1, 15, true, false);
		}
	}

	public void onGroupLeave(InGroupLeave leave) {
		if (video != null && leave.total >= 0) {
			video.liveCnt = leave.total;
			if (peopleText != null)
				peopleText.setText(leave.total + "人");
			// The adapter is notified only when a matching viewer was found and removed.
			if (removeAudience(leave.uid)) {
				audienceAdapter.notifyDataSetChanged();
			}
		}
	}

	private boolean isTouching = false;

	private boolean removeAudience(String id) {
		Iterator<VideoAudience> iter = audiences.iterator();
		while (iter.hasNext()) {
			VideoAudience data = iter.next();
			if (data.uid.equals(id)) {
				iter.remove();
				return true;
			}
		}
		return false;
	}

	public interface OnAvatarClickListener {
		void onAvatarClick();

		void onFocusClick();
	}

	/**
	 * Counts one more praise locally and updates both praise labels.
	 */
	public void onPraised() {
		if (video != null) {
			video.okCnt++;
			if (praiseText != null) {
				praiseText.setText(video.okCnt + " ");
			}
			if (topPraiseText != null) {
				topPraiseText.setText(video.okCnt + "");
			}

		}
	}

	public void setPraiseCount(int cnt) {
		if (video != null) {
			// Negative counts are ignored.
			if (cnt >= 0) {
				video.okCnt = cnt;
				if (praiseText != null) {
					praiseText.setText(video.okCnt + " ");
				}
				if (topPraiseText != null) {
					topPraiseText.setText(video.okCnt + "");
				}
			}
		}
	}

	public void onIncomeChanged(double delta) {
	}

	public void setIncome(double income) {
		if (video != null) {
			// Only negative income is rejected; NaN is not below zero and passes.
			if (!(income < 0)) {
				video.auther_income = (float) income;
				if (incomeText != null)
					incomeText.setText(StringUtils
							.formartAmout(video.auther_income) + " ");
			}
		}
	}

	private void loadAvatar(String avatar) {
		if (avatarView != null) {
			// Loads the avatar cropped to a circle, cached on disk, with a placeholder shown until
			// it arrives.
			Glide.with(getContext()).load(avatar)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.bitmapTransform(new CropCircleTransformation(getContext()))
					.placeholder(R.drawable.person_centent_avatar)
					.into(avatarView);
		}
	}

	public void setOnAvatarClickListener(final OnAvatarClickListener listener) {
		// A null listener, or a call before inflation, attaches nothing.
		if (listener != null && avatarView != null) {
			avatarView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onAvatarClick();
				}
			});

			if (audienceAvatarIcon != null) {
				audienceAvatarIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						listener.onAvatarClick();
					}
				});
			}

			if (focusButton != null) {
				focusButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The focus callback fires only when FilterUtil.filterTouristsMode()
						// returns true.
						if (FilterUtil.filterTouristsMode()) {
							listener.onFocusClick();
						}
					}
				});
			}
		}
	}
}
