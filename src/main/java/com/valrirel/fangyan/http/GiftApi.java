/*
 * Builds gift requests: sending a gift, loading the gift data, and downloading a file through the
 * HttpConnectManager. The first two follow the usual RequestParams, listener and JsonParser
 * pattern, while the download bypasses them.
 */
package com.valrirel.fangyan.http;

import android.content.Context;

import com.weldevel.base.utils.http.DownloadListener;
import com.weldevel.base.utils.http.HttpConnectManager;
import com.weldevel.base.utils.http.JsonParser;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.act.model.GiftDataInfoResult;
import com.valrirel.fangyan.act.model.RewardResult;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.setting.AppNetConfig;

import java.util.HashMap;
import java.util.Map;

public class GiftApi {

    private GiftApi() {
    }

    public static Object sendGift(Context ctx, OnRequestListener listener, String userId,
            String videoId, String groupId, String giftType, String giftId, int combo) {
        // When filterTouristsMode returns false, no request is made and a Boolean false is
        // returned in place of a request handle, so the listener never fires.
        if (!FilterUtil.filterTouristsMode())
            return false;
        Map<String, String> param = new HashMap<String, String>();
        param.put("user_id", userId);
        param.put("video_id", videoId);
        param.put("group_id", groupId);
        param.put("gift_type", giftType);
        param.put("gift_id", giftId);
        // combo is sent as its decimal string, for example 3 becomes "3"; the other ids are posted
        // as given.
        param.put("combo", "" + combo);
        RequestParams params = new RequestParams(AppNetConfig.sendGiftUrl);
        params.setOnRequestListener(listener);
        params.setParser(new JsonParser(RewardResult.class));
        return HttpConnectManager.getInstance(ctx).doPost(params, param);
    }

    public static Object getGiftData(OnRequestListener listener, Context ctx) {
        RequestParams params = new RequestParams(AppNetConfig.getGiftDataUrl);
        params.setOnRequestListener(listener);
        params.setParser(new JsonParser(GiftDataInfoResult.class));
        return HttpConnectManager.getInstance(ctx).doGet(params);
    }

    /**
     * download file
     */
    public static Object downloadFile(DownloadListener listener, Context ctx, String path, String url) {
        // Delegates straight to download with the target path, the source URL and the listener; no
        // RequestParams or parser is involved.
        return HttpConnectManager.getInstance(ctx).download(path, url, listener);
    }
}
