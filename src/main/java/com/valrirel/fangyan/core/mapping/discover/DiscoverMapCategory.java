package com.valrirel.fangyan.core.mapping.discover;

/**
 * A video category of the map, its name shown as a label.
 */
public class DiscoverMapCategory {

	public int category_id;
	public String category_name;
}
