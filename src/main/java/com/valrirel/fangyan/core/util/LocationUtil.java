/*
 * A process-wide singleton that tracks the device position through the Baidu location client and
 * reports latitude, longitude, heading and address to registered listeners. A fix arrives in
 * onReceiveLocation and passes to locationChanged. When the address is empty, a reverse geocode
 * starts along with a 6-second fallback message, so listeners hear back either way. Each
 * notification saves the position to a per-process file that the constructor reads back, so a last
 * known position exists before the first fix. Unless repeat mode is set, the client stops after a
 * fix, and removing the last listener also stops it.
 */
package com.valrirel.fangyan.core.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Message;

import com.weldevel.base.utils.FileUtil;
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
import com.valrirel.fangyan.FangYanApplication;

import java.util.ArrayList;

public class LocationUtil implements SensorEventListener, BDLocationListener,
        OnGetGeoCoderResultListener {

    private static final String TAG = "LocationUtil";
    private static LocationUtil sInstance = null;
    private static final boolean NEED_DIRECT = false;

    /**
     * 默认位置（深圳）
     */
    public static final double DEF_LATITUDE = 22.634545;
    /**
     * The position used before any fix or saved record exists. The int fields below hold the same
     * numbers scaled by RATIO.
     */
    public static final double DEF_LONGITUDE = 114.020314;

    /**
     * Scales degrees to millionths: 22.634545 * 1000000 gives 22634545.
     */
    private static final int RATIO = 1000000;
    private static final int WHAT_NOTIF = 1;

    private static final LocationClientOption LOC_OPT = new LocationClientOption();
    static {
        LOC_OPT.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
        LOC_OPT.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
        // A fix comes every 5000 ms while the client runs, which matters only in repeat mode.
        LOC_OPT.setScanSpan(5000); // 设置发起定位请求的间隔时间为5000ms
        LOC_OPT.setIsNeedAddress(true); // 返回的定位结果包含地址信息
        LOC_OPT.setAddrType("all"); // 返回的定位结果包含地址信息
        LOC_OPT.setOpenGps(true); // 打开gps
        LOC_OPT.setNeedDeviceDirect(false); // 不返回手机机头的方向
        LOC_OPT.setIgnoreKillProcess(false);
    }

    /**
     * When false, the client is stopped as soon as a fix has been handled.
     */
    private boolean isRepeat = false;

    public interface LocationChangeListener {
        void onLocationChanged(double latitude, double longitude, float direct, String address);

        void onBDLocationReceived(BDLocation bdLocation);
    }

    private Context mContext;
    private LocationClient mLocClient;
    private ArrayList<LocationChangeListener> mListeners;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the singleton, so
     * getInstance must first be called on a looper thread such as the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case WHAT_NOTIF:
                notifyChange();
                break;
            }
        }
    };
    private String mAddress = "";
    private double mLatitude = DEF_LATITUDE;
    private double mLongitude = DEF_LONGITUDE;
    private float mDirectX = 0.0f;
    private int mLatitudeInt = 22634545;
    private int mLongitudeInt = 114020314;
    /**
     * The process name is part of the file name, so each process keeps its own saved position.
     */
    private String mTempFile;
    private GeoCoder mGeoCoder;
    private BDLocation mBDLocation;

    private LocationUtil(Context context) {
        mContext = context.getApplicationContext();
        mListeners = new ArrayList<LocationChangeListener>();
        mTempFile = "loc_tmp_" + FangYanApplication.getProcessName();
        mGeoCoder = GeoCoder.newInstance();
        mGeoCoder.setOnGetGeoCodeResultListener(this);
        // readLoc runs the saved record through locationChanged. No listeners exist yet, so that
        // step only updates fields, saves, or starts a reverse geocode.
        readLoc();
    }

    /**
     * 单例模式.
     */
    public static final LocationUtil getInstance(Context context) {
        // Checks twice, locking on the TAG constant, so only one instance is built. Later calls
        // ignore their context.
        if (sInstance == null) {
            synchronized (TAG) {
                if (sInstance == null) {
                    sInstance = new LocationUtil(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public void registerLocationChangeListener(LocationChangeListener listener) {
        Log.v(TAG, "registerLocationChangeListener: " + listener);
        synchronized (mListeners) {
            // null and repeated listeners are ignored. Registering does not start location;
            // callers must call startLocation.
            if (listener != null && !mListeners.contains(listener)) {
                if (mListeners.size() == 0) {
                }
                mListeners.add(listener);
            }
        }
    }

    /**
     * requestLocation returns at once and the fix arrives later in onReceiveLocation. Single-shot
     * mode is set here, after the request.
     */
    public synchronized void startLocation() {
        startLocationServer();
        mLocClient.requestLocation();
        isRepeat = false;
    }

    /**
     * Sets the mode before requesting, so a fast callback already sees it.
     */
    public synchronized void startLocation(boolean isRepeat) {
        startLocationServer();
        this.isRepeat = isRepeat;
        mLocClient.requestLocation();
    }

    public synchronized void stopLocation() {
        stopLocationServer();
    }

    /**
     * An unknown listener returns early. stopLocationServer runs outside the list lock.
     */
    public void unregisterLocationChangeListener(LocationChangeListener listener) {
        Log.v(TAG, "unregisterLocationChangeListener: " + listener);
        boolean stopService = false;
        synchronized (mListeners) {
            int index = mListeners.indexOf(listener);
            if (index < 0) {
                return;
            }

            mListeners.remove(index);
            if (mListeners.size() == 0) {
                stopService = true;
            }
        }

        if (stopService) {
            stopLocationServer();
        }
    }

    /**
     * The client is created and started only while none exists; later requests reuse it until
     * stopLocationServer clears it.
     */
    private void startLocationServer() {
        if (mLocClient == null) {

            // 定位初始化
            mLocClient = new LocationClient(mContext, LOC_OPT);
            mLocClient.registerLocationListener(this);

            mLocClient.start();
        }
    }

    /**
     * Clearing the field first lets a later startLocation build a fresh client. Dropping
     * mBDLocation means listeners get null from onBDLocationReceived until the next fix.
     */
    private void stopLocationServer() {
        LocationClient client = mLocClient;
        if (client != null) {
            mLocClient = null;
            client.stop();
            client.unRegisterLocationListener(this);

            mBDLocation = null;
        }
    }

    public int getLatitudeInt() {
        return mLatitudeInt;
    }

    public int getLongitudeInt() {
        return mLongitudeInt;
    }

    public float getDirect() {
        return mDirectX;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getAddress() {
        return mAddress;
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult arg0) {
        // nothing to do...
    }

    /**
     * A result cancels the pending 6-second fallback. A failed lookup notifies with the address
     * already held. A successful lookup keeps the old address when the new one is empty, and also
     * writes it into the cached BDLocation.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        Log.v(TAG, "reverse geo code: addr=" + result.getAddress() + " cirle="
                + result.getBusinessCircle());
        mHandler.removeMessages(WHAT_NOTIF);

        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            notifyChange();
        } else {
            mAddress = getAddress(mAddress, result.getAddress());
            if (mBDLocation != null) {
                mBDLocation.setAddrStr(mAddress);
            }
            notifyChange();
        }
    }

    /**
     * A null fix is only logged; a non-null one is cached so listeners can receive it in
     * onBDLocationReceived.
     */
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        if (bdLocation == null) {
            Log.v(TAG, "### location: NULL");
        } else {
            mBDLocation = bdLocation;
            logLocation(bdLocation);
            locationChanged(bdLocation.getAddrStr(), bdLocation.getLatitude(),
                    bdLocation.getLongitude());
        }
    }

    /**
     * Only orientation events count; values[0] is the azimuth in degrees.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event == null || event.sensor.getType() != Sensor.TYPE_ORIENTATION) {
            return;
        }

        directionChanged(event.values[0]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // nothing to do...
    }

    /**
     * The heading is always stored, but listeners hear only of moves over 1 degree: 90.0 to 90.8
     * is stored without notifying.
     */
    private void directionChanged(float direction) {
        boolean isChagned = !sameDirect(direction, mDirectX);
        mDirectX = direction;

        if (isChagned) {
            notifyChange();
        }
    }

    /**
     * A position within 0.00005 degrees on both axes counts as unchanged and keeps the old address
     * when the new one is empty. A real move takes the new address even when it is empty, which
     * forces a reverse geocode.
     */
    private void locationChanged(String address, double latitude, double longitude) {
        boolean isSameLocation = sameLocation(mLatitude, latitude)
                && sameLocation(mLongitude, longitude);
        Log.v(TAG, "check location: lat=" + latitude + " lgt=" + longitude + " addr="
                + address + " sameLoc=" + isSameLocation);

        mLatitude = latitude;
        mLongitude = longitude;
        // The cast truncates toward zero: 22.6345459 becomes 22634545.
        mLatitudeInt = (int) (mLatitude * RATIO);
        mLongitudeInt = (int) (mLongitude * RATIO);
        if (isSameLocation) {
            mAddress = getAddress(mAddress, address);
        } else {
            mAddress = address;
        }
        if (isValidAddress(mAddress)) {
            notifyChange();
        } else {
            Log.v(TAG, "need reverse geo code: " + latitude + " " + longitude);
            GeoCoder coder = mGeoCoder;
            if (coder != null) {
                // Replaces any earlier fallback with one due in 6000 ms. If the geocode answers
                // first, the handler removes it; if not, notifyChange fires with the empty
                // address.
                mHandler.removeMessages(WHAT_NOTIF);
                mHandler.sendEmptyMessageDelayed(WHAT_NOTIF, 6000);
                coder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitude,
                        longitude)));
            }
        }

        // In single-shot mode the client stops here, even while a reverse geocode is still
        // pending. A later stopLocation from notifyChange finds no client and does nothing.
        if (!isRepeat) {
            stopLocation();
        }
    }

    /**
     * Listeners are copied under the lock, so their callbacks can register or unregister without
     * changing the list being iterated.
     */
    private void notifyChange() {

        ArrayList<LocationChangeListener> clone = null;
        synchronized (mListeners) {
            clone = new ArrayList<LocationChangeListener>(mListeners);
        }
        Log.v(TAG, "notifyChange: mLatitude " + mLatitude + " mLongitude " + mLongitude + " mAddress " + mAddress);
        // A latitude equal to Double.MIN_VALUE skips saving and notifying, and reloads the saved
        // record instead.
        if (Double.MIN_VALUE != mLatitude) {
            saveLoc(mLatitude, mLongitude, mAddress);
            Log.v(TAG, "notifyChange  LocationChangeListener -------------------");
            for (LocationChangeListener listener : clone) {
                listener.onLocationChanged(mLatitude, mLongitude, mDirectX, mAddress);
                listener.onBDLocationReceived(mBDLocation);
            }
            if (!isRepeat) {
                stopLocation();
            }
        } else {
            Log.v(TAG, "notifyChange  readLoc -------------------");
            readLoc();
        }
    }

    private void logLocation(BDLocation bdLocation) {
        StringBuilder query = new StringBuilder(256);
        query.append("### location: addr=").append(bdLocation.getAddrStr())
                .append(" prov=").append(bdLocation.getProvince()).append(" city=")
                .append(bdLocation.getCity()).append(" dist=").append(bdLocation.getDistrict())
                .append(" street=").append(bdLocation.getStreet()).append(" strNum=")
                .append(" describ=").append(bdLocation.describeContents())
                .append(bdLocation.getStreetNumber()).append("\n### location: radius=")
                .append(bdLocation.getRadius()).append(" time=").append(bdLocation.getTime())
                .append(" direct=").append(bdLocation.getDirection())
                .append(" latit=").append(bdLocation.getLatitude()).append(" longit=")
                .append(bdLocation.getLongitude());

        Log.v(TAG, query.toString());
    }

    /**
     * A missing or empty file leaves the defaults in place. A bad number is logged and skipped. A
     * good record goes through locationChanged exactly as a live fix would.
     */
    private void readLoc() {
        String line = FileUtil.readFileInput(mContext, mTempFile);
        Log.v(TAG, "read location: " + line);
        if (line != null && line.length() != 0) {
            // Saved as "latitude:longitude:address". The split limit of 3 keeps any colons in the
            // address, and a record with an empty address yields an empty third part.
            String[] tmp = line.split(":", 3);
            if (tmp.length >= 3) {
                try {
                    locationChanged(tmp[2], Double.parseDouble(tmp[0]),
                            Double.parseDouble(tmp[1]));
                } catch (NumberFormatException e) {
                    Log.e(TAG, "saved location invalid: " + tmp[0] + " " + tmp[1] + " "
                            + tmp[2]);
                }
            }
        }
    }

    /**
     * Double.toString gives a record such as 22.634545:114.020314:address, which readLoc splits
     * back apart.
     */
    private void saveLoc(double latitude, double longitude, String address) {
        String loc = latitude + ":" + longitude + ":" + address;
        Log.v(TAG, "write location: " + loc);

        FileUtil.writeFileOutput(mContext, mTempFile, loc);
    }

    private static final boolean isValidAddress(String location) {
        return (location != null && !"".equals(location));
    }

    /**
     * The update wins unless it is null or empty; in that case the original is kept, and a null
     * original becomes "".
     */
    private static final String getAddress(String orig, String updated) {
        if (!isValidAddress(updated)) {
            return orig == null ? "" : orig;
        }
        return updated;
    }

    /**
     * 判断位置变化, 保留小数后4位
     *
     * @param first the earlier.
     * @param second the newer.
     * @return true if same.
     */
    private static final boolean sameLocation(double first, double second) {
        // For example, 22.63450 and 22.63454 differ by 0.00004, so they count as the same place.
        double gap = Math.abs(first - second);
        return gap <= 0.00005d;
    }

    /**
     * 判断方向变化
     *
     * @param first the earlier.
     * @param second the newer.
     * @return true if same.
     */
    private static final boolean sameDirect(double first, double second) {
        // Raw values are compared without wrapping at 360, so 359.5 and 0.2 differ by 359.3 and
        // count as a change.
        double gap = Math.abs(first - second);
        return gap <= 1.0d;
    }

}
