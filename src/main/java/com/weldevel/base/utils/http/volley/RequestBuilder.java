package com.weldevel.base.utils.http.volley;

import com.weldevel.base.utils.http.RequestParams;
import com.android.volley.Request;

public class RequestBuilder {
	
	public static final Request<String> build(com.weldevel.base.utils.http.Request httpRequest) {
		// http type 0 (GET) maps to volley method 0, everything else to method 1 (POST)
		final int type = httpRequest.getHttpType() == RequestParams.HTTP_TYPE_GET
				? Request.Method.GET : Request.Method.POST;
		
		// The returned request builds its own success and error callbacks from httpRequest.
		return new VolleyRequest(httpRequest, type);
	}

}
