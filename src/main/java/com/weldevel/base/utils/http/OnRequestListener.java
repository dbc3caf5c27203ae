package com.weldevel.base.utils.http;

import java.util.Map;

public interface OnRequestListener {
	/**
	 * Delivers a request's URL, result code, data and tag, along with its params and headers.
	 */
	void onResponse(String url, int resultCode, Object json, int tag, RequestParams requestParams, Map<String, String> additionalHeaders);
}
