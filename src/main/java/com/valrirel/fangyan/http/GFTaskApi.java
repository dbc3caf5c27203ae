/*
 * Builds the task requests: prize task lists and records, task ads, users at a level, location
 * reports, video-view submissions, task details and the videos of a category. Every GET here reads
 * hw_id from AppGlobalInfor.sUserAccount, so the account must be set before any of them runs, or
 * they throw NullPointerException. Path ids are formatted into AppNetConfig URL templates with
 * String.format. Paging and the other values go into the query, and each method parses its reply
 * into its own result class.
 */
package com.valrirel.fangyan.http;

import android.content.Context;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.http.HttpConnectManager;
import com.weldevel.base.utils.http.JsonParser;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.act.model.CategoryVideoResult;
import com.valrirel.fangyan.act.model.LevelUserResult;
import com.valrirel.fangyan.act.model.PrizeTaskListResult;
import com.valrirel.fangyan.act.model.TaskAdResult;
import com.valrirel.fangyan.act.model.TaskDetailsResult;
import com.valrirel.fangyan.act.model.account.BaseResult;
import com.valrirel.fangyan.setting.AppNetConfig;

import java.util.HashMap;
import java.util.Map;

public class GFTaskApi {

    private GFTaskApi() {
    }


    public static Object getPrizeTaskList(OnRequestListener listener, Context ctx, int pageNo,
            int perPage) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("hw_id", AppGlobalInfor.sUserAccount.hw_id);
        // Page values become decimal strings; for example, pageNo 2 and perPage 20 are sent as
        // page "2" and per_page "20".
        parameters.put("page", pageNo + "");
        parameters.put("per_page", perPage + "");

        RequestParams params = new RequestParams(AppNetConfig.getPrizeTaskListUrl);
        params.setOnRequestListener(listener);
        params.setUriParam(parameters);
        params.setParser(new JsonParser(PrizeTaskListResult.class));

        return HttpConnectManager.getInstance(ctx).doGet(params);
    }

    public static Object getTaskAds(OnRequestListener listener, Context ctx, int limit) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("hw_id", AppGlobalInfor.sUserAccount.hw_id);
        // limit is sent as its decimal string, for example 5 becomes "5".
        parameters.put("limit", "" + limit);

        RequestParams params = new RequestParams(AppNetConfig.getTaskAdsUrl);
        params.setOnRequestListener(listener);
        params.setUriParam(parameters);
        params.setParser(new JsonParser(TaskAdResult.class));

        return HttpConnectManager.getInstance(ctx).doGet(params);
    }

    public static Object getPrizeTaskRecords(OnRequestListener listener, Context ctx, int pageNo,
            int perPage) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("hw_id", AppGlobalInfor.sUserAccount.hw_id);
        parameters.put("page", pageNo + "");
        parameters.put("per_page", perPage + "");

        // Same parameters and parser as getPrizeTaskList; only the URL differs, so the records
        // also arrive as a PrizeTaskListResult.
        RequestParams params = new RequestParams(AppNetConfig.getPrizeTaskRecordsUrl);
        params.setOnRequestListener(listener);
        params.setUriParam(parameters);
        params.setParser(new JsonParser(PrizeTaskListResult.class));

        return HttpConnectManager.getInstance(ctx).doGet(params);
    }
    
    public static Object getLevelUsers(OnRequestListener listener, Context ctx, int level, int pageNo,
            int perPage) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("hw_id", AppGlobalInfor.sUserAccount.hw_id);
        parameters.put("page", pageNo + "");
        parameters.put("per_page", perPage + "");

        // level fills the template's format specifier as a string; for example, level 3 is passed
        // as "3". If the template has no specifier, String.format ignores the extra argument.
        String url = String.format(AppNetConfig.getLevelUsersUrl, "" + level);
        RequestParams params = new RequestParams(url);
        params.setOnRequestListener(listener);
        params.setUriParam(parameters);
        params.setParser(new JsonParser(LevelUserResult.class));

        return HttpConnectManager.getInstance(ctx).doGet(params);
    }
    
    public static Object reportLocation(OnRequestListener listener, Context ctx, int userTaskId,
            String lat, String lon) {
        
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("hw_id", AppGlobalInfor.sUserAccount.hw_id);
        parameters.put("lat", lat);
        parameters.put("lon", lon);
        
        // userTaskId is formatted into the path, while lat and lon are passed as the caller's
        // strings in the query of a GET.
        String url = String.format(AppNetConfig.reportLocationUrl, "" + userTaskId);
        RequestParams params = new RequestParams(url);
        params.setOnRequestListener(listener);
        params.setUriParam(parameters);
        params.setParser(new JsonParser(BaseResult.class));
        
        return HttpConnectManager.getInstance(ctx).doGet(params);
    }
    
    public static Object submitVideoView(OnRequestListener listener, Context ctx, String taskId, String videoId) {
        
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("video_id", videoId);

        // Two arguments fill the template in order: first taskId, then the device hardware id from
        // DeviceUtils, not the global account's hw_id. Only video_id goes in the POST body.
        String url = String.format(AppNetConfig.submitVideoViewUrl, taskId, DeviceUtils.getHardwareId(ctx));
        RequestParams params = new RequestParams(url);
        params.setOnRequestListener(listener);
        params.setParser(new JsonParser(BaseResult.class));
        
        return HttpConnectManager.getInstance(ctx).doPost(params,parameters);
    }
    
    
    public static Object getTaskDetails(OnRequestListener listener, Context ctx,
            int taskId) {

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("hw_id", AppGlobalInfor.sUserAccount.hw_id);

        // taskId is formatted into the path, and hw_id alone goes in the query.
        String url = String.format(AppNetConfig.getTaskDetailsUrl, "" + taskId);
        RequestParams params = new RequestParams(url);
        params.setOnRequestListener(listener);
        params.setUriParam(parameters);
        params.setParser(new JsonParser(TaskDetailsResult.class));

        return HttpConnectManager.getInstance(ctx).doGet(params);
    }
    
    public static Object getCategoryVideos(OnRequestListener listener, Context ctx, int categoryId,
            int page, int perPage, String order) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("hw_id", AppGlobalInfor.sUserAccount.hw_id);
        parameters.put("page", "" + page);
        parameters.put("per_page", "" + perPage);
        // order is passed through as given, and a null value is put in the map as it stands.
        parameters.put("order", order);

        // categoryId fills the template, while the page, per_page and order values go in the
        // query.
        String url = String.format(AppNetConfig.getCategoryVideosUrl, "" + categoryId);
        RequestParams params = new RequestParams(url);
        params.setOnRequestListener(listener);
        params.setUriParam(parameters);
        params.setParser(new JsonParser(CategoryVideoResult.class));

        return HttpConnectManager.getInstance(ctx).doGet(params);
    }

}
