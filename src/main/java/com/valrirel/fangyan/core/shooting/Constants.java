/*
 * Fixed capture and encoding settings for the recorders: AAC audio, H.264 video, and preview
 * sizes, frame rates and bit rates for each mode and network class. The screen size is read once,
 * in the static block, from the application context. The preview sizes are fractions of that size,
 * so they depend on the context being available when Constants is first used.
 */
package com.valrirel.fangyan.core.shooting;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.media.AudioFormat;
import android.media.MediaCodecInfo;
import android.media.MediaRecorder;

import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.core.util.CommonUtil;

public class Constants {

    public static final int PREVIEW_WIDTH = 1280;
    public static final int PREVIEW_HEIGHT = 720;

    public static final int PICTURE_WIDTH = 1280;
    public static final int PICTURE_HEIGHT = 720;

    /**
     * Fractions of the screen width and height used for the preview sizes below.
     */
    private static final float RATE_SCREEN_HIGH = 0.8f;
    private static final float RATE_SCREEN_NORMAL = 0.6f;
    private static final float RATE_SCREEN_LOW = 0.5f;

    /**
     * Static initialisers run in text order, so this field and the static block must stay above
     * the preview sizes that read it.
     */
    private static final Point SCREEN_SIZE = new Point();

    static {
        Point screenSize = CommonUtil.getScreenSize(FangYanApplication.getContext(), false);
        SCREEN_SIZE.set(screenSize.x, screenSize.y);
    }

    /**
     * The int cast truncates. For example, a 1080x1920 screen gives 864x1536 at the high rate,
     * 648x1152 at the normal rate (4G) and 540x960 at the low rate (3G and 2G).
     */
    public static final int PREVIEW_WIDTH_VOD = ((int) (SCREEN_SIZE.x * RATE_SCREEN_HIGH));
    public static final int PREVIEW_HEIGHT_VOD = (int) (SCREEN_SIZE.y * RATE_SCREEN_HIGH);

    public static final int PREVIEW_WIDTH_LIVE_WIFI = (int) (SCREEN_SIZE.x * RATE_SCREEN_HIGH);
    public static final int PREVIEW_HEIGHT_LIVE_WIFI = (int) (SCREEN_SIZE.y * RATE_SCREEN_HIGH);

    public static final int PREVIEW_WIDTH_LIVE_4G = (int) (SCREEN_SIZE.x * RATE_SCREEN_NORMAL);
    public static final int PREVIEW_HEIGHT_LIVE_4G = (int) (SCREEN_SIZE.y * RATE_SCREEN_NORMAL);

    public static final int PREVIEW_WIDTH_LIVE_3G = (int) (SCREEN_SIZE.x * RATE_SCREEN_LOW);
    public static final int PREVIEW_HEIGHT_LIVE_3G = (int) (SCREEN_SIZE.y * RATE_SCREEN_LOW);

    /**
     * 2G uses the same low rate as 3G, so the preview size is the same; only the frame bit rate
     * differs.
     */
    public static final int PREVIEW_WIDTH_LIVE_2G = (int) (SCREEN_SIZE.x * RATE_SCREEN_LOW);
    public static final int PREVIEW_HEIGHT_LIVE_2G = (int) (SCREEN_SIZE.y * RATE_SCREEN_LOW);

    /**
     * Same values as AbsRecorder.MODE_VOD and MODE_LIVE.
     */
    public static final int TYPE_VOD = 0;
    public static final int TYPE_LIVE = 1;

    // audio

    public static final String AUDIO_MIME_TYPE = "audio/mp4a-latm";        // 音频编码格式
    public static final int AUDIO_PROFILE = MediaCodecInfo.CodecProfileLevel.AACObjectLC;  // aac lc
    public static final int AUDIO_SOURCE = MediaRecorder.AudioSource.DEFAULT;            // 同MediaRecorder.AudioSource中的DEFAULT
    /**
     * Raw capture is 16-bit mono PCM at 44100 samples per second, which is 88200 bytes per second
     * before AAC encoding.
     */
    public static final int AUDIO_ORIG_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    public static final int AUDIO_CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    public static final int AUDIO_CHANNEL_COUNT = 1;        // 音频编码通道数初始化为1
    public static final int AUDIO_BIT_RATE = 32000;         // 音频编码比特率
    public static final int AUDIO_SAMPLE_RATE = 44100;      // 音频编码的采样率

    // frame

    public static final String FRAME_MIME_TYPE = "video/avc";      //视频编码格式
    public static final int FRAME_PROFILE = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
    public static final int FRAME_SOURCE = MediaRecorder.VideoSource.CAMERA;

    public static final int FRAME_ORIG_FORMAT = ImageFormat.NV21;  // 编码数据格式为NV21

    /**
     * The encoded size stays at 800x480 whatever the preview size is.
     */
    public static final int FRAME_WIDTH = 800;  // 编码图像的宽
    public static final int FRAME_HEIGHT = 480; // 编码图像的高

    /**
     * Live rates fall from 15 to 10 on 3G and 2G, while VOD always uses 25.
     */
    public static final int FRAME_RATE_VOD = 25;      // vod
    public static final int FRAME_RATE_LIVE_WIFI = 15;// live
    public static final int FRAME_RATE_LIVE_4G = 15;  // live
    public static final int FRAME_RATE_LIVE_3G = 10;  // live
    public static final int FRAME_RATE_LIVE_2G = 10;  // live

    public static final int FRAME_BIT_RATE_VOD = 1500000;         // vod
    public static final int FRAME_BIT_RATE_LIVE_WIFI = 750000;// live
    public static final int FRAME_BIT_RATE_LIVE_4G = 750000;  // live
    public static final int FRAME_BIT_RATE_LIVE_3G = 500000;  // live
    public static final int FRAME_BIT_RATE_LIVE_2G = 150000;  // live

    public static final int FRAME_I_INTERVAL_LIVE = 2;  // the distance between I Frames
    public static final int FRAME_I_INTERVAL_VOD = 10;  // the distance between I Frames

    public static final int CODE_DONT_SPEAK = 3500;
    public static final int CODE_T = 2005;

}
