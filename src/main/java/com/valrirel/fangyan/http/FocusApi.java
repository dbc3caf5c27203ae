/*
 * Builds and sends requests for the follow relation and for a user's profile and videos, all as
 * static methods. Follow add, check and cancel, user info and user videos hand a URL and a
 * parameter map to ApiImpl, which reports a typed Result to an ApiImpl.Callback. The two list
 * loaders build a cached Request with a JsonParser instead, run it on HttpConnectManager and
 * report to an OnRequestListener. The public refresh flags are shared static state that each
 * loader reads and rewrites around every call to pick its discardNeedRefreshCache value.
 */
package com.valrirel.fangyan.http;

import android.content.Context;

import com.weldevel.base.utils.http.HttpConnectManager;
import com.weldevel.base.utils.http.JsonParser;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.act.MainActivity;
import com.valrirel.fangyan.act.model.Result;
import com.valrirel.fangyan.act.model.UserInfo;
import com.valrirel.fangyan.act.model.VideoDetailInfo;
import com.valrirel.fangyan.act.model.redPacket.FansResult;
import com.valrirel.fangyan.act.model.account.UserVideosResult;
import com.valrirel.fangyan.setting.AppNetConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FocusApi {
	/**
	 * Only getFocusVideos reads and rewrites this. Starting at true means the first fetch made
	 * while MainActivity exists passes false to discardNeedRefreshCache.
	 */
	public static boolean refreshFocusVideos = true;
	private static String getBaseUrl() {
		// Resolved on every call, so flipping useTestServer moves every later request built from
		// this host at once; getFocusVideos does not go through here.
		return useTestServer ? "http://172.17.10.173:65007" : AppNetConfig.focusHost;
	}
	
	/**
	 * Only getFocusList reads and rewrites this, in the same way refreshFocusVideos is handled.
	 */
	public static boolean refreshFocusList = true;
	
	/**
	 * Posts the hw_id and focus pair to the follow-creation endpoint; the outcome reaches the
	 * caller only through listener.
	 */
	public static void addFocus(String hw, String focus,
			ApiImpl.Callback<Result<Object>> listener) {
		String url = getBaseUrl() + "/focus/new/";
		Map<String, String> params = new HashMap<String, String>();
		params.put("hw_id", hw);
		params.put("focus", focus);
		ApiImpl.sendPost(url, params, listener, null, false);
	}
	
	/**
	 * Sends the same hw_id and focus pair as addFocus. The Integer in the Result is whatever the
	 * server returns for that pair.
	 */
	public static void checkFocus(String hw, String focus,
			ApiImpl.Callback<Result<Integer>> listener) {
		String url = getBaseUrl() + "/focus/check/";
		Map<String, String> params = new HashMap<String, String>();
		params.put("hw_id", hw);
		params.put("focus", focus);
		ApiImpl.sendPost(url, params, listener, null, false);
	}
	
	public static void cancelFocus(String hw, String focus,
			ApiImpl.Callback<Result<Integer>> listener) {
		String url = getBaseUrl() + "/focus/cancel/";
		Map<String, String> params = new HashMap<String, String>();
		params.put("hw_id", hw);
		params.put("focus", focus);
		ApiImpl.sendPost(url, params, listener, null, false);
	}
	
	/**
	 * isFans picks the list kind sent as t: true sends "fans" and false sends "focus". page and
	 * size go out as decimal strings under p and size, e.g. page 2 becomes "2".
	 */
	public static boolean getFocusList(
			OnRequestListener listener, Context con, String hw_id,
			boolean isFans, int page, int size) {
		
		String url = getBaseUrl() + "/focus/list/";

		Map<String, String> param = new HashMap<String, String>();
		param.put("hw_id", hw_id);
		param.put("p", String.valueOf(page));
		param.put("size", String.valueOf(size));
		param.put("t", isFans ? "fans" : "focus");
		
		Request request = new Request(url);
		HashMap<String, String> header = new HashMap<String, String>();
		request.setHttpHead(header);
		request.setOnRequestListener(listener);
		// With MainActivity gone the flag is forced back to true, so a fresh MainActivity session
		// starts like the very first call.
		refreshFocusList = !FangYanApplication.hasActivity(MainActivity.class) ? true : refreshFocusList;
		request.setParser(new JsonParser(FansResult.class)).shouldCache(true)
				.discardNeedRefreshCache(!refreshFocusList)
				.setMaxAge(604800000L)
				.setSoftMaxAge(5 * 1000L);
		// Trace: the first call with MainActivity alive sees true, passes false to
		// discardNeedRefreshCache, then drops the flag to false. Every later call passes true
		// until MainActivity is gone and the earlier check resets the flag.
		refreshFocusList = FangYanApplication.hasActivity(MainActivity.class) ? false : refreshFocusList;
		request.setUriParam(param);
		// False only when doGet returns exactly Boolean.FALSE; a null return still counts as
		// success.
		return !Boolean.FALSE.equals(HttpConnectManager.getInstance(con).doGet(request));
	}
	
	public static void getUserInfo(String hwId, final ApiImpl.Callback<Result<UserInfo>> listener){
		// hwId goes into the path, not the query; String.format writes a null hwId as the text
		// "null".
		String url = String.format("%s/user/%s/home/info/", getBaseUrl(), hwId);
		ApiImpl.sendGet(url, null, listener, null);
	}
	
	public static void getUserVideos(String hwId, int page, int size, final ApiImpl.Callback<Result<List<VideoDetailInfo>>> listener){
		String url = String.format("%s/user/%s/video/", getBaseUrl(), hwId);
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("page_size", String.valueOf(size));
		ApiImpl.sendGet(url, params, listener, null);
	}

	public static boolean useTestServer = false;

	public static boolean getFocusVideos(OnRequestListener listener,
			Context con, String hwId) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("hw_id", hwId);
		Request request = new Request(AppNetConfig.userVideosUrl);
		refreshFocusVideos = !FangYanApplication.hasActivity(MainActivity.class) ? true
				: refreshFocusVideos;
		request.setHttpHead(
				new HashMap<String, String>()).shouldCache(true)
				.discardNeedRefreshCache(!refreshFocusVideos)
				.setMaxAge(604800000L).setSoftMaxAge(5 * 1000L);
		// Same two-step flag handling as getFocusList: reset to true while MainActivity is absent,
		// cleared to false once it is present.
		refreshFocusVideos = FangYanApplication.hasActivity(MainActivity.class) ? false : refreshFocusVideos;
		request.setOnRequestListener(listener);
		request.setParser(new JsonParser(UserVideosResult.class));
		request.setUriParam(param);
		return !Boolean.FALSE.equals(HttpConnectManager.getInstance(con).doGet(request));
	}
}
