/*
 * Factory that wraps a RequestParams in a new OkRequest on each call.
 */
package com.weldevel.base.utils.http.okhttp;

import com.weldevel.base.utils.http.RequestParams;

public class RequestBuilder {
    public static final OkRequest buildOkRequest(RequestParams request){
        return new OkRequest(request);
    }
}
