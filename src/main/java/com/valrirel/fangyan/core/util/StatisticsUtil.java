/*
 * Collects playback and recording statistics and reports them two ways: per-event JSON posts to a
 * log server, and counters sent through MobclickAgent when a session ends. initEnv fills the
 * shared device fields, starts a download and an upload speed monitor on one background looper,
 * and creates one PlayStatistics and one RecordStatistics. Each is the callback of one monitor and
 * is registered with BackendBridge for network changes. Each statistics object keeps its own copy
 * of the base fields, updates speed and network type in it, and resolves the stream server's IP
 * before an event is posted. upload merges these fields under the numeric keys from FIELD_IDXS and
 * posts them.
 */
package com.valrirel.fangyan.core.util;

import android.content.Context;
import android.os.HandlerThread;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.HttpConnectManager;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.activity.shooting.NetworkMonitor;
import com.valrirel.fangyan.core.player.IPlayer;
import com.valrirel.fangyan.core.shooting.Params;
import com.valrirel.fangyan.service.BackendBridge;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

public class StatisticsUtil {

	private static final String TAG = StatisticsUtil.class.getSimpleName();

	/**
	 * Event ids are sent under the "evtId" key. The buffering and play-failure ids are posted by
	 * PlayStatistics and the push ids by RecordStatistics.
	 */
	private static final int EVT_BUFF_START = 0xa1;
	private static final int EVT_BUFF_OK = 0xa2;
	private static final int EVT_PLAY_FAILED = 0xa3;

	private static final int EVT_PUSH_INT = 0xa4;
	private static final int EVT_PUSH_BLK = 0xa5;

	/**
	 * Started in the static block, so its looper is ready when initEnv hands it to both speed
	 * monitors.
	 */
	private static final HandlerThread RUNNER = new HandlerThread("statistics-thread");
	/**
	 * Maps readable field names to the keys the server expects. Every key in an upload body is
	 * looked up here, so a name missing from this map yields a null key.
	 */
	private static final HashMap<String, String> FIELD_IDXS = new HashMap<String, String>();
	
	private static final String UPLOAD_URL = "http://log.stats.example/upload/";
	/**
	 * Holds only device fields. Statistics objects copy it through createBaseParams and then
	 * change only their own copies.
	 */
	private static final BaseParams baseParams = new BaseParams();

	static {
		RUNNER.start();

		FIELD_IDXS.put("os", "231");
		FIELD_IDXS.put("osVer", "62");
		FIELD_IDXS.put("devMod", "69");
		FIELD_IDXS.put("ver", "308");
		FIELD_IDXS.put("hwId", "309");

		FIELD_IDXS.put("netType", "77");
		FIELD_IDXS.put("avgSpeed", "32");

		FIELD_IDXS.put("nodeIp", "247");
		FIELD_IDXS.put("url", "263");

		FIELD_IDXS.put("evtId", "0");

		FIELD_IDXS.put("rate", "142");
		FIELD_IDXS.put("bufferCount", "49");
		FIELD_IDXS.put("currentTime", "23");
		FIELD_IDXS.put("playTime", "31");
	}

	private static Context appContext;
	private static NetSpeedMonitor downloadSpeedMonitor;
	private static NetSpeedMonitor uploadSpeedMonitor;
	private static PlayStatistics playStatistics;
	private static RecordStatistics recordStatistics;

	/**
	 * Must run before the first getPlayStatistics or getRecordStatistics call, because both
	 * dereference the monitors created here. If it runs again, the new monitors get no callback,
	 * because the getters only call setCallback when they create the instance.
	 */
	public static final void initEnv(Context context) {
		BaseParams bp = baseParams;
		bp.osVer = DeviceUtils.getOsVersion();
		bp.devMod = DeviceUtils.getModel();
		bp.ver = DeviceUtils.getAppVersionName(context);
		bp.hwId = DeviceUtils.getHardwareId(context);
		appContext = context;
		// The download monitor counts received bytes (FLAG_RX) and feeds PlayStatistics. The
		// upload monitor counts transmitted bytes (FLAG_TX) and feeds RecordStatistics.
		downloadSpeedMonitor = new NetSpeedMonitor(RUNNER.getLooper(), true, false, NetSpeedMonitor.FLAG_RX, 3);
		uploadSpeedMonitor = new NetSpeedMonitor(RUNNER.getLooper(), true, false, NetSpeedMonitor.FLAG_TX, 3);
		downloadSpeedMonitor.start();
		uploadSpeedMonitor.start();
		// Creating both instances here connects each one to its monitor before any speed update
		// arrives.
		getPlayStatistics();
		getRecordStatistics();
	}

	/**
	 * Creates the instance once and binds it to the download monitor, so its avgSpeed follows
	 * received traffic.
	 */
	public static final PlayStatistics getPlayStatistics() {
		if (playStatistics == null) {
			playStatistics = new PlayStatistics();
			downloadSpeedMonitor.setCallback(playStatistics);
		}

		return playStatistics;
	}

	public static final RecordStatistics getRecordStatistics() {
		if (recordStatistics == null) {
			recordStatistics = new RecordStatistics();
			uploadSpeedMonitor.setCallback(recordStatistics);
		}

		return recordStatistics;
	}

	/**
	 * Copies only the four device strings. os is a constant, and netType, avgSpeed, nodeIp, url
	 * and rate start at their defaults until the statistics object fills them.
	 */
	static final BaseParams createBaseParams() {
		BaseParams src = baseParams;
		BaseParams result = new BaseParams();

		result.osVer = src.osVer;
		result.devMod = src.devMod;
		result.ver = src.ver;
		result.hwId = src.hwId;

		return result;
	}

	static final void upload(int evtId, HashMap<String, Object> baseParams) {
		upload(evtId, baseParams, null);
	}

	/**
	 * Builds one flat map in a fixed order: the event id, then the base fields, then the extra
	 * fields, so an extra key equal to an earlier key overwrites it. The map goes as a one-element
	 * list under "static", is serialized with Jackson and is posted with retry enabled. For
	 * example, EVT_BUFF_OK posts {"static":[{"0":162, ...}]}.
	 */
	static final void upload(int evtId, HashMap<String, Object> baseParams, HashMap<String, Object> extParams) {
		Log.v(TAG, "upload event: " + evtId);
		Log.v(TAG, "upload base params: " + baseParams);
		Log.v(TAG, "upload extra params: " + extParams);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(FIELD_IDXS.get("evtId"), evtId);
		if (baseParams != null) {
			for (String key : baseParams.keySet()) {
				Object value = baseParams.get(key);
				if (value == null) {
					value = null;
				}
				params.put(key, value);
			}
		}

		if (extParams != null) {

			for (String key : extParams.keySet()) {
				Object value = extParams.get(key);
				if (value == null) {
					value = null;
				}
				params.put(key, value);
			}
		}

		HashMap<String, Object> body = new HashMap<String, Object>(1);
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>(1);
		items.add(params);
		body.put("static", items);

		RequestParams requestParams = new RequestParams(UPLOAD_URL);
		requestParams.shouldRetry(true);
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json; charset=utf-8");
		requestParams.setHttpHeaders(headers);
		String bodyStr = JacksonUtils.getInstance().parseObj2Json(body);
		Log.v(TAG, "post statistics body: " + bodyStr);
		HttpConnectManager.getInstance(appContext).doPost(requestParams, bodyStr);
	}

	public static final class BaseParams {

		public final int os = 4;
		public String osVer;
		public String devMod;
		public String ver;
		public String hwId;
		public int netType;
		public long avgSpeed;
		public String nodeIp;
		public String url;
		public int rate;

		/**
		 * Writes every field, nulls included, under its server key.
		 */
		HashMap<String, Object> toMap() {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(FIELD_IDXS.get("os"), os);
			map.put(FIELD_IDXS.get("osVer"), osVer);
			map.put(FIELD_IDXS.get("devMod"), devMod);
			map.put(FIELD_IDXS.get("ver"), ver);
			map.put(FIELD_IDXS.get("hwId"), hwId);
			map.put(FIELD_IDXS.get("netType"), netType);
			map.put(FIELD_IDXS.get("avgSpeed"), avgSpeed);
			map.put(FIELD_IDXS.get("nodeIp"), nodeIp);
			map.put(FIELD_IDXS.get("url"), url);
			map.put(FIELD_IDXS.get("rate"), rate);

			return map;
		}

		/**
		 * Clears only the stream fields, so device info, netType and avgSpeed carry over into the
		 * next session. A null url or nodeIp makes the next collectBaseParams resolve them again.
		 */
		void reset() {
			nodeIp = null;
			url = null;
			rate = 0;
		}
	}

	/**
	 * Base class for both statistics kinds. Speed and network callbacks write into its private
	 * baseParams copy, and the constructor registers the object with BackendBridge.
	 */
	static class Statistics extends BackendBridge.SystemCallback implements NetSpeedMonitor.NetSpeedCallback {

		protected boolean live;
		protected BaseParams baseParams;
		protected HashMap<String, Object> extParams;

		public Statistics() {
			baseParams = StatisticsUtil.createBaseParams();
			extParams = new HashMap<String, Object>(3);
			BackendBridge.getInstance().addCallback(this);
		}

		@Override
		public void onSpeedChanged(NetSpeedMonitor.NetSpeed speed) {
			// The speed is divided by 1024 with integer truncation; for example, 3000 becomes 2.
			baseParams.avgSpeed = speed.avgSpeed / 1024L;
		}

		@Override
		public void onNetworkStateChanged(boolean connect, int type) {
			// maps the monitor's network type to the code expected by the log server
			switch (type) {
			case NetworkMonitor.NETWORK_2G:
				baseParams.netType = 3;
				break;
			case NetworkMonitor.NETWORK_3G:
				baseParams.netType = 2;
				break;
			case NetworkMonitor.NETWORK_4G:
				baseParams.netType = 5;
				break;
			case NetworkMonitor.NETWORK_WIFI:
				baseParams.netType = 1;
				break;
			default:
				baseParams.netType = 0;
			}

			// The subclasses' collectBaseParams re-resolve the server address whenever nodeIp is
			// null, so clearing it makes the next event look the address up again.
			baseParams.nodeIp = null;
		}

		public void setMode(boolean live) {
			this.live = live;
		}

		protected void collectBaseParams() {
			getIp();
		}

		/**
		 * Does a blocking DNS lookup on the calling thread. Any failure is only printed and leaves
		 * nodeIp null, so the lookup is tried again on the next event.
		 */
		private void getIp() {
			if (baseParams.url == null) {
				Log.w(TAG, "need url to get server ip.");
			} else {
				try {
					URI uri = new URI(baseParams.url);
					String host = uri.getHost();
					baseParams.nodeIp = InetAddress.getByName(host).getHostAddress();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * One session runs from start until stop or error. finish reports its counters to
	 * MobclickAgent and then clears them.
	 */
	public static final class RecordStatistics extends Statistics {

		private int countRecord;
		private int countError;
		private int countBlock;
		private long durationRecord;

		private boolean started;
		private long startTime;

		private Params recParams;

		RecordStatistics() {
			super();
		}

		/**
		 * Must be called before error or block, because collectBaseParams dereferences recParams.
		 */
		public void setRecordParams(Params params) {
			recParams = params.copy();
		}

		/**
		 * A start call during a running session is ignored. Because finish resets the counters,
		 * countRecord is 1 each time it is reported.
		 */
		public void start() {
			if (!started) {
				started = true;
				countRecord++;
				startTime = System.currentTimeMillis();
			}
		}

		public void stop() {
			if (started) {
				finish();
				started = false;
			}
		}

		/**
		 * Posts EVT_PUSH_INT with the reason, then ends the session the same way stop does.
		 */
		public void error(String reason) {
			if (started) {
				countError++;
				collectBaseParams();
				collectRecordErrorParams(reason);
				StatisticsUtil.upload(EVT_PUSH_INT, baseParams.toMap(), extParams);
				finish();
				started = false;
			}
		}

		/**
		 * Counted and posted only in live mode. It is posted without extParams, so a reason left
		 * over from an earlier error is not sent.
		 */
		public void block(String reason) {
			if (started && live) {
				countBlock++;
				collectBaseParams();
				StatisticsUtil.upload(EVT_PUSH_BLK, baseParams.toMap());
			}
		}

		/**
		 * Resolves the fields only while url or nodeIp is missing. Rate is the sum of the frame
		 * and audio bitrates divided by 8; for example, 800000 + 64000 gives 108000.
		 */
		@Override
		protected void collectBaseParams() {
			if (baseParams.url == null || baseParams.nodeIp == null) {
				baseParams.url = live ? recParams.getLiveUrl() : recParams.getVodDir();
				baseParams.rate = (recParams.frameBitRate + recParams.audioBitRate) / 8;
				super.collectBaseParams();
			}
		}

		private void collectRecordErrorParams(String reason) {
			extParams.clear();
			extParams.put("reason", reason);
		}

		private void finish() {
			if (started) {
				long now = System.currentTimeMillis();
				// Reported in whole seconds; for example, 65432 ms becomes 65.
				durationRecord = now - startTime;
				uploadUmengEvent(appContext);
				reset();
			}
		}

		private void reset() {
			countError = 0;
			countRecord = 0;
			countBlock = 0;
			durationRecord = 0;
			startTime = 0;
			baseParams.reset();
		}

		/**
		 * Each of the four event names is chosen by the live flag.
		 */
		private void uploadUmengEvent(Context context) {
			boolean live = this.live;
			Log.v(TAG, "record statistics: live=" + live + " cntRec=" + countRecord + " cntErr=" + countError
					+ " cntBlock=" + countBlock + " duRecord=" + durationRecord);
			MobclickAgent.onEventValue(context, live ? "rec_live_cnt" : "rec_vod_cnt", null, countRecord);
			MobclickAgent
					.onEventValue(context, live ? "rec_live_cnt_error" : "rec_vod_cnt_error", null, countError);
			MobclickAgent
					.onEventValue(context, live ? "rec_live_cnt_block" : "rec_vod_cnt_block", null, countBlock);
			MobclickAgent.onEventValue(context, live ? "rec_live_du" : "rec_vod_du", null,
					(int) (durationRecord / 1000));
		}
	}

	/**
	 * start begins timing, and each change passed to loading posts a buffering-start or
	 * buffering-ok event. stop records the play duration, may post a failure event and may send
	 * the counters to MobclickAgent.
	 */
	public static final class PlayStatistics extends Statistics {

		private int countPlay;
		private int countError;
		private int countLoading;
		private long durationFirstLoading;
		private long durationPlaying;

		private boolean started;
		private boolean isLoading;
		private long beginTime;
		private long loadingTime;
		/**
		 * A soft reference, so the player can be reclaimed under memory pressure. After that,
		 * neither url nor the buffering extras can be collected.
		 */
		private SoftReference<IPlayer> player;

		PlayStatistics() {
			super();
		}

		public void setPlayer(IPlayer player) {
			if (player == null) {
				this.player = null;
			} else {
				this.player = new SoftReference<IPlayer>(player);
			}
		}

		public void start() {
			if (!started) {
				started = true;
				countPlay++;
				// loadingTime marks the last buffering change, so the first buffering event
				// measures from play start.
				loadingTime = beginTime = System.currentTimeMillis();
			}
		}

		public void stop(boolean byError, boolean uploadUmeng) {
			if (started) {
				// Closes an open buffering span while started is still true, because loading does
				// nothing after started is cleared. This posts EVT_BUFF_OK and can set
				// durationFirstLoading.
				if (isLoading && !byError) {
					loading(false);
				}
				started = false;
				isLoading = false;
				durationPlaying = System.currentTimeMillis() - beginTime;
				// On an error an open span is not closed. The failure event carries the time since
				// the last buffering change instead.
				if (byError) {
					countError++;
					long now = System.currentTimeMillis();
					collectBaseParams();
					collectBufferingParams(false, loadingTime, now);
					StatisticsUtil.upload(EVT_PLAY_FAILED, baseParams.toMap(), extParams);
					loadingTime = now;
				}
				// If uploadUmeng is false, nothing is reset, so countPlay and the other counters
				// keep adding up across sessions until a later stop passes true.
				if (uploadUmeng) {
					uploadUmeng(appContext);
				}
			}
		}

		/**
		 * Acts only on a real change while started, so repeated calls with the same value are
		 * ignored. Example: start at 0, loading(true) at 1000 posts playTime 1000 with
		 * countLoading 1; loading(false) at 1800 sets durationFirstLoading to 800 and posts
		 * playTime 800.
		 */
		public void loading(boolean loading) {
			if (started && isLoading != loading) {
				isLoading = loading;
				long now = System.currentTimeMillis();
				if (loading) {
					countLoading++;
				} else {
					if (countLoading == 1) {
						durationFirstLoading = now - loadingTime;
					}
				}
				collectBaseParams();
				collectBufferingParams(loading, loadingTime, now);
				StatisticsUtil.upload(loading ? EVT_BUFF_START : EVT_BUFF_OK, baseParams.toMap(), extParams);
				loadingTime = now;
			}
		}

		/**
		 * Stays true until a second buffering span begins.
		 */
		public boolean firstLoading() {
			return countLoading <= 1;
		}

		@Override
		protected void collectBaseParams() {
			if (baseParams.url == null || baseParams.nodeIp == null) {
				IPlayer player = this.player == null ? null : this.player.get();
				if (player != null) {
					baseParams.url = player.getUrl();
					super.collectBaseParams();
				}
			}
		}

		/**
		 * playTime is the time since the previous buffering change, or since start if there was
		 * none.
		 */
		private void collectBufferingParams(boolean loading, long lastTime, long now) {
			IPlayer player = this.player == null ? null : this.player.get();
			if (player != null) {
				extParams.clear();
				extParams.put(FIELD_IDXS.get("bufferCount"), countLoading);
				extParams.put(FIELD_IDXS.get("currentTime"), player.getCurrentPosition());
				if (loading) {
					extParams.put(FIELD_IDXS.get("playTime"), now - lastTime);
				} else {
					extParams.put(FIELD_IDXS.get("playTime"), now - lastTime);
				}
			}
		}

		private void uploadUmeng(Context context) {
			collectBaseParams();
			uploadUmengEvent(context);
			reset();
		}

		private void uploadUmengEvent(Context context) {
			boolean live = this.live;
			Log.v(TAG, "play statistics: live=" + live + " countPlay=" + countPlay + " cntErr=" + countError
					+ " cntLoad=" + countLoading + " duLoad=" + durationFirstLoading + " duPlay=" + durationPlaying);
			// Skips the report when there was no buffering or no play time. It also discards a
			// session with exactly one error and one buffering span whose first-loading time is
			// within 10 ms of the play time. Durations are sent in whole seconds.
			if (countLoading > 0 && durationPlaying > 0) {
				if (countError == 1 && countLoading == 1 && Math.abs(durationFirstLoading - durationPlaying) < 10) {
					Log.w(TAG, "invalid statistics data.");
				} else {
					MobclickAgent.onEventValue(context, live ? "play_live_cnt" : "play_vod_cnt", null, countPlay);
					MobclickAgent.onEventValue(context, live ? "play_live_cnt_error"
							: "play_vod_cnt_error", null, countError);
					MobclickAgent.onEventValue(context, live ? "play_live_cnt_load" : "play_vod_cnt_load", null,
							countLoading);
					MobclickAgent.onEventValue(context, live ? "play_live_du_load" : "play_vod_du_load", null,
							(int) (durationFirstLoading / 1000));
					MobclickAgent.onEventValue(context, live ? "play_live_du_play" : "play_vod_du_play", null,
							(int) (durationPlaying / 1000));
				}
			} else {
				Log.w(TAG, "statistics data error.");
			}
		}

		private void reset() {
			countPlay = 0;
			countError = 0;
			countLoading = 0;
			durationFirstLoading = 0;
			durationPlaying = 0;
			beginTime = 0;
			loadingTime = 0;
			isLoading = false;
			baseParams.reset();
		}
	}
}
