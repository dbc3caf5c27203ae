package com.valrirel.fangyan.http;

import android.content.Context;

import com.valrirel.fangyan.act.model.DrawalInfo;
import com.valrirel.fangyan.act.model.QueryVerifyResult;
import com.valrirel.fangyan.act.model.Result;
import com.valrirel.fangyan.act.model.VideoTradeInfo;
import com.valrirel.fangyan.act.model.account.BaseResult;
import com.valrirel.fangyan.core.paymodel.BalanceDataResult;
import com.valrirel.fangyan.core.paymodel.UserInfoDataResult;
import com.valrirel.fangyan.setting.AppNetConfig;
import com.weldevel.base.utils.http.HttpConnectManager;
import com.weldevel.base.utils.http.JsonParser;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

/**
 * Wallet requests: balance and income, the withdrawal account (its verification and binding,
 * the withdrawals left) and buying a video on sale. URLs are built from AppNetConfig at call time.
 */
public class PayApi {

    private PayApi() {
    }

    /**
     * Parsed as BalanceDataResult.
     */
    public static Object getBalance(OnRequestListener listener, Context context, String hwId) {
        return get(AppNetConfig.balanceUrl, BalanceDataResult.class, listener, context, hwId);
    }

    /**
     * Parsed as UserInfoDataResult.
     */
    public static Object getUserInfo(OnRequestListener listener, Context context, String hwId) {
        return get(AppNetConfig.userInfoDataUrl, UserInfoDataResult.class, listener, context, hwId);
    }

    /**
     * State of the withdrawal account, parsed as QueryVerifyResult.
     */
    public static Object queryVerify(OnRequestListener listener, Context context, String hwId) {
        return get(AppNetConfig.apiHost + "/pay/verify/query/", QueryVerifyResult.class, listener,
                context, hwId);
    }

    /**
     * GET with the user's hw_id, parsed into resultClass.
     */
    private static Object get(String url, Class<?> resultClass, OnRequestListener listener,
            Context context, String hwId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("hw_id", hwId);
        RequestParams params = new RequestParams(url);
        params.setOnRequestListener(listener);
        params.setParser(new JsonParser(resultClass));
        params.setUriParam(map);
        return HttpConnectManager.getInstance(context).doGet(params);
    }

    /**
     * Binds the Alipay account and its payee name for withdrawals, parsed as BaseResult.
     */
    public static Object bindAccount(OnRequestListener listener, Context context, String hwId,
            String account, String payee) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("hw_id", hwId);
        map.put("account", account);
        map.put("payee", payee);
        RequestParams params = new RequestParams(AppNetConfig.apiHost + "/pay/verify/bind/");
        params.setOnRequestListener(listener);
        params.setParser(new JsonParser(BaseResult.class));
        return HttpConnectManager.getInstance(context).doPost(params, map);
    }

    /**
     * Balance, withdrawals left and verification state in one reply.
     */
    public static void queryDrawalCount(String hwId, ApiImpl.Callback<Result<DrawalInfo>> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("hw_id", hwId);
        ApiImpl.sendGet(AppNetConfig.apiHost + "/pay/drawal/count/", map, callback, null);
    }

    /**
     * Sale of a video: price, likes and what a buyer earns.
     */
    public static void getTradeInfo(String hwId, String videoId,
            ApiImpl.Callback<Result<VideoTradeInfo>> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("hw_id", hwId);
        map.put("video_id", videoId);
        ApiImpl.sendGet(AppNetConfig.tradeBaseUrl + "info/", map, callback, null);
    }

    /**
     * Buys the trade at its current price; a short balance answers ERR.BALANCE_NOT_ENOUGH.
     */
    public static void buyTrade(String hwId, String tradeId, ApiImpl.Callback<Result<Object>> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("hw_id", hwId);
        map.put("trade_id", tradeId);
        ApiImpl.sendPost(AppNetConfig.tradeBaseUrl + "buy/", map, callback, null, false);
    }
}
