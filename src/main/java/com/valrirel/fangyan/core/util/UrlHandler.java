/*
 * Rewrites live-stream push and pull URLs so they connect to a probed best IPv4 address instead of
 * their fixed host names. init must run first: it stores the HTTP manager that the probes use and
 * registers for network changes, which are the only thing that schedules TASK. When connectivity
 * or the network type changes, the cached IPs are cleared and, if connected, a probe runs after 3
 * seconds and then reposts itself every 10 minutes on H. Each probe sends one GET per host and
 * stores the IPv4 answer, or null. The handle methods read these cached IPs and return the input
 * unchanged when none is set.
 */
package com.valrirel.fangyan.core.util;

import android.content.Context;
import android.os.Handler;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.StringUtils;
import com.weldevel.base.utils.http.HttpConnectManager;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.service.BackendBridge;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.Random;

public class UrlHandler {
	
	private static final String TAG = "UrlHandler";

	private static final String HOST_PUSH1 = "push1.live.example"; // Host Name for push stream.
	private static final String HOST_PUSH2 = "push2.live.example"; // another push host name for push stream.
	private static final String HOST_PULL1 = "pull1.live.example"; // Host Name for pull stream.
	private static final String HOST_PULL2 = "pull2.live.example"; // another pull host name for pull stream.

	private static final String SYNTAX_PUSH1 = "rtmp://" + HOST_PUSH1
			+ "/live/%d"; // URL syntax for push stream.
	private static final String SYNTAX_PUSH2 = "rtmp://" + HOST_PUSH2
			+ "/live/%d"; // URL syntax for push stream.
	private static final String SYNTAX_PULL1 = "http://" + HOST_PULL1
			+ "/live/%d.flv"; // URL syntax for pull stream.
	private static final String SYNTAX_PULL2 = "http://" + HOST_PULL2
			+ "/live/%d.flv"; // URL syntax for pull stream.

	/**
	 * Query added to every rewritten URL: %s receives the original host name, so the host is still
	 * carried once the authority has become a bare IP.
	 */
	private static final String QUERY = "wsHost=%s&wsiphost=ipdb";

	private static final String URL_WANGSU = "http://sdkoptedge.chinanetcenter.com";
	private static final Random RANDOM = new Random();
	/**
	 * Handler() binds to the Looper of the thread that first loads this class, so that thread
	 * needs a Looper, and the probe timer runs on it.
	 */
	private static final Handler H = new Handler();
	/**
	 * Probe results, one per host: each is null until its probe answers, and again after a network
	 * change. They are written by the probe listeners and read by the handle methods without
	 * locking.
	 */
	private static HttpConnectManager sHttpMgr;
	private static String sBestIPPush1;
	private static String sBestIPPush2;
	private static String sBestIPPull1;
	private static String sBestIPPull2;
	
	
	private static final boolean ENABLE = true;
	private static final Runnable TASK = new Runnable() {
		
		@Override
		public void run() {
			detect();
			H.removeCallbacks(TASK);
			// Removing before posting keeps a single pending TASK, so each run leaves one timer of
			// 10 * 60 * 1000 = 600000 ms.
			H.postDelayed(TASK, 10 * 60 * 1000);
		}
		
	};
	
	private static final BackendBridge.SystemCallback CALLBACK = new BackendBridge.SystemCallback() {
		
		@Override
		public void onNetworkStateChanged(boolean connected, int type) {
			Log.w(TAG, "onNetworkStateChanged: " + connected + " " + type);
			
			// Drops any pending probe; a new one is scheduled below only when the state really
			// changed and the network is up.
			H.removeCallbacks(TASK);
			// sNetConnected and sNetType start as false and 0, so the first notification of a
			// connected network counts as a change.
			if (sNetConnected != connected || sNetType != type) {
				// IPs probed on the old network are cleared, so the handle methods return URLs
				// unchanged until a new probe answers.
				sBestIPPush1 = null;
				sBestIPPush2 = null;
				sBestIPPull1 = null;
				sBestIPPull2 = null;
				if (connected) H.postDelayed(TASK, 3000);
				sNetConnected = connected;
				sNetType = type;
			}
		}
	};
	private static boolean sNetConnected;
	private static int sNetType;
	
	public static final void init(Context context) {
		sHttpMgr = HttpConnectManager.getInstance(context);
		BackendBridge.getInstance().addCallback(CALLBACK);
	}

	/**
	 * 用于自动处理直播推流地址，使其通过检测到的最佳IP推流
	 *
	 * @param inputUrl
	 *            直播推流地址
	 */
	public static final String handleLivePushUrl(String inputUrl) {
		// Returns the input unchanged when it is null or empty, has another host, has no best IP
		// yet, or fails to parse. A rewritten URL keeps its port and original query, with wsHost
		// appended, and drops any fragment.
		Log.i(TAG, "handle live push url: orig=" + inputUrl);

		String outputUrl = inputUrl;
		if (inputUrl != null && inputUrl.length() != 0) {
			try {
				// URI.create throws IllegalArgumentException on malformed input; it is caught
				// below and the input is returned.
				URI uri = URI.create(inputUrl);
				String host = uri.getHost();
				String orig = uri.getQuery() == null || uri.getQuery().length() == 0 ? "" : uri.getQuery() + "&";

				if (HOST_PUSH1.equals(host))
				{
					// Read once into a local, so a probe listener replacing the field cannot
					// change the value between the check and its use.
					String bestIp = sBestIPPush1;
					if (bestIp != null && bestIp.length() != 0) {
						// This URI constructor quotes illegal characters and may throw
						// URISyntaxException; a port of -1 from getPort() leaves the port out.
						URI newUri = new URI(uri.getScheme(), null, bestIp, uri.getPort(), uri.getPath(), orig + String.format(QUERY, HOST_PUSH1), null);
						Log.v(TAG, "uri: " + newUri);
						outputUrl = newUri.toString();
					}
				}
				else if (HOST_PUSH2.equals(host))
				{
					String bestIp = sBestIPPush2;
					if (bestIp != null && bestIp.length() != 0) {
						URI newUri = new URI(uri.getScheme(), null, bestIp, uri.getPort(), uri.getPath(), orig + String.format(QUERY, HOST_PUSH2), null);
						Log.v(TAG, "uri: " + newUri);
						outputUrl = newUri.toString();
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}

		return outputUrl;
	}

	public static final String handleLivePullUrl(String inputUrl) {
		// Same rules as handleLivePushUrl, for the two pull hosts, except that a rewritten URL
		// drops any port, and its original query is replaced by wsHost.
		Log.i(TAG, "handle live pull url: orig=" + inputUrl);

		String outputUrl = inputUrl;
		if (inputUrl != null && inputUrl.length() != 0) {
			try {
				URI uri = URI.create(inputUrl);
				String host = uri.getHost();

				if (HOST_PULL1.equals(host))
				{
					String bestIp = sBestIPPull1;
					if (bestIp != null && bestIp.length() != 0) {
						URI newUri = new URI(uri.getScheme(), null, bestIp, -1, uri.getPath(), String.format(QUERY, HOST_PULL1), null);
						Log.v(TAG, "uri: " + newUri);
						outputUrl = newUri.toString();
					}
				}
				else if (HOST_PULL2.equals(host))
				{
					String bestIp = sBestIPPull2;
					if (bestIp != null && bestIp.length() != 0) {
						URI newUri = new URI(uri.getScheme(), null, bestIp, -1, uri.getPath(), String.format(QUERY, HOST_PULL2), null);
						Log.v(TAG, "uri: " + newUri);
						outputUrl = newUri.toString();
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}

		return outputUrl;
	}
	
	/**
	 * Starts four independent asynchronous probes, one per host. Each listener overwrites only its
	 * own field, so answers may arrive in any order, and an answer that getIp rejects stores null.
	 */
	private static final void detect() {
		Log.i(TAG, "detect wangsu best push ip");
		
		final String orig1 = getRandomUrl(SYNTAX_PUSH1);
		detect(orig1, new OnRequestListener() {
			
			@Override
			public void onResponse(String path, int pathType, Object data,
					int error, RequestParams params, Map<String, String> hdrs) {
				String ip = getIp(pathType, data);
				Log.i(TAG, "detect wangsu best push ip: " + ip + " " + orig1);
				sBestIPPush1 = ip;
			}
			
		});
		
		final String orig2 = getRandomUrl(SYNTAX_PUSH2);
		detect(orig2, new OnRequestListener() {
			
			@Override
			public void onResponse(String path, int pathType, Object data,
					int error, RequestParams params, Map<String, String> hdrs) {
				String ip = getIp(pathType, data);
				Log.i(TAG, "detect wangsu best push ip 2: " + ip + " " + orig2);
				sBestIPPush2 = ip;
			}
			
		});
		
		final String orig3 = getRandomUrl(SYNTAX_PULL1);
		detect(orig3, new OnRequestListener() {
			
			@Override
			public void onResponse(String path, int pathType, Object data,
					int error, RequestParams params, Map<String, String> hdrs) {
				String ip = getIp(pathType, data);
				Log.i(TAG, "detect wangsu best pull ip: " + ip + " " + orig3);
				sBestIPPull1 = ip;
			}
			
		});
		
		final String orig4 = getRandomUrl(SYNTAX_PULL2);
		detect(orig4, new OnRequestListener() {
			
			@Override
			public void onResponse(String path, int pathType, Object data,
					int error, RequestParams params, Map<String, String> hdrs) {
				String ip = getIp(pathType, data);
				Log.i(TAG, "detect wangsu best pull ip 2: " + ip + " " + orig4);
				sBestIPPull2 = ip;
			}
			
		});
	}
	
	/**
	 * The stream URL goes in the WS_URL header, and WS_URL_TYPE and WS_RETIP_NUM are both sent as
	 * 1. This needs init to have set sHttpMgr, and the listener gets the response.
	 */
	private static final void detect(String url, OnRequestListener listener) {
		RequestParams params = new RequestParams(URL_WANGSU);
		params.addHttpHeader("WS_URL", url);
		params.addHttpHeader("WS_URL_TYPE", "1");
		params.addHttpHeader("WS_RETIP_NUM", "1");
		params.setOnRequestListener(listener);
		sHttpMgr.doGet(params);
	}
	
	private static final String getRandomUrl(String syntax) {
		return String.format(syntax, RANDOM.nextInt(100000000));
	}
	
	/**
	 * Accepts only a String body with pathType 1 that is a valid IPv4 address once surrounding
	 * whitespace is trimmed; anything else returns null.
	 */
	private static final String getIp(int pathType, Object data) {
		if (pathType == 1 && (data instanceof String)) {
			String ip = ((String) data).trim();
			if (StringUtils.isIpv4(ip)) {
				return ip;
			}
		}
		return null;
	}

}
