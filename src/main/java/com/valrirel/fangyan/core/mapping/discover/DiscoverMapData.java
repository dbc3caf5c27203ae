package com.valrirel.fangyan.core.mapping.discover;

/**
 * One video on the discover map. Two entries are the same video when their vid is the same; an
 * entry without a vid equals only itself.
 */
public class DiscoverMapData {

	public String vid;
	public String vurl;
	public String vimgurl;
	/** 0 live, 1 recorded */
	public int vtype;
	public String desc;
	public String auther;
	public String avatar;
	public int cnt;
	public int okcnt;
	public String reward;
	public double latitude;
	public double longitude;
	public int category_id;
	/** name of the category label, set from the categories on the client */
	public String lable_id;

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DiscoverMapData) || vid == null) {
			return false;
		}
		return vid.equals(((DiscoverMapData) o).vid);
	}

	@Override
	public int hashCode() {
		return vid == null ? super.hashCode() : vid.hashCode();
	}
}
