/*
 * Carries a user's identity, device and location state between processes as a Parcelable, and
 * builds login, logout and heartbeat messages from it. writeToParcel and readFromParcel must keep
 * the same field order, because a Parcel stores values without names. copy overwrites one instance
 * from another so it can be updated in place.
 */
package com.valrirel.fangyan.core.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrirel.fangyan.core.message.service.HeartBeatMessage;
import com.valrirel.fangyan.core.message.service.LoginMessage;
import com.valrirel.fangyan.core.message.service.LogoutMessage;

public class Infor implements Parcelable {

    public String hwId;

    public String userId;

    /**
     * Starts at 0 when not set, and goes into every login, logout and heartbeat message built
     * here.
     */
    public int device = 0;

    public double longitude;

    public double latitude;

    public int nettpe;

    public String avatar;

    public int appstatus; //app运行状态

    public int sex; // 性别

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Writes hwId, userId, device, longitude, latitude, nettpe, appstatus, sex and then avatar.
     * avatar comes last here even though it is declared before appstatus.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(hwId);
        dest.writeString(userId);
        dest.writeInt(device);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeInt(nettpe);
        dest.writeInt(appstatus);
        dest.writeInt(sex);
        dest.writeString(avatar);
    }

    /**
     * Reads in writeToParcel's exact order. Swapping the two double reads would silently turn
     * longitude into latitude, and a misplaced String read would shift every later value.
     */
    public void readFromParcel(Parcel source) {
        hwId = source.readString();
        userId = source.readString();
        device = source.readInt();
        longitude = source.readDouble();
        latitude = source.readDouble();
        nettpe = source.readInt();
        appstatus = source.readInt();
        sex = source.readInt();
        avatar = source.readString();
    }

    /**
     * Required by Parcelable. createFromParcel delegates to the Infor(Parcel) constructor, and
     * newArray to a plain array allocation.
     */
    public static final Parcelable.Creator<Infor> CREATOR = new Parcelable.Creator<Infor>() {

        @Override
        public Infor createFromParcel(Parcel source) {
            return createInfor(source);
        }

        @Override
        public Infor[] newArray(int size) {
            return createArray(size);
        }

        public Infor[] createArray(int size) {
            return new Infor[size];
        }

        public Infor createInfor(Parcel source) {
            return new Infor(source);
        }
    };

    /**
     * Fills every field from the Parcel, so the Parcel must be positioned at data that
     * writeToParcel wrote.
     */
    public Infor(Parcel source) {
        readFromParcel(source);
    }


    public Infor() {

    }

    /**
     * Copies all nine fields into a new LoginMessage, renaming userId to uid, nettpe to netType
     * and appstatus to appStatus.
     */
    public LoginMessage createLoginMessage() {

        LoginMessage login = new LoginMessage();

        login.uid = userId;
        login.hwId = hwId;
        login.device = device;
        login.latitude = latitude;
        login.longitude = longitude;
        login.netType = nettpe;
        login.appStatus = appstatus;
        login.sex = sex;
        login.avatar = avatar;
        return login;
    }

    /**
     * Copies only uid, hwId and device; location, network, status, sex and avatar are not part of
     * a logout.
     */
    public LogoutMessage createLogoutMessage() {

        LogoutMessage logout = new LogoutMessage();

        logout.uid = userId;
        logout.hwId = hwId;
        logout.device = device;

        return logout;
    }

    /**
     * Copies the same fields as createLoginMessage except avatar, so each heartbeat carries the
     * current location, network type and app status.
     */
    public HeartBeatMessage createHeartBeatMessage() {

        HeartBeatMessage hb = new HeartBeatMessage();
        hb.uid = userId;
        hb.hwId = hwId;
        hb.device = device;
        hb.latitude = latitude;
        hb.longitude = longitude;
        hb.netType = nettpe;
        hb.appStatus = appstatus;
        hb.sex = sex;

        return hb;
    }

    /**
     * Overwrites every field from infor, null Strings included. A null infor leaves this object
     * unchanged.
     */
    public void copy(Infor infor) {

        if (infor != null) {

            this.hwId = infor.hwId;
            this.userId = infor.userId;
            this.device = infor.device;
            this.longitude = infor.longitude;
            this.latitude = infor.latitude;
            this.nettpe = infor.nettpe;
            this.appstatus = infor.appstatus;
            this.sex = infor.sex;
            this.avatar = infor.avatar;
        }
    }
}
