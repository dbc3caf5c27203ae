/*
 * Builds and sends the app's follow, follower-list, balance, start-up, search, video, user-data
 * and verification HTTP requests. Every method follows the same pattern: it gathers request fields
 * into a string map or a prebuilt body, creates a RequestParams for an endpoint URL from
 * AppNetConfig, and attaches the caller's OnRequestListener and a JsonParser bound to the expected
 * result class. It then passes that RequestParams to the HttpConnectManager instance for the given
 * Context through doGet or doPost, and returns whatever object that call returns. Nothing is kept
 * between calls, so the methods may be called in any order.
 */
package com.valrirel.fangyan.http;

import android.content.Context;

import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.http.HttpConnectManager;
import com.weldevel.base.utils.http.JsonParser;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.act.model.AttestationURLResult;
import com.valrirel.fangyan.act.model.SearchAnchorResult;
import com.valrirel.fangyan.act.model.UserDetailVideosResult;
import com.valrirel.fangyan.act.model.account.BaseResult;
import com.valrirel.fangyan.act.model.account.StartUpResult;
import com.valrirel.fangyan.act.model.redPacket.FansResult;
import com.valrirel.fangyan.act.model.redPacket.UserInfoResult;
import com.valrirel.fangyan.core.paymodel.BalanceDataResult;
import com.valrirel.fangyan.core.paymodel.CancelCheckFocusResult;
import com.valrirel.fangyan.core.paymodel.FocusReportResult;
import com.valrirel.fangyan.core.paymodel.UserInfoDataResult;
import com.valrirel.fangyan.http.data.DelCopyrightVideoParam;
import com.valrirel.fangyan.setting.AppNetConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no fields, and each method builds a fresh map and RequestParams per call, so concurrent
 * calls share nothing held by this class.
 */
public class UserInfoApi {

    /**
     * The private constructor prevents instantiation because every member is a static request
     * helper.
     */
    private UserInfoApi() {
    }

    /**
     * 关注接口
     *
     * @param httpListener
     * @param context
     * @param hwId
     * @param focus        关注主播的id
     * @return
     */
    public static Object reportFocus(
            OnRequestListener httpListener,
            Context context, String hwId, String focus) {

        // Both fields go into the map that is handed to doPost, not to setUriParam as the GET
        // helpers below do.
        Map<String, String> map = new HashMap<>();
        map.put("hw_id", hwId);
        map.put("focus", focus);
        RequestParams mRP = new RequestParams(AppNetConfig.focusReportUrl);
        mRP.setOnRequestListener(httpListener);
        // The response is parsed as FocusReportResult, while both cancel methods parse into
        // CancelCheckFocusResult.
        mRP.setParser(new JsonParser(FocusReportResult.class));
        return HttpConnectManager.getInstance(context).doPost(mRP, map);
    }


    /**
     * 取消关注接口
     *
     * @param httpListener
     * @param context
     * @param hwId
     * @param focus        主播的id
     * @return
     */
    public static Object cancelFocus(
            OnRequestListener httpListener,
            Context context, String hwId, String focus) {

        // Uses the same two fields and the same POST-map form as reportFocus; only the URL and the
        // result class differ.
        Map<String, String> map = new HashMap<>();
        map.put("hw_id", hwId);
        map.put("focus", focus);
        RequestParams mRP = new RequestParams(AppNetConfig.cancelFocusUrl);
        mRP.setOnRequestListener(httpListener);
        mRP.setParser(new JsonParser(CancelCheckFocusResult.class));
        return HttpConnectManager.getInstance(context).doPost(mRP, map);
    }

    /**
     * 取消关注接口
     *
     * @param httpListener
     * @param context
     * @param hwId
     * @param focus        主播的id
     * @return
     */
    public static Object cancelFocusRecheck(
            OnRequestListener httpListener,
            Context context, String hwId, String focus) {

        Map<String, String> map = new HashMap<>();
        map.put("hw_id", hwId);
        map.put("focus", focus);
        // Apart from the endpoint this is identical to cancelFocus, so the responses of both URLs
        // must fit CancelCheckFocusResult.
        RequestParams mRP = new RequestParams(AppNetConfig.cancelFocusRecheckUrl);
        mRP.setOnRequestListener(httpListener);
        mRP.setParser(new JsonParser(CancelCheckFocusResult.class));
        return HttpConnectManager.getInstance(context).doPost(mRP, map);
    }

    /**
     * 获取粉丝或关注列表
     *
     * @param httpListener
     * @param context
     * @param hwId
     * @param isFans       true:获取粉丝列表false：获取关注列表
     * @param p            页码
     * @param size         每页的个数
     * @return
     */
    public static Object getFansOrFocusList(
            OnRequestListener httpListener,
            Context context, String hwId, boolean isFans, int p, int size) {

        // The map holds only strings, so the int page values go through String.valueOf; for
        // example, isFans=false, p=2 and size=20 produce p="2", size="20" and t="focus".
        Map<String, String> map = new HashMap<>();
        map.put("hw_id", hwId);
        map.put("p", String.valueOf(p));
        map.put("size", String.valueOf(size));
        map.put("t", isFans ? "fans" : "focus");
        RequestParams mRP = new RequestParams(AppNetConfig.fansOrFocusListUrl);
        mRP.setOnRequestListener(httpListener);
        mRP.setParser(new JsonParser(FansResult.class));
        // This is a GET with no body, so every field travels through setUriParam, which must be
        // called before doGet.
        mRP.setUriParam(map);
        return HttpConnectManager.getInstance(context).doGet(mRP);
    }

    /**
     * 获取用户余额
     *
     * @param getBalanceRequestListener
     * @param context
     * @param hwId
     * @return
     */
    public static Object getBalance(
            OnRequestListener getBalanceRequestListener,
            Context context, String hwId) {

        // Takes a single hw_id field and sends it through setUriParam with doGet, in the same way
        // as getFansOrFocusList.
        Map<String, String> map = new HashMap<>();
        map.put("hw_id", hwId);
        RequestParams mRP = new RequestParams(AppNetConfig.balanceUrl);
        mRP.setOnRequestListener(getBalanceRequestListener);
        mRP.setParser(new JsonParser(BalanceDataResult.class));
        mRP.setUriParam(map);
        return HttpConnectManager.getInstance(context).doGet(mRP);
    }

    /**
     * 启动页信息接口
     *
     * @param httpListener
     * @param context
     * @return
     */
    public static Object getStartUpInfo(
            OnRequestListener httpListener,
            Context context) {

        // Sends no fields at all; only the listener and the StartUpResult parser are attached
        // before the GET.
        RequestParams mRP = new RequestParams(AppNetConfig.startUpInfoUrl);
        mRP.setOnRequestListener(httpListener);
        mRP.setParser(new JsonParser(StartUpResult.class));
        return HttpConnectManager.getInstance(context).doGet(mRP);
    }

    /**
     * 搜索主播接口
     *
     * @param httpListener
     * @param context
     * @param k
     * @param page
     * @param pageSize
     * @return
     */
    public static Object searchAnchors(
            OnRequestListener httpListener,
            Context context, String k, String page, String pageSize) {

        // page and pageSize arrive as strings and are stored unchanged, unlike the int paging
        // arguments that the other list methods convert.
        Map<String, String> map = new HashMap<>();
        map.put("page", page);
        map.put("page_size", pageSize);
        map.put("k", k);

        RequestParams mRP = new RequestParams(AppNetConfig.searchAnchorsUrl);
        mRP.setOnRequestListener(httpListener);
        mRP.setParser(new JsonParser(SearchAnchorResult.class));
        mRP.setUriParam(map);
        return HttpConnectManager.getInstance(context).doGet(mRP);
    }

    /**
     * 删除作品接口
     *
     * @param httpListener
     * @param context
     * @param param
     * @return
     */
    public static Object deleteCopyrightVideo(
            OnRequestListener httpListener,
            Context context, DelCopyrightVideoParam param) {

        RequestParams mRP = new RequestParams(AppNetConfig.deleteCopyrightVideoUrl);
        mRP.setOnRequestListener(httpListener);
        mRP.setParser(new JsonParser(BaseResult.class));
        // The body is a prebuilt string rather than a map, so the Content-Type is declared
        // explicitly; the map-based posts in this class set no header.
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/x-www-form-urlencoded");
        mRP.setHttpHeaders(header);
        // The exact text returned by DelCopyrightVideoParam.toString becomes the request body, so
        // any change to that method changes this request.
        String body = param.toString();
        return HttpConnectManager.getInstance(context).doPost(mRP, body);
    }

    /**
     * 获取用户信息
     *
     * @param httpListener
     * @param context
     * @param uid
     * @return
     */
    public static Object getUserInfo(
            OnRequestListener httpListener,
            Context context, String uid) {

        // uid is substituted into the format specifiers of userInfoUrl, which puts the id in the
        // URL itself; for a template ending in "/%s", a uid of "42" would end the URL with "/42".
        String url = String.format(AppNetConfig.userInfoUrl, uid);
        RequestParams mRP = new RequestParams(url);
        mRP.setOnRequestListener(httpListener);
        mRP.setParser(new JsonParser(UserInfoResult.class));
        return HttpConnectManager.getInstance(context).doGet(mRP);
    }

    /**
     * 用户详情页，作品接口
     *
     * @param httpListener
     * @param context
     * @param uid
     * @param page
     * @param page_size
     * @return
     */
    public static Object getUserDetailVideos(
            OnRequestListener httpListener,
            Context context, String uid, int page, int page_size) {

        // The uid is formatted into the URL as in getUserInfo, and the paging values are added as
        // URI params after the path is built.
        String url = String.format(AppNetConfig.userDetailVideosUrl, uid);
        RequestParams mRP = new RequestParams(url);
        mRP.setOnRequestListener(httpListener);
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        map.put("page_size", String.valueOf(page_size));
        mRP.setParser(new JsonParser(UserDetailVideosResult.class));
        mRP.setUriParam(map);
        return HttpConnectManager.getInstance(context).doGet(mRP);
    }


    /**
     * The parameter order differs from the other methods, with Context first and the listener
     * last, so callers must not assume the usual order. This method identifies the user by an
     * hw_id URI param instead of a uid in the path, yet parses into the same
     * UserDetailVideosResult as getUserDetailVideos.
     */
    public static Object getUserVideos(
            Context context,
            String hwId, int page, int get_record_page_size, OnRequestListener onRequestListener) {


        RequestParams mRP = new RequestParams(AppNetConfig.userVideosUrl);
        mRP.setOnRequestListener(onRequestListener);
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        map.put("page_size", String.valueOf(get_record_page_size));
        map.put("hw_id", hwId);
        mRP.setParser(new JsonParser(UserDetailVideosResult.class));
        mRP.setUriParam(map);
        return HttpConnectManager.getInstance(context).doGet(mRP);
    }

    /**
     * 获取用户数据
     *
     * @param httpListener
     * @param context
     * @param hwId
     * @return
     */
    public static Object getUserInfoData(
            OnRequestListener httpListener,
            Context context, String hwId) {

        Map<String, String> map = new HashMap<>();
        map.put("hw_id", hwId);
        RequestParams mRP = new RequestParams(AppNetConfig.userInfoDataUrl);
        mRP.setOnRequestListener(httpListener);
        // Differs from getUserInfo by sending hw_id as a URI param to a fixed URL and by parsing
        // into UserInfoDataResult instead of UserInfoResult.
        mRP.setParser(new JsonParser(UserInfoDataResult.class));
        mRP.setUriParam(map);
        return HttpConnectManager.getInstance(context).doGet(mRP);
    }

    /**
     * 芝麻认证
     *
     * @param httpListener
     * @param context
     * @param certName
     * @param certNo
     * @return
     */
    public static Object getZhimaAttestationUrl(
            OnRequestListener httpListener,
            Context context, String certName, String certNo) {

        Map<String, String> map = new HashMap<>();
        // apply_type is always the constant "zhima"; only the two certificate fields come from the
        // caller.
        map.put("apply_type", "zhima");
        map.put("cert_no", certNo);
        map.put("cert_name", certName);
        RequestParams mRP = new RequestParams(AppNetConfig.zhimaAttestationUrl);
        mRP.setOnRequestListener(httpListener);
        mRP.setParser(new JsonParser(AttestationURLResult.class));
        // The map is serialized by JacksonUtils into a JSON string with three keys before posting,
        // so this body is JSON rather than the form string sent by deleteCopyrightVideo. No
        // Content-Type header is set here, and the key order follows HashMap iteration, which is
        // unspecified.
        String body = JacksonUtils.getInstance().parseObj2Json(map);
        return HttpConnectManager.getInstance(context).doPost(mRP, body);
    }


    /**
     * 查询认证结果
     *
     * @param httpListener
     * @param context
     * @return
     */
    public static Object fetchBaseResult(
            OnRequestListener httpListener,
            Context context) {

        // Sends a GET with no fields and parses the reply into BaseResult, the same result class
        // that deleteCopyrightVideo uses.
        RequestParams mRP = new RequestParams(AppNetConfig.fetchBaseResultUrl);
        mRP.setOnRequestListener(httpListener);
        mRP.setParser(new JsonParser(BaseResult.class));
        return HttpConnectManager.getInstance(context).doGet(mRP);
    }

}
