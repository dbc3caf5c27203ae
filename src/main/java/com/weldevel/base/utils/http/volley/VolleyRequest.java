/*
 * Adapts the package's Request description to a Volley StringRequest. The constructor copies
 * caching, tag, headers, retry policy and GET parameters. getUrl appends the query parameters and
 * memoizes the result, and getBody builds a POST body by post data type. parseNetworkResponse
 * keeps the raw NetworkResponse and picks a cache entry, and deliverResponse hands the string to
 * ResultCallback unless it is a discarded intermediate cache answer.
 */
package com.weldevel.base.utils.http.volley;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.Request;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class VolleyRequest extends StringRequest {
	
	private static final String TAG = VolleyRequest.class.getSimpleName();
	private static final boolean DEBUG = true;
	
	private final ResultCallback callback;
	private final Request request;
	
	private String realUrl;
	private Response<String> response;
	
	/**
	 * Package-private so ResultCallback can read the response headers; it is set in
	 * parseNetworkResponse before delivery.
	 */
	NetworkResponse networkResponse;
    
    public VolleyRequest(final Request request, final int httpType) {
        // The success listener given to Volley is null; results reach ResultCallback only through
        // the overridden deliverResponse.
        super(httpType, request.getUrl(),
        		null, new ErrorCallback(request));
        
        this.request = request;
        this.callback = new ResultCallback(request, this);
        
        final boolean shouldCache = request.shouldCache();
        // Custom cache lifetimes need both ages positive; otherwise caching is switched off on the
        // Request object itself, so later reads of shouldCache see false too.
        if (shouldCache && (request.getMaxAge() <= 0L
        		|| request.getSoftMaxAge() <= 0L)) {
        	Log.e(TAG, "Must set max age when you want use custom cache control.");
        	
        	request.shouldCache(false);
        }
        
        setShouldCache(request.shouldCache());
        setTag(request.getTag());
        setHeaders(request.getHttpHeaders());
        // Both policies use a 5000 ms initial timeout and backoff multiplier 1; enabled retry
        // allows one retry, disabled allows none.
        setRetryPolicy(request.shouldRetry() ? new DefaultRetryPolicy(5 * 1000, 1, 1f) : new DefaultRetryPolicy(5 * 1000, 0, 1f));
        
        // Parameters are registered here only for GET, but getUrl appends getUriParam whatever the
        // method.
        if (request.getHttpType() == Request.HTTP_TYPE_GET) {
            setParams(request.getUriParam());
        }
        
    }

    @Override
    public String getUrl() {
        // The first computed URL is kept, so later changes to the request's URL or parameters are
        // not seen.
        if (realUrl != null) {
            return realUrl;
        }
        
        final Request request = this.request;
        final Map<String, String> params = request.getUriParam();
        
        String url = request.getUrl();
        
        if (params == null || params.size() == 0) {
            realUrl = url;
            return url;
        } 
        
        StringBuilder _url = new StringBuilder(url);
        final String param = encodeParameters(params, getParamsEncoding());
        
        // Example: "/p?a=1" with {b=2} becomes "/p?a=1&b=2", and "/p" becomes "/p?b=2"; if every
        // value is null the encoded string is empty and the URL is unchanged.
        if (param != null && param.length() > 0) {
            // The url gets "?" if it has no query yet, otherwise "&" unless it already ends
            // with "?" or "&".
            if (!url.contains("?")) {
                _url.append("?");
            } else if (!url.endsWith("?") && !url.endsWith("&")) {
                _url.append("&");
            }
            _url.append(param);
        }
        
        url = _url.toString();
        realUrl = url;
        
        return url;
    }

    @Override
    public String getBodyContentType() {
    	String contentType = null;
    	
    	try {
        	Map<String, String> headers = getHeaders();
        	// A non-empty Content-Type from the request headers wins; an empty one, or an
        	// AuthFailureError from getHeaders, falls back to the superclass type.
        	if (headers != null && headers.containsKey("Content-Type")) {
        		contentType = headers.get("Content-Type");
        		
        		if (contentType != null && contentType.length() > 0) {
        			return contentType;
        		} else {
        			contentType = null;
        		}
        	}
    	} catch (AuthFailureError e) {
    		e.printStackTrace();
    	}
        
        if (contentType == null) {
        	contentType = super.getBodyContentType();
        }
        
        return contentType;
    }

	@Override
    public byte[] getPostBody() throws AuthFailureError {
		return getBody();
    }
	
	@Override
    public byte[] getBody() throws AuthFailureError {
		byte[] body = null;
		// Non-POST methods get a null body, as does a POST whose post data is null.
		if (getMethod() == Method.POST) {
			final Request request = this.request;
			if (request.getPostData() != null) {
				switch (request.getPostDataType()) {
				
				case 0:
					// This branch casts the data to String and encodes it with the platform
					// default charset, not the params encoding.
					body = ((String) request.getPostData()).getBytes();
					break;
				case Request.DATA_MAP:
					// Map data is form-encoded like query parameters; encodeMapBody returns null
					// if the encoding is unsupported.
					body = encodeMapBody((Map<String, String>) request.getPostData(), getParamsEncoding());
					break;
				case Request.DATA_BYTES:
					body = (byte[]) request.getPostData();
					break;
				default:
					body = super.getBody();
					break;
				
				}
			}
		} 
		return body;
    }
	
	@Override
	protected Response<String> parseNetworkResponse(boolean isNetwork, NetworkResponse response) {
		networkResponse = response;
		String json;
		try {
			// Uses the charset from the response headers, falling back to the platform default
			// when that charset is unsupported.
			json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			json = new String(response.data);
		}
		
		final Request request = this.request;
		
		// The second argument is non-null only when isNetwork is true and caching is on. Both
		// ages positive select the overload that takes them.
		this.response = Response.success(json, isNetwork && shouldCache()
				? (request.getSoftMaxAge() > 0L && request.getMaxAge() > 0L
						? parseIgnoreCacheHeaders(response, request.getSoftMaxAge(), request.getMaxAge())
						: HttpHeaderParser.parseCacheHeaders(response))
				: null);
		
		return this.response;
	}
	
	/**
	 * Cache entry for the response that turns soft-stale after softMaxAge and stale after maxAge
	 * (ms from now), whatever the response's own cache headers say.
	 */
	private static Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response, long softMaxAge, long maxAge) {
		// Example: softMaxAge 60000 and maxAge 300000 give softTtl now+60000 and ttl now+300000;
		// serverDate is the local clock, not the server's Date header.
		final long now = System.currentTimeMillis();
		Cache.Entry entry = new Cache.Entry();
		entry.data = response.data;
		entry.etag = response.headers == null ? null : response.headers.get("ETag");
		entry.serverDate = now;
		entry.softTtl = now + softMaxAge;
		entry.ttl = now + maxAge;
		entry.responseHeaders = response.headers;
		return entry;
	}

	public static final String encodeParameters(Map<String, String> params, String paramsEncoding) {
		String result = null;
		try {
			StringBuilder encodedParams = new StringBuilder();
			// Pairs with null values are skipped; each kept pair is URL-encoded and followed by
			// '&', which is trimmed once at the end, so {a=1, b=null, c=x y} gives "a=1&c=x+y" in
			// map order.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
				encodedParams.append('=');
				encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
				encodedParams.append('&');
			}
			int lastIndex = encodedParams.length(); 
			if (lastIndex > 0) {
				encodedParams.deleteCharAt(lastIndex - 1);
			}
			
			result = encodedParams.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Null only when the encoding name is unsupported; an empty map gives an empty string.
		return result;
	}
	
	public static final byte[] encodeMapBody(Map<String, String> params, String paramsEncoding) {
		final String encodedParams = encodeParameters(params, paramsEncoding);
		if (encodedParams != null) {
			try {
				return encodedParams.getBytes(paramsEncoding);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	@Override
    protected void deliverResponse(final String response) {
		
		// An intermediate response is the soft-expired cache copy Volley delivers while a refresh
		// runs; when the request asks, it is dropped so the listener fires only for the fresh
		// answer.
		if (this.response != null && this.response.intermediate && request.discardNeedRefreshCache()) {
        	//discard need refresh cache data
        	
        	if (DEBUG) {
        		Log.i(TAG, "discard need refresh cache data: "
        				+ this.response);
        	}
        	
        } else {
        	
        	if (callback != null) {
        		callback.onResponse(response);
        	}
        	
        	if (DEBUG) {
            	// Locking on the shared TAG string keeps log blocks from concurrent deliveries
            	// from interleaving.
            	synchronized (TAG) {
            		Log.v(TAG, "************************************************************");
                    Log.v(TAG, "request url: " + realUrl);
                    Log.v(TAG, "request header: " + request.getHttpHeaders());
                    try {
						byte[] body = getBody();
						Log.v(TAG, "request body: " + (body == null ? null : new String(body)));
					} catch (AuthFailureError e) {
						e.printStackTrace();
					}
                    Log.v(TAG, "response header: " + networkResponse.headers);
                    Log.v(TAG, "response data: " + response);
        		}
        	}
        }
    }
	
}
