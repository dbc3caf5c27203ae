/*
 * Adds a caller tag, a timeout and a Base64 result flag on top of RequestParams, with setters that
 * return Request. setThreadType and setHttpHead store nothing themselves; they only forward to
 * inherited setters under other names. The overridden cache setters call the parent version and
 * discard its return value.
 */
package com.weldevel.base.utils.http;

import java.util.Map;

/**
 * 接口请求：在RequestParams之上增加请求标记、超时、结果Base64等设置。
 * 缓存相关的设置方法返回Request本身，便于链式调用后仍赋给Request。
 */
public class Request extends RequestParams {

	/** 线程类型：异步请求，结果在主线程回调 */
	public static final int THREAD_TYPE_ASYNC = HTTP_REQUEST_ASYNC;
	/** 线程类型：同步请求，结果在请求线程中返回 */
	public static final int THREAD_TYPE_SYNC = HTTP_REQUEST_SYNC;

	/** 调用方附带的对象，回调时原样取回 */
	private Object tag;
	/** 连接、读、写超时（毫秒），0 使用默认值 */
	private int timeout;
	/** 为true时响应体按字节读取并以Base64字符串返回（用于图片等二进制内容） */
	private boolean needResultBase64;

	public Request() {
		super();
	}

	public Request(String url) {
		super(url);
	}

	public Object getTag() {
		return tag;
	}

	public Request setTag(Object tag) {
		this.tag = tag;
		return this;
	}

	/**
	 * 回调中tag位置传递的请求类型，即http请求类型
	 */
	public int getRequestType() {
		// There is no separate field; the value comes straight from getHttpType.
		return getHttpType();
	}

	public int getTimeout() {
		return timeout;
	}

	/**
	 * @param timeout 超时（毫秒），0 使用默认值
	 */
	public Request setTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	public boolean isNeedResultBase64() {
		return needResultBase64;
	}

	public Request setNeedResultBase64(boolean needResultBase64) {
		this.needResultBase64 = needResultBase64;
		return this;
	}

	/**
	 * 设置结果回调的线程方式，同setHttpProcess
	 * @param threadType THREAD_TYPE_ASYNC 或 THREAD_TYPE_SYNC
	 */
	public Request setThreadType(int threadType) {
		// Stores nothing here, so whatever setHttpProcess accepts also applies here.
		setHttpProcess(threadType);
		return this;
	}

	/**
	 * 设置http请求头，同setHttpHeaders
	 */
	public Request setHttpHead(Map<String, String> header) {
		setHttpHeaders(header);
		return this;
	}

	@Override
	public Request shouldCache(boolean save) {
		super.shouldCache(save);
		return this;
	}

	@Override
	public Request discardNeedRefreshCache(boolean dis) {
		super.discardNeedRefreshCache(dis);
		return this;
	}

	@Override
	public Request setMaxAge(long maxAge) {
		super.setMaxAge(maxAge);
		return this;
	}

	@Override
	public Request setSoftMaxAge(long maxAge) {
		super.setSoftMaxAge(maxAge);
		return this;
	}
}
