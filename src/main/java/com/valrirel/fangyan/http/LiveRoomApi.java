/*
 * Wraps the live-room endpoints as instance methods that share one pattern. Each asks
 * BaseApi.isAllowed whether the target URL may be requested, then builds a Request with an empty
 * header map, its parameters and a JsonParser for the expected result class. It hands the Request
 * to HttpConnectManager either as a GET with URI parameters or as a POST with the parameter map.
 * Results reach the OnRequestListener. Every boolean-returning method returns false when isAllowed
 * refuses, or when doGet or doPost returns Boolean.FALSE. Only the room list uses the cache,
 * steered by the static refreshLiveRoomList flag.
 */
package com.valrirel.fangyan.http;

import android.content.Context;

import com.weldevel.base.utils.http.HttpConnectManager;
import com.weldevel.base.utils.http.JsonParser;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.act.MainActivity;
import com.valrirel.fangyan.act.model.CanStartResult;
import com.valrirel.fangyan.act.model.liveRoom.CreateLiveRoomResult;
import com.valrirel.fangyan.act.model.liveRoom.EnterLiveRoomResult;
import com.valrirel.fangyan.act.model.liveRoom.LiveRoomCuplayerResult;
import com.valrirel.fangyan.act.model.liveRoom.LiveRoomDetailResult;
import com.valrirel.fangyan.act.model.liveRoom.LiveRoomListResult;
import com.valrirel.fangyan.act.model.liveRoom.LiveRoomUserResult;
import com.valrirel.fangyan.act.model.liveRoom.SearchLiveRoomResult;
import com.valrirel.fangyan.act.model.account.BaseResult;
import com.valrirel.fangyan.setting.AppNetConfig;

import java.util.HashMap;
import java.util.Map;

public class LiveRoomApi extends BaseApi {
	/**
	 * The URL fields are joined to their AppNetConfig hosts once, when the class initializes; a
	 * later change to a host does not reach these strings.
	 */
	public static String enterUrl = AppNetConfig.liveRoomHost + "/enter";
	public static String createUrl = AppNetConfig.liveRoomHost + "/create";
	public static String baseUrl = "" + AppNetConfig.liveRoomHost;
	/**
	 * Room search goes to the search host rather than the live-room host.
	 */
	public static String searchUrl = AppNetConfig.searchHost + "/video/room/search/";
	public static String detailUrl = AppNetConfig.liveRoomHost + "/detail";
	public static String usersUrl = AppNetConfig.liveRoomHost + "/users";

	public static String curPlayerUrl = AppNetConfig.liveRoomHost + "/curplayer";
	public static String danmuUrl2 = AppNetConfig.liveRoomHost + "/api/danmu/playroom";

	public static String exitUrl = AppNetConfig.liveRoomHost + "/exit";
	public static String changePlayerUrl = AppNetConfig.liveRoomHost + "/changeplayer";
	public static String changePlayerAckUrl = AppNetConfig.liveRoomHost + "/changeplayer/ack";
	public static String changeResultUrl = AppNetConfig.liveRoomHost + "/changeresult";
	public static String watcherAckUrl = AppNetConfig.liveRoomHost + "/watcherack/";
	public static String canPlayUrl = AppNetConfig.liveRoomHost + "/canplay/";
	/**
	 * Room lists come from the piazza host, not the live-room host.
	 */
	public static String piazzaUrl = AppNetConfig.piazzaHost + "/video/piazza/101/";

	/**
	 * Private and read only by getLiveRoomList; it starts true so the first list fetch in a
	 * MainActivity session passes false to discardNeedRefreshCache.
	 */
	private static boolean refreshLiveRoomList = true;
	/**
	 * createLiveRoom both checks and posts to this field; it holds the same value as createUrl.
	 */
	public static String createRoomUrl = AppNetConfig.liveRoomHost + "/create";

	/**
	 * The inherited context is what every method passes to HttpConnectManager.getInstance.
	 */
	public LiveRoomApi(Context context) {
		super(context);
	}

	/**
	 * name, passwd and cover_id go to doPost as the parameter map rather than as URI parameters.
	 */
	public boolean createLiveRoom(OnRequestListener listener, String room_name,
			String password, String cover_id) {
		// A refusal returns before any listener is attached, so the caller hears nothing beyond
		// this false.
		if (!super.isAllowed(createRoomUrl)) {
			return false;
		}
		HashMap<String, String> header = new HashMap<String, String>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", room_name);
		params.put("passwd", password);
		params.put("cover_id", cover_id);
		Request request = new Request(createRoomUrl);
		request.setHttpHead(header);
		request.setOnRequestListener(listener);
		request.setParser(new JsonParser(CreateLiveRoomResult.class));
		return !Boolean.FALSE.equals(HttpConnectManager.getInstance(context).doPost(request, params));
	}

	/**
	 * pageno and pagesize are sent exactly as given; category_id is turned into decimal text, e.g.
	 * 3 becomes "3".
	 */
	public boolean getLiveRoomList(OnRequestListener listener, String pageno,
			String pagesize, int category_id) {
		if (!super.isAllowed(piazzaUrl)) {
			return false;
		}
		HashMap<String, String> header = new HashMap<String, String>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageno", pageno);
		params.put("pagesize", pagesize);
		params.put("category_id", "" + category_id);
		// Forced back to true whenever MainActivity is absent, so a new session starts with a call
		// that passes false to discardNeedRefreshCache.
		refreshLiveRoomList = !FangYanApplication.hasActivity(MainActivity.class) ? true : refreshLiveRoomList;
		// The cache settings are fixed when the Request is built, so the flag value read here is
		// the one that counts for this call.
		Request request = new Request(piazzaUrl).shouldCache(true)
				.discardNeedRefreshCache(!refreshLiveRoomList)
				.setMaxAge(604800000L)
				.setSoftMaxAge(5 * 1000L);
		// After the first call made while MainActivity is alive, the flag stays false, and later
		// list calls pass true to discardNeedRefreshCache.
		refreshLiveRoomList = FangYanApplication.hasActivity(MainActivity.class) ? false : refreshLiveRoomList;
		request.setHttpHead(header);
		request.setUriParam(params);
		request.setOnRequestListener(listener);
		request.setParser(new JsonParser(LiveRoomListResult.class));
		return !Boolean.FALSE.equals(HttpConnectManager.getInstance(context).doGet(request));
	}

	/**
	 * The room number is passed to the search host under rid as given, with no conversion.
	 */
	public boolean searchLiveRoom(OnRequestListener listener, String room_no) {
		if (!super.isAllowed(searchUrl)) {
			return false;
		}
		HashMap<String, String> header = new HashMap<String, String>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("rid", room_no);
		Request request = new Request(searchUrl);
		request.setHttpHead(header);
		request.setUriParam(params);
		request.setOnRequestListener(listener);
		request.setParser(new JsonParser(SearchLiveRoomResult.class));
		return !Boolean.FALSE.equals(HttpConnectManager.getInstance(context).doGet(request));
	}

	/**
	 * Returns nothing, not even when isAllowed refuses or doGet fails. The caller learns the
	 * answer only through listener, and hears nothing if the URL is not allowed.
	 */
	public void getCanStart(OnRequestListener listener) {
		if (!super.isAllowed(canPlayUrl)) {
			return;
		}
		Request request = new Request(canPlayUrl);
		request.setOnRequestListener(listener);
		request.setParser(new JsonParser(CanStartResult.class));
		HttpConnectManager.getInstance(context).doGet(request);
	}

	/**
	 * The int room number becomes text for rid, e.g. 1024 becomes "1024".
	 */
	public boolean getLiveRoomDetail(OnRequestListener listener, int room_no) {
		if (!super.isAllowed(detailUrl)) {
			return false;
		}
		HashMap<String, String> header = new HashMap<String, String>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("rid", room_no + "");
		Request request = new Request(detailUrl);
		request.setHttpHead(header);
		request.setUriParam(params);
		request.setOnRequestListener(listener);
		request.setParser(new JsonParser(LiveRoomDetailResult.class));
		return !Boolean.FALSE.equals(HttpConnectManager.getInstance(context).doGet(request));
	}

	/**
	 * room_no is already a String, so + "" only matters for null, which becomes the text "null".
	 */
	public boolean getLiveRoomUsers(OnRequestListener listener, String room_no) {
		if (!super.isAllowed(usersUrl)) {
			return false;
		}
		HashMap<String, String> header = new HashMap<String, String>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("rid", room_no + "");
		Request request = new Request(usersUrl);
		request.setHttpHead(header);
		request.setUriParam(params);
		request.setOnRequestListener(listener);
		request.setParser(new JsonParser(LiveRoomUserResult.class));
		return !Boolean.FALSE.equals(HttpConnectManager.getInstance(context).doGet(request));
	}

	/**
	 * Entering sends the room id and password by POST; the response is parsed into
	 * EnterLiveRoomResult.
	 */
	public boolean enterLiveRoom(OnRequestListener listener, int room_no,
			String room_passwd) {
		if (!super.isAllowed(enterUrl)) {
			return false;
		}
		HashMap<String, String> header = new HashMap<String, String>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("rid", room_no + "");
		params.put("passwd", room_passwd);
		Request request = new Request(enterUrl);
		request.setHttpHead(header);
		request.setOnRequestListener(listener);
		request.setParser(new JsonParser(EnterLiveRoomResult.class));
		return !Boolean.FALSE.equals(HttpConnectManager.getInstance(context).doPost(request, params));
	}

	/**
	 * Unlike the POST calls, rid travels here as a URI parameter on a GET.
	 */
	public boolean getCurPlayer(OnRequestListener listener, String room_no) {
		if (!super.isAllowed(curPlayerUrl)) {
			return false;
		}
		HashMap<String, String> header = new HashMap<String, String>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("rid", room_no);
		Request request = new Request(curPlayerUrl);
		request.setHttpHead(header);
		request.setOnRequestListener(listener);
		request.setUriParam(params);
		request.setParser(new JsonParser(LiveRoomCuplayerResult.class));
		return !Boolean.FALSE.equals(HttpConnectManager.getInstance(context).doGet(request));
	}

	/**
	 * Posts rid and uid. The response reuses the EnterLiveRoomResult parser, so listener receives
	 * that type.
	 */
	public boolean changePlayer(OnRequestListener listener, String rid,
			String uid) {
		if (!super.isAllowed(changePlayerUrl)) {
			return false;
		}
		HashMap<String, String> header = new HashMap<String, String>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("rid", rid);
		params.put("uid", uid);
		Request request = new Request(changePlayerUrl);
		request.setHttpHead(header);
		request.setOnRequestListener(listener);
		request.setParser(new JsonParser(EnterLiveRoomResult.class));
		return !Boolean.FALSE.equals(HttpConnectManager.getInstance(context).doPost(request, params));
	}

	/**
	 * Confirms a player change by posting only the token; the reply is also parsed as
	 * EnterLiveRoomResult.
	 */
	public boolean ackChangePlayer(OnRequestListener listener, String token) {
		if (!super.isAllowed(changePlayerAckUrl)) {
			return false;
		}
		HashMap<String, String> header = new HashMap<String, String>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		Request request = new Request(changePlayerAckUrl);
		request.setHttpHead(header);
		request.setOnRequestListener(listener);
		request.setParser(new JsonParser(EnterLiveRoomResult.class));
		return !Boolean.FALSE.equals(HttpConnectManager.getInstance(context).doPost(request, params));
	}

	/**
	 * Posts the rid and vid pair to the watcher acknowledgement URL, which ends in a slash unlike
	 * most others here.
	 */
	public boolean ackWatcher(OnRequestListener listener, String rid, String vid) {
		if (!super.isAllowed(watcherAckUrl)) {
			return false;
		}
		HashMap<String, String> header = new HashMap<String, String>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("rid", rid);
		params.put("vid", vid);
		Request request = new Request(watcherAckUrl);
		request.setHttpHead(header);
		request.setOnRequestListener(listener);
		request.setParser(new JsonParser(EnterLiveRoomResult.class));
		return !Boolean.FALSE.equals(HttpConnectManager.getInstance(context).doPost(request, params));
	}

	/**
	 * Leaving posts only rid; the reply is parsed as the plain BaseResult.
	 */
	public boolean exitLiveRoom(OnRequestListener listener, String rid) {
		if (!super.isAllowed(exitUrl)) {
			return false;
		}
		HashMap<String, String> header = new HashMap<String, String>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("rid", rid);
		Request request = new Request(exitUrl);
		request.setHttpHead(header);
		request.setOnRequestListener(listener);
		request.setParser(new JsonParser(BaseResult.class));
		return !Boolean.FALSE.equals(HttpConnectManager.getInstance(context).doPost(request, params));
	}

}
