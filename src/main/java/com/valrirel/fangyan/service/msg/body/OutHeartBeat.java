/*
 * Heartbeat body that MsgSender builds with the last known location. The hardware id and app
 * version are read at construction, while nettype and device are always set to 0.
 */
package com.valrirel.fangyan.service.msg.body;

import com.weldevel.base.utils.DeviceUtils;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.service.msg.Constants;

public class OutHeartBeat extends MsgBody {

    @Override
    public int getMessageType() {
        return Constants.TYPE_O_HEARTBEAT;
    }

    public String hw_id = DeviceUtils.getHardwareId(FangYanApplication.getContext());

    public double longitude;

    public double latitude;

    public int nettype;

    public int device;

    public String appver;


    public OutHeartBeat(final double longitude, final double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.nettype = 0;
        this.device = 0;
        this.appver = FangYanApplication.getAppVersionName();
    }
    /**
     * Without a location, both coordinates are set to -1.
     */
    public OutHeartBeat(){
       this(-1d,-1d);
    }
}
