/*
 * Runs the screen where a user prepares a live room: a room name, a cover image taken by camera or
 * picked from the gallery and then cropped, and an optional four-digit password. Tapping start
 * checks the network and the inputs, then asks the server through getCanStart whether the user may
 * start. The network callbacks only store results in fields and post message codes to the handler.
 * The handler then uploads the cover unless an uploaded path is already stored, creates the room,
 * and shows EnterLiveRoomDialog, whose start action opens LiveRoomActivity as master. The static
 * lastRoomName and lastCoverPath carry the name and cover into the next instance when no room was
 * started.
 */
package com.valrirel.fangyan.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.weldevel.base.utils.Base64Utils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.MD5Util;
import com.weldevel.base.utils.NetWorkUtils;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.weldevel.base.utils.IOUtil;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.dialog.ConfirmDialog;
import com.valrirel.fangyan.act.dialog.EnterLiveRoomDialog;
import com.valrirel.fangyan.act.dialog.SettingViewDialog;
import com.valrirel.fangyan.act.model.CanStartResult;
import com.valrirel.fangyan.act.model.liveRoom.CreateLiveRoom;
import com.valrirel.fangyan.act.model.liveRoom.CreateLiveRoomResult;
import com.valrirel.fangyan.act.view.LocationView;
import com.valrirel.fangyan.activity.account.SelectPicDialog;
import com.valrirel.fangyan.activity.sns.ShareData;
import com.valrirel.fangyan.service.upload.UploadLiveCover;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.core.util.SPUtils;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.Api;
import com.valrirel.fangyan.http.LiveRoomApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;

public class LiveRoomPrepareActivity extends BaseActivity implements OnClickListener {
    final String TAG = LiveRoomPrepareActivity.class.getSimpleName();
    /**
     * Both the temporary camera capture and every cropped cover file are written under this
     * directory on external storage.
     */
    public static final String coverDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fangyan/live/cover/";
    private Api api;

    // 房间头像
    private ImageView coverImageView;
    private View fgTitleView;
    private View fgCoverView;

    // 开始直播按钮
    private Button startButton;
    private View aboveWarnLayout;
    private View belowWarnLayout;
    // 拍照临时保存路径
    private String tempCoverPath = coverDir + "cover.jpg";
    /**
     * Local file of the cropped cover that UploadLiveCover sends. It is set as a side effect of
     * createCoverFile or restored from lastCoverPath.
     */
    private String coverPath;
    private String coverFileName;
    /**
     * Server-side cover path from a finished upload. While it is non-empty, startRoomUpload skips
     * the upload and goes straight to createRoom. A newly cropped cover resets it to "".
     */
    private String roomPath;

    // 直播口令
    private View passwordLayout;
    private ToggleButton passwordToggle;
    /**
     * Either four digits from generatePassword or "" when the password toggle is turned off. It is
     * sent to createLiveRoom and put into the share payload.
     */
    private String password;
    private TextView pwdFirstView;
    private TextView pwdSecondView;
    private TextView pwdThirdView;
    private TextView pwdFourthView;

    // 位置
    private LocationView locationView;

    private EditText roomNameEdit;

    // 开播检查返回的需要口令的状态码
    final int successCode = 3001;
    final int maxRetries = 3;
    /**
     * Static, so it outlives this activity instance. onDestroy writes it and initViews reads it
     * back into the name field.
     */
    private static String lastRoomName;
    // 用戶主动选择取消业务，需要退出
    boolean closedByUser = false;
    // 是否已创建直播间成功
    boolean roomCreated = false;
    // 是否是已经开始直播
    boolean roomStarted = false;

    private Activity activity;
    private SPUtils prefs;
    private LiveRoomApi liveRoomApi;
    /**
     * Assigned in the createRoom callback before message 2 is posted, so handler case 2 can read
     * its data.
     */
    private CreateLiveRoomResult createResult;

    private static String lastCoverPath;
    EnterLiveRoomDialog enterRoomDialog;

    private CanStartResult canStartResult;
    /**
     * Cycles 0, 1, 2 to pick the next frame of the start button's text animation.
     */
    private int startingStep = 0;
    /**
     * Interval between text frames, and also the delay before the first frame.
     */
    private final long retryDelayMs = 300;

    /**
     * The handler also uses bare codes: 2 means room created, 3 means creation failed, and 4 is
     * one text animation tick.
     */
    final int MSG_START_ROOM = 0x2001;
    final int MSG_CHECK_RESULT = 0x2002;
    final int MSG_SESSION_ERROR = 0x2003;

    /**
     * Network callbacks only post message codes here, so button, toast and dialog changes all run
     * in handleMessage. MSG_UPLOAD_DONE carries the cover upload result: the uploaded path in obj,
     * or null on failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Each case runs on the thread that owns the handler, so the view and dialog changes
            // below stay out of the network callbacks.
            switch (msg.what) {
            case UploadLiveCover.MSG_UPLOAD_DONE:
                // 上传封面结果
                if (msg.obj != null) {
                    createRoom((String) msg.obj);
                } else {
                    // updateStartingText only reschedules itself when it runs, so removing the
                    // pending message 4 ends the text loop.
                    handler.removeMessages(4);
                    setStartButtonState(true, R.string.start_liveroom);
                    Toast.show(activity, R.string.lr_upcover_failed);
                }
                break;
            case MSG_START_ROOM: {
                startRoomUpload();
            }
                break;
            case MSG_CHECK_RESULT:
                handleCanStartResult();
                break;
            case MSG_SESSION_ERROR: {
                showSessionError();
            }
                break;

            // 创建直播间
            case 2:// 创建直播间成功
            {
                // 停止按钮文字动画
                handler.removeMessages(4);

                // 编码口令
                String pwdBase64 = "";
                try {
                    pwdBase64 = Base64Utils.encode(password.getBytes());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                String title = roomNameEdit.getText().toString().trim();
                // The last argument joins the room id and the encoded password with a bar. For rid
                // 57 it is "57|" followed by the Base64 text of the password.
                ShareData data = new ShareData(3, null, title, createResult.data.pic_url, createResult.data.rid + "|" + pwdBase64);

                // 如果用户已经点击了×号不需要弹出分享框
                if (!closedByUser) {
                    enterRoomDialog = new EnterLiveRoomDialog(activity, false);
                    enterRoomDialog.setShareData(data);
                    enterRoomDialog.setClickStartListener(new EnterLiveRoomDialog.ClickStartListener() {
                        @Override
                        public void onStart() {
                            // Set before finish() so that onDestroy clears the remembered name and
                            // cover instead of keeping them.
                            roomStarted = true;
                            // 设置口令到房间数据中
                            if(null != password && password.length() > 0){
                            	createResult.data.pwd = password;
                            	createResult.data.needPwd = true;
                            }
                            com.valrirel.fangyan.activity.shooting.LiveRoomActivity.startAsMaster(activity, createResult.data);
                            activity.finish();
                        }

                        @Override
                        public void onBack() {
                            // Leaves without starting the room. roomStarted stays false, so
                            // onDestroy keeps the name and cover.
                            activity.finish();
                        }
                    });
                    roomCreated = true;
                    if (!closedByUser) {
                        enterRoomDialog.show();
                    }
                }
            }
                break;
            case 3:
                // roomPath is left as it is, so the next tap reuses the uploaded cover and only
                // retries creation.
                handler.removeMessages(4);
                setStartButtonState(true, R.string.start_liveroom);
                Toast.show(activity, R.string.lr_liveroom_startfailed);
                break;
            case 4:
                updateStartingText();
                break;
            }
        }

    };

    /**
     * The dialog id tells which dialog was answered: 1 is the camera permission prompt, 2 the
     * close confirmation after creation, and 3 the refusal from getCanStart. rightClick is the
     * confirm button.
     */
    private SettingViewDialog.DialogClickCallBack dialogCallback = new SettingViewDialog.DialogClickCallBack() {
        @Override
        public void rightClick(int dialogIdentify) {
            if (dialogIdentify == 1) {
                Intent settingsIntent = getSettingsIntent();
                if (settingsIntent != null) {
                    activity.startActivity(settingsIntent);
                }
            } else if (dialogIdentify == 2) {
                // 只有在直播已经创建成功之后才允许弹出这个弹框
                activity.finish();
            } else if (dialogIdentify == 3) {
                // AccountActivity opens only when FilterUtil.filterTouristsMode() returns true.
                if (FilterUtil.filterTouristsMode()) {
                    CommonUtil.openActivity(activity, AccountActivity.class);
                }
            }
        }

        @Override
        public void leftClick(int dialogIdentify) {
            // Cancelling the close confirmation reopens the enter-room dialog that the back button
            // dismissed.
            if (dialogIdentify == 2) {
                if (null != enterRoomDialog) {
                    enterRoomDialog.show();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which initViews calls, so these
        // two lines come before initViews.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        initServices();
        initViews();
    }

    public void initServices() {
        activity = this;
        prefs = new SPUtils("setting", this);
        api = new Api(this);
        liveRoomApi = new LiveRoomApi(this);
    }

    private void initViews() {
        setContentView(R.layout.activity_video_chat);
        roomNameEdit = (EditText) findViewById(R.id.et_RoomName);
        passwordToggle = (ToggleButton) findViewById(R.id.tb_offPasswd);
        passwordLayout = findViewById(R.id.ly_passwd);
        coverImageView = (ImageView) findViewById(R.id.iv_cover);
        pwdFirstView = (TextView) findViewById(R.id.tv_pwdFirst);
        pwdSecondView = (TextView) findViewById(R.id.tv_pwdSecond);
        pwdThirdView = (TextView) findViewById(R.id.tv_pwdThird);
        pwdFourthView = (TextView) findViewById(R.id.tv_pwdFourth);
        fgTitleView = findViewById(R.id.iv_fgTitle);
        fgCoverView = findViewById(R.id.iv_fgCover);
        aboveWarnLayout = findViewById(R.id.ly_aboveWarn);
        belowWarnLayout = findViewById(R.id.ly_belowWarn);
        startButton = (Button) findViewById(R.id.btn_start);
        locationView = (LocationView) findViewById(R.id.location_view);

        // 各种事件注册
        findViewById(R.id.ib_back).setOnClickListener(this);
        findViewById(R.id.ly_shooting_cover).setOnClickListener(this);
        startButton.setOnClickListener(this);
        aboveWarnLayout.setOnClickListener(this);
        belowWarnLayout.setOnClickListener(this);

        // 设置切换
        passwordToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setPasswordEnabled(isChecked);
            }
        });

        // Tapping the background area hides the soft keyboard.
        findViewById(R.id.ly_liveroom).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }
        });
        // Returning false lets the EditText still handle the touch and take focus; the touch only
        // hides the warnings.
        roomNameEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideWarnings();
                return false;
            }
        });

        // 初始化
        if (null != lastRoomName && 0 < lastRoomName.length()) {
            roomNameEdit.setText(lastRoomName);
        }
        if (null != lastCoverPath && 0 < lastCoverPath.length() && new File(lastCoverPath).exists()) {
            Bitmap rawBitmap = decodeCover(Uri.fromFile(new File(lastCoverPath)));

            coverImageView.setImageBitmap(rawBitmap);
            coverPath = lastCoverPath;
        }
        // The password is filled here whatever the toggle shows; only setPasswordEnabled(false)
        // clears it.
        generatePassword();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ib_back) {
            // After the room exists, back hides the enter dialog and asks for confirmation instead
            // of finishing.
            if (roomCreated) {
                // 已经创建成功了，再次点击弹出对话框
                enterRoomDialog.dismiss();
                enterRoomDialog.cancel();
                SettingViewDialog dialog = new SettingViewDialog(activity, false, 2);
                dialog.setTitleText(R.string.lr_createsuc_confirmclose);
                dialog.setButtonText(R.string.lr_cancel, R.string.dialog_btn_ok);
                dialog.setButtonListener(dialogCallback);
                dialog.show();
            } else {
                // 主动点击返回按钮
                closedByUser = true;
                finish();
            }

        } else if (id == R.id.ly_shooting_cover) {
            // 修改封面
            hideKeyboard();
            hideWarnings();
            showSelectPicDialog();
        } else if (id == R.id.btn_start) {
            // Without a network the inputs are not validated and the button stays enabled.
            if (NetWorkUtils.isNetworkAvailable(this)) {
                if (validateInput()) {
                    startLive();
                }
            } else {
                showNoNetworkDialog();
            }
        } else if (id == R.id.ly_aboveWarn) {
            hideWarnings();
        } else if (id == R.id.ly_belowWarn) {
            hideWarnings();
        }
    }

    /**
     * 隐藏输入提示
     */
    public void hideWarnings() {
        belowWarnLayout.setVisibility(View.GONE);
        aboveWarnLayout.setVisibility(View.GONE);
        fgTitleView.setVisibility(View.GONE);
        fgCoverView.setVisibility(View.GONE);
    }

    boolean nameEmpty = false;
    boolean coverMissing = false;

    /**
     * 显示输入提示
     */
    public void updateWarnings() {
        // At most one foreground hint shows at a time: the name hint wins, and the cover hint
        // shows only when the name is fine.
        if (nameEmpty || coverMissing) {
            belowWarnLayout.setVisibility(View.VISIBLE);
            aboveWarnLayout.setVisibility(View.VISIBLE);

            // 修改名称
            if (nameEmpty) {
                fgTitleView.setVisibility(View.VISIBLE);
            } else {
                fgTitleView.setVisibility(View.GONE);
            }
            // 修改封面
            if (coverMissing && fgTitleView.getVisibility() == View.GONE) {
                fgCoverView.setVisibility(View.VISIBLE);
            } else {
                fgCoverView.setVisibility(View.GONE);
            }
        } else {
            belowWarnLayout.setVisibility(View.GONE);
            aboveWarnLayout.setVisibility(View.GONE);
        }
    }

    // 流程：(1)请求权限 -> (2)上传封面 -> (3)请求创建房间号

    /**
     * 开始直播
     */
    public void startLive() {
        // The button stays disabled while the check is pending. Every outcome either re-enables it
        // or moves on to the upload step.
        setStartButtonState(false, R.string.start_liveroom);

        liveRoomApi.getCanStart(new OnRequestListener() {

            @Override
            public void onResponse(String key,
                                   int value,
                                   Object obj,
                                   int preKey,
                                   Request request,
                                   Map<String, String> customResults) {
                // A null result, or one that is not a CanStartResult, is handled the same way as
                // an unknown code: as a session error.
                if (null == obj || !(obj instanceof CanStartResult)) {
                    handler.sendEmptyMessage(MSG_SESSION_ERROR);
                    return;
                }
                canStartResult = (CanStartResult) obj;
                if (canStartResult.code == successCode) {
                    handler.sendEmptyMessage(MSG_CHECK_RESULT);
                } else if (canStartResult.code == 0) {
                    handler.sendEmptyMessage(MSG_START_ROOM);
                } else {
                    handler.sendEmptyMessage(MSG_SESSION_ERROR);
                }

            }
        });

    }

    /**
     * 验证最终得到的权限
     */
    public void handleCanStartResult() {
        // Only reached after code 3001, so the else branch runs when the password is empty or
        // blank. The dialog title is the server's err.msg, and the confirm button goes through
        // dialog id 3.
        if (successCode == canStartResult.code && null != password && password.trim().length() != 0) {
            startRoomUpload();
        } else {
            setStartButtonState(true, R.string.start_liveroom);
            SettingViewDialog dialog = new SettingViewDialog(activity, false, 3);
            dialog.setTitleText(canStartResult.err.msg);
            dialog.setButtonText(R.string.cancel, R.string.ok2);
            dialog.setButtonListener(dialogCallback);
            dialog.show();
        }
    }

    /**
     * 检查相机后上传封面并创建直播间
     */
    private void startRoomUpload() {
        // The camera is probed before anything is uploaded. Without it the button is restored and
        // the settings prompt is shown.
        if (!isCameraAvailable()) {
            setStartButtonState(true, R.string.start_liveroom);
            showCameraPermissionDialog();
        } else {
            // The text animation starts here and runs until message 2, message 3 or a failed
            // MSG_UPLOAD_DONE removes it.
            setStartButtonState(false, R.string.starting_liveroom3);
            handler.sendEmptyMessageDelayed(4, retryDelayMs);

            // 如果已经第一次传了则不需要再次请求上传封面了。
            if (null != roomPath && 0 < roomPath.length()) {
                createRoom(roomPath);
            } else {
                uploadCover();
            }
        }
    }

    private void showSessionError() {
        setStartButtonState(true, R.string.start_liveroom);
        android.widget.Toast.makeText(activity, R.string.err_task_session, android.widget.Toast.LENGTH_SHORT).show();
    }

    private void uploadCover() {
        // The handler is passed in so the result comes back as MSG_UPLOAD_DONE, with the uploaded
        // path in obj or null on failure.
        new UploadLiveCover(this, coverPath, handler).run();
    }

    /**
     * 打开权限
     */
    public void showCameraPermissionDialog() {
        SettingViewDialog dialog = new SettingViewDialog(activity, false, 1);
        dialog.setTitleText(R.string.lr_set_allowcamera);
        dialog.setButtonText(R.string.lr_cancel, R.string.lr_set);
        dialog.setButtonListener(dialogCallback);
        dialog.show();
    }

    public Intent getSettingsIntent() {
        // Launch intent of the system settings app. It is null when that package has no launch
        // activity, and the caller checks for this.
        final String settingsPackage = "com.android.settings";
        return activity.getPackageManager().getLaunchIntentForPackage(settingsPackage);
    }

    /**
     * Counts the camera as available only when Camera.open returns an instance without throwing.
     * It releases the camera at once so it can be opened again later. A busy or denied camera
     * throws and gives false.
     */
    public boolean isCameraAvailable() {
        boolean result = false;
        try {
            Camera camera = Camera.open();
            if (null != camera) {
                result = true;
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 回车键隐藏软键盘
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and up events of Enter are consumed, so the key never reaches the focused
        // view; the keyboard is only hidden.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 按钮文字
     */
    private void updateStartingText() {
        // Frames go starting_liveroom3, then 1, then 2, then wrap. With the 300 ms interval, ticks
        // at 300, 600 and 900 ms show 3, 1 and 2, and the tick at 1200 ms shows 3 again.
        if (0 == startingStep) {
            setStartButtonState(false, R.string.starting_liveroom3);

        } else if (1 == startingStep) {
            setStartButtonState(false, R.string.starting_liveroom1);
        } else {
            setStartButtonState(false, R.string.starting_liveroom2);
        }
        if (2 == startingStep) {
            startingStep = 0;
        } else {
            startingStep++;
        }
        handler.sendEmptyMessageDelayed(4, retryDelayMs);

    }

    private void setStartButtonState(boolean enable, int resId) {
        startButton.setEnabled(enable);
        startButton.setText(resId);
    }

    private void createRoom(String path) {
        // Stored before the request so that a failed creation can be retried with the same
        // uploaded cover.
        this.roomPath = path;

        // The name is read when creation starts; later edits are not sent.
        final String roomName = roomNameEdit.getText().toString().trim();
        liveRoomApi.createLiveRoom(new OnRequestListener() {
            @Override
            public void onResponse(String key,
                                   int value,
                                   Object obj,
                                   int preKey,
                                   Request request,
                                   Map<String, String> customResults) {
                if (null != obj && obj instanceof CreateLiveRoomResult) {
                    createResult = (CreateLiveRoomResult) obj;
                    CreateLiveRoom data = createResult.data;
                    Log.i(TAG, "createRoomResult:" + data.rid + "," + data.vid + "," + data.url + "," + data.pic_url);

                    // A well-formed result with ok false is reported the same way as a malformed
                    // response: as message 3.
                    if (((CreateLiveRoomResult) obj).ok) {
                        handler.sendEmptyMessage(2);
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                } else {
                    handler.sendEmptyMessage(3);
                    return;
                }
            }
        }, roomName, password, path);
    }

    public void showNoNetworkDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this, true);
        dialog.setTitleText(R.string.lr_no_network);
        dialog.setButtonVisible(false, true);
        dialog.show();
    }

    /**
     * 输入验证
     * 
     * @return 验证通过将返回true, 否则返回false
     */
    public boolean validateInput() {
        // Both flags are reset so that warnings from an earlier tap do not linger.
        nameEmpty = false;
        coverMissing = false;
        String roomName = roomNameEdit.getText().toString().trim();
        if (null == roomName || roomName.length() == 0 || roomName.trim() == "") {
            nameEmpty = true;
        }
        // The cover check looks at what the image view shows, not at coverPath.
        if (null == coverImageView.getDrawable()) {
            coverMissing = true;
        }
        updateWarnings();
        // Warnings are refreshed whether or not validation passes. It returns true only when the
        // name and the cover are both present.
        return !(nameEmpty || coverMissing);
    }

    public void setPasswordEnabled(boolean enabled) {
        if (enabled) {
            passwordLayout.setVisibility(View.VISIBLE);
            generatePassword();
        } else {
            // An empty password makes createRoom send no code and makes onStart skip needPwd.
            // Turning the toggle back on draws a new code.
            password = "";
            passwordLayout.setVisibility(View.GONE);
        }
    }

    private void generatePassword() {
        // Each of the four digits is drawn from 0 to 9, so leading zeros occur. For example,
        // digits 0, 7, 3, 9 give "0739".
        Random ran = new SecureRandom();
        String pwdFirst = ran.nextInt(10) + "";
        String pwdSecond = ran.nextInt(10) + "";
        String pwdThird = ran.nextInt(10) + "";
        String pwdFourth = ran.nextInt(10) + "";
        password = pwdFirst + pwdSecond + pwdThird + pwdFourth;
        pwdFirstView.setText(pwdFirst);
        pwdSecondView.setText(pwdSecond);
        pwdThirdView.setText(pwdThird);
        pwdFourthView.setText(pwdFourth);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(roomNameEdit.getWindowToken(), 0);
    }

    private void showSelectPicDialog() {
        SelectPicDialog dialog = new SelectPicDialog(this);
        dialog.setOnSelectPicListener(new SelectPicDialog.OnSelectPicListener() {
            @Override
            public void onSelectPicClick(int flag) {
                switch (flag) {
                case SelectPicDialog.SELECT_CAMERA:
                    redirectSelectCamera();
                    break;
                case SelectPicDialog.SELECT_PHOTOS:
                    redirectSelectPhotos();
                    break;
                }
            }
        });
        dialog.show();
    }

    /**
     * 拍照
     */
    private void redirectSelectCamera() {
        Log.v(TAG, "redirectSelectCamera");
        try {
            // The directory is created if needed, and the target file is recreated empty so the
            // camera app writes the photo into it through EXTRA_OUTPUT.
            File dirFile = new File(coverDir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            File file = new File(tempCoverPath);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(intent, 101);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 本地相册
     */
    private void redirectSelectPhotos() {
        File file = new File(tempCoverPath);
        Log.v(TAG, "redirectSelectPhotos");
        try {
            // The result comes back as request 100. If no app can take the pick intent, the user
            // sees a toast.
            Intent intent = new Intent("android.intent.action.PICK");
            intent.setDataAndType(Uri.fromFile(file), "image/*");
            startActivityForResult(intent, 100);
        } catch (Exception noSuchActivity) {
            android.widget.Toast.makeText(activity, "未找到相册", android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks a crop app for a square JPEG in a new cover file, with the result as request 102. The
     * output size is fixed only for camera captures, which pass 500 from onActivityResult.
     */
    private void cropCover(Uri uri, int sizeColumn, boolean isTakePhoto) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");

            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            if (isTakePhoto) {
                intent.putExtra("outputX", sizeColumn);
                intent.putExtra("outputY", sizeColumn);
            }
            intent.putExtra("return-data", false);

            // This call also points coverPath at the new file, which request 102 later decodes.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, createCropOutputUri());
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            intent.putExtra("noFaceDetection", true); // no face detection
            this.startActivityForResult(intent, 102);
        } catch (Exception e) {
            android.widget.Toast.makeText(activity, "未找到相册", android.widget.Toast.LENGTH_LONG).show();
        }
    }

    private Uri createCropOutputUri() {
        File file = createCoverFile();

        return Uri.fromFile(file);
    }

    private File createCoverFile() {
        // The file name is the first 16 hex characters of the MD5 of the current time in
        // milliseconds, "_" and the user id. Each crop gets a new file, so earlier cover files are
        // not overwritten.
        coverFileName = MD5Util.getMD5String(System.currentTimeMillis() + "_" + AppGlobalInfor.sInfor.userId).substring(0, 16);
        coverPath = coverDir + coverFileName + ".jpg";
        File file = new File(coverPath);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            file = null;
        }

        return file;
    }

    /**
     * Decodes the whole image at full size. It returns null when the Uri cannot be opened or
     * decoded, and it always closes the stream.
     */
    private Bitmap decodeCover(Uri uri) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            IOUtil.closeAll(in);
        }
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap = null;
        // A cancelled capture deletes the temporary file; a successful one goes on to cropping.
        if (requestCode == 101) {// capture
            File displayImage = new File(tempCoverPath);
            if (resultCode != Activity.RESULT_OK) {
                displayImage.delete();
            } else {
                Uri cropOrgUri = Uri.fromFile(displayImage);
                cropCover(cropOrgUri, 500, true);
            }
        } else if (requestCode == 100) {// select
            if (resultCode == Activity.RESULT_OK) {
                // 从相册选
                Uri cropOrgUri = data.getData();
                cropCover(cropOrgUri, 500, false);
            }
        } else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            // 裁剪完成
            bitmap = decodeCover(Uri.fromFile(new File(coverPath)));
            coverImageView.setImageBitmap(bitmap);

            hideWarnings();

            // 更换了封面
            roomPath = "";
        }
    }

    @Override
    protected void onDestroy() {
        if (null != enterRoomDialog) {
            enterRoomDialog.dismiss();
            enterRoomDialog.cancel();
        }

        // Cleared first and refilled only when no room was started, so starting a room forgets the
        // name and cover, while leaving earlier keeps them.
        lastCoverPath = "";
        lastRoomName = "";
        if (!roomStarted) {
            lastCoverPath = coverPath;
            lastRoomName = roomNameEdit.getText().toString().trim();
        }
        super.onDestroy();
    }
}
