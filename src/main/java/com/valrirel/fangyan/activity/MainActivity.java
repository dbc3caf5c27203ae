/*
 * Hosts the app's main screen: it first adds a loading fragment, and once that fragment's view is
 * created it starts network monitoring, adds the main fragment and, depending on a stored
 * preference, a user guide. A message with code 1 on the shared handler ends loading by removing
 * the loading fragment and binding a floating-window service, whose window is shown only while the
 * activity is resumed. Deep-link URIs and actions delivered to onNewIntent are routed to module
 * pages of the main fragment. System connectivity changes are debounced and re-sent as local
 * broadcasts to a data-grabbing receiver, and receivers, resources and the service binding are
 * released in onDestroy.
 */
package com.valrirel.fangyan.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.weldevel.base.frame.PageFragment;
import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.discover.DiscoverMapSearchActivity;
import com.valrirel.fangyan.activity.frame.MainFragment;
import com.valrirel.fangyan.activity.frame.ModuleKeyConstants;
import com.valrirel.fangyan.activity.me.MeFragment;
import com.valrirel.fangyan.activity.other.LoadingFragment;
import com.valrirel.fangyan.activity.other.UserGuideFragment;
import com.valrirel.fangyan.activity.shooting.NetworkMonitor;
import com.valrirel.fangyan.activity.task.TaskDetailActivity;
import com.valrirel.fangyan.core.AppDataGrabReceiver;
import com.valrirel.fangyan.core.AppLoading;
import com.valrirel.fangyan.core.AppResReleaser;
import com.valrirel.fangyan.core.setting.CommonPreference;
import com.valrirel.fangyan.service.BackendBridge;
import com.valrirel.fangyan.service.upload.UploadLogTask;
import com.valrirel.fangyan.setting.AppNetConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

    private final String TAG = MainActivity.class.getSimpleName();
    private BroadcastReceiver networkReceiver;
    private AppDataGrabReceiver grabDataReceiver;

    /**
     * True for one second after a back press that showed the exit tip; a back press while it is
     * set goes to the default key handling instead.
     */
    private boolean exitTipShown = false;

    /**
     * Created on the main thread, so its messages and posted runnables run there; it is handed to
     * LoadingFragment, and a message with code 1 ends the loading phase.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Posting defers the fragment removal until after handleMessage has returned.
                    handler.post(loadingEndRunnable);
                    break;
            }

        }
    };
    /**
     * Set when the guide is shown; also read when the float service connects, so the float window
     * starts hidden while the guide is up.
     */
    private boolean showUserGuide;
    private LoadingFragment loadingFragment;

    /**
     * Attached to the loading fragment; its onViewCreated drives the rest of start-up.
     */
    private PageFragment.OnFragmentLifeCycleListener lifeCycleListener = new PageFragment.OnFragmentLifeCycleListener() {
        @Override
        public void onViewCreated(Fragment fragment) {
            Log.v(TAG, "UserInforFragment onViewCreated");
            // The start-up work runs 30 ms later rather than inside the callback, so it happens
            // after onViewCreated has returned.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.v(TAG, "mLoadingShowListener init other fragment");
                    initLoadingModules();
                    // The main fragment is added to frame_main before the guide, so the guide is
                    // the later fragment in that container.
                    showMainFragment();
                    showUserGuide = false;
                    int guideFlag = new CommonPreference().getInt(MainActivity.this.getApplication(), 1);
                    // the guide is shown unless the stored flag is 1
                    if (guideFlag != 1) {
                        showUserGuide = true;
                    }

                    if (showUserGuide) {
                        showUserGuideFragment();
                    }
                }
            }, 30l);

        }
    };

    private UserGuideFragment userGuideFragment;
    private MainFragment mainFragment;
    /**
     * Ends the loading phase: fades out and removes the loading fragment, then starts the float
     * window service.
     */
    private Runnable loadingEndRunnable = new Runnable() {

        @Override
        public void run() {
            Log.v(TAG, "LoadingEndRunnable End");

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            transaction.remove(loadingFragment);
            // commitAllowingStateLoss lets the removal go through even if the activity state has
            // already been saved, where commit would throw.
            transaction.commitAllowingStateLoss();

            // Binding only here means the float window is set up after loading has ended.
            bindFloatWindowService();
        }
    };

    @Override
    public void finish() {
        Log.e(TAG, "finish");
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        Log.v(TAG, "onCreate");
        // Called only to create the singleton early; the returned instance is not kept.
        BackendBridge.getInstance();

        getWindow().setFormat(PixelFormat.RGBA_8888);
        AppResReleaser.getInstance().active(this);
        clearHook();
        setContentView(R.layout.base_fragment_activity);
        // Only the loading fragment is added here; the main fragment is created later from its
        // lifecycle callback.
        initLoadingFragment();
        if (NetworkMonitor.isNoNetwork(this)) {
            Toast.makeText(this, getString(R.string.main_toast_check_net), Toast.LENGTH_LONG).show();
        }
        Intent intent = getIntent();
        intent.getScheme();
        Uri uri = intent.getData();
        // Present when the activity was launched from a deep link; dispatched by its type_name
        // query parameter.
        if (uri != null) {
            handleIntentUri(uri);
        }

        MainService.start(this);

        UploadLogTask logUpload = new UploadLogTask(this, UploadLogTask.TYPE_DAILY);
        // run() is called directly, so its body executes on this thread before onCreate returns.
        logUpload.run();
    }

    /**
     * Dispatches on type_name: task and descory switch module pages, me switches to the Me page
     * and loads open_url there, and task_view opens TaskDetailActivity; any other or missing
     * type_name does nothing. For example, type_name=task_view&open_url=X starts
     * TaskDetailActivity with extra taskViewUrl=X.
     */
    private void handleIntentUri(Uri uri) {
        String host = uri.getHost();
        String origin_uri = getIntent().getDataString();
        String open_url = uri.getQueryParameter("open_url");
        String type_name = uri.getQueryParameter("type_name");
        if ("task".equals(type_name)) {
            mainFragment.showModulePage(ModuleKeyConstants.MODULE_ITEM_ID_TASK);
        } else if ("task_view".equals(type_name)) {
            Intent intent = new Intent(this, TaskDetailActivity.class);
            intent.putExtra("taskViewUrl", open_url);
            startActivity(intent);
        } else if ("me".equals(type_name)) {
            mainFragment.showModulePage(ModuleKeyConstants.MODULE_ITEM_ID_ME);
            ((MeFragment) mainFragment.getFragment(ModuleKeyConstants.MODULE_ITEM_ID_ME)).loadUrl(open_url);
        }else if ("descory".equals(type_name)) {
            mainFragment.showModulePage(ModuleKeyConstants.MODULE_ITEM_ID_DISCOVER_TRADE);
        }

    }

    private void initLoadingFragment() {
        // The loading fragment receives the shared handler, whose code 1 message removes it again.
        loadingFragment = new LoadingFragment(handler);
        // LoadingFragment just use for coordinate the LoadingFragment and
        // MainFragment ,and need to removeFragment
        loadingFragment.setOnFragmentLifeCycleListener(lifeCycleListener);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The loading fragment goes into fl_base_root, while the main and guide fragments go into
        // frame_main.
        transaction.add(R.id.fl_base_root, loadingFragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // true marks the key as consumed, so the first back press only shows the tip.
        boolean res = true;

        // Example: back at 0 ms shows the tip; back again at 600 ms passes to super; back at 1500
        // ms shows the tip again because the flag was cleared at 1000 ms. Keys other than back
        // always go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && !exitTipShown) {
            showExitTip();

            exitTipShown = true;
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    exitTipShown = false;
                }
            }, 1000);
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    private void showExitTip() {
        Toast.makeText(getApplicationContext(), R.string.app_exit_tips, Toast.LENGTH_SHORT).show();
    }

    private void showUserGuideFragment() {
        Log.v(TAG, "showUserGuideFragment");
        userGuideFragment = new UserGuideFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.frame_main, userGuideFragment);
        fragmentTransaction.commitAllowingStateLoss();
        // Runs the add immediately, so the guide fragment is attached before its finish listener
        // is set.
        fragmentManager.executePendingTransactions();
        userGuideFragment.setOnFinishGuideListener(new UserGuideFragment.OnFinishGuideListener() {

            @Override
            public void onFinishGuide() {
                // When the guide finishes it is faded out and removed, leaving the main fragment
                // visible.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                transaction.remove(userGuideFragment);
                transaction.commitAllowingStateLoss();
                Log.v(TAG, "showUserGuideFragment End");
            }
        });
    }

    /**
     * Assigns mainFragment, the target of showModulePage from the URI, new-intent and float-window
     * handling.
     */
    private void showMainFragment() {
        Log.v(TAG, "showMainFragment");
        mainFragment = new MainFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame_main, mainFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Each known action string is tested on its own against the new intent; an intent with any
     * other action changes nothing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if ("com.valrirel.fangyan.me.show.tasklist".equals(intent.getAction())) {
            mainFragment.showModulePage(ModuleKeyConstants.MODULE_ITEM_ID_TASK);
        }

        if ("com.valrirel.fangyan.shooting.show.trade.video.list".equals(intent.getAction())) {
            mainFragment.showModulePage(ModuleKeyConstants.MODULE_ITEM_ID_ME);
            ((MeFragment) mainFragment.getFragment(ModuleKeyConstants.MODULE_ITEM_ID_ME)).loadUrl(AppNetConfig.tradeVideoListUrl);
        }

        if ("com.valrirel.fangyan.show.discover.square".equals(intent.getAction())) {
            mainFragment.showModulePage(ModuleKeyConstants.MODULE_ITEM_ID_DISCOVER_SQUARE);
        }

        if ("com.valrirel.fangyan.show.discover.hot".equals(intent.getAction())) {
            mainFragment.showModulePage(ModuleKeyConstants.MODULE_ITEM_ID_DISCOVER_HOT);
        }

        if ("com.valrirel.fangyan.show.discover.map".equals(intent.getAction())) {
            mainFragment.showModulePage(ModuleKeyConstants.MODULE_ITEM_ID_DISCOVER_MAP);
        }

        if ("com.valrirel.fangyan.show.discover.search".equals(intent.getAction())) {
            mainFragment.showModulePage(ModuleKeyConstants.MODULE_ITEM_ID_DISCOVER_MAP);
            // Opens the search screen with request code 102; its result reaches onActivityResult
            // and, not being code 1, is forwarded to the main fragment.
            startActivityForResult(new Intent(this, DiscoverMapSearchActivity.class), 102);
        }

        if ("com.valrirel.fangyan.show.discover.tradeBuy".equals(intent.getAction())) {
            mainFragment.showModulePage(ModuleKeyConstants.MODULE_ITEM_ID_DISCOVER_TRADE);
        }

        if ("com.valrirel.fangyan.task".equals(intent.getAction())) {
            mainFragment.showModulePage(ModuleKeyConstants.MODULE_ITEM_ID_TASK);
        }

        if ("com.valrirel.fangyan.me.tab".equals(intent.getAction())) {
            // The metab extra is appended to URL_ME and the combined URL is loaded in the Me page.
            mainFragment.showModulePage(ModuleKeyConstants.MODULE_ITEM_ID_ME);
            String tab = intent.getStringExtra("metab");
            ((MeFragment) mainFragment.getFragment(ModuleKeyConstants.MODULE_ITEM_ID_ME))
                .loadUrl(AppNetConfig.URL_ME + tab);
        }

    }

    /**
     * Runs once, from the delayed start-up task, after the loading fragment's view exists.
     */
    private void initLoadingModules() {
        AppLoading.getInstance().preloadDirs();
        registerNetworkReceiver();
    }

    private void registerNetworkReceiver() {
        networkReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // System connectivity broadcasts go to NetworkChangeReceiver, which re-sends them locally
        // after a delay.
        registerReceiver(networkReceiver, filter);

        grabDataReceiver = new AppDataGrabReceiver();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
            .getInstance(getApplicationContext());
        // Registered with the local broadcast manager under the same filter, so grabDataReceiver
        // gets the debounced local re-broadcasts rather than the system ones.
        localBroadcastManager.registerReceiver(grabDataReceiver, filter);
    }

    /**
     * Either receiver is still null if the activity is destroyed before start-up registered them;
     * any exception from unregistering is printed and swallowed so onDestroy carries on.
     */
    private void unregisterNetworkReceiver() {
        try {
            if (networkReceiver != null) {
                unregisterReceiver(networkReceiver);
            }
            if (grabDataReceiver != null) {
                LocalBroadcastManager.getInstance(getApplicationContext())
                    .unregisterReceiver(grabDataReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The float window is hidden while the activity is paused and shown again in onResume.
        if (floatWindowService != null) {
            floatWindowService.setWindowVisible(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (floatWindowService != null) {
            floatWindowService.setWindowVisible(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.e(TAG, "onDestroy");
        // Receivers are unregistered first so no connectivity work is posted while resources are
        // being released.
        unregisterNetworkReceiver();
        StaticResourceReleaser releaser = new StaticResourceReleaser();
        // The releaser is handed over before quit(this); its onRelease flushes the log, shuts down
        // ImageLoader if initialised and calls clearHook.
        AppResReleaser.getInstance().setIStaticReleaser(releaser);
        AppResReleaser.getInstance().quit(this);
        // floatWindowService is set only in onServiceConnected, so unbinding is skipped when the
        // connection never completed.
        if (floatWindowService != null) {
            unbindService(serviceConnection);
        }
    }

    /**
     * Debounces system connectivity broadcasts: each one cancels the pending re-broadcast and
     * schedules a new one 200 ms later. Example: broadcasts at 0, 50 and 120 ms yield one local
     * broadcast at 320 ms.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "onReceive NetworkChangerReceiver");
            handler.removeCallbacks(connectivityBroadcastTask);
            handler.postDelayed(connectivityBroadcastTask, 200);
        }

        Runnable connectivityBroadcastTask = new Runnable() {

            @Override
            public void run() {
                // The re-broadcast carries only the action, not the extras of the original system
                // intent.
                Intent intent = new Intent();
                intent.setAction(ConnectivityManager.CONNECTIVITY_ACTION);
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                    .getInstance(getApplicationContext());
                localBroadcastManager.sendBroadcast(intent);
            }
        };
    }

    /**
     * Releases static resources when AppResReleaser asks for it during onDestroy.
     */
    class StaticResourceReleaser implements AppResReleaser.IStaticReleaser {

        @Override
        public void onRelease() {
            Log.v(TAG, "QvodReleaser Release 静态资源");
            Log.saveLog();
            // destroy is called only when ImageLoader was initialised.
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().destroy();
            }
            clearHook();
        }
    }

    @Override
    public void onClick(View arg0) {
    }

    private void clearHook() {
    }

    /**
     * Keeps the service obtained from the binder, sets up its window and hooks up click handling.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            FloatWindowService.MyBinder binder = (FloatWindowService.MyBinder) service;
            floatWindowService = binder.getService();
            floatWindowService.setupWindow();
            floatWindowService.setEventCallBack(floatWindowCallback);
            // Hides the float window if the user guide was shown during start-up.
            if(showUserGuide) {
                floatWindowService.setWindowVisible(false);
            }
        }

    };
    private FloatWindowService floatWindowService;

    /**
     * Tapping the float window switches to the Me page and loads the balance URL there.
     */
    private FloatWindowService.FloatWindowEventCallBack floatWindowCallback = new FloatWindowService.FloatWindowEventCallBack() {

        @Override
        public void onViewClick(View v) {
            mainFragment.showModulePage(ModuleKeyConstants.MODULE_ITEM_ID_ME);
            ((MeFragment) mainFragment.getFragment(ModuleKeyConstants.MODULE_ITEM_ID_ME))
                .loadUrl(AppNetConfig.balanceUrl);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 1 with RESULT_OK is consumed here; every other result, such as
        // code 102 from the map search, is forwarded to mainFragment when it exists.
        if (requestCode == 1 && resultCode == RESULT_OK) {
        } else {
            if (mainFragment != null) {
                mainFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void bindFloatWindowService() {
        Intent intent = new Intent(this, FloatWindowService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the binding lasts until
        // onDestroy unbinds it.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
}
