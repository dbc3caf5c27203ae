/*
 * Wraps the task endpoints of BaseApi behind one process-wide instance. Posts submit or accept
 * tasks, with either a string map or one JSON string as the body. GETs load prize tasks, task ads,
 * details, category videos and level users. Every method first checks its URL with
 * BaseApi.isAllowed. All but submitVideoTaskSync then build a Request with an empty header map,
 * the caller's listener and a JsonParser for the expected result class, and return true unless
 * HttpConnectManager answers Boolean.FALSE. loadHotPrizeTasks and loadTaskAds also turn on caching
 * and keep two static flags, tied to whether MainActivity exists, that pick the
 * discardNeedRefreshCache value. submitVideoTaskSync posts on the calling thread and returns the
 * server's ok field.
 */
package com.valrirel.fangyan.http;

import android.content.Context;

import com.weldevel.base.utils.DeviceUuidFactory;
import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.http.HttpConnectManager;
import com.weldevel.base.utils.http.JsonParser;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.weldevel.base.utils.http.WebUtils;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.act.MainActivity;
import com.valrirel.fangyan.act.model.CategoryVideoResult;
import com.valrirel.fangyan.act.model.LevelUserResult;
import com.valrirel.fangyan.act.model.PrizeTaskListResult;
import com.valrirel.fangyan.act.model.TaskAdResult;
import com.valrirel.fangyan.act.model.TaskDetailsResult;
import com.valrirel.fangyan.act.model.account.BaseResult;
import com.valrirel.fangyan.core.mapping.task.GrabbingDataResult;
import com.valrirel.fangyan.core.mapping.task.GrabbingInfor;
import com.valrirel.fangyan.core.mapping.task.LiveDataResult;
import com.valrirel.fangyan.core.mapping.task.TaskDataResult;
import com.valrirel.fangyan.core.mapping.task.TaskInfor;
import com.valrirel.fangyan.core.util.BeanOjectUtil;

import java.util.HashMap;
import java.util.Map;

public class TaskApi extends BaseApi {

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile TaskApi instance;
    /**
     * Shared by every call. While true, the next cached request of that kind is built with
     * discardNeedRefreshCache(false). Both start true and go back to true whenever MainActivity is
     * absent.
     */
    private static boolean      pageRefreshed = true;
    private static boolean      adRefreshed   = true;

    private Context             appContext;
    private static final String TAG           = TaskApi.class.getSimpleName();

    /**
     * The unsynchronized null check keeps later calls lock-free, and the second check inside the
     * lock stops two first callers from both creating an instance. The application context is
     * passed, so the singleton holds no caller Activity.
     */
    public static TaskApi getInstance(Context context) {
        if (instance == null) {
            synchronized (LookVideoApi.class) {
                if (instance == null) {
                    instance = new TaskApi(
                            context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public TaskApi(Context context) {
        super(context);
        // When built through getInstance this is the application context. It is used for every
        // HttpConnectManager and DeviceUuidFactory call below.
        this.appContext = context;
    }

    public boolean submitTask(OnRequestListener listener, TaskInfor taskInfor) {
        if (!super.isAllowed(taskAddUrl)) {
            return false;
        }

        // The map built from taskInfor becomes the POST body; no URI parameters are set for this
        // request.
        Map<String, String> mapData = BeanOjectUtil.beanObject2Map(taskInfor);

        Map<String, String> head = new HashMap<String, String>();

        Request request = new Request(taskAddUrl);
        request.setHttpHead(head);
        request.setOnRequestListener(listener);
        JsonParser parser = new JsonParser(TaskDataResult.class);
        request.setParser(parser);

        return !Boolean.FALSE.equals(HttpConnectManager.getInstance(appContext).doPost(request, mapData));
    }

    public boolean submitGrabbing(OnRequestListener listener, GrabbingInfor grabbingInfor) {
        if (!super.isAllowed(configUrl)) {
            return false;
        }

        // Unlike submitTask, the bean is serialized to a single JSON string and posted as the body
        // to configUrl. The answer is parsed as LiveDataResult.
        String data = JacksonUtils.shareJacksonUtils().parseObj2Json(grabbingInfor);

        Map<String, String> head = new HashMap<String, String>();
        Request request = new Request(configUrl);
        request.setHttpHead(head);
        request.setOnRequestListener(listener);
        JsonParser parser = new JsonParser(LiveDataResult.class);
        request.setParser(parser);

        return !Boolean.FALSE.equals(HttpConnectManager.getInstance(appContext).doPost(request, data));

    }

    public boolean requestGrabbingData(OnRequestListener listener, String taskId, String hwId, double latitude,
            double longitude) {
        if (!super.isAllowed(taskAcceptUrl)) {
            return false;
        }

        Map<String, String> mapData = new HashMap<String, String>();
        mapData.put("task_id", taskId);
        mapData.put("hw_id", hwId);
        // Double.toString sends 31.2 as "31.2", but magnitudes below 0.001 switch to scientific
        // notation, so 0.0001 becomes "1.0E-4".
        mapData.put("latitude", Double.toString(latitude));
        mapData.put("longitude", Double.toString(longitude));

        Map<String, String> head = new HashMap<String, String>();

        Request request = new Request(taskAcceptUrl);
        request.setHttpHead(head);
        request.setOnRequestListener(listener);
        JsonParser parser = new JsonParser(GrabbingDataResult.class);
        request.setParser(parser);

        return !Boolean.FALSE.equals(HttpConnectManager.getInstance(appContext).doPost(request, mapData));
    }

    /** 拉取有奖任务列表（带缓存） */
    public boolean loadHotPrizeTasks(OnRequestListener listener, int page, int perPage) {
        if (!super.isAllowed(gfTaskListUrl)) {
            return false;
        }

        Map<String, String> uriParam = new HashMap<String, String>();
        uriParam.put("hw_id", AppGlobalInfor.sInfor.hwId);
        uriParam.put("page", page + "");
        uriParam.put("per_page", perPage + "");

        Map<String, String> head = new HashMap<String, String>();

        Request request = new Request(gfTaskListUrl);

        // The reset comes first: with no MainActivity, pageRefreshed returns to true, so this
        // request passes discardNeedRefreshCache(false).
        if (!FangYanApplication.hasActivity(MainActivity.class)) {
            pageRefreshed = true;
        }

        // The max age is seven days in milliseconds (7*24*60*60*1000 = 604,800,000) and the soft
        // max age five seconds (5,000). Trace: the first call with MainActivity alive sees true
        // and passes false, then flips the flag. A second call while MainActivity is still alive
        // passes true. Once MainActivity is gone, the next call passes false again.
        request.setHttpHead(head)
                .shouldCache(true)
                .discardNeedRefreshCache(pageRefreshed ? false : true)
                .setMaxAge(7 * 24 * 60 * 60 * 1000L)
                .setSoftMaxAge(5 * 1000L);

        // The flip comes after the request is built, so only the first request made while
        // MainActivity exists uses the true value; later ones see false until it is gone.
        if (FangYanApplication.hasActivity(MainActivity.class)) {
            pageRefreshed = false;
        }

        request.setOnRequestListener(listener);
        request.setUriParam(uriParam);

        JsonParser parser = new JsonParser(PrizeTaskListResult.class);
        request.setParser(parser);

        return !Boolean.FALSE.equals(HttpConnectManager.getInstance(appContext).doGet(request));
    }

    /** 拉取任务广告（带缓存） */
    public boolean loadTaskAds(OnRequestListener listener, int limit) {
        if (!super.isAllowed(gfTaskHeadAdUrl)) {
            return false;
        }

        Map<String, String> uriParam = new HashMap<String, String>();
        uriParam.put("hw_id", AppGlobalInfor.sInfor.hwId);
        uriParam.put("limit", limit + "");

        Map<String, String> head = new HashMap<String, String>();

        Request request = new Request(gfTaskHeadAdUrl);
        // Same reset-then-flip scheme as loadHotPrizeTasks, but on its own flag, so ad requests
        // and prize-list requests are tracked independently.
        if (!FangYanApplication.hasActivity(MainActivity.class)) {
            adRefreshed = true;
        }
        request.setHttpHead(head)
                .shouldCache(true)
                .discardNeedRefreshCache(adRefreshed ? false : true)
                .setMaxAge(7 * 24 * 60 * 60 * 1000L)
                .setSoftMaxAge(5 * 1000L);

        if (FangYanApplication.hasActivity(MainActivity.class)) {
            adRefreshed = false;
        }

        request.setOnRequestListener(listener);
        request.setUriParam(uriParam);

        JsonParser parser = new JsonParser(TaskAdResult.class);
        request.setParser(parser);

        return !Boolean.FALSE.equals(HttpConnectManager.getInstance(appContext).doGet(request));
    }

    public boolean loadTaskDetails(OnRequestListener listener, int id) {
        if (!super.isAllowed(gfTaskUrl)) {
            return false;
        }

        Map<String, String> uriParam = new HashMap<String, String>();
        uriParam.put("hw_id", AppGlobalInfor.sInfor.hwId);

        Map<String, String> head = new HashMap<String, String>();

        // The id is spliced into the path, so id 42 gives gfTaskUrl + "42" + detailPath; only
        // hw_id travels as a query parameter.
        Request request = new Request(gfTaskUrl + id + detailPath);
        request.setHttpHead(head);
        request.setOnRequestListener(listener);
        request.setUriParam(uriParam);

        JsonParser parser = new JsonParser(TaskDetailsResult.class);
        request.setParser(parser);

        return !Boolean.FALSE.equals(HttpConnectManager.getInstance(appContext).doGet(request));
    }

    public boolean loadCategoryVideos(OnRequestListener listener, int id, int page, int perPage, String order) {
        if (!super.isAllowed(gfTaskVideosUrl)) {
            return false;
        }

        Map<String, String> uriParam = new HashMap<String, String>();
        uriParam.put("hw_id", AppGlobalInfor.sInfor.hwId);
        uriParam.put("page", page + "");
        uriParam.put("per_page", perPage + "");
        // order passes through unchanged, and page and perPage are sent as decimal strings, so 2
        // and 20 become "2" and "20".
        uriParam.put("order", order);

        Map<String, String> head = new HashMap<String, String>();

        Request request = new Request(gfTaskVideosUrl + id + videosPath);
        request.setHttpHead(head);
        request.setOnRequestListener(listener);
        request.setUriParam(uriParam);

        JsonParser parser = new JsonParser(CategoryVideoResult.class);
        request.setParser(parser);

        return !Boolean.FALSE.equals(HttpConnectManager.getInstance(appContext).doGet(request));
    }

    public boolean loadLevelUsers(OnRequestListener listener, int id, int page, int perPage) {
        if (!super.isAllowed(gfTaskAwardUrl)) {
            return false;
        }

        Map<String, String> uriParam = new HashMap<String, String>();
        uriParam.put("hw_id", AppGlobalInfor.sInfor.hwId);
        uriParam.put("page", page + "");
        uriParam.put("per_page", perPage + "");

        Map<String, String> head = new HashMap<String, String>();

        // The same id-in-path pattern, here with awardUserPath on gfTaskAwardUrl.
        Request request = new Request(gfTaskAwardUrl + id + awardUserPath);
        request.setHttpHead(head);
        request.setOnRequestListener(listener);
        request.setUriParam(uriParam);

        JsonParser parser = new JsonParser(LevelUserResult.class);
        request.setParser(parser);

        return !Boolean.FALSE.equals(HttpConnectManager.getInstance(appContext).doGet(request));
    }

    public boolean reportLocation(OnRequestListener listener, int id, String lat, String lon) {
        if (!super.isAllowed(gfTaskCheckUrl)) {
            return false;
        }

        Map<String, String> uriParam = new HashMap<String, String>();
        uriParam.put("hw_id", AppGlobalInfor.sInfor.hwId);
        // lat and lon arrive as strings and are sent verbatim, unlike requestGrabbingData, which
        // formats doubles itself.
        uriParam.put("lat", lat);
        uriParam.put("lon", lon);

        Map<String, String> head = new HashMap<String, String>();

        Request request = new Request(gfTaskCheckUrl + id + checkAreaPath);
        request.setHttpHead(head);
        request.setOnRequestListener(listener);
        request.setUriParam(uriParam);

        JsonParser parser = new JsonParser(BaseResult.class);
        request.setParser(parser);

        return !Boolean.FALSE.equals(HttpConnectManager.getInstance(appContext).doGet(request));
    }

    public boolean loadPrizeTasks(OnRequestListener listener, int page, int perPage) {
        if (!super.isAllowed(gfTaskListUrl)) {
            return false;
        }

        Map<String, String> uriParam = new HashMap<String, String>();
        uriParam.put("hw_id", AppGlobalInfor.sInfor.hwId);
        uriParam.put("page", page + "");
        uriParam.put("per_page", perPage + "");

        Map<String, String> head = new HashMap<String, String>();

        Request request = new Request(gfTaskListUrl);
        // Same endpoint and parameters as loadHotPrizeTasks, but with no cache settings and no
        // flag update, so pageRefreshed is left untouched.
        request.setHttpHead(head);
        request.setOnRequestListener(listener);
        request.setUriParam(uriParam);

        JsonParser parser = new JsonParser(PrizeTaskListResult.class);
        request.setParser(parser);

        return !Boolean.FALSE.equals(HttpConnectManager.getInstance(appContext).doGet(request));
    }

    public boolean submitVideoTask(OnRequestListener listener, String taskId, String videoId) {
        if (!super.isAllowed(gfTaskBaseUrl)) {
            return false;
        }

        Map<String, String> mapData = new HashMap<String, String>();
        mapData.put("video_id", videoId);

        Map<String, String> head = new HashMap<String, String>();

        // Here hw_id comes from DeviceUuidFactory and is appended to the URL by hand instead of
        // being set as a URI parameter, while video_id goes in the POST body.
        Request request = new Request(gfTaskBaseUrl + taskId + joinPath + "?hw_id=" + new DeviceUuidFactory(appContext).getDeviceUuid());
        request.setHttpHead(head);
        request.setOnRequestListener(listener);
        JsonParser parser = new JsonParser(BaseResult.class);
        request.setParser(parser);

        return !Boolean.FALSE.equals(HttpConnectManager.getInstance(appContext).doPost(request, mapData));
    }

    public boolean submitVideoTaskSync(String taskId, String videoId) {
        if (!super.isAllowed(gfTaskBaseUrl)) {
            return false;
        }

        Map<String, String> mapData = new HashMap<String, String>();
        mapData.put("video_id", videoId);

        Map<String, String> head = new HashMap<String, String>();

        Request request = new Request(gfTaskBaseUrl + taskId + joinPath + "?hw_id=" + new DeviceUuidFactory(appContext).getDeviceUuid());
        request.setHttpHead(head);

        try {
            // The call blocks on the calling thread until WebUtils.doPost returns the response
            // text.
            String result = WebUtils.doPost(gfTaskBaseUrl + taskId + joinPath + "?hw_id=" + new DeviceUuidFactory(appContext).getDeviceUuid(),
                    mapData, null, null);
            BaseResult baseResult = JacksonUtils.shareJacksonUtils().parseJson2Obj(result, BaseResult.class);
            // Any exception, including a parse failure or a null parse result, is caught below and
            // reported as false; otherwise the server's ok flag is the result.
            return baseResult.ok;
        }
        catch (Exception e) {
            // The stack trace goes to standard error, and the caller only sees false.
            e.printStackTrace();
            return false;
        }
    }
}
