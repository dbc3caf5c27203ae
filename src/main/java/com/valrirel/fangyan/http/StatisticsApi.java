/*
 * Sends analytics events as GET requests to the single AppNetConfig.webUrl endpoint, each parsed
 * as BaseResult and delivered to the caller's listener. Every report method fills a URI map with
 * the same common fields: hwid from the global account, a set to the fixed app name, t set to the
 * current time in seconds, and d naming the event, then adds its own fields. reportAction takes d
 * from its data argument, while the other methods fix d to one of the event-name constants. The
 * public string constants are values callers pass for event names, types, actions and share ways.
 */
package com.valrirel.fangyan.http;

import android.content.Context;
import android.text.TextUtils;

import com.weldevel.base.utils.http.HttpConnectManager;
import com.weldevel.base.utils.http.JsonParser;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.act.model.account.BaseResult;
import com.valrirel.fangyan.setting.AppNetConfig;

import java.util.HashMap;

public class StatisticsApi {

    /** BannerLog事件 */
    public static final String bannerLogEvent = "BannerLog";

    /** AdTaskLog事件 */
    public static final String adTaskLogEvent = "AdTaskLog";

    /** SharePage事件 */
    public static final String sharePageEvent = "SharePage";

    /** VideoPlay事件 */
    public static final String videoPlayEvent = "VideoPlay";

    /** LoginUser事件 */
    public static final String loginUserEvent = "LoginUser";

    /** StartApp事件 */
    public static final String startAppEvent = "StartApp";

    /**
     * 应用启动事件
     */
    public static final String startupLogEvent = "StartupLog";

    /**
     * type: task
     */
    public static final String taskType = "task";

    public static final String typeOne = "1";

    public static final String typeTwo = "2";

    public static final String typeThree = "3";

    public static final String videoTypeOne = "1";

    public static final String videoTypeTwo = "2";

    public static final String actionOne = "1";

    public static final String actionTwo = "2";

    public static final String shareWayOne = "1";

    public static final String shareWayTwo = "2";

    /**
     * 0 标准值
     */
    public static final String zeroCode = "0";

    /**
     * 1 标准值
     */
    public static final String oneCode = "1";

    /**
     * Sent as the a parameter by every report method in this class.
     */
    private static final String appName = "FangYan";

    /**
     * Private so the class serves only as a holder of static helpers and constants.
     */
    private StatisticsApi() {

    }

    /**
     * 上报统计事件
     * 
     * @param context
     * @param aId
     * @param type
     * @param act
     * @param data
     * @return
     */
    public static Object reportAction(OnRequestListener requestListener, Context context,
            String aId, String type, String act, String data) {
        RequestParams params = new RequestParams(AppNetConfig.webUrl);
        params.setOnRequestListener(requestListener);
        params.setParser(new JsonParser(BaseResult.class));
        HashMap<String, String> uriParam = new HashMap<String, String>();
        // AppGlobalInfor.sUserAccount must be set before any report method runs; if it is null,
        // reading hw_id throws NullPointerException before any request is sent.
        uriParam.put("hwid", AppGlobalInfor.sUserAccount.hw_id);
        uriParam.put("a", appName);
        uriParam.put("t", getTimestamp());
        // The d field here is whatever the caller passes, which may be one of the event constants
        // above or another name.
        uriParam.put("d", data);
        uriParam.put("type", type);
        uriParam.put("aid", aId);
        uriParam.put("act", act);
        params.setUriParam(uriParam);
        return HttpConnectManager.getInstance(context).doGet(params);
    }

    /**
     * 统计分享视频或合集成功
     * 
     * @param context
     * @param url
     * @param act
     * @param vid
     * @param way
     * @return
     */
    public static Object reportSharePage(OnRequestListener requestListener, Context context,
            String url, String act, String vid, String way) {
        RequestParams params = new RequestParams(AppNetConfig.webUrl);
        params.setOnRequestListener(requestListener);
        params.setParser(new JsonParser(BaseResult.class));
        HashMap<String, String> uriParam = new HashMap<String, String>();
        uriParam.put("hwid", AppGlobalInfor.sUserAccount.hw_id);
        uriParam.put("a", appName);
        uriParam.put("t", getTimestamp());
        uriParam.put("d", sharePageEvent);

        String paramURL = url;
        // TextUtils.isEmpty is true for both null and "", so a missing link is reported as the
        // literal text "url" rather than being left out of the query.
        if (TextUtils.isEmpty(url)) {
            paramURL = "url";
        }
        // This report's own fields are url, act and way; it sends no aid or type.
        uriParam.put("url", paramURL);
        uriParam.put("act", act);
        uriParam.put("way", way);
        params.setUriParam(uriParam);
        return HttpConnectManager.getInstance(context).doGet(params);
    }

    /**
     * 统计视频播放
     * 
     * @param context
     * @param vType
     * @param act
     * @param vId
     * @return
     */
    public static Object reportVideoPlay(OnRequestListener requestListener, Context context,
            String vType, String act, String vId) {
        RequestParams params = new RequestParams(AppNetConfig.webUrl);
        params.setOnRequestListener(requestListener);
        params.setParser(new JsonParser(BaseResult.class));
        HashMap<String, String> uriParam = new HashMap<String, String>();
        uriParam.put("a", appName);
        uriParam.put("t", getTimestamp());
        // Fixed to VideoPlay; vtype, act and vid describe the played video.
        uriParam.put("d", videoPlayEvent);
        uriParam.put("vtype", vType);
        uriParam.put("act", act);
        uriParam.put("vid", vId);
        uriParam.put("hwid", AppGlobalInfor.sUserAccount.hw_id);
        params.setUriParam(uriParam);
        return HttpConnectManager.getInstance(context).doGet(params);
    }

    /**
     * 用户登录事件
     * 
     * @param context
     * @param userId
     * @return
     */
    public static Object reportLoginUser(OnRequestListener requestListener, Context context,
            String userId, String act) {
        RequestParams params = new RequestParams(AppNetConfig.webUrl);
        params.setOnRequestListener(requestListener);
        params.setParser(new JsonParser(BaseResult.class));
        HashMap<String, String> uriParam = new HashMap<String, String>();
        uriParam.put("hwid", AppGlobalInfor.sUserAccount.hw_id);
        uriParam.put("a", appName);
        uriParam.put("t", getTimestamp());
        uriParam.put("d", loginUserEvent);
        // userId is sent as user_id alongside hwid, so the report carries both the device id and
        // the account id.
        uriParam.put("user_id", userId);
        uriParam.put("act", act);
        params.setUriParam(uriParam);
        return HttpConnectManager.getInstance(context).doGet(params);
    }

    /**
     * 启动APP事件
     * 
     * @param context
     * @return
     */
    public static Object reportStartApp(OnRequestListener requestListener, Context context) {
        RequestParams params = new RequestParams(AppNetConfig.webUrl);
        params.setOnRequestListener(requestListener);
        params.setParser(new JsonParser(BaseResult.class));
        HashMap<String, String> uriParam = new HashMap<String, String>();
        uriParam.put("hwid", AppGlobalInfor.sUserAccount.hw_id);
        uriParam.put("a", appName);
        uriParam.put("t", getTimestamp());
        // Only the four common fields are sent; a start report has no event-specific fields.
        uriParam.put("d", startAppEvent);
        params.setUriParam(uriParam);
        return HttpConnectManager.getInstance(context).doGet(params);
    }

    private static String getTimestamp() {
        // Integer division of milliseconds by 1000 drops the fraction, giving whole seconds as a
        // string, e.g. 12,345 ms becomes "12".
        return ((System.currentTimeMillis() / 1000l) + "");
    }

}
