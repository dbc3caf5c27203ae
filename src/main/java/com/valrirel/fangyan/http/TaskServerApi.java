/*
 * Builds requests for the task endpoints: releasing, starting and finishing tasks, task details,
 * appointment anchors, and record and multi-task video lists. Each method puts its inputs into a
 * map, creates RequestParams for an AppNetConfig URL with a JsonParser for its result model, and
 * passes it to the HttpConnectManager for the Context; GETs set the map as URI parameters, POSTs
 * hand it to doPost as the body. Methods that take an OnRequestListener attach it, while those
 * without one set HTTP_REQUEST_SYNC as the process mode, and several of them pair with a listener
 * version that hits the same URL with the same fields. No state is shared between calls.
 */
package com.valrirel.fangyan.http;

import android.content.Context;
import android.text.TextUtils;

import com.weldevel.base.utils.http.HttpConnectManager;
import com.weldevel.base.utils.http.JsonParser;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.act.model.AddRecordTaskResult;
import com.valrirel.fangyan.act.model.AddTaskResult;
import com.valrirel.fangyan.act.model.AmVodTaskDetailResult;
import com.valrirel.fangyan.act.model.AppointmentTaskDetailResult;
import com.valrirel.fangyan.act.model.MultiTaskDetailResult;
import com.valrirel.fangyan.act.model.MultiTaskVideoListResult;
import com.valrirel.fangyan.act.model.RecordTaskListResult;
import com.valrirel.fangyan.act.model.ReleaseTaskRecordResult;
import com.valrirel.fangyan.act.model.TaskStartResult;
import com.valrirel.fangyan.act.model.UserTaskInfoResult;
import com.valrirel.fangyan.act.model.VideoTaskInfoResult;
import com.valrirel.fangyan.act.model.WaitAppointmentAnchorResult;
import com.valrirel.fangyan.act.model.account.BaseResult;
import com.valrirel.fangyan.setting.AppNetConfig;

import java.util.HashMap;
import java.util.Map;

public class TaskServerApi {

    /**
     * Private so the helpers are used only statically.
     */
    private TaskServerApi() {

    }

    /**
     * Attaches no listener and selects the library's HTTP_REQUEST_SYNC process mode; the Object
     * from doGet is returned to the caller unchanged.
     */
    public static Object getReleaseTaskRecords(Context context, String type, int page, int pageSize) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("page_size", String.valueOf(pageSize));
        // type is optional: null or "" leaves the key out entirely instead of sending an empty
        // value.
        if (!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }
        RequestParams requestParams = new RequestParams(AppNetConfig.releaseTaskRecordsUrl);
        requestParams.setHttpProcess(RequestParams.HTTP_REQUEST_SYNC);
        requestParams.setParser(new JsonParser(ReleaseTaskRecordResult.class));
        requestParams.setUriParam(params);
        return HttpConnectManager.getInstance(context).doGet(requestParams);
    }

    /***
     * 获取用户任务信息
     * 
     * @param requestListener
     * @param context
     * @param userId
     * @return
     */
    public static Object getUserTaskInfo(OnRequestListener requestListener, Context context,
            String userId) {
        Map<String, String> params = new HashMap<String, String>();
        // userId is sent as the user_id query parameter, and the reply is parsed as
        // UserTaskInfoResult.
        params.put("user_id", userId);
        RequestParams requestParams = new RequestParams(AppNetConfig.userTaskInfoUrl);
        requestParams.setUriParam(params);
        requestParams.setOnRequestListener(requestListener);
        requestParams.setParser(new JsonParser(UserTaskInfoResult.class));
        return HttpConnectManager.getInstance(context).doGet(requestParams);
    }

    /***
     * 获取视频任务信息
     * 
     * @param requestListener
     * @param context
     * @param vid
     * @return
     */
    public static Object getVideoTaskInfo(OnRequestListener requestListener, Context context,
            String vid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("vid", vid);
        RequestParams requestParams = new RequestParams(AppNetConfig.videoTaskInfoUrl);
        requestParams.setUriParam(params);
        requestParams.setOnRequestListener(requestListener);
        requestParams.setParser(new JsonParser(VideoTaskInfoResult.class));
        return HttpConnectManager.getInstance(context).doGet(requestParams);
    }

    /***
     * 获取等待回视的主播
     * 
     * @param requestListener
     * @param context
     * @param page
     * @param pageSize
     * @param type
     * @return
     */
    public static Object getWaitAppointmentAnchors(OnRequestListener requestListener,
            Context context, int page, int pageSize, String type) {
        Map<String, String> params = new HashMap<String, String>();

        // page and pageSize are converted by concatenation, e.g. page 2 and pageSize 20 give
        // page=2 and page_size=20.
        params.put("page", page + "");
        params.put("page_size", pageSize + "");
        // type is put without an emptiness check, unlike getReleaseTaskRecords and
        // getRecordTaskList, which drop an empty type.
        params.put("type", type);

        RequestParams requestParams = new RequestParams(AppNetConfig.waitAppointmentAnchorsUrl);
        requestParams.setUriParam(params);
        requestParams.setOnRequestListener(requestListener);
        requestParams.setParser(new JsonParser(WaitAppointmentAnchorResult.class));
        return HttpConnectManager.getInstance(context).doGet(requestParams);
    }

    /**
     * 获取等待回视的主播（后台执行）
     * 
     * @param context
     * @param page
     * @param pageSize
     * @param type
     * @return
     */
    public static Object getWaitAppointmentAnchorsBackground(Context context, int page,
            int pageSize, String type) {
        // Same URL, fields and result model as getWaitAppointmentAnchors; the only difference is
        // the sync process mode in place of a listener.
        Map<String, String> params = new HashMap<String, String>();

        params.put("page", page + "");
        params.put("page_size", pageSize + "");
        params.put("type", type);
        RequestParams requestParams = new RequestParams(AppNetConfig.waitAppointmentAnchorsUrl);
        requestParams.setHttpProcess(RequestParams.HTTP_REQUEST_SYNC);
        requestParams.setUriParam(params);
        requestParams.setParser(new JsonParser(WaitAppointmentAnchorResult.class));
        return HttpConnectManager.getInstance(context).doGet(requestParams);
    }

    /***
     * 视频回视 任务发布接口
     * 
     * @param requestListener
     * @param context
     * @param userId
     * @param cnt
     * @param price
     * @return
     */
    public static Object addTask(OnRequestListener requestListener, Context context, String userId,
            int cnt, String price) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        // cnt is an int converted by concatenation while price is already a string and is sent as
        // given, e.g. cnt 3 and price "1.5" post cnt=3 and price=1.5.
        params.put("cnt", cnt + "");
        params.put("price", price);
        RequestParams requestParams = new RequestParams(AppNetConfig.addTaskUrl);
        requestParams.setOnRequestListener(requestListener);
        requestParams.setParser(new JsonParser(AddTaskResult.class));
        return HttpConnectManager.getInstance(context).doPost(requestParams, params);
    }

    /***
     * 上报任务事件
     * 
     * @param requestListener
     * @param context
     * @param event_type
     * @param event_receiver 接收对象
     * @param task_type
     * @return
     */
    public static Object postTaskEvent(OnRequestListener requestListener, Context context,
            String event_type, String event_receiver, String task_type) {
        Map<String, String> params = new HashMap<String, String>();
        // All three values go in the POST body; the reply is parsed only as BaseResult, so no
        // task-specific data is mapped from it.
        params.put("event_type", event_type);
        params.put("event_receiver", event_receiver);
        params.put("task_type", task_type);
        RequestParams requestParams = new RequestParams(AppNetConfig.postTaskEventUrl);
        requestParams.setOnRequestListener(requestListener);
        requestParams.setParser(new JsonParser(BaseResult.class));
        return HttpConnectManager.getInstance(context).doPost(requestParams, params);
    }

    /***
     * 纪录回视任务增加接口
     * 
     * @param requestListener
     * @param context
     * @param price
     * @param cnt
     * @param desc
     * @return
     */
    public static Object addRecordTask(OnRequestListener requestListener, Context context,
            String userId, String price, String cnt, String desc) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        // The type is fixed to "2" for every record task; callers cannot choose it.
        params.put("type", "2");
        params.put("price", price);
        // cnt is optional here: an empty or null cnt is left out, while price and desc are always
        // included.
        if (!TextUtils.isEmpty(cnt)) {
            params.put("cnt", cnt);
        }
        params.put("desc", desc);

        RequestParams requestParams = new RequestParams(AppNetConfig.addRecordTaskUrl);
        requestParams.setOnRequestListener(requestListener);
        requestParams.setParser(new JsonParser(AddRecordTaskResult.class));
        return HttpConnectManager.getInstance(context).doPost(requestParams, params);
    }

    /***
     * 获取预约任务详情
     * 
     * @param requestListener
     * @param context
     * @param taskId
     * @return
     */
    public static Object getAppointmentTaskDetail(OnRequestListener requestListener,
            Context context, String taskId) {
        Map<String, String> params = new HashMap<String, String>();
        // The task id goes in the query of a GET; startTask instead posts its task_id in the body.
        params.put("task_id", taskId);

        RequestParams requestParams = new RequestParams(AppNetConfig.appointmentTaskDetailUrl);
        requestParams.setOnRequestListener(requestListener);
        requestParams.setUriParam(params);
        requestParams.setParser(new JsonParser(AppointmentTaskDetailResult.class));
        return HttpConnectManager.getInstance(context).doGet(requestParams);
    }

    /***
     * 任务点击开始
     * 
     * @param requestListener
     * @param context
     * @param taskId
     * @param vid
     * @return
     */
    public static Object startTask(OnRequestListener requestListener, Context context,
            String taskId, String vid) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("task_id", taskId);
        // Both the task and the video are named; the pair is posted as the body and parsed as
        // TaskStartResult.
        params.put("vid", vid);
        RequestParams requestParams = new RequestParams(AppNetConfig.startTaskUrl);
        requestParams.setOnRequestListener(requestListener);
        requestParams.setParser(new JsonParser(TaskStartResult.class));
        return HttpConnectManager.getInstance(context).doPost(requestParams, params);
    }

    /***
     * 获取纪录回视任务详情
     * 
     * @param requestListener
     * @param context
     * @param taskId
     * @return
     */
    public static Object getAmVodTaskDetail(OnRequestListener requestListener, Context context,
            String taskId) {
        // Sends only task_id, like getAppointmentTaskDetail, but to amVodTaskDetailUrl and parsed
        // as AmVodTaskDetailResult.
        Map<String, String> params = new HashMap<String, String>();
        params.put("task_id", taskId);

        RequestParams requestParams = new RequestParams(AppNetConfig.amVodTaskDetailUrl);
        requestParams.setOnRequestListener(requestListener);

        requestParams.setUriParam(params);
        requestParams.setParser(new JsonParser(AmVodTaskDetailResult.class));
        return HttpConnectManager.getInstance(context).doGet(requestParams);
    }

    /***
     * 任务结束
     * 
     * @param requestListener
     * @param context
     * @param taskId
     * @return
     */
    public static Object finishTask(OnRequestListener requestListener, Context context,
            String taskId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("task_id", taskId);

        RequestParams requestParams = new RequestParams(AppNetConfig.finishTaskUrl);
        requestParams.setOnRequestListener(requestListener);
        requestParams.setUriParam(params);
        requestParams.setParser(new JsonParser(BaseResult.class));
        // Parsed as BaseResult, so only the common result fields are mapped from the reply.
        return HttpConnectManager.getInstance(context).doPost(requestParams, params);
    }

    /***
     * 获取合集数据
     * 
     * @param context
     * @param taskId
     * @return
     */
    public static Object getMultiTaskDetail(Context context, String taskId) {
        // Sync mode with no listener; the detail is parsed as MultiTaskDetailResult.
        Map<String, String> params = new HashMap<String, String>();
        params.put("task_id", taskId);
        RequestParams requestParams = new RequestParams(AppNetConfig.multiTaskDetailUrl);
        requestParams.setHttpProcess(RequestParams.HTTP_REQUEST_SYNC);
        requestParams.setUriParam(params);
        requestParams.setParser(new JsonParser(MultiTaskDetailResult.class));
        return HttpConnectManager.getInstance(context).doGet(requestParams);
    }

    /***
     * 获取合集里面包含的视频（后台获取）
     * 
     * @param context
     * @param taskId
     * @param page
     * @param pageSize
     * @return
     */
    public static Object fetchMultiTaskVideosBackground(Context context, String taskId, int page,
            int pageSize) {
        // Same URL, keys and parser as getMultiTaskVideoList, but run in the sync mode without a
        // listener.
        Map params = new HashMap();
        params.put("task_id", taskId);
        params.put("page", page);
        params.put("page_size", pageSize);

        RequestParams requestParams = new RequestParams(AppNetConfig.multiTaskVideoListUrl);
        requestParams.setHttpProcess(RequestParams.HTTP_REQUEST_SYNC);
        requestParams.setUriParam(params);
        requestParams.setParser(new JsonParser(MultiTaskVideoListResult.class));
        return HttpConnectManager.getInstance(context).doGet(requestParams);
    }

    /***
     * 获取合集中的视频列表
     * 
     * @param requestListener
     * @param context
     * @param taskId
     * @param page
     * @param pageSize
     * @return
     */
    public static Object getMultiTaskVideoList(OnRequestListener requestListener, Context context,
            String taskId, int page, int pageSize) {
        // Listener version of fetchMultiTaskVideosBackground, sending task_id, page and page_size
        // as URI parameters.
        Map params = new HashMap();
        params.put("task_id", taskId);
        params.put("page", page);
        params.put("page_size", pageSize);

        RequestParams requestParams = new RequestParams(AppNetConfig.multiTaskVideoListUrl);
        requestParams.setOnRequestListener(requestListener);
        requestParams.setUriParam(params);
        requestParams.setParser(new JsonParser(MultiTaskVideoListResult.class));
        return HttpConnectManager.getInstance(context).doGet(requestParams);
    }

    /***
     * 获取纪录回视视频列表
     * 
     * @param context
     * @param type
     * @param page
     * @param pageSize
     * @return
     */
    public static Object getRecordTaskList(Context context, String type, int page, int pageSize) {
        Map<String, String> params = new HashMap<String, String>();
        // As in getReleaseTaskRecords, an empty or null type is omitted rather than sent.
        if (!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }
        params.put("page", String.valueOf(page));
        params.put("page_size", String.valueOf(pageSize));
        RequestParams requestParams = new RequestParams(AppNetConfig.recordTaskListUrl);
        requestParams.setUriParam(params);
        requestParams.setHttpProcess(RequestParams.HTTP_REQUEST_SYNC);
        requestParams.setParser(new JsonParser(RecordTaskListResult.class));
        return HttpConnectManager.getInstance(context).doGet(requestParams);
    }
}
