/*
 * Holds a geographic position with address text and map display values, filled from a Baidu
 * BDLocation or another Location and passed between processes as a Parcelable. Both update methods
 * copy the coordinates, but keep existing address text when the source has none. The parcel
 * constructor reads fields in the same order writeToParcel writes them.
 */
package com.valrirel.fangyan.service.loc;

import android.os.Parcel;
import android.os.Parcelable;

import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.StringUtils;
import com.baidu.location.BDLocation;

/**
 * 地理对象信息
 *
 */
public class Location implements Parcelable {

    public String address = "";

    /**
     * Both start at -1 until a position is copied in; isValid judges them through LocationUtil.
     */
    public double longitude = -1;
    public double latitude = -1;

    // other
    public float direction = 0;
    public float radius = 10;
    public float zoom = 18;
    public String addrStr = "";
    public String region = "";

    public Location() {
        // default
    }

    public Location(BDLocation bdLoc) {
        updateFrom(bdLoc);
    }

    public Location(Location other) {
        updateFrom(other);
    }

    /**
     * Returns this for chaining, and a null source changes nothing. Address, addrStr and region
     * change only when the fix has a nonempty address string, so a fix without one keeps the last
     * known address. Its coordinates, direction and radius still replace the old ones, and zoom is
     * never taken from a fix.
     */
    public Location updateFrom(BDLocation bdLoc) {
        if (bdLoc != null) {
            // the address is not empty.
            if (!StringUtils.isEmpty(bdLoc.getAddrStr())) {
                this.addrStr = bdLoc.getAddrStr();
                this.address = addrStr;
                // Province, city and district are joined with no separator.
                this.region = bdLoc.getProvince() + bdLoc.getCity()
                        + bdLoc.getDistrict();
            }

            this.longitude = bdLoc.getLongitude();
            this.latitude = bdLoc.getLatitude();
            this.direction = bdLoc.getDirection();
            this.radius = bdLoc.getRadius();
        }

        return this;
    }

    /**
     * Must read in exactly the order writeToParcel writes, or later fields receive the wrong
     * values.
     */
    public Location(Parcel in) {
        this.address = in.readString();
        this.longitude = in.readDouble();
        this.latitude = in.readDouble();

        this.direction = in.readFloat();
        this.radius = in.readFloat();
        this.zoom = in.readFloat();

        this.addrStr = in.readString();
        this.region = in.readString();
    }

    /**
     * Unlike the BDLocation variant, zoom and region are always copied, even an empty region,
     * while address and addrStr are kept when the source's are empty.
     */
    public Location updateFrom(Location other) {
        if (other != null) {
            if (!StringUtils.isEmpty(other.address)) {
                this.address = other.address;
            }

            this.longitude = other.longitude;
            this.latitude = other.latitude;
            this.direction = other.direction;
            this.radius = other.radius;
            this.zoom = other.zoom;
            this.region = other.region;

            if (!StringUtils.isEmpty(other.addrStr)) {
                this.addrStr = other.addrStr;
            }
        }

        return this;
    }

    public boolean isValid() {
        return LocationUtil.isValidLocation(longitude, latitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);

        dest.writeDouble(longitude);
        dest.writeDouble(latitude);

        dest.writeFloat(direction);
        dest.writeFloat(radius);
        dest.writeFloat(zoom);

        dest.writeString(addrStr);
        dest.writeString(region);
    }

    public static final Parcelable.Creator<Location> CREATOR
            = new Parcelable.Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    @Override
    public String toString() {
        // Serializes the public fields to JSON through Jackson.
        return JacksonUtils.getInstance().parseObj2Json(this);
    }

}
