/*
 * Flags whether a coming map state change was set by code rather than by the user.
 */
package com.valrirel.fangyan.core.discovery;

/**
 * 地图状态改变时，判断是用户操作引起的还是setMapStatus引起的
 */
public interface IDiscoverMapStatus {
    public void setMapStateChangeNotFromUser(boolean notFromUser);
}
