/*
 * Sends analytics events to one statistics endpoint (webUrl from BaseApi) as HTTP GET query
 * parameters. Each report method follows the same path. It returns false at once when
 * BaseApi.isAllowed rejects the URL. Otherwise it builds a Request with the caller's listener and
 * a JsonParser for BaseResult, fills a parameter map and hands it to HttpConnectManager.doGet.
 * Every event carries hwid, read from AppGlobalInfor.sUserAccount at call time, a fixed to
 * "FangYan", and t, a timestamp in seconds. d names the event kind, and the other keys depend on
 * the event. AppGlobalInfor.sUserAccount must be set before any report call, because each one
 * dereferences it.
 */
package com.valrirel.fangyan.http;

import android.content.Context;
import android.text.TextUtils;

import com.weldevel.base.utils.http.HttpConnectManager;
import com.weldevel.base.utils.http.JsonParser;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.act.model.account.BaseResult;

import java.util.HashMap;
import java.util.Map;

public class StatsApi extends BaseApi {

    /**
     * Created lazily by getInstance. The method is static synchronized, so concurrent first calls
     * still build only one object.
     */
    private static StatsApi	instance;

    public StatsApi(Context context) {
        super(context);
    }

    /**
     * Only the Context from the first call is kept; later calls get the same instance whatever
     * Context they pass.
     */
    public static synchronized StatsApi getInstance(Context context) {
        if (instance == null) {
            instance = new StatsApi(context);
        }
        return instance;
    }

    public boolean reportEvent(
            OnRequestListener listener,
            String aid,
            String type,
            String act,
            String data) {
        // The gate runs before any work, so a rejected URL sends nothing and the caller gets
        // false, the same value as a dispatch the manager reports as failed.
        if (!super.isAllowed(webUrl)) {
            return false;
        }

        Request request = new Request(webUrl);
        request.setOnRequestListener(listener);
        JsonParser parser = new JsonParser(BaseResult.class);
        request.setParser(parser);

        Map<String, String> uriParam = new HashMap<String, String>();
        uriParam.put("hwid", AppGlobalInfor.sUserAccount.hw_id);
        uriParam.put("a", "FangYan");
        uriParam.put("t", getTimestamp());
        // Here d is supplied by the caller, so reportEvent can send event kinds that have no
        // dedicated method; type, aid and act pass through unchanged.
        uriParam.put("d", data);
        uriParam.put("type", type);
        uriParam.put("aid", aid);
        uriParam.put("act", act);

        request.setUriParam(uriParam);

        // Any answer from doGet other than Boolean.FALSE yields true, a null one included. True
        // therefore means the request was handed to the manager, not that the server accepted the
        // event.
        return !Boolean.FALSE.equals(HttpConnectManager.getInstance(context).doGet(request));
    }

    public boolean reportSharePage(OnRequestListener listener, String url, String act, String extra, String way) {
        if (!super.isAllowed(webUrl)) {
            return false;
        }

        Request request = new Request(webUrl);
        request.setOnRequestListener(listener);
        JsonParser parser = new JsonParser(BaseResult.class);
        request.setParser(parser);

        Map<String, String> uriParam = new HashMap<String, String>();
        uriParam.put("hwid", AppGlobalInfor.sUserAccount.hw_id);
        uriParam.put("a", "FangYan");
        uriParam.put("t", getTimestamp());
        uriParam.put("d", "SharePage");
        // TextUtils.isEmpty covers both null and "", so a missing URL is sent as the literal
        // placeholder "url" rather than as an empty value.
        uriParam.put("url", TextUtils.isEmpty(url) ? "url" : url);
        uriParam.put("act", act);
        uriParam.put("way", way);
        request.setUriParam(uriParam);

        return !Boolean.FALSE.equals(HttpConnectManager.getInstance(context).doGet(request));
    }

    public boolean reportVideoPlay(OnRequestListener listener, String videoType, String action, String videoId) {
        if (!super.isAllowed(webUrl)) {
            return false;
        }

        Request request = new Request(webUrl);
        request.setOnRequestListener(listener);
        JsonParser parser = new JsonParser(BaseResult.class);
        request.setParser(parser);

        // The keys are put in a different order than in the other methods, but a HashMap keeps no
        // insertion order, so the same set of keys results.
        Map<String, String> uriParam = new HashMap<String, String>();
        uriParam.put("a", "FangYan");
        uriParam.put("t", getTimestamp());
        uriParam.put("d", "VideoPlay");
        uriParam.put("vtype", videoType);
        uriParam.put("act", action);
        uriParam.put("vid", videoId);
        uriParam.put("hwid", AppGlobalInfor.sUserAccount.hw_id);
        request.setUriParam(uriParam);

        return !Boolean.FALSE.equals(HttpConnectManager.getInstance(context).doGet(request));
    }

    public boolean reportLogin(OnRequestListener listener, String userId, String action) {
        if (!super.isAllowed(webUrl)) {
            return false;
        }

        Request request = new Request(webUrl);
        request.setOnRequestListener(listener);
        JsonParser parser = new JsonParser(BaseResult.class);
        request.setParser(parser);

        Map<String, String> uriParam = new HashMap<String, String>();
        uriParam.put("hwid", AppGlobalInfor.sUserAccount.hw_id);
        uriParam.put("a", "FangYan");
        uriParam.put("t", getTimestamp());
        uriParam.put("d", "LoginUser");
        uriParam.put("user_id", userId);
        uriParam.put("act", action);

        request.setUriParam(uriParam);

        return !Boolean.FALSE.equals(HttpConnectManager.getInstance(context).doGet(request));
    }

    public boolean reportAppStart(OnRequestListener listener) {
        if (!super.isAllowed(webUrl)) {
            return false;
        }

        Request request = new Request(webUrl);
        request.setOnRequestListener(listener);
        JsonParser parser = new JsonParser(BaseResult.class);
        request.setParser(parser);

        Map<String, String> uriParam = new HashMap<String, String>();
        uriParam.put("hwid", AppGlobalInfor.sUserAccount.hw_id);
        uriParam.put("a", "FangYan");
        uriParam.put("t", getTimestamp());
        // Start events carry only the shared keys; no event-specific parameter is added.
        uriParam.put("d", "StartApp");
        request.setUriParam(uriParam);

        return !Boolean.FALSE.equals(HttpConnectManager.getInstance(context).doGet(request));
    }

    /** 当前时间戳（秒） */
    private String getTimestamp() {
        // Integer division drops the milliseconds, so 1700000000999 ms becomes 1700000000. Two
        // calls within the same second therefore send the same t.
        long timestamp = System.currentTimeMillis() / 1000;
        return timestamp + "";
    }
}
