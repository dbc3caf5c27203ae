/*
 * Mutable settings for one recorder: camera id and rotation, mode, output destinations, and audio
 * and video encoder parameters. Preview size, frame rate, bit rate and I-frame interval come from
 * a preset chosen by mode in setMode_, and resetByNetwork can lower them for live. Audio and
 * encoded frame size keep the Constants defaults. The string getters return an empty string
 * instead of null. copy takes a field-by-field snapshot.
 */
package com.valrirel.fangyan.core.shooting;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.activity.shooting.NetworkMonitor;

public class Params {

    /**
     * Public and written directly by recorders; Params itself never changes it.
     */
    public int cameraId;
    public int cameraRotation;      // 摄像头旋转角度

    // record

    private int mode;

    /**
     * Null until setVodDir is called; getVodDir then returns an empty string.
     */
    private String mVodDir;

    private String mLiveUrl;
    private String mZegoChannelId;
    private String mTitle;
    private String mZegoStreamId;

    // audio

    public String audioMime = Constants.AUDIO_MIME_TYPE;        // 音频编码格式
    public int audioProfile = Constants.AUDIO_PROFILE;  // aac lc
    public int audioSource = Constants.AUDIO_SOURCE;            // 同MediaRecorder.AudioSource中的DEFAULT
    public int audioFormat = Constants.AUDIO_ORIG_FORMAT;
    public int audioChannel = Constants.AUDIO_CHANNEL;
    public int audioChannelCount = Constants.AUDIO_CHANNEL_COUNT;        // 音频编码通道数初始化为1
    public int audioBitRate = Constants.AUDIO_BIT_RATE;         // 音频编码比特率
    public int audioSampleRate = Constants.AUDIO_SAMPLE_RATE;      // 音频编码的采样率

    // frame

    public String frameMime = Constants.FRAME_MIME_TYPE;      //视频编码格式
    public int frameProfile = Constants.FRAME_PROFILE;
    public int frameSource = Constants.FRAME_SOURCE;
    public int frameFormat = Constants.FRAME_ORIG_FORMAT;  // 编码数据格式为NV21
    public int frameWidth = Constants.FRAME_WIDTH;  // 编码图像的宽
    public int frameHeight = Constants.FRAME_HEIGHT;// 编码图像的高
    /**
     * Every assignment in this class sets frameExpectRate equal to frameRate.
     */
    public int frameRate;
    public int frameExpectRate;
    public int frameBitRate;
    public int frameIInterval;  // the distance between I Frames

    public int previewWidth;
    public int previewHeight;

    public Params() {
        // mode already holds 0, which equals MODE_VOD, so setMode would skip it as the same mode.
        // setMode_ is called directly so the VOD preset is applied.
        setMode_(AbsRecorder.MODE_VOD);
    }

    public boolean setMode(int mode) {
        // Setting the same mode keeps the current derived values, including any set by
        // resetByNetwork. A different mode resets them to that mode's preset. Always returns true.
        if (mode == this.mode) {
            Log.v("Params", "same mode: " + mode);
        } else {
            setMode_(mode);
        }
        return true;
    }

    public int getMode() {
        return mode;
    }

    public boolean isLive() {
        return mode == AbsRecorder.MODE_LIVE;
    }

    public void setVodDir(String vodDir) {
        mVodDir = vodDir;
    }

    public String getVodDir() {
        return mVodDir == null ? "" : mVodDir;
    }

    public void setLiveInfo(String liveUrl) {
        setLiveInfo(liveUrl, null, null, null);
    }

    public void setLiveInfo(String liveUrl, String channel, String title, String streamId) {
        mLiveUrl = liveUrl;
        mZegoChannelId = channel;
        mTitle = title;
        mZegoStreamId = streamId;
    }

    public String getLiveUrl() {
        return mLiveUrl == null ? "" : mLiveUrl;
    }

    public String getLiveChannel() {
        return mZegoChannelId == null ? "" : mZegoChannelId;
    }

    public String getTitle() {
        return mTitle == null ? "" : mTitle;
    }

    public String getZegoStreamId() {
        return mZegoStreamId == null ? "" : mZegoStreamId;
    }

    /**
     * VOD ignores the network type and reapplies the VOD preset. For live, NONE is treated like 2G
     * and OTHER like 3G, and any other type leaves the values unchanged. The live branch never
     * touches frameIInterval, so it keeps the live value from setMode_. For example, live on 4G
     * with a 1080x1920 screen gives 648x1152, 15 fps and 750000.
     */
    public void resetByNetwork(int netType) {
        // Only MODE_VOD takes this branch; any other mode value goes to the live table.
        if (mode == AbsRecorder.MODE_VOD) {
            previewWidth = Constants.PREVIEW_WIDTH_VOD;
            previewHeight = Constants.PREVIEW_HEIGHT_VOD;
            frameRate = Constants.FRAME_RATE_VOD;
            frameExpectRate = Constants.FRAME_RATE_VOD;
            frameBitRate = Constants.FRAME_BIT_RATE_VOD;
            frameIInterval = Constants.FRAME_I_INTERVAL_VOD;
        } else {
            switch (netType) {
                case NetworkMonitor.NETWORK_NONE:
                case NetworkMonitor.NETWORK_2G:
                    previewWidth = Constants.PREVIEW_WIDTH_LIVE_2G;
                    previewHeight = Constants.PREVIEW_HEIGHT_LIVE_2G;
                    frameRate = Constants.FRAME_RATE_LIVE_2G;
                    frameExpectRate = frameRate;
                    frameBitRate = Constants.FRAME_BIT_RATE_LIVE_2G;
                    break;
                case NetworkMonitor.NETWORK_3G:
                case NetworkMonitor.NETWORK_OTHER:
                    previewWidth = Constants.PREVIEW_WIDTH_LIVE_3G;
                    previewHeight = Constants.PREVIEW_HEIGHT_LIVE_3G;
                    frameRate = Constants.FRAME_RATE_LIVE_3G;
                    frameExpectRate = frameRate;
                    frameBitRate = Constants.FRAME_BIT_RATE_LIVE_3G;
                    break;
                case NetworkMonitor.NETWORK_4G:
                    previewWidth = Constants.PREVIEW_WIDTH_LIVE_4G;
                    previewHeight = Constants.PREVIEW_HEIGHT_LIVE_4G;
                    frameRate = Constants.FRAME_RATE_LIVE_4G;
                    frameExpectRate = frameRate;
                    frameBitRate = Constants.FRAME_BIT_RATE_LIVE_4G;
                    break;
                case NetworkMonitor.NETWORK_WIFI:
                    previewWidth = Constants.PREVIEW_WIDTH_LIVE_WIFI;
                    previewHeight = Constants.PREVIEW_HEIGHT_LIVE_WIFI;
                    frameRate = Constants.FRAME_RATE_LIVE_WIFI;
                    frameExpectRate = frameRate;
                    frameBitRate = Constants.FRAME_BIT_RATE_LIVE_WIFI;
                    break;
                default:

                    break;
            }
        }
    }

    /**
     * Stores the mode and applies its whole preset. Any value other than MODE_LIVE gets the VOD
     * preset, but the value itself is stored as given.
     */
    private void setMode_(int mode) {
        this.mode = mode;
        if (mode == AbsRecorder.MODE_LIVE) {
            previewWidth = Constants.PREVIEW_WIDTH_LIVE_WIFI;
            previewHeight = Constants.PREVIEW_HEIGHT_LIVE_WIFI;
            frameRate = Constants.FRAME_RATE_LIVE_WIFI;
            frameExpectRate = frameRate;
            frameBitRate = Constants.FRAME_BIT_RATE_LIVE_WIFI;
            frameIInterval = Constants.FRAME_I_INTERVAL_LIVE;
        } else {
            previewWidth = Constants.PREVIEW_WIDTH_VOD;
            previewHeight = Constants.PREVIEW_HEIGHT_VOD;
            frameRate = Constants.FRAME_RATE_VOD;
            frameExpectRate = frameRate;
            frameBitRate = Constants.FRAME_BIT_RATE_VOD;
            frameIInterval = Constants.FRAME_I_INTERVAL_VOD;
        }
    }

    public Params copy() {
        // The constructor first applies the VOD preset, then every field is overwritten below. A
        // field added to the class must also be copied here, or it will silently take its default.
        Params p = new Params();
        p.cameraId = cameraId;
        p.cameraRotation = cameraRotation;
        p.mode = mode;
        p.mVodDir = mVodDir;
        p.mLiveUrl = mLiveUrl;
        p.mZegoChannelId = mZegoChannelId;
        p.mTitle = mTitle;
        p.mZegoStreamId = mZegoStreamId;
        p.audioMime = audioMime;
        p.audioProfile = audioProfile;
        p.audioSource = audioSource;
        p.audioFormat = audioFormat;
        p.audioChannel = audioChannel;
        p.audioChannelCount = audioChannelCount;
        p.audioBitRate = audioBitRate;
        p.audioSampleRate = audioSampleRate;
        p.frameMime = frameMime;
        p.frameProfile = frameProfile;
        p.frameSource = frameSource;
        p.frameFormat = frameFormat;
        p.frameWidth = frameWidth;
        p.frameHeight = frameHeight;
        p.frameRate = frameRate;
        p.frameExpectRate = frameExpectRate;
        p.frameBitRate = frameBitRate;
        p.frameIInterval = frameIInterval;
        p.previewWidth = previewWidth;
        p.previewHeight = previewHeight;

        return p;
    }

    @Override
    public String toString() {
        // Compact one-line dump of the numeric settings for logging; strings and destinations are
        // left out.
        return new StringBuilder(512)
                .append("camId=").append(cameraId)
                .append("camRot=").append(cameraRotation)
                .append(" mode=").append(mode)
                .append(" pw=").append(previewWidth)
                .append(" ph=").append(previewHeight)
                .append(" fw=").append(frameWidth)
                .append(" fh=").append(frameHeight)
                .append(" fr=").append(frameRate)
                .append(" fer=").append(frameExpectRate)
                .append(" fbr=").append(frameBitRate)
                .append(" fi=").append(frameIInterval)
                .append(" ac=").append(audioChannelCount)
                .append(" abr=").append(audioBitRate)
                .append(" asr=").append(audioSampleRate)
                .toString();
    }
}
