/*
 * Wraps assorted server endpoints: most methods fill a RequestParams with an AppNetConfig URL, the
 * caller's OnRequestListener and a JsonParser bound to a result model, then hand it to the
 * HttpConnectManager instance obtained from the Context. GET methods put their fields into the URI
 * parameter map, while reportPush posts its map as the body. createPayOrder alone skips
 * HttpConnectManager and calls WebUtils.doPost directly, returning the raw response string. The
 * class holds no state beyond the timeout constant and cannot be instantiated.
 */
package com.valrirel.fangyan.http;

import android.content.Context;

import com.weldevel.base.utils.http.DownloadListener;
import com.weldevel.base.utils.http.HttpConnectManager;
import com.weldevel.base.utils.http.JsonParser;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.weldevel.base.utils.http.WebUtils;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.act.model.CheckUpdateResult;
import com.valrirel.fangyan.act.model.CoinOutResult;
import com.valrirel.fangyan.act.model.SystemNotifyResult;
import com.valrirel.fangyan.act.model.TicketIncomeResult;
import com.valrirel.fangyan.act.model.VideoIsActResult;
import com.valrirel.fangyan.setting.AppNetConfig;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class OtherApi {
	/**
	 * Private so the static helpers are reached only through the class name.
	 */
	private OtherApi() {
	}

	/**
	 * 15 * 1000 = 15000 milliseconds; only createPayOrder passes it on, to WebUtils.doPost.
	 */
	public static final int timeoutMillis = 15 * 1000;

	/***
	 * 查询视频状态
	 */
	public static Object getVideoStatus(OnRequestListener requestListener,
			Context context, String videoId) {

		RequestParams params = new RequestParams(
				AppNetConfig.videoIsActUrl);
		params.setOnRequestListener(requestListener);
		params.setParser(new JsonParser(VideoIsActResult.class));
		Map<String, String> map = new HashMap<String, String>();
		map.put("video_id", videoId);
		// Reads the device id from the global account, so AppGlobalInfor.sUserAccount must be set
		// before calling, otherwise this line throws NullPointerException.
		map.put("hw_id", AppGlobalInfor.sUserAccount.hw_id);
		params.setUriParam(map);
		return HttpConnectManager.getInstance(context).doGet(params);
	}

	public static Object getSystemNotify(
			OnRequestListener requestListener,
			Context context, int lastId, int pageSize, int page) {
		RequestParams params = new RequestParams(AppNetConfig.systemNotifyUrl);
		params.setOnRequestListener(requestListener);
		params.setParser(new JsonParser(SystemNotifyResult.class));
		Map<String, String> map = new HashMap<String, String>();
		// Integers become query strings by concatenation, e.g. lastId 0, pageSize 20 and page 1
		// give last_id=0, page_size=20 and page=1.
		map.put("last_id", lastId + "");
		map.put("page_size", pageSize + "");
		map.put("page", page + "");

		params.setUriParam(map);
		return HttpConnectManager.getInstance(context).doGet(params);
	}

	public static Object getTicketIncome(
			OnRequestListener requestListener,
			Context context) {
		// Sends no query parameters; the endpoint URL alone selects the data.
		RequestParams params = new RequestParams(
				AppNetConfig.ticketIncomeUrl);
		params.setOnRequestListener(requestListener);
		params.setParser(new JsonParser(TicketIncomeResult.class));

		return HttpConnectManager.getInstance(context).doGet(params);
	}
	
	/***
	 * 获取主播提现说明
	 * 
	 * @return
	 */
	public static Object getCoinOut(
			OnRequestListener requestListener,
			Context context) {
		RequestParams params = new RequestParams(
				AppNetConfig.coinOutUrl);
		params.setOnRequestListener(requestListener);
		params.setParser(new JsonParser(CoinOutResult.class));

		return HttpConnectManager.getInstance(context).doGet(params);
	}

	/***
	 * 向服务器上报推送的确认信息
	 * 
	 * @param context
	 * @param pushId
	 * @return
	 */
	public static Object reportPush(Context context, String pushId) {
		RequestParams params = new RequestParams(
				AppNetConfig.reportPushUrl);
		Map<String, String> map = new HashMap<String, String>();
		map.put("push_id", pushId);
		// push_id travels in the POST body rather than as a query parameter.
		return HttpConnectManager.getInstance(context).doPost(params, map);
	}

	/***
	 * 创建支付订单
	 * 
	 * @param type
	 *            支付方式
	 * @param amount
	 * @return
	 */
	public static String createPayOrder(String hwId, int type, double amount) {
		// Stays null when WebUtils.doPost throws IOException, so callers must treat a null return
		// as a failed order request.
		String result = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("hw_id", hwId);
		params.put("pay_type", Integer.toString(type));
		// Double.toString formats the amount, so 6 becomes "6.0" and 0.5 becomes "0.5".
		params.put("pay_amount", Double.toString(amount));
		try {
			result = WebUtils.doPost(
					AppNetConfig.createPayOrderUrl,
					params, null, null, timeoutMillis);
		} catch (IOException e) {
			// The exception is only printed; the method still returns normally, with null.
			e.printStackTrace();
		}
		return result;
	}

	public static Object uploadFile2(OnRequestListener requestListener,
			Context context, File file) {
		// No parser is set, so the response is not mapped to a result model here.
		RequestParams params = new RequestParams(
				AppNetConfig.uploadFileUrl);
		params.setOnRequestListener(requestListener);
		return HttpConnectManager.getInstance(context).uploadFile(
				params, file);
	}
	/**
	 * 下载文件
	 * @param context
	 * @param url 文件url
	 * @param filePath 保存到本地的文件路径
	 * @param downloadListener
	 * @return
	 */
	public static boolean downloadFile(Context context,String filePath,String url,DownloadListener downloadListener){
		// filePath is passed before url, matching this method's parameter order; the boolean comes
		// unchanged from HttpConnectManager.download.
		return HttpConnectManager.getInstance(context).download(filePath,url,downloadListener);
	}
	
	/***
	 * 检测更新
	 * @param requestListener
	 * @param context
	 * @param hwId
	 * @param channel
	 * @param os
	 * @param osVer
	 * @param appverCode
	 * @return
	 */
	public static Object checkUpdate(
			OnRequestListener requestListener,
			Context context, String hwId, String channel,String os, String osVer,int appverCode) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("hw_id", hwId);
		params.put("channel", channel);
		params.put("os_ver", osVer);
		params.put("os", os);
		// The version code is an int converted with String.valueOf, e.g. 42 becomes "42"; all five
		// values travel as GET query parameters.
		params.put("app_ver", String.valueOf(appverCode));

		RequestParams requestParams = new RequestParams(AppNetConfig.versionCheckUrl);
		requestParams.setOnRequestListener(requestListener);
		requestParams.setParser(new JsonParser(CheckUpdateResult.class));
		requestParams.setUriParam(params);
		return HttpConnectManager.getInstance(context).doGet(requestParams);
	}
}
