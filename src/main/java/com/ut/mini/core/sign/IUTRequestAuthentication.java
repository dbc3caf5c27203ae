package com.ut.mini.core.sign;

/**
 * 请求签名
 */
public interface IUTRequestAuthentication {

	/**
	 * @return appKey
	 */
	String a();

	/**
	 * 对请求内容签名
	 * @param str 要签名的内容
	 * @return 签名，无法签名时为null
	 */
	String a(String str);
}
