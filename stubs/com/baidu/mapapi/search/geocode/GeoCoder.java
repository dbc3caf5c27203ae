// Stand-in for the Baidu search SDK (not on Maven Central). There is no address service: the only
// known address is the one the "stubs.location" system property gives ("latitude,longitude,address"),
// found for points within 1 km of it; other points answer RESULT_NOT_FOUND. Answers arrive on the
// main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null) {
            return false;
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.location = option.location;
        String value = System.getProperty("stubs.location");
        String[] parts = value == null ? new String[0] : value.split(",", 3);
        if (parts.length == 3) {
            try {
                LatLng known = new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
                if (DistanceUtil.getDistance(known, option.location) <= 1000) {
                    result.address = parts[2].trim();
                    result.error = SearchResult.ERRORNO.NO_ERROR;
                }
            } catch (NumberFormatException e) {
                // no known address
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }
}
