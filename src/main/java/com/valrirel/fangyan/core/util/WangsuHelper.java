/*
 * Keeps a best IP for the push host up to date and uses it to rewrite RTMP push URLs.
 * listenNetworkState registers a network callback. On a change of connectivity or network type,
 * that callback clears bestIp and, when connected, schedules detectRunnable. detectRunnable calls
 * detectBestIp and then repeats every 360000 ms on the shared handler. The detection listener
 * writes bestIp and rewritePushUrl reads it, leaving URLs unchanged while it is null or empty.
 */
package com.valrirel.fangyan.core.util;

import android.os.Handler;

import cnc.cad.cncvideoquality.VideoSdk;
import cnc.cad.cncvideoquality.listener.DetectTaskListener;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.service.BackendBridge;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public class WangsuHelper {

    /**
     * Last reported connectivity and network type, starting as false and 0; each notification is
     * compared against them.
     */
    private static boolean connected;
    private static int networkType;
	private static String bestIp;

	static {
		VideoSdk.a(FangYanApplication.getContext(), "YOUR_VIDEO_SDK_APP_ID");
	}

	public static final void listenNetworkState() {
		BackendBridge bbs = BackendBridge.getInstance();
		bbs.addCallback(new BackendBridge.SystemCallback() {

			@Override
			public void onNetworkStateChanged(boolean isConnected, int networkType) {
				Log.w("RecorderWangsuHelper", "onNetworkStateChanged: " + isConnected + " " + networkType);
				// Repeated notifications with the same state are ignored; networkType here is the
				// parameter, so the static field needs the class prefix.
				if (connected != isConnected || WangsuHelper.networkType != networkType) {
					WangsuHelper.bestIp = null;
					handler.removeCallbacks(detectRunnable);
					if (isConnected) {
						// The first detection waits 6000 ms after connecting; any pending run was
						// removed above, so only one stays scheduled.
						handler.postDelayed(detectRunnable, 6000);
					}
					connected = isConnected;
					WangsuHelper.networkType = networkType;
				}
			}

		});
	}

	// Replaces the push host with the detected best IP, keeping the original host in the query.
	public static final String rewritePushUrl(final String url) {
        // Copied to a local so a detection result arriving mid-method cannot change the IP between
        // the check and the rewrite.
        String ip = bestIp;
		Log.i("RecorderWangsuHelper", "handle live push url: orig=" + url + "  ip=" + ip);
		if (url != null && url.length() != 0 && ip != null && ip.length() != 0) {
            try {
                URI uri = URI.create(url);
                if ("sw.live.streaming.example".equals(uri.getHost())) {
                    String query = "wsHost=sw.live.streaming.example&wsiphost=ipdbm";
                    if (uri.getQuery() != null && uri.getQuery().length() != 0) {
                        query = uri.getQuery() + "&" + query;
                    }
                    uri = new URI(uri.getScheme(), null, ip, uri.getPort(), uri.getPath(), query, null);
                    Log.v("RecorderWangsuHelper", "uri: " + uri);
                    return uri.toString();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
		}
		// Reached for a null or empty URL, a missing IP, any other host, or a URL that fails to
		// parse.
		return url;
	}

	/**
	 * Created without a looper argument, so it binds to the looper of the thread that initializes
	 * this class.
	 */
	private static final Handler handler = new Handler();
	private static final Runnable detectRunnable = new Runnable() {

		@Override
		public void run() {
			detectBestIp();
			// Removing first keeps at most one pending copy before rescheduling six minutes later.
			handler.removeCallbacks(detectRunnable);
			handler.postDelayed(detectRunnable, 360000);
		}

	};

	private static final void detectBestIp() {
		Log.i("RecorderWangsuHelper", "detect wangsu best ip");
		VideoSdk.a("rtmp://sw.live.streaming.example/live/11111111111111", 1, new DetectTaskListener() {

            @Override
            public void a() {

            }

            @Override
            public void a(List list) {
                Log.i("RecorderWangsuHelper", "get best ip success: " + list);
                if (list != null && list.size() > 0) {
                    // Only the first entry is kept, in its toString form; an empty or null list
                    // clears bestIp.
                    bestIp = list.get(0).toString();
                } else {
                    bestIp = null;
                }
            }

            @Override
            public void a(int code, String errorString) {
                Log.w("RecorderWangsuHelper", "get best ip failed: " + code + " " + errorString);
                bestIp = null;
            }
        });
	}

}
