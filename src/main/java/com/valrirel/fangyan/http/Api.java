package com.valrirel.fangyan.http;

import android.content.Context;

import com.valrirel.fangyan.http.data.AddVideoParam;
import com.valrirel.fangyan.http.data.BaseParser;
import com.valrirel.fangyan.http.data.ChangeLiveStatusParam;
import com.valrirel.fangyan.http.data.CompleteTaskParam;
import com.valrirel.fangyan.http.data.DelCopyrightVideoParam;
import com.valrirel.fangyan.http.data.GetCopyrightVideoParam;
import com.valrirel.fangyan.http.data.GetLiveStartUrlParm;
import com.valrirel.fangyan.http.data.GetLiveUrlParser;
import com.valrirel.fangyan.http.data.GetVideoParam;
import com.valrirel.fangyan.http.data.GroupParam;
import com.valrirel.fangyan.http.data.OrigData;
import com.valrirel.fangyan.http.data.OrigParser;
import com.valrirel.fangyan.http.data.PraiseParam;
import com.valrirel.fangyan.http.data.PublicVideoParam;
import com.valrirel.fangyan.http.data.RatingTaskParam;
import com.valrirel.fangyan.http.data.RenameVideoParam;
import com.valrirel.fangyan.http.data.VideoListParser;
import com.valrirel.fangyan.http.imp.IData;
import com.valrirel.fangyan.http.imp.IDataCallback;
import com.valrirel.fangyan.http.imp.IDataParser;
import com.valrirel.fangyan.http.imp.IParam;
import com.valrirel.fangyan.setting.AppNetConfig;
import com.weldevel.base.utils.http.HttpConnectManager;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;

import org.codehaus.jackson.map.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the IParam requests of http.data. Each kind of param has its endpoint, method and parser;
 * the parsed IData reaches the callback on the main thread, null when the request or its parsing
 * failed. A method returns false, without calling back, when isAllowed refuses its URL.
 */
public class Api extends BaseApi {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public Api(Context context) {
        super(context);
    }

    /**
     * Video list, video info, rename, public and delete requests of the copyright videos, and a
     * task's added video and rating.
     */
    public boolean request(IParam param, IDataCallback callback) {
        if (param instanceof GetCopyrightVideoParam) {
            return send(videoListUrl, param, false, new VideoListParser(), callback);
        } else if (param instanceof GetVideoParam) {
            return send(AppNetConfig.API_GET_VIDEO_INFOS, param, false, new VideoListParser(), callback);
        } else if (param instanceof RenameVideoParam) {
            return send(AppNetConfig.API_MODIFY_VIDEO_TITLE, param, false, new BaseParser(), callback);
        } else if (param instanceof PublicVideoParam) {
            return send(AppNetConfig.API_MODIFY_VIDEO_PUBLIC, param, false, new BaseParser(), callback);
        } else if (param instanceof DelCopyrightVideoParam) {
            return send(videoDelUrl, param, true, new BaseParser(), callback);
        } else if (param instanceof AddVideoParam) {
            return send(taskAddVideoUrl, param, true, new BaseParser(), callback);
        } else if (param instanceof RatingTaskParam) {
            return send(taskRateUrl, param, true, new BaseParser(), callback);
        }
        throw new IllegalArgumentException("no endpoint for " + param);
    }

    /**
     * Whether the user may start a live now; the reply is a CanStartResult.
     */
    public void checkCanStartLive(OnRequestListener listener) {
        VideoApi.checkCanStart(listener, context);
    }

    /**
     * Starts a live: the reply, parsed into GetLiveUrlData, holds its vid and push url.
     */
    public boolean getLiveStartUrl(GetLiveStartUrlParm param, IDataCallback callback) {
        return send(liveStartUrl, param, true, new GetLiveUrlParser(), callback);
    }

    public boolean praise(PraiseParam param, IDataCallback callback) {
        return send(countUrl102, param, true, new BaseParser(), callback);
    }

    public boolean changeLiveStatus(ChangeLiveStatusParam param, IDataCallback callback) {
        return send(statusResetUrl, param, true, new BaseParser(), callback);
    }

    public boolean joinGroup(GroupParam param, IDataCallback callback) {
        return send(AppNetConfig.joinUrl, param, true, new BaseParser(), callback);
    }

    /**
     * The reply reaches the callback unparsed, as OrigData.origString.
     */
    public boolean completeTask(CompleteTaskParam param, IDataCallback<OrigData> callback) {
        return send(taskCompleteUrl, param, true, new OrigParser(), callback);
    }

    /**
     * Ends the watch reward of the current user.
     */
    public boolean endWatchReward(OnRequestListener listener) {
        if (!isAllowed(rewardQuotaUrl)) {
            return false;
        }
        Request request = new Request(rewardQuotaUrl);
        request.setOnRequestListener(listener);
        return !Boolean.FALSE.equals(HttpConnectManager.getInstance(context).doPost(request));
    }

    /**
     * GET sends the param's fields as query parameters, POST as a JSON body.
     */
    private boolean send(String url, IParam param, boolean post, final IDataParser<?> parser,
            final IDataCallback callback) {
        if (!isAllowed(url)) {
            return false;
        }
        Request request = new Request(url);
        request.setOnRequestListener(new OnRequestListener() {
            @Override
            public void onResponse(String url, int resultCode, Object json, int tag, Request request,
                    Map<String, String> headers) {
                IData data = null;
                if (resultCode == 1 && json != null) {
                    data = parser.parse(json.toString());
                }
                if (callback != null) {
                    callback.onReceiveData(data);
                }
            }
        });
        Object sent;
        if (post) {
            sent = HttpConnectManager.getInstance(context).doPost(request, ApiImpl.toJson(param));
        } else {
            request.setUriParam(toMap(param));
            sent = HttpConnectManager.getInstance(context).doGet(request);
        }
        return !Boolean.FALSE.equals(sent);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> toMap(IParam param) {
        Map<String, Object> fields = MAPPER.convertValue(param, Map.class);
        Map<String, String> query = new HashMap<String, String>();
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            if (e.getValue() != null) {
                query.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return query;
    }
}
