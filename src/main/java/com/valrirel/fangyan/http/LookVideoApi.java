/*
 * Supplies the video-browsing requests: category and nearby video lists, video and anchor search,
 * banners, categories, category task ads, audience lists, DanMu pages, reports and the end-of-live
 * notice. Most instance methods run on one lazily created singleton that holds the application
 * context. They check BaseApi.isAllowed before building a Request for HttpConnectManager. The
 * static methods either send through ApiImpl with a typed callback or, in getVideoAudience, build
 * a Request on a caller-supplied Context. Four private static refresh flags carry state between
 * calls, so cached requests pass one discardNeedRefreshCache value on the first call in a
 * MainActivity session and another on later calls.
 */
package com.valrirel.fangyan.http;

import android.content.Context;

import com.weldevel.base.utils.http.HttpConnectManager;
import com.weldevel.base.utils.http.JsonParser;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.act.MainActivity;
import com.valrirel.fangyan.act.model.CateTaskAdResult;
import com.valrirel.fangyan.act.model.CategoryResult;
import com.valrirel.fangyan.act.model.CategoryVideoResult;
import com.valrirel.fangyan.act.model.DanMu;
import com.valrirel.fangyan.act.model.IndexBannerResult;
import com.valrirel.fangyan.act.model.LivingEndResult;
import com.valrirel.fangyan.act.model.Result;
import com.valrirel.fangyan.act.model.SearchAnchorResult;
import com.valrirel.fangyan.act.model.VideoAudienceResult;
import com.valrirel.fangyan.act.model.VideoDetailInfo;
import com.valrirel.fangyan.service.msg.Constants;
import com.valrirel.fangyan.setting.AppNetConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LookVideoApi extends BaseApi {
	/**
	 * Created by getInstance on first use and kept for the life of the process.
	 */
	private static LookVideoApi instance;
	private static boolean refreshNearbyVideos = true;
	private static boolean refreshBanners = true;
	private static boolean refreshCategories = true;
	private static boolean refreshCategoryVideos = true;

	/**
	 * Only the first caller's Context matters; later calls return the existing instance and ignore
	 * the context they pass.
	 */
	public static LookVideoApi getInstance(Context context) {
		if (instance == null) {
			synchronized (LookVideoApi.class) {
				if (instance == null) {
					// Keeping the application context rather than the caller's avoids holding an
					// Activity alive through this static field.
					instance = new LookVideoApi(
							context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	/**
	 * Every instance method passes this to HttpConnectManager.getInstance.
	 */
	private Context appContext;

	private LookVideoApi(Context context) {
		super(context);
		this.appContext = context;
	}

	/**
	 * The user id is read from AppGlobalInfor.sInfor at call time; if sInfor is null the call
	 * throws a NullPointerException before any request is built.
	 */
	public boolean getCategoryVideos(OnRequestListener listener,
			int category_id, int pageno, int pagenum) {
		if (!super.isAllowed(AppNetConfig.categoryVideosUrl)) {
			return false;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("hw_id", AppGlobalInfor.sInfor.hwId);
		params.put("category_id", "" + category_id);
		params.put("pageno", "" + pageno);
		params.put("pagenum", "" + pagenum);
		// Reset to true while MainActivity is absent, so the first call of a session passes false
		// to discardNeedRefreshCache.
		refreshCategoryVideos = !FangYanApplication.hasActivity(MainActivity.class) ? true : refreshCategoryVideos;
		Request request = new Request(AppNetConfig.categoryVideosUrl).shouldCache(true)
				.discardNeedRefreshCache(!refreshCategoryVideos)
				.setMaxAge(604800000L)
				.setSoftMaxAge(5 * 1000L);
		// Once MainActivity is alive the flag drops to false, and each later category fetch passes
		// true until MainActivity goes away.
		refreshCategoryVideos = FangYanApplication.hasActivity(MainActivity.class) ? false : refreshCategoryVideos;
		request.setOnRequestListener(listener);
		request.setParser(new JsonParser(CategoryVideoResult.class));
		request.setUriParam(params);
		return !Boolean.FALSE.equals(HttpConnectManager.getInstance(appContext).doGet(request));
	}

	/**
	 * Paging goes in the query, but the coordinates are sent as HTTP headers, written with Java's
	 * default double text, e.g. 116.4 becomes "116.4".
	 */
	public boolean getNearbyVideos(OnRequestListener listener,
			int pageno, int pagenum, double longitude, double latitude) {
		if (!super.isAllowed(AppNetConfig.nearbyVideosUrl)) {
			return false;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageno", "" + pageno);
		params.put("pagenum", "" + pagenum);
		Request re = new Request(AppNetConfig.nearbyVideosUrl);
		re.addHttpHeader("longitude", longitude + "");
		re.addHttpHeader("latitude", latitude + "");
		// Same reset as the other cached lists, using refreshNearbyVideos.
		refreshNearbyVideos = !FangYanApplication.hasActivity(MainActivity.class) ? true : refreshNearbyVideos;
		re.setOnRequestListener(listener).shouldCache(true)
				.discardNeedRefreshCache(!refreshNearbyVideos)
				.setMaxAge(604800000L)
				.setSoftMaxAge(5 * 1000L);
		// After the first nearby fetch in a live MainActivity session, later ones pass true to
		// discardNeedRefreshCache.
		refreshNearbyVideos = FangYanApplication.hasActivity(MainActivity.class) ? false : refreshNearbyVideos;
		// Nearby lists share CategoryVideoResult with category lists, so one listener type can
		// handle both.
		re.setParser(new JsonParser(CategoryVideoResult.class));
		re.setUriParam(params);
		return !Boolean.FALSE.equals(HttpConnectManager.getInstance(appContext).doGet(re));
	}
	

	/**
	 * Static and not gated by isAllowed; hw_id, vid and reason are posted through ApiImpl, and the
	 * outcome comes back only through listener.
	 */
	public static void reportVideo(String hw_id, String vid, String reason,
			final ApiImpl.Callback<Result<Object>> listener) {
		String url = AppNetConfig.videoApiHost + "/report/";
		Map<String, String> params = new HashMap<String, String>();
		params.put("hw_id", hw_id);
		params.put("vid", vid);
		params.put("reason", reason);
		ApiImpl.sendPost(url, params, listener, null, false);
	}

	/**
	 * vids is sent as a single value exactly as the caller built it.
	 */
	public static void getVideosByIds(String vids,
			final ApiImpl.Callback<Result<List<VideoDetailInfo>>> listener) {
		String url = AppNetConfig.videoApiHost + "/getvideo/132/";
		Map<String, String> params = new HashMap<String, String>();
		params.put("vids", vids);
		ApiImpl.sendGet(url, params, listener, null);
	}

	/**
	 * vstart is sent as decimal text beside the page values, and type is always
	 * Constants.TYPE_IO_VIDEO_COMMENT.
	 */
	public static void getDanMu(String vid, int pageno, int pagesize, long vstart,
			final ApiImpl.Callback<Result<List<DanMu>>> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("vid", vid);
		params.put("pageno", String.valueOf(pageno));
		params.put("pagesize", String.valueOf(pagesize));
		params.put("vstart", String.valueOf(vstart));
		params.put("type", String.valueOf(Constants.TYPE_IO_VIDEO_COMMENT));
		ApiImpl.sendGet(danmuUrl, params, listener, null);
	}

	/**
	 * Static and not gated by isAllowed; it uses the caller's Context for HttpConnectManager.
	 * page_num goes out under the key page_size.
	 */
	public static boolean getVideoAudience(OnRequestListener listener,
			Context con, String video_id, String group_id, int page_no,
			int page_num) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("group_id", group_id);
		param.put("page_no", page_no + "");
		param.put("page_size", page_num + "");
		Request rq = new Request(AppNetConfig.videoAudienceUrl);
		rq.setOnRequestListener(listener);
		rq.setParser(new JsonParser(VideoAudienceResult.class));
		rq.setUriParam(param);
		return !Boolean.FALSE.equals(HttpConnectManager.getInstance(con).doGet(rq));
	}

	/**
	 * Search hits are parsed as CategoryVideoResult, the same type as category lists.
	 */
	public boolean searchVideos(OnRequestListener listener, String hw_id,
			String keyword, String page, String page_size) {
		if (!super.isAllowed(AppNetConfig.searchVideosUrl)) {
			return false;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("hw_id", hw_id);
		params.put("page", page);
		params.put("page_size", page_size);
		params.put("keyword", keyword);
		Request request = new Request(AppNetConfig.searchVideosUrl);
		request.setOnRequestListener(listener);
		request.setParser(new JsonParser(CategoryVideoResult.class));
		request.setUriParam(params);
		return !Boolean.FALSE.equals(HttpConnectManager.getInstance(appContext).doGet(request));
	}

	/**
	 * The keyword goes out under k, and only the page values are sent with it.
	 */
	public boolean searchAnchors(OnRequestListener listener, String hw_id,
			String k, String page, String page_size) {
		if (!super.isAllowed(AppNetConfig.searchAnchorsUrl)) {
			return false;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", page);
		params.put("page_size", page_size);
		params.put("k", k);
		Request request = new Request(AppNetConfig.searchAnchorsUrl);
		request.setOnRequestListener(listener);
		request.setParser(new JsonParser(SearchAnchorResult.class));
		request.setUriParam(params);
		return !Boolean.FALSE.equals(HttpConnectManager.getInstance(appContext).doGet(request));
	}
	
	/**
	 * Like getCategoryVideos, it reads hw_id from AppGlobalInfor.sInfor when called.
	 */
	public boolean getCateTaskAd(OnRequestListener listener, String cate_id){
		if (!super.isAllowed(AppNetConfig.cateTaskAdUrl)) {
			return false;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("hw_id", AppGlobalInfor.sInfor.hwId);
		params.put("cate_id", cate_id);
		Request request = new Request(AppNetConfig.cateTaskAdUrl);
		request.setOnRequestListener(listener);
		request.setParser(new JsonParser(CateTaskAdResult.class));
		request.setUriParam(params);
		return !Boolean.FALSE.equals(HttpConnectManager.getInstance(appContext).doGet(request));
	}

	/**
	 * Sends no parameters; it is cached with the same ages as the video lists.
	 */
	public boolean getIndexBanners(OnRequestListener listener) {
		if (!super.isAllowed(AppNetConfig.indexBannerUrl)) {
			return false;
		}
		Request request = new Request(AppNetConfig.indexBannerUrl);
		// Uses refreshBanners with the same true-then-false sequence across a MainActivity
		// session.
		refreshBanners = !FangYanApplication.hasActivity(MainActivity.class) ? true : refreshBanners;
		request.setOnRequestListener(listener).shouldCache(true)
				.discardNeedRefreshCache(!refreshBanners)
				.setMaxAge(604800000L).setSoftMaxAge(5 * 1000L);
		refreshBanners = FangYanApplication.hasActivity(MainActivity.class) ? false : refreshBanners;
		request.setParser(new JsonParser(IndexBannerResult.class));
		return !Boolean.FALSE.equals(HttpConnectManager.getInstance(appContext).doGet(request));
	}

	/**
	 * Like the banners, it sends no parameters and is cached, tracking its own refreshCategories
	 * flag.
	 */
	public boolean getCategories(OnRequestListener listener) {
		if (!super.isAllowed(AppNetConfig.categoryUrl)) {
			return false;
		}
		Request request = new Request(AppNetConfig.categoryUrl);
		refreshCategories = !FangYanApplication.hasActivity(MainActivity.class) ? true : refreshCategories;
		request.setOnRequestListener(listener).shouldCache(true)
				.discardNeedRefreshCache(!refreshCategories)
				.setMaxAge(604800000L).setSoftMaxAge(5 * 1000L);
		refreshCategories = FangYanApplication.hasActivity(MainActivity.class) ? false : refreshCategories;
		request.setParser(new JsonParser(CategoryResult.class));
		return !Boolean.FALSE.equals(HttpConnectManager.getInstance(appContext).doGet(request));
	}

	/**
	 * Not gated by isAllowed; group_id is posted to liveStopUrl, and the reply is parsed as
	 * LivingEndResult.
	 */
	public boolean notifyLivingEnd(OnRequestListener listener, String group_id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("group_id", group_id);
		Request request = new Request(liveStopUrl);
		request.setOnRequestListener(listener);
		request.setParser(new JsonParser(LivingEndResult.class));
		return !Boolean.FALSE.equals(HttpConnectManager.getInstance(appContext)
				.doPost(request, params));
	}
}
