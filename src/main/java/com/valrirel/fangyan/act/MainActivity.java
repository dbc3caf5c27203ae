/*
 * Hosts the app's main screen, a sliding-menu activity with a left menu, a right menu gated by
 * login, and two content frames (video and money) switched by the bottom MenuBar. onCreate starts
 * app-wide services, registers broadcast receivers, builds the views and sliding menus, then
 * handles deep-link and notification intents. Remote checks for live mode and account binding
 * write into the "setting" preferences, which the fragments can also reach through getSPData and
 * saveSPDate. onResume and onPause pair analytics page start and end calls for whichever frame is
 * visible, and changeFrame keeps that pairing correct when frames switch. onDestroy undoes the
 * receivers and releases SDK resources.
 */
package com.valrirel.fangyan.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.frag.HomePagerFragment;
import com.valrirel.fangyan.act.frag.LeftMenuFragment;
import com.valrirel.fangyan.act.frag.RightMenuFragment;
import com.valrirel.fangyan.act.frag.MenuMoneyFragment;
import com.valrirel.fangyan.act.model.BindInfoResult;
import com.valrirel.fangyan.act.model.CheckStartTypeResult;
import com.valrirel.fangyan.act.view.MenuBar;
import com.valrirel.fangyan.act.view.TitleBar;
import com.valrirel.fangyan.activity.MainService;
import com.valrirel.fangyan.activity.account.BindAccountActivity;
import com.valrirel.fangyan.activity.me.UpdateDialogFragment;
import com.valrirel.fangyan.activity.shooting.NetworkMonitor;
import com.valrirel.fangyan.core.AppDataGrabReceiver;
import com.valrirel.fangyan.core.AppResReleaser;
import com.valrirel.fangyan.core.player.AdClickCount;
import com.valrirel.fangyan.core.shooting.zego.ZegoKitWrapper;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.core.util.NotifyUtil;
import com.valrirel.fangyan.core.util.PermissionUtils;
import com.valrirel.fangyan.core.util.RequestStartUpTask;
import com.valrirel.fangyan.core.util.SPUtils;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.core.util.UrlHandler;
import com.valrirel.fangyan.http.AccountApi;
import com.valrirel.fangyan.http.StatisticsApi;
import com.valrirel.fangyan.http.UserInfoApi;
import com.valrirel.fangyan.http.VideoApi;
import com.valrirel.fangyan.service.BackendBridge;
import com.valrirel.fangyan.service.upload.UploadLogTask;
import com.umeng.analytics.MobclickAgent;
import com.dravilix.net.ClearYfnetCacheTask;
import com.dravilix.net.YfnetKitWrapper;

import java.util.Map;

public class MainActivity extends MySlidingFragmentActivity implements View.OnClickListener, SlidingMenu.OnCloseListener, SlidingMenu.OnOpenListener, MenuBar.MenuListener, TitleBar.TitleListener {
    private final String TAG = MainActivity.class.getSimpleName();
    /**
     * Maps each content frame's view id to the page name sent to MobclickAgent, so page start and
     * end events for one frame always use the same name.
     */
    private static final SparseArray<String> MAP_FRAME_NAME = new SparseArray<String>();
    private static final int REQ_REPORT = 1;
    private static final int REQ_ME = 2;

    private SlidingMenu mSlidingMenu;
    private TitleBar mTitleBar;
    private MenuBar mMenuBar;
    private BroadcastReceiver mNetworkChangeReceiver;
    private BroadcastReceiver mAppDataGrabReceiver;
    private boolean mIsGoingExit = false;
    private long mLimitTime = 0;
    private Handler mHandler = new Handler();
    public static boolean mHasNet = true;
    private FrameLayout mFrameVideo, mFrameMoney;
    private View mCurrFrame;
    private HomePagerFragment mHomeFragment;
    private MenuMoneyFragment mSecondFragment;
    private LeftMenuFragment mLeftMenuFragment;
    private RightMenuFragment mRightMenuFragment;
    private SPUtils mSpUtils;
    private LinearLayout mly_bind;
    private Button mbtn_goto_bind;

    static {
        MAP_FRAME_NAME.put(R.id.frame_content, "FRAG_VIDEO");
        MAP_FRAME_NAME.put(R.id.frame_monery, "FRAG_MONEY");
        // Runs once when the class is loaded, before any instance exists, so it uses the
        // application context rather than an activity.
        UrlHandler.init(FangYanApplication.getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initView builds mLeftMenuFragment in initSliding, and
        // handleWebLunch's callback relies on it, so initView must run before handleWebLunch.
        PermissionUtils.initPermission(this);
        MobclickAgent.openActivityDurationTrack(false);
        initEnv();
        initView();
        UpdateDialogFragment.checkAndShow(this);
        handleWebLunch(getIntent());
        handleNotify();
    }

    private void initEnv() {
        BackendBridge.getInstance();
        AppResReleaser.getInstance().active(MainActivity.this);
        // MainService.start is called on every creation of this activity; the kick check further
        // down reads static state that MainService keeps.
        MainService.start(this);// 在MainActivity 启动后, 也启动Service
        (new UploadLogTask(this, 0)).run();
        ClearYfnetCacheTask.clearDadelay(this);
        RequestStartUpTask.requestStartUp(this);
        registerReceiver();
        // Handles a logout by kick only once: it dismisses the update dialog so it does not cover
        // the logout notice, broadcasts ACTION_LOGOUT with the reason, then clears the flag so a
        // later onCreate does not repeat it.
        if (MainService.loggedOutByKick) {
            UpdateDialogFragment.dismiss(getSupportFragmentManager());
            sendLogoutMessage(MainService.kickReason);
            MainService.loggedOutByKick = false;
        }
        StatisticsApi.reportStartApp(null, this);
    }

    /**
     * A single CONNECTIVITY_ACTION filter serves both receivers: the system receiver gets real
     * connectivity changes, and the local receiver gets the debounced re-broadcast that
     * NetworkChangerReceiver sends through LocalBroadcastManager.
     */
    private void registerReceiver() {
        mNetworkChangeReceiver = new NetworkChangerReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkChangeReceiver, filter);

        //统计app-data用的
        mAppDataGrabReceiver = new AppDataGrabReceiver();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mAppDataGrabReceiver, filter);
    }

    private void sendLogoutMessage(String msg) {
        Intent i = new Intent("ACTION_LOGOUT");
        i.putExtra("EXTRA_LOGOUT_MES", msg);
        sendBroadcast(i);
    }

    private void initView() {
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.main_activity_new);
        mTitleBar = (TitleBar) findViewById(R.id.main_title_bar);
        mMenuBar = (MenuBar) findViewById(R.id.main_menu_bar);
        mTitleBar.setTitleListener(this);
        mTitleBar.setOnClickListener(this);
        mMenuBar.setMenuListener(this);
        mFrameVideo = (FrameLayout) findViewById(R.id.frame_content);
        mFrameMoney = (FrameLayout) findViewById(R.id.frame_monery);
        mly_bind = (LinearLayout) findViewById(R.id.ly_bind);
        mly_bind.setOnClickListener(this);
        mbtn_goto_bind = (Button) findViewById(R.id.btn_goto_bind);
        mbtn_goto_bind.setOnClickListener(this);
        mSpUtils = new SPUtils("setting", this);
        // Stores LIVEMODE as 2 only when the server answers code 0, ok, with data of type 2. Any
        // other type, a failed request, or a response of the wrong class stores 1, so a type of 3
        // also gives 1.
        VideoApi.checkStartType(new OnRequestListener() {
            @Override
            public void onResponse(String uri, int tag, Object respObj, int error,
                                   RequestParams params, Map<String, String> headers) {
                if (respObj != null && (respObj instanceof CheckStartTypeResult)) {
                    CheckStartTypeResult ctype = (CheckStartTypeResult) respObj;
                    if (ctype.code == 0 && ctype.ok && ctype.data != null) {
                        mSpUtils.put("LIVEMODE", ctype.data.type == 2 ? 2 : 1);
                        return;
                    }
                }
                mSpUtils.put("LIVEMODE", 1);
            }
        }, this);
        initSliding();
        getBindInfo();

    }

    /**
     * Called from onCreate and from onNewIntent, so a deep link works both on cold start and when
     * the activity is already running. A URI with a non-empty "params" query refreshes the user's
     * base data and then rechecks attestation in the left menu; otherwise only type_name
     * "play_video" acts, opening the player on open_url.
     */
    private void handleWebLunch(Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri != null) {
            if (!TextUtils.isEmpty(uri.getQueryParameter("params"))) {
                UserInfoApi.fetchBaseResult(new OnRequestListener() {
                    @Override
                    public void onResponse(String uri, int tag, Object respObj, int error, RequestParams params, Map<String, String> headers) {
                        mLeftMenuFragment.checkAttestastionStatus();
                    }
                }, this);
            } else {
                String url_open = uri.getQueryParameter("open_url");
                String type_name = uri.getQueryParameter("type_name");
                Log.i(TAG, "intentStart type_name : " + type_name + "  open_url : " + url_open + "  uri:" + uri.toString());
                if ("play_video".equals(type_name)) {
                    CommonUtil.webStartPlayer(this, url_open);
                }
            }
        }
    }

    private void handleNotify() {
        // NotifyUtil turns the launch extras into an intent to start; a null result means the
        // launch did not come from a notification that needs a follow-up screen.
        Intent i = NotifyUtil.handleIntent(this, getIntent().getExtras());
        if (i != null) {
            startActivity(i);
        }
    }

    /**
     * The behind view holds the left menu and the secondary menu holds the right one; LEFT_RIGHT
     * mode enables both, and onResume narrows it to LEFT when the user is logged out.
     */
    private void initSliding() {
        // 设置左边菜单
        setBehindContentView(R.layout.main_activity_left_menu);
        mLeftMenuFragment = new LeftMenuFragment();
        CommonUtil.addFragment(MainActivity.this, R.id.left_menu_frame, mLeftMenuFragment);

        // 设置右边菜单
        mRightMenuFragment = new RightMenuFragment();
        CommonUtil.addFragment(MainActivity.this, R.id.right_menu_frame, mRightMenuFragment);

        mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
        mSlidingMenu.setSecondaryMenu(R.layout.main_activity_right_menu);
        // Opening the right menu clears the unread red dot and loads its list; showNewMsg stops
        // the dot from coming back while this menu stays open.
        mSlidingMenu.setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                mTitleBar.showRedPoint(false);
                mRightMenuFragment.getListOnOpen();
            }
        });
        // 290 dp is converted to pixels for the current density, so the menu is the same physical
        // width on every screen.
        mSlidingMenu.setBehindWidth(DeviceUtils.dp2px(this, 290));
        // TOUCHMODE_MARGIN limits swipe-to-open and swipe-to-close to the screen edge, which
        // leaves horizontal swipes in the content frames alone.
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        mSlidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
        mSlidingMenu.setBehindScrollScale(0.4f);
        mSlidingMenu.setShadowWidth(0);
        mSlidingMenu.setFadeDegree(1.0f);
        mSlidingMenu.setOnCloseListener(this);
        mSlidingMenu.setOnOpenListener(this);
    }

    // 查询绑定信息, 未绑定时最多提示三次
    private void getBindInfo() {
        AccountApi.getBindInfo(new OnRequestListener() {
            @Override
            public void onResponse(String uri, int tag, Object respObj, int error, RequestParams params, Map<String, String> headers) {
                if (respObj != null && (respObj instanceof BindInfoResult)) {
                    BindInfoResult bindResult = (BindInfoResult) respObj;
                    // Only an ok response with uid 0 counts as unbound. The counter persists in
                    // preferences and the banner appears while it reads 0, 1 or 2, so it is shown
                    // on at most three launches.
                    if (bindResult.ok && bindResult.data.uid == 0) {
                        int bind_title_count = (Integer) mSpUtils.get("KEY_BIND_TITLE", 0);
                        if (bind_title_count < 3) {
                            mly_bind.setVisibility(View.VISIBLE);
                            bind_title_count++;
                            mSpUtils.put("KEY_BIND_TITLE", bind_title_count);
                        }
                    }
                }
            }
        }, this);
    }

    @Override
    protected void onStart() {
        // The menu bar loads its default view before the base onStart runs.
        mMenuBar.loadDefaultView();
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A logged-out user cannot use the right menu: if it is open, toggle closes it, then the
        // mode drops to LEFT so it cannot be swiped open again.
        if (!FilterUtil.isLogin()) {
            if (mSlidingMenu.isSecondaryMenuShowing()) {
                mSlidingMenu.toggle();
            }
            mSlidingMenu.setMode(SlidingMenu.LEFT);
        } else {
            mSlidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
        }
        // The title bar refresh and the analytics page start run only when a network is present;
        // with no network the user gets a toast instead.
        if (checkNet()) {
            mTitleBar.refresh();  //更新 TitleBar
            if (mCurrFrame != null) {
                MobclickAgent.onPageStart(MAP_FRAME_NAME.get(mCurrFrame.getId()));
            }
        }
    }

    private boolean checkNet() {
        if (NetworkMonitor.isNoNetwork(this)) {
            Toast.show(this, getString(R.string.toast_check_net));
            return false;
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleWebLunch(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCurrFrame != null) {
            MobclickAgent.onPageEnd(MAP_FRAME_NAME.get(mCurrFrame.getId()));
        }
    }

    @Override
    protected void onDestroy() {
        destroyEnv();
        super.onDestroy();
    }

    private void destroyEnv() {
        unregisterReceiver();
        YfnetKitWrapper.clear();
        Log.saveLog();
        ZegoKitWrapper.getInstance(this).unInit();
    }

    /**
     * Unregistering a receiver that was never registered throws IllegalArgumentException, so the
     * system receiver's removal is wrapped and any failure is only printed, which lets destroyEnv
     * continue.
     */
    private void unregisterReceiver() {
        if (mAppDataGrabReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mAppDataGrabReceiver);
        }
        try {
            if (mNetworkChangeReceiver != null) {
                unregisterReceiver(mNetworkChangeReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Exit needs two back presses within one second: the first shows a tip and arms
        // mIsGoingExit, and the delayed runnable disarms it after 1000 ms.
        if (mIsGoingExit) {
            super.finish();
        } else {
            Toast.show(this, R.string.app_exit_tips);
            mIsGoingExit = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIsGoingExit = false;
                }
            }, 1000);
        }
    }

    /**
     * Debounces connectivity broadcasts: each new one cancels the pending runnable and reschedules
     * it 200 ms later, so a burst of changes becomes a single local CONNECTIVITY_ACTION broadcast
     * after the last one. For example, changes at 0, 50 and 120 ms lead to one local broadcast at
     * 320 ms.
     */
    class NetworkChangerReceiver extends BroadcastReceiver {

        Runnable networkChangeRunnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction(ConnectivityManager.CONNECTIVITY_ACTION);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        };

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "onReceive NetworkChangerReceiver");
            mHandler.removeCallbacks(networkChangeRunnable);
            mHandler.postDelayed(networkChangeRunnable, 200);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (REQ_ME == requestCode) {
            mTitleBar.requestUserInfo();
        } else if (requestCode == PermissionUtils.WRITE_SETTINGS_REQUEST_CODE) {  //用户弹窗修改系统的设置
            // Settings.System.canWrite exists only from API 23, so older devices get no feedback
            // here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this)) {
                    android.widget.Toast.makeText(this, "WRITE_SETTINGS permission granted", android.widget.Toast.LENGTH_SHORT).show();
                } else {
                    android.widget.Toast.makeText(this, "WRITE_SETTINGS permission not granted", android.widget.Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.requestPermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the banner only hides it; the bind button hides it and starts
            // BindAccountActivity. Neither changes the stored prompt count.
            case R.id.ly_bind:
                mly_bind.setVisibility(View.GONE);
                break;
            case R.id.btn_goto_bind:
                mly_bind.setVisibility(View.GONE);
                BindAccountActivity.start(MainActivity.this);
                break;
        }
    }

    //登录提示
    public void openSlidingAndShowLoginToast() {
        // Runs only when neither menu is showing; after 400 ms it shows the login toast and
        // toggles the sliding menu open.
        if (!mSlidingMenu.isMenuShowing()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    com.valrirel.fangyan.core.util.Toast.show(MainActivity.this, "请登录");
                    mSlidingMenu.toggle();
                }
            }, 400);
        }
    }

    @Override
    public void onMenuChanged(View v, int checkedId) {
        // Each content fragment is created and attached to its frame the first time its tab is
        // chosen, and the same instance is reused after that.
        if (checkedId == MenuBar.TYPE_BTN_RIGHT) {// 金钱界面
            if (mSecondFragment == null) {
                mSecondFragment = new MenuMoneyFragment();
                CommonUtil.replaceFragment(this, R.id.frame_monery, mSecondFragment);
            }
            changeFrame(mFrameMoney);
        } else if (checkedId == MenuBar.TYPE_BTN_LEFT) {
            if (mHomeFragment == null) {
                mHomeFragment = new HomePagerFragment();
                CommonUtil.replaceFragment(this, R.id.frame_content, mHomeFragment);
            }
            changeFrame(mFrameVideo);
        }
    }

    /**
     * Switching to the frame already shown does nothing, so no duplicate page events are sent.
     * Otherwise the old frame's page is ended and hidden, and the new page is started only if the
     * activity is resumed (mActivityResumed comes from the base class), because onResume starts
     * the current page itself.
     */
    private void changeFrame(View frame) {
        if (mCurrFrame != frame) {
            if (mCurrFrame != null) {
                MobclickAgent.onPageEnd(MAP_FRAME_NAME.get(mCurrFrame.getId()));
                mCurrFrame.setVisibility(View.GONE);
            }
            if (mActivityResumed) {
                MobclickAgent.onPageStart(MAP_FRAME_NAME.get(frame.getId()));
            }
            frame.setVisibility(View.VISIBLE);
            mCurrFrame = frame;
        }
    }

    @Override
    public void onClose() {
        mTitleBar.setAlpha(1f);
    }

    @Override
    public void onOpen() {
        // Refreshes the left menu content at most once every 10 seconds. mLimitTime starts at 0,
        // so the first open always refreshes; after one at t = 0, an open at 5 s skips and an open
        // at 12 s refreshes.
        long curTime = System.currentTimeMillis();
        if ((curTime - mLimitTime) > 10 * 1000) {
            mLimitTime = curTime;
            mLeftMenuFragment.setViewContent();
        }
        // The title bar is hidden while a menu is open, and onClose makes it fully opaque again.
        mTitleBar.setAlpha(0f);
    }

    @Override
    public void onTitleAvatarClick() {
        mSlidingMenu.toggle();
    }

    @Override
    public void onMailerClick() {
        // A logged-out user is sent to the left menu with a login toast instead of the right menu.
        if (!FilterUtil.isLogin()) {
            Toast.show(this, "请登录");
            mSlidingMenu.showMenu();
        } else {
            mSlidingMenu.showSecondaryMenu();
        }
    }

    public void showNewMsg(boolean isNew) {
        if (!mSlidingMenu.isSecondaryMenuShowing()) {
            mTitleBar.showRedPoint(isNew);
        }
    }

    /**
     * Reads the "setting" preferences created in initView, so it must not be called before
     * onCreate has run.
     */
    public Object getSPData(String key, Object defaultValue) {
        return mSpUtils.get(key, defaultValue);
    }

    public void saveSPDate(String key, Object value) {
        mSpUtils.put(key, value);
    }

    /**
     * Calls onPostResume on this activity, then records the ad click with its type and id.
     */
    public void adverClick(int type, String id) {
        onPostResume();
        AdClickCount.categoryAdClick(this, type, id);
    }
}
