/*
 * Decodes images from files, content URIs, assets, URLs and Base64, saves them as JPEG or PNG, and
 * rotates them. File and URI decoding first read only the bounds, then pick a power-of-two sample
 * size, decode, scale down to the size limit and finally apply the EXIF orientation. Failures come
 * back as null or false rather than exceptions, except for getBmpFromUri, which throws
 * IOException.
 */
package com.weldevel.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片解码、旋转和保存
 */
public class BitmapUtils {

	private static final String TAG = "BitmapUtils";
	private static final String ASSETS_PREFIX = "assets://";
	private static final String FILE_PREFIX = "file://";

	/**
	 * 解码文件中的图片
	 * @param path 文件路径（可带"file://"前缀）
	 * @param maxSize 最长边上限（像素），&lt;=0表示不限
	 * @param config 像素格式
	 * @param inSample 为true时按2的幂降采样使最长边不超过maxSize（省内存）
	 * @param rotateByExif 为true时按EXIF方向旋转为正向
	 * @return 图片，不可读时为null
	 */
	public static Bitmap getBmpFromFile(String path, int maxSize, Bitmap.Config config, boolean inSample,
			boolean rotateByExif) {
		if (path == null) {
			return null;
		}
		// Only a leading file scheme is removed; other paths are used as given.
		if (path.startsWith(FILE_PREFIX)) {
			path = path.substring(FILE_PREFIX.length());
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// With inJustDecodeBounds no pixels are allocated; only outWidth and outHeight are filled
		// in, and they stay at or below 0 for unreadable files.
		BitmapFactory.decodeFile(path, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = config;
		options.inSampleSize = inSample ? sampleSize(bounds.outWidth, bounds.outHeight, maxSize) : 1;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		// Sampling only halves, so this finishes the reduction to exactly maxSize when the sampled
		// image is still too large.
		bitmap = scaleDown(bitmap, maxSize);
		if (rotateByExif) {
			try {
				// The EXIF tag is read from the original file after scaling, and the rotation
				// matrix is applied to the scaled bitmap. A read error keeps the unrotated bitmap.
				bitmap = rotateBitmap(exifDegrees(new ExifInterface(path)), bitmap, false);
			} catch (IOException e) {
				Log.w(TAG, "read exif failed: " + e);
			}
		}
		return bitmap;
	}

	/**
	 * 按最长边上限降采样解码，并按EXIF方向旋转
	 */
	public static Bitmap getBmpFromFile(String path, int maxSize, Bitmap.Config config) {
		return getBmpFromFile(path, maxSize, config, true, true);
	}

	/**
	 * 解码content://或file://地址的图片
	 * @param exactSize 为true时再缩放使最长边正好等于maxSize
	 * @see #getBmpFromFile(String, int, Bitmap.Config, boolean, boolean)
	 */
	public static Bitmap getBmpFromUri(Context context, Uri uri, int maxSize, Bitmap.Config config,
			boolean inSample, boolean rotateByExif, boolean exactSize) throws IOException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			BitmapFactory.decodeStream(in, null, bounds);
		} finally {
			IOUtil.closeAll(in);
		}
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = config;
		options.inSampleSize = inSample ? sampleSize(bounds.outWidth, bounds.outHeight, maxSize) : 1;
		// The stream is reopened because the bounds pass has already consumed the first one.
		Bitmap bitmap;
		in = context.getContentResolver().openInputStream(uri);
		try {
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} finally {
			IOUtil.closeAll(in);
		}
		if (bitmap == null) {
			return null;
		}
		if (exactSize && maxSize > 0) {
			// With exactSize the image is scaled up or down: 800x600 with maxSize 1000 gives scale
			// 1.25 and a 1000x750 result.
			float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		} else {
			bitmap = scaleDown(bitmap, maxSize);
		}
		// A third stream is opened because ExifInterface reads from the start of the content.
		if (rotateByExif) {
			in = context.getContentResolver().openInputStream(uri);
			try {
				bitmap = rotateBitmap(exifDegrees(new ExifInterface(in)), bitmap, false);
			} finally {
				IOUtil.closeAll(in);
			}
		}
		return bitmap;
	}

	/**
	 * 读取assets中的图片
	 * @param name 文件名，可带"assets://"前缀
	 * @return 图片，不存在时为null
	 */
	public static Bitmap loadBitmapFromAssets(Context context, String name) {
		if (name == null) {
			return null;
		}
		if (name.startsWith(ASSETS_PREFIX)) {
			name = name.substring(ASSETS_PREFIX.length());
		}
		InputStream in = null;
		try {
			in = context.getAssets().open(name);
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Log.w(TAG, "loadBitmapFromAssets " + name + " : " + e);
			return null;
		} finally {
			IOUtil.closeAll(in);
		}
	}

	/**
	 * 图片文件是否存在且可解码出宽高
	 */
	public static boolean imgIsComplete(String path) {
		if (path == null || !new File(path).isFile()) {
			return false;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		return bounds.outWidth > 0 && bounds.outHeight > 0;
	}

	/**
	 * 解码图片文件，失败时为null
	 */
	public static Bitmap getBitmap(String path) {
		return path == null ? null : BitmapFactory.decodeFile(path);
	}

	/**
	 * 旋转图片
	 * @param degrees 顺时针角度
	 * @param mirror 为true时再左右翻转（前置摄像头）
	 * @return 新图片；角度为0且不翻转时返回原图
	 */
	public static Bitmap rotateBitmap(int degrees, Bitmap bitmap, boolean mirror) {
		// A multiple of 360 without mirroring returns the same instance, so callers must not
		// assume they got a copy.
		if (bitmap == null || (degrees % 360 == 0 && !mirror)) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		if (mirror) {
			// postScale comes after the rotation, so the already rotated image is flipped left to
			// right.
			matrix.postScale(-1, 1);
		}
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static boolean saveBmpToJpg(Bitmap bitmap, String path, int quality) {
		return save(bitmap, path, Bitmap.CompressFormat.JPEG, quality);
	}

	/**
	 * @param quality PNG为无损格式，此参数不起作用
	 */
	public static boolean saveBmpToPng(Bitmap bitmap, String path, int quality) {
		return save(bitmap, path, Bitmap.CompressFormat.PNG, quality);
	}

	/**
	 * 下载并解码网络图片，在调用线程中阻塞；失败时为null
	 */
	public static Bitmap createBitmapFromUrl(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read each time out after 15 seconds, and the IOException then leads to
			// null.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			in = conn.getInputStream();
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Log.w(TAG, "createBitmapFromUrl " + url + " : " + e);
			return null;
		} finally {
			IOUtil.closeAll(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 解码Base64编码的图片数据，不合法时为null
	 */
	public static Bitmap base64String2Bitmap(String base64) {
		try {
			byte[] data = android.util.Base64.decode(base64, android.util.Base64.DEFAULT);
			// decodeByteArray yields null when the bytes decode as Base64 but are not an image.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
		if (bitmap == null || path == null) {
			return false;
		}
		File parent = new File(path).getParentFile();
		// A missing parent directory is created first; if that fails, nothing is written.
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			return false;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(path);
			return bitmap.compress(format, quality, out);
		} catch (IOException e) {
			Log.w(TAG, "save " + path + " : " + e);
			return false;
		} finally {
			IOUtil.closeAll(out);
		}
	}

	private static int sampleSize(int width, int height, int maxSize) {
		int sample = 1;
		if (maxSize > 0) {
			// Finds the largest power of two that keeps the decoded longest side at or above
			// maxSize. For 4000x3000 with maxSize 1500: 4000/2 = 2000 ≥ 1500 gives 2; 4000/4 =
			// 1000 < 1500 stops, so it decodes at 2000x1500 and scaleDown finishes.
			while (Math.max(width, height) / (sample * 2) >= maxSize) {
				sample *= 2;
			}
		}
		return sample;
	}

	private static Bitmap scaleDown(Bitmap bitmap, int maxSize) {
		int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (maxSize <= 0 || longest <= maxSize) {
			return bitmap;
		}
		// Example: 2000x1500 with maxSize 1500 gives scale 0.75 and 1500x1125; Math.max keeps each
		// side at least 1 pixel.
		float scale = (float) maxSize / longest;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	private static int exifDegrees(ExifInterface exif) {
		// Only the three pure rotations are mapped; any other orientation value, including
		// mirrored ones, gives 0.
		switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		default:
			return 0;
		}
	}
}
