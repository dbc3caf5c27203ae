/*
 * Turns a Volley failure into a call on the request's listener with status 0, a null result and
 * null headers, so callers handle errors through the same onResponse method as successes; the
 * VolleyError itself is not passed on.
 */
package com.weldevel.base.utils.http.volley;

import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ErrorCallback implements Response.ErrorListener {
	
	private final Request request;
	
	public ErrorCallback(Request request) {
		this.request = request;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
        final Request request = this.request;
        final OnRequestListener listener = request.getOnRequestListener();
        
        if (listener != null) {
        	// 0 = request failed
        	listener.onResponse(request.getUrl(), 0,
        			null, request.getRequestType(), request, null);
        }
		
	}

}
