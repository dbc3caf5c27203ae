/*
 * Sends HTTP requests described by RequestParams through one shared OkHttp client with 15-second
 * timeouts and a cookie jar. Each doGet, doPost or uploadFile variant stamps the method and body
 * type on the params, and handleHeader then merges global and per-request headers and dispatches.
 * Asynchronous requests are enqueued with an OkRequest as callback and return null. Other requests
 * run on the calling thread and return the body, the parsed object or an exception. Downloads go
 * to DownloadManager with the same client.
 */
package com.weldevel.base.utils.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.NetworkStatus;
import com.weldevel.base.utils.http.okhttp.OkRequest;
import com.weldevel.base.utils.http.okhttp.RequestBuilder;
import com.weldevel.base.utils.http.okhttp.cookies.CookieHandle;

import java.io.File;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class HttpConnectManager<T> {
    public final static int STATE_SUC = 1;//成功
    public final static int STATE_TIME_OUT = 2;
    public final static int STATE_CALL_ERROR = -1;
    public final static int STATE_EXCEPTION = 0;//程序异常
    public final static int STATE_NETWORK_UNSEARCHABLE = 3;//网络不可用

    private static volatile HttpConnectManager sInstance;
    private OkHttpClient mOkHttpClient;
    private Context mContext;
    private Map<String, String> mAdditionalHeaders;

    private static Handler mHandler;

    /**
     * Double-checked lazy singleton; only the first caller's context is used. The main-thread
     * Handler is created alongside the instance, so getMainHandler returns null until getInstance
     * has run once.
     */
    public static final HttpConnectManager getInstance(Context pContext) {
        if (sInstance == null) {
            synchronized (HttpConnectManager.class) {
                if (sInstance == null) {
                    mHandler = new Handler(Looper.getMainLooper());
                    sInstance = new HttpConnectManager(pContext);
                }
            }
        }
        return sInstance;
    }

    private HttpConnectManager(Context pContext) {
        mContext = pContext.getApplicationContext();
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.SECONDS)
                .writeTimeout(15L, TimeUnit.SECONDS)
                .cookieJar(new CookieHandle(pContext)) //添加Cookies
                .build();
    }

    public static Handler getMainHandler() {
        return  mHandler;
    }

    /**
     * Kept by reference and merged into every later request in handleHeader; returns this for
     * chaining.
     */
    public HttpConnectManager setAdditionalHeader(Map<String, String> pAdditionalHeaders) {
        mAdditionalHeaders = pAdditionalHeaders;
        return this;
    }

    public void clearCache() {
    }

    /**
     * 发起Get请求。并添加参数
     *
     * @param params 接口请求参数
     */
    public Object doGet(RequestParams params) {
        if(params!=null){
            params.setHttpType(RequestParams.HTTP_TYPE_GET);
        }
        return handleHeader(params);
    }

    public Object doPost(RequestParams params) {
        if(params!=null){
            params.setHttpType(RequestParams.HTTP_TYPE_POST);
        }
        return handleHeader(params);
    }

    public Object doPost(RequestParams params, Map postData) {
        if(params!=null){
            params.setHttpType(RequestParams.HTTP_TYPE_POST);
            params.setPostDataType(RequestParams.DATA_MAP);
            params.setPostData(postData);
        }
        return handleHeader(params);
    }

    public Object doPost(RequestParams params, String postData) {
        if(params!=null){
            params.setHttpType(RequestParams.HTTP_TYPE_POST);
            params.setPostDataType(0);
            params.setPostData(postData);
        }
        return handleHeader(params);
    }

    public Object doPost(RequestParams params, byte[] postData) {
        if(params!=null){
            params.setHttpType(RequestParams.HTTP_TYPE_POST);
            params.setPostDataType(RequestParams.DATA_BYTES);
            params.setPostData(postData);
        }
        return handleHeader(params);
    }

    public Object uploadFile(RequestParams params, File postData) {
        if(params!=null){
            params.setHttpType(RequestParams.HTTP_TYPE_UPLOAD);
            params.setPostDataType(RequestParams.DATA_FILE);
            params.setPostData(postData);
        }
        // A missing or unreadable file returns false without sending anything; handleHeader
        // likewise returns false for null params.
        if (postData.exists() && postData.canRead()) {
            return handleHeader(params);
        } else {
            return false;
        }
    }

    public Object handleHeader(RequestParams params){
        if (params == null) {
            return false;
        }
        // Global headers go in first and per-request headers second, so on a shared name the
        // request's value wins. The params are only rewritten when the merged map has entries.
        Map<String, String> additionalHeaders = new HashMap<String, String>();
        if (mAdditionalHeaders != null) {
            additionalHeaders.putAll(mAdditionalHeaders);
        }
        if (params.getHttpHeaders() != null) {
            additionalHeaders.putAll(params.getHttpHeaders());
        }
        if (additionalHeaders.size() != 0) {
            params.setHttpHeaders(additionalHeaders);
        }
        // 1: asynchronous request
        if(params.getHttpProcess() == RequestParams.HTTP_REQUEST_ASYNC){
            return execute(params);
        }else{
            return synexecute(params);
        }
    }

    public Object execute(RequestParams params) {
        // Every request carries a "net" header naming the current network status. The OkRequest is
        // the enqueue callback, so results reach the caller through it and this method returns
        // null.
        params.addHttpHeader("net", NetworkStatus.getNetworkStatus(mContext).name());
        OkRequest request = RequestBuilder.buildOkRequest(params);

        Call call = clientFor(params).newCall(request.getRequest());
        call.enqueue(request);
        return null;
    }

    public Object synexecute(RequestParams params) {
        Object resultObj = null;
        params.addHttpHeader("net", NetworkStatus.getNetworkStatus(mContext).name());
        OkRequest request = RequestBuilder.buildOkRequest(params);
        try {
            Response response = clientFor(params).newCall(request.getRequest()).execute();
            // The caller has to check the returned object's type: a body string, the parser's
            // result when a parser is set, a ConnectException for a non-success status, or
            // whatever exception was thrown.
            if (response.isSuccessful()) {
                String dataString = response.body().string();
                resultObj = dataString;
                Log.i("OkRequest", params.getUrl() + ":       " + dataString);
                if (params.getParser() != null) {
                    resultObj = params.getParser().parseData(dataString);
                }

            } else {
                response.body().close();
                resultObj = new ConnectException("connect failure");//链接异常
            }
        } catch (Exception e) {
            resultObj = e;
            e.printStackTrace();
        }

        return resultObj;
    }

    /**
     * A Request with its own timeout gets a client sharing this one's pool and cookies but with
     * that timeout; every other request uses the shared client.
     */
    private OkHttpClient clientFor(RequestParams params) {
        if (params instanceof Request && ((Request) params).getTimeout() > 0) {
            long timeout = ((Request) params).getTimeout();
            return mOkHttpClient.newBuilder()
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build();
        }
        return mOkHttpClient;
    }

    /**
     * Always returns true. DownloadManager ignores a URL that is already being downloaded, and
     * downloads use the shared client's 15-second timeouts rather than clientFor.
     */
    public boolean download(String tmpPath, String url, DownloadListener listener) {
        DownloadManager.getInstance().createDownload(mOkHttpClient, tmpPath, url, listener);
        return true;
    }


}
