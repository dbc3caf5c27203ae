/*
 * Works out where the app keeps its files on the device and hands out folder and file paths built
 * on three roots. Every getter first calls ensureInitialized, which fills any root that is still
 * null or empty, so the first caller decides where storage goes. Later calls reuse the cached
 * strings. Files-area paths grow from filesRoot, and external cache paths grow from
 * externalCachePath, which also sets imageDir. The extra cache grows from cacheRoot. Only the
 * three private init methods assign these roots.
 */
package com.valrirel.fangyan.setting;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.SdcardUtil;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.core.util.FileUtil;

import java.io.File;

/**
 * @desc 应用内文件路径配置类
 */
public class AppFileConfig {
	/**
	 * Internal cache folder with no trailing slash, so getExtraCachePath adds its own leading
	 * slash.
	 */
	private static String cacheRoot;
	/**
	 * Always ends in "/fangyan/", so child paths such as "crash/" and "record/" are appended with
	 * no leading slash.
	 */
	private static String filesRoot;

	/**
	 * Has no trailing slash; the cache getters append "/pics/", "/video/" and "/album/". It is set
	 * in the same step as imageDir.
	 */
	private static String externalCachePath;
	private static String imageDir;

	public static String getCacheRoot() {
		ensureInitialized();

		return cacheRoot;
	}

	public static String getFilesRoot() {
		ensureInitialized();

		return filesRoot;
	}

	public static String getCrashDir() {
		ensureInitialized();

		return filesRoot + "crash/";
	}

	public static String getLiveCoverDir() {
		ensureInitialized();

		return filesRoot + "live/cover/";
	}

	public static String getLivePhotoDir() {
		ensureInitialized();

		return filesRoot + "live/photo/";
	}

	public static String getLogDir() {
		ensureInitialized();
		return filesRoot + "Log/";
	}

	public static String getRecordDir() {
		ensureInitialized();
		return filesRoot + "record/";
	}

	public static String getQiniuDir() {
		ensureInitialized();

		return filesRoot + File.separator + "qiniu/";
	}

	public static String getYfnetCacheDir() {
		ensureInitialized();
		return filesRoot + "yfnet/cache/";
	}

	public static String getYfnetConfigDir() {
		ensureInitialized();
		return filesRoot + "yfnet/config/";
	}

	public static String getYfnetLogDir() {
		ensureInitialized();
		return filesRoot + "yfnet/Log/";
	}

	public static String getExternalCachePath() {
		ensureInitialized();
		return externalCachePath;
	}


	public static String getImageDir() {
		ensureInitialized();
		return imageDir;
	}

	/**
	 * The folders the app makes ready at start (AppLoading).
	 */
	public static String[] getAppDirs() {
		// Each getter in the array runs ensureInitialized itself. The array lists folders only;
		// getCheckNetFile is a file path and is left out.
		return new String[]{getCrashDir(), getLiveCoverDir(), getLivePhotoDir(), getLogDir(),
				getRecordDir(), getQiniuDir(), getImageDir(), getCheckNetDir()};
	}

	/**
	 * Cache folders that the settings screen measures and clears.
	 */
	public static String getPicsCachePath() {
		ensureInitialized();
		return externalCachePath + "/pics/";
	}

	public static String getVideoCachePath() {
		ensureInitialized();
		return externalCachePath + "/video/";
	}

	public static String getAlbumCoverPath() {
		ensureInitialized();
		return externalCachePath + "/album/";
	}

	public static String getExtraCachePath() {
		ensureInitialized();
		return cacheRoot + "/extra/";
	}

	public static String getCheckNetDir() {
		ensureInitialized();
		return filesRoot + "checknet/";
	}

	public static String getCheckNetFile() {
		ensureInitialized();
		return filesRoot + "check_network.txt";
	}

	/**
	 * The three checks are independent. A root that is null or empty is rebuilt on the next call,
	 * and roots already set are left as they are.
	 */
	public static void ensureInitialized() {
		if(TextUtils.isEmpty(externalCachePath))
			initExternalPaths();

		if(TextUtils.isEmpty(filesRoot))
			initFilesPath();

		if(TextUtils.isEmpty(cacheRoot)){
			initCachePath();
		}
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	private static void initExternalPaths() {
		// Fallback order is the app's external cache folder, then the SD card path plus
		// "/fangyan", then the internal cache folder. For example, with no external cache folder
		// and an SD path of "/sdcard", this gives "/sdcard/fangyan" and imageDir
		// "/sdcard/fangyan/image/".
		if(DeviceUtils.getSdkInt() >= Build.VERSION_CODES.FROYO
				&& FangYanApplication.getContext().getExternalCacheDir() != null ) {
			externalCachePath = FangYanApplication.getContext().getExternalCacheDir().getPath();
		} else {
			externalCachePath = SdcardUtil.getSDPath();
			if(externalCachePath == null) {
				externalCachePath = FangYanApplication.getContext().getCacheDir().getAbsolutePath();
			} else {
				// Only the SD fallback gets the "/fangyan" suffix. The external cache folder and
				// the internal cache folder are used as they are.
				externalCachePath += "/fangyan";
			}
		}
		// imageDir is only assigned here, so it always follows whichever root was chosen above.
		imageDir = externalCachePath + "/image/";
	}

	private static void initFilesPath() {
		// Tries the SD path first, then the internal files folder. Either way "/fangyan/" is
		// appended.
		String sd = SdcardUtil.getSDPath();
		if(sd == null)
			sd = FangYanApplication.getContext().getFilesDir().getAbsolutePath();
		filesRoot = sd + "/fangyan/";
		// Only the root goes to FileUtil.createDir here. Subfolders such as crash/ come from
		// getAppDirs.
		FileUtil.createDir(filesRoot);
	}

	private static void initCachePath() {
		// Always the internal cache folder, with no SD fallback, unlike the other two roots.
		cacheRoot = FangYanApplication.getContext().getCacheDir().getAbsolutePath();
	}
}
