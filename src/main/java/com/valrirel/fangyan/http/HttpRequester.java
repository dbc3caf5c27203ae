package com.valrirel.fangyan.http;

import android.content.Context;

/**
 * The name some screens give Api, the sender of the http.data requests.
 */
public class HttpRequester extends Api {

    public HttpRequester(Context context) {
        super(context);
    }
}
