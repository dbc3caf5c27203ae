/*
 * Bridges a WebView page and the host activity: each method marked @JavascriptInterface can be
 * called from the page's script once this object is bound to the web view, and many of them start
 * screens, show panels or forward calls to BackendBridge. The platform runs these calls on a
 * background thread, so goBack, share, share2 and goToShooting post their UI work with
 * runOnUiThread. Calls back into the page go through mWebView, which only the two- and
 * three-argument constructors set, and TradePay needs the PayManager that only the three-argument
 * constructor supplies. Several methods read the shared AppGlobalInfor.sUserAccount.
 */
package com.valrirel.fangyan.act.model;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.act.BaseActivity;
import com.valrirel.fangyan.act.MultiTaskDetailActivity;
import com.valrirel.fangyan.act.PersonalVideoActivity;
import com.valrirel.fangyan.act.PrizeTaskActivity;
import com.valrirel.fangyan.act.PrizeTaskMeActivity;
import com.valrirel.fangyan.act.dialog.ShootingModeChatDialog;
import com.valrirel.fangyan.act.view.WebViewProxy;
import com.valrirel.fangyan.activity.account.BindAccountActivity;
import com.valrirel.fangyan.activity.account.UserInforActivity;
import com.valrirel.fangyan.activity.discover.CommonWebViewActivity;
import com.valrirel.fangyan.activity.me.SettingActivity;
import com.valrirel.fangyan.activity.me.UpdateDialogFragment;
import com.valrirel.fangyan.activity.me.UserDetailActivity;
import com.valrirel.fangyan.activity.shooting.PlayerActivity;
import com.valrirel.fangyan.activity.sns.SnsPanel;
import com.valrirel.fangyan.activity.sns.SnsUtil;
import com.valrirel.fangyan.core.pay.PayManager;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.core.util.JsStringUtil;
import com.valrirel.fangyan.core.util.PhoneUtils;
import com.valrirel.fangyan.core.util.SPUtils;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.data.VideoData;
import com.valrirel.fangyan.http.data.VideoParser;
import com.valrirel.fangyan.service.BackendBridge;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于H5和Js的交互，js 绑定JavascriptInterface这个接口能调用下边的方法。
 */
public class JSPlugin {
    private final static String TAG = JSPlugin.class.getSimpleName();
    private BaseActivity mContext;
    private static final String JS = "javascript:window.buyvideo('%s')";
    private WebViewProxy mWebView;
    private SPUtils spUtils;
    /**
     * Created lazily by share2 and reused for every later share2 call.
     */
    private SnsUtil mSnsUtil;

    /**
     * For lists that only start players through playVideo; with no web view, callJsMethod can't
     * be used.
     */
    public JSPlugin(BaseActivity context) {
        this(context, null);
    }

    /**
     * mPayManager stays null with this constructor, so TradePay can only be used when the
     * three-argument constructor was chosen.
     */
    public JSPlugin(BaseActivity context, WebViewProxy webViewProxy) {
        this.mContext = context;
        this.mWebView = webViewProxy;
        spUtils = new SPUtils("setting", context);
    }
    private PayManager mPayManager;
    /**
     * Sets the same fields as the two-argument constructor, plus the PayManager that TradePay
     * calls.
     */
    public JSPlugin(BaseActivity context, WebViewProxy webViewProxy, PayManager payManager) {
        this.mContext = context;
        this.mWebView = webViewProxy;
        spUtils = new SPUtils("setting", context);
        mPayManager = payManager;
    }

    /**
     * 
     * @param method 方法名
     * @param para 单参数
     */
    public void callJsMethod(String method, String para) {
        // mWebView must be non-null here; JsStringUtil builds the call string from the method name
        // and its one argument.
        mWebView.callJsMethod(JsStringUtil.getJsString(method, para));
    }

    /**
     * Serialized through JacksonUtils in getLoaction, so its two public fields become the latitude
     * and longitude keys.
     */
    class Location {
        public double latitude;
        public double longitude;
    }

    @JavascriptInterface
    public String getHardWareId() {
        return DeviceUtils.getHardwareId(mContext);
    }

    @JavascriptInterface
    public String getUserId() {
        // Requires AppGlobalInfor.sUserAccount to be set, because unlike getUserInfor this reads
        // user_id directly.
        return AppGlobalInfor.sUserAccount.user_id;
    }

    @JavascriptInterface
    public String getUserInfor() {
        // Returns the whole account as a JSON string, or null to the page when no account is set.
        if (null != AppGlobalInfor.sUserAccount) {
            return JacksonUtils.getInstance()
                    .parseObj2Json(AppGlobalInfor.sUserAccount);
        }
        return null;
    }

    @JavascriptInterface
    public void goBack() {
        Log.v(TAG, "go back");
        // Activity methods such as onBackPressed must run on the main thread, so the call is
        // posted there from the bridge thread.
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mContext.onBackPressed();
            }
        });
    }

    @JavascriptInterface
    public String getLoaction() {
        // Always reports zero coordinates, so the page receives latitude 0 and longitude 0 as
        // JSON.
        Location location = new Location();
        location.latitude = 0;
        location.longitude = 0;
        return JacksonUtils.getInstance().parseObj2Json(location);
    }

    @JavascriptInterface
    public void share(final String json) {

        Log.v(TAG, "@@@@@@ share: " + json);
        // SnsPanel is a UI component, so it is built and shown on the main thread with the raw
        // JSON the page sent.
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                SnsPanel sns = new SnsPanel(mContext);
                sns.setShareData(json);
                sns.show();

            }
        });

    }

    @JavascriptInterface
    public void share2(final String type,final String json) {

        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
               // This field is only read and written inside this runnable on the main thread, so
               // the lazy creation needs no locking.
               if(mSnsUtil == null){
                   mSnsUtil = new SnsUtil(mContext);
               }
               mSnsUtil.share(type,json);
            }
        });

    }
    @JavascriptInterface
    public void displayCommonView(String url, String tittle) {
        Log.d(TAG, "displayCommonView  url : " + url + "  tittle :" + tittle);
        // launch takes the title before the url, the reverse of this method's parameter order.
        CommonWebViewActivity.launch(mContext, tittle, url);
    }

    @JavascriptInterface
    public void copyrightView() {
        // The screen only opens when FilterUtil.filterTouristsMode() returns true; otherwise the
        // call is dropped without any message.
        if (!FilterUtil.filterTouristsMode()) {
            return;
        }
        Log.d(TAG, "copyrightView");
        Intent mIntent = new Intent(mContext, PersonalVideoActivity.class);
        CommonUtil.startActivity(mContext, mIntent);

    }

    /**
     * 任务视频信息
     * @return 信息
     */
    @JavascriptInterface
    public String taskVodInfo(String taskId) {
        return BackendBridge.getInstance().taskVodInfo(taskId);
    }

    /**
     * 上传任务视频
     */
    @JavascriptInterface
    public boolean taskVodUpload(String json) {
        return BackendBridge.getInstance().taskVodUpload(json);
    }

    /**
     * 任务上传进度
     */
    @JavascriptInterface
    public String taskVodUploadprogress(String json) {
        return BackendBridge.getInstance().taskVodInfo(json);
    }

    /**
     * 获取本地视频数量
     */
    @JavascriptInterface
    public int getLocalVideoCount() {
        // Counts the local videos for the current user's id, so sUserAccount must be set.
        return BackendBridge.getInstance().getLocalVideoCount(
                AppGlobalInfor.sUserAccount.user_id, true);
    }

    /**
     * 页面跳转到拍摄前
     */
    @JavascriptInterface
    public void goToShooting() {
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ShootingModeChatDialog dlg = new ShootingModeChatDialog(mContext, true);
                dlg.show();
            }
        });
    }

    /**
     * 检查是否已登录
     * 
     * @return {ok,callback}
     */
    @JavascriptInterface
    public String checkLogin(String callback) {
        Log.d(TAG, "check  login : " + callback);
        JSONObject obj = new JSONObject();
        try {
            // ok carries filterTouristsMode()'s result, so with callback "cb" and a true result
            // the page gets {"ok":true,"callback":"cb"}. A null callback leaves the key out,
            // because JSONObject.put removes a name whose value is null.
            obj.put("ok", FilterUtil.filterTouristsMode());
            obj.put("callback", callback);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return obj.toString();
    }

    @JavascriptInterface
    public void playVideo(String video) {
        Log.d(TAG, "playVideo  video : " + video);
        // The page passes the video as a string, and VideoParser turns it into VideoData before
        // CommonUtil starts the player.
        VideoData videoData = new VideoParser().parse(video);
        CommonUtil.handleLunchPlayer(mContext, videoData);
        
    }

    @JavascriptInterface
    public void playVideo2(String video, String name) {
        Log.d(TAG, "playVideo2  video: " + video + " name: " + name);
        // These static fields are set before the player is launched, so they are already in place
        // when PlayerActivity starts; a later playVideo2 call overwrites them.
        PlayerActivity.pendingJsPlugin = this;
        PlayerActivity.pendingJsMethod = name;
        VideoData videoData = new VideoParser().parse(video);
        CommonUtil.handleLunchPlayer(mContext, videoData);
    }

    @JavascriptInterface
    public void showUserInfor() {
        Log.d(TAG, "showUserInfor ");
        Intent mIntent = new Intent(mContext, UserInforActivity.class);
        CommonUtil.startActivity(mContext, mIntent);

    }

    /**
     *启动设置界面
     */
    @JavascriptInterface
    public void gotoSetting() {
        Intent mIntent = new Intent(mContext, SettingActivity.class);
        CommonUtil.startActivity(mContext, mIntent);

    }

    @JavascriptInterface
    public void gotoLogin() {

        Log.e(TAG, "gotoLogin ------- ");
        if (!FilterUtil.filterTouristsMode()) {
            return;
        }
    }

    @JavascriptInterface
    public String getVideoDatas() {

        Intent intent = mContext.getIntent();
        String videoCollect = null;
        if (intent != null) {
            // Hands the page the "datas" string extra from the intent that opened the host
            // activity, or null when that extra is missing.
            videoCollect = intent.getStringExtra("datas");
            Log.d(TAG, "getVideoDatas : " + videoCollect);
        } else {
            Log.d(TAG, "getVideoDatas : " + videoCollect);
        }
        return videoCollect;
    }

    @JavascriptInterface
    public void gotoLocation(String jsonLocation) {

        Log.d(TAG, "gotoLocation jsonLocation :" + jsonLocation);
        Intent intent = new Intent();
        intent.putExtra("location", jsonLocation);
        // setResult does not finish the activity; result code 102 and the location extra reach the
        // caller only once the activity finishes.
        mContext.setResult(102, intent);
    }

    /**
     * 切换软键盘
     */
    @JavascriptInterface
    public void showToggleSoft() {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // toggleSoftInput flips the keyboard between shown and hidden; HIDE_NOT_ALWAYS keeps it
        // from hiding if it was shown with SHOW_FORCED.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @JavascriptInterface
    public void showToggleSoft(boolean isOpen) {

        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (!isOpen) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else if (isOpen) {

            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        }
    }

    /**
     * 启动拍摄界面
     */
    @JavascriptInterface
    public void starTake(int type) {
        // Only type 1 passes true; any other value, such as 0 or 2, passes false.
        CommonUtil.lunchShooting(mContext, type == 1);
    }

    /**
     *检查app是否升级
     */
    @JavascriptInterface
    public void checkVersionUpgrade() {
        UpdateDialogFragment.checkUpdate(mContext,
                new UpdateDialogFragment.CheckUpdateListener() {

                    // Guards against the listener firing more than once, so the page is told only
                    // about the first result.
                    private boolean hasResult = false;

                    @Override
                    public void onCheckUpdateResult(boolean hasNew,
                            CheckUpdateResult result) {
                        Log.e("", "hasNew:" + hasNew + ",Result:" + result);
                        // A result that arrives after the activity starts finishing is dropped
                        // before hasResult is set, so it does not count as the first result.
                        if (mContext.isFinishing()) {
                            return;
                        }
                        if (!hasResult) {
                            hasResult = true;
                            Log.e("",
                                    JsStringUtil.getJsString(
                                            "checkVersionUpgrade",
                                            String.valueOf(hasNew)));
                            // Needs mWebView, so this works only when a web view was passed to the
                            // constructor.
                            mWebView.callJsMethod(JsStringUtil
                                    .getJsStringNoQuote("checkVersionUpgrade",
                                            String.valueOf(hasNew)));
                        }
                    }
                });

    }

    @JavascriptInterface
    public void startFocus(int type) {
        Intent intent = new Intent(mContext, UserInforActivity.class);
        intent.putExtra("type", type);
        // type is forwarded to UserInforActivity as the int extra "type".
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void gotoMePrizeTask() {
        PrizeTaskMeActivity.startActivity(mContext);
    }
    
    @JavascriptInterface
    public void gotoPrizeTask() {
        PrizeTaskActivity.startActivity(mContext);
    }
    
    /**
     * 开启微信授权逻辑
     */
    @JavascriptInterface
    public void openWXAuth() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // state is the current millisecond clock value as a string, so each request carries a
        // fresh value; the request goes out through the api field, which requires the application
        // object to be a FangYanApplication.
        req.state = "" + System.currentTimeMillis();
        ((FangYanApplication) mContext.getApplication()).api
                .sendReq(req);
    }
    
    @JavascriptInterface
    public void gotoBindMobile() {
        BindAccountActivity.start(mContext);
    }

    /**
     * 加入任务
     */
    @JavascriptInterface
    public void joinTask(String taskId,String taskName,boolean isLive) {
        Log.e(TAG, "joinTask ------- " + taskName);
        // The shooting screen opens only when filterTouristsMode() returns true.
        if (!FilterUtil.filterTouristsMode()) {
            return;
        }
        CommonUtil.lunchShooting(mContext, isLive, taskId,taskName);
    }
    /**
     * 显示任务详情
     */
    @JavascriptInterface
    public void showTaskDetail(String taskJson) {
        MultiTaskDetailActivity.startActivity(mContext, taskJson);
        // The current activity is finished right after the detail screen starts, so it is not left
        // below that screen on the back stack.
        mContext.finish();
    }
    
    /**
     * 查看用户详情
     */
    @JavascriptInterface
    public void startUserDetail(String userJson) {
        Intent intent = new Intent(mContext, UserDetailActivity.class);
        intent.putExtra("user", userJson);
        mContext.startActivity(intent);
    }
    
    
    
    @JavascriptInterface
    public void TradePay( int amount,String type,String callBackData ) {
        Log.v(TAG, "TradePay---------------" + "amount :" + amount + "  type : " + type + "   callback : " + callBackData);
        // type must be a decimal integer string, or Integer.valueOf throws NumberFormatException;
        // an amount of 100 becomes 100.0. Both mPayManager and sUserAccount must be set.
        mPayManager.pay(mContext, AppGlobalInfor.sUserAccount.hw_id,Integer.valueOf(type), Double.valueOf(amount));
        // callBackData is stored on the manager only after pay has returned.
        mPayManager.mCallBackData = callBackData;
        
    }
    
    
    /**
     * 复制到剪贴板
     */
    @JavascriptInterface
    public void copyToClipboard(String copyText) {
        ClipboardManager cmb = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // copyText must not be null; it is trimmed first, so " abc " is copied as "abc".
        cmb.setText(copyText.trim());
        Toast.show(mContext, "已复制到剪切板，可在微信中直接粘贴查找");
    }
    
    @JavascriptInterface
    public void openWeChat() {
        // Installation is checked before asking for the launch intent, since
        // getLaunchIntentForPackage returns null for a package that is not installed.
        boolean installed = PhoneUtils.isAppInstalled(mContext, "com.tencent.mm");
        if(installed){
            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            mContext.startActivity(intent); 
        }else{
            Toast.show(mContext, "微信未安装");
        }
    }

}
