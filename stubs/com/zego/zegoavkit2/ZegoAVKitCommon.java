// Stand-in for the Zego live streaming SDK (not on Maven Central): shared constants.
package com.zego.zegoavkit2;

public final class ZegoAVKitCommon {
    private ZegoAVKitCommon() {
    }

    public enum ZegoVideoViewMode { ScaleAspectFit, ScaleAspectFill, ScaleToFill }

    public enum ZegoRemoteViewIndex { First, Second, Third }

    public enum ZegoCameraCaptureRotation { Rotate_0, Rotate_90, Rotate_180, Rotate_270 }
}
