/*
 * Control surface for a camera recorder: lifecycle, start and stop, mode switching, camera, focus,
 * zoom, flash and the live or VOD destination. Most methods return whether the request was carried
 * out. AbsRecorder supplies the shared parts, and RecorderFactory picks the concrete class.
 */
package com.valrirel.fangyan.core.shooting;

import android.graphics.Rect;
import android.view.SurfaceView;

public interface IRecorder {

    /**
     * 设置监视器设置到控制器
     */
    void setRecordMonitor(IRecordMonitor monitor);

    /**
     * AbsRecorder ignores a resume or pause that repeats the previous call.
     */
    void resume();

    void pause();

    /**
     * 用来控制静音
     */
    void pauseAudio(boolean pause);

    /**
     * AbsRecorder leaves this to each concrete recorder.
     */
    boolean setSurface(SurfaceView surfaceView);

    void release();

    boolean isRecording();

    boolean startRecord();

    boolean stopRecord();

    /**
     * 修改录制模式
     */
    boolean changeMode(int type);

    boolean canChangeMode();

    int getMode();

    boolean isLive();

    /**
     * 获取当前正在使用的摄像头Id
     */
    int getCameraId();

    boolean switchCamera();

    boolean autoFocus(Rect focusRect);

    boolean manualFocus(Rect focusRect);

    boolean manualZoom(Rect rect);

    boolean supportFlash();

    boolean isFlashOn();

    boolean setFlash(boolean on);

    /**
     * 设置直播流地址
     *
     * @param liveUrl 直播流地址
     */
    boolean setLiveInfo(String liveUrl);

    /**
     * 设置直播相关信息
     */
    boolean setLiveInfo(String liveUrl, String zegoChannel, String otherInfo, String zegoStreamId);

    /**
     * In AbsRecorder this only stores the path and always returns true.
     */
    boolean setVodDir(String vodDir);

    /**
     * 前摄否
     */
    boolean isFrontCameraUsed();

    /**
     * 是否可以切前后摄
     */
    boolean canSwitchCamera();

    /**
     * 重置计时器
     */
    void resetTimer();

    /**
     * 修改计时器
     */
    void decTimer(int decTime);

    /**
     * 暂停视频
     */
    void pauseVideo(boolean pause);

}
