/*
 * Builds the red-packet requests: each method fills a String map with its inputs, creates
 * RequestParams for an AppNetConfig URL with the caller's listener and a JsonParser for the
 * matching result model, and sends it through the Context's HttpConnectManager. Opening and
 * sending a packet are POSTs whose map is the request body; the detail, free-packet, random-title,
 * receive-check and watch-amount lookups are GETs whose map becomes URI parameters. No state is
 * kept between calls, and the private constructor blocks instantiation.
 */
package com.valrirel.fangyan.http;

import android.content.Context;

import com.weldevel.base.utils.http.HttpConnectManager;
import com.weldevel.base.utils.http.JsonParser;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.act.model.WatchLivingRPAmountResult;
import com.valrirel.fangyan.act.model.redPacket.AnchorRedPacketDetailResult;
import com.valrirel.fangyan.act.model.redPacket.CheckReceiveRPResult;
import com.valrirel.fangyan.act.model.redPacket.MyFreeRPResult;
import com.valrirel.fangyan.act.model.redPacket.OpenRedPacketResult;
import com.valrirel.fangyan.act.model.redPacket.RPRandTitleResult;
import com.valrirel.fangyan.act.model.redPacket.SendRedPacketResult;
import com.valrirel.fangyan.setting.AppNetConfig;

import java.util.HashMap;
import java.util.Map;

public class RedPacketApi {
	private RedPacketApi() {
	}


	/***
	 * 打开红包
	 * @param token
	 */
	public static Object openRedPacket(OnRequestListener requestListener,Context context, String token) {
		Map<String, String> map = new HashMap<String, String>();
		// The token goes in the POST body here, whereas checkReceiveRedPacket sends its token as a
		// query parameter.
		map.put("token", token);

		RequestParams params = new RequestParams(AppNetConfig.openRedPacketUrl);
		params.setOnRequestListener(requestListener);
		params.setParser(new JsonParser(OpenRedPacketResult.class));

		return HttpConnectManager.getInstance(context).doPost(params, map);
	}


	/***
	 * 发送红包
	 * @param requestListener
	 * @param context
	 * @param type
	 * @param money
	 * @param title
	 * @param num
	 * @return
	 */
	public static Object sendRedPacket(OnRequestListener requestListener,Context context,int type,String money,String title,String num,String groupId){
		Map<String, String> params = new HashMap<String, String>();
		// type is an int turned into text by concatenation, e.g. 1 becomes "1"; money and num
		// arrive as strings and are sent unchanged, so any formatting of them is left to the
		// caller.
		params.put("type", type+"");
		params.put("money", money);
		params.put("title", title);
		params.put("num", num);
		// groupId is sent as group_id; getWatchLivingRedPacketAmount uses the same key for its
		// txId argument.
		params.put("group_id", groupId);
		RequestParams requestParams = new RequestParams(AppNetConfig.sendRedPacketUrl);

		requestParams.setOnRequestListener(requestListener);
		requestParams.setParser(new JsonParser(SendRedPacketResult.class));
		return HttpConnectManager.getInstance(context).doPost(requestParams, params);
	}

	/***
	 * 获取主播红包的详情
	 * @param requestListener
	 * @param context
	 * @param rbid 红包发放标识
	 * @return
	 */
	public static Object getAnchorRedPacketDetail(OnRequestListener requestListener,Context context,int rbid){
		Map<String, String> params = new HashMap<String, String>();
		// rbid is an int converted by concatenation, e.g. 37 becomes rbid=37 in the query.
		params.put("rbid", rbid+"");
		RequestParams requestParams = new RequestParams(AppNetConfig.anchorRedPacketDetailUrl);
		requestParams.setOnRequestListener(requestListener);
		requestParams.setParser(new JsonParser(AnchorRedPacketDetailResult.class));
		requestParams.setUriParam(params);
		return HttpConnectManager.getInstance(context).doGet(requestParams);
	}


	/***
	 * 我的免费红包
	 * @param context
	 * @param model 作为identity参数上报
	 * @return
	 */
	public static Object getMyFreeRedPackets(OnRequestListener requestListener,Context context,int model){
		Map<String, String> params = new HashMap<String, String>();
		// The model argument is reported under the key identity, not model.
		params.put("identity", model+"");
		RequestParams requestParams = new RequestParams(AppNetConfig.myFreeRedPacketsUrl);
		requestParams.setOnRequestListener(requestListener);
		requestParams.setParser(new JsonParser(MyFreeRPResult.class));
		requestParams.setUriParam(params);
		return HttpConnectManager.getInstance(context).doGet(requestParams);
	}


	/***
	 * 获取随机红包标题
	 * @param context
	 * @return
	 */
	public static Object getRedPacketRandTitle(OnRequestListener requestListener,Context context){
		// An empty map is still set as the URI parameters, so the request carries no query fields.
		HashMap<String, String> params = new HashMap<String, String>();
		RequestParams requestParams = new RequestParams(AppNetConfig.randTitleUrl);
		requestParams.setOnRequestListener(requestListener);
		requestParams.setParser(new JsonParser(RPRandTitleResult.class));
		requestParams.setUriParam(params);
		return HttpConnectManager.getInstance(context).doGet(requestParams);
	}

	/***
	 * 用户是否领取过红包
	 * @param requestListener
	 * @param context
	 * @param token 红包发放令牌
	 * @return
	 */
	public static Object checkReceiveRedPacket(OnRequestListener requestListener,Context context,String token){
		Map<String, String> params = new HashMap<String, String>();
		// Sent as a query parameter on a GET, unlike openRedPacket, which posts its token.
		params.put("token", token);

		RequestParams requestParams = new RequestParams(AppNetConfig.checkReceiveRedPacketUrl);
		requestParams.setOnRequestListener(requestListener);
		requestParams.setParser(new JsonParser(CheckReceiveRPResult.class));
		requestParams.setUriParam(params);
		return HttpConnectManager.getInstance(context).doGet(requestParams);
	}
	
	
	/**
	 * 观看直播的红包金额
	 * @param requestListener
	 * @param context
	 * @param txId
	 * @return
	 */
	public static Object getWatchLivingRedPacketAmount(OnRequestListener requestListener,Context context,String txId){
		Map<String, String> params = new HashMap<String, String>();
		// The caller's txId is sent under the key group_id.
		params.put("group_id", txId);

		RequestParams requestParams = new RequestParams(AppNetConfig.watchLivingRedPacketAmountUrl);
		requestParams.setOnRequestListener(requestListener);
		requestParams.setParser(new JsonParser(WatchLivingRPAmountResult.class));
		requestParams.setUriParam(params);
		return HttpConnectManager.getInstance(context).doGet(requestParams);
	}
}
