/*
 * Runs a live screen-recording session from a service, started by an Intent from
 * ScreenRecordBridge that carries the stream URL, group id, orientation and the screen-capture
 * result. onStart shows a floating toolbar, registers for backend messages and joins the group.
 * Only after the join reply arrives does it post MSG_START_RECORD so the handler builds the
 * ScreenRecorder. Toolbar buttons, dialogs, binder calls and recorder errors all post to one
 * handler. stopRecording then tears down the recorder, the message callback, the overlays and the
 * window view before stopSelf. The window manager, toolbar view, layout params and viewAdded are
 * static so ShowFloatBarReceiver can re-attach the toolbar after it is hidden behind a
 * notification.
 */
package com.valrirel.fangyan.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.StringUtils;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.FloatClickListener;
import com.valrirel.fangyan.act.FloatTouchListener;
import com.valrirel.fangyan.act.MainActivity;
import com.valrirel.fangyan.act.dialog.ConfirmDialog;
import com.valrirel.fangyan.act.dialog.SettingViewDialog;
import com.valrirel.fangyan.act.view.FloatCamera;
import com.valrirel.fangyan.act.view.FloatMsgPanel;
import com.valrirel.fangyan.activity.account.LoginActivity;
import com.valrirel.fangyan.core.shooting.ScreenRecorder;
import com.valrirel.fangyan.http.Api;
import com.valrirel.fangyan.http.data.BaseData;
import com.valrirel.fangyan.http.data.GroupParam;
import com.valrirel.fangyan.http.imp.IData;
import com.valrirel.fangyan.http.imp.IDataCallback;
import com.valrirel.fangyan.receive.ShowFloatBarReceiver;
import com.valrirel.fangyan.service.msg.Constants;
import com.valrirel.fangyan.service.msg.MessagePacket;
import com.valrirel.fangyan.service.msg.body.BarrBody;
import com.valrirel.fangyan.service.msg.body.InGroupJoin;
import com.valrirel.fangyan.service.msg.body.InGroupLeave;
import com.valrirel.fangyan.service.msg.body.InUserKick;
import com.valrirel.fangyan.service.msg.body.InVideoPraise;
import com.valrirel.fangyan.service.msg.body.InVideoReward;
import com.valrirel.fangyan.service.msg.body.MsgBody;
import com.valrirel.fangyan.service.msg.body.OutGroupJoin;

/**
 * Implementing ScreenRecordMonitor lets the recorder report elapsed time (onTimeUpdate) and
 * failures (onError) back to this service.
 */
public class FloatViewService extends Service implements ScreenRecorder.ScreenRecordMonitor {

    /**
     * Static so ShowFloatBarReceiver can reach them. They outlive a single service instance.
     */
    public static WindowManager windowManager;
    public static ViewGroup floatView;
    public static LayoutParams layoutParams;
    static String logTag = "ScreenRecord";
    /**
     * True only while floatView is attached to the window manager. removeView and setVisibility
     * calls are guarded by it, and hideToNotification clears it.
     */
    public static boolean viewAdded = false;


    //录制参数，需要通过Intent传递
    private String liveUrlKey = "live_url";
    /**
     * These extra names must match the public keys in ScreenRecordBridge, or onStart reads null
     * and default values.
     */
    private String groupIdKey = "group_id";
    private String landscapeKey = "landscape";
    private String recordDataKey = "record_data";

    private ViewGroup menuLayout;
    public ImageButton floatButton;


    private ImageView shutdownButton;
    private ImageView cameraButton;
    private ImageView messageButton;
    private ImageView hideButton;
    private TextView timerText;
    private TextView peopleText;
    private TextView moneyText;
    private TextView praiseText;
    public Context context;

    FloatTouchListener touchListener;
    FloatClickListener clickListener;

    public DisplayMetrics displayMetrics;
    Api api;
    ScreenRecorder recorder;
    static MediaProjection mediaProjection;
    String liveUrl;
    String groupId;
    Intent projectionIntent;
    FloatCamera camera;
    FloatMsgPanel msgPanel;

    /**
     * The same id is used by hideToNotification to post the notification and by stopRecording to
     * cancel it.
     */
    private final int notificationId = 2313;
    public boolean recording = false;
    public boolean cameraOn = false;
    public boolean msgPanelOn = false;
    /**
     * cameraHidden and msgPanelHidden record which overlays were open when setHidden took the
     * toolbar down, so the other branch of setHidden reopens only those.
     */
    public boolean cameraHidden = false;
    public boolean msgPanelHidden = false;
    boolean toolbarVisible = false;

    boolean landscape = true;
    int screenWidth = 0;
    int screenHeight = 0;
    /**
     * Portrait size. startRecording swaps the two when landscape is true, so a landscape stream
     * records at 1280 wide by 720 high.
     */
    int recordWidth = 720;
    int recordHeight = 1280;
    /**
     * Passed to the recorder as its density. density starts at this non-zero value, so
     * showFloatView's measurement is triggered by width and height still being 0.
     */
    float scale = 2;
    float density = scale;
    /**
     * Dialog flags are given to SettingViewDialog and handed back to dialogCallback, which uses
     * them to tell the stop dialog from the network-error dialog.
     */
    final int BTN_STOP_CONFIRM = 10;
    final int BTN_CANCEL = 11;
    final int BTN_EXIT = 12;
    final int BTN_RETRY = 13;
    /**
     * Message codes for handler. Binder threads and callbacks post these instead of touching views
     * directly.
     */
    final int MSG_START_RECORD = 0x210;
    final int MSG_STOP_RECORD = 0x310;
    final int MSG_NETWORK_ERROR = 0x410;
    final int MSG_SHUT_DOWN = 0x510;
    final int MSG_UNUSED_1552=0x610;
    final int MSG_SET_VISIBLE=0x710;
    final int MSG_LOGIN_ELSEWHERE=0x810;
    int orientation = -1;
    /**
     * Written by the binder's showOrHide and read when the handler processes MSG_SET_VISIBLE.
     */
    boolean hideToolbar = false;

    protected BackendBridge backendBridge;

    /**
     * Created while the service object is being constructed, so it runs on that thread's looper.
     * All toolbar, dialog and recorder work posted here happens there in order.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_START_RECORD:
                    startRecording();
                    break;
                case MSG_STOP_RECORD:
                    stopRecording();
                    break;
                case MSG_NETWORK_ERROR:
                    showNetworkErrorDialog();
                    break;
                case MSG_SHUT_DOWN:
                    shutDown();
                    break;
                case MSG_SET_VISIBLE:
                    setHidden(hideToolbar);
                    break;
                case MSG_LOGIN_ELSEWHERE:
                    showLoginElsewhereDialog();
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

    }

    /**
     * Builds and attaches the toolbar window. It inflates the layout, finds its children, wires
     * the listeners and opens the message panel. Every step after inflation depends on floatView
     * and menuLayout being set.
     */
    private void showFloatView() {
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        context = getApplicationContext();
        // Display metrics are read only once and kept for the service's lifetime.
        if (displayMetrics == null) {
            displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }
        // When onStart runs again, the previous toolbar is detached first so two toolbars never
        // stay on screen at once.
        if (viewAdded && floatView != null) {
            windowManager.removeView(floatView);
            viewAdded = false;
        }
        floatView = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.float_toolbar, null);

        menuLayout = (ViewGroup) floatView.findViewById(R.id.layout_floatMenu);
        floatButton = (ImageButton) floatView.findViewById(R.id.ib_floatButton);

        // The params are static, so a layout created once is reused by later starts and by
        // ShowFloatBarReceiver.
        if (layoutParams == null) {
            createLayoutParams();
        }

        // Both listeners are created once per service instance and hold this service to call back
        // into it.
        if (touchListener == null) {
            touchListener = new FloatTouchListener(this);
        }
        if (clickListener == null) {
            clickListener = new FloatClickListener(this);
        }

        // Screen size is measured only while either dimension is still 0.
        if (screenWidth == 0 || screenHeight == 0 || density == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            density = dm.density;
        }

        // Attached before the children are looked up, but findViews only needs the inflated tree,
        // so this order is not required for lookup.
        windowManager.addView(floatView, layoutParams);
        toolbarVisible = true;
        viewAdded = true;

        // findViews must run before bindListeners and toggleMessagePanel, which use the buttons it
        // fills in.
        findViews();
        bindListeners();
        initBackend();

        // On a first start msgPanelOn is false, so this opens the panel collapsed and switches the
        // message icon to its close state.
        toggleMessagePanel();
    }

    /**
     * Replaces api and backendBridge on each showFloatView. backendBridge is a shared singleton,
     * so it is the same object every time.
     */
    private void initBackend() {
        api = new Api(this);
        backendBridge = BackendBridge.getInstance();
    }

    /**
     * All lookups go through menuLayout, so these ids must sit inside R.id.layout_floatMenu in the
     * toolbar layout.
     */
    private void findViews() {
        shutdownButton = (ImageView) menuLayout.findViewById(R.id.iv_shutdown);
        cameraButton = (ImageView) menuLayout.findViewById(R.id.iv_camera);
        messageButton = (ImageView) menuLayout.findViewById(R.id.iv_MessagePanel);
        hideButton = (ImageView) menuLayout.findViewById(R.id.iv_hideFloatView);
        timerText = (TextView) menuLayout.findViewById(R.id.tv_floatTimer);
        peopleText = (TextView) menuLayout.findViewById(R.id.tv_floatPeople);
        moneyText = (TextView) menuLayout.findViewById(R.id.tv_floatMoney);
        praiseText = (TextView) menuLayout.findViewById(R.id.tv_floatPraise);
    }

    /**
     * One touch listener is shared by the whole toolbar and its buttons. Clicks go only to the
     * floating button and the four menu buttons.
     */
    private void bindListeners() {
        floatView.setOnTouchListener(touchListener);
        floatButton.setOnTouchListener(touchListener);
        menuLayout.setOnTouchListener(touchListener);
        shutdownButton.setOnTouchListener(touchListener);
        cameraButton.setOnTouchListener(touchListener);
        messageButton.setOnTouchListener(touchListener);
        hideButton.setOnTouchListener(touchListener);

        floatButton.setOnClickListener(clickListener);
        shutdownButton.setOnClickListener(clickListener);
        cameraButton.setOnClickListener(clickListener);
        messageButton.setOnClickListener(clickListener);
        hideButton.setOnClickListener(clickListener);
    }

    /**
     * Builds overlay params for a window that floats above other apps, docked at the left edge and
     * centred vertically. Not focusable and not touch-modal, so keys and touches outside the
     * toolbar reach the app underneath. Outside touches are still reported because of
     * FLAG_WATCH_OUTSIDE_TOUCH.
     */
    public void createLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
    }

    /**
     * Shows or hides the menu and keeps toolbarVisible in step with the menu's visibility.
     */
    public void toggleMenu() {
        if (menuLayout.getVisibility() == View.GONE) {
            menuLayout.setVisibility(View.VISIBLE);
            toolbarVisible = true;
        } else {
            toolbarVisible = false;
            menuLayout.setVisibility(View.GONE);
        }
    }

    public void requestStop() {
        showStopDialog();
    }

    /**
     * Posting instead of calling stopRecording directly lets teardown run on the handler after the
     * current dialog or binder call returns.
     */
    public void sendStopMessage() {
        handler.sendEmptyMessage(MSG_STOP_RECORD);
    }

    /**
     * Tears the session down: recorder, backend callback, camera, message panel, toolbar, then the
     * service itself. The notification is cancelled only when the toolbar is detached, which is
     * the state hideToNotification leaves behind.
     */
    private void stopRecording() {
        recording = false;
        if (!viewAdded) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(notificationId);
        }
        if (recorder != null) {
            recorder.stop();
            // Cleared so a later startRecording builds a fresh recorder.
            recorder = null;
        }
        if (backendBridge != null) {
            backendBridge.removeCallback(messageCallback);
            // Nulled after removing the callback, so a later onStart fetches the bridge again and
            // registers once.
            backendBridge = null;
        }
        if (cameraOn) {
            cameraOn = false;
            camera.hide();
        }
        if (msgPanelOn) {
            msgPanelOn = false;
            msgPanel.hide();
        }
        // removeView is called only when the view is attached, because the window manager throws
        // for a view it does not hold.
        if (viewAdded) {
            windowManager.removeView(floatView);
        }
        this.stopSelf();
    }

    /**
     * The FloatCamera is created on first use and kept afterwards, so later toggles reuse it. The
     * button icon always shows the opposite action.
     */
    public void toggleCamera() {
        if (this.camera == null) {
            camera = new FloatCamera(this);
        }
        if (cameraOn) {
            cameraOn = false;
            camera.hide();
            cameraButton.setImageResource(R.drawable.ic_float_camera);
        } else {
            cameraOn = true;
            camera.show();
            cameraButton.setImageResource(R.drawable.ic_float_camera_close);
        }
    }

    /**
     * Unlike the camera, the panel is discarded on close, and a new one is built and shown
     * collapsed on the next open.
     */
    public void toggleMessagePanel() {
        if (msgPanelOn) {
            msgPanel.hide();
            msgPanel = null;
            msgPanelOn = false;
            messageButton.setImageResource(R.drawable.ic_float_comment);
        } else {
            if (msgPanel == null) {
                msgPanel = new FloatMsgPanel(this);
            }
            msgPanel.showCollapsed();
            msgPanelOn = true;
            messageButton.setImageResource(R.drawable.ic_float_comment_close);
        }
    }

    /**
     * These methods run on binder threads, so they only read a flag or post to handler rather than
     * touch views.
     */
    private IScreenRecordService.Stub binder = new IScreenRecordService.Stub() {
        @Override
        public boolean isRecording() throws RemoteException {
            return recording;
        }

        @Override
        public void stopRecord() throws RemoteException {
            handler.sendEmptyMessage(MSG_STOP_RECORD);
        }

        @Override
        public void showOrHide(boolean hidden) {
            Log.i("showOrHide", "showOrHide:" + hidden);
            // Stored before posting so the handler reads the requested value when it handles
            // MSG_SET_VISIBLE.
            hideToolbar = hidden;
            handler.sendEmptyMessage(MSG_SET_VISIBLE);

        }
    };

    /**
     * Clients bound to this service get the IScreenRecordService interface defined by binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Moves the toolbar into a notification. Tapping the notification broadcasts to
     * ShowFloatBarReceiver, which re-attaches the toolbar. The view is removed and viewAdded
     * cleared, so stopRecording later knows to cancel this notification.
     */
    public void hideToNotification() {
        String title = context.getResources().getString(R.string.screen_notify_title);
        String content = context.getResources().getString(R.string.screen_notify_content);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent push_intent = new Intent(context, ShowFloatBarReceiver.class);
        PendingIntent push_pendingintent = PendingIntent.getBroadcast(context, 0, push_intent, 0);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.ic_main_menu_shooting_normal)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_main_menu_shooting_normal))
                .setContentTitle(title)
                .setContentText(content)
                .setLights(0xffffff00, 500, 1000)
                .setAutoCancel(true);
        builder.setContentIntent(push_pendingintent);
        manager.notify(notificationId, builder.build());
        windowManager.removeView(floatView);
        viewAdded = false;
    }

    /**
     * Converts seconds to milliseconds for StringUtils.parseDuration. For example, 75 seconds is
     * passed as 75000.
     */
    @Override
    public void onTimeUpdate(int seconds) {
        String time = StringUtils.parseDuration(seconds * 1000);
        timerText.setText(time);
    }

    /**
     * The error code and text are not used. Every recorder error leads to the network-error dialog
     * through the handler.
     */
    @Override
    public void onError(int err, String msg) {
        handler.sendEmptyMessage(MSG_NETWORK_ERROR);
    }

    /**
     * Reads the session parameters from the start Intent and shows the toolbar. It then registers
     * for backend messages and joins the group, and recording starts only after the join request
     * answers.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A null Intent or a blank URL returns before anything is shown, so no toolbar appears and
        // no group is joined.
        if (intent == null) {
            return;
        }
        liveUrl = intent.getStringExtra(liveUrlKey);
        if (liveUrl == null || liveUrl.trim().length() == 0) {
            return;
        }
        showFloatView();
        groupId = intent.getStringExtra(groupIdKey);
        landscape = intent.getBooleanExtra(landscapeKey, true);
        // The screen-capture result Intent, which startRecording later passes to
        // getMediaProjection.
        projectionIntent = intent.getParcelableExtra(recordDataKey);
        if (backendBridge == null) {
            backendBridge = BackendBridge.getInstance();
        }
        if (api == null) {
            api = new Api(this);
        }
        // Removing before adding keeps a single registration of messageCallback when onStart runs
        // more than once.
        backendBridge.removeCallback(messageCallback);
        backendBridge.addCallback(messageCallback);
        // Announces the join over the message channel, while api.joinGroup below makes the HTTP
        // join.
        new OutGroupJoin(groupId).send();

        Log.i("", "ScreenLive-liveURL:" + liveUrl + ",groupID:" + groupId + ",isLandscape:" + landscape);
        api.joinGroup(GroupParam.create(groupId), new IDataCallback() {
            @Override
            public void onReceiveData(IData data) {
                onDataReceived((BaseData) data);
            }

            // Posts MSG_START_RECORD without looking at the reply's contents, so any delivered
            // response starts recording.
            public void onDataReceived(BaseData data) {
                //开始录制
                handler.sendEmptyMessage(MSG_START_RECORD);
            }
        });
    }

    /**
     * Starts at most one recorder: the recording flag stops a second one while the first is
     * active. The projection is built from projectionIntent as if the capture request returned
     * RESULT_OK.
     */
    public void startRecording() {
        if (liveUrl == null || liveUrl.trim().length() == 0) {
            Log.i(logTag, "startRecord:liveURL==null");
            return;
        }
        if (!recording) {
            recording = true;
            recorder = new ScreenRecorder(MediaRecorder.AudioSource.MIC);
            recorder.setOutputPath(liveUrl);

            mediaProjection = ((MediaProjectionManager) context.getSystemService(MEDIA_PROJECTION_SERVICE)).getMediaProjection(Activity.RESULT_OK, projectionIntent);
            recorder.setMediaProjection(mediaProjection);
            recorder.setMonitor(this);
            // Landscape swaps the portrait size, so the recorder gets width 1280 and height 720.
            if (landscape) {
                recorder.setScreenWidth(recordHeight);
                recorder.setScreenHeight(recordWidth);
            } else {
                recorder.setScreenWidth(recordWidth);
                recorder.setScreenHeight(recordHeight);
            }

            recorder.setDensityDpi(scale);

            recorder.startMuxer();
        }
    }

    /**
     * Restarts the recorder that showNetworkErrorDialog stopped, so it depends on recorder still
     * being non-null.
     */
    public void retryRecording() {
        recorder.startMuxer();
    }

    /**
     * The window type is set to a system alert so the dialog can appear from a service context
     * with no activity. BTN_STOP_CONFIRM is handed back to dialogCallback.
     */
    public void showStopDialog() {
        SettingViewDialog dialog = new SettingViewDialog(this, false, BTN_STOP_CONFIRM);
        dialog.setTitleText(R.string.stop_screenlive);
        dialog.setButtonText(R.string.dialog_btn_cancel, R.string.dialog_btn_ok);
        dialog.setButtonListener(dialogCallback);
        dialog.getWindow().setType(LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    /**
     * Stops the recorder but keeps the object, so the retry button can restart it through
     * retryRecording.
     */
    public void showNetworkErrorDialog() {
        recorder.stop();
        SettingViewDialog dialog = new SettingViewDialog(this, false, BTN_RETRY);
        dialog.setTitleText(R.string.check_network);
        dialog.setButtonText(R.string.exit, R.string.retry);
        dialog.setButtonListener(dialogCallback);
        dialog.getWindow().setType(LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    /**
     * Dispatches on the flag each dialog was built with. A left click on the stop dialog
     * (BTN_STOP_CONFIRM) matches no case here.
     */
    private SettingViewDialog.DialogClickCallBack dialogCallback = new SettingViewDialog.DialogClickCallBack() {
        @Override
        public void leftClick(int flag) {
            switch (flag) {
                case BTN_CANCEL:
                    sendStopMessage();
                    break;
                case BTN_EXIT:
                    sendStopMessage();
                    break;
                // Left button of the network-error dialog, labelled exit: stops the session and
                // opens MainActivity. FLAG_ACTIVITY_NEW_TASK is required to start an activity from
                // a non-activity context.
                case BTN_RETRY:
                    sendStopMessage();

                    Intent intent = new Intent(context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
            }
        }

        @Override
        public void rightClick(int flag) {
            switch (flag) {
                // Confirming stop tears the session down and brings MainActivity to the front.
                case BTN_STOP_CONFIRM:
                    sendStopMessage();

                    Intent intent = new Intent(context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
                case BTN_EXIT:
                    sendStopMessage();
                    break;
                case BTN_RETRY:
                    retryRecording();
                    break;
            }
        }
    };

    /**
     * Returning true tells BackendBridge the message was handled. A kick is handled by stopping
     * and showing the login dialog. For a BarrBody the stats are updated first, and the message
     * panel, if open, decides the return value. With no panel the return value is true.
     */
    private BackendBridge.MessageCallback messageCallback = new BackendBridge.MessageCallback() {
        @Override
        public boolean handleMessageReceived(MessagePacket packet, MsgBody body) {

            if(body!=null&&body instanceof InUserKick){//用户在其他设备登录
               showLoginElsewhereDialog();
                return true;
            }

            boolean valid = false;
            if (body != null && body instanceof BarrBody) {
                valid = true;
                updateStats((BarrBody) body);
                if (msgPanel != null) {
                    valid = msgPanel.addMessage((BarrBody) body);
                }
            }
            return valid;
        }

        @Override
        public boolean handleMessageFailed(int messageType, MessagePacket packet, MsgBody body) {
            // Defers to the default failure handling of MessageCallback.
            return super.handleMessageFailed(messageType, packet, body);
        }
    };

    /**
     * Replaces each counter with the server's total instead of adding to it. Join and leave both
     * carry the current audience total. The reward total is a float, so 12.5 shows as "12.5".
     * Other message types leave the counters unchanged.
     */
    public void updateStats(BarrBody body) {
        switch (body.getMessageType()) {
            case Constants.TYPE_I_GROUP_JOIN:
                int peopleCount = ((InGroupJoin) body).total;
                peopleText.setText(peopleCount + "");
                break;
            case Constants.TYPE_I_GROUP_LEAVE:
                int peopleCount1 = ((InGroupLeave) body).total;
                peopleText.setText(peopleCount1 + "");
                break;
            case Constants.TYPE_I_VIDEO_PRAISE:
                int praiseCount = ((InVideoPraise) body).total;
                praiseText.setText(praiseCount + "");
                break;
            case Constants.TYPE_I_VIDEO_REWARD:
                float money = ((InVideoReward) body).total;
                moneyText.setText(money + "");
                break;
        }
    }

    /**
     * Shows or hides the whole floating UI. cameraHidden and msgPanelHidden remember which
     * overlays to bring back. floatView's visibility is changed only while it is attached.
     */
    private void setHidden(boolean hidden) {

        if (hidden) {
            if (cameraHidden) {
                cameraOn = true;
                camera.show();
                cameraHidden = false;
            }
            if (msgPanelHidden) {
                msgPanelOn = true;
                msgPanel.show();
                msgPanelHidden = false;
            }
            if(viewAdded){
                floatView.setVisibility(View.VISIBLE);
            }

        } else {

            if (cameraOn) {
                cameraHidden = true;
                cameraOn = false;
                camera.hide();
            }
            if (msgPanelOn) {
                msgPanelHidden = true;
                msgPanelOn = false;
                msgPanel.hide();
            }
            if(viewAdded){
                floatView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike stopRecording, this only calls stopSelf. It is reached through MSG_SHUT_DOWN.
     */
    public void shutDown() {
        this.stopSelf();
    }

    /**
     * Posts the stop first, so teardown runs on the handler after this dialog is shown. Only the
     * confirm button is visible, and it opens LoginActivity in a new task.
     */
    private void showLoginElsewhereDialog() {
        handler.sendEmptyMessage(MSG_STOP_RECORD);

        String msg = context.getString(R.string.notifi_login_other);

        ConfirmDialog dialog = new ConfirmDialog (context, false);
        dialog.setButtonVisible(false, true)
                .setButtonText(R.string.dialog_btn_cancel, R.string.dialog_btn_ok)
                .setTitleText(msg)
                .setButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }

                );
        // context is the application context, so the dialog needs a system-alert window type to be
        // shown.
        dialog.getWindow().setType(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }


    /**
     * Cleanup is done in stopRecording before stopSelf, not here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
