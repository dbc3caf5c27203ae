package com.valrirel.fangyan.core.util;

public class JsStringUtil {
	/**
	 * 插件名称。
	 */
	public static final String PLUGIN_NAME = "JSPlugin";

	/**
	 * reason is inserted raw into JSON inside single quotes, so it must not contain quotes or
	 * backslashes.
	 */
	public static String getReSendTaskJs(String reason) {
		return getJsString("'reSendTask'", "'{\"reason\": \"" + reason
				+ "\"}'");
	}

	public static String getReloadPageJs() {
		return getJsString("'reloadPage'", null);
	}

	public static String getCompleteTaskCallbackJs(String json) {
		return getJsString("'finishTaskCallBack'", json);
	}

	/**
	 * A null or blank json gives a one-argument call. getJsString("reloadPage", null) gives
	 * javascript:window.FangYanWebAPI('reloadPage').
	 */
	public static String getJsString(String method, String json) {

		// 添加单引号。
		String method_ = addQuote(method);

		return (json == null || json.trim().length() == 0) ? ("javascript:window.FangYanWebAPI("
				+ method_ + ")") : ("javascript:window.FangYanWebAPI("
				+ method_ + ", " + addQuote(json) + ")");
	}

	/**
	 * json is inserted as a raw JavaScript literal, without quotes.
	 */
	public static String getJsStringNoQuote(String method, String json) {

		// 添加单引号。
		String method_ = addQuote(method);

		return (json == null || json.trim().length() == 0) ? ("javascript:window.FangYanWebAPI("
				+ method_ + ")") : ("javascript:window.FangYanWebAPI("
				+ method_ + ", " + json + ")");
	}

	public static String getRefreshJs() {
		return "javascript:window.refresh()";
	}

	/**
	 * Wraps only if not already quoted on both ends. A null str throws.
	 */
	private static String addQuote(String str) {
		if (!(str.startsWith("'") && str.endsWith("'"))) {
			str = "'" + str + "'";
		}

		return str;
	}

}
