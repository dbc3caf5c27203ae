/*
 * Runs the screen where a user prepares and starts a live broadcast: a title of up to 18
 * characters, a square cover image, an optional location and, optionally, a share panel before
 * going live. A start tap flows through checkCoverAndStart, checkLiveStart, onLiveStarting,
 * uploadCoverAndStart, startLiveUrl and startLive. Each asynchronous step reports back through
 * messageHandler or a request callback, and these use fixed message codes. The cover comes from
 * preferences, from the cached avatar, or from the camera or gallery, then a crop activity. The
 * static coverPath and coverView are shared by these paths. The live begins with a 3-2-1 countdown
 * that ends in activity.startShooting().
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.weldevel.base.utils.BitmapUtils;
import com.weldevel.base.utils.FileUtil;
import com.weldevel.base.utils.IOUtil;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.MD5Util;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.AccountActivity;
import com.valrirel.fangyan.act.dialog.ConfirmDialog;
import com.valrirel.fangyan.act.dialog.SettingViewDialog;
import com.valrirel.fangyan.act.model.CanStartResult;
import com.valrirel.fangyan.act.view.LocationView;
import com.valrirel.fangyan.activity.account.SelectPicDialog;
import com.valrirel.fangyan.activity.sns.ShareData;
import com.valrirel.fangyan.activity.sns.SnsBar;
import com.valrirel.fangyan.service.upload.UploadLiveCover;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.core.util.PhoneUtils;
import com.valrirel.fangyan.core.util.SPUtils;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.data.GetLiveStartUrlParm;
import com.valrirel.fangyan.http.data.GetLiveUrlData;
import com.valrirel.fangyan.http.imp.IData;
import com.valrirel.fangyan.http.imp.IDataCallback;
import com.valrirel.fangyan.service.loc.Location;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

/**
 * 发起直播界面
 */
@SuppressLint("InflateParams")
public class NoTaskPrepareLiveFragment extends NoTaskShootingFragment implements
		InputFilter, View.OnClickListener, View.OnFocusChangeListener {
	private final String tag = NoTaskPrepareLiveFragment.class.getSimpleName();

	/**
	 * Static, so the title written in onDestroy outlives this fragment instance.
	 */
	private static String savedDescription = "";

	/**
	 * Set to false once a live start URL is requested, so onDestroy clears the labels and the
	 * saved title instead of keeping them.
	 */
	private boolean keepDescription = true;

	/**
	 * Every cover, crop and camera file is created under this external-storage folder.
	 */
	public static final String coverDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fangyan/live/cover/";

	/**
	 * Static and reassigned in each initViews call; the avatar loading callback and
	 * onActivityResult draw into whichever view was assigned last.
	 */
	private static ImageView coverView;

	/**
	 * File to upload as cover; null means no cover, and uploadCoverAndStart then goes straight to
	 * startLive.
	 */
	private static String coverPath;

	/**
	 * Cover path restored from preferences; after a successful upload it is deleted if the cover
	 * has changed since.
	 */
	private String previousCoverPath = "";

	private EditText descriptionEdit;

	private Button startButton;

	/**
	 * Fixed file the camera writes into; takePhoto recreates it each time.
	 */
	private String coverFilePath = coverDir + "cover.png";

	private SnsBar snsBar;

	private SPUtils settingSpUtils;

	private SPUtils userSpUtils;

	/**
	 * Buttons 1 and 2 begin the start flow and are disabled while it runs; button 3 starts from
	 * the share panel once a live URL exists.
	 */
	private Button startButton1, startButton2, startButton3;

	private RelativeLayout coverLayout;

	/**
	 * Result of getLiveStartUrl; startLive and the share buttons read it.
	 */
	private GetLiveUrlData liveUrlData;

	private LocationView locationView;

	private Button presetButton, highPresetButton, preset1Button,
			highPreset1Button;

	private ViewSwitcher setSwitcher, preSwitcher;

	private LinearLayout snsLayout, loadingLocLayout, locationLayout;

	private ImageButton jumpChooseButton;

	/**
	 * Read from preferences in initViews; when true, a fetched live URL opens the share panel
	 * instead of starting at once.
	 */
	private boolean needNext = true;

	private Button deleteLocButton;

	private TextView reLocView;

	private ImageView loadingView;

	private RelativeLayout highStateLayout;

	Animation loadingAnim;
	final int type = 1;
	private boolean flag = false;
	/**
	 * Last answer of checkCanStartLive; showStartError reads its err.msg.
	 */
	CanStartResult startResult;

	/**
	 * Only the right button at index 1 acts: it opens AccountActivity when
	 * FilterUtil.filterTouristsMode() returns true.
	 */
	private SettingViewDialog.DialogClickCallBack dialogCallBack = new SettingViewDialog.DialogClickCallBack() {

		@Override
		public void leftClick(int index) {
		}

		@Override
		public void rightClick(int index) {
			switch (index) {
			case 1:
				if (FilterUtil.filterTouristsMode()) {
					CommonUtil.startActivity(activity, new Intent(activity, AccountActivity.class));
				}
				;
				break;

			}
		}
	};

	/**
	 * Saves the current title to savedDescription, or, when a start was requested, clears
	 * LabelFragment.labels and the saved title. It is skipped when the view was never created.
	 */
	@Override
	public void onDestroy() {
		if (descriptionEdit != null) {
			if (keepDescription) {
				savedDescription = descriptionEdit.getText().toString();
			} else {
				LabelFragment.labels = null;
				savedDescription = "";
			}
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Preferences must be created before initViews and initCover, which both read userSpUtils.
		final View view = inflater.inflate(R.layout.shooting_no_task_live_prepare, null);
		settingSpUtils = new SPUtils("setting", getActivity());
		userSpUtils = new SPUtils(SPUtils.getUserSPName(), getActivity());
		Log.e(tag, "onCreateView  mUserSPUtils name : " +SPUtils.getUserSPName());
		// Cleared before initCover so a path from an earlier instance of the static field is not
		// reused.
		coverPath = null;
		initViews(view);
		initCover();
		PhoneUtils.setupScreen(activity);
		return view;
	}

	private View rootView = null;

	private void initViews(final View view) {
		descriptionEdit = (EditText) view.findViewById(R.id.description);
		// Prefills the title with activity.vid when it is non-empty, otherwise with the user's
		// nickname.
		if( activity.vid != null && !activity.vid.isEmpty()){
			descriptionEdit.setText(activity.vid);
		}else{
			// 设置默认的直播标题
			descriptionEdit.setText(AppGlobalInfor.sUserAccount.nick + "");
		}
		addTextWatcher();

		descriptionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				activity.onInputFocusChanged(hasFocus, v);
			}
		});
		descriptionEdit.requestFocus();
		activity.onInputFocusChanged(true, descriptionEdit);

		// Ensures the shared label list exists; onDestroy may have set it to null after a start.
		if (LabelFragment.labels == null) {
			LabelFragment.labels = new ArrayList<>();
		}

		coverLayout = (RelativeLayout) view
				.findViewById(R.id.ly_shooting_cover);
		coverLayout.setOnClickListener(this);
		coverView = (ImageView) view.findViewById(R.id.iv_cover);

		view.findViewById(R.id.back).setOnClickListener(this);

		Log.v(tag, "onCreateView: " + this);

		setSwitcher = (ViewSwitcher) view.findViewById(R.id.vs_set);
		preSwitcher = (ViewSwitcher) view.findViewById(R.id.pre_switcher);

		// Replaces the anonymous focus listener set above; both forward focus to
		// activity.onInputFocusChanged.
		descriptionEdit.setOnFocusChangeListener(this);
		descriptionEdit.requestFocus();
		activity.onInputFocusChanged(true, descriptionEdit);

		loadingAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.loading_anim);
		LinearInterpolator lir = new LinearInterpolator();
		loadingAnim.setInterpolator(lir);

		snsBar = (SnsBar) view.findViewById(R.id.sns_bar);
		snsBar.setClickListener(this);

		startButton1 = (Button) view.findViewById(R.id.btn_start_1);
		startButton1.setOnClickListener(this);
		startButton2 = (Button) view.findViewById(R.id.btn_start_2);
		startButton2.setOnClickListener(this);
		startButton3 = (Button) view.findViewById(R.id.btn_start_3);
		startButton3.setOnClickListener(this);

		presetButton = (Button) view.findViewById(R.id.btn_live_pre_set);
		presetButton.setOnClickListener(this);
		highPresetButton = (Button) view
				.findViewById(R.id.btn_live_pre_high_set);
		highPresetButton.setOnClickListener(this);

		preset1Button = (Button) view.findViewById(R.id.btn_live_pre_set1);
		preset1Button.setOnClickListener(this);
		highPreset1Button = (Button) view
				.findViewById(R.id.btn_live_pre_high_set1);
		highPreset1Button.setOnClickListener(this);

		snsLayout = (LinearLayout) view.findViewById(R.id.ly_sns);
		jumpChooseButton = (ImageButton) view.findViewById(R.id.ibtn_jump_choose);
		jumpChooseButton.setOnClickListener(this);
		jumpChooseButton.setTag(false);

		deleteLocButton = (Button) view.findViewById(R.id.btn_del_loc);
		deleteLocButton.setOnClickListener(this);

		reLocView = (TextView) view.findViewById(R.id.tv_re_loc);
		reLocView.setOnClickListener(this);

		loadingLocLayout = (LinearLayout) view
				.findViewById(R.id.ly_location_loading);
		locationLayout = (LinearLayout) view.findViewById(R.id.ly_location);

		loadingView = (ImageView) view.findViewById(R.id.iv_loading);

		startCountView = (TextView) view.findViewById(R.id.tv_start_count);
		highStateLayout = (RelativeLayout) view.findViewById(R.id.ry_high_state);

		locationView = (LocationView) view.findViewById(R.id.location_view);
		// The loading row shows until LocationView calls back. On success the delete button
		// appears; on error the re-locate text appears.
		showLoading(true);
		locationView.setLocationCallBack(new LocationView.ILocationCallBack() {

			@Override
			public void locationSuccess() {
				showLoading(false);
				setLocationState(false);
			}

			@Override
			public void locationErr() {
				showLoading(false);
				setLocationState(true);
			}
		});

		// Both stored flags default to true, so a first run shows "next" labels and the
		// advanced-settings layout.
		needNext = (Boolean) userSpUtils.get("KEY_LIVE_PRE_NEED_NEXT", true);
		if (needNext) {
			startButton1.setText(getString(R.string.live_pre_next));
			startButton2.setText(getString(R.string.live_pre_next));
		} else {
			startButton1.setText(getString(R.string.live_start));
			startButton2.setText(getString(R.string.live_start));
		}

		if ((Boolean) userSpUtils.get("KEY_LIVE_PRE_HIGH_SET", true)) {
			highStateLayout.setVisibility(View.VISIBLE);
		} else {
			highStateLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * A cover saved in preferences is used only if its file still exists. Otherwise the avatar
	 * becomes the cover: it is copied from the image loader's disk cache, or downloaded and saved
	 * when the copy fails.
	 */
	private void initCover() {
		coverPath = (String) userSpUtils.get("KEY_LIVE_PRE_COVER",
				"");
		if ("".equals(coverPath)) {
			coverPath = null;
		}
		Log.e(tag, "initView coverPath : " + coverPath);
		if (coverPath != null) {
			previousCoverPath = coverPath;
			File cover = new File(coverPath);
			if (cover.isFile()) {
				Bitmap bitmap = decodeBitmap(Uri.fromFile(new File(coverPath)));
				coverView.setImageBitmap(bitmap);
			} else {
				coverPath = null;
			}
		}

		if (coverPath == null) {
			// Removes an earlier avatar-derived cover before copying the current avatar over it.
			File coverPicture = new File(coverDir + getCoverName() + ".png");
			if (coverPicture.isFile()) {
				coverPicture.delete();
			}
			String imagePath = FangYanApplication
					.getImageLoader(activity)
					.getDiskCache()
					.get(AppGlobalInfor.sUserAccount.avatar).getPath();
			boolean flag = FileUtil
					.copyFile(
							imagePath,
							coverDir + getCoverName() + ".png");
			if (flag) {
				coverPath = coverDir + getCoverName() + ".png";
				displayImage2(coverView, AppGlobalInfor.sUserAccount.avatar);
			} else {
				loadAvatarCover();
			}
		}
	}

	/**
	 * Builds the avatar cover file name from the first 16 of the 32 hex characters of an MD5. The
	 * MD5 is taken over the avatar's disk-cache file name joined by "_" with the user id, so the
	 * file becomes coverDir plus those 16 characters plus ".png".
	 */
	private String getCoverName() {
		return MD5Util.getMD5String(FangYanApplication.getImageLoader(activity)
				.getDiskCache().get(AppGlobalInfor.sUserAccount.avatar)
				.getName()
				+ "_" + AppGlobalInfor.sInfor.userId).substring(0, 16);
	}

	/**
	 * Used when the disk-cache copy fails. On completion the downloaded bitmap is shown and saved
	 * to the avatar cover path, which also becomes coverPath; a failure or cancel leaves coverPath
	 * null.
	 */
	private void loadAvatarCover() {
		FangYanApplication.getImageLoader(activity).loadImage(
				AppGlobalInfor.sUserAccount.avatar, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						coverView.setImageBitmap(loadedImage);
						coverPath = coverDir + getCoverName() + ".png";
						FileUtil.saveBitmap(coverPath, loadedImage);
						Log.e(tag, "onLoadingComplete coverPath : " + coverPath);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}

	/**
	 * Switches between the spinning loading row and the location row; the animation is cleared
	 * when hidden.
	 */
	private void showLoading(boolean needLoad) {
		if (needLoad) {
			loadingView.startAnimation(loadingAnim);
			locationLayout.setVisibility(View.GONE);
			loadingLocLayout.setVisibility(View.VISIBLE);
		} else {
			loadingView.clearAnimation();
			locationLayout.setVisibility(View.VISIBLE);
			loadingLocLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Reached when needNext is true and a live URL has arrived; the share panel replaces the
	 * settings switcher.
	 */
	private void showSnsPanel() {
		snsLayout.setVisibility(View.VISIBLE);
		setSwitcher.setVisibility(View.GONE);
	}

	private void displayImage2(final ImageView imageView, final String url) {
		FangYanApplication.getImageLoader(imageView.getContext()).displayImage(
				url, imageView);
	}

	private void hideKeyboard(Context context, View v) {
		((InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Limits the title to 18 characters. A pasted 20-character title keeps its first 18, the
	 * cursor moves to the end and a toast is shown. The setText call triggers afterTextChanged
	 * again, but the length is then 18, so no further cut happens.
	 */
	private void addTextWatcher() {
		descriptionEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (descriptionEdit.getText().toString().length() > 18) {
					descriptionEdit.setText(descriptionEdit.getText()
							.toString().substring(0, 18));
					descriptionEdit.setSelection(descriptionEdit.length());
					Toast.show(activity, getString(R.string.live_pre_title_so_long));
				}
			}
		});
	}

	/**
	 * Both buttons of this dialog only dismiss it; the start flow simply stops.
	 */
	private void showNoNetDialog() {
		TastConfirmDialogFragment dialog = new TastConfirmDialogFragment(
				new TastConfirmDialogFragment.ConfirmDialogCallBack() {

					@Override
					public void onRightClick(View v) {
					}

					@Override
					public void onLeftClick(View v) {
					}

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
					}
				}, getString(R.string.err_net_no_support), true);
		dialog.show(getFragmentManager(), "");
	}

	/**
	 * Disables input while the server decides. Any answer is marshalled to messageHandler: code 0
	 * gives WHAT_SUCCESS, and a non-zero code or a non-CanStartResult payload gives
	 * WHAT_SESSION_ERROR.
	 */
	private void checkLiveStart(){
		setInputEnabled(false);
		activity.getLiveRequest().checkCanStartLive(new OnRequestListener() {

			@Override
			public void onResponse(String url, int status, Object data,
					int op_id, Request request, Map<String, String> map) {
				if(data!=null && data instanceof CanStartResult) {
					startResult = (CanStartResult)data;
					if (startResult.code ==0) {
						messageHandler.sendEmptyMessage(WHAT_SUCCESS);
					}else {
						messageHandler.sendEmptyMessage(WHAT_SESSION_ERROR);
					}
				}else {
					messageHandler.sendEmptyMessage(WHAT_SESSION_ERROR);
				}
			}
		});
	}

	/**
	 * Re-enables the inputs disabled by checkLiveStart so the user can retry.
	 */
	public void onTaskSessionError() {
		setInputEnabled(true);
		android.widget.Toast.makeText(activity, R.string.err_task_session,android.widget.Toast.LENGTH_SHORT).show();
	}

	/**
	 * startButton is the button the user pressed in onClick; its label shows progress.
	 */
	public void onLiveStarting() {
		startButton.setText(R.string.live_starting);
		uploadCoverAndStart();
	}

	
	/**
	 * Needs startResult set by checkLiveStart, since the dialog title is its error message.
	 */
	public void  showStartError(){
		setInputEnabled(true);
		SettingViewDialog dialog = new SettingViewDialog(activity, false,type);
		dialog.setTitleText(startResult.err.msg);
		dialog.setButtonText(R.string.cancel,R.string.ok2);
		dialog.setButtonListener(dialogCallBack);
		dialog.show();
	}
	
	/**
	 * Start button 3 is left alone; it lives in the share panel.
	 */
	private void setInputEnabled(boolean enabled) {
		descriptionEdit.setEnabled(enabled);
		coverLayout.setEnabled(enabled);
		locationView.setEnabled(enabled);
		snsBar.setEnabled(enabled);
		
		startButton1.setEnabled(enabled);
		startButton2.setEnabled(enabled);
	}
	
	@Override
	public String getTitle() {
		return "";
	}

	@Override
	public void onResume() {
		super.onResume();
		descriptionEdit.requestFocus();
		activity.onInputFocusChanged(true, descriptionEdit);
		if( liveUrlData != null ){
		}
		// Uses setSwitcher only for its window token to hide the soft keyboard.
		hideKeyboard(activity, setSwitcher);
	}

	/**
	 * An empty title falls back to the nickname followed by the "live" string.
	 */
	private String getDescription() {

		String title = descriptionEdit.getText().toString();
		if (title == null || title.length() == 0) {
			title = AppGlobalInfor.sUserAccount.nick + ""
					+ getString(R.string.live);
		}
		return title;
	}

	/**
	 * Sends location, title and cover id to get a live URL. A missing location leaves those fields
	 * unset and a null cover id is sent as an empty string. A reply is ignored once the activity
	 * is finishing.
	 */
	private void startLiveUrl(String cover_id) {
		keepDescription = false;

		Location loc = locationView.getLocation();
		GetLiveStartUrlParm parm = new GetLiveStartUrlParm();
		parm.hw_id = AppGlobalInfor.sUserAccount.hw_id;
		Log.e(tag, "getLiveStartUrl loc.address :"+(loc != null ? loc.address : null));
		if (loc != null) {
			parm.latitude = loc.latitude;
			parm.longitude = loc.longitude;
			parm.addr = loc.addrStr;
		}

		parm.desc = getDescription();
		if (cover_id != null) {
			parm.cover_id = cover_id;
		} else {
			parm.cover_id = "";
		}
		activity.getLiveRequest().getLiveStartUrl(parm, new IDataCallback() {

			@Override
			public void onReceiveData(IData data) {
				handleLiveUrl((GetLiveUrlData) data);
			}

			public void handleLiveUrl(GetLiveUrlData data) {
				if (activity != null && !activity.isFinishing()) {
					// On failure the inputs come back and the pressed button shows the restart
					// label.
					if (data == null || data.liveUrl == null) {
						Toast.show(activity, R.string.err_get_live_url);
						setInputEnabled(true);
						startButton.setText(R.string.live_restarting);
					} else {
						liveUrlData = data;
						if( needNext){
							showSnsPanel();
						}else{
							startLive();
						}
					}
				}
			}
		});
	}

	/**
	 * Shares the live's vid with the avatar as image. The tapped view's id tells SnsBar which
	 * channel to use, and liveUrlData must be non-null here.
	 */
	private void shareToSns(GetLiveUrlData data, View shareId) {
		ShareData shareData = new ShareData();
		shareData.description = getString(R.string.live_pre_sns_title2);
		shareData.title = getString(R.string.live_pre_sns_title1);
		shareData.image = AppGlobalInfor.sUserAccount.avatar;
		shareData.target = data.vid;
		shareData.type = 2;
		Log.e(tag, "getLiveStartUrl  shareId:"+shareId);
		snsBar.setShareData(shareData);
		snsBar.share(shareId.getId());
	}

	private void hideInputMethod() {
		((InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				descriptionEdit.getWindowToken(), 0);
	}

	/**
	 * UploadLiveCover reports through messageHandler with WHAT_COVER_UPLOAD_COMPLETE, carrying the
	 * cover id in msg.obj.
	 */
	private void uploadCoverAndStart() {
		if (coverPath != null) {
			new UploadLiveCover(activity, coverPath, messageHandler).run();
		} else {
			startLive();
		}
	}

	/**
	 * Bound to the looper of the thread that builds the fragment. It drives the start steps in
	 * order and drops every message once the activity is gone or finishing.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (activity == null || activity.isFinishing()) {
				return;
			}
			switch (msg.what) {

			case WHAT_COVER_UPLOAD_COMPLETE: {
				// A null id means the upload failed; the flow stops and the inputs come back.
				if (msg.obj == null) {
					Toast.show(activity, R.string.err_get_live_url);
					setInputEnabled(true);
					startButton.setText(R.string.live_restarting);
				} else {
					if( !previousCoverPath.equals(coverPath) ){
						FileUtil.deleteFile(previousCoverPath);
					}
					Log.e(tag, "WHAT_UPLOAD_COMPLETE coverPath : "+coverPath + "  msg.obj :"+msg.obj);
					// The returned id is compared with the avatar cover name; when they differ,
					// the current path is stored as the cover to restore next time.
					if( !getCoverName().equals(msg.obj.toString()) ){
						userSpUtils.put("KEY_LIVE_PRE_COVER", coverPath);
					}
					startLiveUrl((String) msg.obj);
					}
			}
				break;
			case WHAT_SUCCESS: {
				onLiveStarting();
				}
				break;
				
			case WHAT_SESSION_ERROR:{
				onTaskSessionError();
				}
				break;
				
			case WHAT_START_ERROR:{
				showStartError();
				}
				break;
			// A message with what 1 starts the live directly.
			case 1: {
				startLive();
				break;
			}
			}
		}
	};

	/**
	 * Message codes for messageHandler; the upload code is taken from UploadLiveCover so both
	 * sides agree.
	 */
	private final static int WHAT_COVER_UPLOAD_COMPLETE = UploadLiveCover.MSG_UPLOAD_DONE;
	private final static int WHAT_SUCCESS = 0x1119;
	private final static int WHAT_SESSION_ERROR = 0x1117;
	private final static int WHAT_START_ERROR = 0x1118;

	/**
	 * Passes the visible height to the layout helper, for example 1920 − 800 = 1120 while an
	 * 800-pixel keyboard shows.
	 */
	@Override
	public void onSoftInputChanged(boolean show, int inputHeight, int maxHeight) {
		super.onSoftInputChanged(show, inputHeight, maxHeight);
		ImeUtil.adjustLayout(getView(), maxHeight - inputHeight, maxHeight);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start_1:
		case R.id.btn_start_2:
			startButton = (Button) v;
			checkCoverAndStart();
			break;

		case R.id.ibtn_jump_choose:
			// The tag holds the selected state: selecting stores NEED_NEXT false, deselecting
			// stores true. initViews reads the choice when the view is next created.
			if ((Boolean) jumpChooseButton.getTag()) {
				jumpChooseButton
						.setBackgroundResource(R.drawable.ic_live_pre_choose);
				jumpChooseButton.setTag(false);
				userSpUtils.put("KEY_LIVE_PRE_NEED_NEXT", true);
			} else {
				jumpChooseButton
						.setBackgroundResource(R.drawable.ic_live_pre_choose_press);
				jumpChooseButton.setTag(true);
				userSpUtils.put("KEY_LIVE_PRE_NEED_NEXT", false);
			}
			break;
		case R.id.back:
			onBackPressed();
			break;
		case R.id.btn_live_pre_set1:
			setSwitcher.showNext();
			hideKeyboard(activity, descriptionEdit);
			break;
		// Hides the advanced-settings layout and remembers that in preferences so initViews keeps
		// it hidden.
		case R.id.btn_live_pre_high_set:
			setSwitcher.showPrevious();
			hideKeyboard(activity, descriptionEdit);
			userSpUtils.put("KEY_LIVE_PRE_HIGH_SET", false);
			highStateLayout.setVisibility(View.GONE);
			break;
		case R.id.btn_start_3:
			// Only works after a live URL has been fetched.
			if (liveUrlData != null) {
				startLive();
			}
			break;
		// Overwrites the location with the fixed values shown and switches the row to the state
		// that offers re-location.
		case R.id.btn_del_loc:
			locationView.setLocation(1.0, 1.0, "", "", "");
			setLocationState(true);
			break;
		case R.id.tv_re_loc:
			showLoading(true);
			locationView.requestLocation();
			break;
		case R.id.ly_shooting_cover:
			hideInputMethod();
			showSelectPicDialog();
			break;

		// Each share channel checks that at least one of its listed packages is installed before
		// sharing.
		case R.id.sns_wx:
			if (PhoneUtils.isAppInstalled(activity, "com.tencent.mm")) {
				shareToSns(liveUrlData, v);
			} else {
				Toast.show(activity, "");
			}

			break;

		case R.id.sns_wf:
			if (PhoneUtils.isAppInstalled(activity, "com.tencent.mm")) {
				shareToSns(liveUrlData, v);
			} else {
				Toast.show(activity, "");
			}
			break;

		case R.id.sns_qq:
			if (PhoneUtils.isAppInstalled(activity, "com.tencent.mobileqq")) {
				shareToSns(liveUrlData, v);
			} else {
				Toast.show(activity, "");
			}
			break;
		case R.id.sns_qz:
			if (PhoneUtils.isAppInstalled(activity, "com.tencent.mobileqq")
					|| PhoneUtils.isAppInstalled(activity, "com.qzone")) {
				shareToSns(liveUrlData, v);
			} else {
				Toast.show(activity, "");
			}
			break;
		case R.id.sns_wb:
			if (PhoneUtils.isAppInstalled(activity, "com.sina.weibog3")
					|| PhoneUtils.isAppInstalled(activity, "com.sina.weibotab")
					|| PhoneUtils.isAppInstalled(activity, "com.sina.weibo")) {
				shareToSns(liveUrlData, v);
			} else {
				Toast.show(activity, "");
			}
			break;

		case R.id.location_view:
			checkLocation();
			break;
		}
	}

	/**
	 * true shows the re-locate text and hides the delete button and background; false shows the
	 * delete button over the location background.
	 */
	private void setLocationState(boolean state) {
		if (state) {
			deleteLocButton.setVisibility(View.GONE);
			reLocView.setVisibility(View.VISIBLE);
			locationView.setTextColor(Color.parseColor(""));
			locationView.setBackground(null);
		} else {
			reLocView.setVisibility(View.GONE);
			deleteLocButton.setVisibility(View.VISIBLE);
			locationView.setTextColor(Color.parseColor(""));
			locationView
					.setBackgroundResource(R.drawable.live_pre_location_bj);
		}
	}

	/**
	 * Rejects a cover shorter than 500 pixels on either side. A 400×800 image fails on width and
	 * shows a tip. A cover that cannot be decoded, or no cover, passes. Only network types 3 and 4
	 * go on to the server check.
	 */
	private void checkCoverAndStart() {
		if (coverPath != null) {
			Bitmap bitmap = decodeBitmap(Uri.fromFile(new File(coverPath)));
			if (bitmap != null && (bitmap.getWidth() < 500
					|| bitmap.getHeight() < 500)) {
				showCoverSizeTip();
				return;
			}
		}

		boolean bn = (Boolean) settingSpUtils.get(
				"KEY_SGNET", false);
		int state = NetworkMonitor.getNetworkType(activity);
		if (state == 4) {
			checkLiveStart();
		} else if (state == 3) {
			checkLiveStart();
		} else {
			showNoNetDialog();
		}
	}

	/**
	 * Always consumes back and asks before leaving.
	 */
	@Override
	public boolean onBackPressed() {
		Log.e(tag, " onBackPressed ----------------------");
		showExitConfirm();
		return true;
	}

	private void showExitConfirm() {
		// The right button finishes the activity; any click dismisses the dialog.
		final ConfirmDialog dialog = new ConfirmDialog(getActivity(), true);
		dialog.setTitleText("");
		dialog.setButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_btn_right:
					getActivity().finish();
					break;

				default:
					break;
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Only warns when LocationView has no location.
	 */
	private void checkLocation() {
		Location loc = locationView.getLocation();
		if (loc == null) {
			Toast.show(getActivity(),
					R.string.location_invalid_2);
			return;
		}
	}

	/**
	 * Ignores positions and returns MyInputFilter's filtered form of the inserted text.
	 */
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		return MyInputFilter.filterText(source);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap;
		switch (requestCode) {
		// Gallery result: an image under 500 pixels wide, or one that cannot be decoded, is
		// cropped without a fixed output size; otherwise it is cropped to 500×500.
		case REQUEST_CODE_PHOTO_PICKED:
			if (resultCode == Activity.RESULT_OK && data != null) {
				bitmap = getBitmapFromIntent(data);
				Log.e(tag, "REQUEST_CODE_PHOTO_PICKED: data = " + data
						+ "  coverPath:" + coverPath + "  bitmap :" + bitmap);
				if (bitmap == null || bitmap.getWidth() < 500) {
					startCrop(data.getData(), 500, false);
				} else {
					startCrop(data.getData(), 500, true);
				}
			}
			break;
		// A cancelled camera shot deletes the prepared file; a taken one is cropped to 500×500.
		case REQUEST_CODE_CAMERA:
			File cameraFile = new File(coverFilePath);
			if (resultCode != Activity.RESULT_OK) {
				cameraFile.delete();
			} else {
				startCrop(Uri.fromFile(cameraFile), 500, true);
			}
			break;

		// Crop result: coverPath becomes the returned URI's path, or else the tempPath that
		// startCrop created. Decoding falls back to the sampled loader.
		case CHOOSE_BIG_PICTURE:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					bitmap = null;
					if (data.getData() != null) {
						coverPath = data.getData().getPath();
						bitmap = getBitmapFromIntent(data);
					} else {
						if (tempPath != null) {
							coverPath = tempPath;
							bitmap = decodeBitmap(Uri.fromFile(new File(
									coverPath)));
							if (bitmap == null) {
								bitmap = loadBitmapFromUri(Uri
										.fromFile(new File(coverPath)));
							}
						}
					}
					Log.e(tag, "CHOOSE_BIG_PICTURE: data = " + data
							+ "  coverPath:" + coverPath + "  bitmap :"
							+ bitmap);
					coverView.setImageBitmap(bitmap);
				} else {
					// Returns before super.onActivityResult when the crop result carries no
					// intent.
					return;
				}
			}
			break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showCoverSizeTip() {
		ConfirmDialog dialog = new ConfirmDialog(getActivity(), true);
		dialog.setTitleText(getString(R.string.live_pre_cover_xy_low));
		dialog.setTitle2Text(getString(R.string.live_pre_cover_xy_low2));
		dialog.setButtonVisible(false, true);
		dialog.show();
	}

	/**
	 * Reads through the ContentResolver, so content and file URIs both work. A missing file yields
	 * null, and the stream is closed either way.
	 */
	private Bitmap decodeBitmap(Uri coverUri) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = activity.getContentResolver().openInputStream(coverUri);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			IOUtil.closeAll(in);
		}
		return bitmap;
	}

	/**
	 * Tries a full decode of the intent's URI, then the intent's thumbnail or sampled loading.
	 */
	private Bitmap getBitmapFromIntent(Intent data) {
		Bitmap bitmap = decodeBitmap(data.getData());
		if (bitmap == null) {
			bitmap = loadBitmapFromIntent(data);
		}
		return bitmap;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		activity.onInputFocusChanged(hasFocus, view);
	}

	/**
	 * Option 1 takes a photo and option 2 picks from the gallery; both end in startCrop.
	 */
	private void showSelectPicDialog() {
		SelectPicDialog dialog = new SelectPicDialog(getActivity());

		dialog.setOnSelectPicListener(new SelectPicDialog.OnSelectPicListener() {

			@Override
			public void onSelectPicClick(int flag) {
				switch (flag) {
				case 1:
					takePhoto();
					break;

				case 2:
					pickFromGallery();
					break;

				default:
					break;
				}
			}
		});
		dialog.show();
	}

	/**
	 * Asks a crop activity for a 1:1 JPEG written to a fresh temp file. The result returns as
	 * CHOOSE_BIG_PICTURE, and outputX/outputY are set only when ouputSize is true.
	 */
	private void startCrop(Uri source, int photoSize, boolean ouputSize) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(source, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		if (ouputSize) {
			intent.putExtra("outputX", photoSize);
			intent.putExtra("outputY", photoSize);
		}
		intent.putExtra("return-data", false);
		intent.putExtra("output", getTempUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, CHOOSE_BIG_PICTURE);
	}

	/**
	 * Content and file URIs go through getBmpFromUri; any other scheme is treated as a file path
	 * string. Both use 512 and ARGB_4444, and exceptions leave null.
	 */
	private Bitmap loadBitmapFromUri(Uri uri) {
		if (uri == null) {
			return null;
		}
		Bitmap bitmap = null;
		try {
			String scheme = uri.getScheme();
			if (ContentResolver.SCHEME_CONTENT.equals(scheme)
					|| ContentResolver.SCHEME_FILE.equals(scheme)) {
				bitmap = BitmapUtils.getBmpFromUri(getActivity(), uri, 512,
						Bitmap.Config.ARGB_4444, true, true, false);
			} else {
				bitmap = BitmapUtils.getBmpFromFile(uri.toString(), 512,
						Bitmap.Config.ARGB_4444, true, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (bitmap == null) {
			bitmap = null;
		}
		return bitmap;
	}

	private Bitmap loadBitmapFromIntent(Intent data) {

		if (data == null) {
			return null;
		}
		// The "data" extra is the bitmap some pickers return inline; the URI is loaded only when
		// it is absent.
		Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
		if (bitmap == null) {
			Uri imgUri = data.getData();
			if (imgUri == null) {
				return null;
			}
			try {
				String scheme = imgUri.getScheme();
				if (ContentResolver.SCHEME_CONTENT.equals(scheme)
						|| ContentResolver.SCHEME_FILE.equals(scheme)) {
					bitmap = BitmapUtils.getBmpFromUri(getActivity(), imgUri,
							512, Bitmap.Config.ARGB_4444, true, true, false);
				} else {
					bitmap = BitmapUtils.getBmpFromFile(imgUri.toString(), 512,
							Bitmap.Config.ARGB_4444, true, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (bitmap == null) {
				bitmap = null;
			}
		}
		return bitmap;
	}

	/**
	 * The gallery picker gets a 1:1, 512-pixel hint; its result returns as
	 * REQUEST_CODE_PHOTO_PICKED.
	 */
	private void pickFromGallery() {
		File cameraFile = new File(coverFilePath);
		Log.v(tag, "redirectSelectPhotos");
		try {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 512);
			intent.putExtra("outputY", 512);
			intent.setDataAndType(Uri.fromFile(cameraFile),
					"image/*");
			startActivityForResult(intent, REQUEST_CODE_PHOTO_PICKED);

		} catch (Exception e) {
			android.widget.Toast.makeText(getActivity(), "",
					android.widget.Toast.LENGTH_LONG).show();
		}
	}

	private String tempName;

	private String tempPath;

	private Uri getTempUri() {
		File file = createTempFile();
		return file == null ? null : Uri.fromFile(file);
	}

	/**
	 * Creates the file as a side effect and sets tempName and tempPath, which CHOOSE_BIG_PICTURE
	 * later reads. The name comes from the first 16 hex characters of an MD5 of the current millis
	 * and the user id, so each crop gets a new file. An IOException returns null, and getTempUri
	 * then gives no output URI.
	 */
	private File createTempFile() {
		tempName = MD5Util.getMD5String(System.currentTimeMillis() + "_"
				+ AppGlobalInfor.sInfor.userId).substring(0, 16);
		tempPath = coverDir + tempName + ".png";
		Log.e(tag, "getTempFile  coverPath :" + tempPath);
		File file = new File(coverDir, tempName + ".png");
		File cacheDir = new File(coverDir);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			file = null;
			e.printStackTrace();
		}
		return file;
	}

	private void takePhoto() {
		Log.v(tag, "redirectSelectCamera");
		// Recreates the empty camera file, creates the folder when missing, and lets the camera
		// write into it via EXTRA_OUTPUT.
		try {
			// Launch camera to take a cover photo
			File cameraFile = new File(coverFilePath);
			File cacheDir = new File(coverDir);
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			try {
				if (cameraFile.exists() == true) {
					cameraFile.delete();
				}
				cameraFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Intent currentDateTime = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE, null);
			currentDateTime.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(cameraFile));
			startActivityForResult(currentDateTime, REQUEST_CODE_CAMERA);
		} catch (Exception e) {
			e.printStackTrace();
			android.widget.Toast.makeText(getActivity(), "\u672a\u627e\u5230\u7167\u76f8\u673a",
					android.widget.Toast.LENGTH_LONG).show();
		}
	}

	private static final int REQUEST_CODE_CAMERA = 101;
	private static final int REQUEST_CODE_PHOTO_PICKED = 100;
	private static final int CHOOSE_BIG_PICTURE = 102;

	/**
	 * Hands the live data to the activity, flips to the countdown view and starts the countdown,
	 * but only on network types 3 or 4.
	 */
	private void startLive() {
		int state = NetworkMonitor.getNetworkType(activity);
		if (state == 3
				|| state == 4) {
			activity.setLiveData(true, liveUrlData);
			preSwitcher.showNext();
			countdownHandler.post(countdownRunnable);
		} else {
			showNoNetDialog();
		}
	}

	/**
	 * Counts 3, 2, 1; the runnable decrements it after showing each digit.
	 */
	private int countdown = 3;

	Handler countdownHandler = new Handler();
	private TextView startCountView;

	/**
	 * Each run shows the digit and reschedules itself after 1000 ms. Starting at 3, it shows 3, 2
	 * and 1, and on the fourth run, about 3 s later, countdown is 0 and shooting starts. Only the
	 * digit 1 animates with fill-after, so its final frame stays on screen.
	 */
	Runnable countdownRunnable = new Runnable() {

		@Override
		public void run() {
			if (activity == null) {
				return;
			}
			if (countdown < 1) {
				activity.startShooting();
				return;
			}
			startCountdownAnimation(countdown > 1 ? false : true);
			startCountView.setText(countdown + "");
			countdownHandler.postDelayed(this, 1000);
			countdown--;

		}

	};

	/**
	 * Animation loading failures are caught so the countdown keeps running.
	 */
	private void startCountdownAnimation(boolean flag) {
		try {
			Animation anim = AnimationUtils.loadAnimation(activity,
					R.anim.live_pre_count);
			anim.setFillAfter(flag);
			startCountView.startAnimation(anim);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
