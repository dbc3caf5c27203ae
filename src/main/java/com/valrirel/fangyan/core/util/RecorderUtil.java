/*
 * Static helpers for a camera video recorder. The static initializer runs once at class load: it
 * passes two config flags to OpenGLUtils, creates the record root directory and finds the front
 * and back camera ids, and later getters and deleteRecordFile read that state. The
 * Camera.Parameters tuners share one pattern: they pick the first preferred value the device
 * lists, through findSettableValue or isSupported, and write it only when it differs from the
 * current value. Native library names come from a CPU ABI check that runs lazily on first use.
 * findBestPreviewSizeValue filters the supported preview sizes down to one, and queueInParts
 * splits a byte array across MediaCodec input buffers.
 */
package com.valrirel.fangyan.core.util;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.os.Build;
import android.os.StatFs;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.weldevel.base.utils.IOUtil;
import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.config.RecorderConfig;
import com.valrirel.fangyan.core.shooting.Params;
import com.valrirel.fangyan.setting.AppFileConfig;
import com.seu.magicfilter.utils.OpenGLUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

public class RecorderUtil {

    /**
     * Queues length bytes of data from offset to the encoder in parts of at most one input
     * buffer each, all with the same pts. Stops early if the encoder gives no input buffer.
     */
    public static void queueInParts(MediaCodec encoder, ByteBuffer[] inputBuffers, byte[] data,
                                    int offset, int length, long pts) {
        // Each pass fills one input buffer and then moves offset and length on by the bytes
        // queued, so 10000 bytes with 4096-byte buffers go out as 4096, 4096 and 1808.
        while (length > 0) {
            // A timeout of -1 waits with no limit for a free buffer; a negative index ends the
            // loop and leaves the rest of the data unqueued.
            int index = encoder.dequeueInputBuffer(-1);
            if (index < 0) {
                break;
            }
            ByteBuffer buffer = inputBuffers[index];
            ((Buffer) buffer).clear();
            int size = Math.min(length, buffer.capacity());
            buffer.put(data, offset, size);
            // Flags are 0, and every part of one call carries the same pts.
            encoder.queueInputBuffer(index, 0, size, pts, 0);
            offset += size;
            length -= size;
        }
    }
	private final static String TAG = RecorderUtil.class.getSimpleName();

	private final static String FILE_SUFFIX = ".mp4";
	/**
	 * Durations are in milliseconds: 300 s here and 2 s below, compared by checkMaxVodTime and
	 * checkMinVodTime.
	 */
	private final static int MAX_VOD_TIME = 300 * 1000;
	private final static int MIN_VOD_TIME = 2 * 1000;

	/**
	 * Largest allowed gap between a candidate preview's width/height ratio and the screen's ratio
	 * in findBestPreviewSizeValue.
	 */
	private static final double MAX_ASPECT_DISTORTION = 0.2;
	/**
	 * Half the side of the centered focus and metering square in the camera's -1000..1000 area
	 * space, so the square spans -400..400 on both axes.
	 */
	private static final int AREA_PER_1000 = 400;
	/**
	 * Target exposure compensation in EV. setBestExposure divides it by the camera's step to get a
	 * step count.
	 */
	private static final float MAX_EXPOSURE_COMPENSATION = 1.5f;
	private static final float MIN_EXPOSURE_COMPENSATION = 0.0f;
	/**
	 * setBestPreviewFPS(Parameters, int) only changes anything when the expected rate lies in
	 * MIN_FPS..MAX_FPS; for FPS ranges these bounds are multiplied by 1000.
	 */
	private static final int MAX_FPS = 25;
	private static final int MIN_FPS = 10;
	/**
	 * Pixel-count bounds for preview candidates: sizes below the minimum or at or above the
	 * maximum are dropped, so 1280x720 itself never stays a candidate.
	 */
	private static final int MIN_PREVIEW_PIXELS = 320 * 240; // small screen
	private static final int MAX_PREVIEW_PIXELS = 1280 * 720; // large/HD screen
	private static final Pattern SEMICOLON = Pattern.compile(";");
	/**
	 * Set once by the static initializer. deleteRecordFile uses it as the required path prefix.
	 */
	private static String RECORD_DIR = null;
	/**
	 * Integer.MIN_VALUE means no camera of that facing was found; callers test with >= 0.
	 */
	private static int CAMERA_FRONT_ID = Integer.MIN_VALUE;
	private static int CAMERA_BACK_ID = Integer.MIN_VALUE;
	/**
	 * Filled lazily by initCpuAbi; null means the CPU has not been checked yet.
	 */
	private static Boolean sArmV7 = null;
	private static Boolean sNeon = null;
	private static Boolean sX86 = null;

	static {
		// These run in order when the class first loads, so the record directory and camera ids
		// are set before any public method reads them.
		initForceCloseBeauty();
		initForceClosePbo();
		initRecordFileDirectory();
		findCameraIds();
	}

	private static final void initForceCloseBeauty() {
		// Hands the config's force-close flag to OpenGLUtils once, at class load.
		OpenGLUtils.a(RecorderConfig.isForceCloseBeauty());
	}

	private static final void initForceClosePbo() {
		OpenGLUtils.b(RecorderConfig.isForceClosePbo());
	}

	private static final void initRecordFileDirectory() {
		RECORD_DIR = AppFileConfig.getRecordDir();
		// Makes sure the root exists before recordings are written under it.
		FileUtil.createDir(RECORD_DIR);
	}

	/**
	 * If several cameras share a facing, the highest index wins; cameras facing neither way are
	 * ignored.
	 */
	private static final void findCameraIds() {
		int cameraNum = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int i = 0; i < cameraNum; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				CAMERA_FRONT_ID = i;
			} else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				CAMERA_BACK_ID = i;
			}
		}
	}

	/**
	 * Always returns false.
	 */
	public static final boolean needRecycleCameraBuff() {
		return false;
	}

	public static final boolean deleteRecordFile(String recordFilePath,
			boolean keepThumb) {
		// Only paths under the record root are deleted; a null path, an empty one or one outside
		// the root is logged and rejected with false.
		if (recordFilePath == null || recordFilePath.length() == 0
				|| !recordFilePath.startsWith(RECORD_DIR)) {
			Log.w(TAG, "ignore invalid record file path: " + recordFilePath);
			return false;
		}

		File file;
		// For a .mp4 or .jpg path with keepThumb set, the file's parent folder is passed to
		// deleteFolder instead of the file; any other path is deleted as given.
		if ((recordFilePath.endsWith(RecorderUtil.FILE_SUFFIX))
				|| recordFilePath.endsWith(".jpg")) {
			if (keepThumb) {
				file = new File(recordFilePath).getParentFile();
			} else {
				file = new File(recordFilePath);
			}
		} else {
			file = new File(recordFilePath);
		}
		Log.w(TAG, "remove record file: " + file);
		FileUtil.deleteFolder(file);
		// A true result only means the path passed the checks above; the result of deleteFolder is
		// not checked.
		return true;
	}

	/**
	 * @return 返回指定硬盘的可用空间大小
	 * @param dirPath
	 *            硬盘路径
	 * */
	public static final long getAvailableSpace(String dirPath) {
		StatFs stat = null;
		try {
			stat = new StatFs(dirPath);
			// Block count times block size, with one side cast to long first so large volumes
			// don't overflow int; any failure, such as a bad path, gives -1.
			return stat.getAvailableBlocks() * (long) stat.getBlockSize();
		} catch (Throwable e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * 
	 * @return TRUE：支持切换；FALSE：不支持切换
	 */
	public static final boolean supportSwitchCamera() {
		// Switching needs both a back and a front camera.
		return (CAMERA_BACK_ID >= 0) && (CAMERA_FRONT_ID >= 0);
	}

	public static final int getDefaultCameraId() {
		// Prefers the back camera, then the front one, and gives -1 when neither exists.
		return (CAMERA_BACK_ID >= 0) ? CAMERA_BACK_ID
				: ((CAMERA_FRONT_ID >= 0) ? CAMERA_FRONT_ID : -1);
	}

	public static final int getBackCameraId() {
		return CAMERA_BACK_ID;
	}

	public static final int getFrontCameraId() {
		return CAMERA_FRONT_ID;
	}

	/**
	 * Combines the sensor orientation with the display rotation into a clockwise degree value. A
	 * back camera with orientation 90 on a display at ROTATION_90 gives (90-90+360)%360 = 0. A
	 * front camera with orientation 270 at ROTATION_0 gives 270, then (360-270)%360 = 90.
	 */
	public static final int getCameraRotation(Activity activity, int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		Log.v(TAG, "camera info: face=" + info.facing + "  orient="
				+ info.orientation);
		int activityRotation = 0;
		// A rotation outside the four constants leaves activityRotation at 0.
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_0:
			activityRotation = 0;
			break;
		case Surface.ROTATION_90:
			activityRotation = 90;
			break;
		case Surface.ROTATION_180:
			activityRotation = 180;
			break;
		case Surface.ROTATION_270:
			activityRotation = 270;
			break;
		}
		Log.v(TAG, "activity rotation: " + activityRotation);
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + activityRotation) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else { // back-facing
			result = (info.orientation - activityRotation + 360) % 360;
		}
		Log.v(TAG, "camera rotation: " + result);
		return result;
	}

	/**
	 * The name is the current epoch second plus .mp4, so two calls within the same second give the
	 * same path.
	 */
	public static final String getRecordFile(String recordDirectory) {
		return new StringBuilder(64).append(recordDirectory)
				.append(File.separator)
				.append(System.currentTimeMillis() / 1000).append(FILE_SUFFIX)
				.toString();
	}

	/**
	 * A new subfolder of the record root named by the current epoch second; this method does not
	 * create it.
	 */
	public static final String getRecordDirectory() {
		return new StringBuilder(64).append(RECORD_DIR).append(File.separator)
				.append(System.currentTimeMillis() / 1000).toString();
	}

	/**
	 * 
	 * @return 录制视频的根路径
	 */
	public static final String getRecordRootDir() {
		return RECORD_DIR;
	}

	/**
	 * The first call runs CPU detection. Without NEON it throws; otherwise the name has a -pbo
	 * suffix when OpenGLUtils.c() returns true.
	 */
	public static String getMuxerSoName() {
		if (sNeon == null) {
			initCpuAbi();
		}
		if (!sNeon) {
			throw new RuntimeException("Not support this platform");
		}
		return OpenGLUtils.c() ? "muxer-7neon-pbo" : "muxer-7neon";
	}

	public static String getFfmpegSoName() {
		if (sNeon == null) {
			initCpuAbi();
		}
		if (!sNeon) {
			throw new RuntimeException("Not support this platform");
		}
		return "ffmpeg-7neon";
	}

	public static String getPlayerSoName() {
		if (sNeon == null) {
			initCpuAbi();
		}
		if (!sNeon) {
			throw new RuntimeException("Not support this platform");
		}
		return "player-7neon";
	}

	/**
	 * Looks for an ABI string first in Build.CPU_ABI, then in CPU_ABI2, then in the Processor
	 * entry of /proc/cpuinfo. armeabi-v7a or ARMv7 takes NEON from the cpuinfo Features entry.
	 * arm64-v8a or ARMv8 sets sArmV7 and sNeon to true. Any other arm string clears all three
	 * flags, and everything else counts as x86. An exception is printed and swallowed, leaving the
	 * flags as they were.
	 */
	private static void initCpuAbi() {
		Closeable in = null;
		try {
			String cpuAbi = Build.CPU_ABI;
			Log.v(TAG, "cpu abi: " + cpuAbi);
			if (cpuAbi == null || cpuAbi.length() == 0) {
				cpuAbi = Build.CPU_ABI2;
				Log.v(TAG, "cpu abi 2: " + cpuAbi);
			}
			// CPU_ABI2 is only checked for null, so an empty CPU_ABI2 goes on to the matching
			// below as "".
			if (cpuAbi == null) {
				cpuAbi = getArch();
				Log.v(TAG, "cpu info arch: " + cpuAbi);
			}
			if (cpuAbi.equalsIgnoreCase("armeabi-v7a")
					|| cpuAbi.contains("ARMv7")) {
				sX86 = false;
				sArmV7 = true;
				sNeon = containFeature("neon");
			} else if (cpuAbi.equalsIgnoreCase("arm64-v8a")
					|| cpuAbi.contains("ARMv8")) {
				sX86 = false;
				sArmV7 = true;
				sNeon = true;
			} else if (cpuAbi.contains("arm") || cpuAbi.contains("ARM")) {
				sX86 = false;
				sArmV7 = false;
				sNeon = false;
			} else {
				sX86 = true;
				sArmV7 = false;
				sNeon = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtil.closeAll(in);
		}

	}

	/**
	 * Returns "" when the lookup throws; getProperty itself never returns null.
	 */
	private static String getArch() {
		String property;
		try {
			property = getProperty("/proc/cpuinfo", "Processor");
		} catch (Exception e) {
			property = "";
		}
		return property;
	}

	/**
	 * A plain substring test on the Features entry, so "neon" anywhere in it counts.
	 */
	private static boolean containFeature(String key) {
		try {
			String property;
			property = getProperty("/proc/cpuinfo", "Features");
			return property != null && property.contains(key);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Properties.load treats each line as key and value, ending the key at whitespace, ':' or '=',
	 * so a cpuinfo line "Features : neon vfp" becomes key Features with value "neon vfp". For a
	 * repeated key the last line wins. A missing key, a missing file or a read error gives "".
	 */
	private static String getProperty(String configFile, String attrName) {
		Properties props = new Properties();
		FileInputStream in = null;
		try {
			in = new FileInputStream(configFile);
			props.load(in);
			String property = props.getProperty(attrName);
			if (property != null) {
				return property;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The table is cleared and the stream closed on every path, including the early
			// return.
			props.clear();
			IOUtil.closeAll(in);
		}
		return "";
	}

	/**
	 * Sizes the view so the preview keeps its aspect and covers the screen minus the status bar;
	 * the overflowing side extends past the screen. fnear is height/width because the preview is
	 * given in landscape order. Example: screen 1080x1920 with a 60 px bar gives 1080x1860 and
	 * snear 0.5806. A 1280x720 preview gives fnear 0.5625. snear > fnear, so width is 1080 and
	 * height is (int)(1080/0.5625+0.5) = 1920.
	 */
	public static final void relayoutSurface(View surfaceView, Params p) {
		final Point screenSize = CommonUtil.getScreenSize(surfaceView
				.getContext());
		screenSize.y = screenSize.y
				- ScreenUtils.getStatusHeight(surfaceView.getContext());
		float snear = ((float) screenSize.x) / screenSize.y;
		float fnear = ((float) p.previewHeight) / p.previewWidth;
		final int previewSurfaceWidth;
		final int previewSurfaceHeight;
		if (snear > fnear) {
			previewSurfaceWidth = screenSize.x;
			previewSurfaceHeight = (int) ((previewSurfaceWidth / fnear) + 0.5f);
		} else {
			previewSurfaceHeight = screenSize.y;
			previewSurfaceWidth = (int) ((previewSurfaceHeight * fnear) + 0.5f);
		}

		ViewGroup.LayoutParams videoLayoutParams = surfaceView
				.getLayoutParams();
		videoLayoutParams.width = previewSurfaceWidth;
		videoLayoutParams.height = previewSurfaceHeight;
		Log.v(TAG, "surface layout params:  w=" + previewSurfaceWidth + "  h="
				+ previewSurfaceHeight);
		surfaceView.setLayoutParams(videoLayoutParams);
	}

	/**
	 * True once duration reaches 300000 ms.
	 */
	public static final boolean checkMaxVodTime(final int duration) {
		return duration >= MAX_VOD_TIME;
	}

	/**
	 * True for any duration up to and including 2000 ms.
	 */
	public static final boolean checkMinVodTime(final int duration) {
		return duration <= MIN_VOD_TIME;
	}

	/**
	 * Flash counts as supported only when the device lists both off and torch modes; a null list
	 * gives false.
	 */
	public static final boolean supportFlash(Camera.Parameters profile) {
		final List<String> modes = profile.getSupportedFlashModes();
		return isSupported(modes, Camera.Parameters.FLASH_MODE_OFF)
				&& isSupported(modes, Camera.Parameters.FLASH_MODE_TORCH);
	}

	public static final boolean isFlashOn(Camera.Parameters profile) {
		final String flashMode = profile.getFlashMode();
		return Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode);
	}

	/**
	 * Only the on flag decides the result.
	 */
	public static final String getFlashMode(Camera.Parameters profile, boolean on) {
		return on ? Camera.Parameters.FLASH_MODE_TORCH
				: Camera.Parameters.FLASH_MODE_OFF;
	}

	/**
	 * Prefers continuous-video focus, then auto, and gives null when neither is listed.
	 */
	public static final String getAutoFocusMode(Camera.Parameters profile) {
		final List<String> modes = profile.getSupportedFocusModes();
		return isSupported(modes, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
				: (isSupported(modes, Camera.Parameters.FOCUS_MODE_AUTO) ? Camera.Parameters.FOCUS_MODE_AUTO
						: null);
	}

	public static final String getManualFocusMode(Camera.Parameters profile) {
		final List<String> modes = profile.getSupportedFocusModes();
		return isSupported(modes, Camera.Parameters.FOCUS_MODE_AUTO) ? Camera.Parameters.FOCUS_MODE_AUTO
				: null;
	}

	/**
	 * Reads the raw "auto-exposure-values" parameter as a comma-separated list; when the key is
	 * absent the result is null.
	 */
	public static final String getAutoExposureMode(Camera.Parameters profile) {
		final String autoExposureValue = profile.get("auto-exposure-values");
		return isSupported(autoExposureValue, "frame-average") ? "frame-average"
				: null;
	}

	/**
	 * Prefers spot metering, then center-weighted, else null.
	 */
	public static final String getManualExposureMode(Camera.Parameters profile) {
		final String autoExposureValue = profile.get("auto-exposure-values");
		return isSupported(autoExposureValue, "spot-metering") ? "spot-metering"
				: (isSupported(autoExposureValue, "center-weighted") ? "center-weighted"
						: null);
	}

	/*
	 * rect: x同向右移动 x异向左移动 y同向下移动 y异向上移动
	 */
	public static Rect calculateTapArea(int ww, int wh, float factor, float x,
			float y, int l, int r, int t, int b) {
		Log.v(TAG, "@@@@ cal: fw=" + ww + " fh=" + wh + " x=" + x + " y=" + y
				+ " pl=" + l + " pr=" + r + " pt=" + t + " pb=" + b);

		final int tapAreaWidth = (int) (ww * factor);
		final int tapAreaHeight = (int) (wh * factor);

		final int centerX = (l + r) / 2;
		final int centerY = (t + b) / 2;

		final double sw = (((double) r - (double) l) / 2000);
		final double sh = (((double) b - (double) t) / 2000);

		// tapAreaWidth / 2 is integer division, so an odd width loses half a pixel before scaling.
		int x1 = (int) (((x - (tapAreaWidth / 2) - centerX) / sw));
		int y1 = (int) (((y - (tapAreaHeight / 2) - centerY) / sh));

		// Each corner is clamped on its own, so a tap near an edge gives a smaller box, and both
		// corners can land on the same bound.
		x1 = clamp(x1, -1000, 1000);
		y1 = clamp(y1, -1000, 1000);

		int x2 = (int) (x1 + tapAreaWidth / sw);
		int y2 = (int) (y1 + tapAreaHeight / sh);

		x2 = clamp(x2, -1000, 1000);
		y2 = clamp(y2, -1000, 1000);

		return new Rect(x1, y1, x2, y2);
	}

	private static int clamp(int value, int min, int max) {
		if (value > max) {
			value = max;
		} else if (value < min) {
			value = min;
		}
		return value;
	}

	/**
	 * The three isSupported overloads share one rule: a null list never supports anything.
	 */
	private static <T> boolean isSupported(List<T> supported, T target) {
		return (supported != null) && supported.contains(target);
	}

	private static <T> boolean isSupported(T[] supported, T target) {
		if (supported != null) {
			for (T t : supported)
				if (target.equals(t)) {
					return true;
				}
		}
		return false;
	}

	/**
	 * The split is on "," with no trimming, so a value listed after ", " has a leading space and
	 * will not match.
	 */
	private static <T> boolean isSupported(String supported, String target) {
		return (supported == null) ? false : isSupported(
				supported.split(","), target);
	}

	/**
	 * With autoFocusMode set, safe mode or disabled continuous focus allows only auto; otherwise
	 * the order is continuous-picture, continuous-video, auto.
	 */
	public static void setFocus(Camera.Parameters profile,
			boolean autoFocusMode, boolean disableContinuousFocus,
			boolean safeMode) {
		List<String> supportedFocusModes = profile.getSupportedFocusModes();
		String focusMode = null;
		if (autoFocusMode) {
			if (safeMode || disableContinuousFocus) {
				focusMode = findSettableValue("focus mode",
						supportedFocusModes, Camera.Parameters.FOCUS_MODE_AUTO);
			} else {
				focusMode = findSettableValue("focus mode",
						supportedFocusModes,
						Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
						Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
						Camera.Parameters.FOCUS_MODE_AUTO);
			}
		}
		// Maybe selected auto-focus but not available, so fall through here:
		if (!safeMode && focusMode == null) {
			// Outside safe mode, when no mode was found, one device model matched by Build.MODEL
			// tries fixed then macro; all others try macro then EDOF. In safe mode a null result
			// leaves focus untouched.
			if ("HTC One X".equals(Build.MODEL)) {
				focusMode = findSettableValue("focus mode",
						supportedFocusModes, Camera.Parameters.FOCUS_MODE_FIXED,
						Camera.Parameters.FOCUS_MODE_MACRO);
			} else {
				focusMode = findSettableValue("focus mode",
						supportedFocusModes, Camera.Parameters.FOCUS_MODE_MACRO,
						Camera.Parameters.FOCUS_MODE_EDOF);
			}
		}
		// The parameter is written only when it differs from the current mode.
		if (focusMode != null) {
			if (focusMode.equals(profile.getFocusMode())) {
				Log.i(TAG, "Focus mode already set to " + focusMode);
			} else {
				Log.i(TAG, "Focus mode set to " + focusMode);
				profile.setFocusMode(focusMode);
			}
		}
	}

	/**
	 * Turning the torch on prefers torch and falls back to on; turning it off accepts only off. If
	 * none is listed, nothing changes.
	 */
	public static void setTorch(Camera.Parameters profile, boolean torchOn) {
		List<String> supportedFlashModes = profile.getSupportedFlashModes();
		String flashMode;
		if (torchOn) {
			flashMode = findSettableValue("flash mode", supportedFlashModes,
					Camera.Parameters.FLASH_MODE_TORCH,
					Camera.Parameters.FLASH_MODE_ON);
		} else {
			flashMode = findSettableValue("flash mode", supportedFlashModes,
					Camera.Parameters.FLASH_MODE_OFF);
		}
		if (flashMode != null) {
			if (flashMode.equals(profile.getFlashMode())) {
				Log.i(TAG, "Flash mode already set to " + flashMode);
			} else {
				Log.i(TAG, "Setting flash mode to " + flashMode);
				profile.setFlashMode(flashMode);
			}
		}
	}

	public static void setBestExposure(Camera.Parameters profile,
			boolean lightOn) {
		int minExposure = profile.getMinExposureCompensation();
		int maxExposure = profile.getMaxExposureCompensation();
		float step = profile.getExposureCompensationStep();
		// Both bounds at 0 or a non-positive step means the device has no compensation. Example:
		// with step 0.5 and light off, 1.5/0.5 rounds to 3 steps; with light on, the target 0
		// gives 0 steps. The count is then clamped to [min, max].
		if ((minExposure != 0 || maxExposure != 0) && step > 0.0f) {
			// Set low when light is on
			float targetCompensation = lightOn ? MIN_EXPOSURE_COMPENSATION
					: MAX_EXPOSURE_COMPENSATION;
			int compensationSteps = Math.round(targetCompensation / step);
			float actualCompensation = step * compensationSteps;
			// Clamp value:
			compensationSteps = Math.max(Math.min(compensationSteps,
					maxExposure), minExposure);
			if (profile.getExposureCompensation() == compensationSteps) {
				Log.i(TAG, "Exposure compensation already set to "
						+ compensationSteps + " / " + actualCompensation);
			} else {
				Log.i(TAG, "Setting exposure compensation to "
						+ compensationSteps + " / " + actualCompensation);
				profile.setExposureCompensation(compensationSteps);
			}
		} else {
			Log.i(TAG, "Camera does not support exposure compensation");
		}
	}

	/**
	 * An expected rate outside 10..25 is returned unchanged and the parameters are left alone.
	 * Otherwise the rate read back after applying is returned, which may differ from the expected
	 * one.
	 */
	public static int setBestPreviewFPS(Camera.Parameters profile,
			int expectedFPS) {
		Log.i(TAG, "Best FPS: " + expectedFPS);
		if (expectedFPS < MIN_FPS || expectedFPS > MAX_FPS) {
			return expectedFPS;
		}
		setBestPreviewFPS(profile, expectedFPS, MIN_FPS, MAX_FPS);
		return profile.getPreviewFrameRate();
	}

	/**
	 * Sets the camera preview FPS to the best (or closest) match to the desired
	 * FPS that is allowed by the minimum and maximum allowed values.
	 * 
	 * @param parameters
	 *            camera settings
	 * @param desiredFPS
	 *            desired FPS
	 * @param minFPS
	 *            The minimum desired FPS
	 * @param maxFPS
	 *            The maximum desired FPS
	 */
	public static void setBestPreviewFPS(Camera.Parameters parameters,
			int desiredFPS, int minFPS, int maxFPS) {
		// An exact match is set at once, and the reset to -1 skips the nearest-match step.
		// Otherwise the closest rate wins, keeping the first on a tie because of the strict <.
		// Example: supported [15, 24, 30] and desired 25 give differences 10, 1 and 5, so 24 is
		// set.
		List<Integer> supportedPreviewFrameRates = parameters
				.getSupportedPreviewFrameRates();
		int closestSupportedFPS = -1;
		if (supportedPreviewFrameRates != null
				&& !supportedPreviewFrameRates.isEmpty()) {
			Log.i(TAG, "Supported FPS: " + supportedPreviewFrameRates);
			int minDiff = Integer.MAX_VALUE;
			for (Integer fps : supportedPreviewFrameRates) {
				int diff = Math.abs(fps - desiredFPS);
				if (diff == 0) {
					Log.i(TAG, "Setting FPS to " + fps);
					parameters.setPreviewFrameRate(fps);
					// exact match already applied, skip the nearest match below
					closestSupportedFPS = -1;
					break;
				} else if (diff < minDiff) {
					minDiff = diff;
					closestSupportedFPS = fps;
				}
			}
			if (closestSupportedFPS > 0) {
				Log.i(TAG, "Setting near FPS to " + closestSupportedFPS);
				parameters.setPreviewFrameRate(closestSupportedFPS);
			}
		}
		List<int[]> fpsRanges = parameters.getSupportedPreviewFpsRange();
		Log.i(TAG, "Supported FPS ranges: " + toString(fpsRanges));
		if (fpsRanges == null || fpsRanges.isEmpty()) {
			return;
		}

		int[] fpsRange = null;
		for (int[] range : fpsRanges) {
			int low = range[0];
			int high = range[1];
			// Range values are fps times 1000. The first range lying fully inside minFPS..maxFPS
			// is taken, so with 10..25 a [15000, 15000] range passes and [15000, 30000] does not;
			// the device's list order breaks ties.
			if (low < minFPS * 1000 || high > maxFPS * 1000) {
				continue;
			}
			// Found a perfect suitable range:
			fpsRange = range;
			break;
		}

		// Apply the perfectly suitable range , if not we never set the range:
		if (fpsRange == null) {
			Log.i(TAG, "No suitable FPS range?");
			return;
		}

		// Reads the current range so the parameter is written only when it changes.
		int[] currentFpsRange = new int[2];
		parameters.getPreviewFpsRange(currentFpsRange);
		if (Arrays.equals(currentFpsRange, fpsRange)) {
			Log.i(TAG, "FPS range already set to " + Arrays.toString(fpsRange));
		} else {
			Log.i(TAG, "Setting FPS range to " + Arrays.toString(fpsRange));
			parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
		}
	}

	public static void setFocusArea(Camera.Parameters parameters) {
		// Replaces any existing focus areas with the single centered square, weight 1. Devices
		// that report no focus areas are left as they are.
		if (parameters.getMaxNumFocusAreas() > 0) {
			Log.i(TAG,
					"Old focus areas: "
							+ toString(parameters.getFocusAreas()));
			List<Camera.Area> middleArea = buildMiddleArea(AREA_PER_1000);
			Log.i(TAG, "Setting focus area to : " + toString(middleArea));
			parameters.setFocusAreas(middleArea);
		} else {
			Log.i(TAG, "Device does not support focus areas");
		}
	}

	public static void setMetering(Camera.Parameters parameters) {
		// Same centered square as setFocusArea, applied to metering when the device allows
		// metering areas.
		if (parameters.getMaxNumMeteringAreas() > 0) {
			Log.i(TAG, "Old metering areas: " + parameters.getMeteringAreas());
			List<Camera.Area> middleArea = buildMiddleArea(AREA_PER_1000);
			Log.i(TAG, "Setting metering area to : " + toString(middleArea));
			parameters.setMeteringAreas(middleArea);
		} else {
			Log.i(TAG, "Device does not support metering areas");
		}
	}

	/**
	 * One area from -400 to 400 on both axes with the given half-size, weight 1.
	 */
	private static List<Camera.Area> buildMiddleArea(int areaPer1000) {
		return Collections.singletonList(new Camera.Area(new Rect(-areaPer1000,
				-areaPer1000, areaPer1000, areaPer1000), 1));
	}

	public static void setVideoStabilization(Camera.Parameters parameters) {
		if (parameters.isVideoStabilizationSupported()) {
			if (parameters.getVideoStabilization()) {
				Log.i(TAG, "Video stabilization already enabled");
			} else {
				Log.i(TAG, "Enabling video stabilization...");
				parameters.setVideoStabilization(true);
			}
		} else {
			Log.i(TAG, "This device does not support video stabilization");
		}
	}

	public static void setBestSceneMode(Camera.Parameters parameters) {
		if (Camera.Parameters.SCENE_MODE_HDR.equals(parameters.getSceneMode())) {
			Log.i(TAG, "Barcode scene mode already set");
		} else {
			String sceneMode = findSettableValue("scene mode", parameters
					.getSupportedSceneModes(),
					Camera.Parameters.SCENE_MODE_HDR);
			if (sceneMode != null) {
				// the scene mode is only looked up, never applied
			}
		}
	}

	public static void setZoom(Camera.Parameters parameters, double targetZoomRatio) {
		// The value passed to setZoom is an index into getZoomRatios, not a ratio; a null index
		// from invalid ratios leaves zoom untouched.
		if (parameters.isZoomSupported()) {
			Integer zoom = indexOfClosestZoom(parameters, targetZoomRatio);
			if (zoom == null) {
				return;
			}
			if (parameters.getZoom() == zoom) {
				Log.i(TAG, "Zoom is already set to " + zoom);
			} else {
				Log.i(TAG, "Setting zoom to " + zoom);
				parameters.setZoom(zoom);
			}
		} else {
			Log.i(TAG, "Zoom is not supported");
		}
	}

	/**
	 * Ratios are percentages (100 means 1x), and the list must hold exactly maxZoom+1 entries.
	 * Example: target 2.0 becomes 200; with ratios [100, 150, 200, 250] the index is 2. On a tie
	 * the lower index is kept.
	 */
	private static Integer indexOfClosestZoom(Camera.Parameters parameters,
			double targetZoomRatio) {
		List<Integer> ratios = parameters.getZoomRatios();
		Log.i(TAG, "Zoom ratios: " + ratios);
		int maxZoom = parameters.getMaxZoom();
		if (ratios == null || ratios.isEmpty() || ratios.size() != maxZoom + 1) {
			Log.w(TAG, "Invalid zoom ratios!");
			return null;
		}
		double target100 = 100.0 * targetZoomRatio;
		double smallestDiff = Double.POSITIVE_INFINITY;
		int closestIndex = 0;
		for (int i = 0; i < ratios.size(); i++) {
			double diff = Math.abs(ratios.get(i) - target100);
			if (diff < smallestDiff) {
				smallestDiff = diff;
				closestIndex = i;
			}
		}
		Log.i(TAG, "Chose zoom ratio of " + (ratios.get(closestIndex) / 100.0));
		return closestIndex;
	}

	/**
	 * Returns early if negative is already set, and sets it only when the device lists it.
	 */
	public static void setInvertColor(Camera.Parameters parameters) {
		if (Camera.Parameters.EFFECT_NEGATIVE.equals(parameters
				.getColorEffect())) {
			Log.i(TAG, "Negative effect already set");
			return;
		}
		String colorMode = findSettableValue("color effect", parameters
				.getSupportedColorEffects(),

		Camera.Parameters.EFFECT_NEGATIVE);
		if (colorMode != null) {
			parameters.setColorEffect(colorMode);
		}
	}

	public static Point findBestPreviewSizeValue(Camera.Parameters parameters,
			Point screenResolution) {

		Log.i(TAG, "Device info: " + collectStats(parameters));
		Log.i(TAG, "Best resolution: " + screenResolution);

		// A forced size from config wins as soon as the loop meets it among the supported sizes,
		// before any exclusion or size filter applies.
		Point defaultBestSize = RecorderConfig.getDefaultPreviewSize();
		Log.i(TAG, "force preview size config: " + defaultBestSize);

		ArrayList<Point> excludesPreviewSizes = RecorderConfig
				.getExcludedPreviewSizes();
		Log.i(TAG, "Online exclude preview size config: "
				+ excludesPreviewSizes);

		List<Camera.Size> rawSupportedSizes = parameters
				.getSupportedPreviewSizes();
		// With no supported list, the current preview size is returned, or IllegalStateException
		// is thrown if that is null too.
		if (rawSupportedSizes == null) {
			Log.w(TAG,
					"Device returned no supported preview sizes; using default");
			Camera.Size defaultSize = parameters.getPreviewSize();
			if (defaultSize != null) {
				defaultBestSize = new Point(defaultSize.width,
						defaultSize.height);
				return defaultBestSize;
			}
			throw new IllegalStateException(
					"Parameters contained no preview size!");
		}

		final double screenAspectRatio = (double) screenResolution.x
				/ (double) screenResolution.y;
		List<Camera.Size> supportedPreviewSizes = new ArrayList<Camera.Size>(
				rawSupportedSizes);
		StringBuilder stringBuilder = new StringBuilder();
		for (Camera.Size size : supportedPreviewSizes) {
			stringBuilder.append(size.width).append('x').append(size.height)
					.append(' ');
		}
		Log.i(TAG, "Supported preview sizes: " + stringBuilder);
		boolean default720pInArr = false;
		// Walks from the end so remove(k) never shifts an element still to be visited. Checks run
		// in order: forced size, excluded list, 720p flag, pixel bounds, aspect, then exact screen
		// match.
		for (int k = supportedPreviewSizes.size() - 1; k >= 0; k--) {
			Camera.Size szie = supportedPreviewSizes.get(k); // from end;
			int realWidth = szie.width;
			int realHeight = szie.height;
			if (defaultBestSize != null) {
				if (realWidth == defaultBestSize.x
						&& realHeight == defaultBestSize.y) {
					Log.i(TAG, "Found force config preview size : "
							+ defaultBestSize);
					return defaultBestSize;
				}
			}
			// The excluded list must not be null here. Point.equals compares x and y, so a freshly
			// built Point matches a listed one.
			if (excludesPreviewSizes.contains(new Point(realWidth, realHeight))) {
				Log.i(TAG, "Remove exclude preview size: " + realWidth + "x"
						+ realHeight);
				supportedPreviewSizes.remove(k);
				continue;
			}
			// 720p is noted before the pixel filter, which always drops it because 1280*720 equals
			// MAX_PREVIEW_PIXELS.
			if (realWidth == 1280 && realHeight == 720) {
				default720pInArr = true;
			}
			if ((realWidth * realHeight < MIN_PREVIEW_PIXELS)
					|| (realWidth * realHeight >= MAX_PREVIEW_PIXELS)) {
				supportedPreviewSizes.remove(k);
				Log.v(TAG, "Remove too small or too large size: " + realWidth
						+ "x" + realHeight);
				continue;
			}

			double aspectRatio = (double) realWidth / (double) realHeight;
			// Example: a 1920x1080 screen has ratio 1.778. 640x480 (1.333) differs by 0.444 and is
			// removed, while 960x540 (1.778) stays. screenResolution must be given in the same
			// width/height order as the sizes.
			if (Math.abs(aspectRatio - screenAspectRatio) > MAX_ASPECT_DISTORTION) {
				supportedPreviewSizes.remove(k);
				Log.v(TAG, "Remove aspect not valid size: " + realWidth + "x"
						+ realHeight);
			} else {
				if (realWidth == screenResolution.x
						&& realHeight == screenResolution.y) {
					defaultBestSize = new Point(realWidth, realHeight);
					Log.i(TAG,
							"Found preview size exactly matching screen size: "
									+ defaultBestSize);
					return defaultBestSize;
				}
				continue;
			}
		}

		// Sort by pixel count, descending
		Collections.sort(supportedPreviewSizes, new Comparator<Camera.Size>() {
			@Override
			public int compare(Camera.Size a, Camera.Size b) {
				int aPixels = a.height * a.width;
				int bPixels = b.height * b.width;
				if (bPixels < aPixels) {
					return -1;
				}
				if (bPixels > aPixels) {
					return 1;
				}
				return 0;
			}
		});

		StringBuilder stringBuilder2 = new StringBuilder();
		for (Camera.Size size : supportedPreviewSizes) {
			stringBuilder2.append(size.width).append('x').append(size.height)
					.append(' ');
		}
		Log.i(TAG, "Candidate preview sizes: " + stringBuilder2);

		// Use the last (smallest) remaining candidate
		if (!supportedPreviewSizes.isEmpty()) {
			Camera.Size smallestPreview = supportedPreviewSizes
					.get(supportedPreviewSizes.size() - 1);
			defaultBestSize = new Point(smallestPreview.width,
					smallestPreview.height);
			Log.i(TAG, "Using suitable preview size: " + defaultBestSize);
			return defaultBestSize;
		}

		// No candidate left, fall back to the current preview size
		Camera.Size defaultPreview = parameters.getPreviewSize();
		if (defaultPreview == null) {
			throw new IllegalStateException(
					"Parameters contained no preview size!");
		}
		defaultBestSize = new Point(defaultPreview.width, defaultPreview.height);

		if (default720pInArr
				&& (defaultBestSize.x > 1280 || defaultBestSize.y > 720)) {
			Log.i(TAG, "User default size: " + defaultBestSize);
			return new Point(1280, 720);
		} else {
			Log.i(TAG, "No suitable preview sizes, using default: "
					+ defaultBestSize);
		}

		return defaultBestSize;
	}

	/**
	 * Returns the first desired value, in the caller's order of preference, that the device lists;
	 * it gives null when the list is null or nothing matches.
	 */
	private static String findSettableValue(String name,
			Collection<String> supportedValues, String... desiredValues) {
		Log.i(TAG, "Requesting " + name + " value from among: "
				+ Arrays.toString(desiredValues));
		Log.i(TAG, "Supported " + name + " values: " + supportedValues);
		String result = null;
		if (supportedValues != null) {
			for (String desiredValue : desiredValues) {
				if (supportedValues.contains(desiredValue)) {
					result = desiredValue;
					break;
				}
			}
		}
		if (result != null) {
			Log.i(TAG, "Can set " + name + " to: " + result);
		} else {
			Log.i(TAG, "No supported values match");
		}
		return result;
	}

	/**
	 * Formats FPS ranges as [[a, b], [c, d]]; null or empty gives "[]".
	 */
	private static String toString(Collection<int[]> arrays) {
		if (arrays == null || arrays.isEmpty()) {
			return "[]";
		}
		StringBuilder builder = new StringBuilder();
		builder.append('[');
		Iterator<int[]> it = arrays.iterator();
		while (it.hasNext()) {
			builder.append(Arrays.toString(it.next()));
			if (it.hasNext()) {
				builder.append(", ");
			}
		}
		builder.append(']');
		return builder.toString();
	}

	/**
	 * Null input gives null; each area prints as rect:weight followed by a space.
	 */
	private static String toString(Iterable<Camera.Area> areas) {
		if (areas == null) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		for (Camera.Area area : areas) {
			result.append(area.rect).append(':').append(area.weight)
					.append(' ');
		}
		return result.toString();
	}

	public static String collectStats(Camera.Parameters parameters) {
		// flatten gives the camera's whole parameter string, which is appended after the device
		// fields.
		return collectStats(parameters.flatten());
	}

	public static String collectStats(CharSequence flattenedParams) {
		// 2048 is only an initial capacity; longer parameter strings still fit.
		StringBuilder result = new StringBuilder(2048);
		result.append("BOARD=").append(Build.BOARD).append(' ');
		result.append("BRAND=").append(Build.BRAND).append(' ');
		result.append("CPU_ABI=").append(Build.CPU_ABI).append(' ');
		result.append("DEVICE=").append(Build.DEVICE).append(' ');
		result.append("ID=").append(Build.ID).append(' ');
		result.append("MODEL=").append(Build.MODEL).append(' ');
		result.append("PRODUCT=").append(Build.PRODUCT).append(' ');
		result.append("VERSION.CODENAME=").append(Build.VERSION.CODENAME)
				.append(' ');
		result.append("VERSION.INCREMENTAL=")
				.append(Build.VERSION.INCREMENTAL).append(' ');
		result.append("VERSION.RELEASE=").append(Build.VERSION.RELEASE)
				.append(' ');
		result.append("VERSION.SDK_INT=").append(Build.VERSION.SDK_INT)
				.append(' ');
		if (flattenedParams != null) {
			result.append("CAMERA_PARAMS=").append(flattenedParams);
		}
		return result.toString();
	}
}
