// Stand-in for the Baidu search SDK (not on Maven Central): result order of a place search.
package com.baidu.mapapi.search.poi;

public enum PoiSortType { comprehensive, distance_from_near_to_far }
