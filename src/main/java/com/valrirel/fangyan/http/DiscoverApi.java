/*
 * Issues the discover map's network calls: map points, map counts, categories, reward giving and
 * random rewards, plus thumbnail and avatar image downloads. Each method first passes its URL
 * through the inherited isAllowed and, when that fails, returns false or null without sending.
 * Otherwise it builds a Request with the caller's listener, usually with a JsonParser for the
 * expected result class, and hands it to HttpConnectManager. fetchMapData alone works
 * synchronously through WebUtils and returns the parsed list. One shared instance comes from
 * getInstance, built from the application context.
 */
package com.valrirel.fangyan.http;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.http.HttpConnectManager;
import com.weldevel.base.utils.http.JsonParser;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.weldevel.base.utils.http.WebUtils;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.act.model.GiveResult;
import com.valrirel.fangyan.act.model.RewardRandomResult;
import com.valrirel.fangyan.core.mapping.discover.DiscoverCategoryRequestData;
import com.valrirel.fangyan.core.mapping.discover.DiscoverMapCategoryResult;
import com.valrirel.fangyan.core.mapping.discover.DiscoverMapCountDataResult;
import com.valrirel.fangyan.core.mapping.discover.DiscoverMapData;
import com.valrirel.fangyan.core.mapping.discover.DiscoverMapDataResult;
import com.valrirel.fangyan.core.mapping.discover.DiscoverRequestData;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscoverApi extends BaseApi {

    private static volatile DiscoverApi instance;
    /**
     * Static, so every construction, including a direct call to the public constructor, replaces
     * the context used by all request methods.
     */
    private static Context appContext;

    public DiscoverApi(Context context) {
        super(context);
        appContext = context.getApplicationContext();
    }

    public static DiscoverApi getInstance(Context context) {
        // Creates a new instance when either the instance or the stored context is null. The
        // repeated check inside the lock stops two threads from both constructing. Each
        // construction also reruns BaseApi.initUrls.
        if (instance == null || appContext == null) {
            synchronized (LookVideoApi.class) {
                if (instance == null || appContext == null) {
                    instance = new DiscoverApi(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public boolean requestMapData(OnRequestListener listener, DiscoverRequestData requestData) {
        boolean ret = false;
        if (!super.isAllowed(mapUrl100)){
            return false;
        }
        // requestData becomes the JSON body of the POST to mapUrl100.
        String json = JacksonUtils.shareJacksonUtils().parseObj2Json(requestData);
        Request request = new Request(mapUrl100);
        request.setOnRequestListener(listener);
        request.setParser(new JsonParser(DiscoverMapDataResult.class));
        // Any doPost result other than Boolean.FALSE, null included, counts as sent; every
        // asynchronous method here uses the same test.
        ret = !Boolean.FALSE.equals(HttpConnectManager.getInstance(appContext).doPost(request, json));
        return ret;
    }

    public boolean requestMapCount(OnRequestListener listener, DiscoverRequestData requestData) {
        boolean ret = false;
        if (!super.isAllowed(gisCountUrl)){
            return false;
        }

        Map<String,String> params = new HashMap<String,String>();
        params.put("hw_id", AppGlobalInfor.sInfor.hwId);

        // Numeric fields become query strings by concatenation; a null requestData throws here,
        // after the allow check.
        params.put("longitude", "" + requestData.longitude);
        params.put("latitude", "" + requestData.latitude);
        params.put("width", "" + requestData.width);
        params.put("height", "" + requestData.height);

        Request request = new Request(gisCountUrl);
        request.setOnRequestListener(listener);
        request.setParser(new JsonParser(DiscoverMapCountDataResult.class));
        request.setUriParam(params);
        ret = !Boolean.FALSE.equals(HttpConnectManager.getInstance(appContext).doGet(request));
        return ret;
    }

    public boolean loadButtonImage(OnRequestListener listener, DiscoverMapData mapData, ImageButton ibtn) {
        boolean ret = false;
        if (!super.isAllowed(mapData.vimgurl)){
            return false;
        }

        Request request = new Request(mapData.vimgurl);
        // The request is tagged with the button and the button with mapData, so the listener can
        // get from a finished request to its view and then to the marker data; loadAvatarImage
        // uses the same scheme.
        request.setTag(ibtn);
        ibtn.setTag(mapData);
        request.setNeedResultBase64(true);
        request.setOnRequestListener(listener);
        request.setTimeout(8000);
        ret = !Boolean.FALSE.equals(HttpConnectManager.getInstance(appContext).doGet(request));
        return ret;
    }

    public boolean loadAvatarImage(OnRequestListener listener, DiscoverMapData mapData, ImageView imv) {
        boolean ret = false;
        // The image URL itself is checked, so it is blocked only if it equals one of the gated
        // URLs.
        if (!super.isAllowed(mapData.avatar)){
            return false;
        }
        String url = mapData.avatar;
        Request request = new Request(url);
        request.setTag(imv);
        imv.setTag(mapData);
        request.setNeedResultBase64(true);
        request.setOnRequestListener(listener);
        request.setTimeout(8000);
        ret = !Boolean.FALSE.equals(HttpConnectManager.getInstance(appContext).doGet(request));
        return ret;
    }


    /**
     * Waits for WebUtils.doPost on the calling thread. Returns null when not allowed, on
     * IOException, or when the body does not parse into a result; otherwise it returns rst.data,
     * which may itself be null.
     */
    public List<DiscoverMapData> fetchMapData(DiscoverRequestData requestData) {
        if (!super.isAllowed(mapUrl100)){
            return null;
        }
        String json = JacksonUtils.shareJacksonUtils().parseObj2Json(requestData);
        String ret = null;
        try {
            ret = WebUtils.doPost(mapUrl100, json);
            DiscoverMapDataResult rst = JacksonUtils.shareJacksonUtils().parseJson2Obj(ret, DiscoverMapDataResult.class);
            if (rst != null) {
                return rst.data;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean requestCategory(OnRequestListener listener,
            DiscoverCategoryRequestData requestCategoryData) {
        boolean ret = false;
        if (!super.isAllowed(mapUrl102)){
            return false;
        }
        String json = JacksonUtils.shareJacksonUtils().parseObj2Json(requestCategoryData);
        Request request = new Request(mapUrl102);
        request.setOnRequestListener(listener);
        request.setParser(new JsonParser(DiscoverMapCategoryResult.class));
        ret = !Boolean.FALSE.equals(HttpConnectManager.getInstance(appContext).doPost(request, json));
        return ret;
    }

    public boolean giveReward(OnRequestListener listener, String hwId, String rewardId, String videoId, String amount) {
        boolean ret = false;
        // rewardGiveUrl is a gated URL, so this call depends on FilterUtil.filterTouristsMode.
        if (!super.isAllowed(rewardGiveUrl)){
            return false;
        }
        Map<String,String> params = new HashMap<String,String>();
        params.put("hw_id", hwId);
        params.put("video_id", videoId);
        params.put("amount", amount);
        // The rewardId argument is sent under the key group_id.
        params.put("group_id", rewardId);

        Request request = new Request(rewardGiveUrl);
        request.setOnRequestListener(listener);
        request.setParser(new JsonParser(GiveResult.class));
        // Only this method sets a thread type; the other requests here keep the Request default.
        request.setThreadType(2);
        ret = !Boolean.FALSE.equals(HttpConnectManager.getInstance(appContext).doPost(request, params));
        return ret;

    }

    public boolean requestRandomReward(OnRequestListener listener) {
        boolean ret = false;
        if (!super.isAllowed(randRewardUrl)){
            return false;
        }
        Map<String,String> params = new HashMap<String,String>();
        Request request = new Request(randRewardUrl);
        request.setOnRequestListener(listener);
        request.setParser(new JsonParser(RewardRandomResult.class));
        // Sent as a GET with no query parameters, parsed into RewardRandomResult.
        ret = !Boolean.FALSE.equals(HttpConnectManager.getInstance(appContext).doGet(request));
        return ret;
    }

}
