package com.valrirel.fangyan.core.mapping.discover;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video on the discover map. Two entries are the same video when their vid is the same; an
 * entry without a vid equals only itself. A group of them goes to the video group screen as a
 * parcelable list.
 */
public class DiscoverMapData implements Parcelable {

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

	public DiscoverMapData() {
	}

	/**
	 * Fields are read in the order writeToParcel writes them.
	 */
	protected DiscoverMapData(Parcel in) {
		vid = in.readString();
		vurl = in.readString();
		vimgurl = in.readString();
		vtype = in.readInt();
		desc = in.readString();
		auther = in.readString();
		avatar = in.readString();
		cnt = in.readInt();
		okcnt = in.readInt();
		reward = in.readString();
		latitude = in.readDouble();
		longitude = in.readDouble();
		category_id = in.readInt();
		lable_id = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(vid);
		dest.writeString(vurl);
		dest.writeString(vimgurl);
		dest.writeInt(vtype);
		dest.writeString(desc);
		dest.writeString(auther);
		dest.writeString(avatar);
		dest.writeInt(cnt);
		dest.writeInt(okcnt);
		dest.writeString(reward);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeInt(category_id);
		dest.writeString(lable_id);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<DiscoverMapData> CREATOR = new Creator<DiscoverMapData>() {
		@Override
		public DiscoverMapData createFromParcel(Parcel in) {
			return new DiscoverMapData(in);
		}

		@Override
		public DiscoverMapData[] newArray(int size) {
			return new DiscoverMapData[size];
		}
	};
}
