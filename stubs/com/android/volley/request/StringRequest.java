// Stand-in for VolleyPlus (not on Maven Central): its StringRequest, handed on to the served
// volley's toolbox.StringRequest, with headers and params set from outside and told whether a
// response comes from the network or the cache.
package com.android.volley.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;

import java.util.Collections;
import java.util.Map;

public class StringRequest extends com.android.volley.toolbox.StringRequest {
    private Map<String, String> headers = Collections.emptyMap();
    private Map<String, String> params;
    private boolean cacheHit;

    public StringRequest(int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers == null ? Collections.<String, String>emptyMap() : headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            return super.getBody();
        } catch (com.android.volley.AuthFailureError e) {
            throw e instanceof AuthFailureError ? (AuthFailureError) e : new AuthFailureError(e.getMessage());
        }
    }

    @Override
    public void addMarker(String tag) {
        if ("cache-hit".equals(tag)) {
            cacheHit = true;
        } else if ("network-http-complete".equals(tag)) {
            cacheHit = false;
        }
        super.addMarker(tag);
    }

    @Override
    protected final Response<String> parseNetworkResponse(NetworkResponse response) {
        return parseNetworkResponse(!cacheHit, response);
    }

    /** isNetwork: false when the response was read from the cache. */
    protected Response<String> parseNetworkResponse(boolean isNetwork, NetworkResponse response) {
        return super.parseNetworkResponse(response);
    }
}
