package com.valrirel.fangyan.core.videoMap;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.map.VideoCountModel;

/**
 * One marker on the map that shows how many videos lie around a point.
 */
public class VideoMarkerOverlay {

    private final Activity mActivity;
    private final BaiduMap mBaiduMap;
    private Overlay mOverlay;

    public VideoMarkerOverlay(Activity activity, BaiduMap baiduMap) {
        mActivity = activity;
        mBaiduMap = baiduMap;
    }

    /**
     * Puts the count of the model on the map at its position; a second call replaces the first.
     */
    public void addOverlay(VideoCountModel video) {
        removeOverlay();
        View root = View.inflate(mActivity, R.layout.discover_map_group_video_item, null);
        TextView countView = (TextView) root.findViewById(R.id.id_group_video_item);
        countView.setText(String.valueOf(video.count));
        MarkerOptions options = new MarkerOptions()
                .position(new LatLng(video.latitude, video.longitude))
                .icon(BitmapDescriptorFactory.fromView(root));
        mOverlay = mBaiduMap.addOverlay(options);
    }

    public void removeOverlay() {
        if (mOverlay != null) {
            mOverlay.remove();
            mOverlay = null;
        }
    }
}
