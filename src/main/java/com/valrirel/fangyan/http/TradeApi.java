/*
 * Builds cached GET requests for the trade screens: the trade list, one trade's detail, its
 * videos, and the trade belonging to a video. Each method sends hw_id from AppGlobalInfor.sInfor
 * plus its own keys. It turns on caching with a seven-day max age and a five-second soft max age,
 * and hands the request to HttpConnectManager.doGet. It returns true unless the manager answers
 * Boolean.FALSE. Four static flags, one per method, work as in TaskApi: a call while MainActivity
 * is absent resets its flag to true, and a call while it exists sets it to false after building.
 * Each request passes the negation of its flag to discardNeedRefreshCache. Because the flags are
 * static, they carry over between separately constructed TradeApi objects.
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
import com.valrirel.fangyan.act.model.CategoryVideoResult;
import com.valrirel.fangyan.act.model.TradeListResult;
import com.valrirel.fangyan.act.model.TradeResult;
import com.valrirel.fangyan.act.model.account.BaseResult;
import com.valrirel.fangyan.setting.AppNetConfig;

import java.util.HashMap;
import java.util.Map;

public class TradeApi extends BaseApi {
    /**
     * All four start true, so the first request of each kind in the process is built with
     * discardNeedRefreshCache(false).
     */
    private static boolean listRefreshed           = true;
    private static boolean detailRefreshed         = true;
    private static boolean categoryRefreshed       = true;
    private static boolean tradeRefreshed          = true;

    public TradeApi(Context context) {
        super(context);
    }

    /** 拉取交易列表 */
    public boolean loadTradeList(OnRequestListener listener, int page, int pageSize, String sortBy, String priceRange,
            String gfType) {
        // Access is checked on the base trade URL, while the request itself goes to tradeListUrl.
        if (!super.isAllowed(AppNetConfig.tradeBaseUrl)) {
            return false;
        }

        Map<String, String> uriParam = new HashMap<String, String>();
        uriParam.put("hw_id", AppGlobalInfor.sInfor.hwId);
        uriParam.put("page", page + "");
        uriParam.put("page_size", pageSize + "");
        uriParam.put("sort_by", sortBy);
        uriParam.put("pr", priceRange);
        // sortBy, priceRange and gfType go out under the keys sort_by, pr and gf. The page-size
        // key here is page_size, not per_page as in TaskApi.
        uriParam.put("gf", gfType);

        Request request = new Request(AppNetConfig.tradeListUrl);

        if (!FangYanApplication.hasActivity(MainActivity.class)) {
            listRefreshed = true;
        }

        request.setOnRequestListener(listener)
                .shouldCache(true)
                .discardNeedRefreshCache(listRefreshed ? false : true)
                .setMaxAge(7 * 24 * 60 * 60 * 1000L)
                .setSoftMaxAge(5 * 1000L);

        if (FangYanApplication.hasActivity(MainActivity.class)) {
            listRefreshed = false;
        }

        request.setParser(new JsonParser(TradeListResult.class));
        request.setUriParam(uriParam);

        return !Boolean.FALSE.equals(HttpConnectManager.getInstance(context).doGet(request));
    }

    /** 获取交易详情数据 */
    public boolean loadTradeDetail(OnRequestListener listener, String id) {
        // Gated with checkAccess and a true argument instead of isAllowed, and the response is
        // parsed only as BaseResult.
        if (!super.checkAccess(AppNetConfig.tradeDetailUrl, true)) {
            return false;
        }

        Map<String, String> uriParam = new HashMap<String, String>();
        uriParam.put("hw_id", AppGlobalInfor.sInfor.hwId);
        uriParam.put("trade_id", id);

        Request request = new Request(AppNetConfig.tradeDetailUrl);
        if (!FangYanApplication.hasActivity(MainActivity.class)) {
            detailRefreshed = true;
        }
        request.setOnRequestListener(listener)
                .shouldCache(true)
                .discardNeedRefreshCache(detailRefreshed ? false : true)
                .setMaxAge(7 * 24 * 60 * 60 * 1000L)
                .setSoftMaxAge(5 * 1000L);

        // Once flipped, repeated detail requests while MainActivity stays alive pass
        // discardNeedRefreshCache(true).
        if (FangYanApplication.hasActivity(MainActivity.class)) {
            detailRefreshed = false;
        }
        request.setParser(new JsonParser(BaseResult.class));
        request.setUriParam(uriParam);

        return !Boolean.FALSE.equals(HttpConnectManager.getInstance(context).doGet(request));
    }

    /** 获取交易视频列表 */
    public boolean loadTradeVideos(OnRequestListener listener, String id) {
        if (!super.isAllowed(AppNetConfig.tradeVideosUrl)) {
            return false;
        }

        Map<String, String> uriParam = new HashMap<String, String>();
        uriParam.put("hw_id", AppGlobalInfor.sInfor.hwId);
        uriParam.put("trade_id", id);

        Request request = new Request(AppNetConfig.tradeVideosUrl);

        // categoryRefreshed serves only this request, so the cache choice for trade videos is
        // independent of the list and detail requests.
        if (!FangYanApplication.hasActivity(MainActivity.class)) {
            categoryRefreshed = true;
        }

        request.setOnRequestListener(listener)
                .shouldCache(true)
                .discardNeedRefreshCache(categoryRefreshed ? false : true)
                .setMaxAge(7 * 24 * 60 * 60 * 1000L)
                .setSoftMaxAge(5 * 1000L);

        if (FangYanApplication.hasActivity(MainActivity.class)) {
            categoryRefreshed = false;
        }

        request.setParser(new JsonParser(CategoryVideoResult.class));
        request.setUriParam(uriParam);

        return !Boolean.FALSE.equals(HttpConnectManager.getInstance(context).doGet(request));
    }

    /**
     * No access check runs before this request, as for PayApi.getTradeInfo: the trade info of a
     * video is not a gated URL. It is sent to the trade info endpoint with video_id, and the
     * response is parsed as TradeResult.
     */
    public boolean loadTradeByVideo(OnRequestListener listener, String id) {
        Map<String, String> uriParam = new HashMap<String, String>();
        uriParam.put("hw_id", AppGlobalInfor.sInfor.hwId);
        uriParam.put("video_id", id);

        // The trade is looked up by video_id at tradeBaseUrl + "info/", built here rather than
        // taken from a dedicated AppNetConfig field.
        Request request = new Request(AppNetConfig.tradeBaseUrl + "info/");

        if (!FangYanApplication.hasActivity(MainActivity.class)) {
            tradeRefreshed = true;
        }

        request.setOnRequestListener(listener)
                .shouldCache(true)
                .discardNeedRefreshCache(tradeRefreshed ? false : true)
                .setMaxAge(7 * 24 * 60 * 60 * 1000L)
                .setSoftMaxAge(5 * 1000L);

        if (FangYanApplication.hasActivity(MainActivity.class)) {
            // After this flip, repeated lookups while MainActivity stays alive pass
            // discardNeedRefreshCache(true) until MainActivity is gone.
            tradeRefreshed = false;
        }

        request.setParser(new JsonParser(TradeResult.class));
        request.setUriParam(uriParam);

        return !Boolean.FALSE.equals(HttpConnectManager.getInstance(context).doGet(request));
    }
}
