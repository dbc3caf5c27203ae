/*
 * Runs the screen shown before a live broadcast, where the user sets a title, a cover image, a
 * location and an optional private-viewing password, then starts the stream. onCreateView builds
 * the views, restores the saved cover or falls back to the user's avatar, and asks the server
 * whether streaming is allowed. A tap on either start button runs checkAndStart, which checks that
 * answer, the cover and the network type before uploading the cover. The upload replies through
 * coverHandler with a cover id, and startLive sends that id to the server with the title,
 * location, password and mode. The server's data then goes to the OnPrepareSettingListener, which
 * also loads and stores the persisted KEY_LIVE_PRE_* settings.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.weldevel.base.utils.BitmapUtils;
import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.MD5Util;
import com.weldevel.base.utils.StringUtils;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.weldevel.base.utils.imageloader.listener.ImageReadyListener;
import com.weldevel.base.utils.IOUtil;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.dialog.ConfirmDialog;
import com.valrirel.fangyan.act.dialog.LivePasswordDialog;
import com.valrirel.fangyan.act.model.CanStartResult;
import com.valrirel.fangyan.act.view.LocationView;
import com.valrirel.fangyan.activity.account.SelectPicDialog;
import com.valrirel.fangyan.core.util.FileUtil;
import com.valrirel.fangyan.core.util.PermissionUtils;
import com.valrirel.fangyan.core.util.SPUtils;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.VideoApi;
import com.valrirel.fangyan.http.data.GetLiveStartUrlParm;
import com.valrirel.fangyan.http.data.LiveData;
import com.valrirel.fangyan.http.data.StartLiveDataResult;
import com.valrirel.fangyan.service.loc.Location;
import com.valrirel.fangyan.service.upload.UploadLiveCover;
import com.valrirel.fangyan.setting.AppFileConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Map;

/**
 * 直播前设置界面
 */
public class LivePrepareSettingFragment extends LiveFragment implements View.OnClickListener, LivePasswordDialog.RandomPasswordListener {

    /**
     * Request codes that tell apart the three activity results handled in onActivityResult:
     * gallery pick, camera capture and crop.
     */
    private static final int REQUEST_PICK_IMAGE = 100;
    private static final int REQUEST_TAKE_PHOTO = 101;
    private static final int REQUEST_CROP_IMAGE = 102;

    /**
     * Longest edge in pixels used by the scaled decoders, and the output size requested from the
     * gallery picker.
     */
    private static final int MAX_DECODE_SIZE = 512;
    /**
     * 512 - 12 = 500 pixels. A cover narrower or shorter than this triggers the low-resolution
     * dialog, and this is also the square size requested from the crop activity.
     */
    private static final int MIN_COVER_SIZE = MAX_DECODE_SIZE - 12;

    /**
     * Directory that holds every cover file this screen writes: the camera photo, crop outputs and
     * the avatar copy.
     */
    public static final String saveDir = AppFileConfig.getLiveCoverDir();
    /**
     * Fixed file the camera writes its photo into. takePhoto deletes and recreates it on every
     * capture.
     */
    private String tempCoverPath = saveDir + "cover.png";
    /**
     * Random 16-character name made by createTempCoverFile each time a crop is started.
     */
    private String tempCoverId;
    /**
     * Full path of the latest crop output file. onActivityResult uses it when the crop result
     * carries no data URI.
     */
    private String tempCoverFilePath;
    private ImageView coverImage;
    /**
     * Cover currently chosen for upload. Null means none; checkAndStart refuses to start until it
     * names a complete image file.
     */
    private String coverPath;

    private EditText descriptionView;
    private Button startButton;
    private Button startButton1;
    private Button startButton2;
    /**
     * These four buttons also act as tag values on settingSwitcher, recording which settings page
     * is showing.
     */
    private Button preSetButton;
    private Button preHighSetButton;
    private Button preSetButton1;
    private Button preHighSetButton1;
    private Button deleteLocButton;
    private TextView reLocText;
    private LocationView locationView;

    private LinearLayout locationLoadingLayout;
    private LinearLayout locationLayout;
    private ImageView loadingImage;
    Animation loadingAnimation;

    private RelativeLayout coverLayout;
    private RelativeLayout highStateLayout;      //高级设置界面
    private RelativeLayout privateContainer;     //私密直播布局

    private CheckBox watchCheckBox;
    private ImageView passwordImage;   //设置观看密码
    private String password;
    /**
     * Mirrors the private-live checkbox. startLive sets it again from the checkbox before deciding
     * which listener callback to fire.
     */
    private boolean watchEnabled = false;      //是否私密直播

    private OnPrepareSettingListener settingListener;
    /**
     * Loaded from the KEY_LIVE_PRE_NEED_NEXT setting. It picks the start-button label and, after a
     * successful start, whether onWatchChanged is called instead of onLiveReady.
     */
    private boolean needNext = true;
    private ViewSwitcher settingSwitcher;


    /**
     * Null until a checkCanStart response arrives. checkAndStart requests it again while it is
     * still null.
     */
    CanStartResult startResult;

    /**
     * Cover path read from settings at restore time. It is compared with coverPath after upload to
     * decide whether the old file is deleted.
     */
    private String lastCoverPath = "";

    /**
     * initViews must run before restoreCover, because restoreCover writes into coverImage. Both
     * call settingListener.loadSetting, so setSettingListener has to be called before the view is
     * created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.shooting_live_setting_prepare, null);
        initViews(view);
        restoreCover();

        // The permission check is sent right away so that the answer is usually present by the
        // time a start button is tapped.
        requestCanStart();

        return view;
    }

    /**
     * The default title is the task name when hosted by a TaskActivity that has one; otherwise it
     * is the user's nickname followed by a fixed suffix.
     */
    private void initViews(View v) {
        descriptionView = (EditText) v.findViewById(R.id.description);
        if (liveActivity instanceof TaskActivity) {
            String taskName = ((TaskActivity) liveActivity).getTaskName();
            if (StringUtils.isEmpty(taskName)) {
                descriptionView.setText(AppGlobalInfor.sUserAccount.nick + "的直播");
            } else {
                descriptionView.setText(taskName);
            }
        } else {
            descriptionView.setText(AppGlobalInfor.sUserAccount.nick + "的直播");
        }
        //最大输入长度
        addTitleWatcher();

        // Gaining focus shows the soft keyboard for the title field, and losing focus hides it.
        descriptionView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                liveActivity.setSoftInputVisible(arg1, arg0);
            }
        });
        descriptionView.requestFocus();
        liveActivity.setSoftInputVisible(true, descriptionView);

        coverLayout = (RelativeLayout) v.findViewById(R.id.ly_shooting_cover);
        coverLayout.setOnClickListener(this);
        coverImage = (ImageView) v.findViewById(R.id.iv_cover);
        v.findViewById(R.id.back).setOnClickListener(this);
        settingSwitcher = (ViewSwitcher) v.findViewById(R.id.vs_set);
        descriptionView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                liveActivity.setSoftInputVisible(arg1, arg0);
            }
        });
        descriptionView.requestFocus();
        liveActivity.setSoftInputVisible(true, descriptionView);

        // A linear interpolator keeps the loading animation running at a constant rate instead of
        // easing in and out.
        loadingAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.loading_anim);
        LinearInterpolator lin = new LinearInterpolator();
        loadingAnimation.setInterpolator(lin);

        startButton1 = (Button) v.findViewById(R.id.btn_start_1);
        startButton1.setOnClickListener(this);
        startButton2 = (Button)v.findViewById(R.id.btn_start_2);
        startButton2.setOnClickListener(this);
        preSetButton = (Button) v.findViewById(R.id.btn_live_pre_set);
        preSetButton.setOnClickListener(this);
        preHighSetButton = (Button) v.findViewById(R.id.btn_live_pre_high_set);
        preHighSetButton.setOnClickListener(this);
        preSetButton1 = (Button) v.findViewById(R.id.btn_live_pre_set1);
        preSetButton1.setOnClickListener(this);
        preHighSetButton1 = (Button) v.findViewById(R.id.btn_live_pre_high_set1);
        preHighSetButton1.setOnClickListener(this);

        deleteLocButton = (Button) v.findViewById(R.id.btn_del_loc);
        deleteLocButton.setOnClickListener(this);

        reLocText = (TextView) v.findViewById(R.id.tv_re_loc);
        reLocText.setOnClickListener(this);

        locationLoadingLayout = (LinearLayout) v.findViewById(R.id.ly_location_loading);
        locationLayout = (LinearLayout) v.findViewById(R.id.ly_location);

        loadingImage = (ImageView) v.findViewById(R.id.iv_loading);
        highStateLayout = (RelativeLayout) v.findViewById(R.id.ry_high_state);
        privateContainer = (RelativeLayout) v.findViewById(R.id.rl_private_live_container);

        //位置入口
        locationView = (LocationView) v.findViewById(R.id.location_view);

        // The location row shows the spinner until LocationView reports either success or error
        // through the callback below.
        showLoading(true);
        // Success switches the location label to its normal style with a delete button. Error
        // switches it to red text with a retry link.
        locationView.setLocationCallBack(new LocationView.ILocationCallBack() {
            @Override
            public void locationSuccess() {
                showLoading(false);
                updateLocationState(false);
            }

            @Override
            public void locationErr() {
                showLoading(false);
                updateLocationState(true);
            }
        });
        //是否是下一步还是开始直播
        needNext = (boolean) settingListener.loadSetting("KEY_LIVE_PRE_NEED_NEXT", true);
        // The same label goes on both start buttons, one on each page of settingSwitcher.
        if (needNext) {
            startButton1.setText(getString(R.string.live_pre_next));
            startButton2.setText(getString(R.string.live_pre_next));
        } else {
            startButton1.setText(getString(R.string.live_start));
            startButton2.setText(getString(R.string.live_start));
        }
        //是否显示高级设置
        boolean showHigh = (boolean) settingListener.loadSetting("KEY_LIVE_PRE_HIGH_SET", true);
        // The advanced section stays visible until the user taps its button once. That tap stores
        // false under KEY_LIVE_PRE_HIGH_SET, so the section stays hidden on later visits.
        if (showHigh) {
            highStateLayout.setVisibility(View.VISIBLE);
        } else {
            highStateLayout.setVisibility(View.GONE);
        }
        // The tag starts as preSetButton. showLowResDialog reads it to learn whether the advanced
        // page has already been left.
        settingSwitcher.setTag(preSetButton);

        // A click listener is used rather than a check listener, so onClick reads the checked
        // state after it has already flipped.
        watchCheckBox = (CheckBox) v.findViewById(R.id.cb_setWatch);
        watchCheckBox.setOnClickListener(this);
        passwordImage = (ImageView) v.findViewById(R.id.iv_setPassword);
        passwordImage.setOnClickListener(this);
    }

    /**
     * The title is limited to 18 characters after MyInputFilter runs. For example, pasting 20
     * characters keeps the first 18, moves the cursor to the end and shows a toast.
     */
    private void addTitleWatcher() {
        //追加输入过滤
        MyInputFilter.install(descriptionView);

        descriptionView.addTextChangedListener(new TextWatcher() {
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
                // The setText call below fires this watcher again, but the text is then exactly 18
                // characters, so the branch is not re-entered.
                if (descriptionView.getText().toString().length() > 18) {
                    descriptionView.setText(descriptionView.getText().toString()
                            .substring(0, 18));
                    descriptionView.setSelection(descriptionView.length());
                    Toast.show(liveActivity, getString(R.string.live_pre_title_so_long));
                }
            }
        });
    }

    //关键代码从缓存中直接拿
    private void restoreCover() {
        // An empty string is the stored default and is turned into null, meaning no saved cover.
        coverPath = (String) settingListener.loadSetting("KEY_LIVE_PRE_COVER", "");

        if ("".equals(coverPath)) {
            coverPath = null;
        }

        //判断图片文件是否合法
        if (coverPath != null) {
            // The path is remembered before the validity check. This way, even a saved file that
            // turns out to be broken can be deleted after a new cover uploads.
            lastCoverPath = coverPath;
            // The saved cover is displayed only if the file exists and BitmapUtils reports the
            // image as complete; otherwise it is dropped.
            if (new File(coverPath).isFile() && BitmapUtils.imgIsComplete(coverPath)) {
                Bitmap bitmap = decodeBitmap(Uri.fromFile(new File(coverPath)));
                coverImage.setImageBitmap(bitmap);
            } else {
                coverPath = null;
            }
        }

        // With no usable saved cover, the avatar is fetched asynchronously and used instead.
        if (coverPath == null) {
            loadAvatarAsCover();
        }
    }

    /**
     * Builds the first 16 hex characters of the MD5 of the avatar URL's hash code, an underscore
     * and the user id. The name stays the same for a given avatar and user, so the avatar copy
     * reuses one file.
     */
    private String buildCoverFileName() {
        return MD5Util.getMD5String(AppGlobalInfor.sUserAccount.avatar.hashCode() + "_"
                + AppGlobalInfor.sUserAccount.user_id).substring(0, 16);
    }

    /**
     * Loads the avatar asynchronously. When it is ready, it is shown and saved as a PNG named by
     * buildCoverFileName, and coverPath is pointed at that file. If the load fails, coverPath
     * stays null, and checkAndStart later asks the user to set a cover.
     */
    private void loadAvatarAsCover() {
        ImageLoaderProxy.getInstance().loadImageWithPrepareCall(liveActivity, AppGlobalInfor.sUserAccount.avatar, new ImageReadyListener() {
            @Override
            public void onResourceReady(Bitmap bitmap, int width, int height) {
                coverImage.setImageBitmap(bitmap);
                coverPath = saveDir + buildCoverFileName() + ".png";
                FileUtil.saveBitmap(coverPath, bitmap);
            }

            @Override
            public void onResourceFail(Exception e, String errorMsg) {

            }
        });
    }

    //显示加载中
    private void showLoading(boolean needLoading) {
        // True hides the location row and shows the spinning loader; false does the reverse.
        if (needLoading) {
            loadingImage.startAnimation(loadingAnimation);
            locationLayout.setVisibility(View.GONE);
            locationLoadingLayout.setVisibility(View.VISIBLE);
        } else {
            loadingImage.clearAnimation();
            locationLayout.setVisibility(View.VISIBLE);
            locationLoadingLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Callbacks to the host. The first two read and write persisted settings by key and default.
     * After a successful start, onStartData receives the server's live data, followed by either
     * onWatchChanged or onLiveReady.
     */
    public interface OnPrepareSettingListener {
        public Object loadSetting(String key, Object defval);

        public void saveSetting(String key, Object value);

        public void onStartData(LiveData data);

        public void onLiveReady(boolean needTaskPost);

        /**
         * @param isFree is watchEnable
         */
        public void onWatchChanged(boolean isFree);
    }

    /**
     * Must be set before onCreateView, because initViews and restoreCover read settings through
     * it.
     */
    public void setSettingListener(OnPrepareSettingListener settingListener) {
        this.settingListener = settingListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        descriptionView.requestFocus();
        // A fresh location is requested every time the fragment resumes.
        locationView.requestLocation();
        liveActivity.setSoftInputVisible(true, descriptionView);
        hideKeyboard(liveActivity, settingSwitcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                liveActivity.onBackPressed();
                break;
            // Moves the switcher back a page and persists that the advanced section should no
            // longer show. The switcher is then tagged with preHighSetButton, so showLowResDialog
            // knows this step has already happened.
            case R.id.btn_live_pre_high_set:
                settingSwitcher.showPrevious();
                hideKeyboard(liveActivity, descriptionView);
                settingListener.saveSetting("KEY_LIVE_PRE_HIGH_SET", false);
                highStateLayout.setVisibility(View.GONE);
                settingSwitcher.setTag(preHighSetButton);
                break;
            case R.id.btn_start_1:
                // Remembers which of the two start buttons was tapped, so progress and retry
                // labels go on the button the user pressed.
                startButton = startButton1;
                checkAndStart();
                break;
            case R.id.btn_live_pre_set1:
                settingSwitcher.showNext();
                hideKeyboard(liveActivity, descriptionView);
                settingSwitcher.setTag(preSetButton);
                break;
            case R.id.ly_shooting_cover:
                hideKeyboard(liveActivity, descriptionView);
                showSelectPicDialog();
                break;
            case R.id.location_view:
                if (locationView.getLocation() == null) {
                    Toast.show(getActivity(), R.string.location_invalid_2);
                }
                break;
            // Replaces the location with fixed coordinates (1, 1) and fixed text, then shows the
            // location row in its error style.
            case R.id.btn_del_loc:
                //删除坐标
                locationView.setLocation(1, 1, "火星", "火星", "火星");
                updateLocationState(true);
                break;
            case R.id.tv_re_loc:
                //重新定位
                showLoading(true);
                locationView.requestLocation();
                break;
            // The dialog opens with the current password. A changed value comes back through
            // randomPassword.
            case R.id.iv_setPassword:
                LivePasswordDialog livePasswordDialog = new LivePasswordDialog(liveActivity);
                livePasswordDialog.setPasswordListener(this);
                livePasswordDialog.setNewPassword(password);
                livePasswordDialog.show();
                break;
            case R.id.cb_setWatch:
                // Checking the box creates a fresh random 4-digit password and shows the password
                // icon. Unchecking it clears the password and hides the icon.
                if (watchCheckBox.isChecked()) {
                    passwordImage.setVisibility(View.VISIBLE);
                    generateRandomPassword();
                    watchEnabled = true;
                } else {
                    passwordImage.setVisibility(View.GONE);
                    password = "";
                    watchEnabled = false;
                }
                break;
            case R.id.btn_start_2:
                startButton = startButton2;
                checkAndStart();
                break;
        }
    }

    /**
     * 监测无误后开始直播
     */
    private void checkAndStart() {
        // Runs the checks in order: storage permission, the can-start answer, the cover file,
        // cover resolution, then network type. Only when all pass are the inputs disabled and the
        // upload started. For example, a 480x480 cover fails the 500-pixel minimum and opens the
        // low-resolution dialog.
        if (PermissionUtils.hasStoragePermission(liveActivity)) {
            // With no answer yet, the inputs are disabled and the check is sent again. The
            // response re-enables them, after which the user taps start again.
            if (startResult == null) {
                setInputEnabled(false);
                requestCanStart();
            } else if (startResult.code != 0) {
                // can not start
                showError(startResult.err.msg);
            } else {
                if (TextUtils.isEmpty(coverPath)) {
                    showError("请重新设置封面");
                } else {
                    File f = new File(coverPath);
                    if (f.isFile() && BitmapUtils.imgIsComplete(coverPath)) {
                        Bitmap bitmap = decodeBitmap(Uri.fromFile(f));
                        // A cover that cannot be decoded (null bitmap) skips the resolution check
                        // and goes on to the network check.
                        if (bitmap != null && (bitmap.getWidth() < MIN_COVER_SIZE || bitmap.getHeight() < MIN_COVER_SIZE)) {
                            showLowResDialog();
                        } else {
                            final int networkType = NetworkMonitor.getNetworkType(liveActivity);
                            // Only network types 3 and 4, as reported by NetworkMonitor, let the
                            // upload proceed; any other value shows the not-supported dialog.
                            if ((networkType == 4)
                                    || (networkType == 3)) {
                                // Disabling the inputs here prevents a second start while the
                                // upload and start requests are running. The failure paths in
                                // coverHandler and startLive re-enable them.
                                setInputEnabled(false);
                                startButton.setText(R.string.live_starting);
                                uploadCover();
                            } else {
                                showNetNotSupportDialog();
                            }

                        }
                    } else {
                        showError("请重新设置封面");
                    }
                }
            }
        }
    }

    /**
     * 低分辨率确认框
     */
    private void showLowResDialog() {
        // The dialog's button sends the user to the cover picker. If the advanced page has not
        // been dismissed yet, it first replays that button's click so the switcher and saved
        // setting change just as a real tap would.
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), true);
        confirmDialog.setTitleText(getString(R.string.live_pre_cover_xy_low));
        confirmDialog.setTitle2Text(getString(R.string.live_pre_cover_xy_low2));
        confirmDialog.setButtonVisible(false, true);
        confirmDialog.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingSwitcher.getTag().equals(preHighSetButton)) {
                    LivePrepareSettingFragment.this.onClick(coverLayout);
                } else {
                    LivePrepareSettingFragment.this.onClick(preHighSetButton);
                    LivePrepareSettingFragment.this.onClick(coverLayout);
                }
            }
        });
        confirmDialog.show();
    }

    /**
     * An empty server message falls back to a generic error string.
     */
    private void showError(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.show(liveActivity, msg);
        } else {
            Toast.show(liveActivity, R.string.err_task_session);
        }
    }

    /**
     * Stores the server's answer and shows the private-live option only when the encryption switch
     * equals 1 and the host is not a TaskActivity. Input is re-enabled for any response, even one
     * that is not a CanStartResult, in which case startResult keeps its previous value.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void requestCanStart() {
        VideoApi.checkCanStart(new OnRequestListener() {
            @Override
            public void onResponse(String url, int statusCode, Object result,
                                   int resultCode, RequestParams params,
                                   Map<String, String> header) {

                if (result != null && result instanceof CanStartResult) {
                    startResult = (CanStartResult) result;
                    if (startResult.data != null && startResult.data.switchs != null && startResult.data.switchs.encryption == 1
                            && !(liveActivity instanceof TaskActivity)) {
                        privateContainer.setVisibility(View.VISIBLE);
                    }

                }
                setInputEnabled(true);

            }
        }, liveActivity);
    }

    /**
     * Hands coverPath to UploadLiveCover. The outcome arrives as a message on coverHandler rather
     * than as a return value.
     */
    private void uploadCover() {
        UploadLiveCover upTask = new UploadLiveCover(liveActivity, coverPath, coverHandler);
        upTask.run();
    }

    /**
     * Falls back to the nickname plus the live-string resource when the title field is empty.
     */
    private String getLiveTitle() {
        String title = descriptionView.getText().toString();
        if (title == null || title.length() == 0) {
            title = AppGlobalInfor.sUserAccount.nick + "的" + getString(R.string.live);
        }
        return title;
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment.
     */
    private Handler coverHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Messages that arrive after the activity is gone or finishing are ignored.
            if (liveActivity == null || liveActivity.isFinishing()) {
                return;
            }

            switch (msg.what) {
                // Message code 256 carries the upload result. A null obj means the upload failed,
                // so inputs are re-enabled and the button shows the retry label.
                case 256:
                    if (msg.obj == null) {
                        Log.e("PlayerFragment", "upload live cover error");
                        Toast.show(liveActivity, R.string.err_get_live_url);
                        setInputEnabled(true);
                        startButton.setText(R.string.live_restarting);
                        return;
                    }

                    //如果已经缓存的封面，不需要更新存储的封面
                    if (!lastCoverPath.equals(coverPath)) {
                        // When the cover changed since restore, the previously saved cover file is
                        // deleted.
                        FileUtil.deleteFile(lastCoverPath);
                    }

                    // The new cover path is persisted unless the returned id equals the
                    // avatar-derived name.
                    if (!buildCoverFileName().equals(msg.obj.toString())) {
                        settingListener.saveSetting("KEY_LIVE_PRE_COVER", coverPath);
                    }
                    // The start request is sent only when recording permission is granted.
                    if (PermissionUtils.hasRecorderPermission(liveActivity)) {
                        startLive((String) msg.obj);
                    }
                    break;
            }

        }
    };

    /**
     * Builds the start request from the hardware id, the location (if any), the title, the cover
     * id ("" when null), the password when the private box is checked, and the stream mode. It
     * then checks the response according to that mode.
     */
    private void startLive(final String coverId) {
        Location loc = locationView.getLocation();
        final GetLiveStartUrlParm startParam = new GetLiveStartUrlParm();

        String hwId = DeviceUtils.getHardwareId(liveActivity);
        startParam.hw_id = hwId;

        if (loc != null) {
            startParam.latitude = loc.latitude;
            startParam.longitude = loc.longitude;
            startParam.addr = loc.region;
        }

        startParam.desc = getLiveTitle();

        if (coverId != null) {
            startParam.cover_id = coverId;
        } else {
            startParam.cover_id = "";
        }
        //私密直播
        if (watchCheckBox.isChecked()) {
            startParam.password = password;
            watchEnabled = true;
        } else {
            watchEnabled = false;
        }

        // The mode comes from the "setting" preferences under LIVEMODE, with a default of 1, and
        // is sent as a string, for example "1".
        startParam.type = "" + new SPUtils("setting", liveActivity).get("LIVEMODE", 1);

        VideoApi.startLive(new OnRequestListener() {

            @Override
            public void onResponse(String url, int statusCode,
                                   Object result, int resultCode,
                                   RequestParams params,
                                   Map<String, String> header) {
                // Late responses after the activity has finished are dropped.
                if (liveActivity == null || liveActivity.isFinishing()) {
                    return;
                }
                if (result != null && result instanceof StartLiveDataResult) {
                    StartLiveDataResult response = (StartLiveDataResult) result;
                    // A refused start re-enables input and shows the server's message, or the
                    // retry string when that message is empty.
                    if (!response.ok) {
                        setInputEnabled(true);
                        if (!TextUtils.isEmpty(response.err.msg)) {
                            Toast.show(liveActivity, response.err.msg);
                        } else {
                            Toast.show(liveActivity, R.string.live_restarting);
                        }
                    } else {
                        LiveData liveData = response.data;
                        // Mode "1" needs a stream URL. Every other mode needs both a channel id
                        // and a stream id in stream_info; if they are missing, the UI goes back to
                        // its retry state.
                        if (startParam.type.equals("1")) {
                            if (liveData == null
                                    || TextUtils.isEmpty(liveData.url)) {
                                Log.e("PlayerFragment",
                                        "start live url is null: type = " + startParam.type);
                                Toast.show(liveActivity, R.string.err_get_live_url);
                                setInputEnabled(true);
                                startButton.setText(R.string.live_restarting);
                                return;
                            }
                        } else {
                            if (liveData == null || TextUtils.isEmpty(liveData.stream_info.channel_id)
                                    || TextUtils.isEmpty(liveData.stream_info.stream_id)) {
                                Log.e("PlayerFragment",
                                        "start live url is null: type = " + startParam.type);
                                Toast.show(liveActivity, R.string.err_get_live_url);
                                setInputEnabled(true);
                                startButton.setText(R.string.live_restarting);
                                return;
                            }
                        }
                        // The title passed on is the trimmed field text, not the getLiveTitle
                        // fallback.
                        liveData.title = descriptionView.getText().toString().trim();
                        // The data is delivered first. Then needNext or a private stream routes to
                        // onWatchChanged; otherwise a TaskActivity of task type 2 gets
                        // onLiveReady(true), and any other host gets onLiveReady(false).
                        settingListener.onStartData(liveData);
                        //如果是完成任务，则跳转，否则直接进行直播
                        if (needNext || watchEnabled) {
                            //是否可以观看
                            settingListener.onWatchChanged(watchEnabled);
                        } else if (liveActivity instanceof TaskActivity
                                && 2 == ((TaskActivity) liveActivity).getTaskType()) {
                            settingListener.onLiveReady(true);
                        } else {
                            settingListener.onLiveReady(false);
                        }
                    }
                }
            }
        }, liveActivity, startParam);
    }

    /**
     * Toggles only the title, cover, location and the two start buttons. The switcher buttons and
     * the private-live controls stay active.
     */
    private void setInputEnabled(boolean enabled) {
        descriptionView.setEnabled(enabled);

        coverLayout.setEnabled(enabled);
        locationView.setEnabled(enabled);

        startButton1.setEnabled(enabled);
        startButton2.setEnabled(enabled);
    }

    /**
     * 直播地址lable ui切换
     *
     * @param error
     */
    private void updateLocationState(boolean error) {
        // An error shows red text with no background and the re-locate link. Success shows white
        // text on the location background with the delete button.
        if (error) {
            deleteLocButton.setVisibility(View.GONE);
            reLocText.setVisibility(View.VISIBLE);
            locationView.setTextColor(Color.parseColor("#f43d3d"));
            locationView.setBackground(null);
        } else {
            reLocText.setVisibility(View.GONE);
            deleteLocButton.setVisibility(View.VISIBLE);
            locationView.setTextColor(Color.parseColor("#ffffff"));
            locationView.setBackgroundResource(R.drawable.live_pre_location_bj);
        }
    }

    /**
     * 网络不符合条件提示
     */
    private void showNetNotSupportDialog() {

        // All three callbacks are empty, so the dialog only informs the user and changes no state.
        new TastConfirmDialogFragment(new TastConfirmDialogFragment.ConfirmDialogCallBack() {
            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        }, getString(R.string.err_net_no_support), true).show(getFragmentManager(), "");
    }

    /**
     * Any view attached to the window supplies a valid token, which is why callers pass different
     * views here.
     */
    private void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // A picked image narrower than 500 pixels, or one that cannot be decoded, is cropped
            // without a requested output size. Wider images are cropped to a 500x500 output.
            case REQUEST_PICK_IMAGE:

                if (resultCode == android.app.Activity.RESULT_OK) {
                    if (data != null) {
                        Bitmap picked = decodeBitmapOrFallback(data);
                        if (picked == null || picked.getWidth() < MIN_COVER_SIZE) {
                            cropImage(data.getData(), MIN_COVER_SIZE, false);

                        } else {
                            cropImage(data.getData(), MIN_COVER_SIZE, true);
                        }
                    }
                }
                break;
            case REQUEST_TAKE_PHOTO:
                // On success, the photo written to tempCoverPath goes to the crop activity at 500
                // pixels. On cancel, the empty file created by takePhoto is deleted.
                File file = new File(tempCoverPath);
                if (resultCode == android.app.Activity.RESULT_OK) {
                    cropImage(Uri.fromFile(file), MIN_COVER_SIZE, true);
                } else {
                    file.delete();
                }
                break;
            case REQUEST_CROP_IMAGE:
                // The crop result is read from the returned data URI when there is one; otherwise
                // it is read from tempCoverFilePath, the file passed as EXTRA_OUTPUT. Either way,
                // coverPath is updated before decoding so checkAndStart validates the new file.
                if (resultCode == android.app.Activity.RESULT_OK) {

                    if (data != null) {
                        Bitmap bitmap = null;
                        if (data.getData() != null) {
                            coverPath = data.getData().getPath();
                            bitmap = decodeBitmapOrFallback(data);
                        } else if (tempCoverFilePath != null) {
                            coverPath = tempCoverFilePath;
                            // Decodes at full size first. If that yields null, it decodes again
                            // scaled to at most 512 pixels.
                            bitmap = decodeBitmap(Uri.fromFile(new File(coverPath)));
                            if (bitmap == null) {
                                bitmap = decodeScaledBitmap(Uri.fromFile(new File(coverPath)));//bitmap太大，重新decode
                            }
                        }
                        coverImage.setImageBitmap(bitmap);
                    } else {
                        // A null intent returns without calling super and leaves the previous
                        // cover unchanged.
                        return;
                    }
                }

                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //密码设置回调
    @Override
    public void randomPassword(String newPassword) {
        password = newPassword;
    }

    //生成随机数
    private void generateRandomPassword() {
        // Draws four independent digits 0 to 9 and joins them as text, giving 10,000 possible
        // values; leading zeros survive, as in "0427".
        SecureRandom rand = new SecureRandom();
        String first = "" + rand.nextInt(10);
        String second = "" + rand.nextInt(10);
        String third = "" + rand.nextInt(10);
        String fourth = "" + rand.nextInt(10);
        password = first + second + third + fourth;
    }


    /**
     * Choice 1 starts the camera and choice 2 the gallery. Both require camera permission, and
     * nothing happens without it.
     */
    private void showSelectPicDialog() {
        SelectPicDialog dialog = new SelectPicDialog(getActivity());
        dialog.setOnSelectPicListener(new SelectPicDialog.OnSelectPicListener() {

            @Override
            public void onSelectPicClick(int which) {
                if (PermissionUtils.hasCameraPermission(liveActivity)) {
                    switch (which) {
                        case 1:
                            takePhoto();
                            break;
                        case 2:
                            pickFromGallery();
                            break;
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * 裁剪
     * aspectX aspectY 是宽高的比例
     * outputX outputY 是裁剪图片宽高
     *
     * @param uri
     */
    private void cropImage(Uri uri, int outputMax, boolean hasOutPut) {
        // Asks the system crop activity for a 1:1 crop, with the output size set only when
        // hasOutPut is true. A new temp file from getTempCoverUri is passed as the output target,
        // which also updates tempCoverFilePath for onActivityResult.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        if (hasOutPut) {
            intent.putExtra("outputX", outputMax);
            intent.putExtra("outputY", outputMax);
        }

        // true:不返回uri，false：返回uri
        intent.putExtra("return-data", false);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempCoverUri());
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); // 图片格式
        intent.putExtra("noFaceDetection", true); // 人脸识别
        startActivityForResult(intent, REQUEST_CROP_IMAGE);
    }


    /**
     * URIs whose scheme is neither content nor file are treated as plain file paths. Both branches
     * decode at most 512 pixels in ARGB_4444. Any exception is printed and yields null.
     */
    private Bitmap decodeScaledBitmap(Uri srcUri) {
        Bitmap bitmap = null;
        if (srcUri == null) {
            return bitmap;
        }
        String scheme = srcUri.getScheme();
        try {
            if (!"content".equals(scheme) && !"file".equals(scheme)) {
                bitmap = BitmapUtils.getBmpFromFile(srcUri.toString(), MAX_DECODE_SIZE, Bitmap.Config.ARGB_4444, true, true);
            } else {
                bitmap = BitmapUtils.getBmpFromUri(getActivity(), srcUri, MAX_DECODE_SIZE, Bitmap.Config.ARGB_4444, true, true, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Checks the "data" bitmap extra first. If it is absent, it decodes the intent's URI scaled to
     * 512 pixels in the same way as decodeScaledBitmap, returning null on any failure.
     */
    private Bitmap decodeBitmapFromIntent(Intent data) {
        Bitmap bitmap = null;
        if (data == null) {
            return bitmap;
        } else {
            bitmap = data.getParcelableExtra("data");
            if (bitmap != null) {
                return bitmap;
            }
        }
        Uri uri;
        if ((uri = data.getData()) == null) {
            return bitmap;
        }
        String scheme = uri.getScheme();
        try {
            if (!"content".equals(scheme) && !"file".equals(scheme)) {
                bitmap = BitmapUtils.getBmpFromFile(uri.toString(), MAX_DECODE_SIZE, Bitmap.Config.ARGB_4444, true, true);
            } else {
                bitmap = BitmapUtils.getBmpFromUri(getActivity(), uri, MAX_DECODE_SIZE, Bitmap.Config.ARGB_4444, true, true, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    private void pickFromGallery() {
        File file = new File(tempCoverPath);
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", MAX_DECODE_SIZE);
            intent.putExtra("outputY", MAX_DECODE_SIZE);
            intent.setDataAndType(Uri.fromFile(file), "image/*");
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (Exception e) {
            android.widget.Toast.makeText(getActivity(), "未找到相册", android.widget.Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Returns null when the file cannot be created. tempCoverFilePath has still been set by
     * createTempCoverFile.
     */
    private Uri getTempCoverUri() {
        File file = createTempCoverFile();
        return file == null ? null : Uri.fromFile(file);
    }

    /**
     * Names the file with the first 16 hex characters of the MD5 of the current time plus user id,
     * so each crop gets its own file. It creates saveDir if needed and returns null when
     * createNewFile throws.
     */
    private File createTempCoverFile() {
        tempCoverId = MD5Util.getMD5String((System.currentTimeMillis() + "_"
                + AppGlobalInfor.sUserAccount.user_id))
                .substring(0, 16);
        tempCoverFilePath = saveDir + this.tempCoverId + ".png";
        File f = new File(saveDir, this.tempCoverId + ".png");
        File dir = new File(saveDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        try {
            if (!f.exists()) {
                f.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
            f = null;
        }

        return f;
    }

    /**
     * Recreates an empty file at tempCoverPath and passes its file URI as the camera's output. Any
     * failure while starting the camera is caught and shown as a toast.
     */
    private void takePhoto() {
        try {
            File file = new File(tempCoverPath);
            File dir = new File(saveDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            try {
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Intent imageCaptureIntent = new Intent("android.media.action.IMAGE_CAPTURE", null);
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));// 把图片指定输出到一个file对象中
            startActivityForResult(imageCaptureIntent, REQUEST_TAKE_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
            android.widget.Toast.makeText(getActivity(), "未找到照相机", android.widget.Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Decodes at full size. It returns null when the stream cannot be opened or the data is not a
     * decodable image; only FileNotFoundException is caught while opening, and the stream is
     * always closed.
     */
    private Bitmap decodeBitmap(Uri uri) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = liveActivity.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            IOUtil.closeAll(in);
        }
        return bitmap;
    }

    /**
     * Tries a full-size decode of the intent's URI first and falls back to the bitmap extra or a
     * 512-pixel scaled decode.
     */
    private Bitmap decodeBitmapOrFallback(Intent data) {
        Bitmap bitmap = decodeBitmap(data.getData());
        return bitmap == null ? decodeBitmapFromIntent(data) : bitmap;
    }
}
