// Stand-in for the Baidu location SDK (not on Maven Central). There is no positioning service:
// fixes come from the system property "stubs.location" ("latitude,longitude[,address]"). Without
// it every fix has no position (latitude and longitude Double.MIN_VALUE). Fixes are delivered on
// the main thread when the client starts, when asked, and every scan span while started.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    public static final String SETTING = "stubs.location";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final LocationClientOption option;
    private boolean started;

    private final Runnable periodic = new Runnable() {
        @Override
        public void run() {
            deliver();
            handler.postDelayed(this, option.scanSpan);
        }
    };

    public LocationClient(Context context, LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        if (option.scanSpan >= 1000) {
            handler.post(periodic);
        } else {
            requestLocation();
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    /** Asks for one fix; 0 when it is on its way, 6 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 6;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver();
            }
        });
        return 0;
    }

    private void deliver() {
        if (!started) {
            return;
        }
        BDLocation location = readSetting();
        for (BDLocationListener l : new ArrayList<>(listeners)) {
            l.onReceiveLocation(location);
        }
    }

    static BDLocation readSetting() {
        BDLocation location = new BDLocation();
        location.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        String value = System.getProperty(SETTING);
        if (value == null) {
            return location;
        }
        String[] parts = value.split(",", 3);
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            location.setLatitude(lat);
            location.setLongitude(lng);
            if (parts.length > 2 && parts[2].trim().length() > 0) {
                location.setAddrStr(parts[2].trim());
            }
        } catch (RuntimeException e) {
            // not a position: the fix stays empty
        }
        return location;
    }
}
