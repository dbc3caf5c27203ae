/*
 * Video side of the recorder: start only sizes a YUV frame buffer and marks the encoder running,
 * and offer converts each ARGB frame through RecorderJni and hands the result to the native layer
 * with sendRawFrameData_. No MediaCodec output is read in this class. startCodec and stopCodec
 * manage a MediaCodec on their own, and stop also calls stopCodec. The static CAP_COLOR_INDEX,
 * shared by all instances, records which CAP_COLOR_FORMAT entry the device encoder accepts;
 * createMediaCodec and getEncodeFormat fill it from RecorderConfig or by starting real codecs.
 */
package com.valrirel.fangyan.core.shooting.dravilix;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.config.RecorderConfig;
import com.valrirel.fangyan.core.shooting.Params;
import com.valrirel.fangyan.core.shooting.jni.RecorderJni;

/**
 * 视频编码器
 */
public class AvcEncoder implements Encoder {
    private static final String TAG = "RecorderAvcEncoder";

    private FYRecorder recorder;

    private RecorderJni jni;

    private MediaCodec encoder;

    /**
     * One converted frame of width*height*3/2 bytes; start allocates it and stop nulls it, which
     * offer checks before converting.
     */
    private byte[] yuv420;

    private byte[] yv12;

    private boolean running;

    private int width, height;

    private long lastPTS = -1; // 上一帧的pts

    private static final boolean MEIZU5 = Build.MODEL.equals("PRO 5");

    static {
        selectCodec();
    }

    /**
     * 编码器支持的颜色格式
     * <ul>
     * <li>{@code MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar} for NV12.</li>
     * <li>{@code MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar} for I420.</li>
     * <li>{@code MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar} for NV12.
     * </li>
     * </ul>
     */
    private static final int[] CAP_COLOR_FORMAT = new int[] {
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
            MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar,
    };

    /**
     * -1 means no color format chosen yet; 0..2 index CAP_COLOR_FORMAT. Being static, a choice
     * stays in force for later encoders in the same process until createMediaCodec clears it after
     * a configured format fails.
     */
    private static int CAP_COLOR_INDEX = -1;

    private FrameEncodeHelper helper;

    public AvcEncoder(FYRecorder recorder) {
        this.recorder = recorder;
        jni = RecorderJni.getInstance();
        helper = new FrameEncodeHelper(recorder, this);
    }

    /**
     * Ignores params while running and creates no codec. Example: 1280x720 gives 1280*720*3/2 =
     * 1,382,400 bytes, a full Y plane plus two quarter-size chroma planes.
     */
    @Override
    public boolean start(Params params) {
        if (running) {
            return true;
        }

        width = params.frameWidth;
        height = params.frameHeight;
        lastPTS = -1;

        // 创建yuv420sp的数据空间
        // ARGB: size=width * height * 4
        // YUV420SP: size=width * height * 3 / 2
        yuv420 = new byte[params.frameWidth * params.frameHeight * 3 / 2];

        running = true;
        return true;
    }

    @Override
    public boolean stop() {
        if (running) {
            stopCodec();
            yuv420 = null;
            running = false;
            lastPTS = -1;
        }

        return true;
    }

    /**
     * Returns true without change if a codec already exists, so stopCodec must run before new
     * params can take effect.
     */
    boolean startCodec(Params params) {
        Log.v(TAG, "startCodec: " + params);
        if (encoder != null) {
            return true;
        }

        long start = System.currentTimeMillis();
        boolean result = createMediaCodec(params);
        Log.v(TAG, "create MediaCodec use time: " + (System.currentTimeMillis() - start));
        return result;
    }

    /**
     * Does nothing when no codec exists and always returns true.
     */
    boolean stopCodec() {
        Log.v(TAG, "stopCodec");
        if (encoder != null) {
            encoder.stop();
            encoder.release();
            encoder = null;
        }

        return true;
    }

    /**
     * Drops the frame when not running or once yuv420 is null. A failed conversion is logged and
     * dropped; otherwise the whole buffer goes to the native side with the caller's pts and flags.
     */
    @Override
    public void offer(byte[] buff, int id, long pts, int flags) {
        if (!running) {
            Log.w(TAG, "encoder is not started");
            return;
        }

        final FYRecorder rec = recorder;
        final MediaCodec encoder = this.encoder;
        if (yuv420 == null) {
            return;
        }

        long start;

        // argb -> yuv
        start = System.currentTimeMillis();
        // 底层统一转换为yuv420sp
        boolean result = jni.argb2Yuv420p(buff, yuv420, height, width);
        if (!result) {
            Log.e(TAG, "argb 2 yuv420sp failed.");
            return;
        }

        jni.sendRawFrameData_(yuv420, yuv420.length, pts, flags);
    }

    /**
     * 顺时针270旋转YV12
     */
    private void rotateYV12_270(byte[] src, byte[] dst, int srcWidth, int srcHeight) {

        // Offsets follow the YV12 layout: a w*h Y plane, then two chroma planes of w*h/4 each at
        // w*h and w*h*5/4. Each plane is rotated into the same offset of dst, so src and dst must
        // be separate arrays of at least w*h*3/2 bytes.
        final int ySize = srcWidth * srcHeight;
        final int uvWidth = srcWidth / 2;
        final int uvHeight = srcHeight / 2;
        final int offY = 0;
        final int offU = ySize;
        final int offV = ySize * 5 / 4;

        rotate_270(src, dst, srcWidth, srcHeight, offY);
        rotate_270(src, dst, uvWidth, uvHeight, offU);
        rotate_270(src, dst, uvWidth, uvHeight, offV);
    }

    /**
     * Reads columns from the rightmost to column 0, each top to bottom, so every output row is one
     * source column. For a 2x2 plane [a b / c d] the output is b, d, a, c.
     */
    private void rotate_270(byte[] src, byte[] dst, int width, int height, int off) {
        int place = off;
        for (int i = width - 1; i >= 0; i--) {
            for (int j = 0; j < height; j++) {
                dst[place++] = src[off + i + j * width];
            }
        }
    }

    private void flipYV12_H(byte[] src, byte[] dst, int srcWidth, int srcHeight) {

        // 水平翻转YV12
        final int ySize = srcWidth * srcHeight;
        final int uvWidth = srcWidth / 2;
        final int uvHeight = srcHeight / 2;
        final int offY = 0;
        final int offU = ySize;
        final int offV = ySize * 5 / 4;

        flip_H(src, dst, srcWidth, srcHeight, offY);
        flip_H(src, dst, uvWidth, uvHeight, offU);
        flip_H(src, dst, uvWidth, uvHeight, offV);
    }

    /**
     * Writes each row reversed. Example: a width-4 row 1 2 3 4 becomes 4 3 2 1.
     */
    private void flip_H(byte[] src, byte[] dst, int width, int height, int off) {
        int place = off;
        for (int i = 0; i < height; i++) {
            for (int j = width - 1; j >= 0; j--) {
                dst[place++] = src[off + j + i * width];
            }
        }
    }

    private void rotateYV12_90(byte[] src, byte[] dst, int srcWidth, int srcHeight) {

        final int ySize = srcWidth * srcHeight;
        final int uvWidth = srcWidth / 2;
        final int uvHeight = srcHeight / 2;
        final int offY = 0;
        final int offU = ySize;
        final int offV = ySize * 5 / 4;

        rotate_90(src, dst, srcWidth, srcHeight, offY);
        rotate_90(src, dst, uvWidth, uvHeight, offU);
        rotate_90(src, dst, uvWidth, uvHeight, offV);
    }

    /**
     * Reads columns left to right, each bottom to top. For the 2x2 plane [a b / c d] the output is
     * c, a, d, b.
     */
    private void rotate_90(byte[] src, byte[] dst, int width, int height, int off) {
        int place = off;
        for (int i = 0; i < width; i++) {
            for (int j = height - 1; j >= 0; j--) {
                dst[place++] = src[off + i + j * width];
            }
        }
    }

    /**
     * Converted YV12 to YUV420Planar
     *
     * <pre>
     * yv12(YV12):
     *          YYYYYYYY
     *          VV
     *          UU
     *
     * yuv420planar(YUV420P):
     *          YYYYYYYY
     *          UU
     *          VV
     * </pre>
     */
    private void swapYv12ToYUV420Planar(byte[] yv12sp, byte[] yuv420sp, int width, int height) {
        // Y is copied as is and only the two chroma planes change places. For a 4x4 frame,
        // frameSize is 16: the 4 bytes at 20 move to 16 and the 4 bytes at 16 move to 20.
        final int frameSize = width * height;

        // Y
        System.arraycopy(yv12sp, 0, yuv420sp, 0, frameSize);

        // U(Cb)
        System.arraycopy(yv12sp, frameSize + frameSize / 4, yuv420sp,
                frameSize, frameSize / 4);

        // V(Cr)
        System.arraycopy(yv12sp, frameSize, yuv420sp, frameSize + frameSize / 4, frameSize / 4);
    }

    /**
     * Converted YV12 to YUV420SemiPlanar(NV12)
     *
     * <pre>
     * yv12(YV12):
     *         YYYYYYYY
     *         VV
     *         UU
     *
     * yuv420semiplanar(NV12):
     *         YYYYYYYY
     *         UVUV
     * </pre>
     */
    private void swapYv12ToYUV420SemiPlanar(byte[] yv12sp, byte[] yuv420sp, int width, int height) {
        final int frameSize = width * height;

        // Y
        System.arraycopy(yv12sp, 0, yuv420sp, 0, frameSize);

        // UV
        int index;
        // Interleaves the chroma planes. For a 4x4 frame, i runs 0..3 and writes the byte from
        // 20+i to 16+2i and the byte from 16+i to 17+2i.
        for (int i = 0; i < frameSize / 4; i++) {

            // U
            index = frameSize + i * 2;
            yuv420sp[index] = yv12sp[frameSize + frameSize / 4 + i];

            // V
            index = frameSize + i * 2 + 1;
            yuv420sp[index] = yv12sp[frameSize + i];
        }
    }

    /**
     * buff needs at least six bytes for the byte dump.
     */
    private static final void logIFrame(byte[] buff) {
        final StringBuilder sb = new StringBuilder(64);
        sb.append("key frame: ")
                .append("size=").append(buff.length)
                .append("  data=").append(Byte.toString(buff[0]))
                .append(" ").append(Byte.toString(buff[1]))
                .append(" ").append(Byte.toString(buff[2]))
                .append(" ").append(Byte.toString(buff[3]))
                .append(" ").append(Byte.toString(buff[4]))
                .append(" ").append(Byte.toString(buff[5]));
        Log.i(TAG, sb.toString());
    }

    /**
     * Chooses a color format in three steps. A cached index is used as is. Otherwise a
     * RecorderConfig value of 25, 0 or 101 picks index 0, 1 or 2, while -1 or any other value
     * falls through. With still no choice, each entry is tried in order.
     */
    private boolean createMediaCodec(Params params) {
        Log.w(TAG, "create media codec: " + CAP_COLOR_INDEX + " " + params);

        // params: output resolution
        MediaFormat format = createFormat(params);

        // A failure here returns false but keeps the cached index, unlike the configured branch
        // below.
        if (CAP_COLOR_INDEX >= 0) {
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, CAP_COLOR_FORMAT[CAP_COLOR_INDEX]);
            encoder = createMediaCodec2(format, params);
            return encoder != null;
        }

        final int configCC = RecorderConfig.getEncodeColorFormat();
        if (configCC == 25) {
            CAP_COLOR_INDEX = 0;
        }
        else if (configCC == 0) {
            CAP_COLOR_INDEX = 1;
        }
        else if (configCC == 101) {
            CAP_COLOR_INDEX = 2;
        }
        else if (configCC == -1) {
            // nothing
        }
        else {
            Log.w(TAG, "encode color format config error: " + configCC);
        }

        if (CAP_COLOR_INDEX >= 0) {
            int colCC = CAP_COLOR_FORMAT[CAP_COLOR_INDEX];
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colCC);
            encoder = createMediaCodec2(format, params);
            if (encoder == null) {
                // Clearing the index makes the next call read RecorderConfig again instead of
                // trusting the cache.
                CAP_COLOR_INDEX = -1;
                Log.w(TAG, "encode color format config error: " + configCC);
                return false;
            }
            else {
                return true;
            }
        }

        // The first entry that configures is cached, and that started codec becomes the encoder.
        for (int i = 0; i < CAP_COLOR_FORMAT.length; i++) {
            int colCC = CAP_COLOR_FORMAT[i];
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colCC);
            encoder = createMediaCodec2(format, params);
            if (encoder != null) {
                CAP_COLOR_INDEX = i;
                return true;
            }
        }

        return false;
    }

    /**
     * Returns a started codec or null. A failure in create, configure or start releases what was
     * built, so callers need only a null check.
     */
    private static final MediaCodec createMediaCodec2(MediaFormat format, Params params) {
        MediaCodec encoder = null;
        try {
            encoder = MediaCodec.createEncoderByType(params.frameMime);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
        } catch (Throwable e) {
            e.printStackTrace();
            if (encoder != null) {
                encoder.release();
            }
            return null;
        }

        return encoder;
    }

    /**
     * Runs once from the static block at class load and only logs the name, types, color formats
     * and profile levels of the first AVC encoder found; it sets nothing.
     */
    private static void selectCodec() {
        Log.v(TAG, "@@@@@@@@@@@@@@@@@@ select codec: video/avc");
        MediaCodecInfo mci = selectCodec("video/avc");
        if (mci == null) {
            return;
        }

        Log.v(TAG, "codec info name: " + mci.getName());
        Log.v(TAG, "codec info is encoder: " + mci.isEncoder());

        String[] types = mci.getSupportedTypes();
        for (String type : types) {
            Log.v(TAG, "@@@@@@@@ support type: " + type);
            if (type == null) {
                continue;
            }

            MediaCodecInfo.CodecCapabilities cc = mci.getCapabilitiesForType(type);
            int[] cap = cc.colorFormats;

            // 21: MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
            // 19: MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
            // 2130706688: MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar
            for (int c : cap) {
                Log.v(TAG, "##### caps color: " + c);
            }

            MediaCodecInfo.CodecProfileLevel[] pls = cc.profileLevels;
            for (MediaCodecInfo.CodecProfileLevel pl : pls) {
                Log.v(TAG, "##### caps profile=" + pl.profile + "  level=" + pl.level);
            }
        }
    }

    /**
     * Returns the first encoder in MediaCodecList order with a type equal to mimeType ignoring
     * case, or null if there is none.
     */
    private static MediaCodecInfo selectCodec(String mimeType) {
        final int n = MediaCodecList.getCodecCount();
        for (int i = 0; i < n; i++) {
            MediaCodecInfo mci = MediaCodecList.getCodecInfoAt(i);
            if (!mci.isEncoder()) {
                continue;
            }

            String[] types = mci.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    return mci;
                }
            }
        }

        return null;
    }

    /**
     * No color format is set here; callers add KEY_COLOR_FORMAT before configuring.
     */
    private static MediaFormat createFormat(Params params) {
        MediaFormat format = MediaFormat.createVideoFormat(params.frameMime, params.frameHeight,
                params.frameWidth);

        format.setInteger(MediaFormat.KEY_BIT_RATE, params.frameBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, params.frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, params.frameIInterval);

        return format;
    }

    /**
     * Maps the chosen format to a value for the native side: indices 0 and 2 give 25 and index 1
     * gives 0. A valid RecorderConfig value overrides the cached index on every call. Only when
     * the index is still -1 does it probe by starting and releasing real codecs, and it returns -1
     * if none fits.
     */
    public static int getEncodeFormat(Params params) {
        Log.v(TAG, "get encode format: " + CAP_COLOR_INDEX + " " + params);

        int result = -1;

        final int configCC = RecorderConfig.getEncodeColorFormat();
        if (configCC == 25) {
            result = configCC;
            CAP_COLOR_INDEX = 0;
        }
        else if (configCC == 0) {
            result = configCC;
            CAP_COLOR_INDEX = 1;
        }
        else if (configCC == 101) {
            // Config 101 also yields 25, since entries 0 and 2 are both listed above as NV12.
            result = 25;
            CAP_COLOR_INDEX = 2;
        }
        else if (configCC == -1) {
            // nothing
        }
        else {
            Log.w(TAG, "encode color format config error: " + configCC);
        }

        if (CAP_COLOR_INDEX == 0) {
            return 25;
        }
        else if (CAP_COLOR_INDEX == 1) {
            return 0;
        }

        if (CAP_COLOR_INDEX == 2) {
            return 25;
        }

        // slow: probe each color format with a real codec
        final MediaFormat format = createFormat(params);

        for (int i = 0; i < CAP_COLOR_FORMAT.length; i++) {
            int colCC = CAP_COLOR_FORMAT[i];
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colCC);
            MediaCodec mediaCodec = createMediaCodec2(format, params);
            if (mediaCodec != null) {
                CAP_COLOR_INDEX = i;
                // The probe codec is released at once; only its index is kept.
                mediaCodec.release();
                break;
            }
        }

        if (CAP_COLOR_INDEX == 0) {
            return 25;
        }
        else if (CAP_COLOR_INDEX == 1) {
            return 0;
        }
        else if (CAP_COLOR_INDEX == 2) {
            return 25;
        }
        else {
            Log.e(TAG, "not support COLOR_FormatYUV420Planar and COLOR_FormatYUV420SemiPlanar.");
        }

        return result;
    }

}
