/*
 * Sends blocking POST requests with HttpURLConnection. getConnection sets the method, timeouts and
 * headers; each doPost variant sets the content type and encodes the body; send writes the body,
 * checks the status and reads the whole response into a string. Each call opens its own
 * connection, and send disconnects it, so calls share no state.
 */
package com.weldevel.base.utils.http;

import com.weldevel.base.utils.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步http工具（HttpURLConnection），在调用线程中阻塞直到返回。
 */
public class WebUtils {

	private static final String DEFAULT_CHARSET = "UTF-8";
	private static final int DEFAULT_TIMEOUT = 15000;

	/**
	 * 以json为请求体POST
	 * @return 响应内容
	 * @throws IOException 网络错误或响应码不是2xx
	 */
	public static String doPost(String url, String json) throws IOException {
		HttpURLConnection conn = getConnection(url, "POST", null, DEFAULT_TIMEOUT);
		conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		// A null json sends an empty body. This overload always uses UTF-8 and the 15000 ms
		// default timeout, and adds no extra headers.
		return send(conn, json == null ? new byte[0] : json.getBytes(DEFAULT_CHARSET), DEFAULT_CHARSET);
	}

	/**
	 * 以表单（application/x-www-form-urlencoded）POST
	 */
	public static String doPost(String url, Map<String, String> params, Map<String, String> headers,
			String charset) throws IOException {
		return doPost(url, params, headers, charset, DEFAULT_TIMEOUT);
	}

	/**
	 * 以表单（application/x-www-form-urlencoded）POST
	 * @param headers 附加请求头，可为null
	 * @param charset 编码，null为UTF-8
	 * @param timeout 连接和读取超时（毫秒）
	 */
	public static String doPost(String url, Map<String, String> params, Map<String, String> headers,
			String charset, int timeout) throws IOException {
		if (charset == null) {
			charset = DEFAULT_CHARSET;
		}
		HttpURLConnection conn = getConnection(url, "POST", headers, timeout);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
		// The one charset is used three times: in the Content-Type header, for URL-encoding each
		// pair, and for the body bytes and the decoded reply.
		return send(conn, buildQuery(params, charset).getBytes(charset), charset);
	}

	/**
	 * 打开连接并设置方法、请求头和超时，尚未发送
	 */
	public static HttpURLConnection getConnection(String url, String method, Map<String, String> headers,
			int timeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setDoInput(true);
		// Only POST and PUT enable output. send calls getOutputStream, which HttpURLConnection
		// refuses unless doOutput is set.
		if ("POST".equals(method) || "PUT".equals(method)) {
			conn.setDoOutput(true);
		}
		conn.setUseCaches(false);
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				// Entries with a null key or a null value are skipped instead of being sent.
				if (entry.getKey() != null && entry.getValue() != null) {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
		}
		return conn;
	}

	/**
	 * 表单编码，跳过key或value为null的项，如 {a="1 2"} → "a=1+2"
	 */
	static String buildQuery(Map<String, String> params, String charset) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getKey() == null || entry.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
						.append(URLEncoder.encode(entry.getValue(), charset));
			}
		}
		return sb.toString();
	}

	private static String send(HttpURLConnection conn, byte[] body, String charset) throws IOException {
		OutputStream out = null;
		InputStream in = null;
		try {
			out = conn.getOutputStream();
			out.write(body);
			out.flush();
			int code = conn.getResponseCode();
			// Any status outside 200-299, e.g. 304 or 404, throws HttpConnectionResultException
			// with the code, and the body is not read.
			if (code < 200 || code >= 300) {
				throw new HttpConnectionResultException(code);
			}
			in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			// All collected bytes are decoded at once, so a multibyte character split across two
			// 4096-byte reads is not broken.
			return bos.toString(charset);
		} finally {
			// Runs on success and on exceptions alike, so the streams are closed and the
			// connection is released either way.
			IOUtil.closeAll(out, in);
			conn.disconnect();
		}
	}
}
