/*
 * Tests the Api class against canned HTTP replies and one parser on its own. A paged param request
 * is sent, its fields are checked as the query, and its reply is read back as a VideoList. A
 * praise request from a visitor is refused with no request recorded. The income parser is fed
 * refused, empty and granted replies.
 */
package com.valrirel.fangyan.http;

import android.app.Application;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.act.model.PageParams;
import com.valrirel.fangyan.act.model.account.UserAccount;
import com.valrirel.fangyan.http.data.GetCopyrightVideoParam;
import com.valrirel.fangyan.http.data.GetIncomeData;
import com.valrirel.fangyan.http.data.GetIncomeParser;
import com.valrirel.fangyan.http.data.PraiseParam;
import com.valrirel.fangyan.http.data.VideoList;
import com.valrirel.fangyan.http.imp.IData;
import com.valrirel.fangyan.http.imp.IDataCallback;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ApiTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** IParam family: the param's fields are the query, the reply's data list becomes a VideoList. */
    @Test
    public void apiSendsParamAndParsesVideoList() {
        // The reply body is a bare JSON array of two videos for the video list URL.
        api.store(BaseApi.videoListUrl, "[{\"vid\":\"v1\"},{\"vid\":\"v2\"}]");
        final AtomicReference<IData> got = new AtomicReference<IData>();
        // request returns whether the call was sent; the result arrives later through the
        // callback.
        boolean sent = new Api(app).request(GetCopyrightVideoParam.create("hw-2", new PageParams(1, 20)),
                new IDataCallback() {
                    @Override
                    public void onReceiveData(IData data) {
                        got.set(data);
                    }
                });
        assertTrue(sent);
        // The callback runs asynchronously, so the test polls until it has been called.
        assertTrue(waitFor(() -> got.get() != null));
        VideoList list = (VideoList) got.get();
        assertEquals(2, list.size());
        assertEquals("v1", list.get(0).vid);
        // The hw_id given to create() appears as the hw_id query parameter.
        assertEquals("hw-2", api.lastParams(BaseApi.videoListUrl).get("hw_id"));
    }

    /** A visitor's praise is refused before anything is sent. */
    @Test
    public void gatedRequestIsRefusedForVisitors() {
        // An account with an hw_id but no other fields set counts as a visitor for the praise
        // check.
        AppGlobalInfor.sUserAccount = new UserAccount();
        AppGlobalInfor.sUserAccount.hw_id = "hw-3";
        int before = api.requests().size();
        // praise returns false and the null callback is never used, because the call stops before
        // any request.
        assertFalse(new Api(app).praise(PraiseParam.create("v1"), null));
        // The request count is unchanged, so nothing was queued or sent.
        assertEquals(before, api.requests().size());
        assertNull(api.lastParams(BaseApi.countUrl102));
    }

    /** A refused income reply is no valid zero income; a granted one is read. */
    @Test
    public void refusedIncomeReplyIsNotValid() {
        GetIncomeParser parser = new GetIncomeParser();
        // ok false and ok true with no data both fail isValid, so neither is read as a zero
        // income.
        assertFalse(GetIncomeData.isValid(parser.parse("{\"ok\":false,\"reason\":\"ERR\"}")));
        assertFalse(GetIncomeData.isValid(parser.parse("{\"ok\":true}")));
        assertEquals(7, parser.parse("{\"ok\":true,\"data\":{\"income\":7}}").income);
    }
}
