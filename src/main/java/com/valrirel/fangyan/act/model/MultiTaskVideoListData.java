/*
 * Holds two MultiTaskVideoInfo lists, videos and myvideos, side by side.
 */
package com.valrirel.fangyan.act.model;

import java.util.List;

public class MultiTaskVideoListData {
    public List<MultiTaskVideoInfo> videos;
    public List<MultiTaskVideoInfo> myvideos;
}
