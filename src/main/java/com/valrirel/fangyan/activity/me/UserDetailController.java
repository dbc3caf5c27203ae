/*
 * Drives a user profile screen whose views are found through an IStub, so either an activity or a
 * dialog can host it. Construction binds every view and listener and registers a backend message
 * callback; after setContext, load or loadData fetches follow and blacklist state (when logged
 * in), user info, the viewed user's task terms and the first page of videos, each response filling
 * its own views. On another user's profile, two ViewSwitcher children let the viewer book a
 * recorded task (a trimmed description of at least two characters) or a live task (price and
 * duration), which passes a confirm dialog, then the task server, then a follow-up dialog chosen
 * by result code. VideoListAdapter pages the user's videos into a pull-to-refresh list, skipping
 * duplicate ids and showing a placeholder row while empty. onDestroy stops the live countdown and
 * unregisters the callback.
 */
package com.valrirel.fangyan.activity.me;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.StringUtils;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.AmTaskDetailActivity;
import com.valrirel.fangyan.act.AmVodTaskDetailActivity;
import com.valrirel.fangyan.act.ConversationActivity;
import com.valrirel.fangyan.act.MainActivity;
import com.valrirel.fangyan.act.dialog.AmTaskLoadingDialog;
import com.valrirel.fangyan.act.dialog.ConfirmDialog;
import com.valrirel.fangyan.act.dialog.SettingViewDialog;
import com.valrirel.fangyan.act.model.AddRecordTaskResult;
import com.valrirel.fangyan.act.model.AddTaskResult;
import com.valrirel.fangyan.act.model.QueryIsBlackResult;
import com.valrirel.fangyan.act.model.TicketIncome;
import com.valrirel.fangyan.act.model.UserDetailVideosResult;
import com.valrirel.fangyan.act.model.UserEmptyDetailInfo;
import com.valrirel.fangyan.act.model.UserInfo;
import com.valrirel.fangyan.act.model.UserTaskInfo;
import com.valrirel.fangyan.act.model.UserTaskInfoResult;
import com.valrirel.fangyan.act.model.VideoDetailInfo;
import com.valrirel.fangyan.act.model.account.BaseResult;
import com.valrirel.fangyan.act.model.redPacket.UserInfoResult;
import com.valrirel.fangyan.act.view.LeanTextView;
import com.valrirel.fangyan.act.view.NoDataLoadingView;
import com.valrirel.fangyan.act.view.ptrrefresh.PtrFrameLayout;
import com.valrirel.fangyan.act.view.roundedimageview.RoundedImageView;
import com.valrirel.fangyan.activity.discover.CommonWebViewActivity;
import com.valrirel.fangyan.core.paymodel.CancelCheckFocusResult;
import com.valrirel.fangyan.core.paymodel.FocusReportResult;
import com.valrirel.fangyan.core.paymodel.RichLevelData;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.DateUtil;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.core.util.InfoHandleUtil;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.AccountApi;
import com.valrirel.fangyan.http.TaskServerApi;
import com.valrirel.fangyan.http.UserInfoApi;
import com.valrirel.fangyan.http.data.VideoData;
import com.valrirel.fangyan.service.BackendBridge;
import com.valrirel.fangyan.service.msg.Constants;
import com.valrirel.fangyan.service.msg.MessagePacket;
import com.valrirel.fangyan.service.msg.body.MsgBody;
import com.valrirel.fangyan.setting.AppNetConfig;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for tabs, stepper, submit and bottom buttons, as the scroll listener
 * of the video list (forwarding every event to the host's listener) and as its pull-to-refresh
 * listener. Most response handlers use the public context field directly, so setContext must run
 * before the first response arrives.
 */
public class UserDetailController implements View.OnClickListener,
		AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	public static final int TYPE_RECORD_TAB = 1;
	public static final int TYPE_LIVE_TAB = 2;

	/**
	 * The two values setMode reacts to; any other value leaves the tab the layout shows.
	 */
	public static final int MODE_LIVE = 1;
	public static final int MODE_RECORD = 2;

	/**
	 * Child indexes of taskSwitcher; currentTaskType maps index 0 to "1" and index 1 to "2" for
	 * task events.
	 */
	private static final int CHILD_RECORD = 0;
	private static final int CHILD_LIVE = 1;

	/**
	 * applyTaskPrice multiplies the server price by this to get minPrice; with 1 the minimum
	 * equals the quoted price.
	 */
	private static final float PRICE_SCALE = 1;
	/**
	 * Becomes priceCap once task info loads; the price watcher rolls back any edit that parses
	 * above it.
	 */
	private static final float MAX_PRICE = 9999.99F;
	/**
	 * Step of the duration stepper and its lowest allowed value; the live total divides by it, so
	 * the price counts per half unit (price 10 with duration 1.5 gives 10 × 1.5 / 0.5 = 30).
	 */
	private static final float DURATION_STEP = 0.5F;
	/**
	 * Upper bound of the duration stepper; a step that would pass it (2.0 + 0.5 = 2.5) is ignored.
	 */
	private static final float MAX_DURATION = 2.0F;

	private TextView userIdText;
	private ImageView avatarView, vFlagView;
	private TextView nickText, signText, descText, liveTab, recordTab;
	private TextView recordPriceDescText, scheduleTimeText;
	private TextView scheduleErrorText, scheduleLiveDescText;
	private TextView recordDescCountText, userVideoDescText;
	private View slideStrip, scheduleIncView, scheduleDecView;
	private View scheduleLiveButton;
	private Button scheduleRecordButton;
	private ViewSwitcher taskSwitcher;
	private EditText schedulePriceInput, recordDescInput;
	private LinearLayout switchContainer;
	private PullToRefreshListView userVideoList;
	private VideoListAdapter videoAdapter;
	private ActivityListener activityListener;
	private View.OnClickListener clickListener;

	public Context context;
	private View bottomLayout;
	private TextView focusButton, chatButton, blackButton, richLevelText;
	/**
	 * True while the viewer follows this user; picks the focus button label in updateFocusButton
	 * and showFansCount and decides whether a tap follows or unfollows.
	 */
	private boolean following;

	public void setContext(Context context) {
		this.context = context;
	}

	private UserTaskInfo userTaskInfo;
	private AmTaskLoadingDialog loadingDialog;
	private static final int PAGE_SIZE = 8;
	private static final String TAG = UserDetailController.class
			.getSimpleName();
	private UserInfo userInfo;
	/**
	 * Seconds left before live booking opens; -1 means no countdown runs, and countdownRunnable
	 * stops rescheduling when it sees -1.
	 */
	private int countdownSeconds;
	/**
	 * Lower and upper price limits for the live task; both stay 0 until the first task info
	 * response sets them through applyTaskPrice.
	 */
	private float minPrice, priceCap;
	private String userId, userName;
	private NoDataLoadingView userVideoEmptyView;
	private AbsListView.OnScrollListener scrollListener;
	/**
	 * Makes sure onVideosLoaded reaches the host once, on the first video response only.
	 */
	private boolean hasNotifiedLoaded = false;
	/**
	 * Mirrors the last blacklist result applied by updateBlackState; a tap on the blacklist button
	 * removes when true and asks to add when false.
	 */
	private boolean blacklisted = false;
	protected BackendBridge backend;

	/**
	 * Lets the host supply view lookup, so the same controller binds to an activity's or a
	 * dialog's layout.
	 */
	public static interface IStub {
		public <T extends View> T findViewById(int viewId);
	}

	/**
	 * Host callbacks: onVideosLoaded fires once after the first video response, onUserInfoLoaded
	 * on every non-null user info shown, including the local refresh after a follow toggle.
	 */
	public static interface ActivityListener {
		public void onVideosLoaded();

		public void onUserInfoLoaded(UserInfo userInfo);
	}

	/**
	 * Binds views at once, which also registers the message callback and posts a task event; no
	 * data is fetched until load or loadData runs.
	 */
	public UserDetailController(String userId, String userName, IStub stub,
			ActivityListener activityListener,
			AbsListView.OnScrollListener scrollListener) {
		this.userId = userId;
		this.userName = userName;
		this.activityListener = activityListener;
		this.scrollListener = scrollListener;
		bindViews(stub);

	}

	/**
	 * For hosts without activity callbacks, such as UserDetailDialog. Video clicks then go to the
	 * click listener given by setClickListener.
	 */
	public UserDetailController(String userId, String userName, IStub stub) {
		this(userId, userName, stub, null, null);
	}

	/**
	 * MODE_LIVE or MODE_RECORD shows that task tab as a tap on it would; any other mode keeps the
	 * tab the layout shows.
	 */
	public void setMode(int mode) {
		// onClick only recolours and animates when switchTab really changes the child, so asking
		// for the tab already shown changes nothing.
		if (mode == MODE_LIVE) {
			onClick(liveTab);
		} else if (mode == MODE_RECORD) {
			onClick(recordTab);
		}
	}

	/**
	 * Told after a video row opens the player, so a host dialog can close.
	 */
	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * Passing false keeps the current video rows and lets an in-flight video request stand.
	 */
	public void load() {
		loadData(false);
	}

	/**
	 * Looks up every view through the stub and wires listeners; recordDescCountText is assigned
	 * further down, which works because its watcher only runs on later edits.
	 */
	private void bindViews(IStub stub) {
		userIdText = (TextView) stub.findViewById(R.id.user_id);
		avatarView = (ImageView) stub.findViewById(R.id.user_avatar);

		vFlagView = (ImageView) stub.findViewById(R.id.user_v_flag);

		nickText = (TextView) stub.findViewById(R.id.user_nick);
		descText = (TextView) stub.findViewById(R.id.user_desc);
		signText = (TextView) stub.findViewById(R.id.user_sign);
		slideStrip = stub.findViewById(R.id.view_slide_strip);
		liveTab = (TextView) stub.findViewById(R.id.tv_user_live_detail);
		liveTab.setOnClickListener(this);
		recordTab = (TextView) stub.findViewById(R.id.tv_user_record_detial);
		recordTab.setOnClickListener(this);
		switchContainer = (LinearLayout) stub
				.findViewById(R.id.switch_live_or_record_task);
		taskSwitcher = (ViewSwitcher) stub
				.findViewById(R.id.vs_edit_task_container);
		scheduleIncView = stub.findViewById(R.id.schedule_time_inc);
		scheduleIncView.setOnClickListener(this);
		scheduleDecView = stub.findViewById(R.id.schedule_time_dec);
		scheduleDecView.setOnClickListener(this);
		scheduleTimeText = (TextView) stub.findViewById(R.id.schedule_time);
		schedulePriceInput = (EditText) stub.findViewById(R.id.schedule_price);
		// Keeps the price at or below priceCap: onTextChanged stores the last in-range text, or
		// the cursor position for an over-cap edit, and afterTextChanged rolls back. With cap
		// 9999.99 and text "9999", typing "9" at index 4 gives 99999, selection 4 + 1 - 1 = 4, so
		// "9999" returns with the cursor at min(4, 4) = 4.
		schedulePriceInput.addTextChangedListener(new TextWatcher() {
			private String lastText;
			private int selection;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// getPrice returns -1 for empty or unparsable text, so such text counts as in
				// range and is remembered.
				if (priceCap < getPrice()) {
					selection = start + count - 1;
				} else {
					lastText = s.toString();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (priceCap < getPrice()) {
					// This setText re-enters the watcher with in-range text, which then runs
					// validatePrice normally.
					schedulePriceInput.setText(lastText);
					schedulePriceInput.setSelection(Math.min(selection,
							schedulePriceInput.getText().length()));
					return;
				}
				// True mutes the missing-price error while the field is empty during typing; the
				// error only shows on submit.
				validatePrice(true);
			}
		});
		scheduleErrorText = (TextView) stub.findViewById(R.id.schedule_error);
		scheduleLiveButton = stub.findViewById(R.id.schedule_live);
		// Stays disabled until applyLiveAvailability decides from the task info.
		scheduleLiveButton.setEnabled(false);
		scheduleLiveButton.setOnClickListener(this);
		scheduleLiveDescText = (TextView) stub
				.findViewById(R.id.schedule_live_desc);
		recordDescInput = (EditText) stub
				.findViewById(R.id.et_record_task_desc);
		recordDescInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Consumes actions that come with an Enter key event; actions arriving
						// without a KeyEvent return false and get the editor's default handling.
						if (event != null
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
							return true;
						}
						return false;
					}
				});
		recordDescInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The total text length feeds the "/60" counter.
				int length = s.length();
				// When the text is one character long and is a space, the field is
				// emptied. That setText re-enters this watcher with nothing inserted, which shows
				// "0/60".
				if (length == 1 && s.toString().contains(" ")) {
					recordDescInput.setText("");
				} else {
					recordDescCountText.setText(length + "/60");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		scheduleRecordButton = (Button) stub
				.findViewById(R.id.schedule_record);
		// Enabled by applyLiveAvailability once task info reports a non-zero price.
		scheduleRecordButton.setEnabled(false);
		scheduleRecordButton.setOnClickListener(this);
		recordPriceDescText = (TextView) stub
				.findViewById(R.id.tv_record_price_desc);
		recordDescCountText = (TextView) stub
				.findViewById(R.id.tv_record_desc_text_count);
		userVideoDescText = (TextView) stub.findViewById(R.id.user_video_desc);
		userVideoList = (PullToRefreshListView) stub
				.findViewById(R.id.user_video_list);
		userVideoEmptyView = (NoDataLoadingView) stub
				.findViewById(R.id.user_video_empty);

		// The empty view shows loading until the user info response switches its mode.
		userVideoEmptyView.showViewModel(NoDataLoadingView.MODEL_SHOW_LOADING);
		userVideoEmptyView
				.setNoDataRefreshListener(new NoDataLoadingView.NoDataRefresh() {

					@Override
					public void noDataRefresh(PtrFrameLayout mPtrFrame) {
						// A refresh from the empty view reruns the whole load, not only the video
						// list.
						loadData(false);
					}
				});

		bottomLayout = stub.findViewById(R.id.layout_userDetailBottom);
		focusButton = (TextView) stub.findViewById(R.id.tv_focus);
		chatButton = (TextView) stub.findViewById(R.id.tv_chat);
		blackButton = (TextView) stub.findViewById(R.id.tv_badly);

		focusButton.setOnClickListener(this);
		chatButton.setOnClickListener(this);
		blackButton.setOnClickListener(this);

		videoAdapter = new VideoListAdapter();
		userVideoList.setAdapter(videoAdapter);
		// BOTH enables pulling down (onPullDownToRefresh clears and reloads everything) and
		// pulling up (onPullUpToRefresh asks for the next page).
		userVideoList.setMode(PullToRefreshBase.Mode.BOTH);
		userVideoList.setOnRefreshListener(this);
		// The controller, not the host, listens to the inner ListView so it can trigger paging
		// before forwarding scroll events.
		userVideoList.getRefreshableView().setOnScrollListener(this);

		// Both depend on whether the viewed id equals the logged-in account id read from
		// AppGlobalInfor.
		updateSwitcherVisibility();
		updateBottomVisibility();
		backend = BackendBridge.getInstance();
		// Registered for the controller's lifetime; only onDestroy removes it.
		backend.addCallback(messageCallback);
		// setContext cannot have run yet while the constructor binds views, so this.context is
		// null here. The dialog and the event request use the views' own context instead.
		Context context = this.context == null ? userIdText.getContext()
				: this.context;
		loadingDialog = new AmTaskLoadingDialog(context);
		// Posts event "1" for the tab the switcher shows at construction; switchTab posts the same
		// event again after each tab change.
		TaskServerApi.postTaskEvent(null, context, "1",
				userId, currentTaskType());
		richLevelText = (TextView) stub.findViewById(R.id.tv_rich_level);
	}

	/**
	 * Hides the task tabs and editors when viewing one's own profile, since there is nobody to
	 * book.
	 */
	private void updateSwitcherVisibility() {
		if (isSelf()) {
			switchContainer.setVisibility(View.GONE);
			taskSwitcher.setVisibility(View.GONE);
		} else {
			switchContainer.setVisibility(View.VISIBLE);
			taskSwitcher.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides follow, chat and blacklist for one's own profile; public so a host can recheck it when
	 * the account changes.
	 */
	public void updateBottomVisibility() {
		String userId = AppGlobalInfor.sUserAccount.user_id;
		if (userId != null && userId.equals(this.userId)) {
			bottomLayout.setVisibility(View.GONE);
		} else {
			bottomLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * showTip only reaches the video adapter: true clears the rows first and starts a request even
	 * if one is running. User info is always loaded with tips on, and focus and blacklist state
	 * only for logged-in users.
	 */
	public void loadData(boolean showTip) {
		Context cxt = this.context == null ? userIdText.getContext()
				: this.context;
		if (FilterUtil.isLogin()) {
			loadFocusState();
			loadBlackState();
		}
		userIdText.setText(cxt.getString(R.string.user_id2, userId));
		loadUserInfo(true);
		loadTaskInfo(cxt);
		videoAdapter.loadVideos(showTip, false);
	}

	/**
	 * Setting -1 makes the next countdown tick do nothing and not reschedule itself; the callback
	 * must be removed here because bindViews added it to a shared BackendBridge instance.
	 */
	public void onDestroy() {
		this.countdownSeconds = -1;
		backend.removeCallback(messageCallback);
	}

	private BackendBridge.MessageCallback messageCallback = new BackendBridge.MessageCallback() {
		public boolean handleMessageFailed(int failure, MessagePacket msg,
				MsgBody body) {
			return super.handleMessageFailed(failure, msg, body);
		}

		// A task-start message refreshes the task terms and clears and refetches the videos; every
		// message still passes to the default handler for the return value.
		public boolean handleMessageReceived(MessagePacket msg, MsgBody body) {
			switch (body.getMessageType()) {
			case Constants.TYPE_I_TASK_START: {
				loadTaskInfo(context);
				videoAdapter.reload(true);
			}
				break;
			}
			return super.handleMessageReceived(msg, body);
		}
	};

	/**
	 * Only codes 0 and 1 change state and label; any other code leaves the button as it was.
	 */
	private void updateBlackState(int code) {
		if (code == 0) {
			blacklisted = false;
			blackButton.setText(R.string.pullBlack);
			blackButton
					.setTextColor(context.getResources().getColor(R.color.black_2));
			blackButton.setEnabled(true);

		} else if (code == 1) {
			blacklisted = true;
			blackButton.setText(R.string.isBlack);
			blackButton
					.setTextColor(context.getResources().getColor(R.color.gray5));
			blackButton.setEnabled(true);
		}
	}

	/**
	 * The button is disabled while the request runs and re-enabled on any response.
	 */
	private void toggleFocus(boolean focus) {
		focusButton.setEnabled(false);
		if (focus) {
			UserInfoApi.reportFocus(new OnRequestListener() {

				@Override
				public void onResponse(String id, int code, Object obj,
						int status, RequestParams params,
						Map<String, String> headers) {
					focusButton.setEnabled(true);
					if (obj != null
							&& (obj instanceof FocusReportResult)) {
						Log.d(TAG, "关注回调：" + obj.toString());
						FocusReportResult result = (FocusReportResult) obj;
						if (null != result
								&& result.ok
								&& null != result) {
							// updateFocusButton sets the plain label, but when userInfo is loaded
							// showUserInfo then calls showFansCount, which overwrites it with
							// label plus the adjusted count.
							updateFocusButton(true);
							if (userInfo != null) {
								userInfo.fans = userInfo.fans + 1;
								// False skips reloading the avatar; only the count and texts are
								// redrawn.
								showUserInfo(userInfo, false);
							}
							Toast.show(userVideoList.getContext(),
									R.string.focus_suc);
						} else {
							Toast.show(userVideoList.getContext(),
									R.string.focus_fail);
						}
					}
				}
			}, context, userName, userId);
		} else {
			UserInfoApi.cancelFocus(new OnRequestListener() {
				@Override
				public void onResponse(String id, int code, Object obj,
						int status, RequestParams params,
						Map<String, String> headers) {
					focusButton.setEnabled(true);
					if (obj != null
							&& (obj instanceof CancelCheckFocusResult)) {
						CancelCheckFocusResult result = (CancelCheckFocusResult) obj;
						if (null != result
								&& result.ok
								&& null != result) {
							updateFocusButton(false);
							if (userInfo != null) {
								userInfo.fans = userInfo.fans - 1;
								showUserInfo(userInfo, false);
							}
							Toast.show(userVideoList.getContext(),
									R.string.cancel_focus_suc);
						} else {
							Toast.show(userVideoList.getContext(),
									R.string.cancel_focus_fail);
						}
					}
				}
			}, context, userName, userId);
		}

	}

	/**
	 * Reads whether the viewer already follows this user; data 1 means following, any other value
	 * not. Nothing changes on a failed response, so following keeps its earlier value.
	 */
	private void loadFocusState() {
		focusButton.setEnabled(false);
		UserInfoApi.cancelFocusRecheck(new OnRequestListener() {
			@Override
			public void onResponse(String id, int code, Object obj,
					int status, RequestParams params,
					Map<String, String> headers) {
				focusButton.setEnabled(true);
				if (obj != null && (obj instanceof CancelCheckFocusResult)) {
					CancelCheckFocusResult result = (CancelCheckFocusResult) obj;
					if (null != result
							&& result.ok
							&& null != result) {
						// This writes the plain label without a count; whichever of this and
						// showUserInfo runs last decides whether the count shows.
						updateFocusButton(result.data == 1 ? true : false);
					}
				}
			}

		}, context, userName, userId);
	}

	private void updateFocusButton(boolean focus) {
		following = focus;
		if (focus) {
			focusButton.setText(R.string.have_focused);
			focusButton
					.setTextColor(context.getResources().getColor(R.color.gray5));
		} else {
			focusButton.setText(R.string.fans_title_focus);
			focusButton.setTextColor(context.getResources()
					.getColor(R.color.black_2));
		}
	}

	/**
	 * The result code from the server goes straight to updateBlackState.
	 */
	private void loadBlackState() {
		AccountApi.queryIsBlack(new OnRequestListener() {

			@Override
			public void onResponse(String url, int httpcode, Object obj,
					int status, RequestParams params,
					Map<String, String> headers) {
				if (obj != null && (obj instanceof QueryIsBlackResult)) {

					QueryIsBlackResult result = (QueryIsBlackResult) obj;
					if (null != result.data) {
						updateBlackState(result.data.result);
					}
				}
			}
		}, context, userId);
	}

	private void toggleBlack(boolean black) {
		// The button is disabled until the response arrives.
		blackButton.setEnabled(false);
		if (black) {
			// Adding toasts black_fail both for a not-ok result and for an unexpected response
			// object.
			AccountApi.addToBlacklist(new OnRequestListener() {
				@Override
				public void onResponse(String url, int httpcode, Object obj,
						int status, RequestParams params,
						Map<String, String> headers) {
					blackButton.setEnabled(true);
					if (obj != null && (obj instanceof BaseResult)) {
						BaseResult result = (BaseResult) obj;
						if (result.ok) {
							updateBlackState(1);
						} else {
							Toast.show(userVideoList.getContext(),
									R.string.black_fail);
						}
					} else {
						Toast.show(userVideoList.getContext(),
								R.string.black_fail);
					}

				}
			}, context, userId);
		} else {
			// Removal toasts only on a not-ok BaseResult; an unexpected object just re-enables the
			// button.
			AccountApi.removeFromBlacklist(new OnRequestListener() {

				@Override
				public void onResponse(String url, int reCode, Object obj,
						int httpcode, RequestParams params,
						Map<String, String> headers) {
					blackButton.setEnabled(true);
					if (obj != null && (obj instanceof BaseResult)) {
						BaseResult result = (BaseResult) obj;
						if (result.ok) {
							updateBlackState(0);
						} else {
							Toast.show(userVideoList.getContext(),
									R.string.remove_black_fail);
						}
					}

				}
			}, context, userId);
		}

	}

	/**
	 * showTip is also passed as loadAvatar, so the call from loadData both loads the avatar and
	 * may show failure tips.
	 */
	private void loadUserInfo(final boolean showTip) {
		UserInfoApi.getUserInfo(new OnRequestListener() {

			@Override
			public void onResponse(String id, int code, Object obj,
					int status, RequestParams params,
					Map<String, String> headers) {
				// Ends the empty view's refresh on any response, including failures.
				userVideoEmptyView.onRefreshComplete();
				if (obj != null && (obj instanceof UserInfoResult)) {
					UserInfoResult result = (UserInfoResult) obj;

					if (null != result && result.ok && null != result) {
						UserInfo userInfo = result.data;
						if (null != userInfo) {
							// The empty view only hides once a non-null user arrives; a not-ok
							// result with tips switches it to the no-video model instead.
							userVideoEmptyView.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
							showUserInfo(userInfo, showTip);
						}

					} else if (showTip) {
						userVideoEmptyView.showViewModel(NoDataLoadingView.MODEL_USER_NO_VIDEO);
						if ("ERR.QUERY_USER".equals(result.err.msg)) {
							Toast.show(userVideoList.getContext(),
									R.string.query_user_info_fail);
						}
					}
				}
			}
		}, context, userId);
	}

	/**
	 * Stores the user for follow updates and chat, tells the host, then fills nick, auth
	 * description, expert flag, signature, the stats line and the follow button count.
	 */
	private void showUserInfo(UserInfo userInfo, boolean loadAvatar) {
		if (userInfo != null) {
			this.userInfo = userInfo;
			if (activityListener != null) {
				activityListener.onUserInfoLoaded(userInfo);
			}
			if (loadAvatar) {
				loadAvatar();
			}
			nickText.setText(userInfo.nick);
			String descTxt = "";
			if (null != userInfo.task_user_detail) {
				descTxt = userInfo.task_user_detail.auth_desc;
			}
			if (StringUtils.isEmpty(descTxt)) {
				descText.setVisibility(View.GONE);
			} else {
				descText.setVisibility(View.VISIBLE);
				descText.setText(descTxt);
			}

			InfoHandleUtil.judgeExpert(vFlagView, userInfo.auth_status);
			// An empty signature leaves whatever text the layout already shows.
			if (!StringUtils.equalsString(userInfo.signature, "")) {
				signText.setText(userInfo.signature);
				signText.setTextSize(12);
			}
			float income = 0;
			TicketIncome ticket = userInfo.virtualcoin_income;
			if (null != ticket) {
				income = ticket.income;
			}
			// Income and score are wrapped in coloured font tags before being put into the
			// localized formats.
			StringBuilder sb = new StringBuilder(256);
			sb.append("<font color='#75b6ff'>");
			sb.append(StringUtils.formartAmout(income));
			sb.append("</font>");
			String incomeText = sb.toString();

			float score = 0;
			RichLevelData data = userInfo.rich_level;
			if (null != data) {
				score = data.cur_total_score;
			}
			sb = new StringBuilder(256);
			sb.append("<font color='#75b6ff'>");
			sb.append(StringUtils.formartAmout(score));
			sb.append("</font>");

			String scoreText = sb.toString();
			String videoText = userInfo.video_total + "";
			String str = context.getString(R.string.user_video_desc_state,
					videoText);
			// Four layouts: both zero shows only the video count; income only adds the income
			// line; score only adds the score line; both use the format with both values. For
			// example score 0 and income 12 takes the second branch: count line in big text, a
			// line break, then the income line.
			if (score == 0) {
				if (income == 0) {
					userVideoDescText.setText(Html.fromHtml(str));
				} else {
					String extraText = context
							.getString(R.string.user_video_desc_income,
									incomeText);

					sb = new StringBuilder(256);
					sb.append("<font>");
					sb.append("<big>");
					sb.append(str);
					sb.append("</big>");
					sb.append("</font><br>");
					sb.append("<font>");
					sb.append(extraText);
					sb.append("</font>");
					userVideoDescText.setText(Html.fromHtml(sb.toString()));
				}

			} else if (income == 0) {
				String extraText = context
						.getString(R.string.user_video_desc_score, scoreText);

				sb = new StringBuilder(256);
				sb.append("<font>");
				sb.append("<big>");
				sb.append(str);
				sb.append("</big>");
				sb.append("</font><br>");
				sb.append("<font>");
				sb.append(extraText);
				sb.append("</font>");
				userVideoDescText.setText(Html.fromHtml(sb.toString()));
			} else {
				String extraText = context.getString(R.string.user_video_desc_money,
						incomeText, scoreText);

				sb = new StringBuilder(256);
				sb.append("<font>");
				sb.append("<big>");
				sb.append(str);
				sb.append("</big>");
				sb.append("</font><br>");
				sb.append("<font>");
				sb.append(extraText);
				sb.append("</font>");
				userVideoDescText.setText(Html.fromHtml(sb.toString()));
			}
			showFansCount(userInfo.fans);
			InfoHandleUtil.setRichLevel(userInfo.rich_level, richLevelText);
		}
	}

	/**
	 * Builds "label count", with the count styled grey at 12dp (dp2px converts, since the span
	 * size is in pixels). With following true and 25 fans it reads the followed label, a space,
	 * then "25" in the smaller grey style.
	 */
	private void showFansCount(int count) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		TextAppearanceSpan countStyle = new TextAppearanceSpan("", 0,
				DeviceUtils.dp2px(context, 12),
				ColorStateList.valueOf(0xFFB2B2B2), null);
		if (following) {
			ssb.append(context.getString(R.string.have_focused)).append(" ");
			int start = ssb.length();
			ssb.append("" + count);
			ssb.setSpan(countStyle, start, ssb.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			focusButton.setText(ssb);
			focusButton
					.setTextColor(context.getResources().getColor(R.color.gray5));
		} else {
			ssb.append(context.getString(R.string.fans_title_focus)).append(
					" ");
			int start = ssb.length();
			ssb.append("" + count);
			ssb.setSpan(countStyle, start, ssb.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			focusButton.setText(ssb);
			focusButton.setTextColor(context.getResources()
					.getColor(R.color.black_2));
		}
	}

	/**
	 * Skipped for one's own profile. On success the order matters: applyTaskPrice must set the
	 * limits before showPrice writes the input, because that setText runs the price watcher, and
	 * with priceCap still 0 any positive price would be rolled back.
	 */
	private void loadTaskInfo(final Context context) {
		if (!isSelf()) {
			TaskServerApi.getUserTaskInfo(new OnRequestListener() {
				@Override
				public void onResponse(String tag, int status, Object data,
						int state, RequestParams params,
						Map<String, String> headers) {
					Log.v(TAG,
							"receive data: "
									+ JacksonUtils.getInstance()
											.parseObj2Json(data));
					if (data != null && data instanceof UserTaskInfoResult) {
						UserTaskInfo info = ((UserTaskInfoResult) data).data;
						if (info != null) {
							UserDetailController.this.userTaskInfo = info;
							applyTaskPrice(info);
							// Every task info response resets the duration stepper to its lowest
							// value, 0.5.
							setDuration(DURATION_STEP);
							showPrice(info.price, info.income);
							// This may start or stop the live countdown and may mutate
							// info.available.
							applyLiveAvailability(info);
						}
					} else {
						Log.w(TAG, "receive user task info error.");
					}
				}
			}, this.context, userId);
		}
	}

	private void applyTaskPrice(UserTaskInfo info) {
		this.minPrice = info.price * PRICE_SCALE;
		this.priceCap = MAX_PRICE;
	}

	/**
	 * Any child index other than the two known ones yields an empty type string.
	 */
	private String currentTaskType() {
		int index = taskSwitcher.getDisplayedChild();
		if (index == CHILD_RECORD) {
			return "1";
		} else if (index == CHILD_LIVE) {
			return "2";
		} else {
			return "";
		}
	}

	/**
	 * Bounds are checked on the stepped value, and an out-of-range step leaves the text as it was:
	 * 0.5 - 0.5 = 0 is below 0.5, so decreasing from 0.5 does nothing.
	 */
	private void adjustDuration(boolean plus) {
		float value = getDuration();
		if (plus) {
			value += DURATION_STEP;
			if (value > MAX_DURATION) {
				return;
			}
		} else {
			value -= DURATION_STEP;
			if (value < DURATION_STEP) {
				return;
			}
		}
		setDuration(value);
	}

	/**
	 * The "#0.0" pattern keeps one decimal, so 2 shows as "2.0" and 1.5 as "1.5"; getDuration
	 * parses this text back.
	 */
	private void setDuration(float value) {
		scheduleTimeText.setText(formatDuration(value));
		if (schedulePriceInput.getText().toString().isEmpty()) {
		}
	}

	/**
	 * Returns -1 when the duration text is not a number.
	 */
	private float getDuration() {
		float result = -1;
		try {
			result = Float
					.parseFloat(scheduleTimeText.getText().toString());
		} catch (NumberFormatException e) {
		}
		return result;
	}

	/**
	 * The input gets the quoted price with the cursor at the end; the description shows the price
	 * and half the income with the "#0.00" pattern, so income 12.5 appears as 6.25.
	 */
	private void showPrice(float price, float income) {
		schedulePriceInput.setText(StringUtils.formartAmout(price));
		schedulePriceInput.setSelection(schedulePriceInput.getText().length());
		StringBuilder sb = new StringBuilder(64);
		sb.append("<font color='#ff9c31'>");
		sb.append(StringUtils.formartAmout(price, "#0.00"));
		sb.append("</font>");
		String priceText = sb.toString();
		sb = new StringBuilder(64);
		sb.append("<font color='#ff9c31'>");
		sb.append(StringUtils.formartAmout(income / 2, "#0.00"));
		sb.append("</font>");
		String incomeText = sb.toString();
		recordPriceDescText.setText(Html.fromHtml(context.getString(
				R.string.schedule_record_desc, priceText, incomeText)));
	}

	/**
	 * Returns true only when the field holds a price at or above minPrice; that case colours the
	 * text orange and hides the error. Below the minimum (minPrice 5, text "3") the text turns red
	 * and the error names the minimum; unparsable text parses to -1 and so also lands there.
	 */
	private boolean validatePrice(boolean muteWhenEmpty) {
		boolean valid = false;
		if (schedulePriceInput.getText().length() == 0) {
			if (muteWhenEmpty) {
				scheduleErrorText.setVisibility(View.INVISIBLE);
			} else {
				scheduleErrorText.setVisibility(View.VISIBLE);
				scheduleErrorText.setText(R.string.schedule_error_no_price);
			}
		} else if (getPrice() < minPrice) {
			schedulePriceInput.setTextColor(Color.parseColor("#fffb5964"));
			scheduleErrorText.setVisibility(View.VISIBLE);
			scheduleErrorText.setText(context.getString(
					R.string.schedule_error_min,
					StringUtils.formartAmout(minPrice)));
			setDuration(getDuration());
		} else {
			schedulePriceInput.setTextColor(Color.parseColor("#ffff9c31"));
			scheduleErrorText.setVisibility(View.INVISIBLE);
			setDuration(getDuration());
			valid = true;
		}
		return valid;
	}

	/**
	 * -1 for empty or unparsable text; the watcher and validatePrice both depend on this sentinel.
	 */
	private float getPrice() {
		float result = -1;
		try {
			result = Float
					.parseFloat(schedulePriceInput.getText().toString());
		} catch (NumberFormatException e) {
		}
		return result;
	}

	private static String formatDuration(float value) {
		DecimalFormat df = new DecimalFormat("#0.0");
		return df.format(value);
	}

	/**
	 * Enables the record button for a non-zero price. Logged-out viewers are treated as available
	 * so the live button can be pressed, and the login check then happens on submit. available 0
	 * disables live booking, -1 starts a countdown from eta, any other value enables it.
	 */
	private void applyLiveAvailability(UserTaskInfo info) {
		if (info.price != 0.0f) {
			scheduleRecordButton.setEnabled(true);
		}
		if (!FilterUtil.isLogin()) {
			info.available = 1;
		}
		if (info.available == 0) {
			countdownSeconds = -1;
			scheduleLiveButton.setEnabled(false);
			scheduleLiveDescText.setText(R.string.schedule_live_desc2);
		} else if (info.available == -1) {
			countdownSeconds = info.eta;
			// Clearing the handler first keeps a single countdown chain even when task info
			// arrives again mid-countdown.
			handler.removeCallbacksAndMessages(null);
			handler.post(countdownRunnable);
		} else {
			countdownSeconds = -1;
			scheduleLiveButton.setEnabled(true);
			scheduleLiveDescText.setText(R.string.schedule_live_desc);
		}
	}

	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds the controller.
	 */
	private Handler handler = new Handler();
	/**
	 * Each tick shows the remaining seconds, decrements and reposts after one second; at 0 it
	 * reloads task info, which may start a new countdown. With eta 3 the text shows 3, 2 and 1 one
	 * second apart, then the next tick triggers the reload.
	 */
	private Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {
			if (countdownSeconds != -1) {// stop
				if (countdownSeconds == 0) {
					loadTaskInfo(context);
				} else {
					showCountdown(countdownSeconds);
					countdownSeconds--;
					handler.removeCallbacksAndMessages(null);
					handler.postDelayed(this, 1000);
				}
			}
		}

	};

	/**
	 * Keeps the live button disabled for as long as the countdown text is shown.
	 */
	private void showCountdown(int seconds) {
		scheduleLiveButton.setEnabled(false);
		StringBuilder sb = new StringBuilder(64);
		sb.append("<font color='#ff9c31'>");
		sb.append(StringUtils.parseDuration2(seconds));
		sb.append("</font>");
		String durationText = sb.toString();
		String text = context.getString(R.string.schedule_live_desc3,
				durationText);
		scheduleLiveDescText.setText(Html.fromHtml(text));
	}

	/**
	 * Does nothing until user info has been stored; runs from showUserInfo and after the first
	 * video response.
	 */
	private void loadAvatar() {
		if (this.userInfo != null) {
			ImageLoaderProxy.getInstance().loadCircleImage(
					context.getApplicationContext(), this.userInfo.avatar,
					R.drawable.video_item_head_img, avatarView);
		}
	}

	private boolean isSelf() {
		return StringUtils
				.equalsString(AppGlobalInfor.sUserAccount.user_id, userId);
	}

	// 下拉刷新
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// True clears the video rows before refetching, so a pull-down rebuilds the list from page
		// 1.
		loadData(true);
	}

	// 上拉加载
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Asks for the next page; loadMore true lets an unchanged list show the "no more data"
		// toast.
		videoAdapter.reload(false);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (scrollListener != null)
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Runs on every scroll state change: once the last visible row is within five of the end
		// the next page is requested. With 16 rows, last visible position 11 ≥ 16 - 5 triggers it;
		// the adapter's loading flag drops repeats.
		if (view.getLastVisiblePosition() >= view.getCount() - 5) {
			videoAdapter.loadVideos(false, false);
		}
		if (scrollListener != null)
			scrollListener.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_user_live_detail:
			if (switchTab(CHILD_LIVE)) {
				liveTab.setTextColor(Color.parseColor("#ffe0c313"));
				recordTab.setTextColor(Color.parseColor("#ff333333"));
				animateTab(false);
			}
			break;
		case R.id.tv_user_record_detial:
			if (switchTab(CHILD_RECORD)) {
				recordTab.setTextColor(Color.parseColor("#ffe0c313"));
				liveTab.setTextColor(Color.parseColor("#ff333333"));
				animateTab(true);
			}
			break;
		case R.id.schedule_record:// 点击预约任务的提交按钮
			if (!checkLogin()) {
				return;
			}
			// The trimmed description must have at least two characters; "  a " trims to "a",
			// count 1, so the field is rewritten without the spaces, the counter updated and the
			// toast shown.
			String desc = recordDescInput.getText().toString().trim();
			int count = desc.length();
			if (count > 1) {
				// The record confirmation always quotes the server price, not the live price
				// input.
				String confim = context.getString(
						R.string.task_record_confim_msg,
						StringUtils.formartAmout(userTaskInfo.price,
								"#0.00"));
				reportTaskClick();
				confirmTaskPayment(confim, false);
			} else {
				recordDescInput.setText(desc);
				recordDescInput.setSelection(count);
				recordDescCountText.setText(count + "/60");
				Toast.show(context, "至少2个字");
			}
			break;
		case R.id.schedule_time_dec:
			adjustDuration(false);
			break;
		case R.id.schedule_time_inc:
			adjustDuration(true);
			break;
		case R.id.schedule_live:// 点击直播任务的提交按钮
			if (!checkLogin()) {
				return;
			}
			if (validatePrice(false)) {
				final String price = schedulePriceInput.getText().toString();
				float minute = getDuration();
				// Total cost = price × duration / 0.5; price "10" with duration 1.5 gives 30.0,
				// shown as "30.0" in the confirmation.
				float result = Float.valueOf(price) * minute / DURATION_STEP;
				String confim = context.getString(R.string.task_live_confim_msg,
						"" + result);
				confirmTaskPayment(confim, true);
				reportTaskClick();
			}
			break;
		case R.id.tv_focus:
			// filterTouristsMode acts as the gate here; the tap toggles follow state based on
			// following.
			if (FilterUtil.filterTouristsMode()) {
				toggleFocus(following ? false : true);
			}
			break;
		case R.id.tv_chat:
			if (!MainActivity.mHasNet) {
				Toast.show(context,"请检查网络连接!");
				return;
			}
			// Chat also needs user info loaded, because it passes the nick.
			if (FilterUtil.filterTouristsMode() && userInfo != null) {
				ConversationActivity.startActivity(context, userInfo.nick,
						userId);
			}
			break;
		case R.id.tv_badly:
			if (FilterUtil.filterTouristsMode()) {
				// Removing from the blacklist needs no confirmation; adding goes through a dialog
				// whose right button confirms.
				if (blacklisted) {
					toggleBlack(false);
				} else {
					final SettingViewDialog dialog = new SettingViewDialog(
							context, false, -1);
					dialog.setTitleText(R.string.pullBlack_info);
					dialog.setButtonText(R.string.cancel, R.string.pullBlack);
					dialog.setButtonListener(new SettingViewDialog.DialogClickCallBack() {

						@Override
						public void leftClick(int which) {

						}

						@Override
						public void rightClick(int which) {
							toggleBlack(true);
						}
					});
					dialog.show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fades between the editors and posts the event for the new tab, since currentTaskType reads
	 * the switcher after it moved. Returns false, with no event, when the tab is already shown.
	 */
	private boolean switchTab(int index) {
		if (taskSwitcher.getDisplayedChild() != index) {
			taskSwitcher.setInAnimation(context, R.anim.alpha_in);
			taskSwitcher.setOutAnimation(context, R.anim.alpha_out);
			taskSwitcher.setDisplayedChild(index);
			TaskServerApi.postTaskEvent(null, context, "1", userId,
					currentTaskType());
			return true;
		}
		return false;
	}

	/**
	 * When logged out, filterTouristsMode is called for its handling of that case and its return
	 * value is ignored.
	 */
	private boolean checkLogin() {
		boolean result;
		if (!FilterUtil.isLogin()) {
			result = false;
			FilterUtil.filterTouristsMode();
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Moves the tab indicator between -1.5 of its own width and 0 over 300ms; fillAfter keeps it
	 * at the end position after the animation.
	 */
	private void animateTab(boolean leftToRight) {
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, leftToRight ? -1.5f : 0f,
				Animation.RELATIVE_TO_SELF, leftToRight ? 0f : -1.5f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		ta.setDuration(300);
		ta.setInterpolator(new DecelerateInterpolator());
		ta.setFillAfter(true);
		slideStrip.startAnimation(ta);
	}

	/**
	 * Only the right button acts; it reads the duration, price and description when tapped, not
	 * when the dialog opened.
	 */
	private void confirmTaskPayment(String msg, final boolean isLive) {
		final ConfirmDialog dialog = new ConfirmDialog(context, true);
		dialog.setTitleText(R.string.task_confim_pay);
		dialog.setTitle2Text(msg);
		dialog.setButtonText(R.string.task_think_about, R.string.ok);
		dialog.setButtonTextColor("#66000000", "#ff333333");
		dialog.setButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_btn_right:
					if (isLive) {
						// Duration × 2 gives the count of half-unit steps, so 1.5 sends 3.
						createLiveTask(
								userTaskInfo.user_id, (int) (getDuration() * 2),
								"" + schedulePriceInput.getText().toString());
					} else {
						String desc = recordDescInput.getText().toString()
								.trim();
						createRecordTask(userTaskInfo.user_id, ""
								+ userTaskInfo.price, desc);
					}
					break;
				default:
					break;
				}
			}
		});
		dialog.show();
	}

	/**
	 * Posts event "2" with the current tab type; both submit paths call it once the confirmation
	 * is about to be shown.
	 */
	private void reportTaskClick() {
		TaskServerApi.postTaskEvent(null, context, "2", userId,
				currentTaskType());
	}

	/**
	 * The loading dialog stays up until the response. Code 0 opens the task detail, 5102 the
	 * balance dialog, 7002 a retry at data.new_price, 7001 and 6001 an error dialog plus a refresh
	 * of task info and videos; any other code shows err.msg as a toast. A response of another type
	 * only dismisses the loading dialog.
	 */
	private void createLiveTask(final String anchorId, final int minutes,
			final String priceStr) {

		loadingDialog.show();
		TaskServerApi.addTask(new OnRequestListener() {
			@Override
			public void onResponse(String tag, int status, Object data,
					int state, RequestParams params, Map<String, String> headers) {
				loadingDialog.dismiss();
				if (data != null && (data instanceof AddTaskResult)) {
					AddTaskResult result = (AddTaskResult) data;
					if (result.code == 0) {
						AmTaskDetailActivity.startActivity(context,
								result.data.task_id, true);
					} else if (result.code == 5102) {
						showInsufficientBalance(result.err.msg,
								result.err.desc);
					} else if (result.code == 7002) {
						showRetryDialog(result.err.msg, result.err.desc,
								result.data.new_price, anchorId, minutes, true);
					} else if (result.code == 7001 || result.code == 6001) {
						showTaskError(result.err.msg, result.err.desc);
						// Refreshing after these codes shows the task terms and video list the
						// server now reports.
						loadTaskInfo(context);
						videoAdapter.reload(true);
					} else {
						Toast.show(context, result.err.msg);
					}
				}
			}
		}, context, anchorId, minutes, priceStr);
	}

	/**
	 * Same flow as createLiveTask; success also clears the description, and codes other than 0,
	 * 5102 and 7002 open an info dialog with err.desc.
	 */
	private void createRecordTask(final String anchorId,
			final String price, final String desc) {

		loadingDialog.show();
		TaskServerApi.addRecordTask(new OnRequestListener() {
			@Override
			public void onResponse(String tag, int status, Object data,
					int state, RequestParams params, Map<String, String> headers) {
				loadingDialog.dismiss();
				if (data != null && (data instanceof AddRecordTaskResult)) {
					AddRecordTaskResult result = (AddRecordTaskResult) data;
					if (result.code == 0) {
						AmVodTaskDetailActivity.startActivity(context,
								result.data.task_id, true);
						recordDescInput.setText("");
					} else if (result.code == 5102) {
						showInsufficientBalance(result.err.msg,
								result.err.desc);
					} else if (result.code == 7002) {
						showRetryDialog(result.err.msg, result.err.desc,
								result.data.new_price, anchorId, 0, false);
					} else {
						showInfoDialog(
								context,
								context.getString(R.string.task_appointment_err),
								result.err.desc);
					}
				}
			}
		}, context, anchorId, price, "", desc);
	}

	/**
	 * Shows only the right button and sets no listener of its own.
	 */
	private void showInfoDialog(Context context, String title, String content) {
		final ConfirmDialog dialog = new ConfirmDialog(context, true);
		dialog.setTitleText(title);
		dialog.setTitle2Text(content);
		dialog.setButtonVisible(false, true);
		dialog.show();
	}

	/**
	 * Empty server texts fall back to the built-in title and description; the right button opens
	 * the recharge page in a web view.
	 */
	private void showInsufficientBalance(String title, String desc) {
		if (TextUtils.isEmpty(title)) {
			title = "余额不足";
		}
		if (TextUtils.isEmpty(desc)) {
			desc = "你需要充值以完成交易";
		}
		final ConfirmDialog dialog = new ConfirmDialog(context, true);
		dialog.setTitleText(title);
		dialog.setTitle2Text(desc);
		dialog.setButtonTextColor("#66000000", "#ff333333");
		dialog.setButtonText(R.string.cancel, R.string.task_pay_btn);
		dialog.setButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_btn_left:
					dialog.dismiss();
					break;
				case R.id.dialog_btn_right:
					CommonWebViewActivity.launch(context, "",
							AppNetConfig.RECHARGE_URL);
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
		dialog.show();
	}

	/**
	 * Both buttons only dismiss; the caller does the refresh itself.
	 */
	private void showTaskError(String title, String desc) {
		final ConfirmDialog dialog = new ConfirmDialog(context, true);
		dialog.setTitleText(title);
		dialog.setTitle2Text(desc);
		dialog.setButtonVisible(false, true);
		dialog.setButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_btn_left:
					dialog.dismiss();
					break;
				case R.id.dialog_btn_right:
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
		dialog.show();
	}

	/**
	 * Continuing resubmits with the server's new price; live tasks reuse the original half-unit
	 * count, record tasks reread the current description.
	 */
	private void showRetryDialog(String title, String desc,
			final String newPrice, final String anchorId, final int minutes,
			final boolean isLive) {
		final ConfirmDialog dialog = new ConfirmDialog(context, true);
		dialog.setTitleText(title);
		dialog.setTitle2Text(desc);
		dialog.setButtonText(R.string.cancel, R.string.task_goon_btn);
		dialog.setButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_btn_left:
					dialog.dismiss();
					break;
				case R.id.dialog_btn_right:
					if (isLive) {
						createLiveTask(anchorId, minutes, newPrice);
					} else {
						String desc = recordDescInput.getText().toString()
								.trim();
						createRecordTask(anchorId, newPrice, desc);
					}
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
		dialog.show();
	}

	/**
	 * Keeps the rows in order plus a set of their vids to drop repeats across pages; it is also
	 * its own request listener, so every page response comes back to onResponse.
	 */
	class VideoListAdapter extends BaseAdapter implements OnRequestListener {

		private List<VideoDetailInfo> videos = new ArrayList<VideoDetailInfo>();
		private HashSet<String> videoIds = new HashSet<String>();
		/**
		 * loading blocks overlapping requests; loadMore remembers whether the current request may
		 * toast "no more data".
		 */
		private boolean loadMore, loading;

		public VideoListAdapter() {

		}

		@Override
		public Object getItem(int position) {
			return getVideo(position);
		}

		/**
		 * Always marks the request as loadMore; showTip true also clears the rows first.
		 */
		void reload(boolean showTip) {
			loadVideos(showTip, true);
		}

		/**
		 * Clearing skips the in-flight guard, so a full refresh always goes out. The page is (size
		 * + 1) / 8 + 1 with integer division: 0 rows or just the placeholder ask for page 1, 8
		 * rows for page 2, 15 rows for page 3.
		 */
		void loadVideos(boolean showTipEmpty, boolean loadMore) {
			if (showTipEmpty) {
				videos.clear();
				videoIds.clear();
				notifyDataSetChanged();
			}
			if (loading && !showTipEmpty) {
				return;
			}
			loading = true;
			this.loadMore = loadMore;
			int currentSize = videos.size();
			int currentPage = (currentSize + 1) / PAGE_SIZE + 1;
			UserInfoApi.getUserDetailVideos(this, context, userId, currentPage,
					PAGE_SIZE);
		}

		@Override
		public int getCount() {
			return videos.size();
		}

		/**
		 * Null past the end instead of an exception.
		 */
		public VideoDetailInfo getVideo(int position) {
			if (position >= videos.size())
				return null;
			return videos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * 0 is the empty placeholder row, 1 a real video; getViewTypeCount keeps the two layouts
		 * in separate recycle pools.
		 */
		@Override
		public int getItemViewType(int position) {
			return videos.get(position) instanceof UserEmptyDetailInfo ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = null;
			VideoItemHolder holder = null;
			// The holder is stored as the view's tag so recycled views reuse their looked-up
			// children.
			if (convertView == null) {
				if (getItemViewType(position) == 0) { // 没有数据的viewdetail
					itemView = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.no_data_view, null);
					holder = new VideoItemHolder(itemView, true);
				} else {
					itemView = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.listitem_user_detail_video, null);
					holder = new VideoItemHolder(itemView, false);
				}
				itemView.setTag(holder);
			} else {
				holder = (VideoItemHolder) convertView.getTag();
				itemView = convertView;
			}

			if (getItemViewType(position) == 1) {
				// Stored so the holder's click handler knows which row it shows after recycling.
				holder.position = position;
				VideoDetailInfo info = getVideo(position);
				if (info != null) {
					String loc = TextUtils.isEmpty(info.addr) ? context
							.getString(R.string.location_invalid) : info.addr;
					holder.locationText.setText(loc);
					holder.descText.setText(info.desc);
					// The parsed time is cached on the info so later binds and the next row's
					// same-day check reuse it.
					if (info.create_time2 == 0) {
						info.create_time2 = DateUtil
								.parseDate(info.create_time);
					}
					// Any vtype other than 1 is bound as live: "now" label, type icon, time panel
					// without the time line, and a lock badge only when need_passwd is 1.
					if (info.vtype != 1) { // 直播
						holder.timeText.setText(R.string.time_now);
						holder.typeIcon.setVisibility(View.VISIBLE);
						updateTimeViews(holder, false, true);

						if (info.need_passwd == 1) { // 加密
							holder.lockView.setVisibility(View.VISIBLE);
							holder.lockView.setMode(LeanTextView.MODE_IMAGE);
							// lock_status 1 draws the yellow lock, anything else the green unlock.
							if (info.lock_status == 1) {
								holder.lockView.setDrawColor(context
										.getResources().getColor(
												R.color.yellow6));
								holder.lockView.setBitmap(BitmapFactory
										.decodeResource(context.getResources(),
												R.drawable.lock));
							} else {
								holder.lockView.setDrawColor(context
										.getResources()
										.getColor(R.color.green1));
								holder.lockView.setBitmap(BitmapFactory
										.decodeResource(context.getResources(),
												R.drawable.unlock));
							}
						} else { // 未加密
							holder.lockView.setVisibility(View.GONE);
						}
					} else { // 录播
						holder.lockView.setVisibility(View.GONE);
						holder.typeIcon.setVisibility(View.GONE);
						// Row 0 compares against 0, so it only joins a previous day group if the
						// parsed time is also 0.
						long previousDate = position > 0 ? getVideo(
								position - 1).create_time2 : 0;
						// Rows on the same day as the row above hide the date panel and show just
						// the time line and raw create_time; a new day shows the panel, with the
						// line above it except on row 0.
						if (DateUtil.isSameDay(previousDate, info.create_time2)) {
							holder.timeText.setText(info.create_time);
							updateTimeViews(holder, true, false);
						} else if (DateUtil.isToday(info.create_time2)) {
							holder.timeText.setText(R.string.time_today);
							updateTimeViews(holder, position != 0, true);
						} else {
							int[] dateParts = DateUtil
									.getDate(info.create_time2);
							SpannableStringBuilder ssb = new SpannableStringBuilder();
							// The year prefix only appears for years before the current one; month
							// and day units get a smaller 12dp span after their numbers.
							if (dateParts[0] < Calendar.getInstance().get(
									Calendar.YEAR)) {
								ssb.append(dateParts[0] + "年");
							}
							ssb.append(dateParts[1] + "");
							int start = ssb.length();
							ssb.append(context
									.getString(R.string.time_month));
							ssb.setSpan(new AbsoluteSizeSpan(12, true), start,
									ssb.length(),
									Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							ssb.append(dateParts[2] + "");
							start = ssb.length();
							ssb.append(context.getString(R.string.time_day));
							ssb.setSpan(new AbsoluteSizeSpan(12, true), start,
									ssb.length(),
									Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							holder.timeText.setText(ssb);
							updateTimeViews(holder, position != 0, true);
						}
					}
					ImageLoaderProxy.getInstance().loadImage(
							context.getApplicationContext(), info.vimgurl,
							R.drawable.video_item_moren345, holder.thumbView);
				}
			}
			return itemView;
		}

		private void updateTimeViews(VideoItemHolder holder,
				boolean showTimeLine, boolean showTimePanel) {
			holder.timeLine.setVisibility(showTimeLine ? View.VISIBLE
					: View.GONE);
			holder.timePanel
					.setVisibility(showTimePanel ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onResponse(String id, int code, Object obj, int httpCode,
				RequestParams params, Map<String, String> headers) {
			// Ends the pull-to-refresh on any response; a failed or not-ok response counts as an
			// empty page, so paging still finishes and the placeholder can appear.
			userVideoList.onRefreshComplete();
			List<VideoDetailInfo> videos;
			if (obj != null && (obj instanceof UserDetailVideosResult)
					&& ((UserDetailVideosResult) obj).ok) {
				videos = ((UserDetailVideosResult) obj).data;
			} else {
				videos = new ArrayList<VideoDetailInfo>();
			}
			appendVideos(videos);
			loading = false;
			// Only the first response notifies the host, and the avatar is loaded at that point
			// too.
			if (activityListener != null && !hasNotifiedLoaded) {
				hasNotifiedLoaded = true;
				activityListener.onVideosLoaded();
				loadAvatar();
			}
		}

		/**
		 * Adds only unseen vids. An empty list gets the placeholder; once real rows exist the
		 * placeholder at index 0 is removed, so a placeholder followed by 3 new rows leaves 3.
		 * With no change and loadMore set, the "no more data" toast shows, including when only the
		 * placeholder is present.
		 */
		private void appendVideos(List<VideoDetailInfo> videos) {
			boolean updated = false;
			for (VideoDetailInfo info : videos) {
				if (!videoIds.contains(info.vid)) {
					videoIds.add(info.vid);
					this.videos.add(info);
					updated = true;
				}
			}
			if (this.videos.size() == 0) {
				this.videos.add(new UserEmptyDetailInfo(true));
				updated = true;
			} else if (this.videos.size() > 1
					&& (this.videos.get(0) instanceof UserEmptyDetailInfo)) {
				this.videos.remove(0);
				updated = true;
			}

			if (updated) {
				this.notifyDataSetChanged();
			} else if (loadMore && this.videos.size() > 0) {
				Toast.show(FangYanApplication.getContext(),
						R.string.nomoredata);
			}
		}

		/**
		 * Placeholder rows keep only their root view and get no click listeners; video rows route
		 * thumbnail, description and row clicks to onClick.
		 */
		class VideoItemHolder implements View.OnClickListener {

			View timePanel, timeLine;
			RoundedImageView thumbView;
			ImageView typeIcon;
			LeanTextView lockView;
			TextView timeText, descText, locationText;
			int position;

			View rootView;

			public VideoItemHolder(View rootView, boolean isEmpty) {
				if (isEmpty) {
					this.rootView = rootView;
				} else {
					this.timePanel = rootView
							.findViewById(R.id.video_time_panel);
					this.timeLine = rootView.findViewById(R.id.video_time_line);
					this.thumbView = (RoundedImageView) rootView
							.findViewById(R.id.video_thumb);
					this.typeIcon = (ImageView) rootView
							.findViewById(R.id.video_type);
					this.lockView = (LeanTextView) rootView
							.findViewById(R.id.lean_Text);
					this.timeText = (TextView) rootView
							.findViewById(R.id.video_time);
					this.descText = (TextView) rootView
							.findViewById(R.id.video_desc);
					this.locationText = (TextView) rootView
							.findViewById(R.id.video_loc);
					thumbView.setOnClickListener(this);
					descText.setOnClickListener(this);
					rootView.setOnClickListener(this);
				}
			}

			@Override
			public void onClick(View v) {
				// Opening the player needs either a host listener or a click listener, and a
				// position still within the list; the viewed user id is set as the video's author
				// before launching, and clickListener hears the click afterwards.
				if ((activityListener != null || clickListener != null)
						&& position < getCount()) {
					VideoData data = getVideo(position).toVideoData();
					data.auther = userId;
					CommonUtil.handleLunchPlayer(v.getContext(), data);
					if (clickListener != null)
						clickListener.onClick(v);
				}
			}

		}
	}
}
