/*
 * Turns a RequestParams into an OkHttp Request and then serves as that request's callback.
 * getRequest picks the method from the params' HTTP type: GET appends encoded URL parameters, POST
 * builds a body from the post data and its data type, and upload posts a File as an octet-stream.
 * In each case, headers with an empty key or value are dropped. The OkHttp callbacks read the body
 * on OkHttp's own thread. They then hand a failure or a success to the request's OnRequestListener
 * through the main-thread handler, where the params' parser runs if one is set.
 */
package com.weldevel.base.utils.http.okhttp;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.HttpConnectManager;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Extends Request.Builder so getRequest can chain headers, url and post on this object itself;
 * each call sets them again on the same builder.
 */
public class OkRequest extends Request.Builder implements Callback{

    private static final String TAG =  OkRequest.class.getSimpleName();
    private static final boolean DEBUG = true;
    private final RequestParams mRequest;

    /**
     * The same RequestParams supplies both the request's content and the listener and parser that
     * later receive its result.
     */
    public OkRequest(@NonNull RequestParams request) {
        this.mRequest = request;
    }

    public Request getRequest()
    {
        // 0: GET, 1: POST, 2: 上传文件
        switch (mRequest.getHttpType())
        {
            case RequestParams.HTTP_TYPE_GET:
                return headers(SetHeaders(mRequest.getHttpHeaders()))
                        .url(setUrlParams(mRequest.getUrl(), mRequest.getUriParam())).build();

            case RequestParams.HTTP_TYPE_POST:
                return headers(SetHeaders(mRequest.getHttpHeaders())).url(mRequest.getUrl()).post(setRequestBody(mRequest))
                        .build();

            case RequestParams.HTTP_TYPE_UPLOAD:
                return headers(SetHeaders(mRequest.getHttpHeaders())).url(mRequest.getUrl())
                        .post(RequestBody.create(MediaType.parse("application/octet-stream"), (File) mRequest.getPostData())).build();

            // An HTTP type outside the three handled cases returns null instead of a Request.
            default:
                return null;
        }
    }
    /**
     * 设置http请求头
     */
    private static final Headers SetHeaders(Map<String, String> headers)
    {
        // A null map gives an empty header set, and entries with a null or empty key or value are
        // skipped rather than sent.
        Headers.Builder headerBuilder = new Headers.Builder();
        if (headers != null)
        {
            for (Map.Entry<String, String> entry : headers.entrySet())
            {
                if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue()))
                {
                    headerBuilder.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return headerBuilder.build();
    }

    /**
     * 功能:设定GET请求连接参数
     * @param url 请求url
     * @param urlParams 请求参数队
     * @return 带参抵用的url
     *
     */
    private static final String setUrlParams(String url, Map<String, String> urlParams)
    {
        if (null != urlParams && urlParams.size() != 0)
        {
            StringBuilder sBuilder = new StringBuilder(url);
            // The parameter map is cast to HashMap here and encoded as UTF-8; if every entry is
            // skipped, the encoded string is empty and nothing is appended.
            String urlParamsString = encodeUrlParameters((HashMap) urlParams, "UTF-8");
            if (null != urlParamsString && urlParamsString.length() > 0)
            {
                // The url gets "?" if it has no query yet, otherwise "&" unless it already ends
                // with "?" or "&".
                if (!url.contains("?"))
                {
                    sBuilder.append("?");
                }
                else if (!url.endsWith("?") && !url.endsWith("&"))
                {
                    sBuilder.append("&");
                }
                sBuilder.append(urlParamsString);
            }

            url = sBuilder.toString();
        }
        return url;
    }

    /**
     * 功能: 生成POST请求参数队列
     * @param params
     * @return 生成POST请求参数队列
     */
    private RequestBody setRequestBody(RequestParams params)
    {
        // Only a Content-Type equal to application/x-www-form-urlencoded, ignoring case, sends the
        // post data as an already-encoded string, so that post data must be a String.
        String contentType = params.getHttpHeaders().get("Content-Type");
        if (!TextUtils.isEmpty(contentType) && contentType.equalsIgnoreCase("application/x-www-form-urlencoded"))
        {
            return RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), (String) params.getPostData());
        }
        else
        {
            // Any other content type falls through to the data-type switch, which picks the body
            // format from the post data type.
            return setRequestBody(params.getPostDataType(), params.getPostData());
        }
    }

    private RequestBody setRequestBody(int dataType, Object data)
    {
        RequestBody body = null;
        // Null data, and any unknown data type, still produce an empty form body, so post always
        // receives a non-null body.
        if (data == null)
        {
            body = new FormBody.Builder().build();
        }
        else
        {
            // 0: 字符串, 1: Map, 2: 字节数组
            switch (dataType)
            {
                case 0:
                    body = stringBody((String) data);
                    break;
                case RequestParams.DATA_MAP:
                    // The map branch casts to HashMap, so DATA_MAP post data must be a HashMap of
                    // strings.
                    body = mapBody((HashMap<String, String>) data);
                    break;
                case RequestParams.DATA_BYTES:
                    body = byteBody((byte[]) data);
                    break;
                default:
                    body = new FormBody.Builder().build();
                    break;
            }
        }
        return body;
    }

    private RequestBody stringBody(String data)
    {
        // String post data is sent with a JSON UTF-8 content type, whatever the string actually
        // holds.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data);
    }

    private RequestBody byteBody(byte[] data)
    {
        // Byte-array post data is sent with a text/x-markdown UTF-8 content type, which is what
        // the server receives as the type.
        return RequestBody.create(MediaType.parse("text/x-markdown; charset=utf-8"), data);
    }

    private RequestBody mapBody(Map<String, String> params)
    {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        if (params != null)
        {
            for (Map.Entry<String, String> entry : params.entrySet())
            {
                // As with headers, pairs whose key or value is null or empty are left out of the
                // form.
                if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue()))
                {
                    bodyBuilder.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return bodyBuilder.build();
    }

    /**
     * 将map型转为请求参数型
     */
    private static final String encodeUrlParameters(Map<Object, Object> data, String encoding)
    {
        // A null map returns null, which setUrlParams treats the same as nothing to append.
        if (data == null)
        {
            return null;
        }
        else
        {
            try
            {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<Object, Object> entry : data.entrySet())
                {
                    // Pairs with a null key or value are skipped, but unlike the header and form
                    // builders, empty strings are still encoded.
                    if (entry.getKey() == null || entry.getValue() == null)
                    {
                        continue;
                    }
                    else
                    {
                        // Keys and values are URL-encoded separately and joined as key=value&; for
                        // example, {q=a b, n=1} gives q=a+b&n=1 or n=1&q=a+b depending on the
                        // map's iteration order, and the trailing & is removed below.
                        sb.append(URLEncoder.encode(entry.getKey().toString(), encoding));
                        sb.append('=');
                        sb.append(URLEncoder.encode(entry.getValue().toString(), encoding));
                        sb.append('&');
                    }
                }
                if (sb.length() > 0)
                {
                    sb.deleteCharAt(sb.length() - 1);
                }
                return sb.toString();
            }
            catch (UnsupportedEncodingException e)
            {
                // A character-set name the platform does not know yields null; UTF-8, the only one
                // passed here, is always available in Java.
                e.printStackTrace();
                return null;
            }
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A network failure is logged with the URL and then reported to the listener through the
        // same path as a body-read failure.
        Log.e(TAG, mRequest.getUrl() + ":       " + e.toString());
        deliverDataFailure();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String bodyString = null;

        try
        {
            // string() reads the whole body on the OkHttp callback thread, not the main thread.
            // A Request asking for a Base64 result (images) gets the raw bytes Base64-encoded.
            if (mRequest instanceof com.weldevel.base.utils.http.Request
                    && ((com.weldevel.base.utils.http.Request) mRequest).isNeedResultBase64()) {
                bodyString = android.util.Base64.encodeToString(response.body().bytes(), android.util.Base64.DEFAULT);
            } else {
                bodyString = response.body().string();
            }
        }
        catch (IOException e)
        {
            // A failure while reading the body is reported exactly like a network failure, so the
            // listener cannot tell the two apart.
            deliverDataFailure();
            return;
        }

        // The Response itself is passed along so that its headers can be copied on the main
        // thread.
        deliverDataSuccess(response, bodyString);
    }

    /**
     * 传递请求失败データ
     */
    private void deliverDataFailure()
    {
        HttpConnectManager.getMainHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                RequestParams request = mRequest;
                OnRequestListener listener = request.getOnRequestListener();
                if (listener != null)
                {
                    // Failure is reported as status 0, with a null result and null headers.
                    listener.onResponse(request.getUrl(), 0, null, request.getHttpType(),
                            request, null);
                }
            }
        });
    }

    /**
     * 传递请求成功数据，如果设置了解析器，就在主线程解析后回调
     */
    private void deliverDataSuccess(final Response response, final String result)
    {
        HttpConnectManager.getMainHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                RequestParams request = mRequest;
                Log.i(TAG, request.getUrl() + ":       " + result);

                OnRequestListener listener = request.getOnRequestListener();
                if (listener != null)
                {
                    Object objResult = result;
                    // The parser runs on the main thread; if it throws, the listener still gets
                    // status 1, but with a null result.
                    if (request.getParser() != null)
                    {
                        try
                        {
                            objResult = request.getParser().parseData(result);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            objResult = null;
                        }
                    }
                    // As on the volley path: the raw body under "result", then the headers.
                    Map<String, String> headers = new HashMap<String, String>();
                    // The raw body is stored under "result" before the headers are copied, so a
                    // response header with that name would replace it.
                    headers.put("result", result);
                    for (String name : response.headers().names()) {
                        headers.put(name, response.header(name));
                    }
                    listener.onResponse(request.getUrl(), 1, objResult, request.getHttpType(),
                            request, headers);
                }
            }
        });
    }
}
