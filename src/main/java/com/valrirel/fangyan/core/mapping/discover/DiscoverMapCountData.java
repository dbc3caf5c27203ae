package com.valrirel.fangyan.core.mapping.discover;

/**
 * Number of videos around one point, shown on the map when zoomed out.
 */
public class DiscoverMapCountData {

	public double latitude;
	public double longitude;
	public int count;
}
