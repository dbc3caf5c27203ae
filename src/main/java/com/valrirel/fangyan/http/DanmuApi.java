/*
 * Builds the danmu requests: reading a user's mute status in a group, muting and unmuting,
 * fetching a page of the barr list of a video and sending a barr. Each method wraps an
 * AppNetConfig URL in RequestParams with the caller's listener and a JsonParser, then hands it to
 * the HttpConnectManager for the context. Reads are GETs with query parameters, mute changes are
 * POSTs with a form map, and sending is a POST with a JSON string body.
 */
package com.valrirel.fangyan.http;

import android.content.Context;

import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.http.HttpConnectManager;
import com.weldevel.base.utils.http.JsonParser;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.act.model.BarrListResult;
import com.valrirel.fangyan.act.model.DanmuResult;
import com.valrirel.fangyan.act.model.DontSpeakResult;
import com.valrirel.fangyan.act.model.account.BaseResult;
import com.valrirel.fangyan.http.data.GetBarrParam;
import com.valrirel.fangyan.http.data.SendBarrParam;
import com.valrirel.fangyan.setting.AppNetConfig;

import java.util.HashMap;
import java.util.Map;

public class DanmuApi {

    private DanmuApi() {
    }

    /**
     * query whether the user is muted in the group.
     */
    public static Object getDontSpeakStatus(OnRequestListener listener, Context ctx, String hwid,
            String gid) {
        RequestParams params = new RequestParams(AppNetConfig.getDontSpeakStatusUrl);
        params.setOnRequestListener(listener);
        params.setParser(new JsonParser(DontSpeakResult.class));
        Map<String, String> param = new HashMap<String, String>();
        // Both ids go in the query; the argument named hwid is sent under the user_id key.
        param.put("group_id", gid);
        param.put("user_id", hwid);
        params.setUriParam(param);
        return HttpConnectManager.getInstance(ctx).doGet(params);
    }


    /**
     * make someone is not speaking.
     */
    public static Object muteUser(OnRequestListener listener, Context ctx, String hwid, String gid) {
        RequestParams params = new RequestParams(AppNetConfig.muteUserUrl);
        params.setOnRequestListener(listener);
        params.setParser(new JsonParser(BaseResult.class));
        // Posts the same group_id and user_id keys as unmuteUser, with hwid again as user_id; only
        // the URL differs.
        Map<String, String> param = new HashMap<String, String>();
        param.put("group_id", gid);
        param.put("user_id", hwid);
        return HttpConnectManager.getInstance(ctx).doPost(params, param);
    }



    /**
     * make someone is speaking.
     */
    public static Object unmuteUser(OnRequestListener listener, Context ctx, String userId,
            String groupId) {
        RequestParams params = new RequestParams(AppNetConfig.unmuteUserUrl);
        params.setOnRequestListener(listener);
        params.setParser(new JsonParser(BaseResult.class));
        Map<String, String> param = new HashMap<String, String>();
        param.put("group_id", groupId);
        param.put("user_id", userId);
        return HttpConnectManager.getInstance(ctx).doPost(params, param);
    }

    /**
     * get barr list.
     */
    public static Object getBarrList(OnRequestListener listener, Context ctx, GetBarrParam req) {
        RequestParams params = new RequestParams(AppNetConfig.getBarrListUrl);
        Map<String, String> param = new HashMap<String, String>();
        // req must not be null. Numbers become decimal strings, and req.pageNum is sent as
        // pagesize; for example, pageNo 1 and pageNum 20 give pageno "1" and pagesize "20".
        param.put("vid", req.videoId);
        param.put("pageno", "" + req.pageNo);
        param.put("pagesize", "" + req.pageNum);
        param.put("vstart", "" + req.vstart);
        param.put("type", "" + req.type);
        param.put("order", "" + req.order);
        params.setUriParam(param);
        params.setOnRequestListener(listener);
        params.setParser(new JsonParser(BarrListResult.class));
        return HttpConnectManager.getInstance(ctx).doGet(params);
    }
    /**
     * send barr as a JSON body.
     */
    public static void sendBarr(OnRequestListener listener, Context ctx,SendBarrParam barrParam){
        // A null barrParam sends nothing, so the listener is never called.
        if (barrParam != null) {
            RequestParams params = new RequestParams(AppNetConfig.sendBarrUrl);
            HashMap<String,String> headers = new HashMap<String, String>();
            // This header is needed because the body is a serialised JSON string rather than a
            // form map.
            headers.put("Content-Type", "application/json");
            params.setHttpHeaders(headers);
            params.setParser(new JsonParser(DanmuResult.class));
            params.setOnRequestListener(listener);
            // Jackson turns barrParam into a single JSON string, which doPost sends as the raw
            // body.
            String obj = JacksonUtils.getInstance().parseObj2Json(barrParam);
            // The method is void, so the handle doPost returns is not passed back to the caller.
            HttpConnectManager.getInstance(ctx).doPost(params, obj);
        }
    }
    
}
