/*
 * IOException carrying a numeric error code, which is also its message; toString prefixes the code
 * with a Chinese "request error, return code" label.
 */
package com.weldevel.base.utils.http;

import java.io.IOException;
import java.util.Map;

public class HttpConnectionResultException extends IOException {

	private int errorCode;
    protected  Map<String, String> resultMap;

	public HttpConnectionResultException(int errorCode) {
		super("" + errorCode);
		this.errorCode = errorCode;
	}


	@Override
	public String toString() {
		return "请求错误,返回码" + super.getMessage();
	}

	public int getErrorCode() {

		return errorCode;
	}

	public Map<String, String> getResultMap() {
		return resultMap;
	}
}
