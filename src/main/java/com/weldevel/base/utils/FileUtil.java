/*
 * Wraps common file tasks: creating and deleting paths, listing directories, reading and writing
 * UTF-8 text, copying files, saving PNG bitmaps, and reading assets and app-private files.
 * Failures are reported as false or null, mostly with a warning log, instead of thrown exceptions,
 * and every stream is closed through IOUtil.closeAll.
 */
package com.weldevel.base.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作工具类
 */
public class FileUtil {

	private static final String TAG = "FileUtil";
	/**
	 * All text is encoded and decoded as UTF-8, whatever the platform default is.
	 */
	private static final String CHARSET = "UTF-8";

	/**
	 * 创建目录（含上级目录）
	 * @return 目录存在或创建成功
	 */
	public static boolean createDir(String dirPath) {
		if (dirPath == null) {
			return false;
		}
		File dir = new File(dirPath);
		// An existing directory returns true without mkdirs; a path held by a regular file returns
		// false.
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * 预先创建应用用到的目录
	 */
	public static boolean createPreDir(String dirPath) {
		return createDir(dirPath);
	}

	/**
	 * 删除文件
	 * @return 文件已删除或本不存在
	 */
	public static boolean deleteFile(String filePath) {
		if (filePath == null) {
			return false;
		}
		File file = new File(filePath);
		// A file that does not exist counts as deleted.
		return !file.exists() || file.delete();
	}

	/**
	 * 列出目录下的文件，目录不存在时返回null
	 */
	public static File[] getFilesFromDir(String dirPath) {
		if (dirPath == null) {
			return null;
		}
		// listFiles returns null when the path is not a directory or cannot be read.
		return new File(dirPath).listFiles();
	}

	/**
	 * 读取文件全部内容，读取失败返回null
	 */
	public static String readFileAsString(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			return readStream(in);
		} catch (IOException e) {
			Log.w(TAG, "readFileAsString " + file + " : " + e);
			return null;
		} finally {
			IOUtil.closeAll(in);
		}
	}

	/**
	 * 把字符串写入文件，上级目录不存在时创建
	 * @param isOverwrite true 覆盖原内容，false 追加到末尾
	 * @return 是否写入成功
	 */
	public static boolean saveData(String content, String filePath, boolean isOverwrite) {
		if (content == null || filePath == null) {
			return false;
		}
		File file = new File(filePath);
		File parent = file.getParentFile();
		// getParentFile is null for a bare file name, which is then written relative to the
		// working directory.
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			return false;
		}
		OutputStream out = null;
		try {
			// The append flag is the inverse of isOverwrite.
			out = new FileOutputStream(file, !isOverwrite);
			out.write(content.getBytes(CHARSET));
			out.flush();
			return true;
		} catch (IOException e) {
			Log.w(TAG, "saveData " + filePath + " : " + e);
			return false;
		} finally {
			IOUtil.closeAll(out);
		}
	}

	/**
	 * 复制文件，目标的上级目录不存在时创建，已存在的目标被覆盖
	 * @return 是否复制成功
	 */
	public static boolean copyFile(String srcPath, String destPath) {
		// The source must be an existing regular file; directories are refused.
		if (srcPath == null || destPath == null || !new File(srcPath).isFile()) {
			return false;
		}
		File dest = new File(destPath);
		File parent = dest.getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			return false;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(srcPath);
			// An existing destination is truncated before the copy.
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			return true;
		} catch (IOException e) {
			Log.w(TAG, "copyFile " + srcPath + " -> " + destPath + " : " + e);
			return false;
		} finally {
			IOUtil.closeAll(in, out);
		}
	}

	/**
	 * 以PNG格式保存图片
	 */
	public static boolean saveBitmap(String filePath, Bitmap bitmap) {
		if (filePath == null || bitmap == null) {
			return false;
		}
		File file = new File(filePath);
		File parent = file.getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			return false;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect.
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.w(TAG, "saveBitmap " + filePath + " : " + e);
			return false;
		} finally {
			IOUtil.closeAll(out);
		}
	}

	/**
	 * 读取assets下的文件，失败返回null
	 */
	public static String readFileFormAsset(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			return readStream(in);
		} catch (IOException e) {
			Log.w(TAG, "readFileFormAsset " + fileName + " : " + e);
			return null;
		} finally {
			IOUtil.closeAll(in);
		}
	}

	/**
	 * 读取应用私有文件（Context.openFileInput），不存在或失败时返回null
	 */
	public static String readFileInput(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.openFileInput(fileName);
			return readStream(in);
		} catch (IOException e) {
			// A missing file returns null without any log, unlike the other readers.
			return null;
		} finally {
			IOUtil.closeAll(in);
		}
	}

	/**
	 * 覆盖写入应用私有文件（Context.openFileOutput）
	 */
	public static boolean writeFileOutput(Context context, String fileName, String content) {
		if (content == null) {
			return false;
		}
		OutputStream out = null;
		try {
			// MODE_PRIVATE replaces any earlier content instead of appending.
			out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			out.write(content.getBytes(CHARSET));
			out.flush();
			return true;
		} catch (IOException e) {
			Log.w(TAG, "writeFileOutput " + fileName + " : " + e);
			return false;
		} finally {
			IOUtil.closeAll(out);
		}
	}

	private static String readStream(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		// The bytes are decoded only after the whole stream is read, so multi-byte characters
		// split across buffer reads stay intact.
		return bos.toString(CHARSET);
	}
}
