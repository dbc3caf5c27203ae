/*
 * Sends GET and POST requests through HttpConnectManager and delivers parsed results to a typed
 * Callback on the main thread. buildRequest attaches a listener that parses a successful response
 * in one of two ways. It uses a supplied JsonPraser, or, when none is given, a Jackson type that
 * resolveResultType reads from the callback's own generic signature. Parsing, JSON post bodies and
 * toJson all share one lazily built ObjectMapper. Every outcome is posted through one main-looper
 * Handler.
 */
package com.valrirel.fangyan.http;

import android.os.Handler;
import android.os.Looper;

import com.weldevel.base.utils.http.HttpConnectManager;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.act.model.Result;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.type.TypeFactory;
import org.codehaus.jackson.type.JavaType;

public class ApiImpl {
    
    /**
     * Built lazily by getMapper and volatile, so a thread that sees a non-null value sees the
     * fully configured mapper.
     */
    private static volatile ObjectMapper mapper;
    private static Handler mainHandler;

    private static ObjectMapper getMapper() {
        if (mapper == null) {
            synchronized(Api.class) {
                if (mapper == null) {
                    // Configured in a local and published last, so no thread reads a mapper
                    // missing these settings. Unknown JSON fields are ignored, and null properties
                    // and null map values are left out when writing.
                    ObjectMapper m = new ObjectMapper();
                    m.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    m.configure(SerializationConfig.Feature.WRITE_NULL_MAP_VALUES, false);
                    m.configure(SerializationConfig.Feature.WRITE_NULL_PROPERTIES, false);
                    mapper = m;
                }
            }
        }
        return mapper;
    }
    
    private static Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (Api.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }
    
    /**
     * Returns null for a null object or when serialization throws; the error is only printed.
     */
    public static String toJson(Object obj) {
        String json = null;
        if(obj != null){
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                getMapper().getJsonFactory().createJsonGenerator(out, JsonEncoding.UTF8).writeObject(obj);
                json = out.toString();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return json;
    }
    
    public static <T>  void sendGet(String url,Map<String, String> params,Callback<T> callback,JsonPraser<T> praser){
            doGet2(encodeForm("GET"),url,params, callback,praser);
    }
    public static <T>  void sendPost(String url,Map<String, String> params,Callback<T> callback,JsonPraser<T> praser,boolean isJson){
            doPost2(encodeForm("POST"),url,params, callback,praser,isJson);
    }
    
    private static <T> void doGet2(String encodeUrl,String url,
            final Map<String, String> params,Callback<T> callback,JsonPraser<T> praser) {
        Request req = buildRequest(encodeUrl,url,callback,praser);
            if(params != null){
                    req.setUriParam(params);
            }
            HttpConnectManager.getInstance(FangYanApplication.getContext()).doGet(req);
    }
    
    private static <T> void doPost2(String encodeUrl,String url,
            final Map<String, String> params,Callback<T> callback,JsonPraser<T> praser,boolean isJson) {
        Request req = buildRequest(encodeUrl,url,callback,praser);
        // With isJson the map is sent as a JSON object body via toJson, and a null map gives a
        // null body; otherwise the map itself is handed to doPost.
        if(isJson) {
            HttpConnectManager.getInstance(FangYanApplication.getContext()).doPost(req, toJson(params));
        }else {
            HttpConnectManager.getInstance(FangYanApplication.getContext()).doPost(req, params);
        }
    }
    
    private static <T> Request buildRequest(String encodeUrl,String url,final Callback<T> callback,final JsonPraser<T> praser) {
        Request req = new Request(url);
        req.setOnRequestListener(new OnRequestListener(){
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(String encodeUrl, final int code,Object arg,
                    int flag, Request request, Map<String, String> extra) {
                // Only code 1 with a non-null body is parsed; any other code reaches the callback
                // with null reason and null data.
                if (code == 1 && arg != null) {
                    try {
                        JavaType javaType = resolveResultType(callback);
                        Object obj;
                        // A supplied praser always wins; the reflected type is used only when
                        // there is none, and having neither fails into the catch below.
                        if (praser == null && javaType != null) {
                            obj = getMapper().readValue(arg.toString(), javaType);
                        } else if (praser != null) {
                            obj = praser.parse(arg.toString(), getMapper());
                        } else {
                            throw new IllegalArgumentException("No javaType and JsonPraser");
                        }
                        final Object data = obj;
                        // Posted to the main looper so onResult runs on the main thread; reason is
                        // filled only when the parsed object is a Result.
                        getMainHandler().post(new Runnable(){
                            @Override
                            public void run() {
                                callback.onResult(
                                        code, 
                                        (data != null && data instanceof Result ? ((Result) data).getReason() : null), 
                                        (T) data); 
                            }
                        });
                    } catch (final Exception e) {
                        // Parse errors, including the missing-parser case, reach the callback with
                        // the original code, the exception's message as reason and null data.
                        final String reason = e.getLocalizedMessage();
                        getMainHandler().post(new Runnable(){
                            @Override
                            public void run() {
                                callback.onResult(code, reason, null); 
                            }
                        });
                    }
                } else { 
                    getMainHandler().post(new Runnable(){
                        @Override
                        public void run() {
                            callback.onResult(code, null, null);
                        }
                    });
                }
            }
        });
        return req;
    }
    
   
    /**
     * Reads type arguments only from the interfaces the callback's runtime class declares
     * directly. It works for an anonymous new Callback<Result<X>>(). It returns null for a raw
     * Result argument, for any other argument type, or when Callback is implemented by a
     * superclass. Example: Callback<Result<User>> yields a JavaType for Result<User>, so readValue
     * also fills the nested User.
     */
    private static <T> JavaType resolveResultType(Callback<T> callback) {
        Type[] genericInterfaces = callback.getClass().getGenericInterfaces();
        for (Type t : genericInterfaces) {
            if (t instanceof ParameterizedType) {
                ParameterizedType pt = (ParameterizedType)t;
                if (pt.getRawType() == Callback.class) {
                    Type[] args = pt.getActualTypeArguments();
                    if (args.length > 0) {
                        for (Type arg : args) {
                            if (arg instanceof ParameterizedType) {
                                ParameterizedType argpt = (ParameterizedType)arg;
                                if (argpt.getRawType() == Result.class) {
                                    return TypeFactory.defaultInstance().constructType(arg);
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    private static String encodeForm(String url) {
            return null;
    }

    /**
     * Custom parser that receives the raw response text and the shared mapper; its return value is
     * passed to the callback as data.
     */
    public static interface JsonPraser<T>{
            T parse(String json,ObjectMapper mapper);
    }   
    public static interface Callback<T> {
        /**
         * code is the value the request listener received, and 1 is the only code that triggers
         * parsing.
         */
        void onResult(int code, String reason, T data);
    }
    

}
