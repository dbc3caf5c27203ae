/*
 * Converts ARGB frames to YUV420 through the native RecorderJni and hands them to native code,
 * while also managing an Android video MediaCodec. start only sizes the YUV buffer; startCodec
 * creates the codec, and stopCodec or stop releases it. The codec's color format index is static,
 * shared by all instances, and is picked from RecorderConfig or by probing each candidate until a
 * codec starts; createCodec and resolveColorFormat both read and write that choice.
 */
package com.valrirel.fangyan.core.shooting;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.config.RecorderConfig;
import com.valrirel.fangyan.core.shooting.jni.RecorderJni;

public class AvcEncoder implements Encoder {

	private Recorder recorder;
	
	private MediaCodec codec;

	private boolean started;
	private long lastTimestamp = -1;
	private int width;
	private int height;
	private byte[] yuvBuffer;
	
	private RecorderJni recorderJni;
	private FrameEncodeHelper frameEncodeHelper;

	public AvcEncoder(Recorder recorder) {
		this.recorder = recorder;
		recorderJni = RecorderJni.getInstance();
		frameEncodeHelper = new FrameEncodeHelper(recorder, this);
	}

	@Override
	public boolean start(Params params) {
		if (!started) {
			width = params.frameWidth;
			height = params.frameHeight;
			lastTimestamp = -1;
			// The buffer holds one YUV420 frame at 1.5 bytes per pixel, so 640x480 needs 460800
			// bytes.
			yuvBuffer = new byte[width * height * 3 / 2];
			started = true;
		}
		return true;
	}

	@Override
	public boolean stop() {
		if (started) {
			stopCodec();
			yuvBuffer = null;
			started = false;
			lastTimestamp = -1;
		}
		return true;
	}

	boolean startCodec(Params params) {
		Log.v("RecorderAvcEncoder", "startCodec: " + params);
		// An existing codec is kept, so repeated calls create only one.
		if (codec != null) {
			return true;
		}
		long startTime = System.currentTimeMillis();
		boolean ret = createCodec(params);
		Log.v("RecorderAvcEncoder", "create MediaCodec use time: " + (System.currentTimeMillis() - startTime));
		return ret;
	}

	boolean stopCodec() {
		Log.v("RecorderAvcEncoder", "stopCodec");
		if (codec != null) {
			codec.stop();
			codec.release();
			codec = null;
		}
		return true;
	}

	@Override
	public void encode(byte[] data, int len, long pts, int flag) {
		if (!started) {
			Log.w("RecorderAvcEncoder", "encoder is not started");
			return;
		}
		
		Recorder _recorder = recorder;
		MediaCodec _encoder = codec;
		
		byte[] _yuvBuffer = yuvBuffer;
		// yuvBuffer is null once stop has run, so a frame arriving then is dropped.
		if(_yuvBuffer == null)
			return;
		
		System.currentTimeMillis();

		// Each call converts into the same yuvBuffer, overwriting the previous frame's YUV data;
		// if the conversion fails, the frame is dropped.
		if(!recorderJni.argb2Yuv420p(data, _yuvBuffer, width, height)) {
			Log.e("RecorderAvcEncoder", "argb 2 yuv420sp failed.");
			return;
		}

		recorderJni.sendRawFrameData_(_yuvBuffer, _yuvBuffer.length, pts, flag);
	}

	private boolean createCodec(Params params) {
		Log.w("RecorderAvcEncoder", "create media codec: " + colorFormatIndex + " " + params);
		MediaFormat format = createVideoFormat(params);
		// A previously chosen index is reused without reading the config again; if that codec
		// fails to start, false is returned and the index stays as it is.
		if (colorFormatIndex >= 0) {
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormats[colorFormatIndex]);
			codec = createMediaCodec(format, params);
			return codec != null;
		} else {
			// Three recognised config values set the index to 0, 1 or 2; -1 means unset, and any
			// other value is only logged.
			int fc = RecorderConfig.getEncodeColorFormat();
			if (fc == 25) {
				colorFormatIndex = 0;
			} else if (fc == 0) {
				colorFormatIndex = 1;
			} else if (fc == 0x65) {
				colorFormatIndex = 2;
			} else if (fc != -1) {
				Log.w("RecorderAvcEncoder", "encode color format config error: " + fc);
			}

			if (colorFormatIndex < 0) {
				// With no index chosen, each format is tried in array order, and the first one
				// whose codec starts is remembered for later calls.
				for (int i = 0; i < colorFormats.length; i++) {
					format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormats[i]);
					codec = createMediaCodec(format, params);
					if (codec != null) {
						colorFormatIndex = i;
						return true;
					}
				}
				return false;
			}

			// else
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormats[colorFormatIndex]);
			codec = createMediaCodec(format, params);
			if (codec == null) {
				// The index goes back to -1 so the next call reads the config again instead of
				// reusing this index.
				colorFormatIndex = -1;
				Log.w("RecorderAvcEncoder", "encode color format config error: " + fc);
			} else {
				return true;
			}
			return false;
		}
	}

	/**
	 * Returns a started encoder for params.frameMime, or null when create, configure or start
	 * throws, after releasing any codec already created.
	 */
	private static final MediaCodec createMediaCodec(MediaFormat format, Params params) {
		MediaCodec ret;
		MediaCodec codec = null;
		try {
			codec = MediaCodec.createEncoderByType(params.frameMime);
			codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			codec.start();
			ret = codec;
		} catch (Throwable e) {
			e.printStackTrace();
			if (codec != null) {
				codec.release();
			}
			ret = null;
		}
		return ret;
	}

	private static void logCodecCapabilities() {
		String type = "video/avc";
		Log.v("RecorderAvcEncoder", "@@@@@@@@@@@@@@@@@@ select codec: " + type);
		// Runs once from the static initializer; it logs the name, types, color formats and
		// profile levels of the first encoder that reports video/avc, or nothing if none does.
		MediaCodecInfo codecInfo = findEncoderInfo(type);
		if (codecInfo == null) {
			return;
		}

		Log.v("RecorderAvcEncoder", "codec info name: " + codecInfo.getName());
		Log.v("RecorderAvcEncoder", "codec info is encoder: " + codecInfo.isEncoder());

		MediaCodecInfo.CodecCapabilities caps;
		for (String mimeType : codecInfo.getSupportedTypes()) {
			Log.v("RecorderAvcEncoder", "@@@@@@@@ support type: " + mimeType);
			if (mimeType != null) {
				caps = codecInfo.getCapabilitiesForType(mimeType);
				for (int c : caps.colorFormats) {
					Log.v("RecorderAvcEncoder", "##### caps color: " + c);
				}
				for (MediaCodecInfo.CodecProfileLevel profile : caps.profileLevels) {
					Log.v("RecorderAvcEncoder", "##### caps profile=" + profile.profile + "  level=" + profile.level);
				}
			}
		}
	}

	private static MediaCodecInfo findEncoderInfo(String mimeType) {
		int codecCount = MediaCodecList.getCodecCount();
		for (int i = 0; i < codecCount; i++) {
			MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
			// Decoders are skipped and types are matched without regard to case, so the first
			// matching encoder in list order wins.
			if (!info.isEncoder()) {
				continue;
			}
			String[] types = info.getSupportedTypes();
			for (int j = 0; j < types.length; j++) {
				if (types[j].equalsIgnoreCase(mimeType)) {
					return info;
				}
			}
		}
		return null;
	}

	private static MediaFormat createVideoFormat(Params params) {
		MediaFormat format = MediaFormat.createVideoFormat(params.frameMime, params.frameWidth, params.frameHeight);

		format.setInteger(MediaFormat.KEY_BIT_RATE, params.frameBitRate);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, params.frameRate);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, params.frameIInterval);
		return format;
	}

	private static final boolean isPro5Device = Build.MODEL.equals("PRO 5");

	/*
	 * color formats tried for the encoder, in order
	 */
	private static final int colorFormats[];
	/**
	 * This index into colorFormats is shared by all instances; -1 means no format has been chosen
	 * yet.
	 */
	private static int colorFormatIndex;

	static {
		colorFormats = new int[] { MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar, MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar };

		colorFormatIndex = -1;
		
		logCodecCapabilities();
	}

	public static int resolveColorFormat(Params params) {
		Log.v("RecorderAvcEncoder", "get encode format: " + colorFormatIndex + " " + params);
		// A recognised config value sets the index and returns at once: 25 and 0 return
		// themselves, while 0x65 returns 25.
		int fc = RecorderConfig.getEncodeColorFormat();
		if (fc == 25) {
			colorFormatIndex = 0;
			return fc;
		} else if (fc == 0) {
			colorFormatIndex = 1;
			return fc;
		} else if (fc == 0x65) {
			colorFormatIndex = 2;
			return 25;
		} else if (fc != -1) {
			Log.w("RecorderAvcEncoder", "encode color format config error: " + fc);
		}

		// Indexes 0 and 2 both map to 25 and index 1 maps to 0, so the result tells only which of
		// those two values applies.
		if (colorFormatIndex == 0) {
			return 25;
		} else if (colorFormatIndex == 1) {
			return 0;
		} else if (colorFormatIndex == 2) {
			return 25;
		}

		// else not set, init, if codec avaliable
		MediaFormat mf = createVideoFormat(params);
		// Probing creates a real codec for each format in order and releases the first one that
		// starts, so the index is set without keeping a codec open.
		for (int i = 0; i < colorFormats.length; i++) {
			mf.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormats[i]);
			MediaCodec codec = createMediaCodec(mf, params);
			if (codec != null) {
				colorFormatIndex = i;
				codec.release();
				break;
			}
		}

		if (colorFormatIndex == 0) {
			return 25;
		} else if (colorFormatIndex == 1) {
			return 0;
		} else if (colorFormatIndex == 2) {
			return 25;
		}
		
		Log.e("RecorderAvcEncoder", "not support COLOR_FormatYUV420Planar and COLOR_FormatYUV420SemiPlanar.");
		// A result of -1 means no candidate format could start an encoder.
		return -1;
	}

}
