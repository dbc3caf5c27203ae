/*
 * Tests the static request helpers and the typed callbacks of the HTTP layer against canned
 * replies. Each test stores a reply for the URL, calls one API class, waits for the listener, and
 * checks two things: the parsed result type and the query that was recorded. The statistics test
 * only inspects the parameters that were sent.
 */
package com.valrirel.fangyan.http;

import android.app.Application;

import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.act.model.DrawalInfo;
import com.valrirel.fangyan.act.model.Result;
import com.valrirel.fangyan.act.model.TradeResult;
import com.valrirel.fangyan.act.model.account.UserInforResult;
import com.valrirel.fangyan.setting.AppNetConfig;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class HttpApiTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Static OnRequestListener family: query built from the arguments, envelope parsed to its result class. */
    @Test
    public void accountApiSendsHwIdAndParsesTheUser() {
        // The stored body is parsed into a UserInforResult; ok is asserted true even though the
        // body has no ok field.
        api.store(AppNetConfig.getUserInfoUrl, "{\"user_id\":\"u1\",\"nick\":\"Nick\",\"mobile\":\"138\"}");
        final AtomicReference<Object> got = new AtomicReference<Object>();
        // The listener comes first and the hw_id last; the result arrives as the untyped data
        // argument.
        AccountApi.getUserInfo(new OnRequestListener() {
            @Override
            public void onResponse(String url, int code, Object data, int tag, RequestParams params,
                    Map<String, String> headers) {
                got.set(data);
            }
        }, app, "hw-1");
        assertTrue(waitFor(() -> got.get() != null));
        UserInforResult result = (UserInforResult) got.get();
        assertTrue(result.ok);
        assertEquals("Nick", result.data.nick);
        // The hw_id argument is sent as the hw_id query parameter.
        assertEquals("hw-1", api.lastParams(AppNetConfig.getUserInfoUrl).get("hw_id"));
    }

    /** The second action is told apart from the first in what is sent. */
    @Test
    public void statisticsSendsTheSecondActionApartFromTheFirst() {
        // The listener is null, so only the sent parameters can be observed.
        StatisticsApi.reportAction(null, app, "a-1", StatisticsApi.typeOne, StatisticsApi.actionTwo,
                StatisticsApi.bannerLogEvent);
        assertTrue(waitFor(() -> api.lastParams(AppNetConfig.webUrl) != null));
        // The act parameter must differ from actionOne, so the two actions can be told apart on
        // the server side.
        assertNotEquals(StatisticsApi.actionOne, api.lastParams(AppNetConfig.webUrl).get("act"));
    }

    /** ApiImpl family: the typed Result<T> envelope. */
    @Test
    public void payApiParsesTypedResult() {
        // The URL is built from apiHost plus the drawal count path, and it must match what PayApi
        // requests.
        api.store(AppNetConfig.apiHost + "/pay/drawal/count/", "{\"limit\":{\"count\":3}}");
        final AtomicReference<Result<DrawalInfo>> got = new AtomicReference<Result<DrawalInfo>>();
        // This callback is typed, so no cast is needed; the code and reason travel beside the
        // parsed Result.
        PayApi.queryDrawalCount("hw-4", new ApiImpl.Callback<Result<DrawalInfo>>() {
            @Override
            public void onResult(int code, String reason, Result<DrawalInfo> data) {
                got.set(data);
            }
        });
        assertTrue(waitFor(() -> got.get() != null));
        assertTrue(got.get().isOk());
        // The nested limit.count from the JSON reaches getData().
        assertEquals(3, got.get().getData().limit.count);
    }

    /** The trade of a video is asked of the trade info endpoint by video_id and read as one trade. */
    @Test
    public void tradeApiLoadsTheTradeOfAVideo() {
        api.store(AppNetConfig.tradeBaseUrl + "info/", "{\"trade_id\":\"t-1\",\"video_id\":\"v-1\"}");
        final AtomicReference<Object> got = new AtomicReference<Object>();
        // loadTradeByVideo returns true when the request is sent, and the trade arrives later in
        // the listener.
        assertTrue(new TradeApi(app).loadTradeByVideo(new OnRequestListener() {
            @Override
            public void onResponse(String url, int code, Object data, int tag, RequestParams params,
                    Map<String, String> headers) {
                got.set(data);
            }
        }, "v-1"));
        assertTrue(waitFor(() -> got.get() != null));
        assertEquals("t-1", ((TradeResult) got.get()).data.trade_id);
        // The video id is sent as the video_id query parameter of the trade info endpoint.
        assertEquals("v-1", api.lastParams(AppNetConfig.tradeBaseUrl + "info/").get("video_id"));
    }
}
