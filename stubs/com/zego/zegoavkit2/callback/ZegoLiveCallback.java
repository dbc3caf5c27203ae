// Stand-in for the Zego live streaming SDK (not on Maven Central): hears channel, publish and
// play events.
package com.zego.zegoavkit2.callback;

import android.graphics.Bitmap;

import com.zego.zegoavkit2.AuxData;
import com.zego.zegoavkit2.ZegoAVKitCommon;

import java.util.HashMap;

/**
 * The kit stub raises only onLoginChannel, onPublishStop and onPlayStop, never the success, size,
 * quality or snapshot events the SDK sends.
 */
public interface ZegoLiveCallback {
    void onLoginChannel(String channel, int errorCode);

    void onPublishSucc(String streamId, String liveChannel, HashMap<String, Object> info);

    void onPublishStop(int stateCode, String streamId, String liveChannel);

    void onPlaySucc(String streamId, String liveChannel);

    void onPlayStop(int stateCode, String streamId, String liveChannel);

    void onVideoSizeChanged(String streamId, int width, int height);

    void onPublishQulityUpdate(String streamId, int quality, double fps, double kbps);

    void onPlayQualityUpdate(String streamId, int quality, double fps, double kbps);

    AuxData onAuxCallback(int dataLen);

    void onMixStreamConfigUpdate(int errorCode, String mixStreamId, HashMap<String, Object> info);

    void onTakeRemoteViewSnapshot(Bitmap bitmap, ZegoAVKitCommon.ZegoRemoteViewIndex index);

    void onTakeLocalViewSnapshot(Bitmap bitmap);

    void onCaptureVideoSize(int width, int height);
}
