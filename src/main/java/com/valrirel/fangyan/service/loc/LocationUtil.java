/*
 * Keeps one shared device location from the Baidu location SDK, saves it to a local file and
 * passes copies to registered monitors. Public calls only post messages to a Handler, whose
 * handler methods start, request, stop or pause the SDK client. Valid fixes update the shared
 * Location; if a fix has no address, a reverse geocode runs first, and its result triggers the
 * notification. After more than three fixes in one cycle, the client is stopped and restarted
 * after 10 minutes in front mode or 120 minutes in backend mode.
 */
package com.valrirel.fangyan.service.loc;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Message;

import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.Log;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.valrirel.fangyan.core.util.FileUtil;

import java.util.ArrayList;

public class LocationUtil implements SensorEventListener, BDLocationListener, OnGetGeoCoderResultListener {

    /**
     * The no-argument Handler binds to the Looper of the thread that built the singleton, so every
     * SDK start, stop and request runs there, one message at a time.
     */
    final class LocationMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handle message: " + getMessageName(msg.what));
            switch (msg.what) {
                case MSG_START_LOC:
                    LocationUtil.this.startLocation();
                    break;
                case MSG_REQUEST_LOC:
                    LocationUtil.this.requestLocation();
                    break;
                case MSG_STOP_LOC:
                    LocationUtil.this.stopLocation();
                    break;
                case MSG_NEXT_LOC:
                    LocationUtil.this.requestNextLocation();
                    break;
            }
        }

        /**
         * Used only for log output; any code not listed maps to "MSG_UNKNOWN".
         */
        private final String getMessageName(int what) {
            String name;
            switch (what) {
                case MSG_START_LOC:
                    name = "MSG_START_LOC";
                    break;
                case MSG_STOP_LOC:
                    name = "MSG_STOP_LOC";
                    break;
                case MSG_REQUEST_LOC:
                    name = "MSG_REQUEST_LOC";
                    break;
                case MSG_NEXT_LOC:
                    name = "MSG_NEXT_LOC";
                    break;
                default:
                    name = "MSG_UNKNOWN";
                    break;
            }
            return name;
        }
    }

    /**
     * Consumers get a copy of the shared Location, or onInvalidLocation when a fix fails
     * isValidLocation.
     */
    public static interface LocalLocationMonitor {
        public void onLocationChanged(Location loc);

        public void onInvalidLocation();
    }

    private static final String FILE_PATH = "loc_tmp";

    public static final int MODE_BACKEND = 0;

    public static final int MODE_FRONT = 1;

    private static final int DELAY_IMMEDIATE = 0;

    private static final int DELAY_SHORT = 2000;

    /**
     * 10 minutes in milliseconds: the pause between cycles in MODE_FRONT.
     */
    private static final int LOC_INTERVAL_FRONT = 1000 * 60 * 10;

    /**
     * 120 minutes in milliseconds: the pause between cycles in MODE_BACKEND.
     */
    private static final int LOC_INTERVAL_BACKEND = 1000 * 60 * 120;

    private static final String TAG = LocationUtil.class.getSimpleName();

    /**
     * Configured in the static block; afterwards only startLocation changes it, and only its GPS
     * flag.
     */
    private static final LocationClientOption LOC_OPT = new LocationClientOption();

    /**
     * With 3, the fourth valid fix in a cycle (locCount 4 > 3) ends that cycle.
     */
    private static final int MAX_LOC_COUNT = 3;// 最多定位数

    private static final boolean NEED_DIRECT = false; // 是否需要方向信息

    static final int MSG_START_LOC = 0x1;

    static final int MSG_STOP_LOC = 0x2;

    static final int MSG_REQUEST_LOC = 0x11;

    static final int MSG_NEXT_LOC = 0x12;

    /**
     * Created lazily by getInstance and never cleared.
     */
    private static LocationUtil instance;

    /**
     * The single mutable fix; monitors and the saved file only ever get copies made by the
     * Location copy constructor.
     */
    private final Location location;

    private final ArrayList<LocalLocationMonitor> monitor;

    private final Handler handler;

    private final Context context;

    private int mode = MODE_BACKEND; // 启动定位模式, 0-后台 1-前端

    /**
     * Valid fixes received since the last requestLocation, which resets it to zero.
     */
    private int locCount = 0;

    /**
     * Non-null exactly while the SDK client is running; startLocation and changeRunMode use this
     * to decide whether to restart.
     */
    private LocationClient locClient;

    private final GeoCoder coder;

    private LocationUtil(Context context) {
        // The application context is stored so the singleton does not keep the caller's context
        // alive.
        this.context = context.getApplicationContext();
        this.handler = new LocationMessageHandler();
        this.coder = GeoCoder.newInstance();
        this.coder.setOnGetGeoCodeResultListener(this);
        this.location = new Location();
        // Seeds the fix from the file written by saveLoc, so monitors can get a value before the
        // first SDK fix.
        this.location.updateFrom(readLoc(context));
        this.monitor = new ArrayList<LocalLocationMonitor>();
    }

    /**
     * Only the first caller's context is used; contexts passed later are ignored.
     */
    public static final LocationUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (TAG) {
                if (instance == null) {
                    instance = new LocationUtil(context);
                }
            }
        }
        return instance;
    }

    /**
     * Null and duplicate monitors are ignored. A new monitor gets the stored fix at once if it is
     * valid, and adding the first monitor starts a request.
     */
    public void addMonitor(LocalLocationMonitor monitor) {
        if (monitor != null && !this.monitor.contains(monitor)) {
            this.monitor.add(monitor);
            if (this.location.isValid()) {
                monitor.onLocationChanged(new Location(location));
            }
            if (this.monitor.size() == 1) {
                requestLocationAsync();
            }
        }
    }

    /**
     * Removing the last monitor stops the SDK client.
     */
    public void removeMonitor(LocalLocationMonitor monitor) {
        if (monitor != null && this.monitor.contains(monitor)) {
            this.monitor.remove(monitor);
            if (this.monitor.size() == 0) {
                stopLocationAsync();
            }
        }
    }

    /**
     * The client restarts only if it is running; otherwise the new mode applies at the next start.
     */
    public void changeRunMode(int mode) {
        Log.v(TAG, "change run mode: " + this.mode + " -> " + mode);
        if (mode != this.mode) {
            this.mode = mode;
            if (locClient != null) {
                Log.v(TAG, "change mode and restart location service: " + mode);
                startLocationAsync();// 重新启动定位服务
            }
        }
    }

    private void startLocationAsync() {
        startLocationAsync(DELAY_SHORT);
    }

    private void startLocationAsync(int delay) {
        // Every async helper first clears all pending messages, so only the newest step stays
        // queued. For example, this drops a waiting cycle restart.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(MSG_START_LOC, delay);
    }

    private void stopLocationAsync() {
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(MSG_STOP_LOC, DELAY_IMMEDIATE);
    }

    public void requestLocationAsync() {
        this.handler.removeCallbacksAndMessages(null);
        this.handler.sendEmptyMessageDelayed(MSG_REQUEST_LOC, DELAY_IMMEDIATE);
    }

    private void requestNextLocationAsync() {
        // Without this check, each extra fix past the limit would push the 2-second delay back
        // again.
        if (!this.handler.hasMessages(MSG_NEXT_LOC)) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler.sendEmptyMessageDelayed(MSG_NEXT_LOC, DELAY_SHORT);
        }
    }

    /**
     * GPS is on in every mode except MODE_BACKEND. If the client is already running with the same
     * GPS setting, nothing happens. Otherwise the client is rebuilt with the new option and a fix
     * is requested.
     */
    private void startLocation() {
        boolean isOpenGps = (this.mode != MODE_BACKEND);
        if (this.locClient != null) {
            if (LOC_OPT.isOpenGps() == isOpenGps) {
                Log.v(TAG, "location sdk is started, open gps is the same: " + isOpenGps);
                return;
            } else {
                Log.v(TAG, "location sdk is started, and open gps is diff: " + isOpenGps);
                stopLocation();
            }
        } else {
            Log.v(TAG, "location sdk is not started.");
        }
        LOC_OPT.setOpenGps(isOpenGps);
        this.locClient = new LocationClient(this.context, LOC_OPT);
        this.locClient.registerLocationListener(this);
        this.locClient.start();
        Log.d(TAG, "location sdk is started.");
        requestLocation();
    }

    private void stopLocation() {
        if (this.locClient != null) {
            this.locClient.unRegisterLocationListener(this);
            this.locClient.stop();
            this.locClient = null;
            Log.d(TAG, "location sdk is stopped.");
        }
    }

    /**
     * Starts the client if needed, begins a new cycle count and asks the SDK for a fix.
     */
    private void requestLocation() {
        if (this.locClient == null) {
            startLocation();
        }
        locCount = 0;
        this.locClient.requestLocation();
        Log.d(TAG, "location service is started.");
    }

    /**
     * Ends a cycle: the client is fully stopped, and a delayed MSG_START_LOC brings it back after
     * the interval for the current mode.
     */
    private void requestNextLocation() {
        stopLocation();
        if (this.mode == MODE_BACKEND) {
            startLocationAsync(LOC_INTERVAL_BACKEND);
        } else {
            startLocationAsync(LOC_INTERVAL_FRONT);
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Null fixes are dropped silently. Invalid fixes reach monitors through onInvalidLocation,
        // over a copied list so callbacks can add or remove monitors.
        if (location == null) {
            Log.w(TAG, "receive location: NULL");
            return;
        }
        logLocation(location);
        if (isValidLocation(location)) {
            prepareNotifyLocation(location);
        } else {
            Log.w(TAG, "invalid location: lgt=" + location.getLongitude() + " lat=" + location.getLatitude());
            ArrayList<LocalLocationMonitor> list = new ArrayList<>(this.monitor);
            for (LocalLocationMonitor l : list) {
                l.onInvalidLocation();;
            }
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // Monitors are still notified on a failed or null result, carrying the SDK fix without a
        // new address.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Log.w(TAG, "reverse geo err: " + result);
            notifyLocationChange();
            return;
        }
        Log.v(TAG, "reverse geo: addr=" + result.getAddress() + " lgt=" + result.getLocation().longitude + " lat="
                + result.getLocation().latitude);
        // An empty geocoded address keeps the previous address. If that was null, it becomes "".
        this.location.address = getAddress(this.location.address, result.getAddress());
        notifyLocationChange();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event != null && event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            final float direction = event.values[0];
            directionChanged(direction);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void directionChanged(float newDirection) {
        // The new direction is stored only when it differs by more than 1, with no notification.
        // For example, 10.0 to 11.0 is kept as 10.0, while 10.0 to 11.5 is stored.
        boolean needNotify = !sameDirect(newDirection, this.location.direction);
        if (needNotify) {
            this.location.direction = newDirection;
        }
    }

    /**
     * With an address, monitors are notified now; without one, notification waits for
     * onGetReverseGeoCodeResult. The fix is counted either way.
     */
    private void prepareNotifyLocation(BDLocation loc) {
        this.location.updateFrom(loc);
        if (isValidAddress(loc.getAddrStr())) {
            notifyLocationChange();
        } else {
            Log.v(TAG, "need reverse geo: lgt=" + loc.getLongitude() + " lat=" + loc.getLatitude());
            this.coder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(loc.getLatitude(), loc
                    .getLongitude())));
        }
        locCount++;
        if (locCount > MAX_LOC_COUNT) {
            Log.v(TAG, "location count reached limitation: " + locCount);
            requestNextLocationAsync();
        } else {
            Log.v(TAG, "location count: " + locCount);
        }
    }

    private void notifyLocationChange() {
        // All monitors share this one copy, and it is saved before any of them runs.
        Location l = new Location(this.location);
        saveLoc(this.context, l);
        Log.v(TAG, "location changed: " + l);
        final ArrayList<LocalLocationMonitor> list = new ArrayList<>(this.monitor);
        for (LocalLocationMonitor m : list) {
            m.onLocationChanged(l);
        }
    }

    private static final boolean sameDirect(double d1, double d2) {
        return (Math.abs(d1 - d2) <= 1);
    }

    private static final void logLocation(BDLocation loc) {
        final StringBuilder builder = new StringBuilder(256);
        builder.append("### location: addr=").append(loc.getAddrStr()).append(" lgt=").append(loc.getLongitude())
                .append(" lat=").append(loc.getLatitude()).append(" radius=").append(loc.getRadius()).append(" direct=")
                .append(loc.getDirection());
        builder.append("\nprov=").append(loc.getProvince()).append(" city=").append(loc.getCity()).append(" dist=")
                .append(loc.getDistrict()).append(" street=").append(loc.getStreet()).append(" strNum=")
                .append(loc.getStreetNumber());
        builder.append(" describe=").append(loc.describeContents()).append(" time=").append(loc.getTime());
        Log.v(TAG, builder.toString());
    }

    /**
     * The parsed result goes straight into Location.updateFrom in the constructor.
     */
    private static final Location readLoc(Context context) {
        String json = FileUtil.readFileInput(context, FILE_PATH);
        Location loc = JacksonUtils.getInstance().parseJson2Obj(json, Location.class);
        Log.v(TAG, "read location: " + loc);
        return loc;
    }

    private static final void saveLoc(Context context, Location loc) {
        // Invalid fixes are never written, so the file keeps the last valid one.
        if (loc == null || !loc.isValid()) {
            return;
        }
        // The toString form of Location is what readLoc later parses as JSON.
        String json = loc.toString();
        Log.v(TAG, "write location: " + json);
        FileUtil.writeFileOutput(context, FILE_PATH, json);// 写文件
    }

    private static final boolean isValidAddress(String address) {
        // Only null or "" counts as invalid; a blank string such as " " passes.
        return address != null && !"".equals(address);
    }

    /**
     * For example, ("Road A", "") gives "Road A", (null, null) gives "", and ("Road A", "Road B")
     * gives "Road B".
     */
    private static final String getAddress(String locAddress, String geoAddress) {
        if (!isValidAddress(geoAddress)) {
            return locAddress == null ? "" : locAddress;
        } else {
            return geoAddress;
        }
    }

    static {
        // Shared options: BD09 lat/long coordinates, high-accuracy mode, a 1000 ms scan span, full
        // address data and GPS on by default. startLocation overrides the GPS flag by mode.
        LOC_OPT.setCoorType("bd09ll");
        LOC_OPT.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        LOC_OPT.setScanSpan(1000);
        LOC_OPT.setIsNeedAddress(true);
        LOC_OPT.setAddrType("all");
        LOC_OPT.setOpenGps(true);
        LOC_OPT.setNeedDeviceDirect(NEED_DIRECT);
        LOC_OPT.setIgnoreKillProcess(false);
    }

    public static final boolean isValidLocation(BDLocation loc) {
        // A null fix is invalid.
        return loc != null && isValidLocation(loc.getLongitude(), loc.getLatitude());
    }

    public static final boolean isValidLocation(double lgt, double lat) {
        // Any negative coordinate fails, as does Double.MIN_VALUE. For example, lgt 116.4 with lat
        // 39.9 passes, while lgt -0.1 fails.
        return lgt >= 0.0 && lgt != Double.MIN_VALUE && lat >= 0.0 && lat != Double.MIN_VALUE;
    }
}
