/*
 * Builds and sends the app's video and live-streaming HTTP requests and hands each server reply to
 * a caller-supplied listener. Each method follows the same order: collect request fields in a map
 * or JSON string, create a RequestParams for one AppNetConfig endpoint, attach the listener and a
 * JsonParser bound to the expected result class, then dispatch through the HttpConnectManager
 * instance for the given Context. Requests go out in one of four ways: a GET with URI parameters,
 * a POST with no body, a POST with a field map, or a POST with a JSON string made by JacksonUtils.
 * Several methods read the current account's hw_id from the shared static
 * AppGlobalInfor.sUserAccount rather than taking it as an argument.
 */
package com.valrirel.fangyan.http;

import android.content.Context;
import android.text.TextUtils;

import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.http.HttpConnectManager;
import com.weldevel.base.utils.http.JsonParser;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.act.model.CanStartResult;
import com.valrirel.fangyan.act.model.CategoryResult;
import com.valrirel.fangyan.act.model.CategoryVideoResult;
import com.valrirel.fangyan.act.model.CheckStartTypeResult;
import com.valrirel.fangyan.act.model.IndexBannerResult;
import com.valrirel.fangyan.act.model.IsPraisedData;
import com.valrirel.fangyan.act.model.LivingEndResult;
import com.valrirel.fangyan.act.model.PraiseDataInfoResult;
import com.valrirel.fangyan.act.model.PraiseResult;
import com.valrirel.fangyan.act.model.RecordTimeResult;
import com.valrirel.fangyan.act.model.VideoAudienceResult;
import com.valrirel.fangyan.act.model.VideoCategoryResult;
import com.valrirel.fangyan.act.model.VideoInfoResult;
import com.valrirel.fangyan.act.model.account.BaseResult;
import com.valrirel.fangyan.act.model.account.UserVideosResult;
import com.valrirel.fangyan.act.model.map.MapVideoResult;
import com.valrirel.fangyan.act.model.map.VideoCountResult;
import com.valrirel.fangyan.act.model.redPacket.VideoStartResult;
import com.valrirel.fangyan.core.paymodel.FocusReportResult;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.http.data.ChangeLiveStatusParam;
import com.valrirel.fangyan.http.data.GetLiveStartUrlParm;
import com.valrirel.fangyan.http.data.GetVideoParam;
import com.valrirel.fangyan.http.data.GroupParam;
import com.valrirel.fangyan.http.data.PraiseParam;
import com.valrirel.fangyan.http.data.PublicVideoParam;
import com.valrirel.fangyan.http.data.RenameVideoParam;
import com.valrirel.fangyan.http.data.StartLiveDataResult;
import com.valrirel.fangyan.setting.AppNetConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Stateless holder of static request builders; the only shared state it reads is
 * AppGlobalInfor.sUserAccount. Methods declared void drop whatever HttpConnectManager returns, so
 * their callers learn the outcome only through the listener.
 */
public class VideoApi {

	/**
	 * The private constructor stops instances from being created, since every member is static.
	 */
	private VideoApi() {
	};

	/**
	 * 获取用户视频
	 * 
	 * @param listener
	 * @param context
	 * @param hw_id
	 * @return
	 */
	public static Object getUserVideos(OnRequestListener listener,
			Context context, String hw_id) {
		// The caller supplies hw_id here, so any account's videos can be requested, not only the
		// signed-in one.
		Map<String, String> params = new HashMap<String, String>();
		params.put("hw_id", hw_id);

		RequestParams requestParams = new RequestParams(
				AppNetConfig.API_GET_USER_VIDEOS);
		requestParams.setOnRequestListener(listener);
		// The parser class decides which model the reply JSON is mapped into before the listener
		// receives it; sending the wrong class changes what the listener gets.
		requestParams.setParser(new JsonParser(UserVideosResult.class));
		requestParams.setUriParam(params);
		return HttpConnectManager.getInstance(context).doGet(requestParams);
	}

	/**
	 * 获取直播视频 分类视频列表
	 * 
	 * @param listener
	 * @param context
	 * @param category_id
	 * @param pageno
	 * @param pagenum
	 * @return
	 */
	public static Object getCategoryVideos(OnRequestListener listener,
			Context context, int category_id, int pageno,
			int pagenum) {
		// Passing "0" for wt, wt_val and ot sends the unfiltered form of the same request to the
		// same endpoint.
		return getFilteredCategoryVideos(listener, context, category_id, pageno, pagenum, "0", "0", "0");
	}

	/**
	 * 按筛选条件获取分类视频列表
	 */
	public static Object getFilteredCategoryVideos(OnRequestListener listener,
			Context context, int category_id, int pageno,
			int pagenum, String wt, String wt_val, String ot) {
		Map<String, String> params = new HashMap<String, String>();
		// Reads the signed-in account's hw_id from global state; if sUserAccount is null at this
		// point, the field access throws a NullPointerException before any request is built.
		params.put("hw_id", AppGlobalInfor.sUserAccount.hw_id);
		// Ints become strings by concatenation, so category_id 7 and pageno 2 go out as "7" and
		// "2".
		params.put("category_id", category_id + "");
		params.put("pageno", pageno + "");
		params.put("pagenum", pagenum + "");
		// The wt, wt_val and ot strings are put into the map exactly as given, with no check for
		// null or empty values.
		params.put("wt", wt);
		params.put("wt_val", wt_val);
		params.put("ot", ot);

		RequestParams requestParams = new RequestParams(
				AppNetConfig.API_GET_CATEGORY_VIDEOS);
		requestParams.setOnRequestListener(listener);
		requestParams.setParser(new JsonParser(CategoryVideoResult.class));
		requestParams.setUriParam(params);
		return HttpConnectManager.getInstance(context).doGet(requestParams);
	}

	/**
	 * 搜索视频 关键词搜索
	 * 
	 * @param listener
	 * @param context
	 * @param hw_id
	 * @param key
	 * @param pageno
	 * @param pagenum
	 * @return
	 */
	public static Object searchVideos(OnRequestListener listener,
			Context context, String hw_id, String key, String pageno,
			String pagenum) {
		// Paging arrives already as strings and goes out under the keys page and page_size, unlike
		// the pageno and pagenum keys used by the category list.
		Map<String, String> params = new HashMap<String, String>();
		params.put("hw_id", hw_id);
		params.put("page", pageno);
		params.put("page_size", pagenum);
		params.put("keyword", key);

		RequestParams requestParams = new RequestParams(
				AppNetConfig.API_SEARCH_VIDEOS);
		requestParams.setOnRequestListener(listener);
		requestParams.setParser(new JsonParser(CategoryVideoResult.class));
		requestParams.setUriParam(params);
		return HttpConnectManager.getInstance(context).doGet(requestParams);
	}

	/**
	 * 获取直播观众信息
	 * 
	 * @param listener
	 * @param context
	 * @param hw_id
	 * @param group_id
	 * @param pageno
	 * @param pagenum
	 * @return
	 */
	public static Object getVideoAudience(OnRequestListener listener,
			Context context, String hw_id, String group_id, int pageno,
			int pagenum) {
		// Only group_id and the paging values are sent; the hw_id argument never goes into this
		// map.
		Map<String, String> params = new HashMap<String, String>();
		params.put("group_id", group_id);
		// The page values use the keys page_no and page_size; for example, pageno 1 and pagenum 20
		// send "1" and "20".
		params.put("page_no", pageno + "");
		params.put("page_size", pagenum + "");

		RequestParams requestParams = new RequestParams(
				AppNetConfig.API_GET_VIDEO_AUDIENCE);
		requestParams.setOnRequestListener(listener);
		requestParams.setParser(new JsonParser(VideoAudienceResult.class));
		requestParams.setUriParam(params);
		return HttpConnectManager.getInstance(context).doGet(requestParams);
	}

	/**
	 * 暂停直播
	 * 
	 * @param listener
	 * @param context
	 * @param group_id
	 * @return
	 */
	public static Object stopGroup(OnRequestListener listener, Context context,
			String group_id) {
		// The group id travels as a URI parameter even though the request is a POST with no body
		// map.
		Map<String, String> params = new HashMap<String, String>();
		params.put("group_id", group_id);

		RequestParams requestParams = new RequestParams(
				AppNetConfig.API_ACT_VIDEO_GROUP_STOP);
		requestParams.setOnRequestListener(listener);
		requestParams.setParser(new JsonParser(BaseResult.class));
		requestParams.setUriParam(params);
		// Uses the single-argument doPost, so setUriParam is the only way group_id reaches the
		// server.
		return HttpConnectManager.getInstance(context).doPost(requestParams);
	}

	/**
	 * 恢复直播
	 * 
	 * @param listener
	 * @param context
	 * @param group_id
	 * @return
	 */
	public static Object resumeGroup(OnRequestListener listener,
			Context context, String group_id) {

		// Same request shape as stopGroup, only the endpoint constant differs.
		Map<String, String> params = new HashMap<String, String>();
		params.put("group_id", group_id);

		RequestParams requestParams = new RequestParams(
				AppNetConfig.API_ACT_VIDEO_GROUP_RESUME);
		requestParams.setOnRequestListener(listener);
		requestParams.setParser(new JsonParser(BaseResult.class));
		requestParams.setUriParam(params);
		return HttpConnectManager.getInstance(context).doPost(requestParams);
	}

	/**
	 * 举报视频
	 * 
	 * @param listener
	 * @param context
	 * @param hw_id
	 * @param vid
	 * @param reason
	 * @return
	 */
	public static Object reportVideo(OnRequestListener listener,
			Context context, String hw_id, String vid, String reason) {
		// Unlike the GET calls, these fields are not set as URI parameters; they are passed to
		// doPost as the form map below.
		Map<String, String> params = new HashMap<String, String>();
		params.put("hw_id", hw_id);
		params.put("vid", vid);
		params.put("reason", reason);

		RequestParams requestParams = new RequestParams(
				AppNetConfig.API_REPORT_VIDEO);
		requestParams.setOnRequestListener(listener);
		// The reply is parsed as FocusReportResult instead of the BaseResult used by most other
		// POSTs here.
		requestParams.setParser(new JsonParser(FocusReportResult.class));
		return HttpConnectManager.getInstance(context).doPost(requestParams,
				params);
	}

	/**
	 * 获取首页banner
	 * 
	 * @param listener
	 * @param context
	 * @return
	 */
	public static Object getIndexBanners(OnRequestListener listener,
			Context context) {
		// No parameters at all: the endpoint constant alone identifies the banner request.
		RequestParams requestParams = new RequestParams(
				AppNetConfig.API_GET_INDEX_BANNER);
		requestParams.setOnRequestListener(listener);
		requestParams.setParser(new JsonParser(IndexBannerResult.class));
		return HttpConnectManager.getInstance(context).doGet(requestParams);
	}

	/**
	 * 获取栏目列表
	 * 
	 * @param listener
	 * @param context
	 * @return
	 */
	public static Object getCategories(OnRequestListener listener,
			Context context) {

		// The endpoint constant name is used exactly as it is spelled in AppNetConfig.
		RequestParams requestParams = new RequestParams(
				AppNetConfig.API_GET_CATETORY);
		requestParams.setOnRequestListener(listener);
		requestParams.setParser(new JsonParser(CategoryResult.class));
		return HttpConnectManager.getInstance(context).doGet(requestParams);
	}

	/**
	 * 获取附近直播
	 * 
	 * @param listener
	 * @param context
	 * @param pageno
	 * @param pagenum
	 * @param longitude
	 * @param latitude
	 * @return
	 */
	public static Object getNearbyVideos(OnRequestListener listener,
			Context context, int pageno, int pagenum,
			double longitude, double latitude) {
		// Only paging goes into the URI map; the location is sent another way below.
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageno", pageno + "");
		params.put("pagenum", pagenum + "");

		RequestParams requestParams = new RequestParams(
				AppNetConfig.API_GET_NEARBY);
		// Coordinates travel as HTTP headers, not query fields, and are stringified by
		// concatenation, so 116.4 becomes "116.4" and a whole number such as 40 becomes "40.0".
		requestParams.addHttpHeader("longitude", longitude + "");
		requestParams.addHttpHeader("latitude", latitude + "");
		requestParams.setOnRequestListener(listener);
		requestParams.setParser(new JsonParser(CategoryVideoResult.class));
		requestParams.setUriParam(params);
		return HttpConnectManager.getInstance(context).doGet(requestParams);
	}

	/**
	 * 获取点赞数和当日星星数量
	 * 
	 * @param listener
	 * @param context
	 * @return
	 */
	public static Object getPraiseDataInfo(OnRequestListener listener,
			Context context) {
		// No parameters; the reply is parsed into PraiseDataInfoResult.
		RequestParams requestParams = new RequestParams(
				AppNetConfig.API_GET_PRAISE_DATAINFO);
		requestParams.setOnRequestListener(listener);
		requestParams.setParser(new JsonParser(PraiseDataInfoResult.class));
		return HttpConnectManager.getInstance(context).doGet(requestParams);
	}

	/**
	 * 获取视频分类列表（直播分类）
	 * 
	 * @param listener
	 * @param context
	 * @return
	 */
	public static Object getVideoCategories(OnRequestListener listener,
			Context context) {
		Map<String, String> params = new HashMap<String, String>();
		// Page and size are fixed, so this always asks for page 1 with 100 entries per page, and
		// callers cannot ask for more pages.
		params.put("pageno", "1");
		params.put("pagenum", "100");

		RequestParams requestParams = new RequestParams(
				AppNetConfig.API_GET_VIDEO_CATEGORY_LIST);
		requestParams.setOnRequestListener(listener);
		requestParams.setParser(new JsonParser(VideoCategoryResult.class));
		// The paging map is sent as the POST form body, not as URI parameters.
		return HttpConnectManager.getInstance(context).doPost(requestParams,
				params);
	}

	/**
	 * 地图查询视频或拍客
	 * 
	 * @param listener
	 * @param context
	 * @param latitude
	 *            纬度
	 * @param longitude
	 *            经度
	 * @param radius
	 *            半径
	 * @param findNext
	 *            是否查询采集人 1：是，0：否
	 * @param catId
	 * @param isNext
	 *            true为拍客 false 为获取视频
	 */
	public static Object getMapVideos(OnRequestListener listener,
			Context context, double latitude, double longitude, double radius,
			int findNext, String catId, boolean isNext) {
		// Doubles are turned into strings by concatenation, so a radius of 500 is sent as "500.0".
		Map<String, String> params = new HashMap<String, String>();
		params.put("latitude", latitude + "");// 纬度
		params.put("longitude", longitude + "");// 经度
		params.put("radius", radius + "");// 半径

		// isNext chooses which extra field is sent: true sends find_next and ignores catId, false
		// sends cat_id and ignores findNext.
		if (isNext) {// 查询拍客
			params.put("find_next", findNext + "");// 是否查询采集人 1：是，0：否
		} else {// 地图查询视频
			// Concatenating with "" turns a null catId into the text "null" instead of leaving the
			// field out.
			params.put("cat_id", catId + "");// 栏目id
		}

		// The same flag also picks the endpoint. For example, isNext false with catId "3" posts
		// latitude, longitude, radius and cat_id "3" to API_GET_MAP_SERCH, and both endpoints use
		// the MapVideoResult parser.
		RequestParams requestParams = new RequestParams(
				isNext ? AppNetConfig.API_GET_MAP_NEXT_SERCH
						: AppNetConfig.API_GET_MAP_SERCH);
		requestParams.setOnRequestListener(listener);
		requestParams.setParser(new JsonParser(MapVideoResult.class));
		return HttpConnectManager.getInstance(context).doPost(requestParams,
				params);
	}

	/**
	 * 获取地图区域内的视频数量
	 */
	public static Object getMapVideoCount(OnRequestListener listener,
			Context context, double ltop_long, double ltop_lat,
			double rBottom_long, double rBottom_lat, float zoom,
			float distance, String cat_id) {
		// The two corner points are the left-top and right-bottom of the visible map area, each
		// sent as a longitude and latitude pair.
		Map<String, String> params = new HashMap<String, String>();
		params.put("ltop_long", ltop_long + "");
		params.put("ltop_lat", ltop_lat + "");
		params.put("rBottom_long", rBottom_long + "");
		params.put("rBottom_lat", rBottom_lat + "");
		// Float values are stringified the same way, so a zoom of 15f goes out as "15.0".
		params.put("zoom", zoom + "");
		params.put("distance", distance + "");
		// cat_id is already a String, so the concatenation only matters when it is null, in which
		// case "null" is sent.
		params.put("cat_id", cat_id + "");

		RequestParams requestParams = new RequestParams(
				AppNetConfig.API_GET_MAP_LIVE_COUNT);
		requestParams.setOnRequestListener(listener);
		requestParams.setParser(new JsonParser(VideoCountResult.class));
		return HttpConnectManager.getInstance(context).doPost(requestParams,
				params);
	}

	/**
	 * 获取直播录制时长
	 * 
	 * @param listener
	 * @param context
	 * 
	 */
	public static Object getRecordTime(OnRequestListener listener,
			Context context) {
		// A request with no parameters that returns a RecordTimeResult.
		RequestParams requestParams = new RequestParams(
				AppNetConfig.API_GET_VIDEO_RECORD_TIME);
		requestParams.setOnRequestListener(listener);
		requestParams.setParser(new JsonParser(RecordTimeResult.class));
		return HttpConnectManager.getInstance(context).doGet(requestParams);
	}

	/**
	 * 获取我发现的视频
	 * 
	 * @param listener
	 * @param context
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public static Object getVideoPage(OnRequestListener listener,
			Context context, String page, String pageSize) {
		// Page values are sent as strings exactly as passed, with no check that they are numeric.
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", page);
		params.put("page_size", pageSize);

		RequestParams requestParams = new RequestParams(
				AppNetConfig.API_PAGE_FIND_VIDEO);
		requestParams.setOnRequestListener(listener);
		requestParams.setUriParam(params);
		requestParams.setParser(new JsonParser(CategoryVideoResult.class));
		return HttpConnectManager.getInstance(context).doGet(requestParams);
	}

	/**
	 * 标记我发现的视频
	 * 
	 * @param listener
	 * @param context
	 * @param vid
	 * @return
	 */
	public static Object markVideo(OnRequestListener listener, Context context,
			String vid) {
		RequestParams requestParams = new RequestParams(
				AppNetConfig.API_MARK_VIDEO);
		requestParams.setOnRequestListener(listener);
		requestParams.setParser(new JsonParser(BaseResult.class));
		// The map is built after the RequestParams is configured; the order does not matter
		// because it is only used as the doPost body.
		Map<String, String> params = new HashMap<String, String>();
		params.put("vid", vid);
		// The type field is fixed to "2" for every call of this method.
		params.put("type", "2");
		return HttpConnectManager.getInstance(context).doPost(requestParams,
				params);
	}

	/********* 以下为直播直接相关api ************/
	/**
	 * 检查是否取流成功
	 */
	public static void checkStartType(OnRequestListener listener,
			Context context) {
		// Like the other void methods in this block, this call discards whatever doGet returns, so
		// the result reaches the caller only through the listener.
		RequestParams requestParams = new RequestParams(
				AppNetConfig.API_CHECK_START_TYPE);
		requestParams.setOnRequestListener(listener);
		requestParams.setParser(new JsonParser(CheckStartTypeResult.class));
		HttpConnectManager.getInstance(context).doGet(requestParams);
	}

	/**
	 * 开播
	 * 
	 * @param listener
	 * @param context
	 * @param param
	 */
	public static void startLive(OnRequestListener listener, Context context,
			GetLiveStartUrlParm param) {

		RequestParams requestParams = new RequestParams(
				AppNetConfig.API_LIVE_START);
		requestParams.setOnRequestListener(listener);
		requestParams.setParser(new JsonParser(StartLiveDataResult.class));

		// Every field is copied out of GetLiveStartUrlParm into a form map instead of being
		// serialized as JSON.
		Map<String, String> params = new HashMap<String, String>();
		params.put("hw_id", param.hw_id);
		// Longitude and latitude are stringified by concatenation; the string fields below are
		// copied as they are, so a null value is put into the map as null.
		params.put("longitude", param.longitude + "");
		params.put("latitude", param.latitude + "");
		params.put("addr", param.addr);
		params.put("desc", param.desc);
		params.put("cover_id", param.cover_id);
		params.put("password", param.password);
		params.put("type", param.type);
		HttpConnectManager.getInstance(context).doPost(requestParams, params);
	}

	/**
	 * 是否可以直播
	 * 
	 */
	public static void checkCanStart(OnRequestListener listener,
			Context context) {
		// No parameters; the CanStartResult parser shapes the reply.
		RequestParams requestParams = new RequestParams(
				AppNetConfig.API_CHECK_CAN_START);
		requestParams.setOnRequestListener(listener);
		requestParams.setParser(new JsonParser(CanStartResult.class));
		HttpConnectManager.getInstance(context).doGet(requestParams);
	}

	/**
	 * 改变直播状态
	 * 
	 */
	public static void changeLiveStatus(OnRequestListener listener,
			Context context, ChangeLiveStatusParam param) {
		RequestParams requestParams = new RequestParams(
				AppNetConfig.API_CHANGE_LIVE_STATUS);
		requestParams.setOnRequestListener(listener);
		requestParams.setParser(new JsonParser(BaseResult.class));
		// The whole param object is serialized by JacksonUtils into a JSON string, which becomes
		// the POST body; the fields sent are whatever that serialization yields for
		// ChangeLiveStatusParam.
		String json = JacksonUtils.getInstance().parseObj2Json(param);
		HttpConnectManager.getInstance(context).doPost(requestParams, json);
	}

	/**
	 * 获取视频信息
	 * 
	 * @param listener
	 * @param context
	 * @param vid
	 * @param password
	 */
	public static void getVideoInfo(OnRequestListener listener,
			Context context, String vid, String password) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("vid", vid);
		// TextUtils.isEmpty is true for both null and "", so a missing password is always sent as
		// an empty string and the key is always present.
		params.put("password", TextUtils.isEmpty(password) ? "" : password);

		RequestParams requestParams = new RequestParams(
				AppNetConfig.API_GET_VIDEO_INFO);
		// The parser is set before the listener here; the order makes no difference because both
		// are only stored on requestParams until dispatch.
		requestParams.setParser(new JsonParser(VideoInfoResult.class));
		requestParams.setOnRequestListener(listener);
		HttpConnectManager.getInstance(context).doPost(requestParams, params);
	}

	/**
	 * 保存回放组信息
	 * 
	 * @param listener
	 * @param context
	 * @param param
	 */
	public static void saveGroup(OnRequestListener listener, Context context,
			GroupParam param) {
		RequestParams requestParams = new RequestParams(
				AppNetConfig.API_SAVE_GROUP_INFO);
		requestParams.setOnRequestListener(listener);
		requestParams.setParser(new JsonParser(BaseResult.class));
		// Same JSON-body pattern as changeLiveStatus, applied to the GroupParam object.
		String json = JacksonUtils.getInstance().parseObj2Json(param);
		HttpConnectManager.getInstance(context).doPost(requestParams, json);
	}

	/********* 以下为直播直接相关api 结束 ************/

	/**
	 * 增加点赞数
	 * 
	 * @param listener
	 * @param context
	 * @param param
	 */
	public static void praiseVideo(OnRequestListener listener,
			Context context, PraiseParam param) {
		// The request is built and sent only when FilterUtil.filterTouristsMode() returns true;
		// otherwise nothing is sent and the listener is never called.
		if (FilterUtil.filterTouristsMode()) {
			RequestParams requestParams = new RequestParams(
					AppNetConfig.API_PRAISE_VIDEO);
			requestParams.setParser(new JsonParser(PraiseResult.class));
			requestParams.setOnRequestListener(listener);
			// The PraiseParam is sent as a JSON body, and the reply is parsed into PraiseResult.
			String json = JacksonUtils.getInstance().parseObj2Json(param);
			HttpConnectManager.getInstance(context).doPost(requestParams, json);
		}
	}

	/**
	 * 是否点赞视频
	 * 
	 * @param listener
	 * @param context
	 * @param param
	 */
	public static void isVideoPraised(OnRequestListener listener,
			Context context, PraiseParam param) {
		RequestParams requestParams = new RequestParams(
				AppNetConfig.API_IS_VIDEO_PRAISE);
		requestParams.setOnRequestListener(listener);
		requestParams.setParser(new JsonParser(IsPraisedData.class));
		// Takes the same PraiseParam and uses the same JSON-body pattern as praiseVideo, but
		// without the tourist-mode check, and the reply is parsed into IsPraisedData.
		String json = JacksonUtils.getInstance().parseObj2Json(param);
		HttpConnectManager.getInstance(context).doPost(requestParams, json);
	}

	/**
	 * 根据vid获取视频详细信息
	 * 
	 * @param listener
	 * @param context
	 * @param param
	 */
	public static void getVideoInfos(OnRequestListener listener,
			Context context, GetVideoParam param) {
		RequestParams requestParams = new RequestParams(
				AppNetConfig.API_GET_VIDEO_INFOS);
		requestParams.setOnRequestListener(listener);
		requestParams.setParser(new JsonParser(VideoInfoResult.class));
		// Only param.vids is read from GetVideoParam and is sent as one string value; a fixed s of
		// "1" is added alongside it.
		Map<String, String> params = new HashMap<String, String>();
		params.put("vids", param.vids);
		params.put("s", "1");
		requestParams.setUriParam(params);
		HttpConnectManager.getInstance(context).doGet(requestParams);
	}

	/**
	 * 修改视频名称
	 * 
	 * @param listener
	 * @param context
	 * @param param
	 */
	public static void renameVideo(OnRequestListener listener,
			Context context, RenameVideoParam param) {
		RequestParams requestParams = new RequestParams(
				AppNetConfig.API_MODIFY_VIDEO_TITLE);
		// Fields are mapped from the param object's names to the server's keys: devId becomes
		// hw_id, videoId becomes vid, and newDesc becomes new_desc.
		Map<String, String> params = new HashMap<String, String>();
		params.put("hw_id", param.devId);
		params.put("vid", param.videoId);
		params.put("new_desc", param.newDesc);
		requestParams.setOnRequestListener(listener);
		requestParams.setParser(new JsonParser(BaseResult.class));
		requestParams.setUriParam(params);
		// The change is sent as a GET, so all three values end up as URI parameters.
		HttpConnectManager.getInstance(context).doGet(requestParams);
	}

	/**
	 * 设置视频公开
	 * 
	 * @param listener
	 * @param context
	 * @param param
	 */
	public static void setVideoPublic(OnRequestListener listener,
			Context context, PublicVideoParam param) {
		RequestParams requestParams = new RequestParams(
				AppNetConfig.API_MODIFY_VIDEO_PUBLIC);
		Map<String, String> params = new HashMap<String, String>();
		params.put("hw_id", param.devId);
		params.put("vid", param.videoId);
		// vpublic is stringified by concatenation before being sent as a URI parameter, in the
		// same GET form used by renameVideo.
		params.put("vpublic", param.vpublic + "");
		requestParams.setOnRequestListener(listener);
		requestParams.setParser(new JsonParser(BaseResult.class));
		requestParams.setUriParam(params);
		HttpConnectManager.getInstance(context).doGet(requestParams);
	}

	/* ****************视频直播相关******************** */

	/**
	 * 直播/视频开始
	 * 
	 * @param listener
	 * @param context
	 * @param first_call
	 * @param module
	 * @param module_id
	 * @param identity
	 * @return
	 */
	public static Object startVideo(OnRequestListener listener,
			Context context, int first_call, int module, String module_id,
			int identity) {
		// All four values are stringified; module_id is a String, so a null becomes the text
		// "null".
		Map<String, String> params = new HashMap<String, String>();
		params.put("first_call", first_call + "");
		params.put("module", module + "");
		params.put("module_id", module_id + "");
		params.put("identity", identity + "");

		RequestParams requestParams = new RequestParams(
				AppNetConfig.API_VIDEO_START);
		requestParams.setOnRequestListener(listener);
		requestParams.setParser(new JsonParser(VideoStartResult.class));
		// The same map is set as URI parameters and also passed as the POST body, so each field is
		// sent both ways.
		requestParams.setUriParam(params);
		return HttpConnectManager.getInstance(context).doPost(requestParams,
				params);
	}

	/**
	 * 结束直播
	 * 
	 * @param listener
	 * @param context
	 * @return
	 */
	public static Object finishLive(OnRequestListener listener, Context context) {

		RequestParams requestParams = new RequestParams(
				AppNetConfig.API_ACT_VIDEO_LIVE_FINISH);
		requestParams.setOnRequestListener(listener);
		requestParams.setParser(new JsonParser(BaseResult.class));
		// A POST with no parameters at all; the endpoint itself identifies what is being finished.
		return HttpConnectManager.getInstance(context).doPost(requestParams);
	}

	/**
	 * 上报停止播放, the counterpart of startVideo
	 * 
	 * @param listener
	 * @param context
	 * @return
	 */
	public static Object reportStop(OnRequestListener listener, Context context) {
		// The URL comes from the AppNetConfig.stopUrl field instead of an API_ constant, and
		// nothing but the endpoint is sent.
		RequestParams requestParams = new RequestParams(AppNetConfig.stopUrl);
		requestParams.setOnRequestListener(listener);
		requestParams.setParser(new JsonParser(BaseResult.class));
		return HttpConnectManager.getInstance(context).doPost(requestParams);
	}

	/**
	 * 取消回放
	 * 
	 * @param listener
	 * @param context
	 * @param group_id
	 * @return
	 */
	public static Object cancelGroup(OnRequestListener listener,
			Context context, String group_id) {
		// group_id is set as a URI parameter and also sent in the POST body, the same dual form
		// used by startVideo.
		Map<String, String> params = new HashMap<String, String>();
		params.put("group_id", group_id);

		RequestParams requestParams = new RequestParams(
				AppNetConfig.API_ACT_VIDEO_GROUP_CANCEL);
		requestParams.setOnRequestListener(listener);
		requestParams.setParser(new JsonParser(BaseResult.class));
		requestParams.setUriParam(params);
		return HttpConnectManager.getInstance(context).doPost(requestParams,
				params);
	}

	/**
	 * 获取结束人数和时长
	 * 
	 * @param listener
	 * @param context
	 * @param group_id
	 * @return
	 */
	public static Object getLivingEnd(OnRequestListener listener,
			Context context, String group_id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("group_id", group_id);

		// Posts group_id to the API_ACT_VIDEO_LIVE_FINISH endpoint, the same one finishLive uses,
		// but parses the reply as LivingEndResult so the listener receives that model.
		RequestParams requestParams = new RequestParams(
				AppNetConfig.API_ACT_VIDEO_LIVE_FINISH);
		requestParams.setOnRequestListener(listener);
		requestParams.setParser(new JsonParser(LivingEndResult.class));
		return HttpConnectManager.getInstance(context).doPost(requestParams,
				params);
	}

	/**
	 * 视频分享
	 * 
	 * @param listener
	 * @param context
	 * @param vid
	 * @param channel
	 * @return
	 */
	public static Object shareVideo(OnRequestListener listener,
			Context context, String vid, String channel) {
		RequestParams requestParams = new RequestParams(
				AppNetConfig.API_ACT_VIDEO_SHARE);
		requestParams.setOnRequestListener(listener);
		requestParams.setParser(new JsonParser(BaseResult.class));
		// Both vid and channel are passed as the form body; no URI parameters are set.
		Map<String, String> params = new HashMap<String, String>();
		params.put("vid", vid);
		params.put("channel", channel);
		return HttpConnectManager.getInstance(context).doPost(requestParams,
				params);
	}

	/**
	 * 加入直播间；加密的直播带上密码
	 */
	public static Object enterGroup(OnRequestListener listener,
			Context context, String vid, String password) {
		Map<String, String> params = new HashMap<String, String>();
		// Depends on AppGlobalInfor.sUserAccount being set, the same as the other methods that
		// read the global hw_id.
		params.put("hw_id", AppGlobalInfor.sUserAccount.hw_id);
		params.put("vid", vid);
		// A null password is sent as an empty string so the password key is always present; unlike
		// getVideoInfo, an empty string is simply passed through.
		params.put("password", password == null ? "" : password);
		// The join endpoint comes from the AppNetConfig.joinUrl field.
		RequestParams requestParams = new RequestParams(AppNetConfig.joinUrl);
		requestParams.setOnRequestListener(listener);
		requestParams.setParser(new JsonParser(BaseResult.class));
		return HttpConnectManager.getInstance(context).doPost(requestParams,
				params);
	}

	/**
	 * 离开直播间
	 */
	public static Object leaveGroup(OnRequestListener listener,
			Context context, GroupParam param) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("hw_id", AppGlobalInfor.sUserAccount.hw_id);
		// Only videoId is read from GroupParam; the user id comes from global state instead of
		// from the param.
		params.put("vid", param.videoId);
		// Leaving the room posts to AppNetConfig.livePauseUrl with the user's hw_id and the video
		// id.
		RequestParams requestParams = new RequestParams(AppNetConfig.livePauseUrl);
		requestParams.setOnRequestListener(listener);
		requestParams.setParser(new JsonParser(BaseResult.class));
		return HttpConnectManager.getInstance(context).doPost(requestParams,
				params);
	}

	/**
	 * 付费观看视频；余额不足时回复code 5102
	 */
	public static Object payVideo(OnRequestListener listener,
			Context context, String vid) {
		Map<String, String> params = new HashMap<String, String>();
		// The payer is always the signed-in account from global state; the caller supplies only
		// the video id, and the outcome arrives as a BaseResult through the listener.
		params.put("hw_id", AppGlobalInfor.sUserAccount.hw_id);
		params.put("vid", vid);
		RequestParams requestParams = new RequestParams(AppNetConfig.payUrl);
		requestParams.setOnRequestListener(listener);
		requestParams.setParser(new JsonParser(BaseResult.class));
		return HttpConnectManager.getInstance(context).doPost(requestParams,
				params);
	}

}
