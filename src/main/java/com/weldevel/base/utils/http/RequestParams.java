/*
 * Holds the settings for one HTTP request as a fluent builder: each setter stores its value and
 * returns the same instance, so calls can be chained before the object is handed on. Getters
 * return the stored references as they are, so header and URI maps and the post payload stay
 * shared with the caller. The only derived state is the string copy of the URI parameters, which
 * getUriParam builds on first use and setUriParam clears.
 */
package com.weldevel.base.utils.http;

import java.util.HashMap;
import java.util.Map;

public class RequestParams {

    /**
     * 结果回调方式
     * HTTP_REQUEST_ASYNC:异步请求，结果将在</p>
     * 主线程返回；
     * HTTP_REQUEST_SYNC:同步请求，结果将在请求</p>
     * 的线程中返回。
     */
    public final static int HTTP_REQUEST_ASYNC = 0x01;
    public final static int HTTP_REQUEST_SYNC = 0x02;

    /**
     * post 的数据类型
     * DATA_MAP:数据通过Map<String,String>方式传</p>
     * 递；
     * DATA_BYTES:数据直交byte[]方式传递；
     * DATA_FILE:数据将通过文件方式进行传递。
     */
    public final static int DATA_MAP = 0x01;
    public final static int DATA_BYTES = 0x02;
    public final static int DATA_FILE = 0x03;

    /**
     * 请求类型
     * HTTP_TYPE_GET:使用Get方式请求
     * HTTP_TYPE_POST:使用Post方式请求
     * HTTP_TYPE_UPLOAD:使用上传文件方式请求
     */
    public final static int HTTP_TYPE_GET = 0x00;
    public final static int HTTP_TYPE_POST = 0x01;
    public final static int HTTP_TYPE_UPLOAD = 0x02;

    public final static int DATE_STRING = 0x00;
    public final static int DATE_NULL = 0x01;

    /**
     * 该请求是否需要缓存，仅对get请求有效。
     */
    private boolean shouldCache = false;
    /**
     * 该请求失败后是否需要重试，仅对get请求有效。
     */
    private boolean shouldRetry = false;
    /**
     * 该请求是否需要一直等待直到有缓存数据返回，仅对get请求有效。
     */
    private boolean discardNeedRefrshCache = true;

    /**
     * 缓存失效时间，大于0表示设置了过期时间，仅对get请求有效。
     */
    private long maxAge = -1;
    private long softMaxAge = -1;


    private String url;
    /**
     * Left at Java's default of 0, which equals HTTP_TYPE_GET, so a request whose type is never
     * set reads as GET.
     */
    private int httpType;
    private Map<String, String> httpHeader;
    /**
     * Also defaults to 0, which matches none of DATA_MAP, DATA_BYTES or DATA_FILE until
     * setPostDataType is called.
     */
    private int postDataType;
    /**
     * Nothing in this class checks that the stored object matches postDataType; keeping the two
     * consistent is left to the caller.
     */
    private Object postData;
    /**
     * Defaults to HTTP_REQUEST_ASYNC, so a request is asynchronous unless setHttpProcess changes
     * it.
     */
    private int httpProcess = HTTP_REQUEST_ASYNC;

    /**
     * uri参数，内部具体例子如下。
     * /path?var1=value1&var2...
     */
    private Map<Object, Object> uriParam;
    /**
     * Cached String-to-String view of uriParam, filled lazily by getUriParam and reset to null by
     * setUriParam so that a new map gets converted again.
     */
    private Map<String, String> uriStringParam;

    private IDataParser parser;

    private OnRequestListener callback;

    /**
     * Leaves url null until setUrl is called.
     */
    public RequestParams(){}

    public RequestParams(String url){
        this.url = url;
    }

    /**
     * 缓存控制函数
     * 当此函数被调用的时候，缓存将不会被查找；
     * 但是并不意味着缓存一定不会被更新。
     * @param dis 缓存标志
     * @return
     */
    public RequestParams discardNeedRefreshCache(boolean dis){
        discardNeedRefrshCache = dis;
        return this;
    }

    /*使用缓存*/
    public boolean discardNeedRefreshCache(){
        return discardNeedRefrshCache;
    }

    /**
     * 缓存控制，缓存将被更新或创建。
     * @param save 缓存标志
     * @return
     */
    public RequestParams shouldCache(boolean save){
        shouldCache = save;
        return this;
    }

    /*需要被缓存*/
    public boolean shouldCache(){
        return shouldCache;
    }

    /**
     * 当请求失败的时候是否重试，这个重试指的是网络重试，仅对get请求有效。
     */
    public RequestParams shouldRetry(boolean retry){
        shouldRetry = retry;
        return this;
    }

    /*需要重试*/
    public boolean shouldRetry(){
        return shouldRetry;
    }

    /**
     * 当存在缓存数据的时候，如果大于该值，缓存数据将被抛弃；
     * 但是抛弃不意味着不被使用，如果discardNeedRefreshCache函数
     * 指定了不抛弃，那么就会用到这个缓存数据。
     * 只有使用了discardNeedRefreshCache函数才会设置有效，且仅对get请求有效。
     * @param maxAge 当缓存数据存在的时候，大于该值后就抛弃， 其中：</p>
     *               0 意味着在请求的时候缓存不被使用，但是缓存数据仍然会被更新；</p>
     *               -1 意味着不抛弃；</p>
     *               其它值 意味着该缓存数据有该值指定的有效时间。
     * @return
     */
    public RequestParams setMaxAge(long maxAge){
        this.maxAge = maxAge;
        return this;
    }

    public long getMaxAge(){
        return maxAge;
    }

    /**
     * 没有缓存时为硬超时 html层失效
     * 有缓存时为软超时 缓存层失效(强制刷新等缓存层无法触发的超时由缓存层驱动重新请求)
     * <p>
     * 与maxAge不同，它的优先级高于maxAge
     * 只有使用了discardNeedRefreshCache函数才会设置有效，且仅对get请求有效。
     *
     * @param maxAge 当缓存数据存在的时候，大于该值后就抛弃， 其中：</p>
     *               -1 意味着使用maxAge值；</p>
     *               其它值 意味着该缓存数据有该值指定的有效时间。
     * @return
     */
    public RequestParams setSoftMaxAge(long maxAge){
        softMaxAge = maxAge;
        return this;
    }

    public long getSoftMaxAge(){
        return softMaxAge;
    }

    public RequestParams setUrl(String url){
        this.url = url;
        return this;
    }

    /*获取请求的url*/
    public String getUrl(){
        return url;
    }

    /*获取post的数据，其类型由postDataType决定。*/
    public Object getPostData(){
        return postData;
    }

    /**
     * 设置post的数据
     * @param obj 具体对象由postDataType决定。
     * @return
     */
    public RequestParams setPostData(Object obj){
        postData = obj;
        return this;
    }

    /*获取http请求的回调方式*/
    public int getHttpProcess(){
        return httpProcess;
    }

    /**
     * 设置http请求的回调方式，请参考HTTP_REQUEST_ASYNC和HTTP_REQUEST_SYNC。
     * @param process 回调方式。
     * @return
     */
    public RequestParams setHttpProcess(int process){
        httpProcess = process;
        return this;
    }

    /*获取http的请求类型*/
    public int getHttpType(){
        return httpType;
    }

    /**
     * 设置http的请求类型
     * @param HttpType 请求类型，请参考HTTP_TYPE_GET，HTTP_TYPE_POST和HTTP_TYPE_UPLOAD。
     * @return
     */
    public RequestParams setHttpType(int HttpType){
        this.httpType = HttpType;
        return this;
    }

    /*获取post数据的类型*/
    public int getPostDataType(){
        return postDataType;
    }

    /**
     * 设置post数据的类型
     * @param PostDataType post数据的类型，请参考DATA_MAP,DATA_BYTES,DATA_FILE.
     * @return
     */
    public RequestParams setPostDataType(int PostDataType){
        this.postDataType = PostDataType;
        return this;
    }

    /*获取http请求头*/
    public Map<String,String> getHttpHeaders(){
        // Returns the stored map itself, or null if no header was ever set or added.
        return httpHeader;
    }

    /**
     * 设置http请求头
     * 用户的任何http标准字段，在这里传递
     * 即使是getRef,getUserAgent也是同理的。
     * @param header http请求头
     * @return
     */
    public RequestParams setHttpHeaders(Map<String,String> header){
        this.httpHeader = header;
        return this;
    }

    /**
     * Creates a HashMap only on first use; if setHttpHeaders already supplied a map, the pair is
     * written into that caller's map, so an unmodifiable map would throw
     * UnsupportedOperationException. Putting an existing key replaces its value.
     */
    public RequestParams addHttpHeader(String key, String value) {
        if (this.httpHeader == null) {
            this.httpHeader = new HashMap<>();
        }

        this.httpHeader.put(key, value);
        return this;
    }

    /**
     * uri参数，内部具体例子如下。
     * /path?var1=value1&var2...
     * @return
     */
    public Map<String, String> getUriParam() {
        // With no parameters set, the result is null rather than an empty map.
        if (uriParam == null)
            return null;

        // The converted map is built once and reused, so later edits to the original uriParam map
        // are not seen until setUriParam is called again.
        if (uriStringParam == null) {
            HashMap<String, String> param = new HashMap<>();
            for (Map.Entry<Object, Object> entry : uriParam.entrySet()) {
                // Skipping null keys and values avoids a NullPointerException from toString and
                // leaves those pairs out of the result.
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }

                // Keys and values become strings through toString, for example {1 -> 20, "q" ->
                // null} yields {"1" -> "20"}; if two keys print the same, such as Integer 1 and
                // "1", whichever entry is visited later wins.
                param.put(entry.getKey().toString(), entry.getValue().toString());
            }

            uriStringParam = param;
        }
        return uriStringParam;
    }

    /**
     * Accepts a raw Map so any key and value types fit; clearing uriStringParam forces getUriParam
     * to rebuild the string copy from the new map.
     */
    public RequestParams setUriParam(Map uriParam) {
        this.uriParam = uriParam;
        this.uriStringParam = null;
        return this;
    }

    /*获取解析器*/
    public IDataParser getParser(){
        return parser;
    }

    /**
     * 设置默认解析器，在这里用户可以传递自己的解析器。
     * 只要你继承IDataParser，系统在返回数据的时候将调用你的解析方法，
     * 并将解析结果回调给你的OnRequestListener的onSuccess方法。
     */
    public RequestParams setParser(IDataParser parser){
        this.parser = parser;
        return this;
    }

    /*获取回调函数*/
    public OnRequestListener getOnRequestListener(){
        return callback;
    }

    /**
     * 网络请求结果的回调函数
     * @param listener 该接口将包含onSuccess，onCache，onFail三个方法，</p>
     *                 其中onCache方法专门用于处理cache立即返回的数据。</p>
     *                 如果请求可以使用缓存的话，onCache方法是在调用</p>
     *                 初始化时就会被调用；但是此时并不意味着onSuccess</p>
     *                 不会被调用，认真查看OnRequestListener的说明，以</p>
     *                 决定是否需要使用onCache方法的数据。
     * @return
     */
    public RequestParams setOnRequestListener(OnRequestListener listener){
        callback = listener;
        return this;
    }
}
