/*
 * Delivers a successful Volley string response to the request's listener with status 1. The body
 * goes through the request's parser when one is set, otherwise it is passed on as the raw string.
 * A header map is built from the raw body under the key "result" plus the headers Volley recorded
 * in VolleyRequest.networkResponse.
 */
package com.weldevel.base.utils.http.volley;

import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class ResultCallback implements Response.Listener<String> {
	
	private final Request request;
	private final VolleyRequest volleyRequest;
	
	public ResultCallback(Request request, VolleyRequest volleyRequest) {
		this.request = request;
		this.volleyRequest = volleyRequest;
	}
	
	@Override
	public void onResponse(String response) {
		
		final Request request = this.request;
        final OnRequestListener listener = request.getOnRequestListener();
        if (listener != null) {
        	Object result = null;
        	
        	if (request.getParser() != null) {
        		result = request.getParser().parseData(response);
        	} else {
        		result = response;
        	}
        	
        	final NetworkResponse networkResponse = volleyRequest.networkResponse;
        	final Map<String, String> headers = new HashMap<String, String>();
        	headers.put("result", response);
        	if (networkResponse != null && networkResponse.headers != null) {
        		// Response headers are added after "result", so a server header literally named
        		// result would replace the raw body entry.
        		headers.putAll(networkResponse.headers);
        	}
        	
        	// 1 = request succeeded
    		listener.onResponse(request.getUrl(), 1,
                    result, request.getRequestType(), request, headers);
        }
		
	}

}
