/*
 * A video count tied to one latitude and longitude point.
 */
package com.valrirel.fangyan.act.model.map;

public class VideoCountModel {
    public int count;
    public double latitude;
    public double longitude;
}
