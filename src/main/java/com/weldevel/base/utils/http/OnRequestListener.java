package com.weldevel.base.utils.http;

import java.util.Map;

public interface OnRequestListener {
	/**
	 * Delivers a request's URL, result code, data and tag, along with its params and headers.
	 */
	default void onResponse(String url, int resultCode, Object json, int tag, RequestParams requestParams, Map<String, String> additionalHeaders) {
		// Listeners written against Request receive the request as one (null for plain
		// RequestParams); each listener implements exactly one of the two forms.
		onResponse(url, resultCode, json, tag,
				requestParams instanceof Request ? (Request) requestParams : null, additionalHeaders);
	}

	default void onResponse(String url, int resultCode, Object json, int tag, Request request, Map<String, String> additionalHeaders) {
		onResponse(url, resultCode, json, tag, (RequestParams) request, additionalHeaders);
	}
}
