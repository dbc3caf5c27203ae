package com.valrirel.fangyan.core.mapping.discover;

/**
 * Area asked for: the map centre, the map zoom, and either the radius in metres or the half width
 * and half height in metres.
 */
public class DiscoverRequestData {

	public double latitude;
	public double longitude;
	public float scale;
	public double radius;
	public float width;
	public float height;
}
