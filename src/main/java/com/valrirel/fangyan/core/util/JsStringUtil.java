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
	 * Tells the page that it is shown again, so it can update what changed meanwhile (e.g. its
	 * red dots).
	 */
	public static String resumeScript() {
		return getJsString("'resume'", null);
	}

	/**
	 * Tells the page that the user has just switched to it.
	 */
	public static String intoPageScript() {
		return getJsString("'intoPage'", null);
	}

	/**
	 * Tells the page that the screen it opened has returned.
	 */
	public static String buildCallbackJs() {
		return getJsString("'callback'", null);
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
