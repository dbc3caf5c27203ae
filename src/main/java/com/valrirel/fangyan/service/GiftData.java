/*
 * Carries one gift record with public fields and lets it pass between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor handle the same fields in exactly the same
 * order, including md5sum, path, zipPath, state and retry inherited from BaseBackendData. CREATOR
 * links the two for the framework.
 */
package com.valrirel.fangyan.service;

import android.os.Parcel;
import android.os.Parcelable;

public class GiftData extends BaseBackendData implements Parcelable {
	public int gift_id;
	public int gift_order;
	public int gift_type;
	public String gift_price;
	public String gift_desc;
	public String gift_name;
	public String gift_url;
	public String gift_requirement;
	public String beg_time;
	public String effective_time;
	public String update_time;
	public String imgPath;
	public String quenceFolder;

	public boolean selectState;

	/**
	 * Reads must match writeToParcel one for one; adding, removing or reordering a field in only
	 * one of them shifts every later value.
	 */
	public GiftData(Parcel mGiftInfo) {
		beg_time = mGiftInfo.readString();
		effective_time = mGiftInfo.readString();
		gift_desc = mGiftInfo.readString();
		gift_id = mGiftInfo.readInt();
		gift_name = mGiftInfo.readString();
		gift_order = mGiftInfo.readInt();
		gift_price = mGiftInfo.readString();
		gift_requirement = mGiftInfo.readString();
		gift_type = mGiftInfo.readInt();
		gift_url = mGiftInfo.readString();
		update_time = mGiftInfo.readString();
		md5sum = mGiftInfo.readString();
		imgPath = mGiftInfo.readString();
		quenceFolder = mGiftInfo.readString();
		// Booleans travel as ints, 1 for true and 0 for false, and any nonzero value reads back as
		// true.
		selectState = mGiftInfo.readInt() != 0;
		path = mGiftInfo.readString();
		zipPath = mGiftInfo.readString();
		state = mGiftInfo.readInt() != 0;
		retry = mGiftInfo.readInt();
	}

	public GiftData() {
	}

	public GiftData(int gift_type, String gift_price, int gift_id, String gift_desc) {
		this.gift_type = gift_type;
		this.gift_price = gift_price;
		this.gift_id = gift_id;
		this.gift_desc = gift_desc;
	}

	public GiftData(int giftType) {
		this.gift_type = giftType;
	}

	/**
	 * 0 means the parcel holds no special objects such as file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(beg_time);
		dest.writeString(effective_time);
		dest.writeString(gift_desc);
		dest.writeInt(gift_id);
		dest.writeString(gift_name);
		dest.writeInt(gift_order);
		dest.writeString(gift_price);
		dest.writeString(gift_requirement);
		dest.writeInt(gift_type);
		dest.writeString(gift_url);
		dest.writeString(update_time);
		dest.writeString(md5sum);
		dest.writeString(imgPath);
		dest.writeString(quenceFolder);
		dest.writeInt(selectState ? 1 : 0);
		dest.writeString(path);
		dest.writeString(zipPath);
		dest.writeInt(state ? 1 : 0);
		dest.writeInt(retry);
	}

	/**
	 * Lets the framework rebuild single instances and arrays from a Parcel, for example when
	 * reading an Intent extra.
	 */
	public static final Creator<GiftData> CREATOR = new Creator<GiftData>() {

		@Override
		public GiftData[] newArray(int size) {
			return new GiftData[size];
		}

		@Override
		public GiftData createFromParcel(Parcel mGiftInfo) {
			return new GiftData(mGiftInfo);
		}
	};

	public void setSelect(boolean flag) {
		this.selectState = flag;
	}

}
