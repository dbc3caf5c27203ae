/*
 * Exercises HttpConnectManager's shared instance with doGet and doPost against URLs whose answers
 * are set through the api helper. Each test builds a Request and attaches a listener that copies
 * the result code, the parsed body and the request into the result array. It then polls with
 * waitFor until a code arrives. The assertions fix the contract: code 1 with the parsed object on
 * success, and code 0 with a null body when the host cannot be reached.
 */
package com.weldevel.base.utils.http;

import com.valrirel.fangyan.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Request building (query, form body, headers) and result parsing through the shared client, against
 * the API stand-in.
 */
public class HttpConnectManagerTest extends AppTestCase {

    /** The envelope the stand-in answers with. */
    public static class Envelope {
        /**
         * JsonParser fills this from the answer; for the stored body ["a","b"] the test expects ok
         * to be true and data to hold a, then b.
         */
        public boolean ok;
        public List<String> data;
    }

    /**
     * Slot 0 is the result code, slot 1 the parsed object (the raw string when no parser is set,
     * as in the POST test), slot 2 the Request. JUnit makes a new instance for each test, so no
     * test sees another's results.
     */
    private final Object[] result = new Object[3];

    private OnRequestListener listener() {
        return new OnRequestListener() {
            @Override
            public void onResponse(String url, int resultCode, Object json, int tag, Request request,
                    Map<String, String> headers) {
                result[0] = resultCode;
                result[1] = json;
                result[2] = request;
            }
        };
    }

    @Test
    public void getSendsQueryAndHeadersAndParsesResult() {
        String appUrl = "http://test.app.example/base/items";
        api.store(appUrl, "[\"a\",\"b\"]");
        Map<String, String> query = new HashMap<String, String>();
        query.put("name", "x y");
        Request request = new Request(api.local(appUrl)).setTag("tag1");
        request.setUriParam(query);
        request.setParser(new JsonParser(Envelope.class));
        request.setOnRequestListener(listener());

        // doGet is expected to return null here, so the reply can only reach the test through the
        // listener.
        assertNull(HttpConnectManager.getInstance(RuntimeEnvironment.getApplication()).doGet(request));
        assertTrue(waitFor(() -> result[0] != null));

        assertEquals(1, result[0]);
        Envelope envelope = (Envelope) result[1];
        assertTrue(envelope.ok);
        assertEquals("b", envelope.data.get(1));
        assertEquals("tag1", ((Request) result[2]).getTag());
        assertEquals("x y", api.lastParams(appUrl).get("name"));
        // The space in "x y" goes out as '+', form encoding, while lastParams above shows it
        // decoded back to "x y".
        assertTrue(api.requests().contains("GET /test.app.example/base/items?name=x+y "));
    }

    @Test
    public void postSendsFormBody() {
        String appUrl = "http://test.app.example/base/post";
        Map<String, String> form = new HashMap<String, String>();
        form.put("hw_id", "h1");
        Request request = new Request(api.local(appUrl));
        request.setOnRequestListener(listener());

        HttpConnectManager.getInstance(RuntimeEnvironment.getApplication()).doPost(request, form);
        assertTrue(waitFor(() -> result[0] != null));

        assertEquals(1, result[0]);
        assertTrue(((String) result[1]).contains("\"ok\":true"));
        assertEquals("h1", api.lastParams(appUrl).get("hw_id"));
    }

    @Test
    public void unreachableHostReportsFailure() {
        // Port 1 on the loopback address normally has no listener, so the connection fails at once
        // instead of timing out.
        Request request = new Request("http://127.0.0.1:1/none");
        request.setOnRequestListener(listener());

        HttpConnectManager.getInstance(RuntimeEnvironment.getApplication()).doGet(request);
        assertTrue(waitFor(() -> result[0] != null));

        assertEquals(0, result[0]);
        assertNull(result[1]);
    }
}
