/*
 * Lets callers test whether a coordinate is in view and handle tapped labels.
 */
package com.valrirel.fangyan.core.discovery;

public interface IDiscoverMapView {

    /** 地理位置是否在视野内 */
    public boolean isLocationVisable (double latitude, double longitude);

    /** 点击地图上的某个定位点 */
    public void onLabelItemClick(Label label);
}
