/*
 * Runs one live room for both the room's creator and its viewers, switching this device between
 * watching the room's stream in a VideoView and pushing camera video through a Recorder. The
 * launch intent carries room JSON that becomes the shared LiveRoomData. Each onStart asks the
 * server for room details, enters the room (with a saved or typed password), loads the user list,
 * joins the message group, checks the network, and then plays or records. Group messages from
 * BackendBridge, player and recorder callbacks, and clicks in the overlaid PlayerDialog all update
 * that room data and swap between playing and recording. A pending handler message 1 marks the
 * activity as closing, and most server responses check it first.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;

import com.weldevel.base.utils.Blur;
import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.NetworkStatus;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.dialog.CheckableConfirmDialog;
import com.valrirel.fangyan.act.dialog.ConfirmDialog;
import com.valrirel.fangyan.act.dialog.ReportDialog;
import com.valrirel.fangyan.act.dialog.UserDetailDialog;
import com.valrirel.fangyan.act.model.Result;
import com.valrirel.fangyan.act.model.WatchReward;
import com.valrirel.fangyan.act.model.WatchRewardResult;
import com.valrirel.fangyan.act.model.liveRoom.CreateLiveRoom;
import com.valrirel.fangyan.act.model.liveRoom.EnterLiveRoom;
import com.valrirel.fangyan.act.model.liveRoom.EnterLiveRoomResult;
import com.valrirel.fangyan.act.model.liveRoom.LiveRoomCuplayer;
import com.valrirel.fangyan.act.model.liveRoom.LiveRoomCuplayerResult;
import com.valrirel.fangyan.act.model.liveRoom.LiveRoomData;
import com.valrirel.fangyan.act.model.liveRoom.LiveRoomDetail;
import com.valrirel.fangyan.act.model.liveRoom.LiveRoomDetailResult;
import com.valrirel.fangyan.act.model.liveRoom.LiveRoomList;
import com.valrirel.fangyan.act.model.liveRoom.LiveRoomUserResult;
import com.valrirel.fangyan.act.view.AbsVideoView;
import com.valrirel.fangyan.act.view.PlatformRewardView;
import com.valrirel.fangyan.act.view.CustomRewardView;
import com.valrirel.fangyan.act.view.liveRoom.EnterPasswordView;
import com.valrirel.fangyan.act.view.liveRoom.ReadyPlayView;
import com.valrirel.fangyan.activity.BaseFragmentActivity;
import com.valrirel.fangyan.act.model.account.BaseResult;
import com.valrirel.fangyan.core.shooting.AbsRecorder;
import com.valrirel.fangyan.core.shooting.Recorder;
import com.valrirel.fangyan.core.task.RateExecutor;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.RecorderUtil;
import com.valrirel.fangyan.core.util.SPUtils;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.Api;
import com.valrirel.fangyan.http.ApiImpl;
import com.valrirel.fangyan.http.FocusApi;
import com.valrirel.fangyan.http.LiveRoomApi;
import com.valrirel.fangyan.http.data.BaseData;
import com.valrirel.fangyan.http.data.ChangeLiveStatusParam;
import com.valrirel.fangyan.http.data.PraiseParam;
import com.valrirel.fangyan.http.imp.IData;
import com.valrirel.fangyan.http.imp.IDataCallback;
import com.valrirel.fangyan.service.BackendBridge;
import com.valrirel.fangyan.service.msg.Constants;
import com.valrirel.fangyan.service.msg.MessagePacket;
import com.valrirel.fangyan.service.msg.body.BarrBody;
import com.valrirel.fangyan.service.msg.body.IOVideoComment;
import com.valrirel.fangyan.service.msg.body.InRoomClose;
import com.valrirel.fangyan.service.msg.body.InRoomJoin;
import com.valrirel.fangyan.service.msg.body.InRoomLeave;
import com.valrirel.fangyan.service.msg.body.InRoomLiverChange;
import com.valrirel.fangyan.service.msg.body.InRoomLiverExit;
import com.valrirel.fangyan.service.msg.body.InRoomLiverPrepare;
import com.valrirel.fangyan.service.msg.body.InRoomMasterChange;
import com.valrirel.fangyan.service.msg.body.InVideoReward;
import com.valrirel.fangyan.service.msg.body.MsgBody;
import com.valrirel.fangyan.service.msg.body.OutGroupJoin;
import com.valrirel.fangyan.service.msg.body.OutGroupLeave;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.Map;

/**
 * Implements every listener that the video view, recorder, keyboard monitor, dialogs, pager pages
 * and rate executor report to, so all of their events meet the same room state. The two
 * onStateChanged overloads are separate: the one-argument form takes AbsVideoView player states
 * and the four-argument form takes Recorder states.
 */
public class LiveRoomActivity extends BaseFragmentActivity implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, OnClickListener,
		PlatformRewardView.RewardGetListener, CameraController.CameraCommander, ImeUtil.ImeMonitor, MessageInput.MessageInputListener,
		PlayerDialog.WindowFocusListener, PlayerTitleBar.OnAvatarClickListener, RewardIcon.RewardCallback, VideoView.VideoMonitor,
		Recorder.RecordMonitor, RateExecutor.IRateListener {

	private static final String TAG = LiveRoomActivity.class.getSimpleName();

	/**
	 * Set up in initEnv with no start delay and a REWARD_INTERVAL period, with this activity as
	 * the listener whose executor() receives each tick; stopReward and handlePauseMessage pause
	 * it.
	 */
	protected RateExecutor rateExecutor;

	/**
	 * One dialog reused by handleBackExit and showErrorDialog; each of them dismisses it if it is
	 * showing and resets cancelability before filling it in again.
	 */
	private ConfirmDialog confirmDialog;

	protected Api api;
	protected LiveRoomApi liveRoomApi;
	protected BackendBridge backendBridge;
	protected SPUtils prefs;
	protected ImeUtil imeUtil;
	protected Recorder recorder;

	/**
	 * Shared room state: built from the intent in initEnv, changed by server responses and group
	 * messages, and pushed to roomPager with setRoomData after most changes.
	 */
	protected LiveRoomData roomData;
	protected LoadingView loadingView;
	protected VideoView videoView;
	protected ImageView videoBg;
	protected GLSurfaceView surfaceView;
	protected CameraController cameraController;
	protected RoomPager roomPager;
	protected RoomPreparePage preparePage;
	protected RoomDetailPage detailPage;
	protected RoomPurePage purePage;
	protected View cameraButton, flashButton;
	protected EnterPasswordView passwordView;
	protected ReadyPlayView readyPlayView;
	protected PlayerDialog playerDialog;
	protected TipsComplete tipsComplete;
	protected ReportDialog reportDialog;
	protected UserDetailDialog userDetailDialog;
	/**
	 * resumed gates controlPlayback so playback never starts while paused; playing follows the
	 * player states seen in onStateChanged and decides whether togglePlay pauses or restarts.
	 */
	protected boolean resumed, playing, bufferingVisible;
	/**
	 * hasFocused makes checkFocusStatus return early; errorShowing is set by tryShowError, and
	 * while it is true later error dialogs and live restarts are skipped.
	 */
	protected boolean hasPraised, hasFocused, errorShowing;

	/**
	 * Read by executor() for the reward totals; when it is null a tick does nothing.
	 */
	protected WatchRewardResult watchReward;

	private NetworkCallback networkCallback;
	/**
	 * Holds the last torch state that the recorder accepted, so refreshCameraControls can restore
	 * the flash button's selection.
	 */
	private boolean torchOn;

	/**
	 * Created on the thread that builds the activity, so these cases run there. Message 1 is also
	 * the pending-close marker that showErrorAndFinish posts and isActivityClosing checks.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				finish();
				break;
			case 33:
				// Message 33 checks the follow status and announces the result; onAvatarClick and
				// setFocused remove it while it is still pending.
				checkFocusStatus(true);
				break;
			case 512:
				// msg.obj carries the password string sent by the password view's correctPSW
				// callback.
				enterRoomWithPassword(msg.obj.toString());
				break;
			case 513:
				finish();
				break;
			case MSG_TICK_UPDATE_UL_PROGRESS:
				onProgressTick(0);
				break;
			case MSG_REWARD_COMPLETED:
				stopReward();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * True while the soft keyboard is hidden; the tap handlers below send taps to the camera only
	 * in that state.
	 */
	protected boolean inputLocked = true;
	/**
	 * Guards stopReward so endWatchReward is requested once per reward session, however many times
	 * stopReward is called.
	 */
	protected boolean rewardRunning = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initEnv must run first because initViews uses the recorder and roomData. If the room
		// data is invalid, initEnv only schedules a finish two seconds later, so the views are
		// still built.
		initEnv();
		initViews();
		roomPager.setRoomData(roomData);
		showCoverView();
		// Needs videoBg, which initViews looks up, so this runs after it.
		loadCoverBlur(roomData.thumb);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// resumed is set just above, so controlPlayback really starts the video here.
		controlPlayback(true);
		recorder.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		controlPlayback(false);
		recorder.pause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, and leaveRoom runs on every stop, so returning to the activity
		// fetches the details again and re-enters and rejoins the room.
		loadRoomOnStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unregisters the group message callback and tells the server and the group that this user
		// left.
		leaveRoom();
	}

	@Override
	protected void onDestroy() {
		// release stops playback and recording before the dialogs close; stopPlay and stopRecord
		// each sleep 500 ms, so this blocks for about a second.
		release();
		dismissDialogs();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result for request code 1 that reports RESULT_OK also closes the room.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK)
				finish();
		}
	}

	@Override
	public void finish() {
		// The video view is released only on the first call; later calls still reach stopReward,
		// which does nothing once rewardRunning is false.
		if (!isFinishing()) {
			videoView.release();
			super.finish();
		}
		stopReward();
	}

	@Override
	public boolean focusOnAreaWithFlag(Rect area, boolean meter) {
		// Camera focus is handled only while this device pushes (preparing or already the liver);
		// for viewers the tap is refused with false.
		if (roomData.isLiverPreparing() || roomData.isLiver()) {
			if (meter) {
				// Because && short-circuits, the metering area is set only when setting the focus
				// area succeeded.
				return recorder.setFocusArea(area) && recorder.setMeteringArea(area);
			}
			return recorder.setFocusArea(area);
		}
		return false;
	}

	@Override
	public boolean focusOnArea(Rect area) {
		if (roomData.isLiverPreparing() || roomData.isLiver()) {
			// Only the metering area is set here; the focus area is set through
			// focusOnAreaWithFlag.
			return recorder.setMeteringArea(area);
		}
		return false;
	}

	@Override
	public void onBuffering(boolean loading, int buffered) {
		loadingView.showLoading(loading, buffered);
	}

	@Override
	public void onStateChanged(int state) {

		com.weldevel.base.utils.Log.v(TAG, "state changed: " + state);
		// The detail page sees every player state before the local handling below.
		detailPage.handleRoomEvent(state);
		switch (state) {
		case AbsVideoView.STATE_IDLE:
			playing = false;
			break;
		case AbsVideoView.STATE_PREPARING:
			playing = true;
			break;
		case AbsVideoView.STATE_PREPARED:
			playing = true;
			roomPager.showIntro();
			break;
		// When the stream ends or fails, the server is asked who is live now; that response can
		// restart playback, with retries capped at 3 by retryCount.
		case AbsVideoView.STATE_COMPLETE:
			playing = false;
			setViewVisible(loadingView, false);
			requestRoomCuplayer(roomData.roomId);
			break;
		case AbsVideoView.STATE_ERROR:
			playing = false;
			roomPager.hideIntro();
			setViewVisible(loadingView, false);
			Toast.show(this, R.string.err_play);
			requestRoomCuplayer(roomData.roomId);
			break;
		case AbsVideoView.STATE_PLAYING:
			setViewVisible(loadingView, false);
			hideCoverView();
			// Resetting the counter once frames play gives a later completion or error a fresh set
			// of three retries.
			retryCount = 0;
			break;
		case AbsVideoView.STATE_SET_URI:
			loadingView.restartLoading();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPositionChanged(int current, int total) {
		detailPage.setPlayerState(bufferingVisible, current, total);
	}

	@Override
	public void onError(int type, int code, int errorId, String msg) {
		com.weldevel.base.utils.Log.i(TAG, "### error: " + type + "  " + code + "  " + errorId + " " + msg);
		// Persists the log so the error details just written are kept.
		com.weldevel.base.utils.Log.saveLog();
		switch (errorId) {
		case 1:
			showCameraError();
			break;
		case 2:
			onCameraError();
			break;
		case 3:
			showSystemError();
			break;
		case 5:
			onEncoderError();
			break;
		case 6:
			onStreamError();
			break;
		default:
			break;
		}
	}

	@Override
	public void onStateChanged(int type, int code, int oldState, int newState) {
		com.weldevel.base.utils.Log.i(TAG, "### state changed: " + type + "  " + code + "  " + Recorder.stateName(oldState) + " -> " + Recorder.stateName(newState));
		// The flash and camera buttons are read again once the recorder reports it is prepared,
		// since flash visibility comes from recorder.isFlashSupported.
		if (newState == Recorder.STATE_PREPARED) {
			refreshCameraControls();
		}
		// The reward session follows the push: recording starts it, and idle or error ends it and
		// reports the end to the server.
		switch (newState) {
		case Recorder.STATE_ERROR:
		case Recorder.STATE_IDLE:
			stopReward();
			break;
		case Recorder.STATE_RECORDING:
			startReward();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFinished(int type, int code, String msg) {
		com.weldevel.base.utils.Log.i(TAG, "### new fragment: " + type + "  " + code + "  " + msg);
	}

	@Override
	public void onTimeUpdate(int msec) {

	}

	@Override
	public void onVisibilityChanged(boolean show, int keyboardH, int actionBarH) {
		// When the keyboard shows, input is unlocked and the next tap closes the keyboard instead
		// of reaching the camera.
		inputLocked = !show;
		detailPage.setBottomBarVisible(show);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Registered on the player dialog in initViews, so cancelling that overlay closes the
		// whole room.
		finish();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		finish();
	}

	@Override
	public void onFocusChanged(boolean show) {
	}

	/**
	 * Starting also requires the activity to be resumed; pausing is done whatever the state.
	 */
	protected void controlPlayback(boolean enabled) {
		if (enabled) {
			if (resumed)
				videoView.start();
		} else {
			videoView.pause();
		}
	}

	protected void initEnv() {
		api = new Api(this);
		liveRoomApi = new LiveRoomApi(this);

		backendBridge = BackendBridge.getInstance();
		prefs = new SPUtils("setting", this);

		// A live-mode recorder; its events come back through the RecordMonitor methods above and
		// it saves recordings under the recorder directory.
		recorder = new com.valrirel.fangyan.core.shooting.Recorder(AbsRecorder.MODE_LIVE);
		recorder.setMonitor(this);
		recorder.setVodDir(RecorderUtil.getRecordDirectory());

		// The boolean extra chooses which JSON model the room data is parsed from; startAsMaster
		// and startAsViewer write both extras.
		boolean isMaster = getIntent().getBooleanExtra("EXT_IS_MASTER", false);
		com.weldevel.base.utils.Log.i(TAG, "is master: " + isMaster);
		String data = getIntent().getStringExtra("EXT_ROOM_DATA");
		if (isMaster) {
			CreateLiveRoom master = JacksonUtils.shareJacksonUtils().parseJson2Obj(data, CreateLiveRoom.class);
			roomData = new LiveRoomData(master);
			// The creator's password is stored under the room id, so requestRoomDetail later
			// enters with it and the creator never sees the password view. The log masks it as
			// "***".
			prefs.put(roomData.roomId, master.pwd);
			com.weldevel.base.utils.Log.e(TAG, "initEnv pwd : " + (master.pwd == null ? null : "***"));

		} else {
			LiveRoomList viewer = JacksonUtils.shareJacksonUtils().parseJson2Obj(data, LiveRoomList.class);
			roomData = new LiveRoomData(viewer);
		}
		// loadingView is still null here; showErrorAndFinish allows for that and only schedules
		// the finish.
		if (!roomData.isValid()) {
			com.weldevel.base.utils.Log.w(TAG, "invalid room data: " + roomData);
			showErrorAndFinish(-1);
		}
		rateExecutor = new RateExecutor();
		rateExecutor.setDelay(0);
		// Ticks every 20000 ms (20 s) with no first delay.
		rateExecutor.setPeriod(REWARD_INTERVAL);
		rateExecutor.setRateListener(this);

	}

	protected void initViews() {
		// Keeps the screen on while the room is open.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(getLayoutId());

		videoView = (VideoView) findViewById(R.id.video);
		videoBg = (ImageView) findViewById(R.id.video_bg);
		surfaceView = (GLSurfaceView) findViewById(R.id.surface);
		videoView.setMonitor(this);
		videoView.changeRatio(AbsVideoView.SURFACE_FILL_ALL);
		recorder.setSurfaceView(surfaceView);

		// All the room controls live in this overlay dialog; subclasses can supply their own
		// through createPlayerDialog and getLayoutId.
		PlayerDialog dialog = createPlayerDialog();

		playerDialog = dialog;
		dialog.setWindowFocusListener(this);
		// Dismissing or cancelling the overlay ends the activity through onDismiss and onCancel.
		dialog.setOnDismissListener(this);
		dialog.setOnCancelListener(this);
		dialog.showDelayed(500);
		// The keyboard monitor watches the dialog's window because the message box lives in the
		// dialog.
		imeUtil = new ImeUtil(dialog.getWindow());
		imeUtil.addMonitor(this);
		loadingView = (LoadingView) dialog.findViewById(R.id.loading);

		roomPager = (RoomPager) dialog.findViewById(R.id.room_pager);

		preparePage = roomPager.preparePage;
		detailPage = roomPager.detailPage;
		purePage = roomPager.purePage;

		flashButton = detailPage.flashButton;
		cameraButton = detailPage.cameraButton;

		preparePage.setItemClickListener(this);
		detailPage.setRoomActivity(this);
		detailPage.setRewardView((CustomRewardView) dialog.findViewById(R.id.customReward_view));

		cameraController = (CameraController) dialog.findViewById(R.id.focus_panel);
		cameraController.setCameraSurface(surfaceView);
		cameraController.setCameraCommander(this);
		// Taps on the pager either close an open keyboard or, while recording, are passed on to
		// the camera controller's gesture listener for focus; otherwise they are ignored.
		roomPager.setCustomClickListener(new SimpleCustomClickListener() {
			@Override
			public void onDoubleTap(MotionEvent e) {
				super.onDoubleTap(e);
				// 输入框不禁用，此时处理输入框
				if (!inputLocked) {
					Util.setKeyboardVisible(LiveRoomActivity.this, false, detailPage.messageBox);
				} else if (recorder.isRecording()) {
					cameraController.getGestureListener().onDoubleTap(e);
				}
			}

			@Override
			public void onSingleTap(MotionEvent e) {
				super.onSingleTap(e);
				// 输入框不禁用，此时处理输入框
				if (!inputLocked) {
					Util.setKeyboardVisible(LiveRoomActivity.this, false, detailPage.messageBox);
				} else if (recorder.isRecording()) {
					cameraController.getGestureListener().onSingleTapConfirmed(e);
				}
			}
		});

		passwordView = (EnterPasswordView) dialog.findViewById(R.id.password_view);
		// The password view's answers reach the handler as its messages 512 (password) and 513
		// (cancelled).
		passwordView.setPasswordListener(new EnterPasswordView.PasswordListener() {
			@Override
			public void correctPSW(String psw) {
				handler.obtainMessage(512, psw).sendToTarget();
			}

			@Override
			public void cancelEnterPassword() {
				handler.sendEmptyMessage(513);
			}
		});
		readyPlayView = (ReadyPlayView) dialog.findViewById(R.id.ready_play_view);
		// The ready-play view gets the activity handler, so it can post the message codes handled
		// above.
		readyPlayView.setHandler(handler);

		if (roomData.isMaster()) {
			// The creator opens on page 1 of the pager instead of the first page.
			roomPager.setCurrentItem(1, false);
		}
		networkCallback = new NetworkCallback();
		// Stays registered for the activity's lifetime and is removed in release.
		backendBridge.addCallback(networkCallback);
	}

	private void applyRoomDetail(LiveRoomDetail detail) {
		com.weldevel.base.utils.Log.v(TAG, "set room detail: " + detail);
		// Merges the detail into the shared room data, then redraws the pager from it.
		roomData.set(detail);
		roomPager.setRoomData(roomData);
	}

	protected void release() {
		imeUtil.removeMonitor(this);
		imeUtil.release();
		backendBridge.removeCallback(networkCallback);
		stopPlay();
		stopRecord();
	}

	protected void dismissDialogs() {
		if (userDetailDialog != null)
			userDetailDialog.dismiss();
		if (reportDialog != null)
			reportDialog.dismiss();
		if (playerDialog != null)
			playerDialog.dismiss();
		if (confirmDialog != null)
			confirmDialog.dismiss();
	}

	private void enterRoomWithNetworkCheck() {
		// Skipped once a finish is pending, so a late response cannot open dialogs or start
		// playback.
		if (isActivityClosing())
			return;

		NetworkStatus netStatus = NetworkStatus.getNetworkStatus(this);
		if (NetworkStatus.NETWORK_NULL.equals(netStatus)) {
			new ConfirmDialog(this, false).setTitleText(R.string.err_check_net).setButtonVisible(false, true).setButtonListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			}).showDelayed(500);

		} else {
			// KEY_SGNET stores the "do not remind" choice for watching on a non-Wi-Fi network; if
			// it is true or the network is Wi-Fi, playback starts without asking.
			final boolean doNotRemind = (Boolean) prefs.get("KEY_SGNET", false);
			if (NetworkStatus.NETWORK_WIFI.equals(netStatus) || doNotRemind) {
				startDelayedPlay();
			} else {
				// The checkbox writes the choice as soon as it changes; Cancel clears it again and
				// closes the room, and Go on starts playback.
				new CheckableConfirmDialog(this, false).setMessageText(R.string.dialog_do_not_remind).setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						prefs.put("KEY_SGNET", isChecked);
					}
				}).setTitleText(R.string.dialog_not_wifi_room).setButtonText(R.string.dialog_cancel, R.string.dialog_go_on).setButtonListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.dialog_btn_left:
							prefs.put("KEY_SGNET", false);
							finish();
							break;
						case R.id.dialog_btn_right:
							startDelayedPlay();
							break;
						}
					}
				}).showDelayed(500);
			}
		}
	}

	protected void changeViewMode() {
		// Here "master" means this device is pushing video (preparing or the liver), not that the
		// user created the room.
		boolean master = roomData.isLiverPreparing() || roomData.isLiver();
		com.weldevel.base.utils.Log.w(TAG, "changeViewMode: " + master);

		// The pager is locked while pushing; the player view and camera surface then swap, and
		// viewers get the cover and a restarted loading indicator with -1 buffered.
		roomPager.setLocked(master);

		refreshCameraControls();

		setViewVisible(videoView, !master);
		setViewVisible(surfaceView, master);

		if (master) {
			setViewVisible(loadingView, false);
			setViewVisible(videoBg, false);
		} else {
			setViewVisible(loadingView, true);
			setViewVisible(videoBg, true);
			loadingView.restartLoading();
			loadingView.showLoading(true, -1);
		}
	}

	protected void startDelayedPlay() {
		// The 100 ms post runs on the handler's thread; whether to record or play is chosen when
		// it runs, from the room data at that moment.
		if (!roomData.isValid() || isActivityClosing())
			return;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (roomData.isLiver()) {
					startRecord();
				} else {
					startPlay();
				}
			}
		}, 100L);
	}

	/**
	 * Used both as the delay before the player gets its URI and as the wait before pausing when
	 * the activity is not resumed.
	 */
	protected int getBufferDelay() {
		return 200;
	}

	/**
	 * Any msgID of 0 or less shows the generic no-room message. Pending message 1 is removed
	 * first, so repeated calls restart the 2000 ms countdown instead of queuing several finishes.
	 */
	protected void showErrorAndFinish(int msgID) {
		if (loadingView != null)
			setViewVisible(loadingView, false);
		if (msgID > 0) {
			Toast.show(this, msgID);
		} else {
			Toast.show(this, R.string.err_no_room);
		}
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 2000);
	}

	protected boolean isActivityClosing() {
		// A queued message 1 counts as closing, so responses arriving during the two-second error
		// delay are ignored.
		boolean activityClosing = isFinishing() || handler.hasMessages(1);
		if (activityClosing) {
			com.weldevel.base.utils.Log.w(TAG, "activity is finishing, do nothing");
		}
		return activityClosing;
	}

	protected int getLayoutId() {
		return R.layout.room_activity;
	}

	protected PlayerDialog createPlayerDialog() {
		return new PlayerDialog(this, R.layout.live_room_dialog);
	}

	private void loadRoomOnStart() {
		if (!roomData.isValid()) {
			showErrorAndFinish(-1);
		} else {
			// The detail request starts the whole entry sequence; see requestRoomDetail.
			requestRoomDetail(roomData.roomIdInt);
		}
	}

	protected void joinRoom() {
		com.weldevel.base.utils.Log.v(TAG, "join room: " + roomData);
		if (!roomData.isValid())
			return;
		// The callback is registered before the join is sent, so group messages that follow the
		// join reach handleRoomMessage.
		backendBridge.addCallback(messageCallback);
		new OutGroupJoin(roomData.groupId).send();
	}

	protected void leaveRoom() {
		com.weldevel.base.utils.Log.v(TAG, "leave room: " + roomData);
		if (!roomData.isValid())
			return;
		backendBridge.removeCallback(messageCallback);
		new OutGroupLeave(roomData.groupId).send();
		requestLeaveRoom(roomData.roomId);
	}

	private void checkFocusStatus(final boolean showTips) {
		// Nothing is checked while this device is pushing, when there is no liver, or once
		// following is already known.
		if (!roomData.isValid() || roomData.isLiverPreparing() || roomData.isLiver() || roomData.getRoomLiver() == null || hasFocused)
			return;
		FocusApi.checkFocus(AppGlobalInfor.sInfor.hwId, roomData.getRoomLiver().uid, new ApiImpl.Callback<Result<Integer>>() {
			@Override
			public void onResult(int arg0, String arg1, Result<Integer> result) {
				// Following counts only for an ok result whose data is 1; a null result, a failure
				// or any other value means not followed.
				boolean hasFocused = result != null && result.isOk() && result.getData() == 1;
				setFocused(hasFocused, showTips);
			};
		});
	}

	protected void setViewVisible(View view, boolean visible) {
		// INVISIBLE keeps the view's layout space, unlike GONE.
		view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Runs on the calling thread and blocks it: stopRecord sleeps 500 ms and this method 500 ms
	 * more, plus getBufferDelay (200 ms) when not resumed, about 1.2 s in that case. The pause
	 * after the wait keeps playback from running while the activity is in the background.
	 */
	void startPlay() {
		stopRecord();
		com.weldevel.base.utils.Log.w(TAG, "doStartPlay: " + roomData.vid + " " + roomData.playUrl);
		try {
			Thread.sleep(500);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		changeViewMode();
		videoView.setVideoUriDelayed(Uri.parse(roomData.playUrl), getBufferDelay());
		if (!resumed) {
			try {
				Thread.sleep(getBufferDelay());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			controlPlayback(false);
		}
	}

	/**
	 * Resets and hides the loading view, stops the player, then waits 500 ms.
	 */
	void stopPlay() {
		com.weldevel.base.utils.Log.w(TAG, "@@@@@@@@@@@@@@@@@@ doStopPlay");
		loadingView.restartLoading();
		setViewVisible(loadingView, false);
		videoView.stop();
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blocks for about 1 s (500 ms in stopPlay plus 500 ms here). A recording already running is
	 * stopped before the new push URL is set. The server is told status 1 when recording starts
	 * and 3 when it fails to start.
	 */
	void startRecord() {
		stopPlay();
		com.weldevel.base.utils.Log.w(TAG, "doStartRecord: " + roomData.vid + " " + roomData.pushUrl);
		try {
			Thread.sleep(500);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		changeViewMode();
		if (recorder.isRecording()) {
			recorder.stopRecord();
		}
		recorder.setLiveUrl(roomData.pushUrl);
		if (recorder.startRecord()) {
			changeLiveStatus(roomData.vid, 1);
		} else {
			changeLiveStatus(roomData.vid, 3);
		}

	}

	/**
	 * Status 2 is reported only when a recording was running and stopping it succeeded; the 500 ms
	 * wait happens either way.
	 */
	void stopRecord() {
		com.weldevel.base.utils.Log.w(TAG, "@@@@@@@@@@@@@@@@@@ doStopRecord");
		if (recorder.isRecording()) {
			if (recorder.stopRecord()) {
				changeLiveStatus(roomData.vid, 2);
			}
		}
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSendMessage(String msg, boolean toScreen) {
		com.weldevel.base.utils.Log.v(TAG, "@@@@@@@@@@@ send:  " + msg);
		if (!isRoomValid())
			return;
		IOVideoComment comment = IOVideoComment.create(roomData.groupId, roomData.vid, -1, msg);
		if (comment.send(this, api)) {
			detailPage.onVideoComment(comment);
		}
	}

	/**
	 * Updates the room state for the known message types, then always hands the message to the
	 * detail page and returns that page's answer.
	 */
	protected boolean handleRoomMessage(MessagePacket pkt, BarrBody body) {
		// The packet type is logged in hexadecimal.
		com.weldevel.base.utils.Log.v(TAG, "received: type=" + Integer.toString(pkt.type, 0x10) + " body=" + body);

		switch (body.getMessageType()) {
		case Constants.TYPE_I_VIDEO_REWARD:
			InVideoReward reward = (InVideoReward) body;
			// A reward refreshes the video info for the rewarded video without starting playback.
			requestVideoInfo(reward.vid, false);
			break;
		case Constants.TYPE_I_ROOM_JOIN:
			roomData.addUser((InRoomJoin) body);
			roomPager.setRoomData(roomData);
			break;
		case Constants.TYPE_I_ROOM_LEAVE:
			roomData.removeUser((InRoomLeave) body);
			roomPager.setRoomData(roomData);
			// The user is removed locally for an instant update, then the full user list is
			// fetched again.
			requestRoomUsers(roomData.roomId);
			break;
		case Constants.TYPE_I_ROOM_LIVER_CHANGE:
			// isPreparing ends up true if this device was preparing or the change names it, and
			// the preparing flag is then cleared. A watcher who is not pushing stops playback and
			// acks the change. Afterwards a watcher starts playback of the new stream and shows
			// the ready view with the sender's nick; a preparing device shows it with no nick; a
			// device that was already the liver and is not named does neither.
			InRoomLiverChange change = (InRoomLiverChange) body;
			boolean isPreparing = roomData.isLiverPreparing();
			boolean isLiving = roomData.isLiver();
			if (isPreparing || change.isMine()) {
				isPreparing = true;
				roomData.setLiverPreparing(false);
			} else {
				isPreparing = false;
				if (!isLiving) {
					stopPlay();
					requestWatcherAck(roomData.roomId, roomData.vid);
				}
			}
			roomData.updateLiver(change);
			if (roomData.setVideo(change.vid, null, change.play_url)) {
				requestVideoInfo(change.vid, false);
			}
			roomPager.setRoomData(roomData);

			if (!isPreparing && !isLiving) {
				startPlay();
				readyPlayView.showOrHideView(true, body.nick);
			} else if (isPreparing) {
				readyPlayView.showOrHideView(true, null);
			}
			break;
		case Constants.TYPE_I_ROOM_MASTER_CHANGE:
			roomData.updateMaster((InRoomMasterChange) body);
			roomPager.setRoomData(roomData);
			break;
		case Constants.TYPE_I_ROOM_CLOSE:
			// Room closure shows a non-cancelable dialog whose button closes the activity.
			showErrorDialog(((InRoomClose) body).reason);
			break;
		case Constants.TYPE_I_ROOM_LIVER_CHANGE_ERR:
			// A failed handover reverts a preparing device to watching, then refreshes users and
			// shows the failure text in the prepare page.
			if (roomData.isLiverPreparing()) {
				roomData.setLiverPreparing(false);
				stopRecord();
				startPlay();
			}
			requestRoomUsers(roomData.roomId);
			roomPager.preparePage.userView.setMessage(getString(R.string.lr_liver_change_err));
			break;
		case Constants.TYPE_I_ROOM_LIVER_PREPARE:
			// The token is sent back to the server; requestAckPlayer's response carries the push
			// URL and switches this device to recording.
			roomData.setLiverPreparing(true);
			requestAckPlayer(((InRoomLiverPrepare) body).token);
			break;
		case Constants.TYPE_I_ROOM_LIVER_CHANGE_FINISH:
			roomData.setLiverPreparing(false);
			stopRecord();
			startPlay();
			break;
		case Constants.TYPE_I_ROOM_LIVER_EXIT:
			// Only the room creator handles a liver exit: it takes over pushing with the push URL
			// carried by the message.
			if (!roomData.isMaster()) {
				com.weldevel.base.utils.Log.w(TAG, "message TYPE_I_ROOM_LIVER_EXIT can't send to common users.");
				break;
			}

			InRoomLiverExit exit = (InRoomLiverExit) body;
			roomData.updateLiver(exit);
			if (roomData.setVideo(exit.vid, exit.push_url, null)) {
				requestVideoInfo(exit.vid, false);
			}
			stopPlay();
			startRecord();
			break;
		default:
			break;
		}
		return detailPage.handleMessage(pkt, body);
	}

	/**
	 * On any network change with no connection left, a dialog whose only button closes the room is
	 * shown; each such change can show another one.
	 */
	class NetworkCallback extends BackendBridge.SystemCallback {

		@Override
		protected void handleNetworkChanged(boolean isError, int type) {
			super.handleNetworkChanged(isError, type);
			com.weldevel.base.utils.Log.e(TAG, "handleNetworkChanged----------" + type);
			NetworkStatus netStatus = NetworkStatus.getNetworkStatus(LiveRoomActivity.this);
			if (NetworkStatus.NETWORK_NULL.equals(netStatus)) {
				new ConfirmDialog(LiveRoomActivity.this, false).setTitleText(R.string.err_check_net).setButtonVisible(false, true).setButtonListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}).showDelayed(500);
			}
		}
	}

	/**
	 * Registered in joinRoom and removed in leaveRoom.
	 */
	private BackendBridge.MessageCallback messageCallback = new BackendBridge.MessageCallback() {

		@Override
		public boolean handleMessageFailed(int type, MessagePacket pkt, MsgBody body) {
			return super.handleMessageFailed(type, pkt, body);
		}

		@Override
		public boolean handleMessageReceived(MessagePacket pkt, MsgBody body) {
			Log.i("^^^^^^^", "XBB:" + body.toString() + ",body:" + (body.getMessageType() == Constants.TYPE_I_GLOBAL_SYS));
			// Only BarrBody messages are handled. Reward and global system messages skip the group
			// check; all others must pass Util.isValidBarr for this room's group id.
			if (!(body instanceof BarrBody)) {
				com.weldevel.base.utils.Log.w(TAG, "no message data");
				return false;
			} else if (handlePauseMessage(body.getMessageType())) {
				return handleRoomMessage(pkt, (BarrBody) body);
			} else if (Util.isValidBarr((BarrBody) body, roomData.groupId)) {
				return handleRoomMessage(pkt, (BarrBody) body);
			}
			return false;
		}

	};

	// these message types are handled without checking the group id
	private boolean handlePauseMessage(int type) {
		boolean b = false;
		if (type == Constants.TYPE_I_GET_REWARD)
			b = true;
		if (b) {
			rateExecutor.pause();
			onProgressTick(1);
		}
		return b || type == Constants.TYPE_I_GLOBAL_SYS;
	}

	@Override
	public void onClick(View v) {
		// Some actions have two view ids: follow (btn_focus_on, focus) and back (finish, goback).
		switch (v.getId()) {
		case R.id.btn_focus_on:
		case R.id.focus:
			focusAnchor();
			break;
		case R.id.avatar:
			onAvatarClick();
			break;
		case R.id.finish:
		case R.id.goback:
			onBackPressed();
			break;
		case R.id.play:
			togglePlay();
			break;
		case R.id.praise:
			praise();
			break;
		case R.id.flash:
			toggleFlash(v);
			break;
		case R.id.camera:
			switchCamera();
			break;
		default:
			break;
		}
	}

	@Override
	public void onReward(String gift, double total) {
		detailPage.addReward(gift, total);
	}

	protected void togglePlay() {
		// While a stream is active this only pauses or resumes it; otherwise playback is started
		// again from the current room data.
		if (playing) {
			if (videoView.isPaused())
				videoView.start();
			else {
				videoView.pause();
			}
		} else {
			startPlay();
		}
	}

	protected void praise() {
		if (!isRoomValid())
			return;

		// The heart is shown before the request returns; a successful reply clears the reward
		// display and marks the video praised.
		detailPage.addHeart();

		api.praise(PraiseParam.create(roomData.vid), new IDataCallback() {
			@Override
			public void onReceiveData(IData data) {
				onData((BaseData) data);
			}

			public void onData(BaseData ret) {
				if (ret == null || !ret.ok) {
					com.weldevel.base.utils.Log.w(TAG, "praise error: " + (ret == null ? null : ret.reason));
				} else {
					detailPage.clearReward();
					setPraised(true);
				}
			};
		});
	}

	@Override
	public void onAvatarClick() {
		if (!isRoomValid() || roomData.getRoomLiver() == null)
			return;
		// Any pending follow-status check (message 33) is cancelled before the user dialog opens.
		handler.removeMessages(33);
		userDetailDialog = new UserDetailDialog(this, roomData.getRoomLiver().uid);
		userDetailDialog.show();
	}

	@Override
	public void onFocusClick() {
	}

	protected void focusAnchor() {
		// Same guards as checkFocusStatus except hasFocused; success marks the liver followed and
		// announces it.
		if (!isRoomValid() || roomData.isLiverPreparing() || roomData.isLiver() || roomData.getRoomLiver() == null)
			return;
		FocusApi.addFocus(AppGlobalInfor.sInfor.hwId, roomData.getRoomLiver().uid, new ApiImpl.Callback<Result<Object>>() {
			@Override
			public void onResult(int arg0, String arg1, Result<Object> result) {
				if (result != null && result.isOk()) {
					setFocused(true, true);
					Toast.show(LiveRoomActivity.this, R.string.focus_suc);
				} else {
					Toast.show(LiveRoomActivity.this, R.string.focus_fail);
					com.weldevel.base.utils.Log.e(TAG, "error:" + arg0 + ",msg:" + arg1 + ",r:" + result);
				}
			}
		});
	}

	protected void setPraised(boolean has) {
		com.weldevel.base.utils.Log.v(TAG, "set has praised: " + has);
		hasPraised = has;
		if (tipsComplete != null) {
			tipsComplete.setPraised(has);
		}
	}

	protected void setFocused(boolean has, boolean announce) {
		com.weldevel.base.utils.Log.v(TAG, "set has focused: " + has + " " + announce);
		hasFocused = has;
		// A pending follow check is dropped once following is known or announced; announcing also
		// sets the fast-follow control's visibility to the new state.
		if (hasFocused || announce) {
			handler.removeMessages(33);
		}
		if (announce) {
			detailPage.setFastFocusVisible(has);
		}
		if (tipsComplete != null) {
			tipsComplete.updateFocusButton(has);
		}
	}

	protected boolean isRoomValid() {
		return roomData.isValid();
	}

	/* Slide Cover */
	private void loadCoverBlur(String url) {

		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		// A sample size of 4 decodes at a quarter of each dimension, so a 1024x1024 image comes in
		// at 256x256; RGB_565 uses 2 bytes per pixel instead of 4.
		bmpFactoryOptions.inSampleSize = 4;
		bmpFactoryOptions.outWidth = 256;
		bmpFactoryOptions.outHeight = 256;

		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.decodingOptions(bmpFactoryOptions).displayer(new FadeInBitmapDisplayer(800)).postProcessor(new BitmapProcessor() {
					@Override
					public Bitmap process(Bitmap bitmap) {
						if (bitmap == null)
							return null;
						// Each loaded cover is blurred with radius 8 before the 800 ms fade-in;
						// the image is requested at 256x256.
						return Blur.fastBlur(LiveRoomActivity.this, bitmap, 8);
					}
				}).build();

		ImageLoader.getInstance().displayImage(url, new ImageViewAware(videoBg), options, new ImageSize(256, 256), null, null);
	}

	private void showCoverView() {
		if (videoBg.getVisibility() != View.VISIBLE) {
			videoBg.setVisibility(View.VISIBLE);
		}
	}

	private void hideCoverView() {
		// Fades the cover out over 800 ms and then sets it GONE, so later PLAYING states skip the
		// animation once the fade has finished.
		if (videoBg.getVisibility() != View.GONE) {

			AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
			aa.setDuration(800);
			aa.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					videoBg.setVisibility(View.GONE);
					videoBg.clearAnimation();
				}
			});
			videoBg.startAnimation(aa);
		}
	}

	protected boolean isFlashAvailable() {
		return recorder.isFlashSupported();
	}

	protected boolean isFlashOn() {
		return torchOn;
	}

	protected void toggleFlash(View v) {
		// The new state is the opposite of the clicked view's selection and is kept only if the
		// recorder accepts it; flashButton is kept in step when another view did the toggling.
		boolean selected = v.isSelected() ? false : true;
		if (recorder.setTorchEnabled(selected)) {
			torchOn = selected;
			v.setSelected(selected);
			if (v != flashButton && flashButton != null) {
				flashButton.setSelected(selected);
			}
		}
	}

	protected void refreshCameraControls() {
		// The camera button shows only while this device pushes; the flash button also needs flash
		// support.
		boolean visible = roomData.isLiverPreparing() || roomData.isLiver();
		com.weldevel.base.utils.Log.v(TAG, "change camera and flash visible: " + visible + "  " + isFlashAvailable());
		setViewVisible(cameraButton, visible);
		flashButton.setSelected(isFlashOn());
		setViewVisible(flashButton, isFlashAvailable() && visible);
	}

	protected void switchCamera() {
		recorder.switchCamera();
		refreshCameraControls();
	}

	protected void showCameraError() {
		if (tryShowError()) {
			new ConfirmDialog(this, false).setTitleText(R.string.err_camera).setButtonVisible(false, true).setButtonListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			}).showDelayed(500);
		}
	}

	protected void showSystemError() {
		if (tryShowError()) {
			new ConfirmDialog(this, false).setTitleText(R.string.err_system).setButtonVisible(false, true).setButtonListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			}).showDelayed(500);
		}
	}

	/**
	 * One gate for all error UI: nothing is shown while finishing, and only the first error after
	 * it passes.
	 */
	protected boolean tryShowError() {
		if (isFinishing()) {
			com.weldevel.base.utils.Log.d(TAG, "activity is finishing, do not show error.");
			return false;
		}
		if (errorShowing) {
			com.weldevel.base.utils.Log.d(TAG, "error dialog is showing, do not show another.");
			return false;
		}
		errorShowing = true;
		return true;
	}

	protected void onCameraError() {
		restartLive();
	}

	protected void onEncoderError() {
		restartLive();
	}

	protected void onStreamError() {
		restartLive();
	}

	/**
	 * Restarting costs about 1.5 s of blocking: 500 ms in stopRecord, then 500 ms in stopPlay and
	 * 500 ms more inside startRecord.
	 */
	private void restartLive() {
		if (tryShowError()) {
			Toast.show(this, R.string.lr_live_error_restart);
			stopRecord();
			startRecord();
		}
	}

	protected void changeLiveStatus(String vid, int status) {
		ChangeLiveStatusParam param = ChangeLiveStatusParam.create(vid, status);
		api.changeLiveStatus(param, new IDataCallback() {
			@Override
			public void onReceiveData(IData data) {
				onData((BaseData) data);
			}

			public void onData(BaseData data) {
				// A failed status change is only logged.
				if (data == null || !data.ok) {
					com.weldevel.base.utils.Log.w(TAG, "change live status failed: " + (data != null ? data.reason : ""));
				}
			}
		});
	}

	/**
	 * On success the room detail is merged and the saved password for this room is read. A room
	 * needing a password, on a device that is not pushing, is entered with the saved one, or the
	 * password view is shown if none is saved. Any other room is entered with the saved value,
	 * which may be empty. A wrong or failed response closes the room after the error delay.
	 */
	public void requestRoomDetail(final int rid) {

		final String params = "rid=" + rid;
		com.weldevel.base.utils.Log.w(TAG, "requestLiveRoomDetail params: " + params);

		liveRoomApi.getLiveRoomDetail(new OnRequestListener() {

			@Override
			public void onResponse(String arg0, int arg1, Object arg2, int arg3, Request arg4, Map<String, String> arg5) {
				com.weldevel.base.utils.Log.w(TAG, "requestLiveRoomDetail: " + JacksonUtils.shareJacksonUtils().parseObj2Json(arg2));
				if (isActivityClosing())
					return;
				boolean success = arg2 != null && arg2 instanceof LiveRoomDetailResult;
				if (success) {
					LiveRoomDetailResult result = (LiveRoomDetailResult) arg2;
					success = result.ok && result.data != null;
					if (success) {
						applyRoomDetail(result.data);
						String password = (String) prefs.get(roomData.roomId, "");
						if (roomData.needPwd && !roomData.isLiverPreparing() && !roomData.isLiver()) {
							if (!"".equals(password)) {
								enterRoomWithPassword(password.toString());
							} else {
								passwordView.showOrHideView(roomData.needPwd, roomData.secretPwd, roomData.roomId);
							}
						} else {
							enterRoomWithPassword(password);
						}

						return;
					}
				}
				showErrorAndFinish(-1);
			}
		}, rid);
	}

	/**
	 * On success a non-empty password is saved for this room, the video is set, the password view
	 * is hidden, and users, group join and the network check follow, which then starts playback. A
	 * server refusal toasts and marks the password wrong if the password view is shown, otherwise
	 * shows the closing error dialog; a missing or wrong-typed response is treated as a network
	 * error.
	 */
	private void enterRoomWithPassword(final String pwd) {

		// Only whether a password is set is logged; its value is masked.
		final String param = "pwd=" + ("".equals(pwd) ? "" : "***");
		com.weldevel.base.utils.Log.w(TAG, "requestEnterLiveRoom params: " + param);

		liveRoomApi.enterLiveRoom(new OnRequestListener() {

			@Override
			public void onResponse(String arg0, int arg1, Object arg2, int arg3, Request arg4, Map<String, String> arg5) {
				com.weldevel.base.utils.Log.w(TAG, "requestEnterLiveRoom result: " + JacksonUtils.shareJacksonUtils().parseObj2Json(arg2));
				if (isActivityClosing())
					return;
				boolean success = arg2 != null && arg2 instanceof EnterLiveRoomResult;
				if (success) {
					EnterLiveRoomResult result = (EnterLiveRoomResult) arg2;
					success = result.ok && result.data != null;
					if (success) {
						if (!"".equals(pwd)) {
							prefs.put(roomData.roomId, pwd);
						}
						roomData.setOrigPassword(pwd);
						if (roomData.setVideo(result.data.vid, "", result.data.url)) {
							// Playback is started only by enterRoomWithNetworkCheck below,
							// after its own checks.
							requestVideoInfo(result.data.vid, false);
						}
						passwordView.showOrHideView(false, "", roomData.roomId);
						requestRoomUsers(roomData.roomId);
						joinRoom();
						enterRoomWithNetworkCheck();
					} else if (passwordView.isShown()) {// 密码错误
						Toast.show(LiveRoomActivity.this, result.reason_msg);
						passwordView.passwordErr();
					} else {
						showErrorDialog(result.reason_msg);
					}
				} else {
					Toast.show(LiveRoomActivity.this, R.string.err_check_net);
					passwordView.passwordErr();
				}
			}
		}, roomData.roomIdInt, pwd);
	}

	public void requestRoomUsers(final String rid) {
		final String params = "rid=" + rid;
		com.weldevel.base.utils.Log.w(TAG, "requestGetLiveRoomUser params: " + params);
		liveRoomApi.getLiveRoomUsers(new OnRequestListener() {
			@Override
			public void onResponse(String arg0, int arg1, Object arg2, int arg3, Request arg4, Map<String, String> arg5) {
				com.weldevel.base.utils.Log.w(TAG, "requestGetLiveRoomUser result: " + JacksonUtils.shareJacksonUtils().parseObj2Json(arg2));
				// Returned users are merged into the room data only if the activity is not
				// closing.
				if (!isActivityClosing() && arg2 != null && arg2 instanceof LiveRoomUserResult) {
					LiveRoomUserResult result = (LiveRoomUserResult) arg2;
					roomData.addUsers(result.data);
					roomPager.setRoomData(roomData);
				}
			}
		}, rid);
	}

	/**
	 * A reply with data sets the push URL (the second setVideo argument) and switches from
	 * playback to recording. Any other reply clears the preparing flag and shows a toast.
	 */
	public void requestAckPlayer(final String token) {
		final String params = "token=" + token;
		com.weldevel.base.utils.Log.w(TAG, "requestChangeLiveRoomAckPlayer params: " + params);
		liveRoomApi.ackChangePlayer(new OnRequestListener() {
			@Override
			public void onResponse(String arg0, int arg1, Object arg2, int arg3, Request arg4, Map<String, String> arg5) {
				com.weldevel.base.utils.Log.w(TAG, "requestChangeLiveRoomAckPlayer result: " + JacksonUtils.shareJacksonUtils().parseObj2Json(arg2));
				if (isActivityClosing())
					return;
				boolean success = arg2 != null && arg2 instanceof EnterLiveRoomResult;
				if (success) {
					EnterLiveRoom result = ((EnterLiveRoomResult) arg2).data;
					success = result != null;
					if (success) {
						// 更新视频信息
						if (roomData.setVideo(result.vid, result.url, null)) {
							requestVideoInfo(result.vid, false);
						}
						stopPlay();
						startRecord();
						return;
					}
				}
				roomData.setLiverPreparing(false);
				Toast.show(LiveRoomActivity.this, R.string.err_get_live_url);
			}
		}, token);
	}

	public void requestRoomCuplayer(final String rid) {
		final String params = "rid=" + rid;
		com.weldevel.base.utils.Log.w(TAG, "requestGetLiveRoomCuplayer params: " + params);
		liveRoomApi.getCurPlayer(new OnRequestListener() {
			@Override
			public void onResponse(String arg0, int arg1, Object arg2, int arg3, Request arg4, Map<String, String> arg5) {
				com.weldevel.base.utils.Log.w(TAG, "requestGetLiveRoomCuplayer result: " + JacksonUtils.shareJacksonUtils().parseObj2Json(arg2));
				if (isActivityClosing())
					return;
				// While this device is pushing, the current-player answer is ignored.
				if (roomData.isLiverPreparing() || roomData.isLiver()) {
					com.weldevel.base.utils.Log.w(TAG, "I am liver, discard room current liver data.");
					return;
				}
				// With data: playback stops, the liver and video are updated, and playback
				// restarts for someone else's stream while fewer than 3 retries are used. Without
				// data: the request is repeated after 2000 ms, also while fewer than 3. Starting
				// at 0, three failed replies raise the count to 3 and then stop; the count is
				// shared by both branches and reset in STATE_PLAYING.
				if (arg2 != null && arg2 instanceof LiveRoomCuplayerResult && ((LiveRoomCuplayerResult) arg2).data != null) {
					LiveRoomCuplayer result = ((LiveRoomCuplayerResult) arg2).data;
					stopPlay();
					roomData.updateLiver(result);
					roomData.setVideo(result.vid, null, result.url);
					roomData.setVideo(result.total, 0);
					roomPager.setRoomData(roomData);
					if (!result.isMe() && retryCount < 3) {
						retryCount++;
						startPlay();
						readyPlayView.showOrHideView(true, result.nick);
					}
				} else {
					if (retryCount < 3) {
						retryCount++;// 重试3次
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								requestRoomCuplayer(rid);
							}
						}, 2000);
					}
				}
			}
		}, rid);
	}

	private int retryCount = 0;// 重试次数

	public void requestWatcherAck(String rid, String vid) {
		final String params = "rid=" + rid + "  vid=" + vid;
		com.weldevel.base.utils.Log.w(TAG, "requestWatcherAck params: " + params);
		liveRoomApi.ackWatcher(new OnRequestListener() {
			@Override
			public void onResponse(String arg0, int arg1, Object arg2, int arg3, Request arg4, Map<String, String> arg5) {
				// The reply is only logged, and not at all once the activity is closing.
				if (!isActivityClosing())
					com.weldevel.base.utils.Log.w(TAG, "requestWatcherAck result: " + JacksonUtils.shareJacksonUtils().parseObj2Json(arg2));
			}
		}, rid, vid);
	}

	/**
	 * The request is made by room id through getCurPlayer; vid appears only in the log. Every call
	 * in this class passes start as false.
	 */
	public void requestVideoInfo(String vid, final boolean start) {
		String rid = roomData.roomId;
		final String params = "rid=" + rid + "  vid=" + vid;
		com.weldevel.base.utils.Log.w(TAG, "requestVideoInfo params: " + params);
		liveRoomApi.getCurPlayer(new OnRequestListener() {

			@Override
			public void onResponse(String arg0, int arg1, Object arg2, int arg3, Request arg4, Map<String, String> arg5) {
				com.weldevel.base.utils.Log.w(TAG, "requestVideoInfo result: " + JacksonUtils.shareJacksonUtils().parseObj2Json(arg2));
				if (isActivityClosing())
					return;
				if (arg2 != null && arg2 instanceof LiveRoomCuplayerResult && ((LiveRoomCuplayerResult) arg2).data != null) {
					LiveRoomCuplayer result = ((LiveRoomCuplayerResult) arg2).data;
					roomData.updateLiver(result);
					roomData.setVideo(result.vid, null, result.url);
					roomData.setVideo(result.total, 0);
					roomPager.setRoomData(roomData);
					if (start)
						startPlay();
				}
			}
		}, rid);
	}

	private void handleBackExit() {
		// Exiting asks for confirmation only from the creator or a pushing device. The title is
		// the plain one when the first value of getUserCount() is 1 or less, and otherwise depends
		// on the role. Only the right button closes the room.
		if (roomData.isMaster() || roomData.isLiverPreparing() || roomData.isLiver()) {
			ConfirmDialog dialog = confirmDialog;
			if (dialog == null) {
				dialog = new ConfirmDialog(this, true);
				confirmDialog = dialog;
			} else {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// The reused dialog is cancelable here, while showErrorDialog makes it
				// non-cancelable.
				dialog.setCancelable(true);
			}

			if (roomData.getUserCount()[0] <= 1) {
				dialog.setTitleText(R.string.lr_exit_title);
			} else if (roomData.isMaster()) {
				dialog.setTitleText(R.string.lr_exit_title_master);
			} else if (roomData.isLiverPreparing() || roomData.isLiver()) {
				dialog.setTitleText(R.string.lr_exit_title_liver);
			}

			dialog.setButtonListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.dialog_btn_right) {
						finish();
					}
				}
			});
			dialog.show();
		} else {
			finish();
		}
	}

	private void showErrorDialog(String msg) {
		ConfirmDialog dialog = confirmDialog;
		if (dialog == null) {
			dialog = new ConfirmDialog(this, false);
			confirmDialog = dialog;
		} else {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog.setCancelable(false);
		}
		// Only the right button is shown, and it closes the room.
		dialog.setButtonVisible(false, true).setTitleText(msg).setButtonListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}).show();
	}

	/***************************************************
	 * 通知服务器离开房间
	 ****************************************************/
	public void requestLeaveRoom(final String rid) {
		liveRoomApi.exitLiveRoom(new OnRequestListener() {

			@Override
			public void onResponse(String arg0, int arg1, Object arg2, int arg3, Request arg4, Map<String, String> arg5) {
				// The reply is not used.
				if (arg2 != null && arg2 instanceof BaseResult) {
				}
			}
		}, rid);
	}

	@Override
	public void onBackPressed() {
		handleBackExit();
	}

	public static final boolean startAsMaster(Context context, CreateLiveRoom room) {
		// A null room starts nothing and returns false; otherwise the room is sent as JSON for
		// initEnv to parse back.
		if (room == null)
			return false;
		Intent i = new Intent(context, LiveRoomActivity.class);
		i.putExtra("EXT_IS_MASTER", true);
		i.putExtra("EXT_ROOM_DATA", JacksonUtils.shareJacksonUtils().parseObj2Json(room));
		return CommonUtil.startActivity(context, i);
	}

	public static final boolean startAsViewer(Context context, LiveRoomList room) {
		if (room == null)
			return false;
		Intent i = new Intent(context, LiveRoomActivity.class);
		i.putExtra("EXT_IS_MASTER", false);
		i.putExtra("EXT_ROOM_DATA", JacksonUtils.shareJacksonUtils().parseObj2Json(room));
		return CommonUtil.startActivity(context, i);
	}

	/* 打赏控制 */
	private static final int MSG_TICK_UPDATE_UL_PROGRESS = 2323;
	private static final int MSG_REWARD_COMPLETED = 2324;

	/**
	 * 20000 ms, the rate executor's tick period set in initEnv.
	 */
	private static final int REWARD_INTERVAL = 20000;
	private int rewardStep = 1;

	public void startReward() {
		// Starting only raises the flag and resets the step; starting again while running changes
		// nothing.
		if (rewardRunning) {
		} else {
			rewardRunning = true;
			rewardStep = 0;
		}
	}

	public void stopReward() {
		if (rewardRunning) {
			rewardRunning = false;
			// Pauses the rate executor and tells the server the watch reward has ended, ignoring
			// the reply.
			rateExecutor.pause();
			api.endWatchReward(new OnRequestListener() {
				@Override
				public void onResponse(String arg0, int arg1, Object arg2, int arg3, Request arg4, Map<String, String> arg5) {
				}
			});
		}
	}

	private void onProgressTick(final float percentage) {
	}

	@Override
	public void executor(long actionDuration) {
		Log.i("rateTask", "rate task is runing---actionDuration:" + actionDuration + "--addup:" + actionDuration);
		if (watchReward != null) {

			WatchReward reward = watchReward.data;

			Log.i("actionDuration", "actionDuration total_seconds:" + reward.total_seconds + ",remain_send:" + reward.remain_seconds);

			float surplus = (float) (reward.total_seconds - reward.remain_seconds) + actionDuration / 1000L;

			Log.i("actionDuration", "actionDuration surplus:" + actionDuration + ",percent:" + surplus / reward.total_seconds + ",surplus:" + surplus + ",taotal:"
					+ reward.total_seconds);
		}
	}
}
